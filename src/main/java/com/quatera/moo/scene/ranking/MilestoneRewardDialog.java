/*
 * Dialog that announces a milestone reward in the ranking event: a title, a message, an icon for
 * the reward type, an optional count and an OK button that closes it. When the player is on the
 * last milestone it also shows a completion banner with three sparkle effects and a
 * language-specific label, and the title and message shift down to make room. Disposal runs the
 * parent's cleanup and then the subclass's onClose, which is where subclasses react to the dialog
 * going away.
 */
package com.quatera.moo.scene.ranking;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.GeneralIcon;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.component.effect.KiraEffectObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.RankingEventManager;

public abstract class MilestoneRewardDialog extends CommonWindow {
	private final RankingEventManager.RankingEventMilestoneInfo info;

	public MilestoneRewardDialog(RootStage rootStage, RankingEventManager.RankingEventMilestoneInfo info) {
		super(rootStage, true);
		this.info = info;
	}

	@Override
	protected void init(Group contentLayer) {
		super.init(contentLayer);
		final TextureAtlas commonAtlas = rootStage.assetManager.get(
				"image/common.txt", TextureAtlas.class);

		TextObject title = new TextObject(rootStage, 512, 64);
		autoDisposables.add(title);
		title.setFont(1);
		contentLayer.addActor(title);
		title.setText(LocalizeHolder.INSTANCE.getText("ranking_event20", ""), 28, 0, Color.BLACK, -1);

		// Decides the completion layout once; the same flag later sets the message height, 65 with
		// the banner and 90 without.
		boolean complete = RankingEventManager.isChallengingLastMilestone(rootStage.gameData);
		if (complete) {
			final TextureAtlas event = rootStage.assetManager.get(
					"image/event.txt", TextureAtlas.class);
			AtlasImage img = new AtlasImage(event.findRegion("event_complete_base"));
			window.addActor(img);
			img.setScale(img.getScaleX() * 0.81f);
			PositionUtil.setAnchor(img, 2, 0, 20);

			KiraEffectObject effect = new KiraEffectObject(rootStage.assetManager);
			window.addActor(effect);
			effect.setScale(effect.getScaleX() * 0.55f);
			// The three sparkles share one scale and anchor and differ only in their horizontal
			// offset, -100, 0 and 100.
			PositionUtil.setAnchor(effect, 2, -100, 7);

			KiraEffectObject effect2 = new KiraEffectObject(rootStage.assetManager);
			window.addActor(effect2);
			effect2.setScale(effect2.getScaleX() * 0.55f);
			PositionUtil.setAnchor(effect2, 2, 0, 7);

			KiraEffectObject effect3 = new KiraEffectObject(rootStage.assetManager);
			window.addActor(effect3);
			effect3.setScale(effect3.getScaleX() * 0.55f);
			PositionUtil.setAnchor(effect3, 2, 100, 7);

			String key;
			// Only Japanese selects the Japanese label; every other language uses the English one.
			switch(rootStage.gameData.sessionData.lang) {
				case JA:
					key = "event_complete_ja";
					break;
				default:
					key = "event_complete_en";
					break;
			}
			AtlasImage img2 = new AtlasImage(event.findRegion(key));
			window.addActor(img2);
			img2.setScale(img2.getScaleX() * 0.81f);
			PositionUtil.setAnchor(img2, 2, 0, -25);

			PositionUtil.setAnchor(title, 1, 0, 70);
		} else {
			PositionUtil.setAnchor(title, 1, 0, 100);
		}

		TextObject txt = new TextObject(rootStage, 512, 64);
		txt.setColor(Color.BLACK);
		txt.setText(LocalizeHolder.INSTANCE.getText("ranking_event22"), 20, 0, -1);
		window.addActor(txt);
		if (complete) {
			PositionUtil.setCenter(txt, 0, 65);
		} else {
			PositionUtil.setCenter(txt, 0, 90);
		}

		float iconScale = 1.0f;
		// Starts as the ruby icon at normal size, so any reward type not listed below keeps that.
		// Decoration, home decoration and background rewards are drawn at 1.66 and profile icons
		// at 1.5.
		GeneralIcon.IconType iconType = GeneralIcon.IconType.RUBY;
		switch (info.rewardType) {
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
				iconScale = 1.66f;
				break;
			case HOME_DECO:
				iconType = GeneralIcon.IconType.HOME_DECO;
				iconScale = 1.66f;
				break;
			case HOME_BG:
				iconType = GeneralIcon.IconType.HOME_BG;
				iconScale = 1.66f;
				break;
			case ICON:
				iconType = GeneralIcon.IconType.ICON;
				iconScale = 1.5f;
				break;
		}
		// If building the icon throws a NullPointerException, a blank 64 by 64 actor takes the
		// same anchor so the dialog still opens with an empty slot there, and the failure is only
		// logged at debug level.
		try {
			GeneralIcon rewardIcon = new GeneralIcon(rootStage, iconType, info.rewardSubType, iconScale, true);
			contentLayer.addActor(rewardIcon);
			PositionUtil.setAnchor(rewardIcon, 1, 0, -20);
		} catch (NullPointerException e) {
			Logger.debug("ランキングイベント：報酬アイテムの画像が見つかりませんでした。", e);
			Actor dummy = new Actor();
			dummy.setSize(64.0f, 64.0f);
			contentLayer.addActor(dummy);
			PositionUtil.setAnchor(dummy, 1, 0, -20);
		}

		// A single reward shows just the icon; counts of 2 or more add the number below it.
		if (info.rewardCount >= 2) {
			BitmapTextObject countText = new BitmapTextObject(rootStage, 256, 64);
			autoDisposables.add(countText);
			countText.setFont(2);
			countText.setText(String.valueOf(info.rewardCount), 26, 0, Color.BLACK, -1);
			contentLayer.addActor(countText);
			PositionUtil.setAnchor(countText, 1, 0, -80);
		}

		final CommonSmallButton receiveButton = new CommonSmallButton(rootStage) {
			@Override
			public void init() {
				super.init();
				AtlasImage btn = new AtlasImage(commonAtlas.findRegion("common_icon_base1"));
				imageGroup.addActor(btn);
				PositionUtil.setCenter(btn, 0, 0);

				TextObject title = new TextObject(rootStage, 256, 64);
				// Registered with the outer dialog's disposables, so the button label is released
				// when the dialog is disposed.
				MilestoneRewardDialog.this.autoDisposables.add(title);
				title.setFont(2);
				String label = LocalizeHolder.INSTANCE.getText("w_ok", "");
				title.setText(label, 32, 0, Color.BLACK, -1);
				imageGroup.addActor(title);
				PositionUtil.setCenter(title, 0, 0);
			}

			@Override
			public void onClick() {
				MilestoneRewardDialog.this.closeScene();
			}
		};
		receiveButton.setScale(0.6f);
		window.addActor(receiveButton);
		PositionUtil.setAnchor(receiveButton, 4, 0, 50);
	}

	@Override
	public void dispose() {
		super.dispose();
		// onClose is called only after the parent's dispose has returned.
		onClose();
	}

	abstract public void onClose();
}
