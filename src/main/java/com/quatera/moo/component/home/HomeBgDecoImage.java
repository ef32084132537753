/*
 * Base actor for home background decorations, with a factory that looks up the HomeBg by id and
 * returns a static or an animated subclass depending on its animation flag. An unknown id gets an
 * empty anonymous instance whose Actor draw paints nothing.
 */
package com.quatera.moo.component.home;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.quatera.moo.entity.staticdata.HomeBg;
import com.quatera.moo.entity.staticdata.HomeBgHolder;
import com.quatera.moo.framework.Logger;

public abstract class HomeBgDecoImage extends Actor {
    public HomeBg homeBg;

    public static HomeBgDecoImage createHomeDecoImage(AssetManager assetManager, int id) {
        HomeBg home = HomeBgHolder.INSTANCE.findById(id);

        final HomeBgDecoImage homeImage;
        if (home == null) {
            Logger.debug("[ERROR]not found home /id=" + id);
            // Only this fallback can reach the private no-argument constructor, so its homeBg
            // stays null.
            homeImage = new HomeBgDecoImage() {
            };
        } else if (home.animation == 0) {
            homeImage = new HomeBgStaticDecoImage(assetManager, home);
        } else {
            homeImage = new HomeBgAnimationDecoImage(assetManager, home);
        }
        return homeImage;
    }

    /**
     * Read by each subclass's draw to mirror sprites horizontally.
     */
    public boolean isFlip;

    public void setFlip(boolean isFlip) {
        this.isFlip = isFlip;
    }

    public boolean isFlip() {
        return isFlip;
    }

    private HomeBgDecoImage() {
    }

    HomeBgDecoImage(AssetManager assetManager, HomeBg home) {
        this.homeBg = home;
    }
}
