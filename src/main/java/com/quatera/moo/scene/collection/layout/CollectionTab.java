/*
 * Makes one collection tab button for each Type: a shadowed base, a type-specific icon and a
 * localized label. Clicking a tab asks the scene to switch to that type's component. The nested
 * Type enum holds all per-category data and behavior: icon, scale and offsets, label key, reward
 * text, maximum and current star counts, star image and display order. CollectionManager and the
 * static data holders supply the star and order values by each type's index.
 */
package com.quatera.moo.scene.collection.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CharaImage;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.CollectionDataHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.HomeDataManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.collection.CollectionModel;
import com.quatera.moo.scene.collection.CollectionScene;

public class CollectionTab extends CommonButton {
	private final Type type;
	private final CollectionScene scene;
	private final Array<Disposable> disposeItem = new Array<>();

	public CollectionTab(RootStage rootStage, Type type, CollectionScene scene) {
		super(rootStage);
		this.type = type;
		this.scene = scene;
		// Sets the sound played by the base button for this tab, a selection effect.
		this.se = "se/select.wav";
	}


	@Override
	public void init() {
		super.init();
		// The button grows 1.2 in both axes, and the X scale of image, shadow, base and label is
		// divided by 1.2. Within the button these parts therefore keep their width and grow only
		// in height, while the icon grows both ways.
		setScale(getScaleX() * 1.2F);
		image.setScaleX(image.getScaleX() / 1.2F);
		shadow.setScaleX(shadow.getScaleX() / 1.2F);

		TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		AtlasImage img1 = new AtlasImage(common.findRegion("common_icon_base3")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				// The shadow is drawn before super.draw so the image sits on top of it; every icon
				// below does the same.
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.33F, 5, -5);
				super.draw(batch, parentAlpha);
			}
		};
		imageGroup.addActor(img1);
		img1.setScaleX(img1.getScaleX() / 1.2F);
		PositionUtil.setCenter(img1, 0, 0);

		Actor img2 = type.getIconImage(rootStage);
		// CHARA overrides getScale, so its icon uses CharaImage.BASE_SCALE rather than the 1F
		// passed to its constant.
		img2.setScale(type.getScale());
		imageGroup.addActor(img2);
		PositionUtil.setAnchor(img2, Align.bottomLeft, type.getOffsetX(), type.getOffsetY());


		TextObject tf = new TextObject(rootStage, 256, 64);
		tf.setFont(1);
		// The label is tracked here so dispose releases it with the tab.
		disposeItem.add(tf);
		String tabName = LocalizeHolder.INSTANCE.getText(type.getLocalizeKey());
		tf.setText(tabName, 31F, 0, Color.BLACK, -1);
		imageGroup.addActor(tf);
		tf.setScale(tf.getScaleX() / 1.2F);
		// The label is shifted 25 to the right of center, to the right of the icon anchored at the
		// bottom left.
		PositionUtil.setAnchor(tf, Align.center, 25, 0);
	}


	@Override
	public void dispose() {
		for (Disposable disposable : disposeItem) {
			disposable.dispose();
		}
	}

	@Override
	public void onClick() {
		// The scene receives this tab's Type and picks the component to show.
		scene.switchComponent(type);
	}

	public enum Type {
		CHARA(0, 1F, -50F, -20F, "pt_character", 0) {
			@Override
			Actor getIconImage(RootStage rootStage) {
				TextureAtlas chara = rootStage.assetManager.get(TextureAtlasConstants.CHARA, TextureAtlas.class);
				return new AtlasImage(chara.findRegion("7-6-1")) {
					@Override
					public void draw(Batch batch, float parentAlpha) {
						ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.33F, 5, -5);
						super.draw(batch, parentAlpha);
					}
				};
			}

			@Override
			public float getScale() {
				return CharaImage.BASE_SCALE;
			}

			@Override
			public String getRewardText(String value) {
				return LocalizeHolder.INSTANCE.getText("in_text4", value);
			}

			@Override
			public int getMaxStar(CollectionModel model) {
				return model.charaModels.size;
			}

			@Override
			public Star getStar(RootStage rootStage) {
				return Star.largeYellow(rootStage);
			}
		},
		DECO(1, 5.25F / TextureAtlasConstants.SCALE, 8f, -15F, "pt_deco_n", 1) {
			@Override
			Actor getIconImage(RootStage rootStage) {
				TextureAtlas deco = rootStage.assetManager.get(TextureAtlasConstants.DECO, TextureAtlas.class);
				return new AtlasImage(deco.findRegion("10008-1-2")) {
					@Override
					public void draw(Batch batch, float parentAlpha) {
						ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.33F, 5, -5);
						super.draw(batch, parentAlpha);
					}
				};
			}

			@Override
			public String getRewardText(String value) {
				return LocalizeHolder.INSTANCE.getText("in_text5", value);
			}

			@Override
			public int getMaxStar(CollectionModel model) {
				return model.decoModels.size;
			}

			@Override
			public Star getStar(RootStage rootStage) {
				return Star.largeBlue(rootStage);
			}
		},
		ROULETTE(2, 2.1000001F / TextureAtlasConstants.SCALE, 8f, 0F, "pt_deco_r", 2) {
			@Override
			Actor getIconImage(RootStage rootStage) {
				TextureAtlas deco = rootStage.assetManager.get(TextureAtlasConstants.DECO, TextureAtlas.class);
				return new AtlasImage(deco.findRegion("2003")) {
					@Override
					public void draw(Batch batch, float parentAlpha) {
						ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.33F, 5, -5);
						super.draw(batch, parentAlpha);
					}
				};
			}

			@Override
			public String getRewardText(String value) {
				return LocalizeHolder.INSTANCE.getText("in_text10", value);
			}

			@Override
			public int getMaxStar(CollectionModel model) {
				// Unlike the other types, the roulette maximum comes from static collection data
				// keyed by the roulette tab index (2), not from the model.
				return CollectionDataHolder.INSTANCE.findMaxStarByTabId(Type.ROULETTE.index);
			}

			@Override
			public Star getStar(RootStage rootStage) {
				return Star.largeRed(rootStage);
			}
		},
		AWARD(3, 1F, 28F, 15F, "pt_award", 4) {
			@Override
			Actor getIconImage(RootStage rootStage) {
				return Star.largeGreen(rootStage);
			}

			@Override
			public String getRewardText(String value) {
				return LocalizeHolder.INSTANCE.getText("in_text6", value);
			}

			@Override
			public int getMaxStar(CollectionModel model) {
				// Each award counts for three stars, so 10 award models give a maximum of 30.
				return model.awardModels.size * 3;
			}

			@Override
			public Star getStar(RootStage rootStage) {
				return Star.largeGreen(rootStage);
			}

			@Override
			public int getOrders(GameData gameData) {
				// The award tab's order depends on player level: below room_unlock_lv it reports
				// 3, otherwise 4, the value passed to its constant.
				return gameData.coreData.lv < SettingHolder.INSTANCE.getSetting().room_unlock_lv ? 3 : 4;
			}
		},
		HOME(4, 4.9F / TextureAtlasConstants.SCALE, 0F, 3F, "pt_deco_h", 3) {
			@Override
			Actor getIconImage(RootStage rootStage) {
				TextureAtlas deco = rootStage.assetManager.get(TextureAtlasConstants.HOME_DECO, TextureAtlas.class);
				return new AtlasImage(deco.findRegion("h300103")) {
					@Override
					public void draw(Batch batch, float parentAlpha) {
						ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.33F, 5, -5);
						super.draw(batch, parentAlpha);
					}
				};
			}

			@Override
			public String getRewardText(String value) {
				return LocalizeHolder.INSTANCE.getText("in_text11", value);
			}

			@Override
			public int getMaxStar(CollectionModel model) {
				return HomeDataManager.getMaxHomeCount(model.gameData);
			}

			@Override
			public Star getStar(RootStage rootStage) {
				return Star.largePink(rootStage);
			}
		};

		/**
		 * index is the key CollectionManager uses for this type's star counts; ROULETTE also uses
		 * it as the tab id for its maximum.
		 */
		public final int index;

		private final float scale;
		private final float offsetX;
		private final float offsetY;
		private final String localizeKey;
		/**
		 * orders is the display position given to the constructor. AWARD overrides getOrders, but
		 * findByOrders reads this stored field directly.
		 */
		private int orders;

		Type(int index, float scale, float offsetX, float offsetY, String localizeKey, int oders) {
			this.index = index;
			this.scale = scale;
			this.offsetX = offsetX;
			this.offsetY = offsetY;
			this.localizeKey = localizeKey;
			this.orders = oders;
		}

		public int getStarCount(GameData gameData) {
			return CollectionManager.getStar(gameData, index);
		}

		public int getStarDisplayCount(GameData gameData) {
			return CollectionManager.getStarDisplay(gameData, index);
		}

		abstract Actor getIconImage(RootStage rootStage);

		public float getScale() {
			return scale;
		}

		public float getOffsetX() {
			return offsetX;
		}

		public float getOffsetY() {
			return offsetY;
		}

		public String getLocalizeKey() {
			return localizeKey;
		}

		public abstract String getRewardText(String value);

		public abstract int getMaxStar(CollectionModel model);

		public abstract Star getStar(RootStage rootStage);

		public int getOrders(GameData gameData) {
			return orders;
		}

		/**
		 * Returns the first type whose stored orders equals the argument, or null if none does. It
		 * ignores AWARD's level-based getOrders, so 3 maps to HOME and 4 to AWARD.
		 */
		public static Type findByOrders(int orders) {
			for (Type type : values()) {
				if (type.orders == orders) {
					return type;
				}
			}
			return null;
		}
	}
}
