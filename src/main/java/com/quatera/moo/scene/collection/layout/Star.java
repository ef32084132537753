/*
 * Builds a star badge as a layered scene-graph group, tinted with one of six fixed colors and
 * shown at one of two sizes. The static factories pick the color, the size and the shadow length,
 * and the private constructors only store them. Nothing is built until init() runs. init() puts a
 * shadowed white star at the back and, unless the color is the silhouette one, a tinted star of
 * the same region in front of it. It then scales the whole group to the chosen size.
 */
package com.quatera.moo.scene.collection.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

public class Star extends AbstractComponent {
	private static final String REGION = "collection_icon_star";
	private static final float NORMAL_SHADOW = 2.0f;
	private static final float LONG_SHADOW = 5.0f;
	private static final float LARGE_SCALE = 1.0f;
	private static final float SMALL_SCALE = 0.333f;
	/**
	 * Channels are given as 0–255 values divided by 255. SILHOUETTE is the only color below full
	 * alpha, and init() compares against it to choose the single-layer layout.
	 */
	private static final Color YELLOW = new Color(250 / 255f, 187 / 255f, 0 / 255f, 1);
	private static final Color RED = new Color(255 / 255f, 65 / 255f, 81 / 255f, 1);
	private static final Color GREEN = new Color(68 / 255f, 204 / 255f, 0 / 255f, 1);
	private static final Color BLUE = new Color(52 / 255f, 156 / 255f, 253 / 255f, 1);
	private static final Color PINK = new Color(234 / 255f, 180 / 255f, 196 / 255f, 1);
	private static final Color SILHOUETTE = new Color(0f, 0f, 0f, 0.5f);
	private final RootStage rootStage;
	private final Color color;
	/**
	 * This is applied to the whole group at the end of init(), so the back and front layers shrink
	 * together.
	 */
	private final float scale;
	/**
	 * This is passed to ShadowUtils.drawShadow as a positive x and a negative y argument each time
	 * the back star draws.
	 */
	private final float shadowLength;

	private Star(RootStage rootStage, Color color, float scale, float shadowLength) {
		this.rootStage = rootStage;
		this.color = color;
		this.scale = scale;
		this.shadowLength = shadowLength;
	}

	/**
	 * This defaults to NORMAL_SHADOW. Only the large factories called with deepShadow true pass
	 * LONG_SHADOW.
	 */
	private Star(RootStage rootStage, Color color, float scale) {
		this(rootStage, color, scale, NORMAL_SHADOW);
	}

	public static Star largeRed(RootStage rootStage) {
		return new Star(rootStage, RED, LARGE_SCALE);
	}

	/**
	 * With deepShadow false this returns the same star as largeRed(rootStage).
	 */
	public static Star largeRed(RootStage rootStage, boolean deepShadow) {
		return deepShadow ? new Star(rootStage, RED, LARGE_SCALE, LONG_SHADOW) :
				new Star(rootStage, RED, LARGE_SCALE);
	}

	public static Star largeYellow(RootStage rootStage) {
		return new Star(rootStage, YELLOW, LARGE_SCALE);
	}

	public static Star largeYellow(RootStage rootStage, boolean deepShadow) {
		return deepShadow ? new Star(rootStage, YELLOW, LARGE_SCALE, LONG_SHADOW) :
				new Star(rootStage, YELLOW, LARGE_SCALE);
	}

	public static Star largeGreen(RootStage rootStage) {
		return new Star(rootStage, GREEN, LARGE_SCALE);
	}

	public static Star largeGreen(RootStage rootStage, boolean deepShadow) {
		return deepShadow ? new Star(rootStage, GREEN, LARGE_SCALE, LONG_SHADOW) :
				new Star(rootStage, GREEN, LARGE_SCALE);
	}

	public static Star largeBlue(RootStage rootStage) {
		return new Star(rootStage, BLUE, LARGE_SCALE);
	}

	public static Star largeBlue(RootStage rootStage, boolean deepShadow) {
		return deepShadow ? new Star(rootStage, BLUE, LARGE_SCALE, LONG_SHADOW) :
				new Star(rootStage, BLUE, LARGE_SCALE);
	}

	public static Star largePink(RootStage rootStage) {
		return new Star(rootStage, PINK, LARGE_SCALE);
	}

	public static Star largePink(RootStage rootStage, boolean deepShadow) {
		return deepShadow ? new Star(rootStage, PINK, LARGE_SCALE, LONG_SHADOW) :
				new Star(rootStage, PINK, LARGE_SCALE);
	}

	public static Star largeSilhouette(RootStage rootStage) {
		return new Star(rootStage, SILHOUETTE, LARGE_SCALE);
	}

	public static Star smallRed(RootStage rootStage) {
		return new Star(rootStage, RED, SMALL_SCALE);
	}

	public static Star smallYellow(RootStage rootStage) {
		return new Star(rootStage, YELLOW, SMALL_SCALE);
	}

	public static Star smallGreen(RootStage rootStage) {
		return new Star(rootStage, GREEN, SMALL_SCALE);
	}

	public static Star smallBlue(RootStage rootStage) {
		return new Star(rootStage, BLUE, SMALL_SCALE);
	}

	public static Star smallPink(RootStage rootStage) {
		return new Star(rootStage, PINK, SMALL_SCALE);
	}

	public static Star smallSilhouette(RootStage rootStage) {
		return new Star(rootStage, SILHOUETTE, SMALL_SCALE);
	}

	@Override
	public void init() {
		// The atlas must already be loaded into the asset manager under this path, because
		// AssetManager.get does not load on demand.
		final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		// The shadow is drawn before super.draw, so it sits beneath this image rather than over
		// it.
		final AtlasImage whiteStar = new AtlasImage(atlas.findRegion(REGION)) {
			@Override
			public void draw(final Batch batch, final float parentAlpha) {
				ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.55f, Star.this.shadowLength,
						-Star.this.shadowLength);
				super.draw(batch, parentAlpha);
			}
		};
		// A silhouette star has no front layer, so its tint goes on the back star itself.
		if (color.equals(SILHOUETTE)) {
			whiteStar.setColor(color.r, color.g, color.b, color.a);
		}
		// The back star is drawn at 1.2 times the front star's unscaled size.
		whiteStar.setScale(1.2f);
		addActor(whiteStar);
		// The group takes the back star's scaled size. For a 50×50 region that gives 60×60, before
		// the final setScale.
		setSize(whiteStar.getWidth() * whiteStar.getScaleX(), whiteStar.getHeight() * whiteStar.getScaleY());
		PositionUtil.setCenter(whiteStar, 0, 0);
		// The tinted front star is added after the back star, so it draws on top of it.
		if (!color.equals(SILHOUETTE)) {
			final AtlasImage yellowStar = new AtlasImage(atlas.findRegion(REGION));
			yellowStar.setColor(color.r, color.g, color.b, color.a);
			addActor(yellowStar);
			PositionUtil.setCenter(yellowStar, 0, 0);
		}
		// With LARGE_SCALE the group stays at its size. With SMALL_SCALE (0.333) a 60-unit group
		// draws at about 20 units.
		setScale(scale);
	}
}
