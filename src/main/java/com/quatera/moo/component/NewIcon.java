/*
 * Blinking NEW badge taken from the common atlas and drawn with a drop shadow. It loops forever:
 * visible 0.8 s, fades out over 0.4 s, stays hidden 0.4 s, then fades in over 0.4 s, a 2 s cycle.
 */
package com.quatera.moo.component;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

public class NewIcon extends AtlasImage {

    public float shadowAlpha = 0.55f;
    float shadowOffsetX = 1.5f;
    float shadowOffsetY = -1.5f;

    public NewIcon(RootStage rootStage) {
        super(findRegion(rootStage));

        addAction(forever(
                sequence(
                        delay(0.8F)
                        , fadeOut(0.4F)
                        , delay(0.4F)
                        , fadeIn(0.4F)
                )));
    }

    /**
     * Static because it runs inside the super(...) argument, before the instance exists; the
     * common atlas must already be loaded.
     */
    private static AtlasRegion findRegion(RootStage rootStage) {
        TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        return common.findRegion("shop_icon_new1");
    }
    
	@Override
	public void draw(Batch batch, float parentAlpha) {
		// The shadow is drawn first so the icon covers it, offset 1.5 right and 1.5 down.
		ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, shadowAlpha, shadowOffsetX, shadowOffsetY);
		super.draw(batch, parentAlpha);
	}
}
