/*
 * Shows the reward a player has earned in a ranking event as a modal dialog. init loads the
 * ranking-reward atlas set and lays out a shadowed window, the player's rank, one icon cell per
 * reward and an OK button. Both the OK and close buttons call receive, which asks
 * RankingEventManager to grant the reward; on success refreshInfo sends the save data and closes
 * the dialog once the loading overlay has hidden. If the grant fails, this dialog and the parent
 * scene are closed, and disposing the error dialog returns the player to the title. dispose
 * unloads the atlas set that init loaded.
 */
package com.quatera.moo.scene.ranking;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.api.ranking.model.RankingReceiveRes;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.GeneralIcon;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SaveDataManager;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.RankingEventManager;
import com.quatera.moo.logic.RankingEventManager.RankingEventInfo;
import com.quatera.moo.logic.RankingEventManager.RankingEventInfo.RankReward;
import com.quatera.moo.logic.RankingEventManager.RankingEventInfo.RankReward.RewardDetail;

/**
 * ランキングイベント報酬画面
 */
public class RankingRewardDialog extends SceneObject {
	/**
	 * Sized to the scaled window; every part except the two window images is placed relative to
	 * this group rather than to the layer.
	 */
	protected Group content = new Group();

	/**
	 * Filled in init from the game data; only its rank is read here.
	 */
	private RankingEventInfo info;
	private final String eventId;
	private final RankReward rankReward;
	private final RankingEventScene parentScene;

	public RankingRewardDialog(RootStage rootStage, RankingEventScene parentScene, String eventId, RankReward rankReward) {
		super(rootStage);
		this.eventId = eventId;
		this.rankReward = rankReward;
		this.parentScene = parentScene;
	}

	@Override
	protected void init(Group layer) {
		info = RankingEventManager.getRankEventInfo(rootStage.gameData);

		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.RANKING_REWARD);
		// Blocks until queued assets finish loading, so the get calls below do not run while the
		// atlas set is still loading.
		rootStage.assetManager.finishLoading();

		TextureAtlas common_atlas = rootStage.assetManager.get("image/common.txt");
		TextureAtlas event_atlas = rootStage.assetManager.get("image/event.txt");
		TextureAtlas limiteve_incentive_base_atlas = rootStage.assetManager.get("image/limiteve_incentive_base.txt");
		TextureAtlas sale_window_atlas = rootStage.assetManager.get("image/sale_window.txt");

		AtlasImage bg = new AtlasImage(sale_window_atlas.findRegion("sale_window"));
		// A second copy of the window, tinted black at half alpha and added before bg, draws
		// beneath it as a drop shadow 10 units right of and 10 units below the window.
		AtlasImage bg_s = new AtlasImage(sale_window_atlas.findRegion("sale_window"));
		bg_s.setColor(0, 0, 0, 0.5f);
		layer.addActor(bg_s);
		layer.addActor(bg);
		PositionUtil.setCenter(bg_s, 10, -30);
		PositionUtil.setCenter(bg, 0, -20);
		bg_s.setScale(0.95f);
		bg.setScale(0.95f);

		// Matches the window's visible size after its 0.95 scale; for example, a 600-wide region
		// gives a 570-wide content group.
		content.setSize(bg.getWidth() * bg.getScaleX(), bg.getHeight() * bg.getScaleY());
		layer.addActor(content);
		PositionUtil.setCenter(content, 0, -20);

		AtlasImage base = new AtlasImage(limiteve_incentive_base_atlas.findRegion("limiteve_incentive_base"));
		AtlasImage base_s = new AtlasImage(limiteve_incentive_base_atlas.findRegion("limiteve_incentive_base"));
		base_s.setColor(0, 0, 0, 0.5f);
		content.addActor(base_s);
		content.addActor(base);
		PositionUtil.setCenter(base_s, 3, -3);
		PositionUtil.setCenter(base, 0, 0);
		base_s.setScale(0.66f);
		base.setScale(0.66f);

		// The region name depends on the language, for example "limiteve_tex05_ja" in Japanese and
		// "limiteve_tex05_en" otherwise.
		AtlasImage title = new AtlasImage(event_atlas.findRegion(getLangResourceName("limiteve_tex05")));
		title.setScale(0.8f);
		content.addActor(title);
		PositionUtil.setCenter(title, 0, 150);

