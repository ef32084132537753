/*
 * Animated character actor: it looks up a frame list for a character and animation, builds one
 * sprite per atlas region, and cycles them on a looping timer in act, drawing the current frame
 * scaled by BASE_SCALE. setFlip switches facing either by swapping to a second list of
 * pre-mirrored frames or by mirroring the base frames in place. When no animation data is found
 * the actor stays empty, with no size, no frames and nothing drawn.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasSprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.AnimationChara;
import com.quatera.moo.entity.staticdata.AnimationCharaHolder;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.framework.Logger;

public class CharaImage extends Actor {
    private final Chara chara;
    private final int animeId;
    /**
     * Sprites are drawn at BASE_SCALE times their region size and the actor is sized to match;
     * ORIGIN_COEFFICIENCY equals 1 - BASE_SCALE_INV and lets draw pivot on the actor's origin.
     */
    public static final float BASE_SCALE = 7.0f / TextureAtlasConstants.SCALE_DL1;
    public static final float BASE_SCALE_INV = TextureAtlasConstants.SCALE_DL1 / 7.0f;
    public static final float ORIGIN_COEFFICIENCY = 1.0f - TextureAtlasConstants.SCALE_DL1 / 7.0f;
    Animation<AtlasSprite> anime;
    Array<AtlasSprite> sprites = new Array<>();
    Array<AtlasSprite> flipSprites = new Array<>();
    /**
     * Points at either sprites or flipSprites; setFlip swaps it.
     */
    Array<AtlasSprite> currentSprite;
    public AtlasSprite layer1;
    private float time;

    AnimationChara animationChara;

    boolean isFlip;

    public CharaImage(AssetManager assetManager, Chara chara, int animeId) {
        this.chara = chara;
        this.animeId = animeId;
        TextureAtlas atlas = assetManager.get(TextureAtlasConstants.CHARA, TextureAtlas.class);
        animationChara = AnimationCharaHolder.INSTANCE.findAnimation(chara.id, animeId);
        if (animationChara != null) {
            for (int frame : animationChara.layer1) {
                // Region names join character id, animation id and frame with dashes, e.g. ids 12
                // and 3 with frame 2 give "12-3-2".
                String name = String.format("%d-%d-%d", animationChara.character_id, animationChara.animation_id, frame);
                final AtlasRegion region = atlas.findRegion(name);
                sprites.add(new AtlasSprite(region));
            }
            // For types above 1 the mirrored frames are separate regions whose frame number is
            // offset by animation_type, e.g. type 100 and frame 2 look up "12-3-102". A frame that
            // fails is logged and skipped, so flipSprites can be shorter than sprites.
            if (animationChara.animation_type > 1) {
                for (int frame : animationChara.layer1) {
                    try {
                        String name = String.format("%d-%d-%d", animationChara.character_id, animationChara.animation_id, animationChara.animation_type + frame);
                        final AtlasRegion region = atlas.findRegion(name);
                        flipSprites.add(new AtlasSprite(region));
                    } catch (Exception e) {
                        Logger.debug("error chara=" + chara.name_ja + "/frame=" + frame, e);
                    }
                }
            }
            currentSprite = sprites;
            layer1 = sprites.first();
            // The first frame fixes the actor size for every frame.
            setSize(layer1.getWidth() * BASE_SCALE, layer1.getHeight() * BASE_SCALE);
            setOrigin(Align.center);
            // speed is milliseconds per frame, e.g. 100 gives 0.1 s; the Animation only supplies
            // timing, since act picks the sprite by index.
            anime = new Animation<>((float) animationChara.speed / 1000f, sprites);
            anime.setPlayMode(Animation.PlayMode.LOOP);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (anime != null) {
            // time grows without bound; LOOP mode wraps it back onto the frame list.
            time += delta;
            // The index comes from sprites' timing but picks from currentSprite; an index past a
            // shorter flipSprites falls back to sprites.
            int i = anime.getKeyFrameIndex(time);
            layer1 = i < currentSprite.size ? currentSprite.get(i) : sprites.get(i);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (layer1 != null) {
            // layer1 changes from frame to frame, so the actor's tint is reapplied on each draw.
            layer1.setColor(getColor());

            final float originX = getOriginX();
            final float originY = getOriginY();
            // The sprite origin becomes the actor origin divided by BASE_SCALE and its position X
            // + (1 - BASE_SCALE_INV) * originX, so position plus origin lands exactly on the
            // actor's origin and scaling pivots there; at actor scale 1 the scaled sprite covers
            // the actor's bounds.
            layer1.setPosition(getX() + ORIGIN_COEFFICIENCY * originX, getY() + ORIGIN_COEFFICIENCY * originY);
            layer1.setOrigin(BASE_SCALE_INV * originX, BASE_SCALE_INV * originY);
            layer1.setScale(BASE_SCALE * getScaleX(), BASE_SCALE * getScaleY());
            layer1.draw(batch, parentAlpha);
        }
    }

    public void setFlip(boolean isFlip) {
        if (animationChara != null) {
            // Only an actual change acts, so repeating the current value does not toggle the
            // frames again.
            if (this.isFlip != isFlip) {
                this.isFlip = isFlip;
                if (animationChara.animation_type > 1) {
                    if (currentSprite == sprites) {
                        currentSprite = flipSprites;
                    } else {
                        currentSprite = sprites;
                    }
                } else {
                    // Types 1 and below have no mirrored regions, so every base sprite is mirrored
                    // in place; the opposite value later mirrors them back.
                    for (AtlasSprite sprite : sprites) {
                        sprite.flip(true, false);
                    }
                }
            }
        }
    }

    public boolean isFlip() {
        return isFlip;
    }
}
