/*
 * Builds the event's main tab: a banner with the end time, a strip showing either the next
 * milestone rewards or a completion badge, two panels with the player's rank and points, and a
 * bottom bar with a help button and one action button. The action button branches on whether the
 * player has a boss: without one it closes the event scene and opens the travel scene; with one it
 * fetches the boss data and opens the cargo scene, or on a network error sends the game back to
 * the title. Objects built here that need disposal are collected in autoDisposables.
 */
package com.quatera.moo.scene.grokeevent.tab;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.api.groke.cargo.model.Cargo;
import com.quatera.moo.api.groke.ranking.model.MilestoneReward;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.HelpInfoButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.WavyRectObject;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.GrokeEventDataManager;
import com.quatera.moo.logic.TextureManager;
import com.quatera.moo.scene.grokeevent.AbstractTabContent;
import com.quatera.moo.scene.grokeevent.GrokeCargoScene;
import com.quatera.moo.scene.grokeevent.GrokeEventConstants;
import com.quatera.moo.scene.grokeevent.GrokeEventManager;
import com.quatera.moo.scene.grokeevent.GrokeEventScene;
import com.quatera.moo.scene.grokeevent.component.RewardComponent;
import com.quatera.moo.scene.travel.TravelScene;

public class MainTabContent extends AbstractTabContent {
	final RootStage rootStage;
	private BoldEdgingTextObject rankingText;
	private BoldEdgingTextObject rankingPoint;
	private EventEndTime eventEndTime;


	public MainTabContent(GrokeEventScene parent) {
		super(parent);
		rootStage = parent.rootStage;
	}

	@Override
	public String getTabName() {
		return LocalizeHolder.INSTANCE.getText("groke_event1");
	}

	/**
	 * Actors added later are drawn over earlier ones, so this order also sets which parts overlap
	 * which.
	 */
	@Override
	public void init() {
		// タイトル
		initTitle();
		// 達成報酬
		initNextReward();
		// ランキング
		initRanking();
		// bottom
		initUnder();
	}

	private void initTitle() {
		final AtlasImage banner = getBannerImage();
		addActor(banner);
		PositionUtil.setAnchor(banner, Align.top, 0, -5);
		// Fits the banner to the tab width minus 10, leaving 5 units each side; a 1540-wide banner
		// in a 780-wide tab gets scale 0.5.
		banner.setScale((getWidth() - 10) / banner.getWidth());

		eventEndTime = new EventEndTime(rootStage, getEventModel().getEndDate());
		autoDisposables.add(eventEndTime);
		addActor(eventEndTime);
		eventEndTime.setScale(1.12f);
		PositionUtil.setCenter(eventEndTime, 0, 20);
	}

	private void initNextReward() {
		final TextureAtlas grokeEventAtlas = rootStage.assetManager.get(TextureAtlasConstants.GROKE_EVENT, TextureAtlas.class);
		final AtlasImage blackBelt = new AtlasImage(grokeEventAtlas.findRegion("groke_event_bar"));
		addActor(blackBelt);
		blackBelt.setScale(getWidth() / blackBelt.getWidth());
		PositionUtil.setCenter(blackBelt, 0, -50);

		// When every milestone is achieved a completion badge replaces the reward strip; its text
		// image is Japanese only for Lang.JA and English for every other language.
		if (GrokeEventManager.hasAchievedAllMilestones(rootStage.gameData)) {
			final TextureAtlas eventAtlas = rootStage.assetManager.get("image/event.txt", TextureAtlas.class);
			final AtlasImage completeBase = new AtlasImage(eventAtlas.findRegion("event_complete_base"));
			final AtlasImage completeMain;

			if (rootStage.gameData.sessionData.lang == Lang.JA) {
				completeMain = new AtlasImage(eventAtlas.findRegion("event_complete_ja"));
			} else {
				completeMain = new AtlasImage(eventAtlas.findRegion("event_complete_en"));
			}

			addActor(completeBase);
			addActor(completeMain);
			completeBase.setScale(0.75f);
			completeMain.setScale(0.75f);

			PositionUtil.setCenter(completeBase, 0, -38);
			PositionUtil.setCenter(completeMain, 0, -47);
		} else {
			// The reward row and the next-goal text share one group so the pair can be centred on
			// the black belt as a unit.
			final Group nextRewardGroup = new Group();

			final HorizontalGroup rewards = new HorizontalGroup();
			// With no next milestone rewards the row stays empty, and only the gap and the text
			// set the group's width.
			for (final MilestoneReward milestoneReward : getEventModel().getNextMilestoneRewards()) {
				final RewardComponent reward = new RewardComponent(rootStage, milestoneReward);
				autoDisposables.add(reward);
				rewards.addActor(reward);
			}
			rewards.space(10f);
			rewards.pack();
			rewards.setScale(0.57f);
			nextRewardGroup.addActor(rewards);

			final TextObject nextAchievement = new TextObject(rootStage, 512, 64);
			nextAchievement.setFont(1);
			final int clearCountToNextMilestoneRewards = getEventModel().getClearCountToNextMilestoneReward();
			final String text = LocalizeHolder.INSTANCE.getText("groke_event8", String.valueOf(clearCountToNextMilestoneRewards));
			// setText returns the rendered size; index 0 is the width used to size the group
			// below.
			final int textWidth = nextAchievement.setText(text, 21f, Align.left, -1)[0];
			autoDisposables.add(nextAchievement);
			nextRewardGroup.addActor(nextAchievement);

			// Scaling does not change getWidth, so the 0.57 scale is applied by hand: a row 300
			// wide and text 200 wide give 171 + 20 + 200 = 391.
			nextRewardGroup.setSize(rewards.getWidth() * 0.57f + 20f + textWidth, rewards.getHeight() * 0.57f);
			PositionUtil.setAnchor(rewards, Align.left, 0, 0);
			PositionUtil.setAnchor(nextAchievement, Align.right, 0, 0);
			addActor(nextRewardGroup);
			PositionUtil.setCenter(nextRewardGroup, 0, -50);
		}
	}

