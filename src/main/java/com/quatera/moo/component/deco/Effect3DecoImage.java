/*
 * Shows a deco item's still image and, when set to a non-zero state, plays a layered frame
 * animation over it and then reverts. setupImage puts the still sprite in layer slot 0. It also
 * prebuilds up to nine Animation objects from the shop's tap AnimationLink. A non-zero setState
 * adds a repeating action that copies the frames for the elapsed stateTime into the layer slots.
 * Once the run length has passed, that action calls setState(0), which restores the still sprite
 * and runs the caller's callback. act advances stateTime, and the action reads it.
 */
package com.quatera.moo.component.deco;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.AnimationLink;
import com.quatera.moo.entity.staticdata.AnimationLinkHolder;
import com.quatera.moo.entity.staticdata.FunctionDecoHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.framework.Logger;

/**
 * タップするとアニメーションが再生されるデコ画像
 */
public class Effect3DecoImage extends DecoImage implements Effect3Interface {
    /** Animation<TextureRegion>の配列であることに注意 */
    @SuppressWarnings("unchecked") Animation<TextureRegion>[] animes = new Animation[10];

    /**
     * Null when the shop has no tap link; then no animations are built, and a started action ends
     * on its first tick.
     */
    AnimationLink animationLink;
    /**
     * Seconds since the animation started; reset to 0 by setState and advanced in act.
     */
    float stateTime;
    int frameCount; /* アニメーションのフレーム数 (1ループの枚数 × ループ回数) */

    private int state;
    /**
     * Kept so state 0 can put the still sprite back into slot 0 after frames replaced it; stays
     * null if the deco atlas has no region named by the shop id.
     */
    TextureAtlas.AtlasSprite defaultImage;
    /**
     * Repeating action of the running animation, held so it can be removed.
     */
    private Action currentAction;

    public Effect3DecoImage(AssetManager assetManager, Shop shop) {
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

        animationLink = AnimationLinkHolder.INSTANCE.findTap(shop.id);
        if (animationLink == null) {
            return;
        }

        // Nine layer name lists in order; empty ones are skipped below, so animes holds only the
        // non-empty layers, packed from index 0.
        final Array<String[]> ary = new Array<>();
        ary.add(animationLink.layer1);
        ary.add(animationLink.layer2);
        ary.add(animationLink.layer3);
        ary.add(animationLink.layer4);
        ary.add(animationLink.layer5);
        ary.add(animationLink.layer6);
        ary.add(animationLink.layer7);
        ary.add(animationLink.layer8);
        ary.add(animationLink.layer9);

        // Run length in frames comes from layer1 alone: 4 names with loop_num 3 give 12, and other
        // layers are repeated or cut to match.
        frameCount = ary.first().length * animationLink.loop_num;

        int parts = 0;
        for (String[] regionNames : ary) {
            Array<TextureRegion> frameArray = new Array<>();
            int frameNum = 0;
            // An empty layer gets no Animation and does not advance parts.
            if (regionNames.length > 0) {
                // frameCount 枚に達するまでレイヤーのフレームを繰り返し追加する
                anime_loop:
                while (true) {
                    for (String s : regionNames) {
                        try {
                            if (s == null) {
                                // A null name keeps a blank frame so timing stays aligned with the
                                // other layers.
                                frameArray.add(null);
                            } else {
                                TextureAtlas.AtlasRegion region = findTextureRegion(TextureAtlasConstants.DECO, s);
                                if (region == null) {
                                    // A missing region also becomes a blank frame instead of
                                    // failing.
                                    Logger.debug("[ERROR] texture not found /region=" + s);
                                    frameArray.add(null);
                                } else {
                                    TextureAtlas.AtlasSprite sp = new TextureAtlas.AtlasSprite(region);
                                    frameArray.add(sp);
                                }
                            }
                        } catch (Throwable e) {
                            // A failure while loading a frame is rethrown, unless it hit the final
                            // frame; then the layer simply ends one frame short.
                            frameNum++;
                            if (frameNum < frameCount) {
                                throw e;
                            }
                            break anime_loop;
                        }
                        frameNum++;
                        // The count runs across passes, so 5 names with frameCount 12 stop after
                        // 5, 5 and 2 frames.
                        if (frameNum >= frameCount) {
                            break anime_loop;
                        }
                    }
                }
                // anime_speed is milliseconds per frame, so 100 gives 0.1 s frames; NORMAL mode
                // holds the last frame once time passes the end.
                animes[parts] = new Animation<>(animationLink.anime_speed / 1000.0f, frameArray, Animation.PlayMode.NORMAL);
                parts++;
            }
        }
    }

    @Override
    public void setState(int state, Runnable onFinish) {
        // A repeated state is ignored, so a second start neither restarts nor stacks actions.
        if (this.state == state) {
            return;
        }

        this.state = state;
        switch (state) {
            // State 0 drops the running action and shows only the still sprite, then notifies;
            // onFinish must be non-null.
            case 0:
                if (currentAction != null) {
                    this.removeAction(currentAction);
                }
                layers[0] = defaultImage;
                layers[1] = layers[2] = layers[3] = layers[4] = layers[5]
                        = layers[6] = layers[7] = layers[8] = layers[9] = null;
                onFinish.run();
                break;
            // Any non-zero state restarts the clock and adds the frame-copying action.
            default:
                stateTime = 0;
                currentAction = createTapAction(onFinish);
                this.addAction(currentAction);
                break;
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
     * Every 0.048 s, forever around delay copies each animation's current key frame into the
     * matching slot. Slots with no animation or a blank frame are cleared. The cast holds because
     * setupImage stores only AtlasSprite frames. The action stops once stateTime reaches
     * frameCount frames of anime_speed (12 × 100 ms = 1.2 s) by removing itself and calling
     * setState(0).
     */
    private Action createTapAction(Runnable onFinish) {
        Action action = Actions.forever(
                Actions.delay(0.048f,
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < 10; i++) {
                                    if (animes[i] == null) {
                                        layers[i] = null;
                                    } else {
                                        final TextureRegion region = animes[i].getKeyFrame(stateTime);
                                        if (region == null) {
                                            layers[i] = null;
                                        } else {
                                            layers[i] = (TextureAtlas.AtlasSprite) region;
                                        }
                                    }
                                }

                                if (animationLink == null || stateTime >= (frameCount * animationLink.anime_speed / 1000f)) {
                                    // currentAction is cleared before setState(0), so that call
                                    // does not try to remove it again.
                                    Effect3DecoImage.this.removeAction(currentAction);
                                    currentAction = null;
                                    setState(0, onFinish);
                                }
                            }
                        })
                )
        );
        return action;
    }
}
