/*
 * Builds the party window on top of PartyWindowBase. init runs the base layout first, then adds
 * the title, the selected-count label, the start and reset buttons, a dimming filter and, during
 * shell-up or ranking events, an event balloon and an up arrow. decorate runs at the end of init
 * and on each update; it re-reads PartyModel to toggle the filter, recolor the count, and refresh
 * rewards, the event point and each item's required number. The start button branches on the
 * model's party state, and after a ruby payment the short-item dialog calls that same click again.
 */
package com.quatera.moo.scene.party.window;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.IntIntMap;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.EventBalloon;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.component.RoundButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.ShortItemDialog;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.party.PartyLogic;
import com.quatera.moo.scene.party.PartyScene;
import com.quatera.moo.scene.party.dialog.ResetPartyDialog;
import com.quatera.moo.scene.party.dialog.TimeoutDialog;
import com.quatera.moo.scene.party.model.PartyModel;

public class PartyWindow extends PartyWindowBase {

	/**
	 * The event filter has the same RGB as BG_COLOR_EVENT in the base class but half alpha, so it
	 * tints the window instead of hiding it.
	 */
	private static final Color FILTER_COLOR_NORMAL = new Color(1f, 1f, 1f, 0.5f);
	private static final Color FILTER_COLOR_EVENT = new Color(1f, 0.9764706f, 0.8745098f, 0.5f);
	/**
	 * Used for the shell reward amount only while the model is in SHELL_UP_EVENT.
	 */
	public  static final Color SHELL_UP_TEXT_COLOR = new Color(0.05882353f, 0.41960785f, 0.7254902f, 1.0f);

	private final PartyScene parent;
	private final PartyModel model;

	private EventBalloon eventBalloon;
	private AtlasImage eventUpArrow;

	private FillRectObject bgFilterOfCharaUnSelected;
	private RoundButton startPartyButton;
	private TextObject toSelectedNumber;

	public PartyWindow(final RootStage rootStage, PartyScene parent) {
		super(rootStage);
		this.parent = parent;
		this.model = parent.getModel();
	}

	@Override
	public void init() {
		// Must run first: it loads commonAtlas and dinnerAtlas and creates bo, rewardComp, toShell
		// and items, which the code below and decorate all use.
		super.init();

		String text = LocalizeHolder.INSTANCE.getText("w_dinner");
		TextObject textObject = makeTextObject(256, 64);
		textObject.setFont(1);
		textObject.setText(text, FONT_SIZE_L, 4, Color.BLACK, -1);
		addActor(textObject);
		PositionUtil.setAnchor(textObject, 10, 35, 7);
		// 選択中数
		toSelectedNumber = makeTextObject(128, 64);
		toSelectedNumber.setFont(2);
		addActor(toSelectedNumber);
		PositionUtil.setAnchor(toSelectedNumber, 1, -103, 131);
		text = LocalizeHolder.INSTANCE.getText("di_text1");
		textObject = makeTextObject(512, 64);
		textObject.setFont(1);
		textObject.setText(text, FONT_SIZE_S, 4, Color.BLACK, -1);
		addActor(textObject);
		PositionUtil.setAnchor(textObject, 1, 113, 124);
		// リワード表示
		rewardComp.setVisible(true);
		// パーティー実行ボタン
		startPartyButton = new RoundButton(rootStage) {
			@Override
			public void onClick() {
				Logger.debug("パーティ実行ボタンクリック");

				// The state is read at click time, so a click made after a state change takes the
				// new branch.
				switch (PartyWindow.this.model.getPartyState()) {
					case READY:
						PartyWindow.this.startPartyButton.se = "se/ok.wav";
						// startParty is queued as an action on this window, so it runs on the
						// window's next act pass rather than inside the click handler.
						addAction(Actions.run(new Runnable() {
							@Override
							public void run() {
								PartyWindow.this.parent.startParty();
							}
						}));

						break;
					case SHORT_ITEM:
						PartyWindow.this.showShortItemDialog();
						break;
					case TIMEOUT:
						PartyWindow.this.showTimeoutDialog();
						break;
					default:
						break;
				}
			}
		};
		// The button starts with no sound path, and only the READY branch assigns one.
		startPartyButton.se = null;
		addActor(startPartyButton);
		PositionUtil.setAnchor(startPartyButton, 4, 130, 25);
		startPartyButton.setScale(startPartyButton.getScaleX() * 0.8f);
		TextureAtlas.AtlasRegion ar = commonAtlas.findRegion("common_icon_ok");
		AtlasImage image = new AtlasImage(ar);
		image.setScale(image.getScaleX() * 1.2f);
		image.setTouchable(Touchable.disabled);
		startPartyButton.imageGroup.addActor(image);
		PositionUtil.setCenter(image, 0, 0);
		// キャラ未選択時フィルタ
		final Color color;
		// Both event states share the warm filter tint, and every other state uses the translucent
		// white one.
		switch (model.eventState) {
			case SHELL_UP_EVENT:
			case RANKING_EVENT:
				color = FILTER_COLOR_EVENT;
				break;
			default:
				color = FILTER_COLOR_NORMAL;
				break;
		}
		bgFilterOfCharaUnSelected = new FillRectObject(color.r, color.g, color.b, color.a);
		bgFilterOfCharaUnSelected.setSize(360, 290);
		addActor(bgFilterOfCharaUnSelected);
		PositionUtil.setAnchor(bgFilterOfCharaUnSelected, 4, 0, 20);
		// Touch is disabled so the filter only darkens the area and never swallows clicks. It
		// stays hidden until decorate finds no characters selected.
		bgFilterOfCharaUnSelected.setTouchable(Touchable.disabled);
		bgFilterOfCharaUnSelected.setVisible(false);

		// リセットボタン
		addResetButton();

		// Only these two states tint the bubble and create eventBalloon and eventUpArrow, so in
		// other states those fields stay null.
		switch (model.eventState) {
			case SHELL_UP_EVENT:
			case RANKING_EVENT:
				bo.setColor(BG_COLOR_EVENT);
				showEventIcons();
				break;
			default:
				break;
		}

		// 画面情報更新
		decorate();
	}

