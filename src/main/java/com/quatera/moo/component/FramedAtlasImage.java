/*
 * Draws an atlas region over a single-color copy of itself that is enlarged by fixed amounts, so
 * the copy's edge shows as a colored frame. Both images are centred in a group sized to the
 * enlarged copy.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.moo.framework.PositionUtil;

public class FramedAtlasImage extends Group {
    private FillSingleColorAtlasImage frameImage;

    public FramedAtlasImage(TextureAtlas.AtlasRegion atlasRegion, float addWidth, float addHeight, Color frameColor) {
        frameImage = new FillSingleColorAtlasImage(atlasRegion, false);
        frameImage.setColor(frameColor);
        // Sets the scale so the copy grows by exactly addWidth and addHeight; a width of 100 with
        // addWidth 10 gives a scale of 1.1, or 110 units wide. Blinking is off.
        frameImage.setScale(addWidth / frameImage.getWidth() + 1, addHeight / frameImage.getHeight() + 1);
        addActor(frameImage);
        setSize(frameImage.getWidth() + addWidth, frameImage.getHeight() + addHeight);
        PositionUtil.setCenter(frameImage, 0, 0);

        AtlasImage atlasImage = new AtlasImage(atlasRegion);
        addActor(atlasImage);
        PositionUtil.setCenter(atlasImage, 0, 0);
    }

    /**
     * Recolors only the frame and leaves the inner image untouched.
     */
    public void setFrameColor(final Color color) {
        frameImage.setColor(color);
    }

}
