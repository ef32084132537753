/*
 * Shows one rocking ship actor on the farm and switches it on or off from game data. The
 * constructor builds it hidden, and refresh shows it only while AdventureCharaQuestDataManager
 * reports that the ship route is allowed, using either the stage's current GameData or one passed
 * in.
 */
package com.quatera.moo.scene.farm.farmlayer;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.NyoroShipObject;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.adventure.logic.AdventureCharaQuestDataManager;

/**
 * 谷の岸に着くニョロニョロの船（島へ行けるようになったら出る）
 */
public class NyoroShipLayer extends Group {
    private final RootStage rootStage;
    private final NyoroShipObject ship;

    public NyoroShipLayer(RootStage rootStage) {
        this.rootStage = rootStage;
        ship = new NyoroShipObject(rootStage);
        addActor(ship);
        // 島への遷移用タッチエリア(920, 3020, 200x300)の上に置き、ゆっくり揺らす
        ship.setPosition(1020f, 3020f, Align.bottom);
        ship.addAction(Actions.forever(Actions.sequence(
                Actions.rotateTo(3f, 2f, Interpolation.sine),
                Actions.rotateTo(-3f, 2f, Interpolation.sine))));
        ship.setVisible(false);
    }

    public void refresh() {
        refresh(rootStage.gameData);
    }

    public void refresh(GameData gameData) {
        ship.setVisible(AdventureCharaQuestDataManager.canGoToNyoroIslandByShipOnFarm(gameData));
    }

    public boolean isShipVisible() {
        return ship.isVisible();
    }
}
