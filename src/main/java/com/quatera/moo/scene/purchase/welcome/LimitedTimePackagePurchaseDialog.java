/*
 * Builds and runs the purchase dialog for one limited-time package. init loads an atlas set, then
 * builds a window with a background, a title banner, texts, item icons, a price button, an
 * optional ticket exchange button and a close button; dispose unloads that atlas set. Pressing the
 * price button opens a shortage dialog when the model reports a positive shortfall, and otherwise
 * opens a confirmation dialog whose OK starts purchase. purchase shows the loading layer and
 * passes a success runnable and a failure runnable to the model. On success the price is deducted
 * and a receive dialog opens; on failure an error dialog opens, and once it is disposed the code
 * either marks an enclosing LimitedTimePackagesScene as errored or returns to the title.
 */
package com.quatera.moo.scene.purchase.welcome;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.mailbox.model.Coupon;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.component.dialog.ShortRubyDialog;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.TextureManager;
import com.quatera.moo.logic.WelcomePackageManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.purchase.spticket.SPTicketExchangeScene;
import com.quatera.moo.scene.purchase.spticket.model.SPTicketModel;
import com.quatera.moo.scene.purchase.welcome.layout.WelcomePackageItemIcon;
import com.quatera.moo.scene.purchase.welcome.model.LimitedTimePackagePurchaseModel;
import com.quatera.moo.scene.purchase.welcome.model.PackagePurchaseModel;

public class LimitedTimePackagePurchaseDialog extends PackagePurchaseDialog {
	/**
	 * This scene is the parent for the ticket exchange and shortage dialogs, and the starting
	 * point of the ancestor search after a network error.
	 */
	private final SceneObject baseScene;

	public LimitedTimePackagePurchaseDialog(RootStage rootStage, FarmScene farmScene, WelcomePackageManager.Type type, PackagePurchaseModel model,
			SceneObject baseScene) {
		super(rootStage, farmScene, type, model);
		this.baseScene = baseScene;
	}

	@Override
	protected void init(Group contentLayer) {
		// アトラス読み込み
		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.LIMITED_PACKAGE_PURCHASE);
		// finishLoading blocks until every queued asset is loaded, so the assetManager.get calls
		// in the helpers below can find their atlases.
		rootStage.assetManager.finishLoading();

		Group window = new Group();
		contentLayer.addActor(window);

		// Children draw in the order they are added, so the background added first sits behind
		// everything else; it also sets the window size before the other actors are anchored
		// inside it.
		initBackgroundImage(window);
		initTitle(window);
		initConfirmText(window);
		initOnceOnly(window);
		initItems(window);
		initCautionText(window);
		initPurchaseButton(window);
		initSPTicketExchangeButton(window);
		initCloseButton(window);

