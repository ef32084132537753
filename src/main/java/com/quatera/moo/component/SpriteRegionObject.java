/*
 * Actor that draws one atlas region through an AtlasSprite and applies the region's packing
 * offsets itself. Flip flags are applied to the sprite on each draw. setTextureRegionSize can crop
 * the drawn region and size to a fraction of the base.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

public class SpriteRegionObject extends Actor {
    public TextureAtlas.AtlasSprite sprite;
    private final float offsetX;
    private final float offsetY;
    protected boolean currentFlip;
    protected boolean flip;
    protected boolean vflip;
    int basePackW;
    int basePackH;
    float baseW;
    float baseH;

    /**
     * The actor takes the region's original size; the offsets are kept here and zeroed in a copy,
     * so draw places the sprite at the actor position plus the scaled offset.
     */
    public SpriteRegionObject(final TextureAtlas.AtlasRegion tar) {
        offsetX = tar.offsetX;
        offsetY = tar.offsetY;
        setSize(tar.originalWidth, tar.originalHeight);
        // Touch is disabled, so this actor never receives input events.
        setTouchable(Touchable.disabled);
        basePackW = tar.packedWidth;
        basePackH = tar.packedHeight;
        baseW = getWidth();
        baseH = getHeight();

        final TextureAtlas.AtlasRegion workRegion = new TextureAtlas.AtlasRegion(tar);
        workRegion.offsetX = 0;
        workRegion.offsetY = 0;
        sprite = new TextureAtlas.AtlasSprite(workRegion);
    }

    public void setVFlip(boolean flag) {
        vflip = flag;
    }

    public boolean isVFlip() {
        return vflip;
    }

    public void setFlip(boolean flag) {
        flip = flag;
    }

    public boolean isFlip() {
        return flip;
    }

    /**
     * sprite.flip toggles state, so each axis is flipped only when the sprite's current state
     * differs from the wanted flag; otherwise every frame would flip it back and forth.
     */
    @Override
    public void draw(Batch batch, float a) {
        if (flip) {
            if (!sprite.isFlipX()) {
                sprite.flip(true, false);
            }
        } else {
            if (sprite.isFlipX()) {
                sprite.flip(true, false);
            }
        }
        if (vflip) {
            if (!sprite.isFlipY()) {
                sprite.flip(false, true);
            }
        } else {
            if (sprite.isFlipY()) {
                sprite.flip(false, true);
            }
        }
        final float x = getX();
        final float y = getY();

        sprite.setColor(getColor());
        sprite.setScale(getScaleX(), getScaleY());
        // A (0, 0) origin makes scaling grow from the bottom-left, matching the offset scaled
        // above.
        sprite.setOrigin(0, 0);
        sprite.setPosition(offsetX * getScaleX() + x, offsetY * getScaleY() + y);
        // The final alpha is the actor alpha times the parent alpha.
        sprite.draw(batch, getColor().a * a);
    }

    /**
     * w and h are fractions of the base. For example, packed 100x50 with w = 0.5 and h = 1 gives a
     * 50x50 region, and the size becomes baseW * 0.5 by baseH.
     */
    public void setTextureRegionSize(float w, float h) {
        final float newW = basePackW * w;
        final float newH = basePackH * h;

        // The cast truncates, so fractional pixel widths round down.
        sprite.setRegionWidth((int) newW);
        sprite.setRegionHeight((int) newH);

        sprite.setSize(baseW * w, baseH * h);
    }
}
