/*
 * Shows one limited-time package in the purchase list as a tappable card with a halo, a shadowed
 * product picture, a sparkle effect, the localized name, a countdown balloon and the buy button.
 * The constructor resolves the LimitedPackage from the item's entity id and throws if there is
 * none. init sizes the card from its parent and builds the children. Text objects created in init
 * are registered in autoDisposables. A tap by the first pointer hands the package to the purchase
 * callback, and the balloon refreshes its remaining time immediately and then every 60 seconds.
 */
package com.quatera.moo.scene.purchase.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.api.limitedpackage.model.LimitedPackage;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.EdgingTextObject;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.effect.HaloEffectObject;
import com.quatera.moo.component.effect.KiraEffectObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.WelcomePackageManager;
import com.quatera.moo.scene.purchase.PurchaseCallback;
import com.quatera.moo.scene.purchase.model.tab.PurchaseItemModel;

import java.util.concurrent.TimeUnit;

/**
 * 期間限定パッケージ用の商品一つを表すコンポーネント
 */
class LimitedPackageItem extends PurchaseItem {

	/**
	 * Resolved once in the constructor and non-null afterwards. It supplies the name, the end time
	 * and the argument of the click callback.
	 */
	final LimitedPackage limitedPackage;

	/**
	 * コンストラクタ
	 *
	 * @param rootStage RootStageの参照
	 * @param item 対象となる商品アイテム
	 */
	LimitedPackageItem(final RootStage rootStage, final PurchaseItemModel item, final PurchaseCallback purchaseCallback) {
		super(rootStage, item, purchaseCallback);

		// A missing package stops construction with an IllegalArgumentException, so init never
		// runs without a package.
		limitedPackage = WelcomePackageManager.findLimitedPackage(rootStage.gameData, item.entity.getId());
		if (limitedPackage == null) {
			throw new IllegalArgumentException("無効なIDの期間限定パッケージのアイテムを初期化しようとした。");
		}
	}

	@Override
	public void init() {
		// getParent() must be non-null here, so init may run only after this item has been added
		// to a group. Shorter parents shrink the card uniformly. For example, a 320-high parent
		// gives scale 0.8 with a logical height of 400, which is drawn as 320.
		final Group parent = getParent();
		if (parent.getHeight() < 400) {
			setScale(parent.getHeight() / 400);
			setHeight(400);
		} else {
			setHeight(parent.getHeight());
		}

		// The logical width is multiplied by the scale while the height stays 400. For example,
		// scale 0.8 gives width 152.
		setWidth(190 * getScaleX());
		setOrigin(Align.center);

		// An invisible actor covering the whole card receives clicks. Because it is added first,
		// it sits behind every later child in both drawing and hit order.
		final Actor touchArea = new Actor();
		touchArea.addListener(new ClickListener() {
			@Override
			public void clicked(final InputEvent event, final float x, final float y) {
				// Only pointer 0 or lower triggers click, so additional fingers in a multi-touch
				// gesture are ignored.
				if (event.getPointer() <= 0) {
					click();
				}
			}
		});
		touchArea.setSize(getWidth(), getHeight());
		addActor(touchArea);

		final HaloEffectObject halo = new HaloEffectObject(rootStage);
		addActor(halo);
		halo.setScale(halo.getScaleX() * 0.28f);
		PositionUtil.setCenter(halo, 0, 15);

		// imageRegion and button come from PurchaseItem. The picture is drawn at 60% scale and
		// shifted up 15 units to share the halo's centre, with its shadow painted first so it lies
		// underneath.
		final AtlasImage productImage = new AtlasImage(imageRegion) {
			@Override
			public void draw(final Batch batch, final float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 4, -6);
				super.draw(batch, parentAlpha);
			}
		};
		productImage.setScale(productImage.getScaleX() * 0.6f);
		addActor(productImage);
		PositionUtil.setAnchor(productImage, Align.center, 0, 15);

		final KiraEffectObject effect = new KiraEffectObject(rootStage.assetManager);
		addActor(effect);
		// Touch is disabled so the sparkle overlay does not take taps meant for the card.
		effect.setTouchable(Touchable.disabled);
		PositionUtil.setCenter(effect, 0, 15);

		final EdgingTextObject productName = new EdgingTextObject(rootStage, 256, 128);
		// Registered so the text object is released along with this item. Every text object
		// created below follows the same rule.
		autoDisposables.add(productName);

