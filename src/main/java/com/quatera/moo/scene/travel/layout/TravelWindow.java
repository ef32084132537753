/*
 * Shows a speech-bubble panel for the destination selected in a TravelWindowModel: required items
 * with owned and needed counts, reward item icons, a destination icon, a letter group, and cancel
 * and execute buttons. The constructor builds the reusable actors, and init lays out the static
 * frame. After a 0.1 second delay, initDetailLayer attaches the detail actors and sets ready. A
 * perpetual action compares the model index with the last one seen on every act and calls update
 * when it differs; update switches between the unselected text and the detail layer and refills
 * the item slots. The onCancel and onClickLetterButton hooks are empty here, so overriding code
 * supplies that behaviour.
 */
package com.quatera.moo.scene.travel.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.IntIntMap;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.BubbleObject;
import com.quatera.moo.component.ItemInformationBalloon;
import com.quatera.moo.component.RoundButton;
import com.quatera.moo.component.SpriteRegionObject;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.ShortItemDialog;
import com.quatera.moo.component.shader.ShaderProgramHolder;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.travel.TravelCancelDialog;
import com.quatera.moo.scene.travel.TravelScene;
import com.quatera.moo.scene.travel.model.TravelWindowModel;

public class TravelWindow extends AbstractComponent {
	/**
	 * Red tint for a possession count that is below the required amount.
	 */
	private final Color SHORT_COLOR = new Color(0.7529412f, 0.15294118f, 0.14117648f, 1.0f);
	/**
	 * Children collected here are disposed together in dispose; the array is unordered because
	 * disposal order does not matter.
	 */
	private final Array<Disposable> autoDisposables = new Array<>(false, 16, Disposable.class);
	/**
	 * Holds the required items, rewards and destination icon; it stays hidden until update sees a
	 * non-negative index.
	 */
	private final Group detailLayer = new Group();
	/**
	 * Four fixed slots reused for every destination. Slots past the model's count are hidden, so
	 * only the first four required items can ever be shown.
	 */
	private final Array<RequiredItem> requiredItems = new Array<>(true, 4, RequiredItem.class);
	private final Array<AtlasImage> rewardItems = new Array<>(true, 4, AtlasImage.class);
	private final RootStage rootStage;
	private final TextObject unselectText;
	private final AtlasImage dstIcon;
	private final BubbleObject bubbleObject;
	private final TravelWindowModel model;
	public final TravelLetterGroup letter;

	/**
	 * Set only at the end of initDetailLayer and read through isReady.
	 */
	private boolean ready;
	/**
	 * Last model index seen by the polling action; a negative value means nothing is selected.
	 */
	private int index;
	public final ItemInformationBalloon balloon;
	public final IconRoundButton cancelButton;
	public final IconRoundButton executeButton;

