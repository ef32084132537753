/*
 * Draws an atlas region through the shader from ShaderProgramHolder.getSingleColorShader. By
 * default it also runs an endless loop that fades the alpha to 0 and back to 0.75.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.moo.component.shader.ShaderProgramHolder;

public class FillSingleColorAtlasImage extends AtlasImage {

    public FillSingleColorAtlasImage(final TextureAtlas.AtlasRegion region) {
        this(region, true);
    }

    public FillSingleColorAtlasImage(final TextureAtlas.AtlasRegion region, boolean blinkingColor) {
        super(new TextureAtlas.AtlasSprite(region));
        if (blinkingColor) {
            // The alpha falls to 0 over 0.5 s and rises to 0.75 over 0.5 s, a 1 s cycle. This
            // replaces whatever alpha was set before.
            addAction(Actions.forever(
                    Actions.sequence(
                            Actions.alpha(0.0f, 0.5f, Interpolation.fade),
                            Actions.alpha(0.75f, 0.5f, Interpolation.fade)
                    )
            ));
        }
    }

    @Override
    public void draw(final Batch batch, final float parentAlpha) {
        batch.setShader(ShaderProgramHolder.getSingleColorShader());
        super.draw(batch, parentAlpha);
        // Puts back the batch's default shader so that actors drawn later don't use the
        // single-color one.
        batch.setShader(null);
    }

}
