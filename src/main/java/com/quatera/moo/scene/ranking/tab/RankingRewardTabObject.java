/*
 * Builds the reward tab of the ranking event scene. It shows a title banner, an end-time display
 * while the event runs, and a vertically scrolling list with one row per rank reward bracket. init
 * lays out the title and the scroll pane, then calls refresh, which reads the event info from the
 * game data and rebuilds every row. Each RewardRow draws a wavy background, the rank range text
 * and one cell per reward, and it highlights itself when the player's current rank falls in its
 * bracket. A row's text objects are disposed when the row is detached from its parent.
 */
package com.quatera.moo.scene.ranking.tab;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.GeneralIcon;
import com.quatera.moo.component.ScrollPaneV;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.WavyRectObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.RankingEventManager;
import com.quatera.moo.scene.ranking.AbstractTabContent;
import com.quatera.moo.scene.ranking.RankingEventScene;

public class RankingRewardTabObject extends AbstractTabContent {

	private final RootStage rootStage;
	Group listGroup = new Group();
	ScrollPaneV scroll;
	EventEndTime eventEndTime;

	public RankingRewardTabObject(RankingEventScene scene, Group contentLayer) {
		super(scene, contentLayer);
		this.rootStage = scene.rootStage;
	}

	@Override
	public void init() {
		initTitle();
		scroll = new ScrollPaneV(scene.rootStage, listGroup);
		addActor(scroll);
		// The pane's top sits 100 px below the tab's top (10 px bottom margin plus 110 px less
		// height), leaving room for the banner and end time placed by initTitle, and 20 px is left
		// free on the right.
		scroll.setSize(getWidth() - 20, getHeight() - 110);
		scroll.setPosition(0, 10, Align.bottomLeft);
		// refresh reads scroll's height, so it can only run after scroll has been created here.
		refresh();
	}

	@Override
	public String getTabName() {
		return LocalizeHolder.INSTANCE.getText("ranking_event12", "");
	}


	@Override
	public void onShowScene() {
	}

	public void refresh() {
		// Clearing detaches the old rows, and each RewardRow disposes its text objects when its
		// parent becomes null, so repeated refreshes do not keep them alive.
		listGroup.clear();

		RankingEventManager.RankingEventInfo info = RankingEventManager.getRankEventInfo(rootStage.gameData);
		int offset = 0;
		// Each row takes 110 px (a 100 px row plus a 10 px gap), and the list is never shorter
		// than the pane, so a few rows stay at the top; for example, 3 rewards give 330, raised to
		// the pane height if that is larger.
		float height = info.rankRewards.length * 110;
		if (height < scroll.getHeight()) {
			height = scroll.getHeight();
		}
		listGroup.setSize(750, height);
		for (RankingEventManager.RankingEventInfo.RankReward data : info.rankRewards) {
			boolean selected = false;
			// A bracket is highlighted only outside the totaling phase and only when the player's
			// rank lies in the inclusive range rank[0]..rank[1]; rank 5 matches [4, 10] but not
			// [1, 3].
			if (scene.rankingEventStatus != RankingEventManager.RankingEventStatus.TOTALING && info.rank >= data.rank[0] && info.rank <= data.rank[1]) {
				selected = true;
			}
			RewardRow row = new RewardRow(data, selected);
			listGroup.addActor(row);
			// Rows are stacked downward by their top-left corner: in a 500 px list, rows 0, 1 and
			// 2 have their tops at 500, 390 and 280.
			row.setPosition(25, listGroup.getHeight() - offset * 110, Align.topLeft);
			offset++;
		}
	}


	/**
	 * One 750x100 reward bracket; autoDisposables holds only the text objects this row creates.
	 */
	private class RewardRow extends AbstractComponent {

		private final RankingEventManager.RankingEventInfo.RankReward data;
		Array<Disposable> autoDisposables = new Array<Disposable>();
		WavyRectObject wavyBg;
		boolean selected;

		public RewardRow(RankingEventManager.RankingEventInfo.RankReward data, boolean s) {
			this.data = data;
			selected = s;
			setSize(750, 100);
		}

		@Override
		public void init() {
			wavyBg = new WavyRectObject(RankingRewardTabObject.this.rootStage);
			WavyRectObject shadow = new WavyRectObject(RankingRewardTabObject.this.rootStage);
			addActor(shadow);
			addActor(wavyBg);
			// Both backgrounds are sized at twice the row and scaled by half, so they cover the
			// 750x100 row; the shadow is added first, so it is drawn beneath, offset by (3, -3).
			shadow.setSize(getWidth() * 2, getHeight() * 2);
			wavyBg.setSize(getWidth() * 2, getHeight() * 2);
			shadow.setScale(0.5f);
			wavyBg.setScale(0.5f);
			shadow.setColor(0, 0, 0, 0.5f);
			shadow.setPosition(3, -3);

			final String start = Integer.toString(data.rank[0]);
			final String end = Integer.toString(data.rank[1]);

			String text = LocalizeHolder.INSTANCE.getText("ranking_event13", start, end);

			TextObject to = new TextObject(RankingRewardTabObject.this.rootStage, 128, 64);
			autoDisposables.add(to);
			to.setColor(Color.BLACK);
			to.setText(text, 20, 0, 100);
			addActor(to);
			to.setPosition(0, getHeight() / 2, Align.left);

			int count = 0;
			for (RankingEventManager.RankingEventInfo.RankReward.RewardDetail detail : data.rewards) {
				Actor item = createItemActor(detail);
				addActor(item);
				// Reward cells are centered 103 px apart, starting 200 px left of the row center,
				// so cells 0, 1 and 2 sit at -200, -97 and 6.
				PositionUtil.setCenter(item, count * 103 - 200, 0);
				count++;
			}

			if (selected) {
				// wavyBg already exists at this point, so the overridden setColor tints both the
				// row and its background.
				this.setColor(248f / 255, 231f / 255, 170f / 255, 1f);
			}
		}

