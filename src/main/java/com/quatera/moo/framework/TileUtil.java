/*
 * Keeps the farm's tile grid, indexed [y][x], in which each decoration fills a square of cells.
 * The anchor cell (blocker TILE_DECO) sits at the square's largest x and y, and addBlocker fills
 * the other cells with pointer entries that lead back to it. getTargetTile follows those pointers
 * to the anchor. The init methods walk the anchors and call putTile or putViewTile, which store
 * the anchor, re-expand its blockers and attach a DecoObject. removeTile clears the whole square,
 * and getFuncNo ranks same-shop anchors by x+y.
 */
package com.quatera.moo.framework;

import com.badlogic.gdx.assets.AssetManager;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.staticdata.FunctionDeco;
import com.quatera.moo.entity.staticdata.FunctionDecoHolder;
import com.quatera.moo.entity.staticdata.MapData;
import com.quatera.moo.entity.staticdata.MapDataHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.scene.farm.farmlayer.DecoLayer;
import com.quatera.moo.scene.farm.farmlayer.IFarmLayer;
import com.quatera.moo.scene.farm.farmlayer.LandLayer;
import com.quatera.moo.scene.farm.farmlayer.deco.DecoObject;
import com.quatera.moo.scene.farm.farmlayer.deco.Func1Object;
import com.quatera.moo.scene.farm.farmlayer.deco.HatakeImage;
import com.quatera.moo.scene.social2.view.valley.ViewFarmLayer;
import com.quatera.moo.scene.social2.view.valley.ViewFunc1Object;

public class TileUtil {
    /**
     * Values stored in TileData.blocker: an anchor, or a cell whose owner lies one column to the
     * right or one row below.
     */
    public static final int TILE_DECO = 0;
    public static final int TILE_BLOCKER_POINTER_RIGHT = 1;
    public static final int TILE_BLOCKER_POINTER_DOWN = 2;

    /**
     * Writes one anchor cell for each MapData with a positive default_deco_id and passes that
     * decoration's Shop to CollectionManager.setDefaultDeco.
     */
    public static void initTileWithMapData(GameData gameData) {
        for (MapData map : MapDataHolder.INSTANCE.findAll()) {
            if (map.default_deco_id > 0) {
                TileData td = new TileData();
                td.id = map.default_deco_id;
                td.x = map.x_position;
                td.y = map.y_position;

                // Only the anchor cell is written and any earlier entry there is replaced; the
                // rest of the square is filled once putTile or addBlocker runs on this tile.
                gameData.tiles[td.y][td.x] = td;

                final Shop shop = ShopHolder.INSTANCE.findById(map.default_deco_id);
                CollectionManager.setDefaultDeco(gameData, shop);
            }
        }
    }

    /**
     * Places only anchor tiles; putTile re-expands each one, so the result matches the anchors
     * alone.
     */
    public static void initTile(RootStage rootStage, TileData[][] tiles, IFarmLayer farmLayer) {
        // Blocker cells that putTile writes lie above or to the left of the anchor, so this
        // row-major walk has already passed them and never takes them for anchors.
        for (final TileData[] rows : tiles) {
            for (final TileData td : rows) {
                if (td != null && td.blocker == TILE_DECO) {
                    putTile(rootStage, tiles, farmLayer, td);
                }
            }
        }
    }

    /**
     * Runs the same row-major anchor walk as initTile, handing each anchor to putTile.
     */
    public static void initTileSafely(RootStage rootStage, TileData[][] tiles, IFarmLayer farmLayer) {
        for (final TileData[] rows : tiles) {
            for (final TileData td : rows) {
                if (td != null && td.blocker == TILE_DECO) {
                    putTile(rootStage, tiles, farmLayer, td);
                }
            }
        }
    }

