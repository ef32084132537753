/*
 * Full-screen ranking event window opened over the farm scene. It hides the farm's buttons and
 * status, loads the event atlas, draws two layered window frames with drop shadows and builds a
 * row of tab pages chosen by the event status. Tab buttons select which page is current, every
 * page is told when the show animation ends, and refresh requests fan out to all pages. On dispose
 * the farm interface comes back and the atlas is unloaded; the status the window was opened with
 * is saved at the end of init.
 */
package com.quatera.moo.scene.ranking;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.RankingEventManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.ranking.tab.InfoTabObject;
import com.quatera.moo.scene.ranking.tab.MainTabObject;
import com.quatera.moo.scene.ranking.tab.RankingListTabObject;
import com.quatera.moo.scene.ranking.tab.RankingResultTabObject;
import com.quatera.moo.scene.ranking.tab.RankingRewardTabObject;
import com.quatera.moo.scene.ranking.tab.TotalingTabObject;

public class RankingEventScene extends SceneObject {
	Group tabButtonGroup = new Group();
	public RankingEventManager.RankingEventInfo rankingEventInfo;
	TabButton[] tabButtons;
	AbstractTabContent currentTab;
	public final FarmScene farmScene;
	public final RankingEventManager.RankingEventStatus rankingEventStatus;
	public final float delay;

	public RankingEventScene(RootStage rootStage, FarmScene farmScene, RankingEventManager.RankingEventStatus rankingState, float delay) {
		super(rootStage);
		this.farmScene = farmScene;
		this.rankingEventStatus = rankingState;
		this.delay = delay;
	}

	public RankingEventScene(RootStage rootStage, FarmScene farmScene, RankingEventManager.RankingEventStatus rankingState) {
		this(rootStage, farmScene, rankingState, 0.0f);
	}

	@Override
	protected void init(Group contentLayer) {
		// Must come first: every tab page's constructor reads rankingEventInfo.rankRewards to set
		// its rank limit.
		rankingEventInfo = RankingEventManager.getRankEventInfo(rootStage.gameData);

		farmScene.iconLayer.showButtons(false);
		farmScene.mainStatus.setVisible(false);
		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.RANKING_EVENT);
		// Blocks until the event atlas is loaded so the assetManager lookups for the window images
		// below succeed.
		rootStage.assetManager.finishLoading();

		tabButtonGroup.setSize(contentLayer.getWidth(), contentLayer.getHeight());
		contentLayer.addActor(tabButtonGroup);

		TextureAtlas saleCommonAtlas = rootStage.assetManager.get("image/sale_window.txt");
		AtlasImage saleBack = new AtlasImage(saleCommonAtlas.findRegion("sale_window"));
		AtlasImage saleBackShadow = new AtlasImage(saleCommonAtlas.findRegion("sale_window"));
		contentLayer.addActor(saleBackShadow);
		contentLayer.addActor(saleBack);
		PositionUtil.setCenter(saleBack, 0, -30);
		// Each shadow is the same region added first, offset 3 right and 3 down and tinted
		// half-transparent black.
		PositionUtil.setCenter(saleBackShadow, 3, -33);
		saleBackShadow.setColor(0, 0, 0, 0.5f);
		saleBack.setTouchable(Touchable.enabled);

		TextureAtlas eventCommonAtlas = rootStage.assetManager.get("image/event_window.txt");
		AtlasImage eventBack = new AtlasImage(eventCommonAtlas.findRegion("event_window"));
		AtlasImage eventBackShadow = new AtlasImage(eventCommonAtlas.findRegion("event_window"));
		contentLayer.addActor(eventBackShadow);
		contentLayer.addActor(eventBack);
		PositionUtil.setCenter(eventBack, 0, -30);
		PositionUtil.setCenter(eventBackShadow, 3, -33);
		eventBack.setScale(0.94f);
		eventBackShadow.setScale(0.94f);
		eventBackShadow.setColor(0, 0, 0, 0.5f);