	private void initRanking() {
		final TextureAtlas common = parent.rootStage.assetManager.get("image/common.txt");
		{
			// Both wavy panels are laid out at 640 x 100 and drawn at half scale, 170 units left
			// and right of centre on the row at -115.
			final WavyRectObject wavy = new WavyRectObject(parent.rootStage);
			wavy.setSize(640, 100);
			addActor(wavy);
			PositionUtil.setCenter(wavy, -170, -115);
			wavy.setScale(0.5f);
			autoDisposables.add(wavy);

			String str = LocalizeHolder.INSTANCE.getText("ranking_event02", "");
			final TextObject textObject = new TextObject(parent.rootStage, 256, 32);
			textObject.setColor(Color.BLACK);
			textObject.setFont(1);
			textObject.setText(str, 24, Align.bottom, -1);
			addActor(textObject);
			// Placed from the tab's own size: the label's left edge sits 320 left of the tab
			// centre and the rank's right edge 20 left of it, keeping both on the left panel.
			textObject.setPosition(getWidth() / 2f - 320, getHeight() / 2f + -115, Align.left);
			autoDisposables.add(textObject);

			str = rankingText(parent.eventModel.getMyRank());
			rankingText = new BoldEdgingTextObject(parent.rootStage, 256, 32);
			autoDisposables.add(rankingText);
			rankingText.setColor(GrokeEventConstants.TEXT_RED_COLOR);
			rankingText.setEdgeColor(Color.WHITE);
			rankingText.setFont(1);
			rankingText.setText(str, 24, Align.left, -1);
			addActor(rankingText);
			rankingText.setPosition(getWidth() / 2f - 20, getHeight() / 2f + -115, Align.right);
		}

		{
			final WavyRectObject wavy = new WavyRectObject(parent.rootStage);
			wavy.setSize(640, 100);
			addActor(wavy);
			// Only the points panel is tinted; the rank panel keeps its default colour.
			wavy.setColor(0.98039216f, 0.78431374f, 0.78431374f, 1.0f);
			PositionUtil.setCenter(wavy, 170, -115);
			wavy.setScale(0.5f);
			autoDisposables.add(wavy);

			final AtlasImage icon = new AtlasImage(common.findRegion("top_button_event"));
			addActor(icon);
			PositionUtil.setCenter(icon, 50, -115);
			icon.setScale(0.5f);

			String str = LocalizeHolder.INSTANCE.getText("ranking_event18", getEventModel().getPoint());
			rankingPoint = new BoldEdgingTextObject(parent.rootStage, 256, 32);
			autoDisposables.add(rankingPoint);
			rankingPoint.setColor(GrokeEventConstants.TEXT_RED_COLOR);
			rankingPoint.setEdgeColor(Color.WHITE);
			rankingPoint.setFont(1);
			rankingPoint.setText(str, 28, Align.left, -1);
			addActor(rankingPoint);
			rankingPoint.setPosition(getWidth() / 2f + 320, getHeight() / 2f + -115, Align.right);
		}
	}

