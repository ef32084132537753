/*
 * Shows the final results of the ranking event: a banner and title, a scrollable list of result
 * rows, and the player's own result pinned below it. It follows the same layout as the live
 * ranking tab but has no sort selector. Its data come from getRnkingResultData, and the own row
 * comes from session data. On showing, it opens the reward dialog if the reward has not yet been
 * received and a current rank reward exists.
 */
package com.quatera.moo.scene.ranking.tab;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.ScrollPaneV;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ProfileManager;
import com.quatera.moo.logic.RankingEventManager;
import com.quatera.moo.scene.ranking.AbstractTabContent;
import com.quatera.moo.scene.ranking.RankingEventScene;
import com.quatera.moo.scene.ranking.RankingRewardDialog;

public class RankingResultTabObject extends AbstractTabContent {

	int rankingType = 0;

	ScrollPaneV scroll;
	Group listGroup = new Group();
	RootStage rootStage;

	public RankingResultTabObject(RankingEventScene scene, Group group) {
		super(scene, group);
		this.rootStage = scene.rootStage;
	}

	@Override
	public void init() {
		initTitle();

		scroll = new ScrollPaneV(scene.rootStage, listGroup);
		addActor(scroll);
		// The scroll pane uses the same geometry as the live list: 15 narrower and 190 shorter
		// than the tab, bottom-left corner at y 90.
		scroll.setSize(getWidth() - 15, getHeight() - 190);
		scroll.setPosition(0, 90, Align.bottom | Align.left);

		initFotter();

		// refresh relies on scroll, so it runs after the scroll pane exists.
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
		// Once the event reward has been received, showing the tab opens no dialog.
		boolean isReceiveEventReward = RankingEventManager.isReceiveEventReward(rootStage.gameData);
		if (isReceiveEventReward) {
			return;
		}

		// A null reward means the player has none for the current rank, and no dialog is shown.
		RankingEventManager.RankingEventInfo.RankReward rankReward = RankingEventManager.getCurrentRankReward(rootStage.gameData);
		if (rankReward != null) {
			String eventId = scene.rankingEventInfo.id;
			RankingRewardDialog dialog = new RankingRewardDialog(rootStage, scene, eventId, rankReward);
			// The dialog is opened on the stage's popup layer with the current event id and the
			// reward found above.
			dialog.showScene(rootStage.popupLayer);
		}
	}

	private void initTitle() {
		TextureAtlas ta = scene.rootStage.assetManager.get("image/event.txt");
		AtlasImage banner = new AtlasImage(ta.findRegion("limiteve_banner03"));
		addActor(banner);
		PositionUtil.setCenter(banner, 0, 190);
		banner.setScale(750f / banner.getWidth());

		AtlasImage font = new AtlasImage(ta.findRegion(getLangResourceName("limiteve_tex04")));
		addActor(font);
		PositionUtil.setCenter(font, 0, 180);
		font.setScale(0.75f);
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

	private void addOwnRankingRowButton() {
		RankingEventManager.RankingRowData data = new RankingEventManager.RankingRowData();
		data.name = rootStage.gameData.coreData.user_name;
		// Rank and points come from session data, not from the ranking event info and user data
		// that the live list tab reads.
		data.rank = rootStage.gameData.sessionData.rankingEventRank;
		data.code = rootStage.gameData.coreData.code;
		data.point = rootStage.gameData.sessionData.rankingEventResultPoint;
		data.iconId = ProfileManager.getUsingIconId(rootStage.gameData);

		RankingRow ownRankingRow = new RankingRow(scene, this, data, 0f);
		// The own button gets an empty code array and is disabled, the same as in the live list
		// tab.
		RankingRowButton rankingRowButton = RankingRowButton.newInstance(rootStage, ownRankingRow, scene, Array.of(String.class));
		rankingRowButton.setEnabled(false);
		autoDisposables.add(rankingRowButton);
		addActor(rankingRowButton);
		// Anchor 4 with a y offset of 10 pins the own row near the bottom of the tab, outside the
		// scroll pane.
		PositionUtil.setAnchor(rankingRowButton, 4, 0, 10);

		// Here the pale yellow tint is set on the button itself, not on the inner row.
		rankingRowButton.setColor(0.972549f, 0.90588236f, 0.6666667f, 1);
	}

	public void refresh() {
		scroll.setScrollY(0);
		scroll.updateVisualScroll();
		// Unlike the live list's refresh, this neither detaches listGroup from the scroll pane nor
		// takes old buttons out of autoDisposables before clearing.
		listGroup.clear();
		Array<RankingEventManager.RankingRowData> data = RankingEventManager.getRnkingResultData(rootStage.gameData);

		// Every row button receives the codes of all listed players except the player's own.
		Array<String> clientCodeArry = getClientCodeArrayWithOutOwn(data);

		// 5 results give 400; a taller viewport raises this to the scroll height.
		float height = data.size * 80;
		if (height < scroll.getHeight()) {
			height = scroll.getHeight();
		}
		listGroup.setSize(750, height);

		int i = 0;
		for (RankingEventManager.RankingRowData rankingRowData : data) {
			float delay = i * 0.016f;
			RankingRow rankingRow = new RankingRow(scene, this, rankingRowData, delay);

			RankingRowButton rankingRowButton = RankingRowButton.newInstance(rootStage, rankingRow, scene, clientCodeArry);
			// If the player's own result appears in the list, its button is disabled.
			rankingRowButton.setEnabled(!rankingRowData.code.equals(scene.rootStage.gameData.coreData.code));
			autoDisposables.add(rankingRowButton);
			listGroup.addActor(rankingRowButton);
			// Rows stack downward 80 apart: index 0 at y -10, index 3 at -250. Each row's
			// animation delay grows by 0.016 per index.
			PositionUtil.setAnchor(rankingRowButton, 2, 25, -i * 80 - 10);

			i++;
		}
	}

	private Array<String> getClientCodeArrayWithOutOwn(Array<RankingEventManager.RankingRowData> rankingRowDataArray) {
		Array<String> array = new Array<>();
		for (RankingEventManager.RankingRowData data : rankingRowDataArray) {
			array.add(data.code);
		}
		// removeValue compares by equals and drops only the first matching code.
		array.removeValue(rootStage.gameData.coreData.code, false);
		return array;
	}

	@Override
	public void refreshFollowStatus() {
		// Only buttons inside listGroup are refreshed; the pinned own row is not.
		for (Actor a : listGroup.getChildren()) {
			if (a instanceof RankingRowButton) {
				RankingRowButton rankingRowButton = (RankingRowButton) a;
				rankingRowButton.refreshFollowStatus();
			}
		}
	}
}
