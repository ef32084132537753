/*
 * Builds the event's ranking tab: a title area, a vertically scrolling list of ranker rows and a
 * fixed row for the player at the bottom. While the event is running, arrow buttons step the
 * perspective field and call refresh, which rebuilds the list from the event model's rankers for
 * that perspective. In the result state only a banner is shown, and the perspective stays at
 * TOP300. init must run before refresh, because refresh uses the scroll pane that init creates.
 * Showing the scene in the result state may open a ranking-reward dialog.
 */
package com.quatera.moo.scene.grokeevent.tab;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.ArrowButton;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.ScrollPaneV;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.GrokeEventDataManager;
import com.quatera.moo.logic.ProfileManager;
import com.quatera.moo.scene.grokeevent.AbstractTabContent;
import com.quatera.moo.scene.grokeevent.GrokeEventScene;
import com.quatera.moo.scene.grokeevent.GrokeRankingRewardDialog;
import com.quatera.moo.scene.grokeevent.model.GrokeEventModel;
import com.quatera.moo.scene.grokeevent.model.GrokeEventStatus;
import com.quatera.moo.scene.grokeevent.model.RankerModel;

public class RankingListTabContent extends AbstractTabContent {
	/**
	 * Content of the scroll pane, rebuilt on every refresh; its row buttons are not in
	 * autoDisposables, so they are disposed by hand.
	 */
	private Group listGroup = new Group();
	private final RootStage rootStage;
	private
	ScrollPaneV scroll;
	/** 現在の表示条件 */
	GrokeEventModel.RankingPerspective perspective;
	/**
	 * Label of the perspective selector; it stays null in the result state, where no selector is
	 * built, so refresh checks it before updating.
	 */
	private TextObject sortName;
	private EventEndTime eventEndTime;

	public RankingListTabContent(GrokeEventScene parent) {
		super(parent);
		this.rootStage = parent.rootStage;
	}

	@Override
	public void init() {
		// Each time the tab is initialised, the list starts from the TOP300 view.
		this.perspective = GrokeEventModel.RankingPerspective.TOP300;
		initTitle();
		scroll = new ScrollPaneV(rootStage, listGroup);
		addActor(scroll);
		// Leaves 90 units below the pane for the player's own row, 100 above it for the title
		// area, and 15 on the right.
		scroll.setSize(getWidth() - 15, getHeight() - 190);
		scroll.setPosition(0, 90, Align.bottomLeft);
		initFooter();
		refresh();
	}

	@Override
	public void dispose() {
		super.dispose();
		disposeRowButtons();
		listGroup.clear();
	}

	/** リストの行ボタンを破棄する */
	private void disposeRowButtons() {
		// Iterates over a copy of the children, so the loop is not upset if disposing a button
		// changes the group.
		for (Actor actor : new Array<>(listGroup.getChildren())) {
			if (actor instanceof RankingRowButton) {
				((RankingRowButton) actor).dispose();
			}
		}
	}

	@Override
	public String getTabName() {
		return LocalizeHolder.INSTANCE.getText("groke_event2");
	}

