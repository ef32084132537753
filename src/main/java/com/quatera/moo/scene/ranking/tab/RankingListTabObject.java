/*
 * Shows the live ranking list as a scrollable column of row buttons under a title bar. The title
 * bar has a sort selector with left and right arrows, and the player's own row is pinned below the
 * list. The arrows cycle sortType through 0, 1 and 2 and call refresh. refresh picks the matching
 * data set, updates the sort label, disposes the previous row buttons and builds new ones in
 * listGroup inside the scroll pane. refresh depends on sortName and scroll, so init builds the
 * title and scroll pane before calling it. refreshPoint swaps the pinned own row for a freshly
 * built one.
 */
package com.quatera.moo.scene.ranking.tab;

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
import com.quatera.moo.logic.ProfileManager;
import com.quatera.moo.logic.RankingEventManager;
import com.quatera.moo.scene.ranking.AbstractTabContent;
import com.quatera.moo.scene.ranking.RankingEventScene;

public class RankingListTabObject extends AbstractTabContent {

	EventEndTime eventEndTime;

	TextObject sortName;
	/** 0: top 300, 1: friends, 2: border */
	int sortType;
	/**
	 * Holds the own row currently pinned below the list. addOwnRankingRowButton replaces it on
	 * each call.
	 */
	private RankingRowButton ownRankingRowButton;

	int rankingType = 0;

	ScrollPaneV scroll;
	/**
	 * listGroup is the one content group of the scroll pane; each refresh reuses it rather than
	 * replacing it.
	 */
	Group listGroup = new Group();
	RootStage rootStage;

	public RankingListTabObject(RankingEventScene scene, Group group) {
		super(scene, group);
		this.rootStage = scene.rootStage;
	}

	@Override
	public void init() {
		initTitle();

		scroll = new ScrollPaneV(scene.rootStage, listGroup);
		addActor(scroll);

		// The scroll pane is 15 narrower and 190 shorter than the tab, and its bottom-left corner
		// sits at y 90, above the footer line and the pinned own row.
		scroll.setSize(getWidth() - 15, getHeight() - 190);
		scroll.setPosition(0, 90, Align.bottom | Align.left);

		initFotter();
		// refresh must come after initTitle and the scroll pane setup, because it writes to
		// sortName and scroll.
		refresh();
	}

	@Override
	public void dispose() {
		super.dispose();
		listGroup.clear();
	}

	@Override
	public String getTabName() {
		return LocalizeHolder.INSTANCE.getText("ranking_event02", "");
	}

	@Override
	public void onShowScene() {

	}

