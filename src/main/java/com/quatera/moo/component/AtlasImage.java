/*
 * Actor that draws a texture-atlas sprite, copying the actor's colour, scale, origin, rotation and
 * position onto the sprite every frame. The sprite can be replaced from a region or an existing
 * sprite, which also resizes the actor. It can also be cleared, after which draw does nothing. The
 * flip methods act on the sprite directly.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasSprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;

public class AtlasImage extends Actor {

    protected AtlasSprite sprite;

    /**
     * Leaves the sprite null, so nothing draws until a sprite is supplied; unlike the sprite
     * constructors, it keeps the actor touchable.
     */
    public AtlasImage(int width, int height) {
        this.setSize(width, height);
        this.setOrigin(Align.center);
    }

    public AtlasImage(AtlasSprite sprite) {

        this.sprite = sprite;
        setSize(sprite.getWidth(), sprite.getHeight());

        // Image actors take no touches, so hits pass to other actors such as a button's touch
        // area.
        this.setTouchable(Touchable.disabled);
        this.setOrigin(Align.center);
    }

    public AtlasImage(AtlasRegion region) {
        this(new AtlasSprite(region));
    }

    public void updateAtlasRegion(TextureAtlas.AtlasRegion region) {
        // A fresh sprite is built from the region, so flip settings on the previous sprite do not
        // carry over.
        this.sprite = new TextureAtlas.AtlasSprite(region);
        this.setSize(this.sprite.getWidth(), this.sprite.getHeight());
    }

    public void updateAtlasSprite(TextureAtlas.AtlasSprite sprite) {
        this.sprite = sprite;
        this.setSize(this.sprite.getWidth(), this.sprite.getHeight());
    }

    public void clearSprite() {
        this.sprite = null;
    }

    public AtlasSprite getSprite() {
        return this.sprite;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (sprite == null) {
            return;
        }

        Color color = getColor();
        batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);

        sprite.setColor(color);
        sprite.setScale(this.getScaleX(), this.getScaleY());
        sprite.setOrigin(this.getOriginX(), this.getOriginY());
        sprite.setRotation(this.getRotation());
        sprite.setPosition(this.getX(), this.getY());

        // Passing parentAlpha makes the sprite's alpha scale with the parent's alpha for this
        // draw.
        sprite.draw(batch, parentAlpha);
    }

    public void setFlip(boolean enabled) {
        sprite.setFlip(enabled, sprite.isFlipY());
    }

    public boolean isFlip() {
        return sprite.isFlipX();
    }

    public void setVFlip(boolean enabled) {
        sprite.setFlip(sprite.isFlipX(), enabled);
    }

    public boolean isVFlip() {
        return sprite.isFlipY();
    }

}
