/*
 * Draws a shop decoration as up to five stacked atlas sprites whose content depends on a numeric
 * state set through setState. setupImage fills the still sprites and reads the picked animation
 * link, which setState and the update action rely on. It builds one non-looping animation per
 * layer, splicing the character layer in at its priority. A repeating action refreshes the layers
 * from stateTime while the state is 3, act advances that time, and draw positions each layer,
 * shifting and fading the character layer. State 4 adds a scale pulse and a repeating grey tint on
 * top of whatever layers were already showing.
 */
package com.quatera.moo.component.deco;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasSprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.AnimationLink;
import com.quatera.moo.entity.staticdata.AnimationLinkHolder;
import com.quatera.moo.entity.staticdata.FunctionDecoHolder;
import com.quatera.moo.entity.staticdata.Shop;

public class Func2DecoImage extends DecoImage implements DecoState {
    /**
     * One slot per drawn layer, so index i lines up with layers[i]; a slot stays null when its
     * layer entry is null or yields no frames.
     */
    Animation<AtlasSprite>[] animes = new Animation[5];
    AtlasSprite disabledImage, defaultImage, okImage, okImage2;
    float stateTime;
    SequenceAction flashAnime;
    /**
     * Character layer shift from the animation link, applied at 70% in draw during state 3.
     */
    float[] offsetPosition = new float[2];
    /**
     * Slot holding the character; it stays below 0 when chara_priority is 0 or less, so no layer
     * gets the shift or fade.
     */
    int charaIndex = -1;
    AnimationLink animationLink;

    private final TextureAtlas decoAtlas, charaAtlas;

    public Func2DecoImage(AssetManager assetManager, Shop shop) {
        super(assetManager, shop);
        // The function entry supplies the still-image file names used by setupImage.
        this.func = FunctionDecoHolder.INSTANCE.findByShopId(shop.id);
        decoAtlas = assetManager.get(TextureAtlasConstants.DECO, TextureAtlas.class);
        charaAtlas = assetManager.get(TextureAtlasConstants.CHARA, TextureAtlas.class);
    }

    @Override
    public void setupImage() {
        String decoKey;
        AtlasRegion region;
        decoKey = this.func.disabled_file;
        region = decoAtlas.findRegion(decoKey);
        this.disabledImage = new AtlasSprite(region);
        // The key is the file name lower-cased with .png removed, e.g. "Foo.PNG" becomes "foo".
        decoKey = this.func.default_asset_file1.toLowerCase().replace(".png","");
        region = decoAtlas.findRegion(decoKey);
        this.defaultImage = new AtlasSprite(region);

        // The ok image is found by shop id plus a fixed suffix; shop 10004 also loads a second
        // variant that setState picks at random.
        decoKey = this.shop.id + "-1-2";
        region = decoAtlas.findRegion(decoKey);
        this.okImage = new AtlasSprite(region);

        if(this.shop.id == 10004) {
            decoKey = this.shop.id + "-1-3";
            region = decoAtlas.findRegion(decoKey);
            this.okImage2 = new AtlasSprite(region);
        }

        // Priority is 1-based, so priority 2 puts the character in slot 1.
        this.animationLink = AnimationLinkHolder.INSTANCE.findPick(shop.id);
        this.offsetPosition[0] = this.animationLink.chara_position[0];
        this.offsetPosition[1] = this.animationLink.chara_position[1];
        this.charaIndex = this.animationLink.chara_priority - 1;

        Array<String[]> animeLayers = new Array<>();
        animeLayers.add(this.animationLink.layer1);
        animeLayers.add(this.animationLink.layer2);
        animeLayers.add(this.animationLink.layer3);
        animeLayers.add(this.animationLink.layer4);
        // Inserting shifts the following layers down, e.g. priority 2 gives layer1, character,
        // layer2, layer3, layer4; draw paints the last slot first, so a lower priority puts the
        // character higher in the stack.
        if(this.animationLink.chara_priority > 0) {
            animeLayers.insert(this.animationLink.chara_priority-1, this.animationLink.chara_layer);
        }
        // The first entry's frame count sets the length getAnimationTime reports for the character
        // fade-out.
        frameCount = animeLayers.first().length;
        int i = 0;
        for(String[] frames: animeLayers) {
            try {
                Array<AtlasSprite> sprites = new Array<>();
                if (frames != null) {
                    for (String key : frames) {
                        // Null keys and unknown regions are kept as null frames so later frames
                        // keep their timing; such a frame shows as an empty layer.
                        if(key == null) {
                            sprites.add(null);
                        } else {
                            // keys prefixed with "c" refer to the character atlas
                            TextureAtlas atlas = this.decoAtlas;
                            if(key.startsWith("c")) {
                                key = key.substring(1);
                                atlas = this.charaAtlas;
                            }
                            region = atlas.findRegion(key);
                            if(region == null) {
                                sprites.add(null);
                            } else {
                                AtlasSprite sp = new AtlasSprite(region);
                                sprites.add(sp);
                            }
                        }
                    }
                }
                if (sprites.size > 0) {
                    // anime_speed is milliseconds per frame; NORMAL mode holds the last frame once
                    // time runs past the end.
                    this.animes[i] = new Animation<>(this.animationLink.anime_speed / 1000f, sprites, Animation.PlayMode.NORMAL);
                }
            } finally {
                // Advanced in finally so every entry, even a null or empty one, uses up its slot
                // index.
                i++;
            }
        }

        // About thirty times a second, while in state 3, each layer takes the key frame for the
        // current stateTime; negative time during the fade-in is clamped so the first frame shows.
        this.addAction(Actions.forever(Actions.delay(0.033f, Actions.run(new Runnable() {
            @Override
            public void run() {
                switch (state) {
                    case 3:
                        for(int i = 0; i < 5; i++) {
                            if(animes[i] == null) {
                                layers[i] = null;
                            } else {
                                TextureRegion region = animes[i].getKeyFrame(stateTime < 0 ? 0 : stateTime);
                                if(region == null) {
                                    layers[i] = null;
                                } else {
                                    // The frames were built from AtlasSprite, so the cast holds.
                                    layers[i] = (AtlasSprite) region;
                                }
                            }
                        }
                        break;
                }
            }
        }))));

        // Starts on the disabled image and sizes the actor from it at BASE_SCALE.
        layers[0] = disabledImage;
        this.setSize(layers[0].getWidth() * BASE_SCALE, layers[0].getHeight() * BASE_SCALE);
        this.setOrigin(layers[0].getOriginX(), layers[0].getOriginY());
        this.setScale(BASE_SCALE);
    }

