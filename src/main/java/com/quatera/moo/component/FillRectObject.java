/*
 * Draws a solid rectangle by stretching one shared white sprite over the actor's bounds and
 * tinting it. initTexture must run once before any instance draws, because it creates the 4×4
 * white pixmap, texture and sprite held in static fields that every instance reuses. The tint is
 * the stored base color multiplied channel by channel by the actor's color.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;

public class FillRectObject extends AbstractComponent {
    /**
     * Shared by all instances and null until initTexture runs, so drawing before that call throws
     * a NullPointerException.
     */
    static Pixmap pmap;
    static Sprite sp;
    private float r;
    private float g;
    private float b;
    private float a;

    public static void initTexture() {
        pmap = new Pixmap(4, 4, Pixmap.Format.RGBA4444);
        pmap.setColor(Color.WHITE);
        pmap.fill();
        // No mipmaps and the pixmap is not disposed with the data. The texture is managed, so
        // libGDX can reload it after a context loss.
        TextureData data = new PixmapTextureData(pmap, pmap.getFormat(), false, false, true);
        Texture tex = new Texture(data);
        tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        sp = new Sprite(tex);
    }

    public FillRectObject(final float r, final float g, final float b, final float a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }

    @Override
    public void init() {
    }

    @Override
    public void draw(final Batch batch, final float parentAlpha) {
        super.draw(batch, parentAlpha);
        // Skips hidden or nearly transparent cases, whether the actor's own alpha or the inherited
        // alpha is about zero.
        if(!isVisible() || parentAlpha <= 0.0001f || getColor().a <= 0.0001f) {
            return;
        }
        // The sprite is shared, so every property is reset on each draw to match this actor.
        sp.setPosition(getX(), getY());
        sp.setSize(getWidth(), getHeight());
        sp.setRotation(getRotation());
        Color c = getColor();
        // A base of (1, 0, 0, 0.5) with an actor alpha of 0.4 gives red at alpha 0.2, which the
        // sprite then scales by parentAlpha.
        sp.setColor(r * c.r, g * c.g, b * c.b, a * c.a);
        sp.setOrigin(getOriginX(), getOriginY());
        sp.setScale(getScaleX(), getScaleY());
        sp.draw(batch, parentAlpha);
    }

    public void setBaseColor(final float r, final float g, final float b, final float a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }
}
