/*
 * Builds the event window shown over the farm and picks its tabs from the model's event status.
 * init hides the farm HUD, loads the event atlas set, stacks two shadowed window backgrounds and
 * pairs each tab content with a TabButton. Clicking a button calls selectTab, which marks it
 * selected and lifts it. Tab contents get onShowScene after the show animation and
 * refreshFollowStatus on request. The GrokeEventModel is built from the game data in the
 * constructor and exposed publicly, and dispose undoes the HUD hiding and atlas loading done in
 * init.
 */
package com.quatera.moo.scene.grokeevent;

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
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.grokeevent.model.GrokeEventModel;
import com.quatera.moo.scene.grokeevent.tab.InfoTabContent;
import com.quatera.moo.scene.grokeevent.tab.MainTabContent;
import com.quatera.moo.scene.grokeevent.tab.RankingListTabContent;
import com.quatera.moo.scene.grokeevent.tab.RewardsTabContent;
import com.quatera.moo.scene.grokeevent.tab.TotallingTabContent;

public class GrokeEventScene extends SceneObject {
    /**
     * Holds only the tab buttons; it is added to contentLayer before the window images, so scene2d
     * draws the buttons behind them.
     */
    private final Group tabButtonGroup = new Group();
    /**
     * Set in init by the status switch; every branch stores at least one button, which the
     * selectTab(tabButtons[0]) call depends on.
     */
    private TabButton[] tabButtons;
    public final FarmScene farmScene;
    public final GrokeEventModel eventModel;

    public GrokeEventScene(RootStage rootStage, FarmScene farmScene) {
        super(rootStage);
        this.farmScene = farmScene;
        this.eventModel = new GrokeEventModel(rootStage.gameData);
    }

    public void fetchNecessaryData(GrokeEventModel.GrokeDataFetchCallback callback) {
        this.eventModel.fetchNecessaryData(rootStage,callback);
    }


    @Override
    protected void init(Group contentLayer) {
        farmScene.iconLayer.showButtons(false);
        farmScene.mainStatus.setVisible(false);
        rootStage.gameData.sessionData.shouldShowGrokeEvent = false;
        // finishLoading blocks until the queued atlases are loaded, so the assetManager.get calls
        // below can find them.
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.GROKE_EVENT);
        rootStage.assetManager.finishLoading();

        // 各コンテンツの共通背景
        tabButtonGroup.setSize(contentLayer.getWidth(), contentLayer.getHeight());
        contentLayer.addActor(tabButtonGroup);
        {
            TextureAtlas atlas = rootStage.assetManager.get("image/sale_window.txt");
            // Each window is drawn twice: a half-transparent black copy, offset by (3, -3) from
            // the real image and added first, sits underneath as a drop shadow.
            AtlasImage backShadow = new AtlasImage(atlas.findRegion("sale_window"));
            AtlasImage backImage = new AtlasImage(atlas.findRegion("sale_window"));
            contentLayer.addActor(backShadow);
            contentLayer.addActor(backImage);
            PositionUtil.setCenter(backImage, 0, -30);
            PositionUtil.setCenter(backShadow, 3, -33);
            backShadow.setColor(0, 0, 0, 0.5f);
            // A touchable background is the topmost hit target inside the window, so taps there do
            // not reach actors behind it.
            backImage.setTouchable(Touchable.enabled);
        }

        {
            TextureAtlas atlas = rootStage.assetManager.get("image/event_window.txt");
            AtlasImage backImage = new AtlasImage(atlas.findRegion("event_window"));
            AtlasImage backShadow = new AtlasImage(atlas.findRegion("event_window"));
            contentLayer.addActor(backShadow);
            contentLayer.addActor(backImage);
            PositionUtil.setCenter(backImage, 0, -30);
            PositionUtil.setCenter(backShadow, 3, -33);
            backImage.setScale(0.94f);
            backShadow.setScale(0.94f);
            backShadow.setColor(0, 0, 0, 0.5f);
        }

