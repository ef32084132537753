/*
 * Background layer for the viewed home that takes its room from the owning layer's scene on every
 * getCurrentRoom call, so it follows room switches made through ViewHomeScene.update.
 */
package com.quatera.moo.scene.social2.view.home;

import com.quatera.moo.entity.HomeRoomData;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.home.homelayer.HomeBgLayer;

public class ViewHomeBgLayer extends HomeBgLayer {

    private final ViewHomeLayer viewHomeLayer;

    public ViewHomeBgLayer(final RootStage rootStage, final ViewHomeLayer viewHomeLayer) {
        super(rootStage, null, viewHomeLayer.viewHomeScene.getCurrentRoom());
        this.viewHomeLayer = viewHomeLayer;
    }

    @Override
    protected HomeRoomData getCurrentRoom() {
        return viewHomeLayer.viewHomeScene.getCurrentRoom();
    }
}
