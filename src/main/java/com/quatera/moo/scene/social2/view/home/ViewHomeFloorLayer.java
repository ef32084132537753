/*
 * Rebuilds the floor layer from the current room's floor grid, adding each drawable tile's deco
 * actor and then sorting; unlike the deco layer, it adds no characters.
 */
package com.quatera.moo.scene.social2.view.home;

import com.quatera.moo.entity.HomeTileData;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.home.homelayer.HomeFloorLayer;

public class ViewHomeFloorLayer extends HomeFloorLayer {
    private final ViewHomeLayer viewHomeLayer;
    private final RootStage rootStage;

    public ViewHomeFloorLayer(final RootStage rootStage, final ViewHomeLayer viewHomeLayer) {
        super(rootStage, null);
        this.rootStage = rootStage;
        this.viewHomeLayer = viewHomeLayer;
        refresh();
    }

    @Override
    public void refresh() {
        // Returns early whenever viewHomeLayer is null, which is the case for any call made before
        // the constructor assigns it.
        if (viewHomeLayer == null) return;

        clearChildren();

        for (final HomeTileData[] element : viewHomeLayer.viewHomeScene.getCurrentRoom().floor) {
            for (final HomeTileData td : element) {
                // Same filter as the deco layer: tiles that are null or have a nonzero blocker are
                // not added.
                if (td != null && td.blocker == 0) {
                    td.refresh(rootStage, viewHomeLayer.viewHomeScene, td);
                    addActor(td.deco);
                }
            }
        }

        sortTile();

    }
}
