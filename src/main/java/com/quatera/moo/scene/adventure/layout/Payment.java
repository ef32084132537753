/*
 * Shows an adjustable payment amount in a framed panel: an up arrow adds model.unit and a down
 * arrow subtracts it, and each is blocked at its limit. The label shows the model's running total.
 * init resets the model, lays out frame, icon, label and both arrows, and starts a poll that turns
 * the label red while the model reports it cannot pay. The arrows step on touch-down rather than
 * on click, and keep stepping while held.
 */
package com.quatera.moo.scene.adventure.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AbstractButton;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.adventure.model.PaymentModel;

public class Payment extends AbstractComponent {
	private static final Color SHORT_COLOR = new Color(0.7529412f, 0.15294118f, 0.14117648f, 1.0f);

	private final RootStage rootStage;
	public final PaymentModel model;
	private final BitmapTextObject text;
	public final AtlasImage icon;

	public Payment(RootStage rootStage, PaymentModel model) {
		this.rootStage = rootStage;
		this.model = model;
		this.text = new BitmapTextObject(rootStage, 256, 32);
		// Draws the shadow under the sprite before the sprite itself, and skips the shadow while
		// no sprite is set.
		this.icon = new AtlasImage(0, 0) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				if (sprite != null) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.6f, 2f, -2f);
				}
				super.draw(batch, parentAlpha);
			}
		};
	}

	@Override
	public void init() {
		// The model is cleared before the label is set to "0"; after that, add rewrites the label
		// from model.getTotal().
		model.clear();
		TextureAtlas atlas = rootStage.assetManager.get("image/adventure.txt", TextureAtlas.class);

		AtlasImage img = new AtlasImage(atlas.findRegion("adventure_pay_frame"));
		addActor(img);
		img.setScale(img.getScaleX() * 0.67f);
		setSize(img.getWidth() * img.getScaleX(), img.getHeight() * img.getScaleY());
		PositionUtil.setCenter(img, 0, 0);

		addActor(icon);

		addActor(text);
		text.setText("0", 32, Align.left, -1);
		text.setColor(Color.BLACK);
		PositionUtil.setAnchor(text, Align.right, -55, 0);

		SelectButton top = new SelectButton() {
			@Override
			protected boolean isLimit() {
				// The upper bound depends on the current time, so it is re-read on every press.
				// The arrow is blocked only when the total equals it exactly.
				return model.getTotal() == model.max(System.currentTimeMillis());
			}

			@Override
			public void update() {
				add(model.unit);
			}
		};
		addActor(top);
		PositionUtil.setAnchor(top, Align.right, -12, 22);

		SelectButton bottom = new SelectButton() {
			@Override
			protected boolean isLimit() {
				return model.getTotal() == 0;
			}

			@Override
			public void update() {
				add(-model.unit);
			}
		};
		addActor(bottom);
		bottom.image.setVFlip(true);
		bottom.shadow.setVFlip(true);
		PositionUtil.setAnchor(bottom, Align.right, -12, -22);

		// Every 0.1 seconds the colour is matched to canPay without any explicit call, and it is
		// set only when it actually differs.
		addAction(Actions.forever(Actions.delay(0.1f, Actions.run(new Runnable() {
			@Override
			public void run() {
				final Color color;
				if (model.canPay()) {
					color = Color.BLACK;
				} else {
					color = SHORT_COLOR;
				}
				if (!text.getColor().equals(color)) {
					text.setColor(color);
				}
			}
		}))));
	}

	private void add(int amount) {
		model.add(amount);
		text.setText(Integer.toString(model.getTotal()), 32, Align.left, -1);
	}

	/**
	 * One step runs on touch-down of the first pointer. A 0.15-second poll repeats the step while
	 * the detector reports a long press that is not a pan. With the listener's 0.4-second
	 * long-press time, holding gives about six to seven steps per second after that delay.
	 */
	private abstract class SelectButton extends AbstractButton {
		private final ActorGestureListener listener;

		public SelectButton() {
			super(Payment.this.rootStage, Payment.this.rootStage.assetManager.get("image/adventure.txt", TextureAtlas.class)
					.findRegion("adventure_pay_arrow"));
			this.se = "";
			listener = new ActorGestureListener(20.0f, 0.4f, 0.4f, 0.15f) {
				@Override
				public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
					super.touchDown(event, x, y, pointer, button);
					if (event.getPointer() <= 0) {
						input();
					}
				}

				@Override
				public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
					super.touchUp(event, x, y, pointer, button);
					if (event.getPointer() <= 0) {
						addAction(Actions.sequence(
								Actions.touchable(Touchable.disabled),
								Actions.delay(0.02f),
								Actions.touchable(Touchable.enabled)
						));
					}
				}
			};
		}

		@Override
		public void init() {
			super.init();
			setScale(getScaleX() * 1.25f);
			shadow.moveBy(-2f, 4f);
			// Enlarges the touch area by 40 by 22 and shifts it 5 to the right; the gesture
			// listener goes on this area, not on the button.
			touchArea.sizeBy(40, 22);
			PositionUtil.setCenter(touchArea, 5, 0);
			touchArea.addListener(listener);

			final GestureDetector detector = listener.getGestureDetector();
			addAction(Actions.forever(Actions.delay(0.15f, Actions.run(new Runnable() {
				@Override
				public void run() {
					if (detector.isLongPressed() && !detector.isPanning()) {
						SelectButton.this.input();
					}
				}
			}))));
		}

		/**
		 * Final and empty because stepping is done only by the gesture listener, so a click cannot
		 * add a second step.
		 */
		@Override
		public final void onClick() {}

		private void input() {
			// At the limit nothing changes and no sound plays.
			if (!isLimit()) {
				update();
				rootStage.seManager.play("se/ok.wav");
			}
		}

		protected abstract boolean isLimit();

		protected abstract void update();
	}
}
