/*
 * Builds a small badge for one bonus reward. The constructor picks or builds the reward's picture
 * from item.presentType and item.presentCode. init, called separately, lays a shadowed base image
 * under that picture, shrinks the picture to fit the base's bounds and anchors it the same way as
 * the base. When the reward quantity is above one, a delayed action adds an edged "×N" label
 * placed according to the Mode. The amount label is created in the constructor but only attached
 * when shown, so dispose releases it directly.
 */
package com.quatera.moo.scene.purchase.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.moo.api.campaign.model.BonusItem;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.component.EdgingTextObject;
import com.quatera.moo.component.GeneralIcon;
import com.quatera.moo.component.home.HomeBgDecoImage;
import com.quatera.moo.component.home.HomeDecoImage;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

public class BonusIcon extends AbstractComponent {

	/** トップステージの参照 */
	private final RootStage rootStage;
	/** 付与ボーナス項目 */
	private final BonusItem item;
	/** 表示モード */
	private final Mode mode;

	/** 数量表示用ラベル */
	private final EdgingTextObject amount;
	/** アイコン */
	private final Actor image;
	
	/** 表示モード */
	public enum Mode {
		/**
		 * Chooses where init places the quantity label. The two-argument constructor uses BOTTOM,
		 * and any mode other than RIGHT or TOP gets the BOTTOM placement.
		 */
		BOTTOM, TOP, RIGHT, 
	}

	/**
	 * コンストラクタ
	 *
	 * @param rootStage トップステージの参照
	 * @param item 付与ボーナス項目
	 */
	public BonusIcon(final RootStage rootStage, final BonusItem item) {
		this(rootStage, item, Mode.BOTTOM);
	}
	
	/**
	 * コンストラクタ
	 *
	 * @param rootStage トップステージの参照
	 * @param item 付与ボーナス項目
	 * @param mode 表示モード
	 */
	public BonusIcon(final RootStage rootStage, final BonusItem item, final Mode mode) {
		// Every switch branch below must assign image exactly once. The default branch supplies a
		// plain Actor of zero size, so an unhandled presentType still yields a usable component
		// with nothing drawn for the reward.
		this.rootStage = rootStage;
		this.item = item;
		this.mode = mode;

		// Created with a 128×32 text area, but it is filled and added to the tree only in init,
		// and only when item.value exceeds 1.
		this.amount = new EdgingTextObject(rootStage, 128, 32);

		switch (item.presentType) {
		case 2: {
			final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			this.image = new AtlasImage(atlas.findRegion("common_icon_XP"));
			// Shrinks to 90% of the current scale. init may shrink it further if the picture is
			// still larger than the base's bounds.
			this.image.setScale(this.image.getScaleX() * 0.9f);
			break;
		}

		case 3: { // コイン
			final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			this.image = new AtlasImage(atlas.findRegion("common_icon_money1"));
			break;
		}

		case 4: { // 紅玉
			final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			this.image = new AtlasImage(atlas.findRegion("common_icon_money2"));
			break;
		}

		case 5:
		case 7:
		case 8:
		case 12:
		case 18: { // ドロップアイテム, 素材, 家具イベントアイテム
			final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
			// The region name is built from the code as a string. For example, presentCode "123"
			// looks up region "item123", with no integer parsing.
			this.image = new AtlasImage(atlas.findRegion("item" + item.presentCode));
			this.image.setScale(this.image.getScaleX() * 0.9f);
			break;
		}

		case 6: { // デコ
			// The deco is wrapped in a Group sized to the deco, so init measures and scales the
			// group rather than the deco itself.
			final Group g = new Group();
			this.image = g;

			// If presentCode is not an integer, the failure is only logged and id stays 0, so a
			// picture is still created with id 0. The same fallback applies in the later parsed
			// cases.
			int id = 0;
			try {
				id = Integer.parseInt(item.presentCode);
			} catch (final NumberFormatException ex) {
				Logger.debug("Failed to parse presentCode as deco ID", ex);
			}
			final DecoImage deco = DecoImage.create(rootStage.assetManager, id);
			g.addActor(deco);
			g.setSize(deco.getWidth(), deco.getHeight());
			PositionUtil.setAnchor(deco, 4, 0, 0);
			break;
		}

		case 9: { // ハピルク
			final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
			this.image = new AtlasImage(atlas.findRegion("item10021"));
			this.image.setScale(this.image.getScaleX() * 0.9f);
			break;
		}

		case 10: { // グリーティング
			final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
			this.image = new AtlasImage(atlas.findRegion("item10022"));
			this.image.setScale(this.image.getScaleX() * 0.9f);
			break;
		}

		case 11: { // クランチケット
			final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			this.image = new AtlasImage(atlas.findRegion("common_icon_ticket"));
			break;
		}

		case 13: { // ホームデコ家具
			final Group g = new Group();
			this.image = g;

			int id = 0;
			try {
				id = Integer.parseInt(item.presentCode);
			} catch (final NumberFormatException ex) {
				Logger.debug("Failed to parse presentCode as home deco ID", ex);
			}
			final HomeDecoImage deco = HomeDecoImage.createHomeDecoImage(rootStage.assetManager, id);
			g.addActor(deco);
			g.setSize(deco.getWidth(), deco.getHeight());
			PositionUtil.setAnchor(deco, 4, 0, 0);
			break;
		}

		case 14: { // ホーム背景
			int id = 0;
			try {
				id = Integer.parseInt(item.presentCode);
			} catch (final NumberFormatException ex) {
				Logger.debug("Failed to parse presentCode as home bg deco ID", ex);
			}
			this.image = HomeBgDecoImage.createHomeDecoImage(rootStage.assetManager, id);
			break;
		}

		case 16: {
			int id = 0;
			try {
				id = Integer.parseInt(item.presentCode);
			} catch (final NumberFormatException ex) {
				Logger.debug("Failed to parse presentCode as home bg deco ID", ex);
			}
			// Builds a GeneralIcon of type ICON from the parsed id, with size factor 1.5 and flag
			// true, and leaves it at its own scale.
			this.image = new GeneralIcon(rootStage, GeneralIcon.IconType.ICON, id, 1.5f, true);
			break;
		}

		default:
			this.image = new Actor();
		}
	}

