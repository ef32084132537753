/*
 * Draws a shop decoration whose images vary with the function level, 1 to 5, read from the user's
 * data, as well as with a numeric state. setupImage loads, per level, a default still, four
 * looping layer animations and up to five start animations that play once, with the character
 * layer spliced in and frames repeated loop_num times. setState reads the current level and calls
 * refresh when the state or the level changes, which puts the first frames into the layers. A
 * repeating action set up in the constructor then advances them from stateTime, which act
 * increments. draw stacks the layers and shifts and fades the character layer during state 3.
 */
package com.quatera.moo.component.deco;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasSprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.AnimationLink;
import com.quatera.moo.entity.staticdata.AnimationLinkHolder;
import com.quatera.moo.entity.staticdata.FunctionDecoHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.logic.UserDataManager;

public class Func3DecoImage extends DecoImage implements DecoState {
    /**
     * Still image per level, at index level - 1.
     */
    AtlasSprite[] defaultImage = new AtlasSprite[5];
    /**
     * Looping animations by level (first index) and layer (second index), shown in state 2.
     */
    Animation<AtlasSprite>[][] animes = new Animation[5][4];
    /**
     * Start animations by level and slot, shown in state 3; slot order follows the layers with the
     * character inserted.
     */
    public Animation<AtlasSprite>[][] startAnimes = new Animation[5][5];
    AtlasSprite disabledImage;
    float[] offsetPosition = new float[2];
    /**
     * Set by refresh on entering state 3; below 0 when that level's start link has no character
     * priority.
     */
    int charaIndex = -1;

    private final TextureAtlas decoAtlas, charaAtlas;

    public Func3DecoImage(AssetManager assetManager, Shop shop) {
        super(assetManager, shop);
        this.decoAtlas = assetManager.get(TextureAtlasConstants.DECO, TextureAtlas.class);
        this.charaAtlas = assetManager.get(TextureAtlasConstants.CHARA, TextureAtlas.class);
        this.func = FunctionDecoHolder.INSTANCE.findByShopId(shop.id);
        // Updates the layers about thirty times a second; outside states 2 and 3 nothing is
        // touched.
        this.addAction(Actions.forever(Actions.delay(0.033f, Actions.run(new Runnable() {
            @Override
            public void run() {
                // Clamped to 1 like refresh, so level 0 in state 2 or 3 still picks a valid entry.
                int lv = funcLv < 1 ? 1 : funcLv;
                switch (state) {
                    case 2:
                        for(int i = 0; i < 4; i++) {
                            // Skipping a null slot leaves the layer refresh already cleared for
                            // it.
                            if(animes[lv - 1][i] == null) continue;
                            // LOOP mode wraps the time, so the active layers cycle for as long as
                            // state 2 lasts; negative time is clamped to the first frame.
                            TextureRegion region = animes[lv - 1][i].getKeyFrame(stateTime < 0 ? 0 : stateTime);
                            if(region != null) {
                                layers[i] = (AtlasSprite) region;
                            } else {
                                layers[i] = null;
                            }
                        }
                        break;
                    case 3:
                        for(int i = 0; i < 5; i++) {
                            if(startAnimes[lv - 1][i] == null) continue;
                            TextureRegion region = startAnimes[lv - 1][i].getKeyFrame(stateTime < 0 ? 0 : stateTime);
                            if (region == null) {
                                layers[i] = null;
                            } else {
                                layers[i] = (AtlasSprite) region;
                            }
                        }
                        break;
                }
            }
        }))));
    }

