/*
 * Builds a 64x64 icon for a currency, item, decoration, social icon, home decoration, home
 * background or square-shop decoration, choosing the image from IconType and id. Each setup method
 * adds one actor to imageGroup and fits it inside the 64x64 box with its aspect ratio kept. The
 * group then gets defaultScale. When useShadow is set, draw renders the group once more beforehand
 * as a darkened, offset copy.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.home.HomeBgDecoImage;
import com.quatera.moo.component.home.HomeDecoImage;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.SquareShop;
import com.quatera.moo.entity.staticdata.SquareShopHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ProfileManager;

public class GeneralIcon extends Group {
	private final RootStage rootStage;
	private final IconType iconType;
	private final float defaultScale;
	private final boolean useShadow;

	private Actor image;
	/**
	 * The fit scale sits on image while defaultScale sits on this group, so the two multiply. For
	 * example, a 128x96 region fits at 0.5, and with a defaultScale of 0.8 it shows at 0.4.
	 */
	private Group imageGroup = new Group();
	private final int id;

	public enum IconType {
		SHELL,
		RUBY,
		XP,
		TICKET,
		ITEM,
		DECO,
		HOME_DECO,
		HOME_BG,
		S_DECO,
		ICON
	}

	public GeneralIcon(RootStage rootStage, IconType iconType, int id, float defaultScale, boolean useShadow) {
		this.rootStage = rootStage;
		this.iconType = iconType;
		this.defaultScale = defaultScale;
		this.useShadow = useShadow;
		this.id = id;

		// The size is set before the switch because every setup method divides getWidth and
		// getHeight by the image size.
		this.setSize(64, 64);
		this.setOrigin(Align.center);
		this.addActor(imageGroup);
		this.imageGroup.setSize(this.getWidth(), this.getHeight());
		this.imageGroup.setOrigin(Align.center);

		// Each of the ten IconType constants has a case, so image is always assigned for a
		// non-null type.
		switch (iconType) {
		case RUBY:
			setupCommon("common_icon_money2");
			break;
		case SHELL:
			setupCommon("common_icon_money1");
			break;
		case XP:
			setupCommon("common_icon_XP");
			break;
		case TICKET:
			setupCommon("common_icon_ticket");
			break;
		case ITEM:
			setupItem(id);
			break;
		case DECO:
			setupDeco(id);
			break;
		case ICON:
			setupIcon(id);
			break;
		case HOME_DECO:
			setupHomeDeco(id);
			break;
		case HOME_BG:
			setupHomeBgDeco(id);
			break;
		case S_DECO:
			setupSquareDeco(id);
			break;
		}
		this.imageGroup.setScale(defaultScale);
	}

	/**
	 * Takes the smaller of the two ratios so both sides fit. For example, 128x96 gives 0.5 and
	 * 0.667, so 0.5 is used.
	 */
	private void setupCommon(String key) {
		final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		TextureAtlas.AtlasRegion region = atlas.findRegion(key);
		float scaleX = this.getWidth() / region.getRegionWidth();
		float scaleY = this.getHeight() / region.getRegionHeight();
		float scale = scaleX;
		if (scaleX > scaleY) {
			scale = scaleY;
		}
		this.image = new AtlasImage(region);
		this.imageGroup.addActor(this.image);
		PositionUtil.setCenter(this.image, 0, 0);
		this.image.setScale(scale);
	}

	private void setupItem(int id) {
		final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
		// The region name is "item" followed by the id, for example "item42". The ITEM atlas must
		// already be loaded in the asset manager.
		TextureAtlas.AtlasRegion region = atlas.findRegion("item" + id);
		float scaleX = this.getWidth() / region.getRegionWidth();
		float scaleY = this.getHeight() / region.getRegionHeight();
		float scale = scaleX;
		if (scaleX > scaleY) {
			scale = scaleY;
		}
		this.image = new AtlasImage(region);
		this.imageGroup.addActor(this.image);
		PositionUtil.setCenter(this.image, 0, 0);
		this.image.setScale(scale);
	}

	private void setupDeco(int id) {
		DecoImage deco = DecoImage.create(rootStage.assetManager, id);
		// The DecoImage comes back already scaled, so dividing by its scale recovers the unscaled
		// size. For example, a width of 50 at scale 0.5 becomes 100. setSize then lets the fit
		// scale replace the image's own scale.
		float decoW = deco.getWidth() / deco.getScaleX();
		float decoH = deco.getHeight() / deco.getScaleY();

		float scaleX = this.getWidth() / decoW;
		float scaleY = this.getHeight() / decoH;
		float scale = scaleX;
		if (scaleX > scaleY) {
			scale = scaleY;
		}
		deco.setSize(decoW, decoH);
		this.image = deco;
		this.imageGroup.addActor(this.image);
		PositionUtil.setAnchor(this.image, 1, 0, 0);
		this.image.setScale(scale);
	}

	private void setupIcon(int id) {
		final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.SOCIAL_ICON, TextureAtlas.class);
		TextureAtlas.AtlasRegion region = atlas.findRegion("icon" + id);
		// Ids with no region, or ids ProfileManager marks as disabled, fall back to the "icon9999"
		// region.
		if (region == null || ProfileManager.isDisabledIcon(id)) {
			region = atlas.findRegion("icon9999");
		}
		float scaleX = this.getWidth() / region.getRegionWidth();
		float scaleY = this.getHeight() / region.getRegionHeight();
		float scale = scaleX;
		if (scaleX > scaleY) {
			scale = scaleY;
		}
		this.image = new AtlasImage(region);
		this.imageGroup.addActor(this.image);
		PositionUtil.setCenter(this.image, 0, 0);
		this.image.setScale(scale);
	}

	private void setupHomeDeco(int id) {
		HomeDecoImage deco = HomeDecoImage.createHomeDecoImage(rootStage.assetManager, id);

		// Unlike setupDeco, the width and height are used as returned, with no correction for
		// scale.
		float scaleX = this.getWidth() / deco.getWidth();
		float scaleY = this.getHeight() / deco.getHeight();
		float scale = scaleX;
		if (scaleX > scaleY) {
			scale = scaleY;
		}
		this.image = deco;
		this.imageGroup.addActor(this.image);
		PositionUtil.setAnchor(this.image, 1, 0, 0);
		this.image.setScale(scale);
	}

	private void setupHomeBgDeco(int id) {
		HomeBgDecoImage deco = HomeBgDecoImage.createHomeDecoImage(rootStage.assetManager, id);

		float scaleX = this.getWidth() / deco.getWidth();
		float scaleY = this.getHeight() / deco.getHeight();
		float scale = scaleX;
		if (scaleX > scaleY) {
			scale = scaleY;
		}
		this.image = deco;
		this.imageGroup.addActor(this.image);
		PositionUtil.setAnchor(this.image, 1, 0, 0);
		this.image.setScale(scale);
	}
	private void setupSquareDeco(int id) {
		SquareShop squareShop = SquareShopHolder.INSTANCE.findById(id);
		// The thumbnail is built from the shop entry's own id, looked up from the given id.
		SquareDecoThumbImage deco = new SquareDecoThumbImage(rootStage.assetManager, squareShop.id);

		float scaleX = this.getWidth() / deco.getWidth();
		float scaleY = this.getHeight() / deco.getHeight();
		float scale = scaleX;
		if (scaleX > scaleY) {
			scale = scaleY;
		}
		this.image = deco;
		this.imageGroup.addActor(this.image);
		PositionUtil.setAnchor(this.image, 1, 0, 0);
		this.image.setScale(scale);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Saves the image colour and the group position, tints the image black at half of
		// parentAlpha, and shifts the group by (+3, -3) for one draw. It then restores both before
		// the normal draw. The colour is copied because getColor returns the actor's own Color
		// object, which setColor overwrites. A new Color is allocated each frame.
		if (useShadow) {
			final float x = imageGroup.getX();
			final float y = imageGroup.getY();
			final Color color = new Color(image.getColor());
			image.setColor(0, 0, 0, 0.5f * parentAlpha);
			this.imageGroup.setPosition(x + 3, y - 3);
			super.draw(batch, parentAlpha);
			this.imageGroup.setPosition(x, y);
			image.setColor(color);
		}
		super.draw(batch, parentAlpha);
	}

	/**
	 * The actor chosen by the setup method for this icon's type, scaled to fit but without
	 * defaultScale.
	 */
	public Actor getImage() {
		return image;
	}

}
