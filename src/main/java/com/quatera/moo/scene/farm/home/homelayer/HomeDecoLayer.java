/*
 * Gathers the furniture anchors of the current room's deco grid and the home layer's walking and
 * story charas into one group, then keeps its children in depth order. refresh rebuilds the child
 * list from scratch and reads homeScene.homeLayer's chara arrays, so the home layer must exist
 * with those arrays filled. act re-sorts before every frame's actions. DEPTH_ORDER is shared with
 * the floor layer so both layers use one depth rule.
 */
package com.quatera.moo.scene.farm.home.homelayer;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.moo.entity.HomeTileData;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.home.HomeScene;
import com.quatera.moo.scene.farm.home.homelayer.deco.HomeCharaObject;
import com.quatera.moo.scene.farm.home.homelayer.deco.HomeDecoObject;

import java.util.Comparator;

/**
 * Furniture of the room's deco grid together with the characters, ordered by isometric depth
 * every frame so walking characters pass in front of and behind the furniture.
 */
public class HomeDecoLayer extends Group {
    /** Back to front: a smaller x + y is further back. */
    static final Comparator<Actor> DEPTH_ORDER = new Comparator<Actor>() {
        @Override
        public int compare(final Actor a, final Actor b) {
            // Ascending order, so children earlier in the list draw first and the highest sort
            // value ends on top; for example a chair with sortValue 5 and a chara with 7 puts the
            // chara in front.
            return Float.compare(depth(a), depth(b));
        }

        private float depth(final Actor actor) {
            if (actor instanceof HomeDecoObject) {
                return ((HomeDecoObject) actor).getTileData().sortValue();
            } else if (actor instanceof HomeCharaObject) {
                return ((HomeCharaObject) actor).sortValue();
            }
            // Any other actor compares as depth 0.
            return 0;
        }
    };

    private final RootStage rootStage;
    private final HomeScene homeScene;

    public HomeDecoLayer(final RootStage rootStage, final HomeScene homeScene) {
        this.rootStage = rootStage;
        this.homeScene = homeScene;
        setSize(HomeScene.HOME_WIDTH, HomeScene.HOME_HEIGHT);
    }

    public void refresh() {
        // homeLayer is needed because the chara lists live there; without it the layer keeps its
        // old children.
        if (homeScene == null || homeScene.homeLayer == null) {
            return;
        }
        // Removes the actors from this group only; the tile data keep their deco objects.
        clearChildren();
        for (final HomeTileData[] row : homeScene.currentRoom.deco) {
            for (final HomeTileData td : row) {
                // Only anchors (blocker 0) get an object; blocker cells point to their anchor.
                if (td != null && td.blocker == 0) {
                    // Called before addActor so td.deco matches the tile's current data when it is
                    // added.
                    td.refresh(rootStage, homeScene, td);
                    addActor(td.deco);
                }
            }
        }
        for (final HomeCharaObject chara : homeScene.homeLayer.charas) {
            addActor(chara);
        }
        for (final HomeCharaObject chara : homeScene.homeLayer.storyCharas) {
            addActor(chara);
        }
        sortTile();
    }

    protected void sortTile() {
        getChildren().sort(DEPTH_ORDER);
    }

    @Override
    public void act(final float delta) {
        // Sorting before super.act means position changes from the previous frame decide this
        // frame's draw order; Array.sort is stable, so equal depths keep their relative order.
        sortTile();
        super.act(delta);
    }
}
