/*
 * Base actor for home decorations, with a factory that looks up a Home by id and picks a subclass
 * from its effect and animation values. Each chosen subclass except the static one gets setupImage
 * called right after construction, so subclass constructors can prepare state such as atlases for
 * it. Subclasses fill the shared layers array and draw it.
 */
package com.quatera.moo.component.home;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.Home;
import com.quatera.moo.entity.staticdata.HomeHolder;
import com.quatera.moo.framework.Logger;

public abstract class HomeDecoImage extends Actor {
    protected AssetManager assetManager;
    public Home home;
    /**
     * Equal to 60/82, the same factor that appears in BASE_SCALE.
     */
    public static final float HOME_SCALE = 0.73170733f;
    public static final float BASE_SCALE = 7f / TextureAtlasConstants.SCALE * 60f / 82f;

    /**
     * Five drawing slots, filled and cleared by subclasses.
     */
    public TextureAtlas.AtlasSprite[] layers = new TextureAtlas.AtlasSprite[5];

    public static HomeDecoImage createHomeDecoImage(AssetManager assetManager, int id) {
        Home home = HomeHolder.INSTANCE.findById(id);

        final HomeDecoImage homeImage;
        if (home == null) {
            Logger.debug("[ERROR]not found home /id=" + id);
            homeImage = new HomeDecoImage() {
            };
        } else if (home.effect == 3) {
            if (home.animation == 1) {
                homeImage = new HomeAnimationDecoEffect3Image(assetManager, home);
                homeImage.setupImage();
            } else {
                homeImage = new HomeEffect3DecoImage(assetManager, home);
                homeImage.setupImage();
            }
        } else if (home.effect == 4) {
            if (home.animation == 1) {
                homeImage = new HomeAnimationDecoEffect4Image(assetManager, home);
                homeImage.setupImage();
            } else {
                homeImage = new HomeEffect4DecoImage(assetManager, home);
                homeImage.setupImage();
            }
        } else if (home.animation == 0) {
            homeImage = new HomeStaticDecoImage(assetManager, home);
        } else {
            homeImage = new HomeAnimationDecoImage(assetManager, home);
            homeImage.setupImage();
        }
        return homeImage;
    }

    public boolean isFlip;

    public void setFlip(boolean isFlip) {
        this.isFlip = isFlip;
    }

    public boolean isFlip() {
        return isFlip;
    }

    private HomeDecoImage() {
    }

    /**
     * No-op default, so the fallback for an unknown id stays empty.
     */
    public void setupImage() {
    }

    HomeDecoImage(AssetManager assetManager, Home home) {
        this.assetManager = assetManager;
        this.home = home;
    }
}
