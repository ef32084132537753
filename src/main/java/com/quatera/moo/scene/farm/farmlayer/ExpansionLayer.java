/*
 * Draws every expansion area the player has not opened: cover images on each grid cell of the
 * area's rectangle, and a sign board that is dimmed while the area cannot be opened yet. All
 * children are thrown away and rebuilt on each refresh or land-type change, with the snow or
 * normal decoration atlas picked by land type. Nothing is drawn until refresh has supplied game
 * data, so setLandType before that only records the type.
 */
package com.quatera.moo.scene.farm.farmlayer;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Expansion;
import com.quatera.moo.entity.staticdata.ExpansionHolder;
import com.quatera.moo.entity.staticdata.ExpansionMap;
import com.quatera.moo.entity.staticdata.ExpansionMapHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.logic.ChangeLandManager;

/**
 * 未開放の拡張エリア：区域のマスを覆う絵（expansion_map の EXPANSION）と、区域の看板（board_position）
 */
public class ExpansionLayer extends Group implements Disposable {
    private final AssetManager assetManager;
    /**
     * NORMAL until refresh reads the current type from game data.
     */
    private ChangeLandManager.LandType landType = ChangeLandManager.LandType.NORMAL;
    private GameData gameData;

    public ExpansionLayer(AssetManager assetManager) {
        this.assetManager = assetManager;
        setTouchable(Touchable.disabled);
    }

    public void refresh(GameData gameData) {
        this.gameData = gameData;
        landType = ChangeLandManager.getCurrentLandType(gameData);
        build();
    }

    public void setLandType(ChangeLandManager.LandType landType) {
        this.landType = landType;
        build();
    }

    private void build() {
        // Rebuilt from scratch each time; images are never reused between builds.
        clearChildren();
        if (gameData == null) return;
        final TextureAtlas deco = assetManager.get(landType == ChangeLandManager.LandType.SNOW
                ? TextureAtlasConstants.BGDECO2 : TextureAtlasConstants.BGDECO, TextureAtlas.class);
        final TextureAtlas object = assetManager.get(TextureAtlasConstants.OBJECT, TextureAtlas.class);
        for (Expansion exp : ExpansionHolder.INSTANCE.findAll()) {
            // Opened areas draw nothing, neither covers nor board.
            if (gameData.coreData.expansion.contains(exp.id)) continue;
            if (exp.start_xy_position != null && exp.end_xy_position != null) {
                // Corners may come in either order; min and max turn them into an inclusive
                // rectangle.
                final int x0 = Math.min(exp.start_xy_position[0], exp.end_xy_position[0]);
                final int x1 = Math.max(exp.start_xy_position[0], exp.end_xy_position[0]);
                final int y0 = Math.min(exp.start_xy_position[1], exp.end_xy_position[1]);
                final int y1 = Math.max(exp.start_xy_position[1], exp.end_xy_position[1]);
                // 奥のマスから並べる
                for (int sum = x0 + y0; sum <= x1 + y1; sum++) {
                    // Cells are visited along diagonals x + y = sum: for x 2..3 and y 5..6 the
                    // order is (2,5), then (2,6) and (3,5), then (3,6), so later diagonals are
                    // added later and draw on top.
                    for (int x = x0; x <= x1; x++) {
                        final int y = sum - x;
                        if (y < y0 || y > y1) continue;
                        final ExpansionMap map = ExpansionMapHolder.INSTANCE.findExpansionByPosition(x, y);
                        // Cells with no map entry or no matching region are left bare rather than
                        // failing.
                        if (map == null) continue;
                        final TextureAtlas.AtlasRegion r = deco.findRegion("expansion" + map.set_asset);
                        if (r == null) continue;
                        final AtlasImage image = new AtlasImage(r);
                        image.setScale(TextureAtlasConstants.BG_SCALE);
                        final float[] pos = PositionUtil.getFarmPosition(x, y);
                        addActor(image);
                        // The image's bottom centre is placed on the cell's farm position.
                        image.setPosition(pos[0], pos[1], Align.bottom);
                    }
                }
            }
            // A board needs only an x and a y; it is drawn even when the area has no rectangle.
            if (exp.board_position != null && exp.board_position.length >= 2) {
                final TextureAtlas.AtlasRegion r = object.findRegion("expansion_board");
                if (r != null) {
                    final AtlasImage board = new AtlasImage(r);
                    final float[] pos = PositionUtil.getFarmPosition(exp.board_position[0], exp.board_position[1]);
                    addActor(board);
                    board.setPosition(pos[0], pos[1], Align.bottom);
                    // まだ開けられない区域の看板は暗くする
                    if (gameData.coreData.lv < exp.unlocked_lv
                            || (exp.required_expansion_id > 0 && !gameData.coreData.expansion.contains(exp.required_expansion_id))) {
                        // Half brightness when the level is below unlocked_lv or a required area
                        // (id above 0) is still closed; otherwise the board keeps full colour.
                        board.setColor(0.5f, 0.5f, 0.5f, 1f);
                    }
                }
            }
        }
    }

    @Override
    public void dispose() {
        // Only the images are detached; the atlases come from the asset manager and are not
        // released here.
        clearChildren();
    }
}
