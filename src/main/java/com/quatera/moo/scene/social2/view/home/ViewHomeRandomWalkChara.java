/*
 * Walking character whose deco tile grid is read from the viewed scene's current room on each
 * call, so its walking follows room switches; null is passed for the base class's first argument.
 */
package com.quatera.moo.scene.social2.view.home;

import com.badlogic.gdx.assets.AssetManager;
import com.quatera.moo.entity.HomeTileData;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.scene.farm.home.homelayer.deco.HomeRandomWalkChara;

public class ViewHomeRandomWalkChara extends HomeRandomWalkChara {
    private final ViewHomeLayer viewHomeLayer;

    public ViewHomeRandomWalkChara(final ViewHomeLayer viewHomeLayer, final AssetManager assetManager, final Chara chara) {
        super(null, assetManager, chara);
        this.viewHomeLayer = viewHomeLayer;
    }

    @Override
    protected HomeTileData[][] getDecoTiles() {
        return viewHomeLayer.viewHomeScene.getCurrentRoom().deco;
    }

}