	/** タイトルバナー、表示条件の切替、終了時刻を描画 */
	private void initTitle() {
		TextureAtlas eventAtlas = rootStage.assetManager.get("image/event.txt");
		TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt");
		// In the result state only the result banner and text are drawn; sortName, the arrows and
		// the end time are left unset.
		if (this.getEventModel().getEventStatus() == GrokeEventStatus.RESULT) {
			AtlasImage titleBase = new AtlasImage(eventAtlas.findRegion("limiteve_banner03"));
			this.addActor(titleBase);
			PositionUtil.setCenter(titleBase, 0, 190);
			// Scales the banner so its drawn width is 750 whatever the region's size; for example,
			// a 1000-wide region gets a scale of 0.75.
			titleBase.setScale(750f / titleBase.getWidth());

			AtlasImage timeTxt = new AtlasImage(eventAtlas.findRegion(getLangResourceName("limiteve_tex04")));
			this.addActor(timeTxt);
			PositionUtil.setCenter(timeTxt, 0, 180);
			timeTxt.setScale(0.75f);
		} else {
			AtlasImage titleBase = new AtlasImage(eventAtlas.findRegion("limiteve_banner02"));
			this.addActor(titleBase);
			PositionUtil.setCenter(titleBase, 0, 190);
			titleBase.setScale(750f / titleBase.getWidth());

			AtlasImage sortBase = new AtlasImage(eventAtlas.findRegion("limiteve_sort_base"));
			this.addActor(sortBase);
			PositionUtil.setCenter(sortBase, 240, 180);
			sortBase.setColor(1, 1, 1, 0.7f);
			sortBase.setScale(0.8f, 0.7f);

			{
				// Two copies of the same base: iconFront is added first, so it draws beneath, and
				// it is tinted half-transparent black and offset by (3, -3) to act as a shadow.
				AtlasImage iconBack = new AtlasImage(commonAtlas.findRegion("common_icon_base7"));
				AtlasImage iconFront = new AtlasImage(commonAtlas.findRegion("common_icon_base7"));
				this.addActor(iconFront);
				this.addActor(iconBack);
				PositionUtil.setCenter(iconFront, 240 + 3, 180 - 3);
				PositionUtil.setCenter(iconBack, 240, 180);
				iconFront.setColor(0, 0, 0, 0.5f);
				iconFront.setScale(0.8f, 0.4f);
				iconBack.setScale(0.8f, 0.4f);

			}

			sortName = new TextObject(rootStage, 128, 32);
			autoDisposables.add(sortName);
			sortName.setColor(Color.BLACK);
			sortName.setText(LocalizeHolder.INSTANCE.getText("groke_event31"), 18, 0, -1);
			this.addActor(sortName);
			PositionUtil.setCenter(sortName, 240, 180);


			ArrowButton arrowButtonLeft = new ArrowButton(rootStage) {
				@Override
				public void onClick() {
					// Steps backwards through the cycle and rebuilds the list; from TOP300 it goes
					// to BORDER.
					RankingListTabContent.this.perspective = getPreviousPerspective(RankingListTabContent.this.perspective);
					RankingListTabContent.this.refresh();
				}
			};
			autoDisposables.add(arrowButtonLeft);
			arrowButtonLeft.setScale(0.2f);
			this.addActor(arrowButtonLeft);
			PositionUtil.setCenter(arrowButtonLeft, 155, 180);

			ArrowButton arrowButtonRight = new ArrowButton(rootStage) {
				@Override
				public void onClick() {
					// Steps forwards through the cycle and rebuilds the list; from TOP300 it goes
					// to FRIENDS.
					RankingListTabContent.this.perspective = getNextPerspective(RankingListTabContent.this.perspective);
					RankingListTabContent.this.refresh();
				}
			};
			autoDisposables.add(arrowButtonRight);
			arrowButtonRight.setScale(0.2f);
			this.addActor(arrowButtonRight);
			arrowButtonRight.setFlip(true);
			PositionUtil.setCenter(arrowButtonRight, 325, 180);

			AtlasImage limitTex = new AtlasImage(eventAtlas.findRegion(getLangResourceName("limiteve_tex03")));
			this.addActor(limitTex);
			PositionUtil.setCenter(limitTex, 0, 190);
			limitTex.setScale(0.75f);

			// time
			eventEndTime = new EventEndTime(rootStage, parent.eventModel.getEndDate());
			autoDisposables.add(eventEndTime);
			this.addActor(eventEndTime);
			PositionUtil.setCenter(eventEndTime, 0, 160);
		}
	}

	/** 次の表示条件を返す */
	static GrokeEventModel.RankingPerspective getNextPerspective(GrokeEventModel.RankingPerspective rankingPerspective) {
		// The cycle runs TOP300 to FRIENDS to BORDER; any other input, including BORDER, yields
		// TOP300.
		if (rankingPerspective == GrokeEventModel.RankingPerspective.TOP300) {
			return GrokeEventModel.RankingPerspective.FRIENDS;
		} else if (rankingPerspective == GrokeEventModel.RankingPerspective.FRIENDS) {
			return GrokeEventModel.RankingPerspective.BORDER;
		}
		return GrokeEventModel.RankingPerspective.TOP300;
	}

	/** 前の表示条件を返す */
	static GrokeEventModel.RankingPerspective getPreviousPerspective(GrokeEventModel.RankingPerspective rankingPerspective) {
		// Reverse of getNextPerspective: TOP300 goes to BORDER, FRIENDS to TOP300, and any other
		// input, including BORDER, to FRIENDS.
		if (rankingPerspective == GrokeEventModel.RankingPerspective.TOP300) {
			return GrokeEventModel.RankingPerspective.BORDER;
		} else if (rankingPerspective == GrokeEventModel.RankingPerspective.FRIENDS) {
			return GrokeEventModel.RankingPerspective.TOP300;
		}
		return GrokeEventModel.RankingPerspective.FRIENDS;
	}


	/** フッターの区切り線と自分の順位を描画 */
	private void initFooter() {
		TextureAtlas eventAtlas = rootStage.assetManager.get("image/event.txt");
		AtlasImage line = new AtlasImage(eventAtlas.findRegion("limiteve_base_line"));
		addActor(line);
		PositionUtil.setCenter(line, 0, -148);
		// Stretches the divider to a drawn width of 800, slightly wider than the 750-wide rows.
		line.setScale(800f / line.getWidth());
		line.setColor(1, 1, 1, 0.75f);

		// The own row is added to the tab itself, outside listGroup, so refresh never removes it
		// and refreshFollowStatus does not reach it.
		addOwnRankingRow();
	}

