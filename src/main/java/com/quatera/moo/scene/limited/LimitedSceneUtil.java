package com.quatera.moo.scene.limited;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.moo.component.SpriteRegionObject;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.RootStage;

public class LimitedSceneUtil {
	private LimitedSceneUtil() {
	}

	/**
	 * Reads the limit atlas from the asset manager, which must already be loaded.
	 */
	public static Group getLine(final RootStage rootStage, final float targetHeight) {
		return getLine(rootStage.assetManager.get(TextureAtlasConstants.LIMIT, TextureAtlas.class), targetHeight);
	}

	/**
	 * Builds a vertical strip by stacking 10%-high slices of the region scaled to 0.66, each with
	 * a dark copy 3 right and 3 below, behind every slice. The strip stops before it passes
	 * targetHeight, so it may fall short by up to one slice.
	 */
	public static Group getLine(final TextureAtlas limitAtlas, final float targetHeight) {
		final TextureAtlas.AtlasRegion region = limitAtlas.findRegion("limit_window_nuime");

		final Group g = new Group();
		g.setWidth(region.getRegionWidth());
		while (g.getHeight() + region.getRegionHeight() * 0.1f * 0.66f < targetHeight) {
			final SpriteRegionObject line = new SpriteRegionObject(region);
			line.setTextureRegionSize(1.0f, 0.1f);
			line.setScale(0.66f);
			g.addActor(line);
			final SpriteRegionObject shadow = new SpriteRegionObject(region);
			shadow.setTextureRegionSize(1.0f, 0.1f);
			shadow.setColor(new Color(0f, 0f, 0f, 0.39215687f));
			shadow.setScale(0.66f);
			g.addActorAt(0, shadow);

			// Slice height counts the X scale, which equals the Y scale because both were set to
			// 0.66.
			final float regionHeight = line.getHeight() * line.getScaleX() * 0.1f;
			g.sizeBy(0, regionHeight);
			line.setY(g.getHeight() - regionHeight);
			shadow.setPosition(line.getX() + 3, line.getY() - 3);
		}
		return g;
	}
}