        // EVENT shows main, ranking and rewards tabs. TOTALING shows totalling and rewards. RESULT
        // shows ranking and rewards. Any other status shows only the info content, with its button
        // hidden so no tab strip appears.
        switch (eventModel.getEventStatus()) {
            case EVENT -> this.tabButtons = new TabButton[]{
                    createTabButton(new MainTabContent(this)),
                    createTabButton(new RankingListTabContent(this)),
                    createTabButton(new RewardsTabContent(this))
            };
            case TOTALING -> this.tabButtons = new TabButton[]{
                    createTabButton(new TotallingTabContent(this)),
                    createTabButton(new RewardsTabContent(this))
            };
            case RESULT -> this.tabButtons = new TabButton[]{
                    createTabButton(new RankingListTabContent(this)),
                    createTabButton(new RewardsTabContent(this))
            };
            default ->{
                this.tabButtons = new TabButton[]{
                        createTabButton(new InfoTabContent(this))
                };
                this.tabButtons[0].setVisible(false);
            }
        }

        // Contents are added after the backgrounds so they draw on top, and all are centred at the
        // same point as the window images.
        for (TabButton tabButton : this.tabButtons) {
            final AbstractTabContent tabContent = tabButton.getTabContent();
            contentLayer.addActor(tabContent);
            PositionUtil.setCenter(tabContent, 0, -30);
        }
        int count = 0;
        for (TabButton tabButton : this.tabButtons) {
            autoDisposables.add(tabButton);
            tabButtonGroup.addActor(tabButton);
            // Buttons step 170 to the right from x = -310, so indexes 0, 1 and 2 land at -310,
            // -140 and 30.
            PositionUtil.setCenter(tabButton, count * 170 - 310, 220);
            count++;
        }

        selectTab(this.tabButtons[0]);

        //閉じるボタン
        CloseButton btn = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                closeScene();
            }
        };
        contentLayer.addActor(btn);
        btn.setScale(0.4f);
        PositionUtil.setCenter(btn, 390, 200);

        adjustScaleToGameHeight();
    }

    /**
     * Shrinks the whole scene when its window, 500 units times calcParentTotalScale, would be
     * taller than GAME_HEIGHT minus 70. Example: a combined scale of 1.2 gives 600, and against a
     * limit of 530 the scene is scaled by 530 / 600 ≈ 0.883 around its centre. Listeners on fill
     * are cleared only in that case.
     */
    private void adjustScaleToGameHeight() {
        final float parentTotalScale = calcParentTotalScale();
        final float windowViewHeight = 500 * parentTotalScale;
        final float maxViewWindowHeight = RootStage.GAME_HEIGHT - 70;
        if (windowViewHeight > maxViewWindowHeight) {
            final float scale = maxViewWindowHeight / windowViewHeight;
            setScale(scale);
            setOrigin(Align.center);
            fill.clearListeners();
            Logger.debug("ワイド画面のためにモラン積荷シーンのスケール調整 scale = " + scale);
        }
    }

    /**
     * The button's click selects its own tab, and skips the call when that tab is already
     * selected.
     */
    private TabButton createTabButton(AbstractTabContent tabContent) {
        return new TabButton(rootStage, tabContent) {

            @Override
            public void onClick() {
                Logger.debug("TabButton.click:" + getTabContent().getTabName());
                if (this.isSelected() == false) {
                    selectTab(this);
                }
            }
        };
    }

    @Override
    public void onShowAnimationComplete() {
        super.onShowAnimationComplete();
        // Every content is notified, including those whose tab is not selected or whose button is
        // hidden.
        for (TabButton tabButton : this.tabButtons) {
            tabButton.getTabContent().onShowScene();
        }
    }

    @Override
    protected void onBack() {
        // Back is ignored while rootStage.blockLayer is visible.
        if (!rootStage.blockLayer.isVisible()) {
            super.onBack();
        }
    }

    @Override
    protected void dispose() {
        // Restores the farm HUD hidden in init and unloads the atlas set loaded there;
        // shouldShowGrokeEvent is left false.
        farmScene.iconLayer.showButtons(true);
        farmScene.mainStatus.setVisible(true);
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.GROKE_EVENT);
    }

    /**
     * Matching is by reference, so passing a button that is not in tabButtons deselects all of
     * them. The selected button is raised 10 units to y = 230 and the others stay at 220, with the
     * same x layout as init.
     */
    public void selectTab(TabButton selectTab) {
        int count = 0;
        for (TabButton tabButton : this.tabButtons) {
            boolean select = (tabButton == selectTab);
            tabButton.setSelected(select);
            PositionUtil.setCenter(tabButton, count * 170 - 310, 220 + (select ? 10 : 0));
            count++;
        }
    }

    public void refreshFollowStatus() {
        for (TabButton tabButton : this.tabButtons) {
            tabButton.getTabContent().refreshFollowStatus();
        }
    }
}
