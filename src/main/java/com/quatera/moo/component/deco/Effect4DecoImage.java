/*
 * Shows a deco item's still image and, when set to a non-zero state with an AnimationLink, plays
 * that link's layered animation. The animation includes a character layer that fades in and out.
 * setupImage loads the still sprite. It also prebuilds two maps of per-link animation arrays from
 * the shop's character links, one normal and one flipped, plus each link's character slot and
 * offset. setState stores the link, fills the layer slots and adds a repeating action that
 * refreshes them from stateTime. After the run plus a tail it returns to state 0. draw positions
 * every slot, moving and fading the character slot while state is 1.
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
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.AnimationLink;
import com.quatera.moo.entity.staticdata.AnimationLinkHolder;
import com.quatera.moo.entity.staticdata.FunctionDecoHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.framework.Logger;

/**
 * タップするとキャラクター付きのアニメーションが再生されるデコ画像
 */
public class Effect4DecoImage extends DecoImage implements Effect4Interface {
    /**
     * Kept so state 0 can put the still sprite back into slot 0; stays null if the deco atlas has
     * no region named by the shop id.
     */
    TextureAtlas.AtlasSprite defaultImage;
    /**
     * Link being played; set to null on return to state 0, and refresh and draw pick animations
     * and offsets by its id.
     */
    private AnimationLink currentLink;
    /**
     * Seconds since start, beginning at -0.25 so the negative span serves as the character's
     * fade-in.
     */
    float stateTime;
    /**
     * Link id to its up to ten slot animations, character layer included, packed with no gaps for
     * empty layers.
     */
    IntMap<Animation<TextureRegion>[]> animeMap = new IntMap<>();
    /**
     * Same per-link set, built with chara_layer_flip in place of chara_layer where the link has
     * one.
     */
    IntMap<Animation<TextureRegion>[]> animeFlipMap = new IntMap<>();
    /**
     * Link id to {character slot index, x offset, y offset}; the index is -1 when chara_priority
     * is 0.
     */
    IntMap<int[]> offsetPositionMap = new IntMap<>();

    private int state;
    private Action currentAction;
    /**
     * Character links for the shop; null leaves both maps empty.
     */
    Array<AnimationLink> links;

    public Effect4DecoImage(AssetManager assetManager, Shop shop) {
        super(assetManager, shop);
        this.func = FunctionDecoHolder.INSTANCE.findByShopId(shop.id);
    }

    @Override
    public void setupImage() {
        final String id = Integer.toString(shop.id);

        /* 通常状態のアトラスを使って画像を組み立てる */
        final TextureAtlas decoAtlas = assetManager.get(TextureAtlasConstants.DECO, TextureAtlas.class);

        final TextureAtlas.AtlasRegion targetRegion = decoAtlas.findRegion(id);
        if (targetRegion != null) {
            this.defaultImage = layers[0] = new TextureAtlas.AtlasSprite(targetRegion);
            setSize(layers[0].getWidth() * BASE_SCALE, layers[0].getHeight() * BASE_SCALE);
            setOrigin(layers[0].getOriginX(), layers[0].getOriginY());
        }

        this.setScale(BASE_SCALE);

        links = AnimationLinkHolder.INSTANCE.getCharas(shop.id);
        try {
            makeAnime(animeMap, false);
            makeAnime(animeFlipMap, true);
        } catch (RuntimeException e) {
            // Wraps a build failure with the shop id so the broken deco's data can be found.
            throw new RuntimeException("shop_id=" + shop.id, e);
        }
    }

