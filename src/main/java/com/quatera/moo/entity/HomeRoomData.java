/*
 * Stores one home room: id, background deco map, wallpaper and floor ids, and 40 by 40 deco and
 * floor tile grids. copyClearBlocker overwrites this room from another, using tileCopy to
 * duplicate each tile whose blocker is 0 and clear the rest.
 */
package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.framework.Logger;

import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HomeRoomData {

    public int id;
    public Map<Integer, Integer> bg_deco;
    public HomeTileData[][] deco;
    public HomeTileData[][] floor;
    public Integer wallpaperId;
    public Integer floorId;

    /**
     * Both constructors allocate fresh 40 by 40 grids with every cell null; grids read from JSON
     * replace them.
     */
    public HomeRoomData() {
        bg_deco = new HashMap<>();
        deco = new HomeTileData[40][40];
        floor = new HomeTileData[40][40];
    }

    public HomeRoomData(int roomId) {
        bg_deco = new HashMap<>();
        deco = new HomeTileData[40][40];
        floor = new HomeTileData[40][40];

        id = roomId;
    }

    /**
     * The background map is copied into a new HashMap, so later edits to either room's map stay
     * separate.
     */
    public void copyClearBlocker(HomeRoomData copy) {
        Logger.debug("room copy:room_id=" + copy.id);
        this.id = copy.id;
        this.bg_deco = new HashMap<>(copy.bg_deco);
        this.wallpaperId = copy.wallpaperId;
        this.floorId = copy.floorId;
        int d = tileCopy(copy.deco, this.deco);
        int f = tileCopy(copy.floor, this.floor);
        Logger.debug("copy result deco:" + d + "/fllor:" + f);
    }

    /** ブロッカー以外のタイルを複製し、複製した数を返す */
    protected int tileCopy(final HomeTileData[][] copy, final HomeTileData[][] replace) {
        int result = 0;
        // Indexes follow the source grid, so the target grid must be at least as large in each
        // dimension.
        for (int y = 0; y < copy.length; y++) {
            final HomeTileData[] lines = copy[y];
            for (int x = 0; x < lines.length; x++) {
                final HomeTileData td = lines[x];
                // Empty and blocker cells both become null, clearing old content there; a row of
                // null, a blocker and a plain decoration returns 1.
                if (td == null) {
                    replace[y][x] = null;
                } else {
                    if (td.blocker != 0) {
                        replace[y][x] = null;
                    } else {
                        replace[y][x] = new HomeTileData(td);
                        result++;
                    }
                }
            }
        }
        return result;
    }

}
