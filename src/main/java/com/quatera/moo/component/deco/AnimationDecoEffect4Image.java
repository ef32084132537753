/*
 * Shows a decoration that can play character animations, one for each link returned for the shop,
 * on top of its idle animation. setupImage builds two maps of ten-layer animation arrays keyed by
 * link id, one plain and one using the flipped character layer, plus a map holding each link's
 * character layer index and offset. setState with a link starts a tap. The tap action calls
 * refresh every 0.048 s to copy frames for the link into layers, and it returns to idle half a
 * second after the animation ends. While a link is set, draw positions every layer itself, fading
 * the character layer in and out around the animation.
 */
package com.quatera.moo.component.deco;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.AnimationLink;
import com.quatera.moo.entity.staticdata.AnimationLinkHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.framework.Logger;

public class AnimationDecoEffect4Image extends AnimationDecoImage implements Effect4Interface {

    /**
     * Link id to ten animation slots, with the character layer unflipped; this map also supplies
     * the durations.
     */
    IntMap<Animation<TextureRegion>[]> animeMap = new IntMap<>();
    /**
     * Same as animeMap but built with chara_layer_flip where a link has one.
     */
    IntMap<Animation<TextureRegion>[]> animeFlipMap = new IntMap<>();
    /**
     * Link id to {character layer index, x offset, y offset}, read by draw.
     */
    IntMap<int[]> offsetPositionMap = new IntMap<>();
    Array<AnimationLink>links;

    private AnimationLink currentLink;
    private int state;

    public AnimationDecoEffect4Image(AssetManager assetManager, Shop shop) {
        super(assetManager, shop);
    }

    @Override
    public void setupImage() {
        super.setupImage();

        long time1 = System.currentTimeMillis();
        links = AnimationLinkHolder.INSTANCE.getCharas(shop.id);

        makeAnime(animeMap, false);
        makeAnime(animeFlipMap, true);
        long time2 = System.currentTimeMillis();
        Logger.debug("animation setting shop_id=" + shop.id + "/time=" + (time2 - time1));
    }

    /**
     * Called once per map; makeFlip only chooses which character key list is inserted.
     */
    private void makeAnime(IntMap<Animation<TextureRegion>[]> makeAnimeMap, boolean makeFlip) {

        if (links != null) {
            for (AnimationLink animationLink : links) {
                Array<String[]> animeLayers = new Array<>();
                animeLayers.add(animationLink.layer1);
                animeLayers.add(animationLink.layer2);
                animeLayers.add(animationLink.layer3);
                animeLayers.add(animationLink.layer4);
                animeLayers.add(animationLink.layer5);
                animeLayers.add(animationLink.layer6);
                animeLayers.add(animationLink.layer7);
                animeLayers.add(animationLink.layer8);
                animeLayers.add(animationLink.layer9);

                int chara_priority = animationLink.chara_priority;
                // The character layer is put at position chara_priority - 1 among the nine deco
                // layers, pushing later layers down; priority 3 puts it at index 2 and moves
                // layer3 to index 3. A value of 0 or less adds no character layer.
                if (chara_priority > 0) {
                    if (makeFlip) {
                        if (animationLink.chara_layer_flip != null) {
                            animeLayers.insert(chara_priority - 1, animationLink.chara_layer_flip);
                        } else {
                            animeLayers.insert(chara_priority - 1, animationLink.chara_layer);
                        }
                    } else {
                        animeLayers.insert(chara_priority - 1, animationLink.chara_layer);
                    }
                }

                // A missing first layer gives frameCount 0; the loop still reads one key before it
                // stops, so a filled layer gets a single frame.
                int length = animeLayers.first() == null ? 0 : animeLayers.first().length;
                int loop = animationLink.loop_num;
                int frameCount = length * loop;

                // Ten slots fit nine deco layers plus the inserted character layer.
                Animation<TextureRegion>[] animes = new Animation[10];

                int index = 0;
                for (String[] keys : animeLayers) {
                    Array<TextureRegion> frames = new Array();
                    int i = 0;
                    if (keys != null && keys.length > 0) {
                        // frameCountに達するまでキーを繰り返し読み込む
                        frameLoop:
                        while (true) {
                            for (String key : keys) {
                                try {
                                    if (key == null) {
                                        frames.add(null);
                                    } else {
                                        TextureAtlas.AtlasRegion region;
                                        // A leading "c" marks a key in the character atlas, with
                                        // the prefix removed before lookup.
                                        if (key.startsWith("c")) {
                                            region = findTextureRegion(TextureAtlasConstants.CHARA, key.substring(1));
                                        } else {
                                            region = findTextureRegion(TextureAtlasConstants.DECO, key);
                                        }

                                        if (region == null) {
                                            Logger.debug("[ERROR] texture not found /region=" + key);
                                            frames.add(null);
                                        } else {
                                            TextureAtlas.AtlasSprite sp = new TextureAtlas.AtlasSprite(region);
                                            frames.add(sp);
                                        }
                                    }
                                } finally {
                                    i++;
                                    if (i >= frameCount) {
                                        break frameLoop;
                                    }
                                }
                            }
                        }

                        animes[index] = new Animation(animationLink.anime_speed / 1000f, frames, Animation.PlayMode.NORMAL);
                    }
                    // The index rises for empty layers too, so each slot keeps its layer position
                    // and offset[0] in draw points at the right slot.
                    index++;
                }
                makeAnimeMap.put(animationLink.id, animes);
                // chara_priority - 1 matches the slot where the character layer was inserted.
                int[] pos = {animationLink.chara_priority - 1, animationLink.chara_position[0], animationLink.chara_position[1]};
                offsetPositionMap.put(animationLink.id, pos);
            }
        }
    }

