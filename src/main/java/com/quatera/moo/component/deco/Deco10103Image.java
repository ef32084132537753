/*
 * Shows a decoration with two looping animation sets, one for its normal state and one for when
 * travel is enabled, taken from two animation links for the same shop. setupImage builds both sets
 * without calling the base setupImage, then points the inherited animes at the normal set and
 * starts the base idle action. setState(boolean) swaps animes and resets stateTime. Because the
 * running action reads animes on every step, the other set appears at the next step without
 * replacing the action.
 */
package com.quatera.moo.component.deco;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.AnimationLink;
import com.quatera.moo.entity.staticdata.AnimationLinkHolder;
import com.quatera.moo.entity.staticdata.Shop;

public class Deco10103Image extends AnimationDecoImage {

    /**
     * Animation set for the normal state, one slot per layer.
     */
    Animation<TextureAtlas.AtlasSprite>[] normal = new Animation[9];
    /**
     * Animation set shown while travel is enabled.
     */
    Animation<TextureAtlas.AtlasSprite>[] travelEnabled = new Animation[9];
    private boolean isTravelEnabled;
    private final TextureAtlas decoAtlas;
    AnimationLink normalLink;
    AnimationLink enabledLink;

    public Deco10103Image(AssetManager assetManager, Shop shop) {
        super(assetManager, shop);
        this.decoAtlas = assetManager.get(TextureAtlasConstants.DECO, TextureAtlas.class);
    }

    @Override
    public void setupImage() {
        normalLink = AnimationLinkHolder.INSTANCE.find(shop.id, 0, 0, 0); // 通常
        enabledLink = AnimationLinkHolder.INSTANCE.find(shop.id, 0, 0, 4); // 有効化(4)
        TextureAtlas.AtlasSprite baseSprite = null;
        // The same baseSprite is passed to both calls, so a sprite from the normal link sets the
        // size whenever one was found.
        baseSprite = makeAnime(normalLink, baseSprite, normal);
        baseSprite = makeAnime(enabledLink, baseSprite, travelEnabled);
        layers[0] = normal[0].getKeyFrame(0);
        if (baseSprite != null) {
            setSize(baseSprite.getWidth() * BASE_SCALE, baseSprite.getHeight() * BASE_SCALE);
            setOrigin(baseSprite.getOriginX(), baseSprite.getOriginY());
            setScale(BASE_SCALE);
        }
        // Must be set before addNormalAction, which reads animes at once to fill the first frames.
        animes = normal;
        addNormalAction();
    }

    /**
     * Fills the given array from the link's key lists. It returns the sprite passed in, or the
     * first one created when none was passed.
     */
    private TextureAtlas.AtlasSprite makeAnime(AnimationLink animationLink, TextureAtlas.AtlasSprite baseSprite, Animation<TextureAtlas.AtlasSprite>[] anime) {
        for (int i = 0; i < 9; i++) {
            String[] frames;
            switch (i) {
                case 1:
                    frames = animationLink.layer2;
                    break;
                case 2:
                    frames = animationLink.layer3;
                    break;
                case 3:
                    frames = animationLink.layer4;
                    break;
                default:
                    frames = animationLink.layer1;
                    break;
            }

            Array<TextureAtlas.AtlasSprite> sprites = new Array<>();
            if (frames != null) {
                for (String key : frames) {
                    if (key == null) {
                        sprites.add(null);
                    } else {
                        TextureAtlas.AtlasRegion region = decoAtlas.findRegion(key);
                        TextureAtlas.AtlasSprite sp = new TextureAtlas.AtlasSprite(region);
                        sprites.add(sp);
                        if (baseSprite == null) {
                            baseSprite = sp;
                        }
                    }
                }
            }
            if (sprites.size > 0) {
                anime[i] = new Animation<TextureAtlas.AtlasSprite>(animationLink.anime_speed / 1000f, sprites, Animation.PlayMode.LOOP);
            }
        }
        return baseSprite;
    }

    public void setState(boolean isTravelEnabled) {

        if (this.isTravelEnabled == isTravelEnabled) {
            return;
        }

        this.isTravelEnabled = isTravelEnabled;
        // Resetting time makes the new set start at its first frame.
        stateTime = 0;
        if (isTravelEnabled) {
            animes = travelEnabled;
        } else {
            animes = normal;
        }
    }

    public boolean getState() {
        return this.isTravelEnabled;
    }

}