	private void initTitle() {
		TextureAtlas ta = scene.rootStage.assetManager.get("image/event.txt");
		TextureAtlas catta = scene.rootStage.assetManager.get("image/common.txt");
		AtlasImage banner = new AtlasImage(ta.findRegion("limiteve_banner02"));
		addActor(banner);
		PositionUtil.setCenter(banner, 0, 190);
		banner.setScale(750f / banner.getWidth());

		AtlasImage plate = new AtlasImage(ta.findRegion("limiteve_sort_base"));
		addActor(plate);
		PositionUtil.setCenter(plate, 240, 180);
		// The sort plate is drawn at 70 percent alpha.
		plate.setColor(1, 1, 1, 0.7f);
		plate.setScale(0.8f, 0.7f);

		AtlasImage icon = new AtlasImage(catta.findRegion("common_icon_base7"));
		// icon_back uses the same region as icon, offset by (3, -3) and tinted black at half
		// alpha. It is added first, so it draws beneath icon as a drop shadow.
		AtlasImage icon_back = new AtlasImage(catta.findRegion("common_icon_base7"));
		addActor(icon_back);
		addActor(icon);
		PositionUtil.setCenter(icon_back, 243, 177);
		PositionUtil.setCenter(icon, 240, 180);
		icon_back.setColor(0f, 0f, 0f, 0.5f);
		icon_back.setScale(0.8f, 0.4f);
		icon.setScale(0.8f, 0.4f);

		String text = LocalizeHolder.INSTANCE.getText("ranking_event08", "");
		sortName = new TextObject(rootStage, 128, 32);
		autoDisposables.add(sortName);
		sortName.setColor(Color.BLACK);
		sortName.setText(text, 18, 0, -1);
		addActor(sortName);
		PositionUtil.setCenter(sortName, 240, 180);

		ArrowButton left = new ArrowButton(rootStage) {
			@Override public void onClick() {
				// The left arrow steps back and wraps from 0 to 2, the last of the three sort
				// types.
				sortType--;
				if (sortType < 0) {
					sortType = 3 - 1;
				}
				refresh();
			}
		};
		left.setScale(0.2f);
		addActor(left);
		PositionUtil.setCenter(left, 155, 180);

		ArrowButton right = new ArrowButton(rootStage) {
			@Override public void onClick() {
				// The right arrow steps forward and wraps from 2 to 0.
				sortType++;
				if (sortType > 3 - 1) {
					sortType = 0;
				}
				refresh();
			}
		};
		right.setScale(0.2f);
		addActor(right);
		// The right arrow is the same widget as the left, flipped so it points the other way.
		right.setFlip(true);
		PositionUtil.setCenter(right, 325, 180);

		AtlasImage font = new AtlasImage(ta.findRegion(getLangResourceName("limiteve_tex03")));
		addActor(font);
		PositionUtil.setCenter(font, 0, 190);
		font.setScale(0.75f);

		// The end time label sits just under the banner and is disposed along with the tab.
		eventEndTime = new EventEndTime(scene.rootStage, scene.rankingEventInfo);
		autoDisposables.add(eventEndTime);
		addActor(eventEndTime);
		PositionUtil.setCenter(eventEndTime, 0, 160);
	}

	private void initFotter() {
		TextureAtlas ta = scene.rootStage.assetManager.get("image/event.txt");
		AtlasImage line = new AtlasImage(ta.findRegion("limiteve_base_line"));
		addActor(line);
		PositionUtil.setCenter(line, 0, -148);
		line.setScale(800f / line.getWidth());
		line.setColor(1, 1, 1, 0.75f);

		addOwnRankingRowButton();
	}

	/** Adds the player's own row and returns the one it replaces, or null. */
	private RankingRowButton addOwnRankingRowButton() {
		// The own row is built from the player's own data: rank from getRankEventInfo, points from
		// the user's ranking event data, and code, name and icon from the profile.
		RankingEventManager.RankingRowData ownRankingRowData = new RankingEventManager.RankingRowData();
		ownRankingRowData.rank = RankingEventManager.getRankEventInfo(rootStage.gameData).rank;
		ownRankingRowData.code = rootStage.gameData.coreData.code;
		ownRankingRowData.name = rootStage.gameData.coreData.user_name;
		ownRankingRowData.point = rootStage.gameData.userData.ranking_event_data.point;
		ownRankingRowData.iconId = ProfileManager.getUsingIconId(rootStage.gameData);

		RankingRow ownRankingRow = new RankingRow(scene, this, ownRankingRowData, 0f);
		// Array.of(String.class) gives an empty typed array. The own button is disabled and gets
		// no other players' codes.
		RankingRowButton own = RankingRowButton.newInstance(rootStage, ownRankingRow, scene, Array.of(String.class));
		own.setEnabled(false);
		autoDisposables.add(own);
		addActor(own);
		// Anchor 4 with a y offset of 10 pins the own row near the bottom of the tab, outside the
		// scroll pane.
		PositionUtil.setAnchor(own, 4, 0, 10);

		// Here the tint is set on the inner row, not on the button.
		ownRankingRow.setColor(0.972549f, 0.90588236f, 0.6666667f, 1);
		// The previous button is handed back to the caller; the first call, from initFotter,
		// returns null. The new button is already added to the tab before the caller removes the
		// old one.
		RankingRowButton result = this.ownRankingRowButton;
		this.ownRankingRowButton = own;
		return result;
	}