    /**
     * Both passes write the same offset entry for a link, since only lists before the character
     * slot are counted and those are identical in both passes.
     */
    private void makeAnime(IntMap<Animation<TextureRegion>[]> map, boolean isFlip) {
        if (links == null) return;
        for (AnimationLink link : links) {
            final Array<String[]> ary = new Array<>();
            ary.add(link.layer1);
            ary.add(link.layer2);
            ary.add(link.layer3);
            ary.add(link.layer4);
            ary.add(link.layer5);
            ary.add(link.layer6);
            ary.add(link.layer7);
            ary.add(link.layer8);
            ary.add(link.layer9);

            // chara_priority counts from 1 and inserts the character list before layerN, so 3
            // lands between layer2 and layer3, giving ten lists; 0 inserts none.
            if (link.chara_priority > 0) {
                if (isFlip) {
                    if (link.chara_layer_flip != null) {
                        ary.insert(link.chara_priority - 1, link.chara_layer_flip);
                    } else {
                        ary.insert(link.chara_priority - 1, link.chara_layer);
                    }
                } else {
                    ary.insert(link.chara_priority - 1, link.chara_layer);
                }
            }

            // With chara_priority 1 the character list comes first, so it sets the frame count.
            final int frameCount = ary.first().length * link.loop_num;

            @SuppressWarnings("unchecked") Animation<TextureRegion>[] animes = new Animation[10];
            int parts = 0;
            for (String[] regionNames : ary) {
                Array<TextureRegion> frameArray = new Array<>();
                int frameNum = 0;
                if (regionNames.length > 0) {
                    // frameCount 枚に達するまでレイヤーのフレームを繰り返し追加する
                    anime_loop:
                    while (true) {
                        for (String s : regionNames) {
                            try {
                                if (s == null) {
                                    frameArray.add(null);
                                } else {
                                    final TextureAtlas.AtlasRegion region;
                                    // Names starting with "c" are looked up, without that letter,
                                    // in the character atlas; the rest in the deco atlas.
                                    if (s.startsWith("c")) {
                                        region = findTextureRegion(TextureAtlasConstants.CHARA, s.substring(1));
                                    } else {
                                        region = findTextureRegion(TextureAtlasConstants.DECO, s);
                                    }
                                    if (region == null) {
                                        Logger.debug("[ERROR] texture not found /region=" + s);
                                        frameArray.add(null);
                                    } else {
                                        TextureAtlas.AtlasSprite sp = new TextureAtlas.AtlasSprite(region);
                                        frameArray.add(sp);
                                    }
                                }
                            } catch (Throwable e) {
                                // A load failure is rethrown unless it hit the final frame, in
                                // which case the layer ends one frame short.
                                frameNum++;
                                if (frameNum < frameCount) {
                                    throw e;
                                }
                                break anime_loop;
                            }
                            frameNum++;
                            if (frameNum >= frameCount) {
                                break anime_loop;
                            }
                        }
                    }
                    // anime_speed is milliseconds per frame; NORMAL mode holds the last frame past
                    // the end.
                    animes[parts] = new Animation<>(link.anime_speed / 1000.0f, frameArray, Animation.PlayMode.NORMAL);
                    parts++;
                }
            }
            map.put(link.id, animes);
            // Empty lists take no slot, so the character's slot drops by one for each empty list
            // before it; priority 4 with one empty list ahead gives slot 2.
            int charaIndex = link.chara_priority - 1;
            for (int j = 0; j < link.chara_priority - 1; j++) {
                if (ary.get(j).length == 0) charaIndex--;
            }
            int[] offset = {charaIndex, link.chara_position[0], link.chara_position[1]};
            offsetPositionMap.put(link.id, offset);
        }
    }

