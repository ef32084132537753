/*
 * Shows a cropped part of an atlas region: the width and height fractions keep the left and bottom
 * portion, measured against the size captured at construction.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class AtlasImageRegionObject extends AtlasImage {
    private final float baseW;
    private final float baseH;
    private final float baseV;

    public AtlasImageRegionObject(TextureAtlas.AtlasRegion atlasRegion) {
        super(atlasRegion);
        baseW = (int) this.getWidth();
        baseH = (int) this.getHeight();
        baseV = this.sprite.getV();
    }

    public void setTextureRegionSize(float wRate, float hRate) {
        TextureAtlas.AtlasRegion ar = this.sprite.getAtlasRegion();
        float v = baseV;
        // Starts from baseV each call, so calls don't accumulate. For example, baseH 100, hRate
        // 0.25 and texture height 1000 move V by 0.075, which cuts the top 75 pixels.
        v += baseH * (1 - hRate) / ar.getTexture().getHeight();
        this.sprite.setV(v);
        this.sprite.setRegionWidth((int) (baseW * wRate));
        this.sprite.setSize(baseW * wRate, baseH * hRate);
    }
}
