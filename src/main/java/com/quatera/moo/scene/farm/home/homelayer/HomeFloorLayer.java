/*
 * Adds the anchor tiles of the current room's floor grid (blocker 0) as actors and sorts them once
 * with the deco layer's depth order. Unlike the deco layer it holds no charas and does not re-sort
 * every frame.
 */
package com.quatera.moo.scene.farm.home.homelayer;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.moo.entity.HomeTileData;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.home.HomeScene;

/**
 * Floor decorations (carpets) of the room's floor grid, drawn under the furniture.
 */
public class HomeFloorLayer extends Group {
    private final RootStage rootStage;
    private final HomeScene homeScene;

    public HomeFloorLayer(final RootStage rootStage, final HomeScene homeScene) {
        this.rootStage = rootStage;
        this.homeScene = homeScene;
        setSize(HomeScene.HOME_WIDTH, HomeScene.HOME_HEIGHT);
    }

    public void refresh() {
        if (homeScene == null) {
            return;
        }
        // Rebuilt from scratch each refresh; the grid's tile data keep their deco objects.
        clearChildren();
        for (final HomeTileData[] row : homeScene.currentRoom.floor) {
            for (final HomeTileData td : row) {
                if (td != null && td.blocker == 0) {
                    td.refresh(rootStage, homeScene, td);
                    addActor(td.deco);
                }
            }
        }
        sortTile();
    }

    protected void sortTile() {
        getChildren().sort(HomeDecoLayer.DEPTH_ORDER);
    }
}
