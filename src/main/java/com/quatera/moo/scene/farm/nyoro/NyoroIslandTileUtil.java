/*
 * Builds and restores the island tile grid and its decoration actors. The own island is seeded
 * once from the nyoro_map default decorations. Both own and friend grids then go through one
 * rebuild that drops every non-anchor cell, removes old actors, and re-adds blockers and a
 * DecoObject for each anchor whose id is in the shop data.
 */
package com.quatera.moo.scene.farm.nyoro;

import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.staticdata.NyoroMapData;
import com.quatera.moo.entity.staticdata.NyoroMapDataHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.TileUtil;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.scene.farm.farmlayer.IFarmLayer;
import com.quatera.moo.scene.farm.farmlayer.deco.DecoObject;
import com.quatera.moo.scene.social2.view.nyoroisland.ViewNyoroIslandLayer;

/**
 * ニョロ島のタイル（TileUtilの島版）。島のタイルは[132][168]、[y][x]で持つ。
 */
public class NyoroIslandTileUtil {

    /**
     * Holds static helpers only, so it is never instantiated.
     */
    private NyoroIslandTileUtil() {
    }

    /**
     * 島のタイルがまだ無ければ作り、nyoro_mapの初期デコを置く
     */
    public static void initIslandTilesIfNeeded(GameData gameData) {
        // An existing grid is kept as it is, so saved layouts are never overwritten by the
        // defaults.
        if (gameData.nyoroIslandTiles != null) {
            return;
        }
        gameData.nyoroIslandTiles = new TileData[NyoroIslandLogic.TILE_H][NyoroIslandLogic.TILE_W];
        for (NyoroMapData map : NyoroMapDataHolder.INSTANCE.findAll()) {
            if (map.default_deco_id <= 0) {
                continue;
            }
            // Map entries outside the 168 by 132 grid are skipped rather than written out of
            // range.
            if (map.x_position < 0 || map.x_position >= NyoroIslandLogic.TILE_W || map.y_position < 0 || map.y_position >= NyoroIslandLogic.TILE_H) {
                continue;
            }
            TileData td = new TileData();
            td.id = map.default_deco_id;
            td.x = map.x_position;
            td.y = map.y_position;
            gameData.nyoroIslandTiles[td.y][td.x] = td;
            // The anchor sits in its own cell before TileUtil.addBlocker works from it.
            TileUtil.addBlocker(gameData.nyoroIslandTiles, td);

            final Shop shop = ShopHolder.INSTANCE.findById(map.default_deco_id);
            if (shop != null) {
                // Each seeded decoration is also passed to CollectionManager.setDefaultDeco when
                // the shop knows its id.
                CollectionManager.setDefaultDeco(gameData, shop);
            }
        }
        // Flagged once after seeding so that the new grid is saved.
        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * 自分の島のデコオブジェクトを作る。ブロッカーは作り直し、ショップに無いidのタイルには何も作らない
     */
    public static void initTile(RootStage rootStage, GameData gameData, IFarmLayer layer) {
        initIslandTilesIfNeeded(gameData);
        createDecoObjects(rootStage, gameData.nyoroIslandTiles, layer);
    }

    /**
     * 友達の島のデコオブジェクトを作る
     */
    public static void initFriendTile(RootStage rootStage, GameData gameData, ViewNyoroIslandLayer layer) {
        // A friend grid is only allocated, never seeded with defaults.
        if (gameData.nyoroIslandTiles == null) {
            gameData.nyoroIslandTiles = new TileData[NyoroIslandLogic.TILE_H][NyoroIslandLogic.TILE_W];
        }
        createDecoObjects(rootStage, gameData.nyoroIslandTiles, layer);
    }

    private static void createDecoObjects(RootStage rootStage, TileData[][] tiles, IFarmLayer layer) {
        // 古いブロッカーを消してアンカーだけ残す
        for (final TileData[] rows : tiles) {
            for (int x = 0; x < rows.length; x++) {
                if (rows[x] != null && rows[x].blocker != TileUtil.TILE_DECO) {
                    rows[x] = null;
                }
            }
        }
        for (final TileData[] rows : tiles) {
            for (final TileData td : rows) {
                if (td == null || td.blocker != TileUtil.TILE_DECO) {
                    continue;
                }
                // Old actors are removed so a repeated call does not stack a second DecoObject on
                // the layer.
                if (td.deco != null) {
                    td.deco.remove();
                    td.deco = null;
                }
                // An id unknown to the shop keeps its anchor cell but gets no blockers and no
                // actor.
                if (ShopHolder.INSTANCE.findById(td.id) == null) {
                    continue;
                }
                TileUtil.addBlocker(tiles, td);
                td.deco = DecoObject.createDecoObject(rootStage, layer, td);
            }
        }
    }
}