	public TravelWindow(RootStage rooStage, FarmScene farmScene, TravelWindowModel model) {
		rootStage = rooStage;
		this.model = model;

		// Seeding the index from the model means update first runs only when the model index later
		// differs from this starting value.
		this.index = model.getIndex();

		unselectText = new TextObject(rootStage, 512, 256);
		autoDisposables.add(unselectText);
		for (int i = 0; i < 4; i++) {
			RequiredItem requiredItem = new RequiredItem();
			autoDisposables.add(requiredItem);
			requiredItems.add(requiredItem);
		}

		for (int i = 0; i < 4; i++) {
			TextureAtlas atlas = rooStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
			// Placeholder region; update swaps in the real reward icon with updateAtlasRegion.
			AtlasImage img = new AtlasImage(atlas.findRegion("item10011")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.55f, 2f, -2f);
					super.draw(batch, parentAlpha);
				}
			};
			img.setVisible(false);
			rewardItems.add(img);
		}

		TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		AtlasImage icon = new AtlasImage(commonAtlas.findRegion("common_icon_cancell")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.55f, 4f, -4f);
				super.draw(batch, parentAlpha);
			}
		};
		icon.setScale(icon.getScaleX() * 1.4f);
		// Clicks are forwarded to onCancel only while the model has a selection.
		cancelButton = new IconRoundButton(rootStage, icon) {
			@Override
			public void onClick() {
				if (model.isSelected()) {
					TravelWindow.this.onCancel(model.getIndex());
				}
			}
		};
		cancelButton.se = "se/dialog2.wav";

		AtlasImage icon1 = new AtlasImage(commonAtlas.findRegion("common_icon_ok")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				super.draw(batch, parentAlpha);
				ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.55f, 4f, -4f);
				super.draw(batch, parentAlpha);
			}
		};
		icon1.setScale(icon1.getScaleX() * 1.25f);
		executeButton = new IconRoundButton(rootStage, icon1) {
			@Override
			public void onClick() {
				if (model.isSelected()) {
					IntIntMap shortItems = model.getShortItems();
					// When items are missing, the player can buy them in the dialog, and only
					// afterPaid goes on to onExecute; with nothing short, execution goes straight
					// to onExecute.
					if (shortItems.size > 0) {
						Logger.debug("Short items");

						ApiCause cause = new ApiCause(ApiCause.CauseType.EXPLORE, "explore_id=" + model.explore.id);

						ShortItemDialog dialog = new ShortItemDialog(rootStage, farmScene, "", shortItems, cause) {
							@Override
							protected void init(Group contentLayer) {
								super.init(contentLayer);

								TextObject to = new TextObject(rooStage, 256, 32);
								autoDisposables.add(to);
								to.setFont(1);
								final String text = LocalizeHolder.INSTANCE.getText("ep_text20");
								to.setText(text, 20f, 0, Color.BLACK, -1);
								button.imageGroup.addActor(to);
								to.setScale(to.getScaleX() * 1.3f);
								PositionUtil.setCenter(to, 0, -13f);
							}

							@Override
							protected void afterPaid() {
								super.afterPaid();

								// Clearing closeSe drops the dialog's close sound once payment is
								// done, before onExecute plays se/ok.wav.
								closeSe = null;

								TravelWindow.this.onExecute();
							}

							@Override
							protected boolean canPay() {
								// The pay button's sound is cleared only when payment can proceed;
								// a refused payment keeps it.
								boolean result = super.canPay();
								if (result) {
									button.se = null;
								}
								return result;
							}

							@Override
							protected void showTitle(String text) {
								// The text passed in is ignored; the localized ep_text5 string is
								// used instead and set again at size 26.
								final String text1 = LocalizeHolder.INSTANCE.getText("ep_text5", "");
								super.showTitle(text1);

								title.setText(text1, 26f, 0, Color.BLACK, -1);
							}

						};
						dialog.showScene(TravelLayoutUtil.getParentScene(this));
					} else {
						TravelWindow.this.onExecute();
					}
				}
			}
		};
		// The execute button has no click sound of its own; the sound comes from onExecute.
		executeButton.se = null;

		TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		// Starts on the first common region; update replaces it with the destination icon from the
		// explore atlas.
		dstIcon = new AtlasImage(atlas.getRegions().first()) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.55f, 2f, -2f);
				super.draw(batch, parentAlpha);
			}
		};
		bubbleObject = new BubbleObject(rootStage);

		letter = new TravelLetterGroup(rootStage, model.letter) {
			@Override
			public void onClickLetterButton() {
				TravelWindow.this.onClickLetterButton();
			}

			@Override
			public void onUpdate(boolean sent) {
				if (sent) {
					// Gives the bubble a warm tint once the letter is sent, and plain white
					// otherwise.
					TravelWindow.this.bubbleObject.setColor(new Color(1, 249f / 255f, 223f / 255f, 1));
				} else {
					TravelWindow.this.bubbleObject.setColor(Color.WHITE);
				}
			}
		};
		autoDisposables.add(letter);

		balloon = new ItemInformationBalloon(rootStage);
		autoDisposables.add(balloon);
		balloon.setVisible(false);

		// Runs on every act of this actor, so index changes made elsewhere on the model are picked
		// up without a callback; dispose clears this action.
		addAction(Actions.forever(Actions.run(new Runnable() {
			@Override
			public void run() {
				final int modelIndex = model.getIndex();
				if (TravelWindow.this.index != modelIndex) {
					Logger.debug("Switch index:" + modelIndex);
					TravelWindow.this.index = modelIndex;
					update();
				}
			}
		})));
	}

	@Override
	public void init() {
		// Fixed panel size; the bubble, anchors and detail layer all derive from it.
		setSize(500, 425);

		bubbleObject.setScale(bubbleObject.getScaleX() * 0.65f);
		bubbleObject.setRotation(-90);
		bubbleObject.setShadowOffset(5f, 5f);
		// The bubble is rotated -90 degrees, so width and height are swapped, and dividing by 0.65
		// undoes its scale. The local size is about 653.8 by 769.2; at 0.65 scale that is 425 by
		// 500, which after rotation fills the 500 by 425 panel.
		bubbleObject.setSize(getHeight() / 0.65f, getWidth() / 0.65f);
		bubbleObject.setPointerPosition(100f);
		addActor(bubbleObject);
		PositionUtil.setCenter(bubbleObject, 0, 0);

		String text = LocalizeHolder.INSTANCE.getText("ep_text8", "");
		TextObject title = new TextObject(rootStage, 256, 32);
		autoDisposables.add(title);
		title.setFont(1);
		title.setText(text, 28f, 4, Color.BLACK, -1);
		addActor(title);
		PositionUtil.setAnchor(title, Align.topLeft, 18f, -18f);

		TextureAtlas.AtlasRegion region = rootStage.assetManager.get("image/product.txt", TextureAtlas.class).findRegion("product_window_infomation3");
		final AtlasImage line1 = new AtlasImage(region);
		line1.setScaleX(0.75f);
		line1.setScaleY(0.6f);
		addActor(line1);
		PositionUtil.setAnchor(line1, Align.topLeft, 18f, -52f);

		final SpriteRegionObject line2 = new SpriteRegionObject(region);
		line2.setTextureRegionSize(0.43f, 1);
		line2.setScaleX(0.7f);
		line2.setScaleY(0.7f);
		addActor(line2);
		// Places line2 3 units right of line1's scaled right edge, raised by half of line2's
		// scaled height.
		line2.setPosition(line1.getX() + line1.getWidth() * line1.getScaleX() + 3f, line1.getY() + line2.getHeight() * line2.getScaleY() / 2f);

		text = LocalizeHolder.INSTANCE.getText("ep_text9", "");
		unselectText.setFont(1);
		unselectText.setText(text, 22f, 5, Color.BLACK, -1);
		addActor(unselectText);
		PositionUtil.setAnchor(unselectText, Align.topLeft, 18f, -70f);

		addActor(detailLayer);
		detailLayer.setVisible(false);
		// Detail setup waits 0.1 seconds, so isReady stays false until then.
		addAction(Actions.delay(0.1f, Actions.run(new Runnable() {
			@Override
			public void run() {
				initDetailLayer();
			}
		})));

		addActor(letter);
		addAction(Actions.delay(0.1f, Actions.run(new Runnable() {
			@Override
			public void run() {
				letter.initAfter();
				PositionUtil.setAnchor(letter, Align.bottom, -100f, 30f);
			}
		})));

		addActor(cancelButton);
		cancelButton.setDefaultScale(0.75f);
		// The extra term is -(w * -0.25) / 4 = w / 16; for a width of 100 the x offset becomes -95
		// + 6.25 = -88.75, and the y offset 12 + 6.25 = 18.25.
		PositionUtil.setAnchor(cancelButton, Align.bottomRight, -95f - (cancelButton.getWidth() * -0.25f) / 4f, 12f - (cancelButton.getHeight() * -0.25f) / 4f);
		cancelButton.icon.moveBy(4f, 0);
		cancelButton.icon.setScale(cancelButton.icon.getScaleX() * 1.15f);
		addActor(executeButton);
		executeButton.setDefaultScale(0.75f);
		PositionUtil.setAnchor(executeButton, Align.bottomRight, -12f - (executeButton.getWidth() * -0.25f) / 4f, 12f - (executeButton.getHeight() * -0.25f) / 4f);
	}

	/**
	 * Adds the static labels and divider, and attaches the slot actors without placing them;
	 * update positions the required and reward slots. Only the destination icon is anchored here.
	 */
	private void initDetailLayer() {
		detailLayer.setSize(getWidth(), getHeight());

		String text = LocalizeHolder.INSTANCE.getText("ep_text10", "");

		TextObject to = new TextObject(rootStage, 256, 32);
		autoDisposables.add(to);
		to.setFont(1);
		to.setText(text, 22f, 0, Color.BLACK, -1);
		detailLayer.addActor(to);
		PositionUtil.setAnchor(to, Align.top, -80f, -75f);

		for (RequiredItem req : this.requiredItems) {
			detailLayer.addActor(req);
		}

		TextureAtlas atlas = rootStage.assetManager.get("image/product.txt", TextureAtlas.class);
		AtlasImage img = new AtlasImage(atlas.findRegion("product_window_infomation3"));
		img.setScaleX(0.75f);
		img.setScaleY(0.6f);
		detailLayer.addActor(img);
		PositionUtil.setAnchor(img, Align.topLeft, 18f, -212f);

		text = LocalizeHolder.INSTANCE.getText("ep_text11", "");

		TextObject to1 = new TextObject(rootStage, 256, 32);
		autoDisposables.add(to1);
		to1.setFont(1);
		to1.setText(text, 22f, 0, Color.BLACK, -1);
		detailLayer.addActor(to1);
		PositionUtil.setAnchor(to1, Align.top, -80f, -232f);

		for (AtlasImage img1 : this.rewardItems) {
			detailLayer.addActor(img1);
		}

		// The scale is multiplied rather than set, so it relies on this method running once from
		// the delayed action in init.
		dstIcon.setScale(dstIcon.getScaleX() * 0.69f);
		detailLayer.addActor(dstIcon);
		PositionUtil.setAnchor(dstIcon, Align.center, 165f, 0f);

		ready = true;
	}

	@Override
	public void dispose() {
		super.dispose();
		clearActions();
		for (Disposable d : autoDisposables) {
			d.dispose();
		}
	}

	/**
	 * Selection means index >= 0. When nothing is selected, only visibility and enabled states
	 * change, and slot contents stay as they were.
	 */
	private void update() {
		final boolean selected = index >= 0;
		unselectText.setVisible(!selected);
		detailLayer.setVisible(selected);
		cancelButton.setEnabled(selected);
		executeButton.setEnabled(selected);

		if (selected) {
			TextureAtlas atlas = rootStage.assetManager.get("image/explore.txt", TextureAtlas.class);
			dstIcon.updateAtlasRegion(atlas.findRegion(model.getIconKey()));
			PositionUtil.setAnchor(dstIcon, Align.center, 165f, 0f);

			int i;
			for (i = 0; i < 4; i++) {
				RequiredItem req = requiredItems.get(i);
				if (i < model.required.size) {
					TravelWindowModel.RequiredItemModel reqModel = model.required.get(i);
					req.update(reqModel);

					// Centers the slots around x = -80. With three items of width 70, size/2 = 1
					// and size%2-1 = 0, giving x = -160, -80 and 0. With two items, the extra term
					// adds 35, giving -125 and -45.
					PositionUtil.setAnchor(req, Align.center, (i - model.required.size / 2) * (req.getWidth() + 10f) - (req.getWidth() * (model.required.size % 2 - 1)) / 2f - 80f, 55f);
				} else {
					req.setVisible(false);
				}
			}

			for (i = 0; i < 4; i++) {
				final AtlasImage img = rewardItems.get(i);
				// Reward slots use the same centering formula as required items, but with the
				// width scaled by 0.4 and a y offset of -80.
				final int size = model.reward.size;
				if(i < model.reward.size) {
					int id = model.reward.get(i);
					TextureAtlas atlas1 = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
					img.updateAtlasRegion(atlas1.findRegion("item" + id));

					final float scale = 0.4f;
					img.setScale(scale);
					img.setVisible(true);
					final float actualW = img.getWidth() * scale;
					// With two rewards of width 100, actualW = 40: i = 0 gives -50 + 20 - 80 =
					// -110, and i = 1 gives 0 + 20 - 80 = -60.
					PositionUtil.setAnchor(img, Align.center, (i - size / 2) * (actualW + 10f) - (actualW * (size % 2 - 1)) / 2f - 80f, -80f);
				} else {
					img.setVisible(false);
				}
			}
		}
	}

	/**
	 * A 70 by 90 slot with an item icon, a tick shown when enough is owned, and an owned/required
	 * count below. Pressing it shows the shared info balloon, and releasing closes it.
	 */
	private class RequiredItem extends AbstractComponent {
		private final BitmapTextObject slash = new BitmapTextObject(rootStage, 16, 32);
		private final BitmapTextObject possession = new BitmapTextObject(rootStage, 64, 32);
		private final BitmapTextObject required = new BitmapTextObject(rootStage, 64, 32);
		private TravelWindowModel.RequiredItemModel reqModel = null;
		private final AtlasImage icon;
		private final AtlasImage tick;

		/**
		 * Every slot starts on the first item region; the real icon is set in update.
		 */
		public RequiredItem() {
			setSize(70, 90);

			TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
			TextureAtlas.AtlasRegion region = atlas.getRegions().first();
			this.icon = new AtlasImage(region) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.55f, 2f, -2f);
					super.draw(batch, parentAlpha);
				}
			};
			TextureAtlas atlas1 = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			this.tick = new AtlasImage(atlas1.findRegion("common_icon_ok")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.55f, 2f, -2f);
					super.draw(batch, parentAlpha);
				}
			};
			addListener(new ActorGestureListener(15f, 0.2f, 0.1f, 0) {
				@Override
				public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
					closeInformation();
				}

				@Override
				public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
					final Vector2 v2 = new Vector2(0, 0);
					// Converts the slot's bottom-left corner to stage coordinates, which anchors
					// the balloon.
					RequiredItem.this.localToStageCoordinates(v2);
					showInformation(v2.x, v2.y, reqModel.item);
				}
			});
		}

		public void showInformation(float x, float y, Item data) {
			final float left = 400f;
			// The balloon is kept between x = 400 and the game width minus 1.4 times the sensor
			// housing offset; the bounds are passed to show as right then left.
			final float right = RootStage.GAME_WIDTH - PositionUtil.IPhoneX.getSensorHousingOffset() * 1.4f;
			balloon.show(x, y, data, RootStage.GAME_HEIGHT, right, left);
		}

		public void closeInformation() {
			balloon.close();
		}

		@Override
		public void init() {
			final float scale = 0.45f;
			icon.setScale(icon.getScaleX() * scale);
			addActor(icon);
			PositionUtil.setAnchor(icon, Align.top, 0f, 0f);

			final float scale1 = 0.3f;
			// The tick scales from its bottom-left corner, so shrinking it keeps it pinned at its
			// anchor.
			tick.setOrigin(Align.bottomLeft);
			tick.setScale(tick.getScaleX() * scale1);
			addActor(tick);
			PositionUtil.setAnchor(tick, Align.left, 5f, -5f);

			addActor(possession);
			addActor(slash);
			addActor(required);
		}

		@Override
		public void dispose() {
			slash.dispose();
			possession.dispose();
			required.dispose();
		}

		/**
		 * Reads the owned count from the warehouse on each call, so counts refresh only when
		 * update runs on an index change.
		 */
		private void update(TravelWindowModel.RequiredItemModel reqModel) {
			Logger.debug(reqModel.item.name_ja);
			this.reqModel = reqModel;
			setVisible(true);

			TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
			icon.updateAtlasRegion(atlas.findRegion(reqModel.getKey()));

			int possessionNum = WarehouseManager.getWarehouse(rootStage.gameData, reqModel.getId());
			tick.setVisible(reqModel.isEnough(possessionNum));

			possession.setFont(2);
			slash.setFont(2);
			required.setFont(2);

			// The first element returned by setText is used as the rendered width for the layout
			// below.
			int possessionW = possession.setText(Integer.toString(possessionNum), 25, 0, Color.BLACK, -1)[0];
			int slashW = slash.setText("/", 25, 0, Color.BLACK, -1)[0];
			int requiredW = required.setText(Integer.toString(reqModel.required), 25, 0, Color.BLACK, -1)[0];

			// Lays the three texts side by side, centered on the slot. With widths 20, 10 and 20,
			// totalW = 50, giving centers of -15, 0 and 15. Integer division truncates odd widths.
			int totalW = slashW + possessionW + requiredW;
			PositionUtil.setAnchor(possession, Align.bottom, -totalW / 2 + possessionW / 2, -8f);
			PositionUtil.setAnchor(slash, Align.bottom, -totalW / 2 + possessionW + slashW / 2, -8f);
			PositionUtil.setAnchor(required, Align.bottom, -totalW / 2 + possessionW + slashW + requiredW / 2, -8f);

			// The owned count turns red exactly when the tick is hidden.
			possession.setColor(reqModel.isEnough(possessionNum) ? Color.BLACK : SHORT_COLOR);
		}
	}

	/**
	 * A round button showing an icon, with a grey overlay drawn through a single-colour shader
	 * that is visible only while the button is disabled.
	 */
	public abstract class IconRoundButton extends RoundButton {
		private final AtlasImage icon;
		private final AtlasImage white;

		public IconRoundButton(RootStage rootStage, AtlasImage icon) {
			super(rootStage);
			this.icon = icon;

			TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			white = new AtlasImage(commonAtlas.findRegion("common_button_round")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					batch.setShader(ShaderProgramHolder.getSingleColorShader());
					super.draw(batch, parentAlpha);
					batch.setShader(null);
				}
			};
			// Buttons start disabled with the overlay showing; update enables them once an index
			// is selected.
			setEnabled(false);
		}

		@Override
		public void init() {
			super.init();

			imageGroup.addActor(icon);
			PositionUtil.setCenter(icon, 0, 0);

			imageGroup.addActor(white);
			white.setColor(0.8f, 0.8f, 0.8f, 0.64f);
			white.setScale(white.getScaleX() * 1.01f);

			// Matches the touch area width to the scaled button image, centered.
			touchArea.setWidth(image.getWidth() * image.getScaleX());
			PositionUtil.setCenter(this.touchArea, 0, 0);
		}

		@Override
		public final void setEnabled(boolean selected) {
			super.setEnabled(selected);
			white.setVisible(!selected);
		}
	}

	/**
	 * Hook for the cancel button; it is reached only while the model is selected.
	 */
	public void onCancel(int index) {
	}

	/**
	 * Opens the cancel dialog for this window's model on the given scene.
	 */
	public void showCancelDialog(TravelScene travelScene, TravelDestination destination) {
		TravelCancelDialog cancelDialog = new TravelCancelDialog(rootStage, destination, this.model);
		cancelDialog.showScene(travelScene);
	}

	/**
	 * Logs the index and plays the ok sound; this is the only confirmation sound for both the
	 * direct path and the paid path.
	 */
	public void onExecute() {
		Logger.debug("Execute index:" + model.getIndex());
		rootStage.seManager.play("se/ok.wav");
	}

	/**
	 * Hook called by the letter group's button.
	 */
	public void onClickLetterButton() {
	}

	/**
	 * True once the delayed initDetailLayer has run and the detail actors are attached.
	 */
	public boolean isReady() {
		return ready;
	}
}
