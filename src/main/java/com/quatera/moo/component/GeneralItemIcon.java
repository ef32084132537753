/*
 * Builds a 64x64 icon for an item id from the item atlas. The region is fitted into the box with
 * its aspect ratio kept, inside a group scaled by defaultScale. The static create methods are the
 * only way in. The shadowless overload passes a shadowAlpha of 0, which ShadowedAtlasImage.draw
 * treats as no shadow.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.logic.ShadowUtils;

public class GeneralItemIcon extends Group {
	public final static float HEIGHT = 64;
	public final static float WIDTH = 64;

	private final Group imageGroup;
	private final Actor image;

	public static GeneralItemIcon create(AssetManager assetManager, int id, float defaultScale) {
		return new GeneralItemIcon(assetManager, id, defaultScale);
	}

	public static GeneralItemIcon create(AssetManager assetManager, int id, float defaultScale, float shadowAlpha, float shadowOffset) {
		return new GeneralItemIcon(assetManager, id, defaultScale, shadowAlpha, shadowOffset);
	}

	private GeneralItemIcon(AssetManager assetManager, int id, float defaultScale) {
		this(assetManager, id, defaultScale, 0, 0);
	}

	private GeneralItemIcon(AssetManager assetManager, int id, float defaultScale, float shadowAlpha, float shadowOffset) {
		// Set first because createImageGroup and getFitScale both read this size.
		setSize(WIDTH, HEIGHT);
		this.imageGroup = createImageGroup(defaultScale);
		this.addActor(imageGroup);
		PositionUtil.setCenter(imageGroup, 0, 0);
		this.image = createImage(assetManager, id, shadowAlpha, shadowOffset);
		this.imageGroup.addActor(image);
		PositionUtil.setCenter(image, 0, 0);
	}

	private Group createImageGroup(float defaultScale) {
		Group instance = new Group();
		instance.setSize(this.getWidth(), this.getHeight());
		instance.setScale(defaultScale);
		return instance;
	}

	private AtlasImage createImage(AssetManager assetManager, int id, float shadowAlpha, float shadowOffset) {
		TextureAtlas.AtlasRegion region = getRegion(assetManager, id);

		AtlasImage image = new ShadowedAtlasImage(region, shadowAlpha, shadowOffset);
		image.setScale(getFitScale(region));

		return image;
	}

	private TextureAtlas.AtlasRegion getRegion(AssetManager assetManager, int id) {
		String regionName = getRegionName(id);
		final TextureAtlas atlas = assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
		return atlas.findRegion(regionName);
	}

	private String getRegionName(int id) {
		Item item = ItemHolder.INSTANCE.findById(id);
		// Ids missing from ItemHolder are rejected here rather than failing later in the atlas
		// lookup.
		if (item == null) {
			throw  new IllegalArgumentException("id: " + id + " not found.");
		}
		// SP_TICKET items use their item_icon as the region suffix, and all others use their id.
		// For example, a normal item 42 maps to "item42".
		return "item" + (item.item_type == Item.ItemType.SP_TICKET ? item.item_icon : id); 
	}

	/**
	 * Returns the smaller of width/regionWidth and height/regionHeight. For example, a 32x64
	 * region gives 2 and 1, so 1 is used.
	 */
	private float getFitScale(TextureAtlas.AtlasRegion region) {
		float scaleX = this.getWidth() / region.getRegionWidth();
		float scaleY = this.getHeight() / region.getRegionHeight();
		float scale = scaleX;
		if (scaleX > scaleY) {
			scale = scaleY;
		}
		return scale;
	}

	private static class ShadowedAtlasImage extends AtlasImage {

		private final float shadowAlpha;
		private final float shadowOffset;

		public ShadowedAtlasImage(TextureAtlas.AtlasRegion region, float shadowAlpha, float shadowOffset) {
			super(region);
			this.shadowAlpha = shadowAlpha;
			this.shadowOffset = shadowOffset;
		}

		@Override
		public void draw(Batch batch, float parentAlpha) {
			if (shadowAlpha != 0) {
				// The shadow is offset right by shadowOffset and down by the same amount.
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, shadowAlpha, shadowOffset, -shadowOffset);
			}
			super.draw(batch, parentAlpha);
		}
	}
}
