/*
 * Builds the window shown while a party waits to start: two localized labels, a button priced in
 * ruby that skips the wait, and a close button that is created hidden. The button compares the
 * user's ruby with the configured dinner_next_price. If there is enough, it charges the ruby,
 * marks the party ready through PartyManager, closes the parent scene and queues a PartyScene that
 * hides the farm while shown and restores it on close. If there is not enough, it opens a
 * shortfall dialog. The overridden hooks give the base window its time label, the time left until
 * start, the shell reward and an XP reward of zero.
 */
package com.quatera.moo.scene.party.window;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.ShortRubyDialog;
import com.quatera.moo.entity.staticdata.Award;
import com.quatera.moo.entity.staticdata.AwardHolder;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.Setting;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.party.PartyManager;
import com.quatera.moo.scene.party.PartyScene;
import com.quatera.moo.scene.party.PartyWindowScene;

public class PreparedPartyWindow extends PartyWindowBase {
	private final PartyWindowScene parent;
	private final FarmScene farm;

	public PreparedPartyWindow(RootStage rootStage, PartyWindowScene parent, FarmScene farm) {
		super(rootStage);
		this.parent = parent;
		this.farm = farm;
	}

	@Override
	public void init() {
		super.init();

		String text = LocalizeHolder.INSTANCE.getText("di_text6");
		TextObject to = makeTextObject(256, 64);
		to.setFont(1);
		to.setText(text, 22, 4, Color.BLACK, -1);
		addActor(to);
		PositionUtil.setAnchor(to, 10, 35, 7);

		to = makeTextObject(512, 64);
		text = LocalizeHolder.INSTANCE.getText("di_text7");
		to.setFont(1);
		to.setText(text, 22, 4, Color.BLACK, -1);
		addActor(to);
		PositionUtil.setAnchor(to, 1, 85, 127);

		IconBaseButton button = new IconBaseButton(rootStage) {
			@Override
			public void onClick() {
				Setting gameSetting = SettingHolder.INSTANCE.getSetting();

				int nOwn = rootStage.gameData.coreData.ruby;
				int nRequired = gameSetting.dinner_next_price;

				// An exact balance is enough: owning 10 with a price of 10 passes and leaves 0.
				if (nRequired <= nOwn) {
					// Ruby is deducted in the game data with a DINNER cause, and the same amount
					// is then taken off the farm's status display so the shown count matches.
					UserDataManager.addRuby(rootStage.gameData, -nRequired, new ApiCause(ApiCause.CauseType.DINNER, "Shortening party of waiting time"));
					farm.mainStatus.addRuby(-nRequired);
					PartyManager.readyToCompleteParty(rootStage.gameData);
					// The parent window is closed before the party scene is built and queued.
					parent.closeScene();

					PartyScene scene = new PartyScene(rootStage, farm) {
						@Override
						protected void init(Group contentsLayer) {
							// The main status is made visible both when the scene initialises and
							// when it closes.
							farmScene.mainStatus.setVisible(true);
							super.init(contentsLayer);
						}

						@Override
						public void closeScene() {
							farmScene.mainStatus.setVisible(true);
							super.closeScene();
						}

						@Override
						public void onShowAnimationComplete() {
							// The farm and its icon buttons are hidden only after the show
							// animation ends, and come back when the close animation starts.
							farmScene.iconLayer.showButtons(false);
							farmScene.setVisible(false);
						}

						@Override
						public void onCloseAnimation() {
							farmScene.iconLayer.showButtons(true);
							farmScene.setVisible(true);

							Award award = AwardHolder.INSTANCE.findByType(4, 0);
							// A null award means nothing of that type is defined, so no clear
							// check is made.
							if(award != null) {
								int awardId = award.id;
								if(CollectionManager.isAwardClear(rootStage.gameData, awardId)) {
									farmScene.awardClear(awardId);
								}
							}
						}
					};
					// The toggle runs only when the UIs are hidden, so the buttons are shown
					// before the scene is queued and never switched off here.
					if (!farm.iconLayer.isShowUIs) {
						farm.iconLayer.toggleUIButton.toggle();
					}
					scene.showQueue();
				} else {
					se = null;
					// The dialog receives the shortfall: a price of 30 with 12 owned passes 18.
					ShortRubyDialog dialog = new ShortRubyDialog(rootStage, farm, nRequired - nOwn);
					dialog.showScene(parent);
				}
			}
		};
		addActor(button);
		// The button is shrunk to 90% of its current scale, and the text sizes below are divided
		// by this scale.
		button.setScale(button.getScaleX() * 0.9f);
		PositionUtil.setAnchor(button, 4, 0, 10);

		TextureAtlas.AtlasRegion region = commonAtlas.findRegion("common_icon_money2");
		AtlasImage image = new AtlasImage(region);
		button.imageGroup.addActor(image);
		image.setScale(0.35f);
		PositionUtil.setCenter(image, -25, 10);

		// The price label reads the same setting the click handler charges from.
		Setting gameSetting = SettingHolder.INSTANCE.getSetting();

		text = String.valueOf(gameSetting.dinner_next_price);
		to = makeTextObject(128, 64);
		to.setFont(2);
		// Dividing by the button scale keeps the rendered size near 22 after scaling; for example,
		// a scale of 0.9 gives about 24.4 before scaling.
		to.setText(text, 22 / button.getScaleX(), 0, Color.BLACK, -1);
		button.imageGroup.addActor(to);
		PositionUtil.setCenter(to, 10, 8);

		text = LocalizeHolder.INSTANCE.getText("di_text8");
		to = makeTextObject(128, 64);
		to.setFont(1);
		to.setText(text, 16 / button.getScaleX(), 0, Color.BLACK, -1);
		button.imageGroup.addActor(to);
		PositionUtil.setCenter(to, 0, -20);

		closeButton = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				parent.closeScene();
			}
		};
		addActor(closeButton);
		closeButton.setScale(0.3f);
		PositionUtil.setAnchor(closeButton, 18, 10, 30);
		closeButton.setVisible(false);
	}

	@Override
	String getTimeLabel() {
		return LocalizeHolder.INSTANCE.getText("w_remaining");
	}

	@Override
	long getLeft() {
		return getLeftUntilStartTime();
	}

	@Override
	int getRewardShell() {
		return PartyManager.getRewardShell(rootStage.gameData);
	}

	@Override
	int getRewardXp() {
		return 0;
	}

	@Override
	public void showInformation(float x, float y, Item data) {
		float left = 200;
		// The right bound is pulled in by 1.4 times the sensor housing offset, so the balloon
		// stays inside the left, right and top limits passed to it.
		float right = RootStage.GAME_WIDTH - PositionUtil.IPhoneX.getSensorHousingOffset() * 1.4f;
		float top = RootStage.GAME_HEIGHT - 100;
		balloon.show(x, y, data, top, right, left);
	}
}
