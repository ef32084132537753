/*
 * Builds the welcome-package purchase dialog and tears it down. init loads the dialog's atlas set
 * and blocks until it is ready, then builds a window group sized to the background image. Into
 * that window it places the header and info images (Japanese or English variants), one icon per
 * package from the inherited model, a buy button that calls buy(), and a close button. It scales
 * the whole window last. dispose unloads the same atlas set, so each init must be matched by one
 * dispose.
 */
package com.quatera.moo.scene.purchase.welcome;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.WelcomePackageManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.purchase.welcome.layout.WelcomePackageItemIcon;

public class WelcomePackagePurchaseDialog extends PackagePurchaseDialog {

	/**
	 * The red, green and blue values are written as 0–255 bytes and divided by 255 to get libGDX's
	 * 0–1 range; alpha is opaque.
	 */
	private static final Color TEXT_COLOR = new Color(0xAF / 255f, 0x13 / 255f, 0x1B / 255f, 1f);

	public WelcomePackagePurchaseDialog(final RootStage rootStage, final FarmScene farmScene) {
		super(rootStage, farmScene, WelcomePackageManager.Type.welcome);
	}

	@Override
	protected void init(final Group contentLayer) {
		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.WELCOME_PACKAGE_PURCHASE);
		// Blocks until the queued atlases are loaded, because the assetManager.get calls below
		// throw if an asset is not loaded yet.
		rootStage.assetManager.finishLoading();

		final TextureAtlas firstcamp = rootStage.assetManager.get("image/firstcamp.txt", TextureAtlas.class);
		// Every language other than JA falls back to the "en" image regions.
		final String suffix = rootStage.gameData.sessionData.lang == Lang.JA ? "ja" : "en";

		// ウィンドウ
		final Group window = new Group();
		contentLayer.addActor(window);
		{
			final TextureAtlas atlas = rootStage.assetManager.get("image/sale_pop_welcomepack_bg.txt", TextureAtlas.class);

			final AtlasImage img = new AtlasImage(atlas.getRegions().first()) {
				@Override
				public void draw(final Batch batch, final float parentAlpha) {
					// The shadow is drawn before super.draw so it ends up underneath the image.
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 3, -3);
					super.draw(batch, parentAlpha);
				}
			};
			// The window takes the background's scaled size before it is centred, so that centring
			// and all later top, center and topLeft anchors use the background's bounds.
			window.setSize(img.getWidth() * img.getScaleX(), img.getHeight() * img.getScaleY());

			PositionUtil.setCenter(window, 0, -30);
			window.addActor(img);
			PositionUtil.setCenter(img, 0, 0);
		}

		// TOPテキスト
		{
			final AtlasImage img = new AtlasImage(firstcamp.findRegion("sale_pop_welcomepack_top_" + suffix));
			window.addActor(img);
			PositionUtil.setAnchor(img, Align.top, 0, -25);
		}

		{
			final AtlasImage img = new AtlasImage(firstcamp.findRegion("sale_pop_welcomepack_info01_" + suffix));
			window.addActor(img);
			PositionUtil.setAnchor(img, Align.top, 0, -90);
		}

		// 1回限り
		{
			final AtlasImage img = new AtlasImage(firstcamp.findRegion("sale_icon_once_" + suffix)) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.4f, 2, -2);
					super.draw(batch, parentAlpha);
				}
			};
			window.addActor(img);
			PositionUtil.setAnchor(img, Align.topLeft, -2, -5);
		}

		// パッケージ
		{
			final Array<WelcomePackageItemIcon.IWelcomePackage> items = model.getPackages();
			final int len = items.size;
			for (int i = 0; i < len; i++) {
				final WelcomePackageItemIcon.IWelcomePackage item = items.get(i);
				final WelcomePackageItemIcon icon = new WelcomePackageItemIcon(rootStage, item);
				// Registered so the icon is disposed together with the dialog.
				autoDisposables.add(icon);
				window.addActor(icon);
				// The scale multiplies the icon's existing scale, and it must be set before w is
				// computed, because w reads getScaleX.
				icon.setScale(icon.getScaleX() * 0.8f);
				icon.showAmount();
				icon.showName();
				final float w = (icon.getWidth() + 3) * icon.getScaleX();
				// half uses integer division, so the row stays symmetric. For len=3, half=1 and
				// the odd correction is 0, which puts the icons at -w, 0 and w. For len=4, half=2
				// and the term adds 0.5, which puts them at -1.5w, -0.5w, 0.5w and 1.5w. An empty
				// package list draws nothing.
				final float half = len / 2;
				// 中央揃えで横に並べる
				PositionUtil.setCenter(icon, (i - half - 0.5f * (len % 2 - 1)) * w, 40f);
			}
		}

		{
			final AtlasImage img = new AtlasImage(firstcamp.findRegion("sale_pop_welcomepack_info02_" + suffix));
			window.addActor(img);
			PositionUtil.setAnchor(img, Align.center, 0, -115);
		}

		// 購入ボタン
		{
			final CommonSmallButton btn = new CommonSmallButton(rootStage) {
				@Override
				public void onClick() {
					WelcomePackagePurchaseDialog.this.buy();
				}
			};
			window.addActor(btn);
			{
				btn.setScale(1f);
				{
					// The image and its shadow share one scale, and the shadow's 7-unit offset is
					// scaled by the same factor so it stays proportional.
					final float scale = 0.72f;
					btn.image.setScale(scale);
					PositionUtil.setAnchor(btn.image, Align.center, 0, 0);
					btn.shadow.setScale(scale);
					PositionUtil.setAnchor(btn.shadow, Align.center, 7 * scale, -7 * scale);
				}

				PositionUtil.setAnchor(btn, Align.center, 0, -195);

				{
					final AtlasImage img = new AtlasImage(firstcamp.findRegion("sale_icon_base"));
					btn.imageGroup.addActor(img);
					PositionUtil.setAnchor(img, Align.center, 0, 2);
				}

				final TextObject to = new TextObject(rootStage, 256, 64);
				// Registered so the price text object is disposed with the dialog.
				autoDisposables.add(to);
				btn.imageGroup.addActor(to);
				to.setFont(0);
				{
					final float fontSize = 28;
					to.setText(getPriceString(), fontSize, 0, 128);
				}
				to.setColor(TEXT_COLOR);
				PositionUtil.setCenter(to, 0, 0);
			}
		}

		// 閉じるボタン
		{
			final CloseButton btn = new CloseButton(rootStage) {
				@Override
				public void onClick() {
					WelcomePackagePurchaseDialog.this.closeScene();
				}
			};
			{
				btn.setScale(btn.getScaleX() * 0.79f);
				btn.se = null;
			}
			window.addActor(btn);
			PositionUtil.setAnchor(btn, Align.topRight, 7, 10);
		}

		// Runs after every child is added and positioned, so the fitting step scales the finished
		// window as a single unit.
		adjustScaleToGameHeight(window);
	}

	@Override
	public void dispose() {
		// The parent is disposed first, and then the atlas set loaded in init is released.
		super.dispose();
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.WELCOME_PACKAGE_PURCHASE);
	}
}
