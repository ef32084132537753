/*
 * Answers tile questions for the island: whether a character may walk onto a tile, which expansion
 * area holds it and whether that area is still locked, which columns the areas cover in a row,
 * which anchored decorations may go to storage, and which land and sea colors to draw. Area
 * lookups scan every IslandArea record and treat each one as the inclusive rectangle between its
 * start and end corners, in either order. The walk check combines the session walk grid, the area
 * lock and the shop record of the tile's decoration.
 */
package com.quatera.moo.scene.farm.nyoro;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.constant.ColorConstants;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.staticdata.IslandArea;
import com.quatera.moo.entity.staticdata.IslandAreaHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.TileUtil;
import com.quatera.moo.logic.IslandAirPressureManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.LayoutModeLayer;

/**
 * ニョロ島のロジック（FarmLogicの島版）。島は168x132タイル、配列は[y][x]。
 * farmSceneがnullのときは色や歩行判定などの参照だけに使う（友達の島・SPチケット）。
 */
public class NyoroIslandLogic {
    public static final int TILE_W = 168;
    public static final int TILE_H = 132;

    protected final RootStage rootStage;
    /**
     * May be null; isLayoutMode then always returns false.
     */
    protected final FarmScene farmScene;

    public NyoroIslandLogic(RootStage rootStage, FarmScene farmScene) {
        this.rootStage = rootStage;
        this.farmScene = farmScene;
    }

    /**
     * レイアウト編集中か（編集中は徘徊キャラを描かない）
     */
    public boolean isLayoutMode() {
        return farmScene != null && farmScene.layoutModeLayer != null
                && farmScene.layoutModeLayer.getMode() != LayoutModeLayer.Mode.NORMAL;
    }

    public static Color getLandBgColor() {
        // A textureSize of 3 picks PLAIN and any other size picks the ETC2 variant; getSeaColor
        // makes the same choice.
        return RootStage.textureSize == 3 ? ColorConstants.PLAIN : ColorConstants.PLAIN_ETC2;
    }

    /**
     * 海の色。自分の島で雨が降っている間は暗くする
     */
    public static Color getSeaColor(FarmScene farmScene) {
        Color sea = RootStage.textureSize == 3 ? ColorConstants.SEA : ColorConstants.SEA_ETC2;
        if (farmScene != null && farmScene.isShowingNyoroIsland() && IslandAirPressureManager.isRainy(farmScene.rootStage.gameData)) {
            // A new Color is made so the shared constant is not tinted; for example, red, green
            // and blue of 0.4, 0.6 and 0.8 become 0.3, 0.45 and 0.64.
            return new Color(sea).mul(0.75f, 0.75f, 0.8f, 1f);
        }
        return sea;
    }

    /**
     * tileYの行で島エリア（未開放を含む）が掛かるxの範囲 {xMin, xMax}
     */
    public int[] getOpenableTileAreaXRange(int tileY) {
        // These are sentinels: if no area covers the row, xMin stays above xMax.
        int xMin = Integer.MAX_VALUE;
        int xMax = Integer.MIN_VALUE;
        for (IslandArea area : IslandAreaHolder.INSTANCE.findAll()) {
            if (area.start_xy_position == null || area.end_xy_position == null) {
                continue;
            }
            int y0 = Math.min(area.start_xy_position[1], area.end_xy_position[1]);
            int y1 = Math.max(area.start_xy_position[1], area.end_xy_position[1]);
            if (tileY < y0 || tileY > y1) {
                continue;
            }
            xMin = Math.min(xMin, Math.min(area.start_xy_position[0], area.end_xy_position[0]));
            xMax = Math.max(xMax, Math.max(area.start_xy_position[0], area.end_xy_position[0]));
        }
        // When no area covers the row, the whole row from 0 to 167 is returned.
        if (xMin > xMax) {
            return new int[] { 0, TILE_W - 1 };
        }
        // Area corners outside the map are clamped into 0..167.
        return new int[] { Math.max(0, xMin), Math.min(TILE_W - 1, xMax) };
    }

    /**
     * 陸地（nyoro_mapのplacement_typeが0以外）で、未開放エリアでなく、キャラが通れないデコもない所だけ歩ける
     */
    public boolean isWalk(GameData gameData, int tileX, int tileY) {
        // Anything outside the 168 by 132 grid is never walkable, which also keeps the array
        // lookups below in range.
        if (tileX < 0 || tileX >= TILE_W || tileY < 0 || tileY >= TILE_H) {
            return false;
        }
        // The walk grid is built lazily on first use, so callers need no set-up order.
        if (!gameData.sessionData.hasSetupNyoroMove()) {
            gameData.sessionData.setupNyoroMove();
        }
        // A zero cell in the session walk grid rules the tile out before any area or decoration
        // check.
        if (gameData.sessionData.nyoroMove[tileY][tileX] == 0) {
            return false;
        }
        if (isLockedArea(gameData, tileX, tileY)) {
            return false;
        }
        if (gameData.nyoroIslandTiles != null) {
            TileData td = gameData.nyoroIslandTiles[tileY][tileX];
            // An occupied cell is judged by its id: it is walkable only when the shop has no
            // record for that id or the record's character_move_flag is 1.
            if (td != null) {
                Shop shop = ShopHolder.INSTANCE.findById(td.id);
                return shop == null || shop.character_move_flag == 1;
            }
        }
        return true;
    }

    /**
     * 未開放の拡張エリアに入っているタイルか
     */
    public static boolean isLockedArea(GameData gameData, int tileX, int tileY) {
        IslandArea area = findArea(tileX, tileY);
        // Areas with initial_area_flag 1 are open from the start, and others open only once their
        // id is in island_expansion. A tile in no area is never locked.
        return area != null && area.initial_area_flag != 1 && !gameData.coreData.island_expansion.contains(area.id);
    }

    /**
     * タイルを含む島エリア。どのエリアにも入らなければnull
     */
    public static IslandArea findArea(int tileX, int tileY) {
        // The first matching area in findAll order wins, so overlapping rectangles are resolved by
        // that order.
        for (IslandArea area : IslandAreaHolder.INSTANCE.findAll()) {
            if (area.start_xy_position == null || area.end_xy_position == null) {
                continue;
            }
            int x0 = Math.min(area.start_xy_position[0], area.end_xy_position[0]);
            int x1 = Math.max(area.start_xy_position[0], area.end_xy_position[0]);
            int y0 = Math.min(area.start_xy_position[1], area.end_xy_position[1]);
            int y1 = Math.max(area.start_xy_position[1], area.end_xy_position[1]);
            if (x0 <= tileX && tileX <= x1 && y0 <= tileY && tileY <= y1) {
                return area;
            }
        }
        return null;
    }

    /**
     * 収納できる島のデコ（アンカータイルのみ。effect 5, 11, 12 は動かせない）
     */
    public Array<TileData> findStorableDeco(GameData gameData) {
        Array<TileData> result = new Array<>();
        if (gameData.nyoroIslandTiles == null) {
            return result;
        }
        for (TileData[] row : gameData.nyoroIslandTiles) {
            for (TileData td : row) {
                // Only cells whose blocker is TILE_DECO are taken, so each decoration is counted
                // once through its anchor cell.
                if (td == null || td.blocker != TileUtil.TILE_DECO) {
                    continue;
                }
                Shop shop = ShopHolder.INSTANCE.findById(td.id);
                if (shop == null) {
                    continue;
                }
                switch (shop.effect) {
                case 5:
                case 11:
                case 12:
                    continue;
                }
                result.add(td);
            }
        }
        return result;
    }
}