	/** 自分のランキング情報を表示する*/
	private void addOwnRankingRow() {
		int rank = this.getEventModel().getMyRank();
		String myCode = rootStage.gameData.coreData.code;
		String myName = rootStage.gameData.coreData.user_name;
		int myPoint = this.getEventModel().getPoint();
		int iconId = ProfileManager.getUsingIconId(rootStage.gameData);
		// Built from the local profile and event data rather than from the rankers list, so it
		// shows the player even when they are absent from the current perspective.
		RankerModel rd = new RankerModel(rank, myCode, myName, myPoint, -1, iconId);
		RankingRow ownRow = new RankingRow(rootStage, this, rd, 0);
		// Array.of(String.class) gives an empty code list, and the button is disabled, so this row
		// does not respond like the list rows.
		RankingRowButton button = RankingRowButton.newInstance(rootStage, ownRow, parent, Array.of(String.class));
		button.setEnabled(false);
		// Unlike the list buttons, this one is released through autoDisposables.
		autoDisposables.add(button);
		this.addActor(button);
		PositionUtil.setAnchor(button, Align.bottom, 0, 10);
		// RankingRow forwards the colour to its wavy background, which gives the player's row its
		// own tint.
		ownRow.setColor(0.972549f, 0.90588236f, 0.6666667f, 1f);
	}

	public void refresh() {
		Array<RankerModel> rankingRowDataArray = getEventModel().rankers.get(perspective);
		// A perspective with no data gives an empty list instead of a failure.
		if (rankingRowDataArray == null) {
			rankingRowDataArray = new Array<>();
		}
		final String sortName;
		switch (perspective) {
		case FRIENDS:
			sortName = LocalizeHolder.INSTANCE.getText("groke_event32");
			break;
		case BORDER:
			sortName = LocalizeHolder.INSTANCE.getText("groke_event34");
			break;
		case TOP300:
		default:
			sortName = LocalizeHolder.INSTANCE.getText("groke_event31");
		}
		// Null in the result state, where no selector exists.
		if (this.sortName != null) {
			this.sortName.setText(sortName, 18, 0, -1);
		}
		// Scrolls back to the top and detaches the list, so the old rows are disposed and removed
		// while the pane holds no actor.
		scroll.setScrollY(0);
		scroll.updateVisualScroll();
		scroll.setActor(null);
		disposeRowButtons();
		listGroup.clear();
		// Each row takes 80 units, and the group is never shorter than the pane; for example, 3
		// rankers give 240, which is raised to the pane height if that is larger.
		float height = rankingRowDataArray.size * 80f;
		if (height < scroll.getHeight()) {
			height = scroll.getHeight();
		}
		listGroup.setSize(750, height);
		scroll.setActor(listGroup);
		final Array<String> clientCodeArrayWithOutOwn = getClientCodeArrayWithOutOwn(rankingRowDataArray);
		int i = 0;
		for (RankerModel rd : rankingRowDataArray) {
			// Rows appear one after another, 0.016 s apart; the fifth row (i = 4) starts after
			// 0.064 s.
			final float delay = 0.016f * i;
			final RankingRow row = new RankingRow(rootStage, this, rd, delay);
			final RankingRowButton rowButton = RankingRowButton.newInstance(rootStage, row, parent, clientCodeArrayWithOutOwn);
			// The player's own entry in the list is disabled.
			rowButton.setEnabled(!rd.code.equals(rootStage.gameData.coreData.code));
			// Buttons are released on the next refresh or when the tab itself is disposed.
			listGroup.addActor(rowButton);
			// Top-anchored with 80 units per row, starting 10 below the top; row i = 2 sits at
			// -170.
			PositionUtil.setAnchor(rowButton, Align.top, 25, i * -80 - 10);
			i++;
		}
	}

	/** 自分以外のランカーのコード一覧を返す */
	private Array<String> getClientCodeArrayWithOutOwn(Array<RankerModel> rankingRowDataArray) {
		// Collects codes in list order, then drops the player's code; removeValue with false
		// compares by equals and removes only the first match.
		Array<String> array = new Array<>();
		for (RankerModel data : rankingRowDataArray) {
			array.add(data.code);
		}
		array.removeValue(rootStage.gameData.coreData.code, false);
		return array;
	}

	@Override
	public void onShowScene() {
		super.onShowScene();
		// The reward dialog opens only when the rewards are unclaimed and non-empty; the result is
		// marked as shown whether or not a dialog opened.
		if (this.getEventModel().getEventStatus() == GrokeEventStatus.RESULT) {
			if (!this.getEventModel().isReceivedRankingReward()) {
				Array<GrokeEventModel.GrokeEventRankinReward> rewards = this.getEventModel().getCurrentRankinRewards();
				if (rewards != null && rewards.size != 0) {
					GrokeRankingRewardDialog dialog = new GrokeRankingRewardDialog(rootStage, parent, rewards);
					dialog.showScene(rootStage.popupLayer);
				}
			}
			GrokeEventDataManager.checkHasShownResult(rootStage.gameData);
		}
	}

	@Override
	public void refreshFollowStatus() {
		// Only rows inside listGroup are updated; the player's own row sits outside it.
		for (Actor actor : listGroup.getChildren()) {
			if (actor instanceof RankingRowButton) {
				RankingRowButton rankingRowButton = (RankingRowButton) actor;
				rankingRowButton.refreshFollowStatus();
			}
		}
	}
}
