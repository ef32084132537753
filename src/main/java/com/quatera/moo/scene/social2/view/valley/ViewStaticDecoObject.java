/*
 * Draws a decoration in a viewed farm with transforms turned off, placing its image at the tile
 * position with a vertical correction for one grid position, and gives it a short bounce when
 * touched.
 */
package com.quatera.moo.scene.social2.view.valley;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.farmlayer.deco.DecoObject;

public class ViewStaticDecoObject extends DecoObject {

	public ViewStaticDecoObject(final RootStage rootStage, final ViewFarmLayer farmLayer, final TileData td,
			final DecoImage decoImage) {
		super(rootStage, null, td, decoImage);
		setTransform(false);
		// The image's current scale becomes the resting scale that the touch bounce returns to.
		baseScale = decoImage.getScaleX();
	}

	@Override
	public void setTilePosition(int tx, int ty) {
		super.setTilePosition(tx, ty);
		float offsetY = 0;
		if (shop.grid_position == 1) {
			// Worked case: image height 200 and shop size 2 give 2*60*0.7 = 84, so offsetY =
			// -(200-84)/2 = -58.
			offsetY = -(decoImage.getHeight() - (shop.size * 60 * 0.7f)) / 2;
		}
		decoImage.setPosition(xy[0], xy[1] + offsetY, 4);
	}

	@Override
	public void startTouchAnime() {
		// The origin is set before scaling so the bounce grows from a fixed point of the image.
		decoImage.setOrigin(4);
		// Scales up to 110% over 0.1 s, then back to baseScale over 0.1 s.
		decoImage.addAction(Actions.sequence(Actions.scaleTo(baseScale * 1.1f, baseScale * 1.1f, 0.1f, Interpolation.circle),
				Actions.scaleTo(baseScale, baseScale, 0.1f, Interpolation.circle)));
	}
}
