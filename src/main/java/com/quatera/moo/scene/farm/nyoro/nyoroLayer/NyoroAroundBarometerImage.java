/*
 * Shows one post-rain nyoro appearance at its island tile as a group of two images that share a
 * bottom-center anchor: the creature drawn over the box it may carry. refresh decides which image
 * shows from the sweep flag and reward state. playSweep animates the creature upward and out, then
 * calls refresh and the caller's callback.
 */
package com.quatera.moo.scene.farm.nyoro.nyoroLayer;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.IslandNyoroAppearancesData.NyoroAppearance;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.logic.NyoroBoxManager;

/**
 * 雨上がりにバロメーターの周りに現れるにょろにょろ。掃除されると消え、箱を持っていたら箱が残る
 */
public class NyoroAroundBarometerImage extends Group {
    public final NyoroAppearance appearance;
    private final AtlasImage nyoro;
    private final AtlasImage box;

    public NyoroAroundBarometerImage(AssetManager assetManager, NyoroAppearance appearance) {
        this.appearance = appearance;
        TextureAtlas atlas = assetManager.get(TextureAtlasConstants.BAROMETER, TextureAtlas.class);
        nyoro = new AtlasImage(atlas.findRegion("barometer_nyoro"));
        // Uses the rare box art when NyoroBoxManager reports a rare drop for this appearance.
        String boxRegion = NyoroBoxManager.dropsRareItem(appearance) ? "barometer_nyoro_box_rare" : "barometer_nyoro_box";
        box = new AtlasImage(atlas.findRegion(boxRegion));
        // The width covers the wider of the two images, and both are anchored bottom-center so
        // they share a foot point.
        setSize(Math.max(nyoro.getWidth(), box.getWidth()), nyoro.getHeight());
        addActor(box);
        addActor(nyoro);
        box.setPosition(getWidth() / 2, 0, Align.bottom);
        nyoro.setPosition(getWidth() / 2, 0, Align.bottom);

        float[] xy = PositionUtil.NyoroIsland.INSTANCE.getPosition(appearance.x, appearance.y);
        setPosition(xy[0], xy[1], Align.bottom);
    }

    public int getSortValue() {
        // Depth key on the same x+y scale the island layer compares with deco sort values; for
        // example, tile (10, 20) gives 29.
        return appearance.x + appearance.y - 1;
    }

    /**
     * 掃除前はにょろにょろ、掃除後は報酬を受け取るまで箱（持っていれば）を出す
     */
    public void refresh(GameData gameData) {
        // Stops any running sweep animation and restores full opacity, so a refresh during the
        // animation leaves the creature in its resting look.
        nyoro.clearActions();
        nyoro.getColor().a = 1;
        nyoro.setVisible(!appearance.is_sweeped);
        box.setVisible(appearance.is_sweeped && NyoroBoxManager.dropsSomething(appearance)
                && !NyoroBoxManager.hasReceivedCurrentNyoroReward(gameData));
        // The whole group hides once neither image shows, which also stops it from receiving taps.
        setVisible(nyoro.isVisible() || box.isVisible());
    }

    /**
     * 掃除されたにょろにょろが空へ消えていく
     */
    public void playSweep(final GameData gameData, final Runnable onComplete) {
        // The box appears at once under the rising creature, before the sweep state is read again.
        box.setVisible(NyoroBoxManager.dropsSomething(appearance));
        nyoro.addAction(Actions.sequence(
                Actions.parallel(Actions.moveBy(0, 120, 0.6f, Interpolation.pow2In), Actions.fadeOut(0.6f)),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Y goes back to 0 so that if the creature is shown again, it draws at its
                        // original spot.
                        nyoro.setY(0);
                        refresh(gameData);
                        if (onComplete != null) onComplete.run();
                    }
                })));
    }
}