    /**
     * First clears both layers and strips every non-anchor cell from gameData.tiles, then rebuilds
     * each remaining anchor through putViewTile, so the blocker cells come only from the current
     * anchors.
     */
    public static void initViewTile(RootStage rootStage, ViewFarmLayer farmLayer, GameData gameData) {
        farmLayer.decoLayer.clearChildren();
        farmLayer.landLayer.clearChildren();

        for (final TileData[] rows : gameData.tiles) {
            // The enhanced for gives no index, so x counts columns by hand, and it is incremented
            // on the null path and in finally so it stays in step.
            int x = 0;
            for (final TileData td : rows) {
                if (td == null) {
                    x++;
                    continue;
                }
                try {
                    if (td.blocker != TILE_DECO) {
                        // Assigning into the array during an enhanced for over it is allowed,
                        // because the loop reads each element by index.
                        rows[x] = null;
                    }
                } finally {
                    x++;
                }
            }
        }

        for (final TileData[] rows : gameData.tiles) {
            for (final TileData td : rows) {
                if (td != null) {
                    putViewTile(rootStage, farmLayer, td, gameData);
                }
            }
        }
    }

    /**
     * td.x and td.y must lie inside the grid. Only the deco actor of the anchor cell's old
     * occupant is detached; the other cells of the square are rewritten in place by addBlocker.
     */
    public static void putTile(RootStage rootStage, TileData[][] tiles, IFarmLayer farmLayer, TileData td) {
        final TileData oldTile = tiles[td.y][td.x];
        if (oldTile != null) {
            if (oldTile.deco != null) {
                oldTile.deco.remove();
            }
        }
        //oveerride
        tiles[td.y][td.x] = td;
        addBlocker(tiles, td);

        // The new deco is created after the grid has been updated, so it sees the square already
        // filled.
        final DecoObject deco = DecoObject.createDecoObject(rootStage, farmLayer, td);
        td.deco = deco;
    }

    /**
     * Works like putTile, but when ShopHolder has no entry for td.id the anchor is still stored
     * and gets neither blocker cells nor a deco.
     */
    private static void putViewTile(RootStage rootStage, ViewFarmLayer farmLayer, TileData td, GameData gameData) {
        final TileData oldTile = gameData.tiles[td.y][td.x];
        if (oldTile != null) {
            if (oldTile.deco != null) {
                oldTile.deco.remove();
            }
        }
        //oveerride
        gameData.tiles[td.y][td.x] = td;

        final Shop shop = ShopHolder.INSTANCE.findById(td.id);
        if (shop != null) {
            addBlocker(gameData.tiles, td);

            final DecoObject deco = DecoObject.createViewDecoObject(rootStage, farmLayer, td, gameData);
            td.deco = deco;
        }
    }


    /**
     * Visits the size×size square that runs up and left from the anchor and skips the anchor
     * itself. Cells in the anchor's column point down and all others point right. For size 2 at
     * (5,3): (4,3) R, (5,2) D, (4,2) R, and (4,2) goes via R to (5,2), then via D to (5,3).
     */
    public static void addBlocker(TileData[][] tiles, TileData td) {
        final int tileSize = td.getTileSize();
        for (int y = 0; y < tileSize; y++) {
            for (int x = 0; x < tileSize; x++) {
                if (x == 0 && y == 0) {
                    continue;
                }
                try {
                    // An existing TileData is reused and its fields are overwritten; a new one is
                    // made only for an empty cell.
                    TileData newData = tiles[td.y - y][td.x - x];
                    if (newData == null) {
                        newData = new TileData();
                        tiles[td.y - y][td.x - x] = newData;
                    }
                    if (x == 0) {//under
                        newData.blocker = TILE_BLOCKER_POINTER_DOWN;
                    } else {//right
                        newData.blocker = TILE_BLOCKER_POINTER_RIGHT;
                    }
                    newData.id = td.id;
                    newData.x = td.x - x;
                    newData.y = td.y - y;
                } catch (Exception e) {
                    final Shop shop = ShopHolder.INSTANCE.findById(td.id);
                    Logger.debug(shop.name_ja + "/" + td.getTileSize() + "(" + td.x + "," + td.y + ")");
                }
            }
        }
    }

    /**
     * td.deco must already exist, as putTile creates it. Priority 1 places the deco on the land
     * layer; any other priority puts it on the deco layer and adds a field background under it.
     */
    public static void addDecoObject(RootStage rootStage, DecoLayer decoLayer, LandLayer landLayer, TileData td) {

        final Shop shop = ShopHolder.INSTANCE.findById(td.id);
        if (shop.priority != 1) {
            decoLayer.addActor(td.deco);
            td.deco.setTilePosition(td.x, td.y);

            addHatakeBG(rootStage.assetManager, landLayer, td);
        } else {
            landLayer.addActor(td.deco);
            td.deco.setTilePosition(td.x, td.y);
        }
    }