	public void refresh() {
		Array<RankingEventManager.RankingRowData> rankingData;
		String rankName = "";
		// Any sortType other than 1 or 2 falls back to the top-300 list.
		switch (sortType) {
		case 1:
			rankName = LocalizeHolder.INSTANCE.getText("ranking_event09", "");
			rankingData = RankingEventManager.getRnkingListFriend(rootStage.gameData);
			break;
		case 2:
			rankName = LocalizeHolder.INSTANCE.getText("ranking_event11", "");
			rankingData = RankingEventManager.getRnkingListBorder(rootStage.gameData);
			break;
		case 0:
		default:
			rankName = LocalizeHolder.INSTANCE.getText("ranking_event08", "");
			rankingData = RankingEventManager.getRnkingListTop300(rootStage.gameData);
			break;
		}
		sortName.setText(rankName, 18, 0, -1);

		// Each refresh resets the scroll to the top, so switching sort types never leaves the view
		// partway down a shorter list.
		scroll.setScrollY(0);
		scroll.updateVisualScroll();
		// listGroup is detached from the scroll pane while it is emptied and resized, then
		// attached again once it has its new size.
		scroll.setActor(null);
		// The children are copied before clear, so they can still be disposed once they are out of
		// the group.
		Actor[] oldRows = listGroup.getChildren().toArray();
		listGroup.clear();
		for (Actor a : oldRows) {
			if (a instanceof RankingRowButton) {
				// Removing each old button from autoDisposables by identity keeps the tab's later
				// disposal from disposing it a second time.
				autoDisposables.removeValue((RankingRowButton) a, true);
				((RankingRowButton) a).dispose();
			}
		}
		int count = rankingData.size;
		int rowHeight = 80;
		// Each row takes 80 units: 5 rows give 400, which is raised to the scroll height if the
		// viewport is taller, so the content never ends up shorter than the view.
		float height = count * rowHeight;
		if (height < scroll.getHeight()) {
			height = scroll.getHeight();
		}
		listGroup.setSize(750, height);
		scroll.setActor(listGroup);

		// Every row button receives the codes of all listed players except the player's own.
		Array<String> clientCodeArry = getClientCodeArrayWithOutOwn(rankingData);
		int row = 0;
		for (RankingEventManager.RankingRowData data : rankingData) {
			// The 0.016 delay per row staggers the rows: row 0 gets 0, row 10 gets 0.16.
			float delay = row * 0.016f;
			RankingRow rankingRow = new RankingRow(scene, this, data, delay);
			RankingRowButton rankingRowButton = RankingRowButton.newInstance(rootStage, rankingRow, scene, clientCodeArry);
			// If the player's own entry appears in the list, its button is disabled.
			rankingRowButton.setEnabled(!data.code.equals(scene.rootStage.gameData.coreData.code));
			autoDisposables.add(rankingRowButton);
			listGroup.addActor(rankingRowButton);
			// Rows stack downward from the top of listGroup, 80 apart: row 0 at y -10, row 2 at
			// -170.
			PositionUtil.setAnchor(rankingRowButton, 2, 25, -row * rowHeight - 10);

			row++;
		}
	}

	private Array<String> getClientCodeArrayWithOutOwn(Array<RankingEventManager.RankingRowData> rankingRowDataArray) {
		Array<String> array = new Array<>();
		for (RankingEventManager.RankingRowData data : rankingRowDataArray) {
			array.add(data.code);
		}
		// Array.removeValue with identity false compares by equals and removes only the first
		// matching code.
		array.removeValue(rootStage.gameData.coreData.code, false);
		return array;
	}

	@Override
	public void refreshFollowStatus() {
		// Only buttons inside listGroup are refreshed; the pinned own row lives directly on the
		// tab and is not reached here.
		for (Actor a : listGroup.getChildren()) {
			if (a instanceof RankingRowButton) {
				RankingRowButton rankingRowButton = (RankingRowButton) a;
				rankingRowButton.refreshFollowStatus();
			}
		}
	}

	@Override
	public void refreshPoint() {
		// A new own row is built with the current points. The one it replaces is then taken off
		// the tab and out of autoDisposables.
		RankingRowButton rankingRowButton = addOwnRankingRowButton();
		if (rankingRowButton != null) {
			removeActor(rankingRowButton);
			autoDisposables.removeValue(rankingRowButton, true);
		}
	}
}
