/*
 * Shows a still "h<id>" image from the HOME_DECO atlas and, when switched to a non-zero state,
 * plays a tap animation from the AnimationLink2 layers, then returns to state 0 and runs the
 * caller's callback. setupImage must run before setState, as the factory ensures. It builds one
 * NORMAL-mode animation per layer, all cut to frameCount frames. While a tap runs, a repeating
 * action copies each animation's key frame at stateTime into layers every 0.048 seconds, and ends
 * the tap once stateTime covers all frames. draw stacks the non-null layers.
 */
package com.quatera.moo.component.home;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Animation.PlayMode;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelegateAction;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.AnimationLink2;
import com.quatera.moo.entity.staticdata.AnimationLink2Holder;
import com.quatera.moo.entity.staticdata.Home;
import com.quatera.moo.framework.Logger;

public class HomeEffect3DecoImage extends HomeDecoImage implements HomeEffect3Interface {
    /**
     * Counts layer slots, not frames; only four link layers are filled, so slot 4 stays null.
     */
    final static int MAX_FRAME = 5;
    private final TextureAtlas decoAtlas;

    TextureAtlas.AtlasSprite defaultImage;
    Animation<TextureRegion>[] animes = new Animation[MAX_FRAME];
    AnimationLink2 animationLink2;
    /**
     * Reset to 0 when a tap starts and compared against frame timing.
     */
    float stateTime;
    /**
     * 0 is idle; any other value starts a tap.
     */
    private int state;
    int frameCount;
    private Action currentAction;

    public HomeEffect3DecoImage(AssetManager assetManager,
                                Home home) {
        super(assetManager, home);
        decoAtlas = assetManager.get(TextureAtlasConstants.HOME_DECO, TextureAtlas.class);
    }

    public void setupImage() {
        String key = "h" + home.id;
        AtlasRegion region = decoAtlas.findRegion(key);
        if (region != null) {
            // Kept apart so returning to state 0 can restore layers[0] after the animation has
            // overwritten it.
            defaultImage = layers[0] = new TextureAtlas.AtlasSprite(region);

            setSize(layers[0].getWidth(), layers[0].getHeight());
            setOrigin(layers[0].getOriginX(), layers[0].getOriginY());
        } else {
            Logger.debug("not found key=" + key);
        }
        // Applied even when the region is missing; the bottom-left origin below replaces the one
        // set from the sprite.
        setScale(HomeDecoImage.BASE_SCALE);
        setOrigin(Align.bottomLeft);

        animationLink2 = AnimationLink2Holder.INSTANCE.findTap(home.id);

        if (animationLink2 != null) {
            Array<String[]> animations = new Array<>();
            animations.add(animationLink2.layer1);
            animations.add(animationLink2.layer2);
            animations.add(animationLink2.layer3);
            animations.add(animationLink2.layer4);

            // Every layer is cut or repeated to this count: 6 keys in layer1 with loop_num 2 gives
            // 12 frames.
            frameCount = animations.first().length * animationLink2.loop_num;

            int index = 0;
            for (String[] strs : animations) {
                Array<TextureRegion> array = new Array<TextureRegion>();
                int frame = 0;
                // An empty layer is skipped without advancing index, so the following layers move
                // down one slot.
                if (strs.length > 0) {
                    // cycle through the layer's keys until frameCount frames are collected
                    FRAME:
                    while (true) {
                        // Each pass restarts at the first key: 3 keys and frameCount 7 give a, b,
                        // c, a, b, c, a.
                        for (String str : strs) {
                            try {
                                if (str == null) {
                                    array.add(null);
                                } else {
                                    region = decoAtlas.findRegion(str);
                                    if (region == null) {
                                        Logger.debug("[ERROR] texture not found /region=" + str);
                                        array.add(null);
                                    } else {
                                        TextureAtlas.AtlasSprite sp = new TextureAtlas.AtlasSprite(region);
                                        array.add(sp);
                                    }
                                }
                            } finally {
                                // Counting in finally makes null and missing keys use up a frame
                                // too, keeping the layers in step.
                                frame++;
                                if (frame >= frameCount) {
                                    break FRAME;
                                }
                            }
                        }
                    }
                    // NORMAL mode holds the last frame once stateTime passes the end.
                    animes[index] = new Animation<>(animationLink2.anime_speed / 1000.0f, array, PlayMode.NORMAL);
                    index++;
                }
            }
        }
    }

    @Override
    public void setState(int state, Runnable onFinish) {
        // Asking for the current state again does nothing, and onFinish is not run.
        if (this.state != state) {
            this.state = state;
            if (state == 0) {
                if (currentAction != null) {
                    // Stops a running tap so its runnable cannot overwrite layers after the reset.
                    removeAction(currentAction);
                }
                layers[0] = defaultImage;
                layers[4] = layers[3] = layers[2] = layers[1] = null;
                // Runs synchronously; on a natural finish this happens inside the action's
                // runnable, after the action is removed.
                onFinish.run();
            } else {
                stateTime = 0;
                // The action is stored so a later reset to 0 can remove it.
                addAction(currentAction = createTapAction(onFinish));
            }
        }
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void act(float delta) {
        // Time is added before super.act so the actions run this frame see the updated stateTime.
        stateTime += delta;
        super.act(delta);
    }

    private Action createTapAction(final Runnable onFinish) {
        final DelegateAction action;
        // Without link data the tap just ends after 0.1 seconds.
        if (animationLink2 == null) {
            Logger.debug("[error] not found animation_link2/id=" + home.id);
            action = Actions.delay(0.1f, Actions.run(new Runnable() {
                @Override
                public void run() {
                    HomeEffect3DecoImage.this.removeAction(currentAction);
                    currentAction = null;
                    setState(0, onFinish);
                }
            }));
        } else {
            action = Actions.forever(Actions.delay(0.048f, Actions.run(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < MAX_FRAME; i++) {
                        if (animes[i] == null) {
                            layers[i] = null;
                        } else {
                            // The cast holds because setupImage only stores AtlasSprite objects or
                            // null.
                            TextureRegion region = animes[i].getKeyFrame(stateTime);
                            if (region == null) {
                                layers[i] = null;
                            } else {
                                layers[i] = (TextureAtlas.AtlasSprite) region;
                            }
                        }
                    }

                    // The tap lasts frameCount × anime_speed milliseconds: 12 frames at 80 gives
                    // 0.96 seconds.
                    if (stateTime >= (frameCount * animationLink2.anime_speed / 1000.0f)) {
                        HomeEffect3DecoImage.this.removeAction(currentAction);
                        // currentAction is cleared first, so setState(0) does not try to remove it
                        // again.
                        currentAction = null;
                        setState(0, onFinish);
                    }
                }
            })));
        }

        return action;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Slots are drawn from 0 to 4, so higher layers paint over the default image, all at the
        // same origin.
        for (TextureAtlas.AtlasSprite sp : layers) {
            if (sp == null) {
                continue;
            }
            sp.setScale(this.getScaleX(), this.getScaleY());
            sp.setOrigin(this.getOriginX(), this.getOriginY());
            sp.setColor(this.getColor());
            sp.setPosition(this.getX(), this.getY());

            sp.setFlip(isFlip, false);

            sp.draw(batch, parentAlpha);
        }
    }
}
