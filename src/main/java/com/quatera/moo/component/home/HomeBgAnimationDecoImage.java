/*
 * Builds a looping decoration from up to four layers of region keys, each turned into a LOOP
 * animation over sprites from the HOME_BG atlas. The constructor builds the animations; act keeps
 * adding elapsed time to time. A repeating action calls refresh every 0.1 seconds to pick each
 * layer's key frame into current. draw paints those chosen sprites stacked at the actor's
 * position, scale, colour and flip.
 */
package com.quatera.moo.component.home;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Animation.PlayMode;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasSprite;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.AnimationLink3;
import com.quatera.moo.entity.staticdata.AnimationLink3Holder;
import com.quatera.moo.entity.staticdata.HomeBg;
import com.quatera.moo.framework.Logger;

public class HomeBgAnimationDecoImage extends HomeBgDecoImage {
    /**
     * Frames chosen by refresh, one per layer; draw only reads this array, so the picture changes
     * at the refresh rate, not at the render rate.
     */
    TextureAtlas.AtlasSprite[] current = new TextureAtlas.AtlasSprite[4];

    /**
     * Slot i holds layer i+1; a slot stays null when that layer's key array is null or empty.
     */
    protected Animation<TextureAtlas.AtlasSprite>[] animes = new Animation[4];
    private final AnimationLink3 animationLink3;
    private float time;

    public HomeBgAnimationDecoImage(AssetManager assetManager, HomeBg homeBg) {
        super(assetManager, homeBg);

        this.animationLink3 = AnimationLink3Holder.INSTANCE.findAnimationDeco(homeBg.id);
        // Returning here leaves every animation null, the size zero and no refresh action, so draw
        // paints nothing.
        if (animationLink3 == null) {
            Logger.debug("[ERROR] not found animation_link3/id=" + homeBg.id);
            return;
        }

        TextureAtlas homeAtlas = assetManager.get(TextureAtlasConstants.HOME_BG);
        TextureAtlas atlas = assetManager.get(TextureAtlasConstants.CHARA);

        AtlasSprite firstSprite = null;
        Array<String[]> animations = new Array<>();
        animations.add(animationLink3.layer1);
        animations.add(animationLink3.layer2);
        animations.add(animationLink3.layer3);
        animations.add(animationLink3.layer4);

        // index advances for null layers too, so layerN always lands in animes[N-1].
        int index = 0;
        for (String[] strs : animations) {
            if (strs == null) {
                index++;
                continue;
            }
            Array<AtlasSprite> array = new Array<>();
            for (String key : strs) {
                // A null key keeps an empty frame so the timing stays the same: with keys {a,
                // null, b} and anime_speed 100, the layer is blank from 0.1 to 0.2 seconds.
                if (key == null) {
                    array.add(null);
                } else {
                    AtlasRegion region = homeAtlas.findRegion(key);
                    if (region == null) {
                        Logger.debug("[ERROR] texture not found /region=" + key);
                        array.add(null);
                    } else {
                        AtlasSprite sp = new AtlasSprite(region);
                        array.add(sp);
                        if (firstSprite == null) {
                            firstSprite = sp;
                        }
                    }
                }
            }
            // A zero-length key array leaves this slot null.
            if (array.size > 0) {
                // anime_speed is in milliseconds per frame, so 100 gives 0.1 seconds per frame.
                animes[index] = new Animation<>(animationLink3.anime_speed / 1000.0f, array, PlayMode.LOOP);
            }
            index++;
        }

        // The actor is sized from the first sprite found; if no key resolved to a sprite, no
        // refresh action is scheduled and nothing is drawn.
        if (firstSprite != null) {
            refresh();
            setSize(firstSprite.getWidth(), firstSprite.getHeight());
            setScale(HomeDecoImage.BASE_SCALE);
            // 12 is libGDX's Align.bottomLeft (bottom 4 | left 8), the same origin the static
            // variant uses.
            setOrigin(12);
            setupAnimationAction();
        }
    }

    @Override public void act(float delta) {
        super.act(delta);
        // time only grows; LOOP mode wraps it inside getKeyFrame.
        time += delta;
    }

    private void refresh() {
        // Clearing first means layers without an animation, or whose key frame is null, show
        // nothing.
        for (int i = 0; i < current.length; i++) {
            current[i] = null;
        }

        for (int i = 0; i < current.length; i++) {
            if (animes[i] == null) {
                continue;
            }
            // In LOOP mode with three frames of 0.1 seconds, time 0.35 gives frame 3 mod 3 = 0,
            // the first key.
            AtlasSprite sp = animes[i].getKeyFrame(time);
            if (sp != null) {
                current[i] = sp;
            }
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Layers are drawn in slot order, so layer4 ends up on top of layer1.
        for (AtlasSprite sp : current) {
            if (sp == null) {
                continue;
            }
            sp.setScale(getScaleX(), getScaleY());
            sp.setOrigin(getOriginX(), getOriginY());
            sp.setColor(getColor());
            sp.setPosition(getX(), getY());
            sp.setFlip(isFlip, false);
            sp.draw(batch, parentAlpha);
        }
    }

    private void setupAnimationAction() {
        // clearActions also drops any other action on this actor; the 0.1-second delay is fixed,
        // so frames shorter than that can be skipped.
        clearActions();
        addAction(Actions.forever(Actions.sequence(Actions.delay(0.1f), Actions.run(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        }))));
    }
}
