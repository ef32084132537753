/*
 * Valley rules that work on GameData's tile grid and the static data holders: the land background
 * colour, the order number of function-type-2 decos, and which placed decos may be stored. Every
 * method takes its data from its arguments. Only rootStage and farmScene are kept, and the static
 * lock check needs neither.
 */
package com.quatera.moo.scene.farm;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.constant.ColorConstants;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.staticdata.Expansion;
import com.quatera.moo.entity.staticdata.ExpansionHolder;
import com.quatera.moo.entity.staticdata.FunctionDeco;
import com.quatera.moo.entity.staticdata.FunctionDecoHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.TileUtil;
import com.quatera.moo.logic.ChangeLandManager;

/**
 * 谷のロジック。タイルの配列は [y][x] で、デコのアンカーは占有範囲の x, y が最大のタイル。
 * farmScene が null のときは色などの参照だけに使う（訪問先の谷・SPチケット）。
 */
public class FarmLogic {
    /**
     * The same instance is returned on every call, so changing the returned Color changes it for
     * every caller.
     */
    private static final Color SNOW = new Color(0.92156863f, 0.94509804f, 0.96862745f, 1.0f);

    protected final RootStage rootStage;
    protected final FarmScene farmScene;

    public FarmLogic(RootStage rootStage, FarmScene farmScene) {
        this.rootStage = rootStage;
        this.farmScene = farmScene;
    }

    public Color getLandBgColor(ChangeLandManager.LandType landType) {
        if (landType == ChangeLandManager.LandType.SNOW) {
            return SNOW;
        }
        // Every other land type uses the plain colour picked by RootStage.textureSize: 3 gives
        // PLAIN, any other value PLAIN_ETC2.
        return RootStage.textureSize == 3 ? ColorConstants.PLAIN : ColorConstants.PLAIN_ETC2;
    }

    /**
     * 機能タイプ2のデコに、同じデコの中での並び順（斜め方向）を振る。
     */
    public void calcFunc2Position(GameData gameData) {
        for (TileData[] row : gameData.tiles) {
            for (TileData td : row) {
                if (td == null || td.blocker != TileUtil.TILE_DECO) {
                    continue;
                }
                // Function decos are looked up by the tile's shop id; tiles that are not function
                // type 2 keep whatever func2Index they had.
                final FunctionDeco func = FunctionDecoHolder.INSTANCE.findByShopId(td.id);
                if (func != null && func.function_type == 2) {
                    // getFuncNo reads the whole grid, so the index depends on the surrounding
                    // tiles of the same function deco; call this again after decos move.
                    td.func2Index = TileUtil.getFuncNo(gameData.tiles, td.x, td.y, func.id);
                }
            }
        }
    }

    /**
     * 収納できるデコ（アンカータイルのみ）。未拡張エリア専用デコ(5)、機能施設(10, 11, 12)、未開放の
     * 区域にあるデコは動かせない。
     */
    public Array<TileData> findStorableDeco(GameData gameData) {
        final Array<TileData> result = new Array<>();
        for (TileData[] row : gameData.tiles) {
            for (TileData td : row) {
                if (td == null || td.blocker != TileUtil.TILE_DECO) {
                    continue;
                }
                // A tile whose shop id is unknown is left out rather than offered for storage.
                final Shop shop = ShopHolder.INSTANCE.findById(td.id);
                if (shop == null) {
                    continue;
                }
                // continue inside this switch moves on to the next tile of the loop, skipping the
                // effects listed in the method's comment.
                switch (shop.effect) {
                    case 5:
                    case 10:
                    case 11:
                    case 12:
                        continue;
                }
                // A square footprint of getTileSize() on each side, measured back from the anchor,
                // e.g. a size-2 deco at (5, 7) covers x 4..5 and y 6..7.
                if (isExpansionLockArea(gameData, td.x, td.y, td.getTileSize(), td.getTileSize())) {
                    continue;
                }
                result.add(td);
            }
        }
        return result;
    }

    /**
     * The footprint (x - w + 1 .. x, y - h + 1 .. y) touches an expansion the player has not
     * opened yet.
     */
    public static boolean isExpansionLockArea(GameData gameData, int x, int y, int w, int h) {
        // Opened expansions are skipped, so only locked ones with both corners set can block.
        for (Expansion exp : ExpansionHolder.INSTANCE.findAll()) {
            if (gameData.coreData.expansion.contains(exp.id)) {
                continue;
            }
            if (exp.start_xy_position == null || exp.end_xy_position == null) {
                continue;
            }
            // Corners may come in either order; min and max give a normal rectangle.
            final int x0 = Math.min(exp.start_xy_position[0], exp.end_xy_position[0]);
            final int x1 = Math.max(exp.start_xy_position[0], exp.end_xy_position[0]);
            final int y0 = Math.min(exp.start_xy_position[1], exp.end_xy_position[1]);
            final int y1 = Math.max(exp.start_xy_position[1], exp.end_xy_position[1]);
            // Closed-interval overlap on both axes, e.g. footprint x 4..5 against expansion x 5..9
            // overlaps at x = 5, while 0..4 against 5..9 does not.
            if (x - w + 1 <= x1 && x0 <= x && y - h + 1 <= y1 && y0 <= y) {
                return true;
            }
        }
        return false;
    }
}
