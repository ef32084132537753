/*
 * Builds the first-time party invitation window: a header, a smaller caption placed just after it
 * using the header's measured width, a body text, and an icon button. Clicking the button opens a
 * TimeoutDialog when PartyManager reports the party not ready. Otherwise it closes the parent
 * scene and queues a PartyScene subclass that hides the farm while it is shown, restores the farm
 * on close, and checks an award. Each init also calls PartyManager.displayedFirstTimeSettingOn.
 * The overrides supply the time label, the remaining time, the shell reward and zero XP.
 */
package com.quatera.moo.scene.party.window;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.Award;
import com.quatera.moo.entity.staticdata.AwardHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.party.PartyManager;
import com.quatera.moo.scene.party.PartyScene;
import com.quatera.moo.scene.party.PartyWindowScene;
import com.quatera.moo.scene.party.dialog.TimeoutDialog;

public class FirstTimePartyWindow extends PartyWindowBase {
	private final PartyWindowScene parent;
	private final FarmScene farm;

	public FirstTimePartyWindow(RootStage rootStage, PartyWindowScene parent, FarmScene farm) {
		super(rootStage);
		this.parent = parent;
		this.farm = farm;
	}

	@Override
	public void init() {
		super.init();

		String text = LocalizeHolder.INSTANCE.getText("w_dinner");
		TextObject to = makeTextObject(256, 64);
		to.setFont(1);
		int[] size = to.setText(text, 22, Align.bottom, Color.BLACK, -1);
		// setText returns the measured size. Its width places the caption at 30 + width + 3, so a
		// width of 88 puts it at x 121.
		float offsetX = size[0];
		addActor(to);
		PositionUtil.setAnchor(to, Align.topLeft, 30, 4);

		text = LocalizeHolder.INSTANCE.getText("di_text9");
		to = makeTextObject(256, 64);
		to.setFont(1);
		to.setText(text, 16, Align.bottom, Color.BLACK, -1);
		addActor(to);
		PositionUtil.setAnchor(to, Align.topLeft, 30 + offsetX+3, 1);

		to = makeTextObject(512, 64);
		text = LocalizeHolder.INSTANCE.getText("di_text10");
		to.setFont(1);
		to.setText(text, 22, Align.bottom, Color.BLACK, -1);
		addActor(to);
		PositionUtil.setAnchor(to, Align.center, 85, 127);

		IconBaseButton button = new IconBaseButton(rootStage) {
			@Override
			public void onClick() {
				Logger.debug("開く");

				if (!PartyManager.isReady(rootStage.gameData)) {
					TimeoutDialog dialog = new TimeoutDialog(rootStage, parent);
					dialog.showScene(parent);
				} else {
					// The parent window is closed before the party scene is queued.
					parent.closeScene();

					PartyScene scene = new PartyScene(rootStage, farm) {
						@Override
						protected void init(Group contentsLayer) {
							// The main status is made visible before the base init runs, and again
							// on close.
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
							// The farm is hidden only after the show animation, so it stays
							// visible behind the transition.
							farmScene.iconLayer.showButtons(false);
							farmScene.setVisible(false);
						}

						@Override
						public void onCloseAnimation() {
							farmScene.iconLayer.showButtons(true);
							farmScene.setVisible(true);

							// The award is looked up by type (4, 0). The farm is notified only if
							// that award exists and CollectionManager reports it cleared.
							Award award = AwardHolder.INSTANCE.findByType(4, 0);
							if (award != null) {
								int awardId = award.id;
								if (CollectionManager.isAwardClear(rootStage.gameData, awardId)) {
									farmScene.awardClear(awardId);
								}
							}
						}
					};

					// Toggling only when the UIs are hidden ensures the buttons end up shown
					// rather than flipped off.
					if (!farm.iconLayer.isShowUIs){
						farm.iconLayer.toggleUIButton.toggle();
					}
					scene.showQueue();
				}
			}
		};
		addActor(button);
		// This multiplies the button's current scale by 0.9.
		button.setScale(button.getScaleX() * 0.9f);
		PositionUtil.setAnchor(button, Align.bottom, 0, 20);

		text = LocalizeHolder.INSTANCE.getText("di_text11");
		to = makeTextObject(128, 64);
		to.setFont(1);
		// The font size is divided by the button scale to offset it, since the label sits inside
		// the scaled button. At scale 0.9 it gets 22 / 0.9 ≈ 24.4, which renders at 22.
		to.setText(text, (22 / button.getScaleX()), 0, Color.BLACK, -1);
		button.imageGroup.addActor(to);
		PositionUtil.setCenter(to, 0, 0);

		// During this tutorial step, an arrow is placed centred above the button's top edge.
		if (farm.isTutorial_2()) {
			farm.storyManager.addArrow(button);
			farm.storyManager.currentArrow.setPosition(button.getWidth() / 2, button.getHeight(), Align.bottom);
		}

		PartyManager.displayedFirstTimeSettingOn(rootStage.gameData);
	}

	@Override
	String getTimeLabel() {
		return LocalizeHolder.INSTANCE.getText("w_open_period");
	}

	@Override
	long getLeft() {
		// The remaining time is counted until the end time supplied by the base window.
		return getLeftUntilEndTime();
	}

	@Override
	int getRewardShell() {
		return PartyManager.getRewardShell(rootStage.gameData);
	}

	@Override
	int getRewardXp() {
		// This window grants no XP.
		return 0;
	}
}