	private void initUnder() {
		final TextureAtlas atlas = (TextureAtlas) parent.rootStage.assetManager.get(TextureAtlasConstants.GROKE_EVENT);
		final AtlasImage under = new AtlasImage(atlas.findRegion("groke_event_base_under"));
		addActor(under);
		under.setScale(getWidth() / under.getWidth());
		PositionUtil.setCenter(under, 0, -195);
		final HelpInfoButton helpInfoButton = new HelpInfoButton(rootStage, parent, GrokeEventManager.getGrokeEventUrl(rootStage));
		addActor(helpInfoButton);
		// Multiplies the button's current scale instead of setting an absolute one, so whatever
		// scale it already has is reduced by 10%.
		helpInfoButton.setScale(helpInfoButton.getScaleX() * 0.9f);
		PositionUtil.setCenter(helpInfoButton, -getWidth() / 2f + 50, -195);

		CommonButton grokeAppearingButton = new CommonButton(rootStage) {
			@Override
			public void onClick() {
				// The boss check runs again on every click, so the action follows the data at
				// click time even though the label was chosen when the tab was built.
				if (GrokeEventDataManager.getMyBoss(rootStage.gameData) == null) {
					MainTabContent.this.showTravelScene();
				} else {
					MainTabContent.this.showCargoScene();
				}
			}
		};
		autoDisposables.add(grokeAppearingButton);
		grokeAppearingButton.setScale(grokeAppearingButton.getScaleX() * 1.3f);
		addActor(grokeAppearingButton);
		PositionUtil.setCenter(grokeAppearingButton, 0, -195);

		TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		AtlasImage balloonBackground = new AtlasImage(commonAtlas.findRegion("common_icon_base9"));
		balloonBackground.setScale(1.2f, 0.775f);
		// The balloon and the label go into the button's imageGroup rather than this tab; the
		// balloon is stretched 1.2 wide by 0.775 high.
		grokeAppearingButton.imageGroup.addActor(balloonBackground);
		PositionUtil.setCenter(balloonBackground, -1, 3);

		BoldEdgingTextObject to = new BoldEdgingTextObject(rootStage, 256, 64);
		to.setFont(1);
		to.setColor(GrokeEventConstants.TEXT_RED_COLOR);
		to.setEdgeColor(Color.WHITE);
		String text;
		// Same boss check as onClick, evaluated once here to pick the label.
		if (GrokeEventDataManager.getMyBoss(rootStage.gameData) == null) {
			text = LocalizeHolder.INSTANCE.getText("groke_event7");
		} else {
			text = LocalizeHolder.INSTANCE.getText("groke_event6");
		}
		to.setText(text, 33, 0, -1);
		grokeAppearingButton.imageGroup.addActor(to);
		autoDisposables.add(to);
		PositionUtil.setCenter(to, 0, 3);
	}

	void showCargoScene() {
		// The wait layer stays up until the fetch calls back; both outcomes hide it through
		// hideWaitTime and act only inside the Runnable passed there.
		rootStage.loadingLayer.showAndInitWaitMode();
		rootStage.loadingLayer.showNoTips();
		GrokeEventDataManager.fetchMyBossInfo(rootStage, new GrokeEventDataManager.Callback<Cargo>() {
			@Override
			public void onSuccess(Cargo result) {
				rootStage.loadingLayer.hideWaitTime(new Runnable() {
					@Override
					public void run() {
						// Cargo access is checked again after the fetch; if it is off, the event
						// scene is just closed.
						if (GrokeEventManager.isEnabledCargo(rootStage.gameData)) {
							final GrokeCargoScene cargoScene = new GrokeCargoScene(rootStage, parent.farmScene) {
								@Override
								public void onShowAnimationComplete() {
									// Once the cargo scene has appeared, the event tab content is
									// hidden and the farm's main status is shown.
									MainTabContent.this.parent.contentLayer.setVisible(false);
									farmScene.mainStatus.setVisible(true);
								}

								@Override
								public void closeScene() {
									// Closing the cargo scene also closes the event scene it was
									// shown over.
									super.closeScene();
									MainTabContent.this.parent.closeScene();
								}
							};
							cargoScene.useAnimation = false;
							cargoScene.showScene(parent);
						} else {
							MainTabContent.this.parent.closeScene();
						}
					}
				});
			}

			@Override
			public void onError() {
				rootStage.loadingLayer.hideWaitTime(new Runnable() {
					@Override
					public void run() {
						final NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage) {
							@Override
							public void dispose() {
								super.dispose();
								MainTabContent.this.parent.closeScene();
								rootStage.goToTitle();
							}
						};
						dialog.showScene(parent);
					}
				});
			}
		});
	}

	void showTravelScene() {
		// The event scene closes before the travel scene is queued; the farm is hidden while
		// travel is shown and made visible again by its close animation.
		parent.closeScene();
		new TravelScene(rootStage, parent.farmScene) {
			@Override
			public void onCloseAnimation() {
				MainTabContent.this.parent.farmScene.setVisible(true);
			}

			@Override
			public void onShowAnimationComplete() {
				MainTabContent.this.parent.farmScene.setVisible(false);
			}
		}.showQueue();
	}

	private AtlasImage getBannerImage() {
		// With no banner bytes in the session, the atlas banner is used.
		if (rootStage.gameData.sessionData.grokeEventImage == null) {
			return getDefaultBannerImage();
		}
		try {
			final Texture texture = TextureManager.loadBytes(rootStage.gameData.sessionData.grokeEventImage);
			// The texture is built here from raw bytes, so it joins this tab's other objects in
			// autoDisposables.
			autoDisposables.add(texture);
			final TextureAtlas.AtlasRegion region = new TextureAtlas.AtlasRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
			return new AtlasImage(region);
		} catch (Throwable t) {
			Logger.debug("モランイベントトップ画像テクスチャ読み込み失敗", t);
		}
		return getDefaultBannerImage();
	}

	private AtlasImage getDefaultBannerImage() {
		final TextureAtlas grokeEvent = (TextureAtlas) parent.rootStage.assetManager.get(TextureAtlasConstants.GROKE_EVENT);
		return new AtlasImage(grokeEvent.findRegion("groke_event_banner"));
	}
}