    @Override
    public void setState(int state, AnimationLink animationLink, Runnable onFinish) {
        if (this.state != state) {
            this.state = state;
            if (animationLink != null) {
                this.currentLink = animationLink;
            } else {
                this.currentLink = null;
            }
            this.clearActions();
            if (state == 0) { // normal
                stateTime = 0;
                addNormalAction();
                onFinish.run();
            } else { // tap
                // Starting at -0.25 s gives draw a quarter second to fade the character in while
                // refresh shows frame 0.
                stateTime = -0.25f;
                // Layers are filled at once so the first drawn frame is not the idle one while the
                // tap action waits 0.048 s for its first step.
                refresh();
                addAction(createTapAction(onFinish));
                Logger.debug("tap anime start");
            }
        }
    }

    @Override
    public float getAnimationTime(AnimationLink animationLink) {
        // The first filled slot is measured; every layer has the same frame count.
        Animation<TextureRegion>[] animations = animeMap.get(animationLink.id);
        for (Animation<TextureRegion> animation : animations) {
            if (animation != null) {
                return animation.getAnimationDuration();
            }
        }
        return 0f;
    }

    @Override
    public int getState() {
        return state;
    }

    private Action createTapAction(final Runnable onFinish) {
        Action loop = Actions.forever(Actions.delay(0.048f, Actions.run(new Runnable() {
            @Override
            public void run() {
                refresh();
                // The extra 0.5 s covers the quarter-second fade-out in draw and then a short
                // pause with the character hidden before idle resumes.
                if (stateTime >= getAnimationTime(currentLink) + 0.5f) {
                    setState(0, null, onFinish);
                }
            }
        })));
        return loop;
    }

    /**
     * Selects the plain or flipped animation set for currentLink and puts each slot's frame for
     * max(stateTime, 0) into layers. Cleared slots stay null.
     */
    private void refresh() {
        Animation<TextureRegion>[] animes;
        if (isFlip) {
            if (currentLink == null) {
                return;
            }

            // The flipped set is used only when the link has flipped character art; otherwise draw
            // mirrors the plain set with setFlip.
            if (currentLink.chara_layer_flip != null && currentLink.chara_layer_flip.length > 0) {
                animes = animeFlipMap.get(currentLink.id);
            } else {
                animes = animeMap.get(currentLink.id);
            }
        } else {
            animes = animeMap.get(currentLink.id);
        }

        for (int i = 0; i < 10; i++) {
            layers[i] = null;
        }

        for (int i = 0; i < 10; i++) {
            if (animes[i] == null) {
                continue;
            }
            TextureRegion region = animes[i].getKeyFrame(stateTime < 0 ? 0 : stateTime);
            if (region != null) {
                layers[i] = (TextureAtlas.AtlasSprite) region;
            }
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (currentLink == null) {
            super.draw(batch, parentAlpha);
        } else {
            int[] offset = offsetPositionMap.get(currentLink.id);
            // Drawing goes from the highest slot down, so slot 0 ends up on top.
            for (int i = layers.length - 1; i >= 0; i--) { // 後ろのレイヤーから描画
                if (layers[i] != null) {
                    TextureAtlas.AtlasSprite sp = layers[i];
                    sp.setColor(getColor());
                    sp.setScale(getScaleX(), getScaleY());
                    sp.setOrigin(getOriginX(), getOriginY());
                    // Centres the sprite horizontally in the actor's scaled width and aligns its
                    // bottom with the actor.
                    float x = getX() + (this.getWidth() / 2 * this.getScaleX()) - (sp.getWidth() / 2 * sp.getScaleX());
                    float y = getY();
                    // Only the character layer during a tap gets the offset and fades. The offset
                    // is mirrored in x when flipped and scaled by 0.7.
                    if (state == 1 && i == offset[0]) {
                        if (isFlip) {
                            x -= offset[1] * 0.7f;
                        } else {
                            x += offset[1] * 0.7f;
                        }
                        y += offset[2] * 0.7f;
                        if (stateTime < 0) {
                            // Fade-in: alpha = stateTime * 4 + 1, so -0.25 gives 0, -0.125 gives
                            // 0.5 and 0 gives 1.
                            float alpha = stateTime * 4 + 1;
                            if (alpha < 0) {
                                alpha = 0;
                            }
                            sp.setAlpha(alpha);
                        }
                        if (stateTime > getAnimationTime(currentLink)) {
                            // Fade-out after the animation ends: 0.125 s past the end gives 0.5,
                            // and from 0.25 s on it is clamped at 0.
                            float alpha = 1 - (stateTime - getAnimationTime(currentLink)) * 4;
                            if (alpha < 0) {
                                alpha = 0;
                            }
                            if (alpha > 1) {
                                alpha = 1;
                            }
                            sp.setAlpha(alpha);
                        }
                    }
                    AnimationLink animationLink = currentLink;
                    if (animationLink.chara_layer_flip == null || animationLink.chara_layer_flip.length == 0) {
                        sp.setFlip(isFlip, false);
                    } else {
                        // The character slot already holds mirrored art from the flipped set, so
                        // it is drawn unflipped while the other layers follow isFlip.
                        if (i == animationLink.chara_priority - 1) {
                            sp.setFlip(false, false);
                        } else {
                            sp.setFlip(isFlip, false);
                        }
                    }
                    sp.setPosition(x, y);
                    sp.draw(batch, parentAlpha);
                }
            }
        }
    }
}
