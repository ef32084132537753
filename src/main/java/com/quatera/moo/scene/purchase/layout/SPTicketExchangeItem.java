/*
 * A card in the purchase row offering an SP ticket. The constructor looks up the ticket's data by
 * the entry's entity id. init sizes the card from its parent's height and stacks a halo, the
 * product image, a sparkle effect, a title, a countdown balloon and the inherited buy button. A
 * tap on the card's touch area passes the ticket model to the purchase callback. init reads
 * getParent(), so the card must already have a parent when init runs.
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
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.EdgingTextObject;
import com.quatera.moo.component.GeneralItemIcon;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.effect.HaloEffectObject;
import com.quatera.moo.component.effect.KiraEffectObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.SPTicketManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.purchase.PurchaseCallback;
import com.quatera.moo.scene.purchase.model.tab.PurchaseItemModel;
import com.quatera.moo.scene.purchase.spticket.model.SPTicketModel;

import java.util.concurrent.TimeUnit;

public class SPTicketExchangeItem extends PurchaseItem {
	private final SPTicketModel spTicketModel;

	SPTicketExchangeItem(final RootStage rootStage, final PurchaseItemModel model, final PurchaseCallback purchaseCallback) {
		super(rootStage, model, purchaseCallback);
		// Looked up once here; click and the countdown both read this model.
		this.spTicketModel = SPTicketManager.getSPTicket(rootStage.gameData.sessionData, model.entity.getId());
	}

	@Override
	public void init() {
		final Group parent = getParent();
		// Parents shorter than 400 scale the card down while it keeps a local height of 400, e.g.
		// a parent of 320 gives scale 0.8 and a width of 190 × 0.8 = 152.
		if (parent.getHeight() < 400.0f) {
			setScale(parent.getHeight() / 400.0f);
			setHeight(400);
		} else {
			setHeight(parent.getHeight());
		}
		setWidth(190.0f * getScaleX());
		setOrigin(Align.center);

		final Actor touchArea = new Actor();
		touchArea.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Reacts only to pointer 0 or below, so extra fingers in a multi-touch gesture do
				// not trigger a purchase.
				if (event.getPointer() <= 0) {
					click();
				}
			}
		});
		// Covers the whole card and is added before the visuals, so it is drawn beneath them.
		touchArea.setSize(getWidth(), getHeight());
		addActor(touchArea);

		final HaloEffectObject halo = new HaloEffectObject(this.rootStage);
		addActor(halo);
		halo.setScale(halo.getScaleX() * 0.28f);
		PositionUtil.setCenter(halo, 0, 15);

		final AtlasImage productImage = new AtlasImage(imageRegion) {
			@Override
			public void draw(final Batch batch, final float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha,
						0.5f, 4f, -6f);
				super.draw(batch, parentAlpha);
			}
		};
		productImage.setScale(productImage.getScaleX() * 0.6f);
		addActor(productImage);
		// The product image, halo and sparkle effect share the same 15-unit vertical offset so
		// they stack on one centre.
		PositionUtil.setAnchor(productImage, 1, 0, 15);

		final KiraEffectObject effect = new KiraEffectObject(this.rootStage.assetManager);
		addActor(effect);
		// Not touchable, so taps on the sparkle effect reach the actors below it.
		effect.setTouchable(Touchable.disabled);
		PositionUtil.setCenter(effect, 0, 15);

		final EdgingTextObject productName = new EdgingTextObject(rootStage, 256, 128);
		autoDisposables.add(productName);
		productName.setFont(1);
		productName.setColor(Color.WHITE);
		productName.setEdgeColor(new Color(0xe28e16ff));
		final String text = LocalizeHolder.INSTANCE.getText("sh_text28");
		productName.setText(text, 20.0f, 0, 200);
		addActor(productName);
		PositionUtil.setAnchor(productName, 4, 0, 48);

		final CountDownBalloon countDownBalloon = new CountDownBalloon();
		addActor(countDownBalloon);
		PositionUtil.setAnchor(countDownBalloon, 1, 0, 140);

		// The inherited button is moved into this card; its imageGroup then gets a base image and
		// a label.
		addActor(this.button);
		PositionUtil.setAnchor(this.button, 4, 0, 20);

		final TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		final AtlasImage img = new AtlasImage(common.findRegion("common_icon_base1")) {
			@Override
			public void draw(final Batch batch, final float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha,
						0.6f, 2f, -2f);
				super.draw(batch, parentAlpha);
			}
		};
		this.button.imageGroup.addActor(img);
		PositionUtil.setCenter(img, -1.5f, 3f);

		final TextObject to = new TextObject(rootStage, 128, 64);
		autoDisposables.add(to);
		to.setFont(1);
		final String buyWithRuby = LocalizeHolder.INSTANCE.getText("sh_text29");
		// The label wraps at 80% of the button width, e.g. a 150-wide button wraps at 120.
		final int wrapWidth = (int) (this.button.getWidth() * 0.8f);
		to.setText(buyWithRuby, 18.0f, 0, Color.BLACK, wrapWidth);
		this.button.imageGroup.addActor(to);
		PositionUtil.setAnchor(to, 1, 0, 0);
	}

	@Override
	protected void click() {
		Logger.debug("Buy SP Ticket");
		this.purchaseCallback.onClickSPTicket(this.spTicketModel);
	}

	/**
	 * Uses the outer card's stage, ticket model and autoDisposables, so its text objects are
	 * disposed together with the card.
	 */
	private class CountDownBalloon extends AbstractComponent {
		public CountDownBalloon() {
			super();
		}

		@Override
		public void init() {
			final TextureAtlas common = SPTicketExchangeItem.this.rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			final AtlasImage img = new AtlasImage(common.findRegion("common_window_info")) {
				@Override
				public void draw(final Batch batch, final float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 3f,
							-5f);
					super.draw(batch, parentAlpha);
				}
			};
			addActor(img);
			img.setScale(img.getScaleX() * 0.5f);
			// The balloon takes the scaled size of its background, so the anchors of its children
			// are measured against the visible bubble.
			setSize(img.getWidth() * img.getScaleX(), img.getHeight() * img.getScaleY());
			PositionUtil.setCenter(img, 0, 0);

			final Actor img1 = GeneralItemIcon.create(SPTicketExchangeItem.this.rootStage.assetManager, SPTicketExchangeItem.this.spTicketModel.itemId,
					0.8f, 0.55f, 2f);
			addActor(img1);
			PositionUtil.setAnchor(img1, 8, -10, 15);

			final TextObject to = new TextObject(SPTicketExchangeItem.this.rootStage, 128, 32);
			SPTicketExchangeItem.this.autoDisposables.add(to);
			addActor(to);
			to.setFont(1);
			to.setColor(Color.BLACK);
			String text = LocalizeHolder.INSTANCE.getText("w_remaining");
			to.setText(text, 20.0f, 0, -1);
			PositionUtil.setCenter(to, 0, 30);

			final TextObject dayLabel = new TextObject(SPTicketExchangeItem.this.rootStage, 64, 32);
			SPTicketExchangeItem.this.autoDisposables.add(dayLabel);
			addActor(dayLabel);
			dayLabel.setFont(1);
			dayLabel.setColor(Color.BLACK);
			// The first element of the array returned by setText is used as the rendered width;
			// the day label never changes, so it is measured only once.
			int dayLabelW = dayLabel.setText(LocalizeHolder.INSTANCE.getText("w_day"), 20.0f, 0, -1)[0];
			final TextObject timeLabel = new TextObject(SPTicketExchangeItem.this.rootStage, 64, 32);
			SPTicketExchangeItem.this.autoDisposables.add(timeLabel);
			addActor(timeLabel);
			timeLabel.setFont(1);
			timeLabel.setColor(Color.BLACK);

			final Color numColor = new Color(0xad131fff);
			final BitmapTextObject dayCount = new BitmapTextObject(SPTicketExchangeItem.this.rootStage, 128, 32);
			SPTicketExchangeItem.this.autoDisposables.add(dayCount);
			addActor(dayCount);
			dayCount.setColor(numColor);
			final BitmapTextObject timeCount = new BitmapTextObject(SPTicketExchangeItem.this.rootStage, 128, 32);
			SPTicketExchangeItem.this.autoDisposables.add(timeCount);
			addActor(timeCount);
			timeCount.setColor(numColor);

			// endDate is treated as seconds: it is pushed back by 60 seconds and converted to
			// milliseconds, e.g. 1000 becomes 1,060,000.
			final long end = (SPTicketExchangeItem.this.spTicketModel.endDate + 60L) * 1000L;
			final Runnable runnable = new Runnable() {
				@Override
				public void run() {
					// Splits the remaining milliseconds into whole days, hours and minutes, e.g.
					// 90,061,000 gives 1 day, 1 hour and 1 minute.
					long rest = end - System.currentTimeMillis();
					long days = TimeUnit.MILLISECONDS.toDays(rest);
					rest -= TimeUnit.DAYS.toMillis(days);
					long hours = TimeUnit.MILLISECONDS.toHours(rest);
					rest -= TimeUnit.HOURS.toMillis(hours);
					long mins = TimeUnit.MILLISECONDS.toMinutes(rest);
					Logger.debug(String.format("SP ticket %d days %d hours %d mins", days, hours, mins));

					// With at least a day left, the four parts run left to right with 5-unit gaps
					// around a common centre. Widths 20, 30, 20 and 30 give a total of 100 and
					// centres -35, -5, 15 and 55.
					if (days > 0) {
						dayCount.setVisible(true);
						dayLabel.setVisible(true);
						int dayCountW = dayCount.setText(Long.toString(days), 30, 0, -1)[0];
						int timeCountW = timeCount.setText(Long.toString(hours), 30, 0, -1)[0];
						int timeLabelW = timeLabel.setText(LocalizeHolder.INSTANCE.getText("w_hr"), 20.0f, 0, -1)[0];
						int totalW = dayLabelW + dayCountW + timeCountW + timeLabelW;

						PositionUtil.setCenter(dayCount, -totalW / 2.f + 5 + dayCountW / 2.f, 5);
						PositionUtil.setCenter(dayLabel, -totalW / 2.f + 5 + dayCountW + 5 + dayLabelW / 2.f, 5);
						PositionUtil.setCenter(timeCount, -totalW / 2.f + 5 + dayCountW + 5 + dayLabelW + 5 + timeCountW / 2.f, 5);
						PositionUtil.setCenter(timeLabel, -totalW / 2.f + 5 + dayCountW + 5 + dayLabelW + 5 + timeCountW + 5 + timeLabelW / 2.f, 5);
					} else {
						dayCount.setVisible(false);
						dayLabel.setVisible(false);
						int timeCountW;
						int timeLabelW;

						if (hours > 0) {
							timeCountW = timeCount.setText(Long.toString(hours), 30, 0, -1)[0];
							timeLabelW = timeLabel.setText(LocalizeHolder.INSTANCE.getText("w_hr"), 20.0f, 0, -1)[0];
						} else {
							timeCountW = timeCount.setText(Long.toString(mins), 30, 0, -1)[0];
							timeLabelW = timeLabel.setText(LocalizeHolder.INSTANCE.getText("w_min"), 20.0f, 0, -1)[0];
						}
						int totalW = timeCountW + timeLabelW;

						PositionUtil.setCenter(timeCount, -totalW / 2.f + 5 + timeCountW / 2.f, 5);
						PositionUtil.setCenter(timeLabel, -totalW / 2.f + 5 + timeCountW + timeLabelW / 2.f, 5);
					}
				}
			};
			// Repeats every 60 seconds for as long as the balloon runs actions; the direct call
			// fills in the text at once instead of after the first delay.
			this.addAction(Actions.forever(Actions.delay(60, Actions.run(runnable))));
			runnable.run();
		}
	}
}