		// The status fixes the page set: information has one page with its button hidden, the
		// running event has three, and totaling and result each pair their own page with the
		// reward page.
		switch (rankingEventStatus) {
			case INFO:
				tabButtons = new TabButton[]{
						new TabButton(rootStage, this, new InfoTabObject(this, contentLayer)),
				};
				tabButtons[0].setVisible(false);
				break;
			case EVENT:
				tabButtons = new TabButton[]{
						new TabButton(rootStage, this, new MainTabObject(this, contentLayer)),
						new TabButton(rootStage, this, new RankingListTabObject(this, contentLayer)),
						new TabButton(rootStage, this, new RankingRewardTabObject(this, contentLayer)),
				};
				break;
			case TOTALING:
				tabButtons = new TabButton[]{
						new TabButton(rootStage, this, new TotalingTabObject(this, contentLayer)),
						new TabButton(rootStage, this, new RankingRewardTabObject(this, contentLayer)),
				};
				break;
			case RESULT:
				tabButtons = new TabButton[]{
						new TabButton(rootStage, this, new RankingResultTabObject(this, contentLayer)),
						new TabButton(rootStage, this, new RankingRewardTabObject(this, contentLayer)),
				};
				break;
		}
		// Pages are added after the frames so they draw over them, all centred at the same spot as
		// the frames.
		for (TabButton tab: tabButtons) {
			AbstractTabContent content = tab.getTabContent();
			contentLayer.addActor(content);
			PositionUtil.setCenter(content, 0, -30);
		}
		int x = 0;
		for (TabButton tab: tabButtons) {
			autoDisposables.add(tab);
			tabButtonGroup.addActor(tab);
			// Buttons are 170 apart starting at -310, so three tabs land at -310, -140 and 30.
			PositionUtil.setCenter(tab, 170 * x - 310, 220);
			x++;
		}
		selectTab(tabButtons[0]);

		CloseButton closeButton = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				RankingEventScene.this.closeScene();
			}
		};
		contentLayer.addActor(closeButton);
		closeButton.setScale(0.4f);
		PositionUtil.setCenter(closeButton, 390, 200);

		adjustScaleToGameHeight();
		saveStatus();
	}

	private void adjustScaleToGameHeight() {
		// The window is treated as 500 units tall at the combined parent scale. If that exceeds
		// the game height minus 70, the scene shrinks around its centre; for example, a 700-unit
		// view against a 650 limit gives a scale of about 0.93.
		final float windowViewHeight = calcParentTotalScale() * 500;
		final float maxViewWindowHeight = RootStage.GAME_HEIGHT - 70;
		if (windowViewHeight > maxViewWindowHeight) {
			final float scale = maxViewWindowHeight / windowViewHeight;
			setScale(scale);
			setOrigin(Align.center);
			fill.clearListeners();
			Logger.debug("ワイド画面のためにモラン積荷シーンのスケール調整 scale = " + scale);
		}
	}

	@Override
	public void onShowAnimationComplete() {
		super.onShowAnimationComplete();
		// Every page, selected or not, receives onShowScene.
		for (TabButton tab: tabButtons) {
			tab.getTabContent().onShowScene();
		}
	}

	@Override
	protected void onBack() {
		// Back is ignored while the block layer is visible.
		if (!rootStage.blockLayer.isVisible()) {
			super.onBack();
		}
	}

	@Override
	protected void dispose() {
		farmScene.iconLayer.showButtons(true);
		farmScene.mainStatus.setVisible(true);
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.RANKING_EVENT);
	}

	public void selectTab(TabButton selectTab) {
		int x = 0;
		for (TabButton tab: tabButtons) {
			boolean flag = tab == selectTab;
			tab.setSelected(flag);
			// The selected button is lifted 10 above the others, 230 instead of 220.
			PositionUtil.setCenter(tab, 170 * x - 310, flag ? 220 + 10 : 220);
			x++;
		}

		AbstractTabContent content = selectTab.getTabContent();
		currentTab = content;
	}

	private void saveStatus() {
		// Persists the status this window was opened for through the ranking event manager.
		RankingEventManager.updateRankingEventStatus(rootStage.gameData, rankingEventStatus);
	}

	// フォローユーザー登録状態の反映
	public void refreshFollowStatus() {
		for (TabButton tab: tabButtons) {
			AbstractTabContent content = tab.getTabContent();
			content.refreshFollowStatus();
		}
	}

	// ユーザーポイントの設定確認
	public void refreshPoint() {
		for (TabButton tab: tabButtons) {
			AbstractTabContent content = tab.getTabContent();
			content.refreshPoint();
		}
	}

}