		adjustScaleToGameHeight(window);
	}

	private void initBackgroundImage(Group window) {
		TextureAtlas atlas = rootStage.assetManager.get("image/sale_pop_welcomepack2_bg.txt", TextureAtlas.class);
		AtlasImage img = new AtlasImage(atlas.getRegions().first()) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				// The shadow is drawn before the image so that it appears beneath it, at 0.55
				// strength and offset 3 right and 3 down.
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 3, -3);
				super.draw(batch, parentAlpha);
			}
		};

		// The window takes the background's scaled size, so a 600 by 400 image at scale 1 gives a
		// 600 by 400 window.
		window.setSize(img.getWidth() * img.getScaleX(), img.getHeight() * img.getScaleY());
		PositionUtil.setCenter(window, 0, -30);
		window.addActor(img);
		PositionUtil.setCenter(img, 0, 0);
	}

	private void initTitle(Group window) {
		AtlasImage img = getTitleImage();
		window.addActor(img);
		PositionUtil.setAnchor(img, 2, 0, -40);
		// Example: a current scale of 1.0 and a LIMITED_PACKAGE_SCALE of 1.5 give 1.0 × 0.75 / 1.5
		// = 0.5.
		img.setScale(img.getScaleX() * 0.75f / TextureAtlasConstants.LIMITED_PACKAGE_SCALE);
	}

	private AtlasImage getTitleImage() {
		// The title comes from the session's banner bytes for this package id. When there are no
		// bytes, or when building the texture throws anything, it falls back to the language title
		// region in the atlas.
		long limitedTimePackageId = ((LimitedTimePackagePurchaseModel) model).getId();
		byte[] bytes = WelcomePackageManager.getLimitedTimePackageBannerImage(rootStage.gameData.sessionData, limitedTimePackageId);
		if (bytes == null) {
			return getDefaultTitleImage();
		}

		try {
			Texture texture = TextureManager.loadBytes(bytes);
			// This texture is built here from bytes rather than fetched from the asset manager, so
			// it is registered in autoDisposables.
			autoDisposables.add(texture);
			// The region covers the whole texture, starting at its origin.
			TextureAtlas.AtlasRegion region = new TextureAtlas.AtlasRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
			return new AtlasImage(region);
		} catch (Throwable t) {
			Logger.debug("期間限定パッケージタイトルバナー画像テクスチャ読み込み失敗", t);
			return getDefaultTitleImage();
		}
	}

	private AtlasImage getDefaultTitleImage() {
		TextureAtlas firstCamp = rootStage.assetManager.get(TextureAtlasConstants.LIMITED_PACKAGE, TextureAtlas.class);
		// Lang.JA gives "limitedpack_title_ja", and every other language gives
		// "limitedpack_title_en".
		String regionName = "limitedpack_title_" + getSuffix(rootStage.gameData.sessionData.lang);
		TextureAtlas.AtlasRegion region = firstCamp.findRegion(regionName);
		return new AtlasImage(region);
	}

	private void initConfirmText(Group window) {
		BoldEdgingTextObject to = new BoldEdgingTextObject(rootStage, 1024, 32);
		autoDisposables.add(to);
		window.addActor(to);
		to.setFont(1);
		String text = getConfirmText();
		to.setText(text, 17.0f, 0, -1);
		to.setColor(new Color(0.2901961f, 0.34901962f, 0.68235296f, 1.0f));
		to.setEdgeColor(Color.WHITE);
		PositionUtil.setAnchor(to, 2, 0, -100);
	}

	private String getConfirmText() {
		return ((LimitedTimePackagePurchaseModel) model).getConfirmText(rootStage.gameData.sessionData.lang);
	}

	private void initOnceOnly(Group window) {
		TextureAtlas atlas = rootStage.assetManager.get("image/firstcamp.txt", TextureAtlas.class);
		AtlasImage img = new AtlasImage(atlas.findRegion("sale_icon_once_" + getSuffix(rootStage.gameData.sessionData.lang))) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.4f, 2, -2);
				super.draw(batch, parentAlpha);
			}
		};
		img.setScale(0.975f);
		window.addActor(img);
		PositionUtil.setAnchor(img, 10, -5, -5);
	}

	private void initItems(Group window) {

		Array<WelcomePackageItemIcon.IWelcomePackage> items = model.getPackages();
		// All the icons share one cel region, which each icon's createBase override wraps in a
		// shadowed image.
		TextureAtlas.AtlasRegion base = rootStage.assetManager.get("image/firstcamp.txt", TextureAtlas.class)
				.findRegion("sale_banner_welcomepack2_cel");

		int len = items.size;
		for (int i = 0; i < len; i++) {

			WelcomePackageItemIcon.IWelcomePackage item = items.get(i);
			WelcomePackageItemIcon icon = new WelcomePackageItemIcon(rootStage, item) {

				@Override
				protected AtlasImage createBase() {
					AtlasImage img = new AtlasImage(base) {
						@Override
						public void draw(Batch batch, float parentAlpha) {
							ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.3f, 4, -4);
							super.draw(batch, parentAlpha);
						}
					};
					// The base ends up at 7/5 × 0.49 = 0.686 of its scale, so a scale of 1 becomes
					// 0.686.
					img.setScale(img.getScaleX() * 7.0f / 5.0f * 0.49f);
					return img;
				}
			};
			autoDisposables.add(icon);
			window.addActor(icon);
			icon.setScale(icon.getScaleX() * 0.8f);
			icon.showAmount();
			icon.showName();
			// w is the spacing between icon centres: the icon width plus a 3-unit gap, times the
			// icon's scale.
			float w = (icon.getWidth() + 3.0f) * icon.getScaleX();
			// With integer division this spreads the icons symmetrically about zero. For len 3 the
			// offsets are -1, 0 and 1 times w. For len 4, len/2 is 2 and the term -0.5 × (0 - 1)
			// adds 0.5, giving -1.5, -0.5, 0.5 and 1.5 times w. With an empty array no icons are
			// placed.
			PositionUtil.setCenter(icon, (i - len / 2 - 0.5f * (len % 2 - 1)) * w, 20);
		}
	}

	private void initCautionText(Group window) {
		BoldEdgingTextObject to = new BoldEdgingTextObject(rootStage, 1024, 128);
		autoDisposables.add(to);
		window.addActor(to);
		to.setFont(1);
		String text = getCautionText();
		to.setText(text, 17.0f, 0, -1);
		to.setColor(new Color(0.10980392f, 0.47843137f, 0.80784315f, 1.0f));
		to.setEdgeColor(Color.WHITE);
		PositionUtil.setAnchor(to, 1, 0, -125);
	}

	private String getCautionText() {
		return ((LimitedTimePackagePurchaseModel) model).getCautionText(rootStage.gameData.sessionData.lang);
	}

	private void initPurchaseButton(Group window) {
		CommonSmallButton btn = new CommonSmallButton(rootStage) {
			@Override
			public void onClick() {
				onPurchaseButtonClick();
			}
		};
		window.addActor(btn);
		btn.setScale(1);
		float scale = 0.8f;
		btn.image.setScale(scale);
		PositionUtil.setAnchor(btn.image, 1, 0, 0);
		btn.shadow.setScale(scale);
		// The shadow offset scales with the image, so 7 × 0.8 places it 5.6 right and 5.6 down.
		PositionUtil.setAnchor(btn.shadow, 1, 7 * scale, -7 * scale);
		PositionUtil.setCenter(btn.imageGroup, 0, 0);
		PositionUtil.setAnchor(btn, 4, 0, 2);

		TextureAtlas common = rootStage.assetManager.get("image/common.txt");
		AtlasImage img = new AtlasImage(common.findRegion("common_icon_base8")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.33f, 3, -3);
				super.draw(batch, parentAlpha);
			}
		};
		btn.imageGroup.addActor(img);
		img.setScale(0.56f);
		PositionUtil.setCenter(img, 0, 2);

		AtlasImage image = new AtlasImage(common.findRegion("common_icon_money2")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.33f, 1, -1);
				super.draw(batch, parentAlpha);
			}
		};
		btn.imageGroup.addActor(image);
		image.setScale(0.35f);

		BitmapTextObject label = new BitmapTextObject(rootStage, 128, 32);
		autoDisposables.add(label);
		btn.imageGroup.addActor(label);
		label.setFont(2);
		label.setColor(Color.BLACK);
		String text = getPriceString();

		// The first element returned by setText is used as the measured width of the rendered
		// price text.
		float labelW = label.setText(text, 28, 4, -1)[0];
		float rubyW = image.getWidth() * image.getScaleX();
		float space = 4;
		// Example: rubyW 30 and labelW 60 give totalW 94, so the icon is centred at -47 + 15 =
		// -32. The label is centred from its box width times its scale, while totalW uses the
		// measured labelW.
		float totalW = rubyW + labelW + space;

		PositionUtil.setCenter(image, -totalW / 2 + rubyW / 2, 1);
		PositionUtil.setCenter(label, -totalW / 2 + rubyW + space + label.getWidth() * label.getScaleX() / 2, 1);
	}

	private void initSPTicketExchangeButton(Group window) {
		int limitedTimePackageId = ((LimitedTimePackagePurchaseModel) model).getId();
		// The button exists only when at least one enabled ticket is returned. A click opens the
		// exchange scene for the first ticket over baseScene.
		Array<SPTicketModel> ticketModels = WelcomePackageManager.getEnabledSPTickets(rootStage.gameData, limitedTimePackageId);
		if (ticketModels.size == 0) {
			return;
		}

		CommonSmallButton btn = new CommonSmallButton(rootStage) {
			@Override
			public void onClick() {
				SPTicketModel ticketModel = ticketModels.first();
				SceneObject dialog = new SPTicketExchangeScene(rootStage, farmScene, ticketModel, false);
				dialog.showScene(baseScene);
			}
		};
		window.addActor(btn);
		btn.setScale(1);
		btn.image.setScale(1.0f, 0.9f);
		btn.shadow.setScale(1.0f, 0.9f);
		// Both the group and the button take the image's squashed size, so a 200 by 80 image
		// becomes 200 by 72. The centring calls below then work from that size.
		btn.imageGroup.setSize(btn.image.getWidth() * btn.image.getScaleX(), btn.image.getHeight() * btn.image.getScaleY());
		btn.setSize(btn.imageGroup.getWidth(), btn.imageGroup.getHeight());
		PositionUtil.setCenter(btn.image, 0, 0);
		PositionUtil.setCenter(btn.shadow, 3, -3);
		PositionUtil.setCenter(btn.imageGroup, 0, 0);
		PositionUtil.setCenter(btn.touchArea, 0, 0);
		PositionUtil.setAnchor(btn, 20, -35, 6);
		autoDisposables.add(btn);

		TextureAtlas common = rootStage.assetManager.get("image/common.txt");
		AtlasImage img = new AtlasImage(common.findRegion("common_icon_base7")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.33f, 3, -3);
				super.draw(batch, parentAlpha);
			}
		};
		btn.imageGroup.addActor(img);
		img.setScaleX(1.0f);
		img.setScaleY(0.9f);
		PositionUtil.setCenter(img, 0, 2);

		TextObject to = new TextObject(rootStage, 256, 64);
		autoDisposables.add(to);
		to.setFont(1);
		to.setColor(Color.BLACK);
		String text = LocalizeHolder.INSTANCE.getText("lp_popup_text");
		to.setText(text, 17.0f, 0, -1);
		btn.imageGroup.addActor(to);
		PositionUtil.setCenter(to, 0, 0);
	}

	protected void onPurchaseButtonClick() {
		int shortCount = getShortRuby();
		// A positive shortfall opens the shortage dialog over baseScene; zero or less goes
		// straight to confirmation.
		if (shortCount > 0) {
			ShortRubyDialog dialog = new ShortRubyDialog(rootStage, farmScene, shortCount) {

				@Override
				protected void onClick() {
					super.onClick();
					// Besides the base click, the announcing flag in session data is cleared.
					WelcomePackageManager.setLimitedPackageAnnouncing(rootStage.gameData.sessionData, false);
				}

				@Override
				public void onCloseAnimation() {
					super.onCloseAnimation();
					useAnimation = false;
				}

				@Override
				public void dispose() {
					super.dispose();
					// Disposing the shortage dialog also closes this purchase dialog, without
					// animation.
					LimitedTimePackagePurchaseDialog.this.useAnimation = false;
					LimitedTimePackagePurchaseDialog.this.closeScene();
				}
			};
			dialog.showScene(baseScene);
		} else {
			// Inside this anonymous subclass, the unqualified closeScene refers to the
			// confirmation dialog itself. So OK starts the purchase and closes only the
			// confirmation dialog.
			LimitedTimePackageConfirmDialog dialog = new LimitedTimePackageConfirmDialog(rootStage) {
				@Override
				public void onOk() {
					purchase();
					closeScene();
				}
			};
			dialog.showScene(this);
		}
	}

	protected int getShortRuby() {
		return ((LimitedTimePackagePurchaseModel) model).getShortRuby();
	}

	@Override
	protected String getPriceString() {
		// The price string is shown on the button and is also parsed as an integer when the
		// purchase succeeds.
		return ((LimitedTimePackagePurchaseModel) model).getValue();
	}


	private void purchase() {
		// The wait-mode loading layer stays up until one of the two runnables hides it through
		// hideWaitTime and continues in its callback.
		rootStage.loadingLayer.showAndInitWaitMode();
		rootStage.loadingLayer.showNoTips();
		LimitedTimePackagePurchaseModel model = (LimitedTimePackagePurchaseModel) this.model;
		model.purchase(rootStage, newOnSuccessRunnable(), newOnFailureRunnable());
	}

	private Runnable newOnSuccessRunnable() {
		final LimitedTimePackagePurchaseModel model = (LimitedTimePackagePurchaseModel) this.model;
		return new Runnable() {
			@Override
			public void run() {
				rootStage.loadingLayer.hideWaitTime(new Runnable() {
					@Override
					public void run() {
						// The price is deducted from the displayed ruby count, so a value of
						// "1200" calls addRuby(-1200). getValue must therefore be a plain integer
						// string, or parseInt throws.
						farmScene.mainStatus.addRuby(Integer.parseInt(model.getValue()) * -1);

						showWelcomePackageReceiveDialog();
						cleaner.onSuccess();
					}
				});
			}
		};
	}

	private void showWelcomePackageReceiveDialog() {
		Coupon[] coupons = packageToCoupons();
		// The receive dialog opens over this dialog and closes without animation. Its dispose
		// closes this purchase dialog too, so dismissing the rewards ends the whole flow.
		new WelcomePackageReceiveDialog(rootStage, farmScene, model.type, coupons) {
			@Override
			public void closeScene() {
				useAnimation = false;
				super.closeScene();
			}

			@Override
			public void dispose() {
				super.dispose();
				LimitedTimePackagePurchaseDialog.this.closeScene();
			}
		}.showScene(this);
	}

	private Coupon[] packageToCoupons() {
		LimitedTimePackagePurchaseModel model = (LimitedTimePackagePurchaseModel) this.model;
		return model.toCoupons();
	}

	private Runnable newOnFailureRunnable() {
		return new Runnable() {
			@Override
			public void run() {
				rootStage.loadingLayer.hideWaitTime(new Runnable() {
					@Override
					public void run() {
						NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage) {
							@Override
							public void dispose() {
								super.dispose();
								// The search starts at baseScene. Inside a
								// LimitedTimePackagesScene, the announcing flag is cleared, that
								// scene is flagged as errored and only this dialog closes;
								// otherwise this dialog closes and the game returns to the title.
								LimitedTimePackagesScene parentLimitedTimePackagesScene = getLimitedTimePackagesScene(baseScene);
								if (parentLimitedTimePackagesScene != null) {
									WelcomePackageManager.setLimitedPackageAnnouncing(rootStage.gameData.sessionData, false);
									parentLimitedTimePackagesScene.setError(true);
									LimitedTimePackagePurchaseDialog.this.useAnimation = false;
									LimitedTimePackagePurchaseDialog.this.closeScene();
								} else {
									LimitedTimePackagePurchaseDialog.this.useAnimation = false;
									LimitedTimePackagePurchaseDialog.this.closeScene();
									rootStage.goToTitle();
								}
							}
						};
						dialog.showScene(LimitedTimePackagePurchaseDialog.this);
						// onFailure runs as soon as the error dialog is shown, not when it is
						// dismissed.
						cleaner.onFailure();
					}
				});
			}
		};
	}

	/**
	 * Returns the scene itself if it is a LimitedTimePackagesScene, otherwise the nearest such
	 * ancestor found by recursing through getParent, and null once the chain ends or when scene is
	 * null.
	 */
	static LimitedTimePackagesScene getLimitedTimePackagesScene(Group scene) {
		return scene == null ? null : scene instanceof LimitedTimePackagesScene ? (LimitedTimePackagesScene) scene : getLimitedTimePackagesScene(scene.getParent());
	}

	private void initCloseButton(Group window) {
		CloseButton btn = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				LimitedTimePackagePurchaseDialog.this.closeScene();
			}
		};
		btn.setScale(btn.getScaleX() * 0.79f);
		btn.se = null;
		window.addActor(btn);
		// The close button only closes this dialog, with no other state change.
		PositionUtil.setAnchor(btn, 18, 7, 10);
	}

	/**
	 * Only Lang.JA maps to "ja"; any other value, null included, maps to "en".
	 */
	static String getSuffix(Lang lang) {
		return lang == Lang.JA ? "ja" : "en";
	}

	/**
	 * Unloads the atlas set that init loaded, after the base dispose has run.
	 */
	@Override
	public void dispose() {
		super.dispose();
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.LIMITED_PACKAGE_PURCHASE);
	}
}
