/*
 * Keeps the home room grids consistent. Each object is an anchor cell (TILE_DECO) plus blocker
 * cells over the rest of its square footprint, and every blocker points right or down toward its
 * anchor. putTile and removeTile add and drop one object, canPut checks a footprint against the
 * floor range and the occupied cells, and findAnchor follows the pointers back to the owner.
 * resetBlockers rebuilds all blockers of a room's deco and floor grids from their anchors, with
 * footprint sizes taken from getTileSize.
 */
package com.quatera.moo.scene.farm.home;

import com.quatera.moo.entity.HomeRoomData;
import com.quatera.moo.entity.HomeTileData;
import com.quatera.moo.entity.staticdata.Home;
import com.quatera.moo.entity.staticdata.HomeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.logic.HomeDataManager;

/**
 * Home counterpart of TileUtil: blocker cells and free-space checks on the 40 by 40 home grids
 * (grids are indexed [y][x]).
 */
public class HomeTileUtil {
    /**
     * Values of HomeTileData.blocker: 0 marks an anchor, and the two pointer values tell
     * findAnchor which way to step.
     */
    public static final int TILE_DECO = 0;
    public static final int TILE_BLOCKER_POINTER_RIGHT = 1;
    public static final int TILE_BLOCKER_POINTER_DOWN = 2;

    /**
     * 部屋の床になるタイルの範囲(両端を含む)。この外側には置けず、キャラクターも歩かない。
     * Tile (2,2) is the back corner at y 930 and (21,21) the front corner at y 330 of the
     * 1320x990 room.
     */
    public static final int FLOOR_MIN = 2;
    public static final int FLOOR_MAX = 21;

    /**
     * Marks the cells covered by the object's square footprint, up and left of the anchor (td.x,
     * td.y), as TileUtil does. The anchor itself is skipped, and cells already holding another
     * object's anchor are left alone.
     */
    public static void addBlocker(final HomeTileData[][] tiles, final HomeTileData td) {
        final int tileSize = getTileSize(td);
        for (int y = 0; y < tileSize; y++) {
            for (int x = 0; x < tileSize; x++) {
                if (x == 0 && y == 0) {
                    continue;
                }
                final int bx = td.x - x;
                final int by = td.y - y;
                // Cells off the grid are logged and skipped, and the rest of the footprint is
                // still marked.
                if (by < 0 || by >= tiles.length || bx < 0 || bx >= tiles[by].length) {
                    Logger.debug("home blocker out of grid:id=" + td.id + "(" + td.x + "," + td.y + ")");
                    continue;
                }
                HomeTileData newData = tiles[by][bx];
                // Another object's anchor is never overwritten, but another object's blocker cell
                // is taken over.
                if (newData != null && newData.blocker == TILE_DECO) {
                    continue;
                }
                if (newData == null) {
                    newData = new HomeTileData();
                    tiles[by][bx] = newData;
                }
                // Cells in the anchor's column lie straight above it, so they point down (y+1);
                // the others point right (x+1) toward that column. For size 2 at (5,5): (5,4)
                // points down, while (4,5) and (4,4) point right.
                newData.blocker = x == 0 ? TILE_BLOCKER_POINTER_DOWN : TILE_BLOCKER_POINTER_RIGHT;
                newData.id = td.id;
                newData.x = bx;
                newData.y = by;
            }
        }
    }

    /** Removes the anchor and every blocker cell of td from the grid. */
    public static void removeTile(final HomeTileData[][] tiles, final HomeTileData td) {
        final int tileSize = getTileSize(td);
        for (int y = 0; y < tileSize; y++) {
            for (int x = 0; x < tileSize; x++) {
                final int bx = td.x - x;
                final int by = td.y - y;
                if (by >= 0 && by < tiles.length && bx >= 0 && bx < tiles[by].length) {
                    final HomeTileData cell = tiles[by][bx];
                    // Only the anchor itself and blockers carrying td's id are cleared; other
                    // objects' anchors inside the footprint stay.
                    if (cell == td || (cell != null && cell.blocker != TILE_DECO && cell.id == td.id)) {
                        tiles[by][bx] = null;
                    }
                }
            }
        }
    }

    /** Puts td at its own position and marks its footprint. */
    public static void putTile(final HomeTileData[][] tiles, final HomeTileData td) {
        // Occupancy is not checked here, since canPut is that check. The anchor is written first,
        // and addBlocker skips that cell.
        tiles[td.y][td.x] = td;
        addBlocker(tiles, td);
    }

    /**
     * True when a footprint of size tiles anchored at (tx, ty) lies on the floor and covers no
     * cell of the grid.
     */
    public static boolean canPut(final HomeTileData[][] tiles, final int tx, final int ty, final int size) {
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                final int bx = tx - x;
                final int by = ty - y;
                // isFloor is tested first, so the grid is only indexed within 2..21. Size 3 at
                // (3,3) reaches x = 1, which is off the floor, so it returns false.
                if (!isFloor(bx, by) || tiles[by][bx] != null) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean isFloor(final int tx, final int ty) {
        return tx >= FLOOR_MIN && tx <= FLOOR_MAX && ty >= FLOOR_MIN && ty <= FLOOR_MAX;
    }

    /** Finds the anchor tile that owns the cell (tx, ty), following the blocker pointers. */
    public static HomeTileData findAnchor(final HomeTileData[][] tiles, int tx, int ty) {
        // At most 8 lookups. From the far corner of a size 4 footprint it takes 3 right steps, 3
        // down steps and the anchor check, which is 7; a longer chain returns null.
        for (int i = 0; i < 8; i++) {
            if (ty < 0 || ty >= tiles.length || tx < 0 || tx >= tiles[ty].length) {
                return null;
            }
            final HomeTileData td = tiles[ty][tx];
            if (td == null) {
                return null;
            }
            switch (td.blocker) {
                case TILE_DECO:
                    return td;
                case TILE_BLOCKER_POINTER_DOWN:
                    ty++;
                    break;
                default:
                    tx++;
                    break;
            }
        }
        return null;
    }

    /** Clears all blockers of the room and builds them again from the anchor tiles. */
    public static void resetBlockers(final HomeRoomData room) {
        // Anchors in each of the deco and floor grids block cells only of their own grid.
        HomeDataManager.clearBlocker(room);
        addBlockers(room.deco);
        addBlockers(room.floor);
    }

    private static void addBlockers(final HomeTileData[][] tiles) {
        for (final HomeTileData[] row : tiles) {
            for (final HomeTileData td : row) {
                if (td != null && td.blocker == TILE_DECO) {
                    addBlocker(tiles, td);
                }
            }
        }
    }

    /** The view object knows the size once it exists; before that the static data is used. */
    public static int getTileSize(final HomeTileData td) {
        if (td.deco != null) {
            return td.getTileSize();
        }
        final Home home = HomeHolder.INSTANCE.findById(td.id);
        // Without a view object, a missing Home or a size below 1 gives a footprint of 1.
        return home != null && home.size >= 1 ? home.size : 1;
    }
}