    @Override
    public void setState(int state, AnimationLink link, Runnable onFinish) {
        if (this.state == state) {
            return;
        }

        this.state = state;
        // The link is replaced even on state 0, where the finishing action passes null.
        if (link != null) {
            this.currentLink = link;
        } else {
            this.currentLink = null;
        }
        // State 0 removes the action, restores the still sprite and runs onFinish, which must be
        // non-null.
        if (state == 0) {
            if (currentAction != null) {
                this.removeAction(currentAction);
                currentAction = null;
            }
            layers[0] = defaultImage;
            layers[1] = layers[2] = layers[3] = layers[4] = layers[5]
                    = layers[6] = layers[7] = layers[8] = layers[9] = null;
            onFinish.run();
        } else {
            // Start a quarter second early; refresh clamps this to frame 0, and draw uses it to
            // fade the character in.
            stateTime = -0.25f;
            // Fill the slots now instead of waiting 0.048 s for the first tick; this reads
            // currentLink, so a non-zero state needs a non-null link.
            refresh();
            currentAction = createTapAction(onFinish);
            this.addAction(currentAction);
            Logger.debug("tap anime start");
        }
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void act(float delta) {
        // Time advances before super.act runs the actions, so the tick sees this frame's time.
        stateTime += delta;
        super.act(delta);
    }

    /**
     * Every 0.048 s it refreshes the slots; once stateTime is 0.5 s past the run length it returns
     * to state 0, which removes this action and runs onFinish. A 1.2 s run ends at stateTime 1.7,
     * which is 1.95 s after the start.
     */
    private Action createTapAction(Runnable onFinish) {
        Action action = Actions.forever(
                Actions.delay(0.048f,
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                if (currentLink != null) {
                                    refresh();
                                    if (stateTime >= getAnimationTime(currentLink) + 0.5F) {
                                        setState(0, null, onFinish);
                                    }
                                }
                            }
                        })
                )
        );
        return action;
    }

    /**
     * Uses the flipped set only when the deco is flipped and the link has a non-empty flipped
     * character layer; otherwise draw mirrors the normal set. Negative time is clamped to 0, so
     * the lead-in holds the first frame.
     */
    private void refresh() {
        Animation<TextureRegion>[] animes;
        if (this.isFlip) {
            AnimationLink link = currentLink;
            if (link.chara_layer_flip != null && link.chara_layer_flip.length > 0) {
                animes = animeFlipMap.get(currentLink.id);
            } else {
                animes = animeMap.get(currentLink.id);
            }
        } else {
            animes = animeMap.get(currentLink.id);
        }
        for (int i = 0; i < 10; i++) {
            if (animes[i] == null) {
                layers[i] = null;
            } else {
                final TextureRegion region = animes[i].getKeyFrame(stateTime < 0f ? 0f : stateTime);
                if (region == null) {
                    layers[i] = null;
                } else {
                    layers[i] = (TextureAtlas.AtlasSprite) region;
                }
            }
        }
    }

    @Override
    public float getAnimationTime(AnimationLink link) {
        // Duration of slot 0 in the normal map, i.e. its frame count times frame time; the link
        // must have been built in setupImage.
        return animeMap.get(link.id)[0].getAnimationDuration();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        int id = 0;
        if (currentLink != null) {
            id = currentLink.id;
        }
        int[] offset = offsetPositionMap.get(id);
        TextureAtlas.AtlasSprite ss;
        float fx;
        float fy;
        // Drawn from the last slot down to 0, so lower slots cover higher ones and a
        // chara_priority of 1 ends up on top.
        for (int i = layers.length - 1; i >= 0; i--) {
            if (layers[i] != null) {
                ss = layers[i];
                // Color is reset from the actor on each draw, so alpha set below for the character
                // does not carry over to later frames.
                ss.setColor(getColor());
                ss.setScale(this.getScaleX(), this.getScaleY());
                ss.setOrigin(getOriginX(), getOriginY());
                // Centres the sprite on the actor's scaled width and aligns its bottom with the
                // actor's y.
                fx = getX() + (getWidth() / 2 * getScaleX()) - (ss.getWidth() / 2 * ss.getScaleX());
                fy = getY();

                // Only the character slot, and only while state is exactly 1, is moved by 0.7 of
                // its stored offset; an x of 20 shifts it 14 px, to the left when flipped.
                if (state == 1 && i == offset[0]) {
                    if (isFlip) {
                        fx -= offset[1] * 0.7f;
                    } else {
                        fx += offset[1] * 0.7f;
                    }
                    fy += offset[2] * 0.7f;
                    if (stateTime < 0) {
                        // Fade-in over the lead: -0.25 gives 0, -0.125 gives 0.5, and 1 is reached
                        // at 0.
                        float a = stateTime * 4f + 1f;
                        if (a < 0) a = 0f;
                        ss.setAlpha(a);
                    }
                    if (stateTime > getAnimationTime(currentLink)) {
                        // Fade-out after run length D: D + 0.125 gives 0.5 and D + 0.25 gives 0,
                        // before the action ends at D + 0.5.
                        float a = 1.0f - (stateTime - getAnimationTime(currentLink)) * 4f;
                        if (a < 0f) a = 0f;
                        if (a > 1f) a = 1f;
                        ss.setAlpha(a);
                    }
                }
                if (currentLink == null) {
                    ss.setFlip(isFlip, false);
                } else if (currentLink.chara_layer_flip == null || currentLink.chara_layer_flip.length == 0) {
                    ss.setFlip(isFlip, false);
                } else {
                    // A link with its own flipped character layer draws that slot unmirrored,
                    // since when flipped refresh already chose the flipped frames; other slots
                    // follow isFlip.
                    if (i == offset[0]) {
                        ss.setFlip(false, false);
                    } else {
                        ss.setFlip(isFlip, false);
                    }
                }
                ss.setPosition(fx, fy);
                ss.draw(batch, parentAlpha);
            }
        }
    }
}
