/*
 * Adds no behaviour to HomeCharaObject: the chara stands in mode 0 wherever it is placed until
 * setAngle, setMode, moveTo or setAnimation is called on it.
 */
package com.quatera.moo.scene.farm.home.homelayer.deco;

import com.badlogic.gdx.assets.AssetManager;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.scene.farm.home.HomeScene;

/**
 * Character driven by HomeStoryManager (talk, state, move, animation and mode steps); it stands
 * still until the script moves it. The home scene is not needed by the script steps.
 */
public class HomeStoryChara extends HomeCharaObject {
    public HomeStoryChara(final AssetManager assetManager, final HomeScene homeScene, final Chara chara) {
        super(assetManager, chara);
    }
}