    private int state;

    @Override
    public void setState(GameData gameData, int state) {
        // Repeating the current state does nothing, so a running animation or flash is not
        // restarted.
        if(this.state != state) {

            // Stops any state 4 flash and clears its tint before switching.
            if(flashAnime != null) {
                this.removeAction(flashAnime);
                this.flashAnime = null;
            }
            this.setColor(1,1,1,1);

            this.state = state;
            // negative time gives the character a short fade-in before the animation starts
            if(this.state == 3) {
                // -0.25 matches the 4x fade rate in draw: alpha is 0 at -0.25, 0.5 at -0.125 and 1
                // at 0.
                stateTime = -0.25f;
            } else {
                stateTime = 0;
            }

            switch (this.state) {
                case 0:
                    this.layers[0] = disabledImage;
                    for(int i = 1; i < 5; i++) this.layers[i] = null;
                    break;
                case 2:
                    this.layers[0] = okImage;
                    for(int i = 1; i < 5; i++) this.layers[i] = null;
                    // Shop 10004 shows one of its two ok images at random each time state 2 is
                    // entered.
                    if(this.shop.id == 10004 && MathUtils.randomBoolean()) {
                        this.layers[0] = okImage2;
                    }
                    break;
                case 3:
                    // Shows each animation's first frame at once; the update action takes over on
                    // its next tick.
                    for(int i = 0; i < 5; i++) {
                        this.layers[i] = null;
                        Animation<AtlasSprite> anime = animes[i];
                        if(anime != null) {
                            this.layers[i] = anime.getKeyFrame(0);
                        }
                    }
                    break;
                // Layers are left as they were; only the pulse and tint change.
                case 4:
                    // A centred origin makes the scale pulse grow around the middle.
                    this.setOrigin(Align.center);
                    Color targetColor = new Color(0.8f, 0.8f, 0.8f, 1.0f);
                    // Pulses to 1.5x and back over 0.2 s, then repeats a 0.9 s cycle: tint to 0.8
                    // grey in 0.4 s, back to white in 0.4 s, pause 0.1 s.
                    this.flashAnime = Actions.sequence(Actions.scaleTo(BASE_SCALE * 1.5f, BASE_SCALE * 1.5f, 0.1f, Interpolation.fade),
                            Actions.scaleTo(BASE_SCALE * 1.0f, BASE_SCALE * 1.0f, 0.1f, Interpolation.fade),
                            Actions.forever(Actions.sequence(
                                    Actions.color(targetColor, 0.4f, Interpolation.fade),
                                    Actions.color(Color.WHITE, 0.4f, Interpolation.fade),
                                    Actions.delay(0.1f))));
                    this.addAction(this.flashAnime);
                    break;
                // Any state other than 0, 2, 3 or 4 shows the default image.
                default:
                    this.layers[0] = defaultImage;
                    for(int i = 1; i < 5; i++) this.layers[i] = null;
                    break;
            }
        }
    }

    public int getState() {
        return state;
    }

    @Override
    public void act(float delta) {
        // Time advances before super.act runs the actions, so the update action reads this tick's
        // time.
        this.stateTime += delta;
        super.act(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Paints from slot 4 down to slot 0, so slot 0 ends up on top.
        for(int i = layers.length - 1; i >= 0; i--) {
            if(layers[i] == null) {
                continue;
            }
            AtlasSprite sp = layers[i];
            // Copying the actor colour on each call also resets any alpha left by an earlier fade.
            sp.setColor(this.getColor());
            sp.setScale(this.getScaleX(), this.getScaleY());
            // A bottom origin keeps scaled sprites anchored to the actor's base.
            sp.setOrigin(this.getOriginX(), 0);

            // Centres each sprite horizontally on the actor's scaled width; all share the actor's
            // y.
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
                // After the animation ends the character fades out over 0.25 s, e.g. with a 1.0 s
                // animation, stateTime 1.125 gives alpha 0.5.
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

    private int frameCount;
    /**
     * Frame count times anime_speed in seconds, e.g. 10 frames at 100 ms give 1.0 s.
     */
    public float getAnimationTime() {
        return this.frameCount * this.animationLink.anime_speed / 1000f;
    }
}
