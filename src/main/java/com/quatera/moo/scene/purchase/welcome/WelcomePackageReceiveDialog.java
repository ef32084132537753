/*
 * Shows a window that lists the coupons just received, and triggers follow-up effects when it
 * closes. init loads the receive atlas set synchronously, runs the parent window setup, and then
 * adds decorations, a title panel, a centred row of coupon icons, and an OK button. Each Coupon is
 * copied into a WelcomePackage so the same item icon can be reused. Closing plays reward effects
 * (welcome type only), starts the roulette-ticket tutorial on the farm scene, and then closes.
 * dispose unloads the atlas set loaded in init.
 */
package com.quatera.moo.scene.purchase.welcome;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.api.mailbox.model.Coupon;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.constant.TicketType;
import com.quatera.moo.entity.remotedata.WelcomePackage;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.WelcomePackageManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.purchase.welcome.layout.WelcomePackageItemIcon;

public class WelcomePackageReceiveDialog extends CommonWindow {

	private final FarmScene farmScene;
	private final WelcomePackageManager.Type type;
	/**
	 * The constructor stores this array by reference; both init and showEffect iterate over it.
	 */
	private final Coupon[] coupons;

	public WelcomePackageReceiveDialog(final RootStage rootStage, final FarmScene farmScene, final WelcomePackageManager.Type type, final Coupon[] coupons) {
		super(rootStage, false);
		this.farmScene = farmScene;
		this.type = type;
		this.coupons = coupons;
	}

	@Override
	protected void init(final Group contentLayer) {
		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.WELCOME_PACKAGE_RECEIVE);
		// Loading must finish before the assetManager.get calls below, which throw for unloaded
		// assets.
		rootStage.assetManager.finishLoading();

		final TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		final TextureAtlas firstcamp = rootStage.assetManager.get("image/firstcamp.txt", TextureAtlas.class);