    @Override
    public void setupImage() {
        String decoKey;
        AtlasRegion region;
        decoKey = this.func.disabled_file;
        region = decoAtlas.findRegion(decoKey);
        this.disabledImage = new AtlasSprite(region);

        int index = 0;
        decoKey = this.func.default_asset_file1.toLowerCase().replace(".png","");
        region = decoAtlas.findRegion(decoKey);
        // Level 1 uses default_asset_file1 and each further level takes the next type3 file in
        // order.
        this.defaultImage[index++] = new AtlasSprite(region);
        for(String decoName: this.func.type3_default_asset_file) {
            decoKey = decoName.toLowerCase().replace(".png","");
            region = decoAtlas.findRegion(decoKey);
            this.defaultImage[index++] = new AtlasSprite(region);
        }

        for(int lv = 1; lv <= 5; lv++) {
            // Each level's active link feeds the four looping layers, with li 0 to 3 mapping to
            // layer1 to layer4.
            AnimationLink animationLink = AnimationLinkHolder.INSTANCE.findActiveFunc(this.shop.id, lv);

            for(int li = 0; li < 4; li++) {
                String[] frames;
                switch (li) {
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
                }
                Array<AtlasSprite> sprites = new Array<>();
                // A missing or empty frame list leaves that level's slot null.
                if (frames != null && frames.length > 0) {
                    for (String key : frames) {
                        // Null keys and missing regions become null frames so the frames after
                        // them stay on time.
                        if(key == null) {
                            sprites.add(null);
                        } else {
                            // keys prefixed with "c" refer to the character atlas
                            TextureAtlas atlas = this.decoAtlas;
                            if (key.startsWith("c")) {
                                key = key.substring(1);
                                atlas = this.charaAtlas;
                            }
                            region = atlas.findRegion(key);

                            if (region == null) {
                                sprites.add(null);
                            } else {
                                AtlasSprite sp = new AtlasSprite(region);
                                sprites.add(sp);
                            }
                        }
                    }
                }
                if (sprites.size > 0) {
                    // anime_speed is milliseconds per frame.
                    this.animes[lv - 1][li] = new Animation<>(animationLink.anime_speed / 1000f, sprites, Animation.PlayMode.LOOP);
                }
            }
        }

        for(int lv = 1; lv <= 5; lv++) {
            // Start links also carry the character layer, its position and loop_num.
            AnimationLink animationLink = AnimationLinkHolder.INSTANCE.findStartFunc(this.shop.id, lv);
            Array<String[]> animeLayers = new Array<>();
            animeLayers.add(animationLink.layer1);
            animeLayers.add(animationLink.layer2);
            animeLayers.add(animationLink.layer3);
            animeLayers.add(animationLink.layer4);
            // Priority is 1-based; inserting shifts later layers one slot down, e.g. priority 1
            // puts the character in slot 0, which draw paints on top.
            if(animationLink.chara_priority > 0) {
                animeLayers.insert(animationLink.chara_priority-1, animationLink.chara_layer);
            }
            // Every start layer is filled by cycling its frames, or cut, to this count so all
            // layers end together, e.g. a 6-frame first layer with loop_num 3 gives 18, and a
            // 4-frame layer then runs 4+4+4+4+2 frames.
            final int frameCount = animeLayers.first().length * animationLink.loop_num;

            int li = 0;
            for(String[] frames: animeLayers) {
                try {
                    Array<AtlasSprite> sprites = new Array<>();
                    if (frames != null && frames.length > 0) {

                        // repeat the frame list until loop_num passes worth of frames are collected
                        int i = 0;
                        // Cycles through the frame list until frameCount entries are collected;
                        // null keys and missing regions still count. A frameCount of 0 or less
                        // still collects one frame before stopping.
                        out:while(true) {
                            for (String key : frames) {
                                try {
                                    if (key == null) {
                                        sprites.add(null);
                                        if(++i < frameCount) continue;
                                        else break out;
                                    }

                                    // A leading "c" selects the character atlas and is dropped
                                    // from the key.
                                    if (key.startsWith("c")) {
                                        region = charaAtlas.findRegion(key.substring(1));
                                    } else {
                                        TextureAtlas atlas = this.decoAtlas;
                                        region = atlas.findRegion(key);
                                    }

                                    if (region == null) {
                                        sprites.add(null);
                                        if(++i < frameCount) continue;
                                        else break out;
                                    } else {
                                        AtlasSprite sp = new AtlasSprite(region);
                                        sprites.add(sp);
                                    }
                                    if(++i >= frameCount) break out;
                                } catch (Throwable e) {
                                    // A failure before the last needed frame is rethrown; on the
                                    // last one the list keeps what it has.
                                    if(++i < frameCount) throw e;
                                    break out;
                                }
                            }
                        }
                    }
                    if (sprites.size > 0) {
                        // NORMAL mode holds the last frame after the end, which draw then fades
                        // out on the character layer.
                        this.startAnimes[lv - 1][li] = new Animation<>(animationLink.anime_speed / 1000f, sprites, Animation.PlayMode.NORMAL);
                    }
                } finally {
                    // Advanced in finally so slot indices match layer positions even for empty
                    // entries.
                    li++;
                }
            }
        }

        // Starts on the disabled image, sizing the actor from it at BASE_SCALE.
        layers[0] = disabledImage;
        this.setSize(layers[0].getWidth() * BASE_SCALE, layers[0].getHeight() * BASE_SCALE);
        this.setOrigin(layers[0].getOriginX(), layers[0].getOriginY());
        this.setScale(BASE_SCALE);
    }

    private int state;
    private int funcLv;
    private GameData gameData;

