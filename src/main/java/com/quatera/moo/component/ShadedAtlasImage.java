/*
 * AtlasImage that asks ShadowUtils to draw a drop shadow of its sprite before drawing itself
 * normally, so the image covers its own shadow. Offset and shadow alpha are fixed at construction;
 * the short constructor uses an offset of (4, -4) and alpha 0.6.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.moo.logic.ShadowUtils;

/**
 * 影付きimage
 */
public class ShadedAtlasImage extends AtlasImage {
    private final float shadowOffsetX;
    private final float shadowOffsetY;
    private final float shadowAlpha;

    public ShadedAtlasImage(final TextureAtlas.AtlasRegion region) {
        this(region, 4, -4, 0.6f);
    }

    public ShadedAtlasImage(final TextureAtlas.AtlasRegion region, float shadowOffsetX, float shadowOffsetY, float shadowAlpha) {
        super(region);
        this.shadowOffsetX = shadowOffsetX;
        this.shadowOffsetY = shadowOffsetY;
        this.shadowAlpha = shadowAlpha;
    }

    @Override
    public void draw(Batch batch, float a) {
        // The shadow must be drawn first; drawing it after super.draw would put it over the image.
        ShadowUtils.drawShadow(this, sprite, batch, a, shadowAlpha, shadowOffsetX, shadowOffsetY);
        super.draw(batch, a);
    }
}