		// The parent's setup runs before any actor is added to window, which every later block
		// depends on.
		super.init(contentLayer);
		final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.ROULETTE, TextureAtlas.class);

		{
			final AtlasImage img = new AtlasImage(atlas.findRegion("roulette_popup_bg"));
			img.setScale(img.getScaleX() * 0.758f);
			window.addActor(img);
			PositionUtil.setCenter(img, -4, 20);
		}

		{
			final AtlasImage img = new AtlasImage(common.findRegion("LvUP_illust_flower1"));
			window.addActor(img);
			img.setScale(img.getScaleX() * 0.67f);
			PositionUtil.setAnchor(img, Align.topLeft, 58, -40);
		}

		{
			final AtlasImage img = new AtlasImage(common.findRegion("LvUP_illust_flower1"));
			window.addActor(img);
			// Mirrors the second flower so the two frame the window symmetrically.
			img.setFlip(true);
			img.setScale(img.getScaleX() * 0.67f);
			PositionUtil.setAnchor(img, Align.topRight, -64, -40);
		}

		// ポップアップ背景
		final Group g = new Group();
		{
			window.addActor(g);
			final AtlasImage img = new AtlasImage(firstcamp.findRegion("firstcamp_pop_base")) {
				@Override
				public void draw(final Batch batch, final float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.32f, 5, -5);
					super.draw(batch, parentAlpha);
				}
			};
			g.addActor(img);
			// The scale is non-uniform, so g is sized to the image's scaled bounds afterwards;
			// anchoring g to the window's top then uses its visible size.
			img.setScale(img.getScaleX() * 0.85f, img.getScaleY() * 0.65f);
			g.setSize(img.getWidth() * img.getScaleX(), img.getHeight() * img.getScaleY());
			PositionUtil.setAnchor(img, Align.center, 0, 0);
			PositionUtil.setAnchor(g, Align.top, -4, 17);
		}

		// タイトル下のエフェクト
		{
			final AtlasImage img = new AtlasImage(firstcamp.findRegion("itemback_get_title_effe"));
			g.addActor(img);
			PositionUtil.setCenter(img, 0, 0);
		}

		// タイトル
		{
			final String key;
			// JA uses the Japanese title region, and every other language uses the _en region.
			switch (rootStage.gameData.sessionData.lang) {
				case JA:
					key = "itemback_get_title";
					break;
				default:
					key = "itemback_get_title_en";
					break;
			}
			final AtlasImage img = new AtlasImage(firstcamp.findRegion(key)) {
				@Override
				public void draw(final Batch batch, final float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.6f, 3, -2);
					super.draw(batch, parentAlpha);
				}
			};
			g.addActor(img);
			PositionUtil.setCenter(img, 0, 0);
		}

		// アイテム表示
		{
			final int len = coupons.length;
			for (int i = 0; i < len; i++) {
				final Coupon coupon = coupons[i];
				final WelcomePackage welcomePackage = new WelcomePackage();
				welcomePackage.present_type = coupon.presentType;
				welcomePackage.present_code = coupon.presentCode;
				// Narrows coupon.value to int, because the icon model field is an int.
				welcomePackage.value = (int) coupon.value;
				final WelcomePackageItemIcon icon = new WelcomePackageItemIcon(rootStage, welcomePackage);
				window.addActor(icon);
				icon.setScale(icon.getScaleX() * 0.72f);
				icon.showAmount();
				final float w = (icon.getWidth() + 3) * icon.getScaleX();
				// This uses the same centring as the purchase dialog, shifted 5 units left and 10
				// down. For len=2, half=1 and the odd correction adds 0.5, which gives x = -0.5w-5
				// and 0.5w-5.
				final float half = len / 2;
				// 中央揃えで横に並べる
				PositionUtil.setCenter(icon, (i - half - 0.5f * (len % 2 - 1)) * w - 5, -10f);
			}
		}

		// OKボタン
		{
			final CommonButton btn = new CommonButton(rootStage) {
				@Override
				public void onClick() {
					WelcomePackageReceiveDialog.this.closeScene();
				}
			};
			window.addActor(btn);
			{
				btn.setScale(1);
				{
					// The button's size, its image group, image, shadow and touch area are all
					// scaled by the same X/Y factors and then recentred. This keeps the tappable
					// area matching the smaller graphic.
					final float scaleX = 0.65f;
					final float scaleY = 0.8f;
					btn.setSize(btn.getWidth() * scaleX, btn.getHeight() * scaleY);
					btn.imageGroup.setSize(btn.imageGroup.getWidth() * scaleX, btn.imageGroup.getHeight() * scaleY);
					btn.image.setScale(btn.image.getScaleX() * scaleX, btn.image.getScaleY() * scaleY);
					btn.shadow.setScale(btn.shadow.getScaleX() * scaleX, btn.shadow.getScaleY() * scaleY);
					btn.touchArea.setScale(btn.touchArea.getScaleX() * scaleX, btn.touchArea.getScaleY() * scaleY);
					PositionUtil.setCenter(btn.imageGroup, 0, 0);
					PositionUtil.setCenter(btn.image, 0, 0);
					PositionUtil.setCenter(btn.shadow, 5, -5);
					PositionUtil.setCenter(btn.touchArea, 0, 0);
				}

				PositionUtil.setAnchor(btn, Align.bottom, -4, 65);
				final float labelW;
				{
					final AtlasImage img = new AtlasImage(common.findRegion("common_icon_base6")) {
						@Override
						public void draw(final Batch batch, final float parentAlpha) {
							ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66f, 2, -1);
							super.draw(batch, parentAlpha);
						}
					};
					btn.imageGroup.addActor(img);
					img.setScale(img.getScaleX() * 0.63f);
					// The label's maximum width is the scaled base image width minus 20 units of
					// padding.
					labelW = img.getWidth() * img.getScaleX() - 20;
					PositionUtil.setCenter(img, 0, 3);
				}
				final TextObject to = new TextObject(rootStage, 256, 32);
				autoDisposables.add(to);
				btn.imageGroup.addActor(to);
				to.setFont(2);
				to.setColor(Color.BLACK);
				final String text = LocalizeHolder.INSTANCE.getText("w_ok", "");
				// setText returns the measured size, and size[0] is compared against the width
				// limit below.
				final int[] size = to.setText(text, 27, 0, -1);
				if (size[0] > labelW) {
					// This only shrinks the text, so it fits exactly into labelW. For example,
					// with size[0]=200, labelW=150 and scale 1, the new scale is 0.75. Shorter
					// text keeps its scale.
					to.setScale(to.getScaleX() / size[0] * labelW);
				}

				PositionUtil.setCenter(to, 0, 3);
			}
		}

	}

	/**
	 * For the welcome type, each coupon of type 2, 3, 4 or 11 starts a matching gain effect at the
	 * screen centre. delay goes up only for coupons that are handled, so the effects play
	 * staggered as 0, 1, 2 and so on, and other present types add no gap. Other package types show
	 * no effect.
	 */
	private void showEffect() {
		if (type == WelcomePackageManager.Type.welcome) {
			int delay = 0;
			for (final Coupon coupon : coupons) {
				final int value = (int) coupon.value;
				final int startX = RootStage.GAME_WIDTH / 2;
				final int startY = RootStage.GAME_HEIGHT / 2;
				switch (coupon.presentType) {
					case 2: // XP
						rootStage.effectLayer.showGetXp(farmScene, value, startX, startY, delay++);
						break;
					case 3: // シェル
						rootStage.effectLayer.showGetShell(farmScene, value, startX, startY, delay++);
						break;
					case 4: // ルビー
						rootStage.effectLayer.showGetRuby(farmScene, value, startX, startY, delay++);
						break;
					case 11: // ルーレットチケット
						rootStage.effectLayer.showGetTicket(farmScene, value, TicketType.roulette, startX, startY, delay++);
						break;
					default:
						break;
				}
			}
		}
	}

	@Override
	public void dispose() {
		// The parent is disposed before the atlas set loaded in init is released.
		super.dispose();
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.WELCOME_PACKAGE_RECEIVE);
	}

	@Override
	public void closeScene() {
		// Effects and the tutorial start before super.closeScene. The OK button also goes through
		// this path, because its onClick calls closeScene.
		showEffect();
		farmScene.startRouletteTicketTutorial();
		super.closeScene();
	}
}
