/*
 * Draws a black copy of an image, offset by a shift, as a shadow whose alpha is scaled from the
 * image's own alpha. One overload handles a scene2d Image through its Drawable. The other moves
 * and tints a given atlas sprite for the shadow, then puts its colour and position back.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TransformDrawable;
import com.quatera.moo.component.AtlasImage;

public class ShadowUtils {

    private ShadowUtils() {}

    /**
     * Alpha is image alpha × parentAlpha × alpha, e.g. 1 × 0.8 × 0.5 = 0.4. validate() runs first
     * so that imageX and imageWidth reflect the current layout. On return, the batch colour is
     * still the shadow tint.
     */
    public static void drawShadow(Image image, Batch batch, float parentAlpha, float alpha, float shiftX, float shiftY) {
        image.validate();
        batch.setColor(0f, 0f, 0f, image.getColor().a * parentAlpha * alpha);
        Drawable drawable = image.getDrawable();

        float x = image.getX() + shiftX;
        float y = image.getY() + shiftY;
        float imageX = image.getImageX();
        float imageY = image.getImageY();
        float imageWidth = image.getImageWidth();
        float imageHeight = image.getImageHeight();
        float scaleX = image.getScaleX();
        float scaleY = image.getScaleY();

        // A TransformDrawable is drawn with scale and rotation around the image origin, expressed
        // relative to the drawable's offset, only when scale or rotation is not the identity.
        // Otherwise a plain draw with pre-scaled size is used, and a null drawable draws nothing.
        if (drawable instanceof TransformDrawable) {
            float rotation = image.getRotation();
            if (scaleX != 1 || scaleY != 1 || rotation != 0) {
                ((TransformDrawable)drawable).draw(batch, x + imageX, y + imageY, image.getOriginX() - imageX,
                        image.getOriginY() - imageY, imageWidth, imageHeight, scaleX, scaleY, rotation);
                return;
            }
        }
        if (drawable != null) {
            drawable.draw(batch, x + imageX, y + imageY, imageWidth * scaleX, imageHeight * scaleY);
        }
    }

    /**
     * After drawing, the sprite's colour and position are set back to atlasImage's, so it can be
     * drawn normally afterwards; origin, scale and rotation are left matching atlasImage.
     */
    public static void drawShadow(AtlasImage atlasImage, TextureAtlas.AtlasSprite sprite, Batch batch, float parentAlpha, float alpha, float shiftX, float shiftY) {
        Color orig = atlasImage.getColor();
        final float x = atlasImage.getX();
        final float y = atlasImage.getY();
        sprite.setColor(new Color(0f, 0f, 0f, orig.a * parentAlpha * alpha));
        sprite.setOrigin(atlasImage.getOriginX(), atlasImage.getOriginY());
        sprite.setScale(atlasImage.getScaleX(), atlasImage.getScaleY());
        sprite.setRotation(atlasImage.getRotation());
        sprite.setPosition(x + shiftX, y + shiftY);
        sprite.draw(batch,orig.a * parentAlpha);
        sprite.setColor(orig);
        sprite.setPosition(x, y);
    }
}
