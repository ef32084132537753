/*
 * Builds the view pieces that differ between the FARM and HOME recycle tabs: the image for one
 * deco copy, the tab icon, the text shown when nothing can be recycled, and which tab comes next.
 * The public static methods map a category to its constant through getLogicOf and delegate to it,
 * sending FARM to FARM_DECO and HOME to HOME_DECO. Tab order alternates, because each constant's
 * next() names the other category. Each constant builds its icon once and keeps it in a field for
 * reuse.
 */
package com.quatera.moo.scene.purchase.recycle.model;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.component.home.HomeBgDecoImage;
import com.quatera.moo.component.home.HomeDecoImage;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.scene.purchase.recycle.model.RecyclableDecoType.RecyclableDecoTypeCategory;

/**
 * デコのタイプによって異なるビュー周りの処理を実装
 */
public enum RecyclableDecoPresentationLogic {
	/**
	 * 牧場デコレーション
	 */
	FARM_DECO {
		@Override
		Actor createDecoImage(final RecyclableDecoModel model, final AssetManager assetManager) {
			final DecoImage decoImage = DecoImage.create(assetManager, model.id);

			// The wrapper forwards setColor to the image because scene2d passes only the parent's
			// alpha, not its color, to children when drawing; without this override, tinting the
			// returned actor would leave the image untinted.
			final Group actor = new Group() {
				@Override
				public void setColor(final Color color) {
					super.setColor(color);
					decoImage.setColor(color);
				}
			};
			// The wrapper is sized from the image's unscaled width and height before the image is
			// added and anchored.
			actor.setSize(decoImage.getWidth(), decoImage.getHeight());
			actor.addActor(decoImage);

			PositionUtil.setAnchor(decoImage, 4, 0, 0);

			return actor;
		}

		@Override
		Actor createIconImage(final AssetManager assetManager) {
			// The icon has two layers: the base, added first, is drawn beneath the cloud. The
			// group takes the base's scaled size, 1.45 times its region size, so both layers can
			// be centered on it.
			final Group actor = new Group();
			final TextureAtlas atlas = assetManager.get("image/home_ui.txt", TextureAtlas.class);
			final AtlasImage grayBase = new AtlasImage(atlas.findRegion("home_common_icon_base1"));
			final AtlasImage cloud = new AtlasImage(atlas.findRegion("home_button_in"));

			grayBase.setScale(1.45f);
			cloud.setScale(1.45f);

			actor.addActor(grayBase);
			actor.addActor(cloud);
			actor.setSize(grayBase.getWidth() * grayBase.getScaleX(), grayBase.getHeight() * grayBase.getScaleY());

			PositionUtil.setCenter(grayBase, 0f, 0f);
			PositionUtil.setCenter(cloud, 0f, 3f);

			return actor;
		}

		@Override
		RecyclableDecoTypeCategory next() {
			return RecyclableDecoTypeCategory.HOME;
		}

		@Override
		String getNoRecyclableText() {
			return LocalizeHolder.INSTANCE.getText("recycle_text6");
		}
	},
	/** 家間デコ */
	HOME_DECO {
		@Override
		Actor createDecoImage(final RecyclableDecoModel model, final AssetManager assetManager) {
			final Actor decoImage = createSimpleDecoImage(model, assetManager);

			final Group actor = new Group() {
				@Override
				public void setColor(final Color color) {
					super.setColor(color);
					decoImage.setColor(color);
				}
			};
			// Unlike the farm wrapper, this size includes the image's scale, so the wrapper
			// matches the image's scaled size.
			actor.setSize(decoImage.getWidth() * decoImage.getScaleX(), decoImage.getHeight() * decoImage.getScaleY());
			actor.addActor(decoImage);
			PositionUtil.setAnchor(decoImage, 4, 0, 0);

			return actor;
		}

		private Actor createSimpleDecoImage(final RecyclableDecoModel model, final AssetManager assetManager) {
			final Actor decoImage;
			// The HOME category covers two deco types that need different image builders. A model
			// of any other type, such as LIMIT, is rejected, although createDecoImageOf only sends
			// HOME-category models here.
			if (model.type == RecyclableDecoType.HOME_DECO) {
				decoImage = HomeDecoImage.createHomeDecoImage(assetManager, model.id);
			}
			else if (model.type == RecyclableDecoType.HOME_BG) {
				decoImage = HomeBgDecoImage.createHomeDecoImage(assetManager, model.id);
			}
			else {
				throw new IllegalArgumentException("unknown type");
			}
			return decoImage;
		}

		@Override
		Actor createIconImage(final AssetManager assetManager) {
			final Group actor = new Group();
			final TextureAtlas atlas = assetManager.get("image/common.txt", TextureAtlas.class);
			final AtlasImage grayBase = new AtlasImage(atlas.findRegion("home_common_icon_base2"));
			final AtlasImage cloud = new AtlasImage(atlas.findRegion("home_button_out"));

			grayBase.setScale(1.45f);
			cloud.setScale(1.40f);

			actor.addActor(grayBase);
			actor.addActor(cloud);
			actor.setSize(grayBase.getWidth() * grayBase.getScaleX(), grayBase.getHeight() * grayBase.getScaleY());

			PositionUtil.setCenter(grayBase, 0f, 0f);
			PositionUtil.setCenter(cloud, 0f, 6f);

			return actor;
		}

		@Override
		RecyclableDecoTypeCategory next() {
			return RecyclableDecoTypeCategory.FARM;
		}

		@Override
		String getNoRecyclableText() {
			return LocalizeHolder.INSTANCE.getText("recycle_text7");
		}
	};

