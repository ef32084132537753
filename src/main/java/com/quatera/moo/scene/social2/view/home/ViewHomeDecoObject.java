/*
 * Decoration object that passes null for the base class's second argument and keeps the owning
 * ViewHomeScene in a package-visible field instead.
 */
package com.quatera.moo.scene.social2.view.home;

import com.quatera.moo.component.home.HomeDecoImage;
import com.quatera.moo.entity.HomeTileData;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.home.homelayer.deco.HomeDecoObject;

public class ViewHomeDecoObject extends HomeDecoObject {

    final ViewHomeScene viewHomeScene;

    public ViewHomeDecoObject(final RootStage rootStage, final ViewHomeScene viewHomeScene,
                              final HomeTileData td, final HomeDecoImage decoImage) {
        super(rootStage, null, td, decoImage);
        this.viewHomeScene = viewHomeScene;
    }
}