    @Override
    public void setState(GameData gameData, int state) {
        // A level change alone also refreshes, so a level-up swaps images and restarts the
        // animation time within the same state.
        int currentFuncLv = UserDataManager.getFunctionLevel(gameData, this.func.id);
        if((this.state != state) || (this.funcLv != currentFuncLv) ) {

            // negative time gives the character a short fade-in before the animation starts
            if(state == 3) {
                // At -0.25 the 4x fade in draw starts at alpha 0 and reaches 1 at time 0.
                stateTime = -0.25f;
            } else {
                stateTime = 0;
            }
            this.state = state;
            this.funcLv = currentFuncLv;
            this.refresh();
        }
    }

    public int getState() {
        return state;
    }

    private void refresh() {
        // Levels below 1 use the level 1 images, e.g. level 0 picks defaultImage[0].
        int wkFuncLv = funcLv;
        if(wkFuncLv < 1) wkFuncLv = 1;
        switch (this.state) {
            case 0:
                this.layers[0] = disabledImage;
                this.layers[1] = this.layers[2] = this.layers[3] = this.layers[4] = null;
                break;
            case 2:
                // Slot 4 is only filled by start animations, so it is cleared here.
                for(int i = 0; i < 4; i++) {
                    Animation<AtlasSprite> anime = animes[wkFuncLv - 1][i];
                    if(anime == null) {
                        this.layers[i] = null;
                    } else {
                        this.layers[i] = anime.getKeyFrame(0);
                    }
                }
                this.layers[4] = null;
                break;
            case 3:
                // Character offset and slot depend on the level, so they are read again on each
                // entry to state 3.
                AnimationLink animationLink = AnimationLinkHolder.INSTANCE.findStartFunc(this.shop.id, wkFuncLv);
                this.offsetPosition[0] = animationLink.chara_position[0];
                this.offsetPosition[1] = animationLink.chara_position[1];
                this.charaIndex = animationLink.chara_priority - 1;
                Logger.debug("state set 3/offset = " + this.offsetPosition[0] + "," + this.offsetPosition[1]);

                for(int i = 0; i < 5; i++) {
                    Animation<AtlasSprite> anime = startAnimes[wkFuncLv - 1][i];
                    if(anime == null) {
                        this.layers[i] = null;
                    } else {
                        this.layers[i] = anime.getKeyFrame(0);
                    }
                }
                break;
            // Any state other than 0, 2 or 3 shows the level's still image.
            default:
                this.layers[0] = defaultImage[wkFuncLv - 1];
                this.layers[4] = this.layers[3] = this.layers[2] = this.layers[1] = null;
                break;
        }
    }

    public float stateTime;

    @Override
    public void act(float delta) {
        // Incremented before super.act so the update action sees this tick's time.
        stateTime += delta;
        super.act(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Paints from slot 4 to slot 0, leaving slot 0 on top; each sprite takes the actor's
        // colour, which resets alpha left by an earlier fade, and is centred horizontally on the
        // actor.
        for(int i = layers.length - 1; i >= 0; i--) {
            if(layers[i] == null) {
                continue;
            }
            AtlasSprite sp = layers[i];
            sp.setColor(this.getColor());
            sp.setScale(this.getScaleX(), this.getScaleY());
            sp.setOrigin(this.getOriginX(), this.getOriginY());

            float x = this.getX() + (this.getWidth() / 2f * this.getScaleX()) - (sp.getWidth() / 2f * sp.getScaleX());
            float y = this.getY();
            if(this.state == 3 && i == this.charaIndex) {
                x += (this.offsetPosition[0] * 0.7f);
                y += (this.offsetPosition[1] * 0.7f);
                if(stateTime < 0) {
                    float alpha = stateTime * 4 + 1;
                    if(alpha < 0) alpha = 0;
                    sp.setAlpha(alpha);
                }
                // The fade-out lasts 0.25 s after the start animation ends, e.g. with 1.44 s,
                // stateTime 1.565 gives alpha 0.5.
                if(stateTime > getAnimationTime()) {
                    float alpha = 1f - (stateTime - getAnimationTime()) * 4f;
                    if(alpha < 0) alpha = 0;
                    if(alpha > 1f) alpha = 1f;
                    sp.setAlpha(alpha);
                }
            }
            sp.setFlip(isFlip, false);
            sp.setPosition(x, y);
            sp.draw(batch, parentAlpha);
        }
    }

    /**
     * e.g. 18 frames at 80 ms per frame give 1.44 s; returns 0 when the level has no start
     * animation at all.
     */
    public float getAnimationTime() {
        // Length of the first filled slot's start animation at the current level; loop_num repeats
        // are already in its frame count.
        int lv = funcLv < 1 ? 1 : funcLv;
        for(Animation<AtlasSprite> anime : startAnimes[lv - 1]) {
            if(anime != null) return anime.getAnimationDuration();
        }
        return 0;
    }
}