		// A rank below 1 is treated as unranked and shown as "---".
		String rank_str = "---";
		if (info.rank >= 1) {
			rank_str = Integer.toString(info.rank);
		}
		String text = LocalizeHolder.INSTANCE.getText("ranking_event19", rank_str);
		TextObject textObj = new TextObject(rootStage, 128, 32);
		autoDisposables.add(textObj);
		textObj.setColor(Color.BLACK);
		textObj.setFont(1);
		textObj.setText(text, 28, 0, 100);

		content.addActor(textObj);
		PositionUtil.setCenter(textObj, 0, 70);

		setupItems(common_atlas);

		text = LocalizeHolder.INSTANCE.getText("ranking_event16", "");
		BoldEdgingTextObject textObj2 = new BoldEdgingTextObject(rootStage, 512, 32);
		autoDisposables.add(textObj2);
		textObj2.setColor(0.2509804f, 0.53333336f, 0.7764706f, 1.0f);
		textObj2.setEdgeColor(Color.WHITE);
		textObj2.setFont(1);
		textObj2.setText(text, 24, 1, -1);
		content.addActor(textObj2);
		PositionUtil.setCenter(textObj2, 0, -165);

		// The OK and close buttons both claim the reward, and onBack is empty, so the dialog
		// cannot be dismissed without claiming.
		CommonSmallButton button = new CommonSmallButton(rootStage) {
			@Override
			public void onClick() {
				receive();
			}
		};
		content.addActor(button);
		PositionUtil.setCenter(button, 0, -220);
		button.setScale(0.75f);

		AtlasImage bg2 = new AtlasImage(common_atlas.findRegion("common_icon_base1"));
		bg2.setScale(0.93f);
		button.imageGroup.addActor(bg2);
		PositionUtil.setCenter(bg2, 0, 3);

		text = LocalizeHolder.INSTANCE.getText("button_ok", "");
		TextObject okTextObj = new TextObject(rootStage, 128, 32);
		autoDisposables.add(okTextObj);
		okTextObj.setFont(1);
		okTextObj.setColor(Color.BLACK);
		okTextObj.setText(text, 24, 0, -1);
		button.imageGroup.addActor(okTextObj);
		PositionUtil.setCenter(okTextObj, 0, 3);

