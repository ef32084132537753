/*
 * On each refresh, rebuilds a translucent black cover and an optional signboard for every
 * expansion area the player has not opened. The covers are fill objects that are disposed, so
 * refresh disposes the previous set before clearing its children. The layer takes no touches
 * itself; taps on locked areas are handled by the island layer.
 */
package com.quatera.moo.scene.farm.nyoro.nyoroLayer;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.IslandArea;
import com.quatera.moo.entity.staticdata.IslandAreaHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.logic.UserDataManager;

/**
 * 島の拡張エリア。未開放のエリアを暗くし、看板（board_position）を立てる。
 * 今開けられるエリアの看板は明るく、前のエリアが必要なものは灰色にする
 */
public class NyoroIslandExpansionLayer extends Group implements Disposable {
    private static final Color LOCKED_BOARD_COLOR = new Color(0.5f, 0.5f, 0.5f, 1f);

    private final TextureAtlas.AtlasRegion boardRegion;
    private final Array<FillRectObject> covers = new Array<>();

    public NyoroIslandExpansionLayer(AssetManager assetManager, GameData gameData) {
        setTouchable(Touchable.disabled);
        boardRegion = assetManager.get(TextureAtlasConstants.ISLAND_BG, TextureAtlas.class).findRegion("island_board");
        refresh(gameData);
    }

    public void refresh(GameData gameData) {
        // Disposing before clearing releases the fills of the covers that are about to be removed.
        dispose();
        clearChildren();
        for (IslandArea area : IslandAreaHolder.INSTANCE.findIslandExpansionAreas()) {
            if (gameData.coreData.island_expansion.contains(area.id)) {
                continue;
            }
            // Same diamond shape as the land fills, drawn black at 30 percent alpha.
            Group cover = NyoroIslandBgLayer.createAreaShape(area, 0, 0, 0, 0.3f);
            if (cover != null) {
                covers.add((FillRectObject) cover.getChildren().first());
                addActor(cover);
            }
            // A board needs at least an x and a y in board_position, plus the board region in the
            // atlas.
            if (area.board_position != null && area.board_position.length >= 2 && boardRegion != null) {
                AtlasImage board = new AtlasImage(boardRegion);
                float[] xy = PositionUtil.getNyoroIslandPosition(area.board_position[0], area.board_position[1]);
                board.setPosition(xy[0], xy[1], Align.bottom);
                // Any nonzero result from isNyoroIslandExpansionEnabled greys the board; zero
                // leaves it at full color.
                if (UserDataManager.isNyoroIslandExpansionEnabled(gameData, area.id) != 0) {
                    board.setColor(LOCKED_BOARD_COLOR);
                }
                addActor(board);
            }
        }
    }

    @Override
    public void dispose() {
        for (FillRectObject cover : covers) {
            cover.dispose();
        }
        covers.clear();
    }
}