	@Override
	public void init() {
		// The base is drawn at 40% scale with its shadow painted first. This component is sized to
		// that scaled base plus 5 units in each direction, and those bounds are what the reward
		// picture is fitted into below. For example, a 200×150 base gives a size of 85×65.
		final TextureAtlas firstcamp = rootStage.assetManager.get("image/firstcamp.txt", TextureAtlas.class);
		final AtlasImage img = new AtlasImage(firstcamp.findRegion("firstcamp_pop_deco_base")) {
			@Override
			public void draw(final Batch batch, final float parentAlpha) {
				ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.5f, 4.5f, -4f);
				super.draw(batch, parentAlpha);
			}
		};
		addActor(img);
		img.setScale(img.getScaleX() * 0.4f);
		setSize(img.getWidth() * img.getScaleX() + 5, img.getHeight() * img.getScaleY() + 5);
		PositionUtil.setAnchor(img, 1, 0, 0);

		addActor(this.image);
		final float w = this.image.getWidth();
		final float h = this.image.getHeight();
		final float boundW = getWidth();
		final float boundH = getHeight();
		// Only the longer unscaled side is compared with its bound, and the new scale is the old
		// scale × bound / side. For example, a 120×80 item picture at scale 0.9 with an 85-wide
		// bound becomes 0.9 × 85 / 120 = 0.6375, so it draws 76.5 wide.
		if (w > h) {
			if (w > boundW) {
				this.image.setScale(this.image.getScaleX() / w * boundW);
			}
		} else {
			if (h > boundH) {
				this.image.setScale(this.image.getScaleY() / h * boundH);
			}
		}
		PositionUtil.setAnchor(this.image, 1, 0, 0);

		// The label is attached through a 0.1-second delayed action on this component, so it
		// appears on a later act pass rather than during init.
		if (this.item.value > 1) {
			addAction(Actions.delay(0.1f, Actions.run(new Runnable() {
				@Override
				public void run() {
					addActor(BonusIcon.this.amount);
					BonusIcon.this.amount.setFont(2);
					BonusIcon.this.amount.setColor(Color.BLACK);
					BonusIcon.this.amount.setEdgeColor(Color.WHITE);
					// For value 3 this yields "×3".
					final String text = String.format("×%d", BonusIcon.this.item.value);
					BonusIcon.this.amount.setText(text, 26, 0, -1);
					BonusIcon.this.amount.setScale(BonusIcon.this.amount.getScaleX() * 1.1f);
					// Offsets are derived from the width set in init. With width 85, RIGHT uses x
					// 58.75, while TOP and BOTTOM use x 37.5 with opposite y offsets.
					switch (BonusIcon.this.mode) {
					case RIGHT:
						PositionUtil.setAnchor(BonusIcon.this.amount, 1, getWidth() * 0.75f - 5, -5);
						break;
					case TOP:
						PositionUtil.setAnchor(BonusIcon.this.amount, 2, getWidth() / 2f - 5, 5);
						break;
					default:
						PositionUtil.setAnchor(BonusIcon.this.amount, 4, getWidth() / 2f - 5, -5);
						break;
					}
				}
			})));
		}
	}

	@Override
	public void dispose() {
		// amount is disposed here directly because, when value is 1 or less, it is never added as
		// a child.
		super.dispose();
		this.amount.dispose();
	}

}