	/**
	 * Clicking the reset button opens a confirmation dialog whose onFinish closes the whole parent
	 * scene.
	 */
	private void addResetButton() {
		// TUTORIAL 解放前は表示させない
		if (!parent.farmScene.isTutorial_2()) {
			// リセットボタン
			RoundButton resetButton = new RoundButton(rootStage) {
				@Override
				public void onClick() {
					PartyWindow.this.showResetConfirmationDialog();
				}
			};
			addActor(resetButton);
			PositionUtil.setAnchor(resetButton, 4, 40, 25);
			resetButton.setScale(resetButton.getScaleX() * 0.8f);
			TextureAtlas.AtlasRegion ar = dinnerAtlas.findRegion("dinner_icon_cancel");
			AtlasImage batsuIcon = new AtlasImage(ar);
			batsuIcon.setTouchable(Touchable.disabled);
			batsuIcon.setScale(1.8f);
			resetButton.imageGroup.addActor(batsuIcon);
			PositionUtil.setCenter(batsuIcon, 0, 0);
		}
	}

	// リセット確認ダイアログ表示
	private void showResetConfirmationDialog() {
		ResetPartyDialog dialog = new ResetPartyDialog(rootStage) {
			@Override
			public void onFinish() {
				PartyWindow.this.parent.closeScene();
			}
		};
		// The dialog copies the scene's animation setting so it opens the same way the scene does.
		dialog.useAnimation = parent.useAnimation;
		dialog.showScene(parent);
	}

	public void update() {
		decorate();
	}

	@Override
	String getTimeLabel() {
		return LocalizeHolder.INSTANCE.getText("w_open_period");
	}

	/**
	 * With zero selected characters the filter shows and the start button stops taking touch, so
	 * none of the click branches can run from a tap.
	 */
	private void decorate() {
		// キャラ未選択時フィルタ
		if (model.getCharas().size == 0) {
			bgFilterOfCharaUnSelected.setVisible(true);
			startPartyButton.setTouchable(Touchable.disabled);
		} else {
			bgFilterOfCharaUnSelected.setVisible(false);
			startPartyButton.setTouchable(Touchable.enabled);
		}

		updateSelectedNumber();

		updateRewardShell();
		updateRewardXp();

		updateEventBalloon();

		for (PartyItem partyItem : items) {
			// Each item's required count is looked up by item id in the model and pushed in before
			// the item redraws itself.
			int nRequired = model.getNumberOfItemRequired(partyItem.item.id);
			partyItem.setRequiredNumber(nRequired);
			partyItem.update();
		}
	}

	private void updateSelectedNumber() {
		// 選択数表示
		Color color = Color.BLACK;
		// The count turns red for any state other than READY, for example SHORT_ITEM or TIMEOUT,
		// as a hint that starting will not go straight through.
		if (model.getPartyState() != PartyModel.PartyState.READY) {
			color = Color.RED;
		}
		toSelectedNumber.setText(String.valueOf(model.getCharas().size), FONT_SIZE_LL, 4, color, -1);
	}

	@Override
	long getLeft() {
		// The base countdown polls this, so this window counts down to the end time rather than
		// the opening time.
		return getLeftUntilEndTime();
	}

	@Override
	int getRewardShell() {
		return model.getRewardShell();
	}

	@Override
	int getRewardXp() {
		return model.getRewardXp();
	}