		CloseButton closeButton = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				receive();
			}
		};
		closeButton.setScale(closeButton.getScaleX() * 0.79f);
		closeButton.se = null;
		content.addActor(closeButton);
		// Pins the close button to the top-right corner of content, with a small offset.
		PositionUtil.setAnchor(closeButton, Align.topRight, +7, +10);
	}

	/**
	 * Lays the rewards out in one row of 130-wide cells. The row group is rewards.length × 130
	 * wide and centered, and cell n is centered n × 130 + 65 from its left edge; with 3 rewards
	 * the row is 390 wide and the cell centers fall at 65, 195 and 325. An empty reward array
	 * gives a zero-width row with no cells.
	 */
	private void setupItems(TextureAtlas common) {
		Group itemGroup = new Group();
		content.addActor(itemGroup);
		float width = 130;
		itemGroup.setSize(width * rankReward.rewards.length, 1);
		PositionUtil.setCenter(itemGroup, 0, -50);
		int count = 0;
		for (RewardDetail rewardDetail : rankReward.rewards) {
			Group group = new Group();
			group.setOrigin(Align.center);
			itemGroup.addActor(group);
			PositionUtil.setAnchor(group, Align.left, count * width + width / 2f, 0);

			AtlasImage frame = new AtlasImage(common.findRegion("limit_cel"));
			frame.setOrigin(Align.center);
			frame.setScale(0.3f);
			group.addActor(frame);
			PositionUtil.setCenter(frame, 0, 0);

			// Any reward type without a case keeps these defaults: the RUBY icon at scale 1. The
			// decoration-type rewards are drawn at 1.66 and ICON at 1.5.
			float scale = 1.0f;
			GeneralIcon.IconType iconType = GeneralIcon.IconType.RUBY;
			switch (rewardDetail.rewardType) {
				case SHELL:
					iconType = GeneralIcon.IconType.SHELL;
					break;
				case RUBY:
					iconType = GeneralIcon.IconType.RUBY;
					break;
				case XP:
					iconType = GeneralIcon.IconType.XP;
					break;
				case ITEM:
					iconType = GeneralIcon.IconType.ITEM;
					break;
				case TICKET:
					iconType = GeneralIcon.IconType.TICKET;
					break;
				case DECO:
					iconType = GeneralIcon.IconType.DECO;
					scale = 1.66f;
					break;
				case HOME_DECO:
					iconType = GeneralIcon.IconType.HOME_DECO;
					scale = 1.66f;
					break;
				case HOME_BG:
					iconType = GeneralIcon.IconType.HOME_BG;
					scale = 1.66f;
					break;
				case SQUARE_DECO:
					iconType = GeneralIcon.IconType.S_DECO;
					scale = 1.66f;
					break;
				case ICON:
					iconType = GeneralIcon.IconType.ICON;
					scale = 1.50f;
					break;
			}
			try {
				GeneralIcon icon = new GeneralIcon(rootStage, iconType, rewardDetail.rewardSubType, scale, true);
				group.addActor(icon);
				PositionUtil.setCenter(icon, 0, 0);
			} catch (NullPointerException e) {
				Logger.debug("ランキングイベント：報酬アイテムの画像が見つかりませんでした。", e);
				Actor empty = new Actor();
				empty.setSize(64, 64);
				group.addActor(empty);
				PositionUtil.setCenter(empty, 0, 0);
			}

			// A single reward shows no count; for example, a rewardCount of 5 shows "x5", 40 units
			// right of and 70 units below the cell center.
			if (rewardDetail.rewardCount >= 2) {
				String x = "x" + rewardDetail.rewardCount;
				BoldEdgingTextObject count1 = new BoldEdgingTextObject(rootStage, 128, 32);
				autoDisposables.add(count1);
				count1.setColor(Color.BLACK);
				count1.setEdgeColor(Color.WHITE);
				count1.setFont(2);
				count1.setText(x, 26, 1, -1);
				group.addActor(count1);
				PositionUtil.setCenter(count1, 40, -70);
			}
			count++;
		}
	}

	/**
	 * Shows the wait overlay before the request. Both callbacks move onto the game thread with
	 * runGameThread before touching the scene or the overlay.
	 */
	private void receive() {
		rootStage.loadingLayer.showAndInitWaitMode();
		rootStage.loadingLayer.showNoTips();

		RankingEventManager.receiveEventReward(rootStage, eventId, new RankingEventManager.Callback<RankingReceiveRes>() {
			@Override
			public void onSuccess(RankingReceiveRes result) {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						refreshInfo();
					}
				});
			}

			@Override
			public void onError() {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						// Animations are turned off on this dialog and on the parent so that both
						// close at once before the error dialog appears.
						useAnimation = false;
						closeScene();

						parentScene.useAnimation = false;
						parentScene.closeScene();

						// Hides the overlay with no follow-up action, so the error dialog is
						// queued straight away.
						rootStage.loadingLayer.hideWaitTime(null);
						NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage) {
							@Override
							public void dispose() {
								super.dispose();
								rootStage.goToTitle();
							}
						};
						dialog.showQueue();
					}
				});
			}
		});
	}

	/**
	 * Flags the session's save data as modified and then sends it. The overlay that receive showed
	 * stays up until one of the callbacks hides it.
	 */
	private void refreshInfo() {
		rootStage.gameData.sessionData.isModifySaveData = true;

		rootStage.saveDataManager.sendSaveData(rootStage, new SaveDataManager.SaveDataCallback() {
			@Override
			public void onSuccess() {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						rootStage.loadingLayer.hideWaitTime(new Runnable() {
							@Override
							public void run() {
								// The dialog closes only after the overlay has finished hiding.
								closeScene();
							}
						});
					}
				});
			}

			@Override
			public void onFailure(int httpStatusCode) {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						rootStage.loadingLayer.hideWaitTime(new Runnable() {
							@Override
							public void run() {
								NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage);
								dialog.showQueue();
							}
						});
					}
				});
			}
		});
	}

	@Override
	protected void dispose() {
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.RANKING_REWARD);
	}

	@Override
	protected void onBack() {
		// do nothing.
	}

	/**
	 * Appends "_ja" for Japanese and "_en" for any other language.
	 */
	protected String getLangResourceName(String base) {
		Lang lang = rootStage.gameData.sessionData.lang;
		return lang == Lang.JA ? base + "_ja" : base + "_en";
	}
}
