/*
 * Rebuilds the decoration layer from the current room's deco grid plus the home layer's walking
 * characters, then sorts all children by sortTile.
 */
package com.quatera.moo.scene.social2.view.home;

import com.quatera.moo.entity.HomeTileData;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.home.homelayer.HomeDecoLayer;
import com.quatera.moo.scene.farm.home.homelayer.deco.HomeCharaObject;

public class ViewHomeDecoLayer extends HomeDecoLayer {
    private final ViewHomeLayer viewHomeLayer;
    private final RootStage rootStage;

    public ViewHomeDecoLayer(final RootStage rootStage, final ViewHomeLayer viewHomeLayer) {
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

        for (final HomeTileData[] element : viewHomeLayer.viewHomeScene.getCurrentRoom().deco) {
            for (final HomeTileData td : element) {
                // Only non-null tiles whose blocker is 0 are refreshed and added; tiles given a
                // nonzero blocker by the scene's blocker pass are skipped.
                if (td != null && td.blocker == 0) {
                    td.refresh(rootStage, viewHomeLayer.viewHomeScene, td);
                    addActor(td.deco);
                }
            }
        }

        // Characters are added after the tiles so that sortTile orders them together with the
        // decorations.
        for (final HomeCharaObject chara : viewHomeLayer.charas) {
            addActor(chara);
        }

        sortTile();
    }
}
