/*
 * Plays a looping idle animation for a decoration and, on request, a one-shot tap animation built
 * from the shop's tap link. setupImage first lets the base class build the idle layers, then fills
 * tapAnimes. setState switches between idle (0) and tap. Entering tap resets the shared stateTime,
 * which act advances, and starts a repeating action. Every 0.05 s that action copies the current
 * tap frames into layers. Once layer 0's duration has elapsed, it drops back to idle and runs the
 * caller's callback.
 */
package com.quatera.moo.component.deco;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.AnimationLink;
import com.quatera.moo.entity.staticdata.AnimationLinkHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.framework.Logger;

public class AnimationDecoEffect3Image extends AnimationDecoImage implements Effect3Interface {

    /**
     * Tap animations by layer slot; only slots that had keys in the tap link are filled, packed
     * from slot 0 upward.
     */
    Animation<TextureAtlas.AtlasSprite>[] tapAnimes = new Animation[10];

    /**
     * Kept so the tap loop can remove itself from inside its own run callback.
     */
    private Action currentAction;

    TextureAtlas.AtlasSprite baseSprite = null;

    /**
     * 0 means idle, any other value means tap; it starts at 0, so the first call with 0 does
     * nothing.
     */
    private int state;

    /**
     * Number of frames every tap layer is padded or cut to, set by makeAnime from the first layer.
     */
    int frameCount;

    public AnimationDecoEffect3Image(AssetManager assetManager, Shop shop) {
        super(assetManager, shop);
    }

    /**
     * Builds a forever-repeating step that picks each layer's tap frame for the current stateTime,
     * so the frame rate follows act while the step runs every 0.05 s.
     */
    private Action createTapAction(final Runnable onFinish) {
        Action action = Actions.forever(Actions.delay(0.05f, Actions.run(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 10; i++) {
                    if (tapAnimes[i] == null) {
                        layers[i] = null;
                    } else {
                        TextureRegion region = tapAnimes[i].getKeyFrame(stateTime);
                        if (region == null) {
                            layers[i] = null;
                        } else {
                            layers[i] = (TextureAtlas.AtlasSprite) region;
                        }
                    }
                }
                // Layer 0 sets the tap length; a shop with no tap link has none and ends at once.
                if (tapAnimes[0] == null || stateTime >= tapAnimes[0].getAnimationDuration()) {
                    // The action is removed before setState, whose clearActions and new idle
                    // action would otherwise run alongside this loop.
                    removeAction(currentAction);
                    currentAction = null;
                    setState(0, onFinish);
                }
            }
        })));
        return action;
    }

    @Override
    public void setupImage() {
        super.setupImage();
        AnimationLink tapAnimeationlink = AnimationLinkHolder.INSTANCE.findTap(shop.id);
        if (tapAnimeationlink != null) {
            makeAnime(tapAnimeationlink, tapAnimes);
        }
    }

    @Override
    public void setState(int state, Runnable onFinish) {
        // Calls that repeat the current state are ignored, so a second tap during a running tap
        // does not restart it.
        if (this.state != state) {
            this.state = state;
            // Drops whichever loop was running so idle and tap never update layers at the same
            // time.
            this.clearActions();
            if (state == 0) { // normal
                stateTime = 0;
                addNormalAction();
                // The callback runs right away on return to idle, so callers must pass a non-null
                // one.
                onFinish.run();
            } else { // tap
                stateTime = 0;
                // stateTime was just reset, so the tap plays from its first frame.
                addAction(currentAction = createTapAction(onFinish));
                Logger.debug("tap anime start");
            }
        }
    }

    @Override
    public int getState() {
        return state;
    }

    private void makeAnime(AnimationLink animationLink, Animation[] animes) {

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

        // Layer 1's key count times loop_num fixes the frame count for all layers; for example 4
        // keys with loop_num 3 gives 12 frames.
        int length = animeLayers.first().length;
        int loop = animationLink.loop_num;
        frameCount = length * loop;

        int index = 0;
        for (String[] keys : animeLayers) {
            Array<TextureRegion> frames = new Array();
            int i = 0;
            if (keys.length > 0) {
                // frameCountに達するまでキーを繰り返し読み込む
                frameLoop:
                while (true) {
                    // Keys are cycled until frameCount is reached; with 12 frames a 5-key layer
                    // reads keys 1 to 5, 1 to 5, then 1 and 2.
                    for (String key : keys) {
                        try {
                            if (key == null) {
                                frames.add(null);
                            } else {
                                TextureAtlas.AtlasRegion region = findTextureRegion(TextureAtlasConstants.DECO, key);
                                if (region == null) {
                                    Logger.debug("[ERROR] texture not found /region=" + key);
                                    frames.add(null);
                                } else {
                                    TextureAtlas.AtlasSprite sp = new TextureAtlas.AtlasSprite(region);
                                    frames.add(sp);
                                }
                            }
                        } finally {
                            // The count rises in the finally block, so null keys and missing
                            // regions still use up a frame as an empty slot.
                            i++;
                            if (i >= frameCount) {
                                break frameLoop;
                            }
                        }
                    }
                }

                // anime_speed is milliseconds per frame, so 50 gives 0.05 s per frame. NORMAL mode
                // holds the last frame rather than looping, which lets the tap loop detect the end
                // by duration.
                animes[index] = new Animation(animationLink.anime_speed / 1000f, frames, Animation.PlayMode.NORMAL);

                index++;
            }
        }
    }
}
