/*
 * Describes one placed home tile: deco id, nine small child slots and a big child with flip flags,
 * blocker, grid position and set time, plus a display object kept out of JSON. The refresh
 * overloads create that object for the home or view-home scene when missing, then flip and place
 * it on the isometric grid; its size feeds sortValue and compareTo.
 */
package com.quatera.moo.entity;

import com.badlogic.gdx.utils.Align;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.home.HomeScene;
import com.quatera.moo.scene.farm.home.homelayer.deco.HomeDecoObject;
import com.quatera.moo.scene.social2.view.home.ViewHomeScene;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HomeTileData implements Comparable<HomeTileData> {
    public int id;
    public int[] child_small_id = {-1, -1, -1, -1, -1, -1, -1, -1, -1};//9個の小飾り
    public boolean[] child_small_flip = {false, false, false, false, false, false, false, false, false};
    public int child_big_id = -1;
    public boolean child_big_flip = false;
    public int blocker;//0のときは装飾
    public boolean is_flip;//置いたときに左右反転させた状態か
    public int x;
    public int y;
    public long set_time;//設置時刻

    @JsonIgnore
    public HomeDecoObject deco;

    public HomeTileData() {
    }

    /**
     * Copies every serialized field into this tile's own arrays; the display object stays null, so
     * a copy has no deco until refresh runs.
     */
    public HomeTileData(HomeTileData copy) {
        this.id = copy.id;
        System.arraycopy(copy.child_small_id, 0, this.child_small_id, 0, copy.child_small_id.length);
        System.arraycopy(copy.child_small_flip, 0, this.child_small_flip, 0, copy.child_small_flip.length);
        this.child_big_id = copy.child_big_id;
        this.child_big_flip = copy.child_big_flip;
        this.blocker = copy.blocker;
        this.x = copy.x;
        this.y = copy.y;
        this.set_time = copy.set_time;
        this.is_flip = copy.is_flip;
    }

    /**
     * Falls back to 1 when no display object or home data exists or the size is below 1.
     */
    @JsonIgnore
    public int getTileSize() {
        return this.deco != null && this.deco.home != null && this.deco.home.size >= 1
                ? this.deco.home.size
                : 1;
    }

    /**
     * Returns a negative number when this tile's sortValue is smaller, so tiles order by
     * sortValue.
     */
    @JsonIgnore
    @Override
    public int compareTo(final HomeTileData o) {
        return this.sortValue() - o.sortValue();
    }

    /**
     * Example: x 3, y 4 and tile size 2 give 5; tiles with larger x plus y sort later.
     */
    @JsonIgnore
    public int sortValue() {
        return x + y - this.getTileSize();
    }

    public void refresh(final RootStage rootStage, final HomeScene homeScene, final HomeTileData td) {
        if (td.deco == null) {
            td.deco = HomeDecoObject.createHomeDecoObject(rootStage, homeScene, td);
        }

        setupTileDecoPosition(td);
    }

    private void setupTileDecoPosition(HomeTileData td) {
        td.deco.setFlip(td.is_flip);
        td.deco.refresh();
        td.deco.setOrigin(Align.bottom);

        final int x = td.x;
        final int y = td.y;
        // With x 2 and y 1 the point is (660 + 60 - 30, 990 - 30 - 15 - 30) = (690, 915); each
        // step in x moves right 30 and down 15, each step in y left 30 and down 15.
        td.deco.setPosition(
                660 + ((60 * x) / 2) - ((60 * y) / 2),
                990 - ((30 * x) / 2) - ((30 * y) / 2) - 30,
                Align.bottom
        );
    }

    public void refresh(final RootStage rootStage, final ViewHomeScene homeScene, final HomeTileData td) {
        if (td.deco == null) {
            td.deco = HomeDecoObject.createViewHomeDecoObject(rootStage, homeScene, td);
        }

        setupTileDecoPosition(td);
    }
}