    /**
     * The two checks are independent, and a deco of any other type is left unchanged. Any earlier
     * landLayerObject is removed before the new image replaces it, so repeated calls leave one
     * background per deco.
     */
    public static void addHatakeBG(AssetManager assetManager, LandLayer landLayer, TileData td) {
        if (td.deco instanceof Func1Object) {
            Func1Object func1Object = (Func1Object) td.deco;

            HatakeImage hatake = new HatakeImage(assetManager, td);
            landLayer.addActor(hatake);
            hatake.setTilePosition(td.x, td.y);

            if (func1Object.landLayerObject != null) {
                func1Object.landLayerObject.remove();
            }
            func1Object.landLayerObject = hatake;
        }
        if (td.deco instanceof ViewFunc1Object) {
            ViewFunc1Object func1Object = (ViewFunc1Object) td.deco;

            HatakeImage hatake = new HatakeImage(assetManager, td);
            landLayer.addActor(hatake);
            hatake.setTilePosition(td.x, td.y);

            if (func1Object.landLayerObject != null) {
                func1Object.landLayerObject.remove();
            }
            func1Object.landLayerObject = hatake;
        }
    }


    /**
     * Moves right first and then down until it reaches an anchor; any other blocker value returns
     * td unchanged. It expects each pointer to land on a non-null cell, as addBlocker lays them
     * out. With the size-2 example, (4,2) leads to (5,2) and then to (5,3).
     */
    public static TileData getTargetTile(TileData[][] tiles, TileData td) {

        switch (td.blocker) {
            case TILE_DECO:
                break;
            case TILE_BLOCKER_POINTER_RIGHT:
                td = getTargetTile(tiles, tiles[td.y][td.x + 1]);
                break;
            case TILE_BLOCKER_POINTER_DOWN:
                td = getTargetTile(tiles, tiles[td.y + 1][td.x]);
                break;
        }
        return td;
    }


    /**
     * Prints one line per row: '.' for empty, 'R' and 'D' for pointer cells, and '#' for anchors
     * and any other blocker value.
     */
    public static void printDebugTile(RootStage rootStage) {
        for (TileData[] rows : rootStage.gameData.tiles) {
            for (TileData td : rows) {
                if (td == null) {
                    System.out.print(".");
                } else {
                    switch (td.blocker) {
                        case TILE_BLOCKER_POINTER_RIGHT:
                            System.out.print("R");
                            break;
                        case TILE_BLOCKER_POINTER_DOWN:
                            System.out.print("D");
                            break;
                        default:
                            System.out.print("#");
                    }
                }
            }
            System.out.println();
        }
    }

    /**
     * td must be the anchor, for example from getTargetTile, because the square is measured up and
     * left from its coordinates; deco actors are not detached here.
     */
    public static void removeTile(TileData[][] tiles, TileData td) {
        final int tileSize = td.getTileSize();
        for (int y = 0; y < tileSize; y++) {
            for (int x = 0; x < tileSize; x++) {
                tiles[td.y - y][td.x - x] = null;
            }
        }
    }

    /**
     * Resolves funcLv through FunctionDeco to a shop id, then counts that shop's anchors whose x+y
     * is strictly below tx+ty. For anchors at (1,1), (3,0) and (2,2) with target (2,1), the base
     * is 3, the sums are 2, 3 and 4, and the result is 1. Anchors with equal sums get the same
     * number.
     */
    public static int getFuncNo(TileData[][] tiles, final int tx, final int ty, final int funcLv) {
        final FunctionDeco func = FunctionDecoHolder.INSTANCE.findById(funcLv);
        final Shop shop = ShopHolder.INSTANCE.findById(func.shop_id);
        final int shopId = shop.id;
        int baseCompareValue = tx + ty;
        int count = 0;
        for (final TileData[] row : tiles) {
            for (final TileData td : row) {
                if (td != null && td.id == shopId && td.blocker == TILE_DECO) {
                    if (td.x + td.y < baseCompareValue) {
                        count++;
                    }
                }
            }
        }
        return count;
    }
}