	private void showShortItemDialog() {
		// ルビーでアイテムを肩代わりするダイアログの表示
		String titleParam = LocalizeHolder.INSTANCE.getText("rb_text9");
		// The model's map of missing items is passed to the dialog so it can show them and charge
		// rubies for them.
		IntIntMap shortItems = model.getShortItems();

		ApiCause cause = new ApiCause(ApiCause.CauseType.DINNER, "dinner_ruby_short");
		ShortItemDialog dialog = new ShortItemDialog(rootStage, parent.farmScene, titleParam, shortItems, cause) {
			@Override
			protected void init(Group contentLayer) {
				super.init(contentLayer);
				TextObject label = PartyWindow.this.makeTextObject(256, 32);
				label.setFont(1);
				String text = LocalizeHolder.INSTANCE.getText("di_text15");
				label.setText(text, FONT_SIZE_M, 0, Color.BLACK, -1);
				// The extra label goes onto the dialog's pay button, scaled up by 1.3 and nudged
				// 13 down from centre.
				button.imageGroup.addActor(label);
				label.setScale(label.getScaleX() * 1.3f);
				PositionUtil.setCenter(label, 0, -13);
			}

			@Override
			protected void afterPaid() {
				super.afterPaid();
				// After payment the start-button click runs again, so the party starts at once if
				// the model now reports READY.
				PartyWindow.this.startPartyButton.onClick();
			}
		};
		dialog.openSe = "se/ruby.wav";
		dialog.showScene(parent);
	}

	private void showTimeoutDialog() {
		TimeoutDialog dialog = new TimeoutDialog(rootStage, parent);
		dialog.showScene(parent);
	}

	public void setTutorialArrow() {
		// Both offsets use getScaleX because the button was scaled uniformly. The arrow sits at
		// the button's scaled top-right corner, shifted 18 to the right.
		float x = startPartyButton.getX() + startPartyButton.getWidth() * startPartyButton.getScaleX();
		float y = startPartyButton.getY() + startPartyButton.getHeight() * startPartyButton.getScaleX();

		parent.farmScene.storyManager.addArrow(this);
		// パーティーボタン
		parent.farmScene.storyManager.currentArrow.setPosition(x + 18, y, 4);
	}

	private void showEventIcons() {
		// The first point shown comes from the event state and the current character count.
		// decorate later updates it through updateEventBalloon.
		eventBalloon = new EventBalloon(rootStage, PartyLogic.getEventPoint(model.eventState, model.getCharas().size));
		parent.addAutoDisposables(eventBalloon);
		eventBalloon.setScale(0.7f);
		addActor(eventBalloon);
		PositionUtil.setAnchor(eventBalloon, 20, -370, 90);

		TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		eventUpArrow = new AtlasImage(atlas.findRegion("common_icon_up"));
		eventUpArrow.setScale(0.6f);
		addActor(eventUpArrow);
		PositionUtil.setAnchor(eventUpArrow, 1, -120, -110);
		// The arrow starts hidden, and updateEventArrow shows it once there is a positive shell
		// reward.
		eventUpArrow.setVisible(false);
	}

	@Override
	void updateRewardShell() {
		int shell = getRewardShell();
		String text = Integer.toString(shell);
		if (model.eventState == PartyLogic.EventState.SHELL_UP_EVENT) {
			// The first element of the array returned by setText is used as the drawn width of the
			// number, so the arrow can follow the text's end.
			int width = toShell.setText(text, FONT_SIZE_L, 4, SHELL_UP_TEXT_COLOR, -1)[0];
			updateEventArrow(shell, width);
		} else {
			toShell.setText(text, FONT_SIZE_L, 4, Color.BLACK, -1);
		}
	}

	/**
	 * eventUpArrow is null outside event states and also during base init, when the base class
	 * calls updateRewardShell before showEventIcons has run. The x offset is width - 135; for
	 * example, a 60-wide number puts the arrow at -75.
	 */
	private void updateEventArrow(int shell, int shellWidth) {
		if (eventUpArrow != null) {
			if (shell <= 0) {
				eventUpArrow.setVisible(false);
			} else {
				eventUpArrow.setVisible(true);
				PositionUtil.setAnchor(eventUpArrow, 1, shellWidth - 135, -110);
			}
		}
	}

	private void updateEventBalloon() {
		switch (model.eventState) {
			case SHELL_UP_EVENT:
			case RANKING_EVENT:
				// eventBalloon exists only for these two states, because init creates it under the
				// same switch.
				eventBalloon.setPoint(PartyLogic.getEventPoint(model.eventState, model.getCharas().size));
				break;
			default:
				break;
		}
	}

	@Override
	public void showInformation(float x, float y, Item data) {
		// This passes 400 as the left bound where the base class passes 0, so the balloon is kept
		// to the right part of the screen.
		float left = 400;
		float right = RootStage.GAME_WIDTH - PositionUtil.IPhoneX.getSensorHousingOffset() * 1.4f;
		balloon.show(x, y, data, RootStage.GAME_HEIGHT, right, left);
	}

}
