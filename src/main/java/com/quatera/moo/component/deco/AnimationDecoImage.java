/*
 * Builds a looping multi-layer decoration animation from the shop's animation link and plays it by
 * pushing frames into the inherited layers array. The constructor looks up the link. setupImage
 * turns each of the nine layer key lists into an animation, sizes the actor from the first sprite
 * found, and starts the idle action. That action reads the protected animes and stateTime fields
 * every 0.05 s, so subclasses can swap animes or reset stateTime to change what plays without
 * restarting it. act advances stateTime before running actions.
 */
package com.quatera.moo.component.deco;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.AnimationLink;
import com.quatera.moo.entity.staticdata.AnimationLinkHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.framework.Logger;

public class AnimationDecoImage extends DecoImage {

    /**
     * One animation per deco layer, at most nine; null slots draw nothing.
     */
    protected Animation<TextureAtlas.AtlasSprite>[] animes = new Animation[9];
    /**
     * Seconds since the current state began; act increases it and subclasses reset it to restart a
     * state.
     */
    protected float stateTime;
    private final AnimationLink animationLink;

    public AnimationDecoImage(AssetManager assetManager, Shop shop) {
        super(assetManager, shop);
        animationLink = AnimationLinkHolder.INSTANCE.findAnimationDeco(shop.id);
    }

    /**
     * Fills layers with frame 0 right away, then re-picks each frame from stateTime every 0.05 s.
     * Slot 9 is always cleared because only nine animations exist.
     */
    protected void addNormalAction() {
        for (int i = 0; i < 10; i++) {
            layers[i] = null;
        }
        for (int i = 0; i < 9; i++) {
            if (animes[i] == null)
                continue;
            TextureRegion region = animes[i].getKeyFrame(0);
            if (region != null) {
                layers[i] = (TextureAtlas.AtlasSprite) region;
            }
        }
        addAction(Actions.forever(Actions.delay(0.05f, Actions.run(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 10; i++) {
                    layers[i] = null;
                }
                for (int i = 0; i < 9; i++) {
                    if (animes[i] == null)
                        continue;
                    TextureRegion region = animes[i].getKeyFrame(stateTime);
                    if (region != null) {
                        layers[i] = (TextureAtlas.AtlasSprite) region;
                    }
                }
            }
        }))));
    }

    @Override
    public void setupImage() {
        // Shops without an animation link keep no animation and start no action.
        if (animationLink == null) {
            return;
        }
        final Array<TextureAtlas.AtlasSprite> sprites = new Array<>();
        TextureAtlas.AtlasSprite baseSprite = null;
        for (int i = 0; i < 9; i++) {
            String[] frames = null;
            switch (i) {
                case 0:
                    frames = animationLink.layer1;
                    break;
                case 1:
                    frames = animationLink.layer2;
                    break;
                case 2:
                    frames = animationLink.layer3;
                    break;
                case 3:
                    frames = animationLink.layer4;
                    break;
                case 4:
                    frames = animationLink.layer5;
                    break;
                case 5:
                    frames = animationLink.layer6;
                    break;
                case 6:
                    frames = animationLink.layer7;
                    break;
                case 7:
                    frames = animationLink.layer8;
                    break;
                case 8:
                    frames = animationLink.layer9;
                    break;
            }

            sprites.clear();
            if (frames != null) {
                for (String key : frames) {
                    if (key == null) {
                        // A null key keeps its frame position but shows nothing for that frame.
                        sprites.add(null);
                    } else {
                        String atlas = TextureAtlasConstants.DECO;
                        // Keys starting with "c" name a region in the character atlas, with the
                        // prefix dropped.
                        if (key.startsWith("c")) {
                            key = key.substring(1);
                            atlas = TextureAtlasConstants.CHARA;
                        }
                        TextureAtlas.AtlasRegion region = findTextureRegion(atlas, key);
                        if (region == null) {
                            Logger.debug("[ERROR] texture not found /region=" + key);
                            sprites.add(null);
                        } else {
                            TextureAtlas.AtlasSprite sp = new TextureAtlas.AtlasSprite(region);
                            sprites.add(sp);
                            // The first sprite resolved in any layer sets the actor's size and
                            // origin.
                            if (baseSprite == null) {
                                baseSprite = sp;
                            }
                        }
                    }
                }
            }
            if (sprites.size > 0) {
                // anime_speed is milliseconds per frame, so 100 gives 0.1 s per frame. LOOP
                // repeats the layer for as long as stateTime grows.
                animes[i] = new Animation<TextureAtlas.AtlasSprite>(animationLink.anime_speed / 1000f, sprites, Animation.PlayMode.LOOP);
            }
        }

        layers[0] = animes[0].getKeyFrame(0);

        if (baseSprite != null) {
            // Size is the sprite size times BASE_SCALE, and the scale is set to BASE_SCALE as
            // well.
            setSize(baseSprite.getWidth() * BASE_SCALE, baseSprite.getHeight() * BASE_SCALE);
            setOrigin(baseSprite.getOriginX(), baseSprite.getOriginY());
            setScale(BASE_SCALE);
        }

        addNormalAction();
    }

    @Override
    public void act(float delta) {
        // Time is advanced before super.act so the frame step in the same update sees the new
        // time.
        stateTime += delta;
        super.act(delta);
    }
}