		productName.setFont(1);
		productName.setColor(Color.WHITE);
		productName.setEdgeColor(new Color(0xe28e16ff));
		productName.setText(getProductNameText(), 20, 0, 200);
		addActor(productName);
		PositionUtil.setAnchor(productName, Align.bottom, 0, 48);

		final CountDownBalloon countDownBalloon = new CountDownBalloon();
		addActor(countDownBalloon);
		PositionUtil.setAnchor(countDownBalloon, Align.center, 0, 140);

		addActor(button);
		PositionUtil.setAnchor(button, Align.bottom, 0, 20);

		final TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		final AtlasImage img = new AtlasImage(common.findRegion("common_icon_base1")) {
			@Override
			public void draw(final Batch batch, final float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.6f, 2, -2);
				super.draw(batch, parentAlpha);
			}
		};
		// The shadowed base icon and the localized label below go into the button's imageGroup
		// rather than into the card itself.
		button.imageGroup.addActor(img);
		PositionUtil.setCenter(img, -1.5f, 3);

		final TextObject to = new TextObject(rootStage, 128, 32);
		autoDisposables.add(to);
		to.setFont(1);
		final String text = LocalizeHolder.INSTANCE.getText("sh_text15");
		to.setText(text, 26, 0, Color.BLACK, -1);
		to.setScale(1.2f);
		button.imageGroup.addActor(to);
		PositionUtil.setAnchor(to, Align.center, 0, 0);
	}

	private String getProductNameText() {
		return limitedPackage.getName(rootStage.gameData.sessionData.lang);
	}

	@Override
	protected void click() {
		Logger.debug("Buy limited package");
		this.purchaseCallback.onClickLimitedPackage(limitedPackage);
	}

	/** 有効期限のカウントダウンバルーン */
	private class CountDownBalloon extends AbstractComponent {

		public CountDownBalloon() {
		}

		@Override
		public void init() {
			// The balloon's size is taken from the scaled info window, and every later child is
			// placed relative to that size, so the window must be added and measured first.
			final TextureAtlas common = LimitedPackageItem.this.rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			final AtlasImage img = new AtlasImage(common.findRegion("common_window_info")) {
				@Override
				public void draw(final Batch batch, final float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 3, -5);
					super.draw(batch, parentAlpha);
				}
			};
			addActor(img);
			img.setScale(img.getScaleX() * 0.5f);
			setSize(img.getWidth() * img.getScaleX(), img.getHeight() * img.getScaleY());
			PositionUtil.setCenter(img, 0, 0);

			final TextureAtlas shop = LimitedPackageItem.this.rootStage.assetManager.get("image/shop.txt", TextureAtlas.class);
			final AtlasImage img1 = new AtlasImage(shop.findRegion("sale_icon_present")) {
				@Override
				public void draw(final Batch batch, final float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -1);
					super.draw(batch, parentAlpha);
				}
			};
			addActor(img1);
			img1.setScale(img1.getScaleX() * 0.7f);
			PositionUtil.setAnchor(img1, Align.left, -5, 15);

			final TextObject to = new TextObject(LimitedPackageItem.this.rootStage, 128, 32);
			LimitedPackageItem.this.autoDisposables.add(to);
			addActor(to);
			to.setFont(1);
			to.setColor(Color.BLACK);
			final String text = LocalizeHolder.INSTANCE.getText("w_remaining"); // "残り時間";
			to.setText(text, 20, 0, -1);
			PositionUtil.setCenter(to, 0, 30);

			// 以降、残り日数と時分の表示

			final TextObject dayLabel = new TextObject(LimitedPackageItem.this.rootStage, 64, 32);
			LimitedPackageItem.this.autoDisposables.add(dayLabel);
			addActor(dayLabel);
			dayLabel.setFont(1);
			dayLabel.setColor(Color.BLACK);
			// The day label's width is measured once because its text never changes. The count and
			// time-label widths are re-measured on every tick because their text does change.
			final int dayLabelW = dayLabel.setText(LocalizeHolder.INSTANCE.getText("w_day"), 20, 0, -1)[0]; // "日"

			final TextObject timeLabel = new TextObject(LimitedPackageItem.this.rootStage, 64, 32);
			LimitedPackageItem.this.autoDisposables.add(timeLabel);
			addActor(timeLabel);
			timeLabel.setFont(1);
			timeLabel.setColor(Color.BLACK);

			final Color numColor = new Color(173f / 255f, 19f / 255f, 31f / 255f, 1);
			final BitmapTextObject dayCount = new BitmapTextObject(LimitedPackageItem.this.rootStage, 128, 32);
			LimitedPackageItem.this.autoDisposables.add(dayCount);
			addActor(dayCount);
			dayCount.setColor(numColor);

			final BitmapTextObject timeCount = new BitmapTextObject(LimitedPackageItem.this.rootStage, 128, 32);
			LimitedPackageItem.this.autoDisposables.add(timeCount);
			addActor(timeCount);
			timeCount.setColor(numColor);

			// endDate is treated as seconds: 60 is added and the sum is converted to milliseconds
			// to compare with System.currentTimeMillis. For example, endDate 1000 gives end
			// 1,060,000.
			final long end = (limitedPackage.endDate + 60) * 1000l;
			final Runnable runnable = new Runnable() {
				@Override
				public void run() {
					// The remaining milliseconds are split into whole days, hours and minutes. For
					// example, 90,061,000 ms gives 1 day, 1 hour and 1 minute. The counts are not
					// clamped at zero, so after the end time they truncate toward zero.
					long rest = end - System.currentTimeMillis();

					final long days = TimeUnit.MILLISECONDS.toDays(rest);
					rest -= TimeUnit.DAYS.toMillis(days);
					final long hours = TimeUnit.MILLISECONDS.toHours(rest);
					rest -= TimeUnit.HOURS.toMillis(hours);
					final long mins = TimeUnit.MILLISECONDS.toMinutes(rest);
					Logger.debug(String.format("welcome package %d days %d hours %d mins", days, hours, mins));
					// With a day or more left, four pieces are laid out across their total width,
					// starting from its left edge with 5-unit gaps. For example, with widths of 20
					// each the total is 80, and dayCount is centred at −40 + 5 + 10 = −25.
					if (days > 0) {
						dayCount.setVisible(true);
						dayLabel.setVisible(true);

						int dayCountW = dayCount.setText(Long.toString(days), 30, 0, -1)[0];
						int timeCountW = timeCount.setText(Long.toString(hours), 30, 0, -1)[0];
						int timeLabelW = timeLabel.setText(LocalizeHolder.INSTANCE.getText("w_hr"), 20, 0, -1)[0]; // "時"

						final int totalW = dayLabelW + dayCountW + timeCountW + timeLabelW;
						PositionUtil.setCenter(dayCount, -totalW / 2f + 5 + dayCountW / 2f, 5);
						PositionUtil.setCenter(dayLabel, -totalW / 2f + 5 + dayCountW + 5 + dayLabelW / 2f, 5);
						PositionUtil.setCenter(timeCount, -totalW / 2f + 5 + dayCountW + 5 + dayLabelW + 5 + timeCountW / 2f, 5);
						PositionUtil.setCenter(timeLabel, -totalW / 2f + 5 + dayCountW + 5 + dayLabelW + 5 + timeCountW + 5 + timeLabelW / 2f, 5);
					} else {
						// Under one day, the day pieces are hidden and only hours are shown, or
						// minutes when under one hour. The two remaining pieces are centred in the
						// same way.
						dayCount.setVisible(false);
						dayLabel.setVisible(false);

						int timeCountW = 0;
						int timeLabelW = 0;

						if (hours > 0) {
							timeCountW = timeCount.setText(Long.toString(hours), 30, 0, -1)[0];
							timeLabelW = timeLabel.setText(LocalizeHolder.INSTANCE.getText("w_hr"), 20, 0, -1)[0]; // "時"
						} else {
							timeCountW = timeCount.setText(Long.toString(mins), 30, 0, -1)[0];
							timeLabelW = timeLabel.setText(LocalizeHolder.INSTANCE.getText("w_min"), 20, 0, -1)[0]; // "分"
						}
						final int totalW = timeCountW + timeLabelW;
						PositionUtil.setCenter(timeCount, -totalW / 2f + 5 + timeCountW / 2f, 5);
						PositionUtil.setCenter(timeLabel, -totalW / 2f + 5 + timeCountW + timeLabelW / 2f, 5);
					}
				}
			};
			// Repeats every 60 seconds, which matches minutes being the smallest unit shown. The
			// direct call fills the text immediately instead of leaving it blank until the first
			// delay ends.
			addAction(Actions.forever(Actions.delay(60f, Actions.run(runnable))));
			runnable.run();
		}
	}
}