	/** タイプ単位のキャッシュ */
	private Actor iconImage;

	/**
	 * このタイプのアイコン画像があればそれを、なければ新しく生成して返す
	 * このタイプは同時に複数個所では使わない前提
	 */
	private Actor getIconImage(final AssetManager assetManager) {
		// Every caller shares the one actor held by this constant. A scene2d Actor has a single
		// parent, so adding it to a second group removes it from the first.
		if (iconImage == null) {
			this.iconImage = createIconImage(assetManager);
		}
		return iconImage;
	}

	private static RecyclableDecoPresentationLogic getLogicOf(RecyclableDecoTypeCategory typeCategory) {
		// Returns null for any category other than FARM or HOME.
		return RecyclableDecoTypeCategory.FARM == typeCategory ? FARM_DECO :
				RecyclableDecoTypeCategory.HOME == typeCategory ? HOME_DECO : null;
	}

	public static Actor createDecoImageOf(final RecyclableDecoModel model, final AssetManager assetManager) {
		return getLogicOf(model.type.category).createDecoImage(model, assetManager);
	}

	public static Actor getIconImageOf(final RecyclableDecoTypeCategory typeCategory, final AssetManager assetManager) {
		return getLogicOf(typeCategory).getIconImage(assetManager);
	}

	/** 次のタブ種別を返す */
	public static RecyclableDecoTypeCategory getNextType(final RecyclableDecoTypeCategory typeCategory) {
		return getLogicOf(typeCategory).next();
	}

	public static String getNoRecyclaleText(final RecyclableDecoTypeCategory typeCategory) {
		return getLogicOf(typeCategory).getNoRecyclableText();
	}

	/**
	 * デコのタイプごとに任意のコンポーネントを組み立てて返す
	 * @param model デコのモデル
	 * @param assetManager アセットマネージャー
	 * @return デコのビューコンポーネント
	 */
	abstract Actor createDecoImage(RecyclableDecoModel model, AssetManager assetManager);

	/**
	 * タイプに対応したアイコン画像を作って返す
	 * @param assetManager アセットマネージャー
	 * @return アイコン画像のコンポーネント
	 */
	abstract Actor createIconImage(AssetManager assetManager);

	/** このタイプの「リサイクルできるデコがないとき」の文章を返す */
	abstract String getNoRecyclableText();

	/**
	 * 次に表示するべきタブのタイプを返す
	 * @return このタイプの次に表示するべきタブのタイプ
	 */
	abstract RecyclableDecoTypeCategory next();
}