		@Override
		public void setColor(float r, float g, float b, float a) {
			super.setColor(r, g, b, a);
			wavyBg.setColor(r, g, b, a);
		}

		@Override
		public void setColor(Color color) {
			super.setColor(color);
			wavyBg.setColor(color);
		}

		@Override
		protected void setParent(Group parent) {
			super.setParent(parent);
			if (parent == null) {
				dispose();
			}
		}

		@Override
		public void dispose() {
			for (Disposable d : autoDisposables) {
				d.dispose();
			}
		}

		/**
		 * Builds one reward cell: a shadowed base image, the reward icon on top, and an "x" count
		 * label offset by (30, 30).
		 */
		private Actor createItemActor(RankingEventManager.RankingEventInfo.RankReward.RewardDetail detail) {

			TextureAtlas firstCamp = RankingRewardTabObject.this.rootStage.assetManager.get("image/firstcamp.txt");

			Group group = new Group();
			AtlasImage shadow = new AtlasImage(firstCamp.findRegion("firstcamp_pop_deco_base"));
			AtlasImage icon = new AtlasImage(firstCamp.findRegion("firstcamp_pop_deco_base"));
			group.addActor(shadow);
			group.addActor(icon);
			PositionUtil.setCenter(shadow, 3, -3);
			PositionUtil.setCenter(icon, 0, 0);
			shadow.setScale(0.32f);
			icon.setScale(0.32f);
			shadow.setColor(0, 0, 0, 0.5f);

			// The icon scale defaults to 1, while XP, ruby and any unlisted type (shown as a shell
			// icon) use 0.8.
			float s = 1;
			GeneralIcon.IconType type;
			switch (detail.rewardType) {
			case XP:
				type = GeneralIcon.IconType.XP;
				s = 0.8f;
				break;
			case RUBY:
				type = GeneralIcon.IconType.RUBY;
				s = 0.8f;
				break;
			case TICKET:
				type = GeneralIcon.IconType.TICKET;
				break;
			case ITEM:
				type = GeneralIcon.IconType.ITEM;
				break;
			case DECO:
				type = GeneralIcon.IconType.DECO;
				break;
			case HOME_DECO:
				type = GeneralIcon.IconType.HOME_DECO;
				break;
			case HOME_BG:
				type = GeneralIcon.IconType.HOME_BG;
				break;
			case SQUARE_DECO:
				type = GeneralIcon.IconType.S_DECO;
				break;
			case ICON:
				type = GeneralIcon.IconType.ICON;
				break;
			default:
				type = GeneralIcon.IconType.SHELL;
				s = 0.8f;
				break;
			}
			try {
				GeneralIcon actor = new GeneralIcon(RankingRewardTabObject.this.rootStage, type, detail.rewardSubType, s, true);
				group.addActor(actor);
				PositionUtil.setCenter(actor, 0, 0);
			} catch (NullPointerException e) {
				Logger.debug("ランキングイベント：報酬アイテムの画像が見つかりませんでした。", e);
				Actor actor = new Actor();
				actor.setSize(64, 64);
				group.addActor(actor);
				PositionUtil.setCenter(actor, 0, 0);
			}

			String valueText = "x" + detail.rewardCount;
			BoldEdgingTextObject count = new BoldEdgingTextObject(RankingRewardTabObject.this.rootStage, 64, 32);
			autoDisposables.add(count);
			count.setFont(1);
			count.setColor(Color.BLACK);
			count.setEdgeColor(Color.WHITE);
			count.setText(valueText, 22, 0, -1);
			group.addActor(count);
			PositionUtil.setCenter(count, 30, 30);

			return group;
		}

	}

	private void initTitle() {
		TextureAtlas event = rootStage.assetManager.get("image/event.txt");
		{
			AtlasImage icon = new AtlasImage(event.findRegion("limiteve_banner02"));
			addActor(icon);
			PositionUtil.setCenter(icon, 0, 190);
			// Scaled so that the banner spans the 750 px list width whatever its texture size.
			icon.setScale(750f / icon.getWidth());
		}
		{
			AtlasImage icon = new AtlasImage(event.findRegion(getLangResourceName("limiteve_tex03")));
			addActor(icon);
			PositionUtil.setCenter(icon, 0, 190);
			icon.setScale(0.75f);
		}
		long currentEpoch = System.currentTimeMillis();
		// The end-time display is created only while the event is running; in any other status
		// eventEndTime stays null.
		if (scene.rankingEventStatus == RankingEventManager.RankingEventStatus.EVENT) {
			eventEndTime = new EventEndTime(rootStage, scene.rankingEventInfo);
			autoDisposables.add(eventEndTime);
			addActor(eventEndTime);
			PositionUtil.setCenter(eventEndTime, 0, 160);
		}
	}

}
