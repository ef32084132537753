/*
 * Builds one SquareDecoObject for each square expansion and stands each on its foot tile from
 * SQUARE_TILES. refresh passes game data on to each square. initTutorialArrow can point an arrow
 * at the first square until that square is tapped. dispose removes the arrow and clears each
 * square's actions.
 */
package com.quatera.moo.scene.farm.farmlayer;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.SquareExpansion;
import com.quatera.moo.entity.staticdata.SquareExpansionHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.TutorialArrow;
import com.quatera.moo.scene.farm.farmlayer.sdeco.SquareDecoObject;

/**
 * 広場（square_expansion ごとに一つ）とそこに置く広場デコ。訪問先の谷では rootStage と farmScene は null
 */
public class SquareDecoLayer extends Group implements Disposable {
    /** 広場の足元のタイル（square_expansion の順） */
    private static final int[][] SQUARE_TILES = {{46, 40}, {46, 54}, {58, 56}};

    private final RootStage rootStage;
    private final AssetManager assetManager;
    private final FarmScene farmScene;
    private final SquareDecoObject[] squareDecoObjects;
    private TutorialArrow arrow;

    public SquareDecoLayer(RootStage rootStage, AssetManager assetManager, FarmScene farmScene, FarmLayer farmLayer) {
        this.rootStage = rootStage;
        this.assetManager = assetManager;
        this.farmScene = farmScene;
        // childrenOnly lets the squares and the arrow take touches while the group itself is never
        // a touch target.
        setTouchable(Touchable.childrenOnly);
        final Array<SquareExpansion> expansions = SquareExpansionHolder.INSTANCE.findAll();
        // Only as many squares are built as both lists allow. With 5 expansions and 3 tile pairs,
        // 3 squares are built. With no expansions the array is empty.
        squareDecoObjects = new SquareDecoObject[Math.min(expansions.size, SQUARE_TILES.length)];
        for (int i = 0; i < squareDecoObjects.length; i++) {
            final SquareDecoObject sdeco = new SquareDecoObject(rootStage, assetManager, farmScene, expansions.get(i));
            final float[] pos = PositionUtil.getFarmPosition(SQUARE_TILES[i][0], SQUARE_TILES[i][1]);
            addActor(sdeco);
            sdeco.setPosition(pos[0], pos[1], Align.bottom);
            squareDecoObjects[i] = sdeco;
        }
    }

    /**
     * 谷のレイアウト保存で使う広場
     */
    public static SquareExpansion getSquareExpanstion() {
        // Takes the first entry of findAll, which is the entry the first square is built from.
        // Array.first throws when the list is empty.
        return SquareExpansionHolder.INSTANCE.findAll().first();
    }

    public SquareDecoObject[] getSquareDecoObjects() {
        return squareDecoObjects;
    }

    public void refresh(GameData gameData) {
        for (SquareDecoObject sdeco : squareDecoObjects) {
            sdeco.updateGameData(gameData);
        }
    }

    /**
     * 広場のチュートリアル：最初の広場を指す矢印を出す（広場をタップすると消える）
     */
    public void initTutorialArrow() {
        // Does nothing without a rootStage or when no square was built.
        if (rootStage == null || squareDecoObjects.length == 0) return;
        // Removing any earlier arrow first keeps repeated calls from stacking arrows.
        removeTutorialArrow();
        final SquareDecoObject target = squareDecoObjects[0];
        arrow = new TutorialArrow(rootStage);
        addActor(arrow);
        arrow.setScale(2f);
        // The arrow's bottom centre sits at the square's top centre. Both are children of this
        // layer, so their coordinates match.
        arrow.setPosition(target.getX(Align.center), target.getY(Align.top), Align.bottom);
        target.setOnTap(new Runnable() {
            @Override
            public void run() {
                // Clearing the field here lets a later initTutorialArrow start fresh.
                removeTutorialArrow();
            }
        });
        target.focus();
    }

    private void removeTutorialArrow() {
        if (arrow != null) {
            arrow.remove();
            arrow = null;
        }
    }

    @Override
    public void dispose() {
        removeTutorialArrow();
        // Only running actions are cleared; the squares stay attached to the layer.
        for (SquareDecoObject sdeco : squareDecoObjects) {
            sdeco.clearActions();
        }
    }
}
