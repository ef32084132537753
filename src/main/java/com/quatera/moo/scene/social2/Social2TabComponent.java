/*
 * Builds the bottom social panel: five tabs, a background image scaled to the game width, and an
 * area for tab contents. Tab contents are created on first use by showTab through
 * Social2TabManager, cached by index in contents, and only one is visible at a time. Social2Scene
 * calls refreshTabBadges, updateContents and hideShowingTabContent. Each Social2Tab calls showTab
 * back when tapped.
 */
package com.quatera.moo.scene.social2;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntMap;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.GrokeEventDataManager;
import com.quatera.moo.logic.MysteryBoxManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.grokeevent.GrokeEventManager;
import com.quatera.moo.scene.social2.model.Social2Model;
import com.quatera.moo.scene.social2.model.Social2User;

public class Social2TabComponent extends AbstractComponent {
    private final RootStage rootStage;
    private final FarmScene farmScene;
    private final Social2Scene parent;
    private final Social2Model model;

    /**
     * Cache of tab contents created so far, keyed by tab index; it stays empty until showTab runs.
     */
    private final IntMap<Social2TabContent> contents = new IntMap<>();
    private Social2Tab[] tabs;

    private Group contentArea;
    private Social2TabContent showingTab;
    float scale;

    public Social2TabComponent(RootStage rootStage, FarmScene farmScene, Social2Scene parent, Social2Model model) {
        tabs = new Social2Tab[5];
        this.rootStage = rootStage;
        this.farmScene = farmScene;
        this.parent = parent;
        this.model = model;
    }

    @Override
    public void init() {
        final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.SOCIAL2);
        final TextureAtlas.AtlasRegion baseBGRegion = atlas.findRegion("social_base");
        // The background is fitted to the game width. For example, a region half as wide as the
        // game gives a scale of 2, and the panel height becomes the region height times 2.
        scale = (float) RootStage.GAME_WIDTH / (float) baseBGRegion.getRegionWidth();
        float bgHeight = (float) baseBGRegion.getRegionHeight();
        setSize(RootStage.GAME_WIDTH, bgHeight * scale);

        Logger.debug("social2 scale=" + scale);
        Logger.debug("social2 height=" + getHeight());
        float iPhoneXOffsetX = calcIPhoneXOffsetX();

        for (int i = 0; i < 5; i++) {
            final Social2Tab tab = new Social2Tab(rootStage, this, i);
            addActor(tab);
            // Tab centers are spaced 120 units apart from x=480, so tab 4 sits at 960, plus any
            // notch offset. The tab's own scale of scale × SOCIAL2_SCALE cancels the
            // 1/SOCIAL2_SCALE inside Social2Tab, which leaves a net scale of scale.
            tab.setPosition(480 + 120 * i + iPhoneXOffsetX, scale * 405f * 0.5f * TextureAtlasConstants.SOCIAL2_SCALE, Align.bottom);
            tab.setScale(scale * TextureAtlasConstants.SOCIAL2_SCALE);
            tab.setOrigin(Align.bottom);
            tabs[i] = tab;
        }
        // Badges are set once all five tabs exist; setBadge needs each tab's init to have run.
        refreshTabBadges();
        {
            final AtlasImage baseBG = new AtlasImage(baseBGRegion);
            // The background is added after the tabs, so it draws over their lower parts; lowered,
            // unselected tabs are covered more.
            addActor(baseBG);
            baseBG.setOrigin(Align.bottomLeft);
            baseBG.setScale(scale);
        }
        contentArea = new Group();
        // The content area is added last, so tab pages draw above the background.
        addActor(contentArea);
        contentArea.setSize(getWidth(), getHeight());
        addListener(new InputListener() {});
        // The first tab is always shown when the panel opens.
        showTab(0);
    }

    private static float calcIPhoneXOffsetX() {
        // A nonzero sensor-housing offset moves the tabs left by that offset plus 5; for example,
        // 30 gives -35. Without an offset the position is unchanged.
        float commonOffsetX = PositionUtil.IPhoneX.getSensorHousingOffset();
        if (commonOffsetX != 0) {
            return -commonOffsetX - 5;
        }
        return 0;
    }

    public void refreshTabBadges() {
        for (int i = 0; i < 5; i++) {
            final Social2Tab tab = tabs[i];
            tab.setBadge(createBadgeNumber(i));
        }
    }

    public void updateContents(Social2Scene.UpdateEvent updateEvent, Social2User user) {
        // Only cached contents are updated; tabs never shown get no events.
        for (IntMap.Entry<Social2TabContent> entry : contents.entries()) {
            entry.value.update(updateEvent, user);
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        // Tabs and cached contents are disposed explicitly after the base class dispose.
        for (Social2Tab tab : tabs) {
            tab.dispose();
        }
        for (AbstractComponent component : contents.values()) {
            component.dispose();
        }
    }

    public void showTab(int index) {
        Logger.debug("show tab index=" + index);
        // Every tab is told whether it is the chosen one, so exactly one tab looks selected after
        // each call.
        for (int i = 0; i < tabs.length; i++) {
            final Social2Tab tab = tabs[i];
            tab.setSelected(index == i);
        }

        for (AbstractComponent component : contents.values()) {
            component.setVisible(false);
        }
        Social2TabContent tabContent = contents.get(index);
        // On first use the content is created and added to the content area. Showing the same
        // index again reuses the cached one.
        if (tabContent == null) {
            tabContent = Social2TabManager.createTabContent(rootStage, farmScene, parent, index);
            contents.put(index, tabContent);
            contentArea.addActor(tabContent);
        }
        tabContent.setVisible(true);
        showingTab = tabContent;
    }

    public void hideShowingTabContent() {
        // Null until showTab has run, which happens at the end of init.
        if (showingTab != null) {
            showingTab.setVisible(false);
        }
    }

    private int createBadgeNumber(int tabIndex) {
        // While the cargo event is on, tabs 0–2 count new helping users. Otherwise they use the
        // mystery box recommended and followed counts and the new-follower snapshot. Any index
        // outside 0–4 gives -1, which setBadge treats as hidden.
        switch (tabIndex) {
            case 0: {
                long now = System.currentTimeMillis();
                if (GrokeEventManager.isEnabledCargo(rootStage.gameData)) {
                    return GrokeEventDataManager.getNewHelpingRecommendedUsers(rootStage.gameData).size;
                }
                return MysteryBoxManager.badgeOsusumeNum(rootStage.gameData, now);
            }
            case 1: {
                long now = System.currentTimeMillis();
                if (GrokeEventManager.isEnabledCargo(rootStage.gameData)) {
                    return GrokeEventDataManager.getNewHelpingFollowingUsers(rootStage.gameData).size;
                }
                return MysteryBoxManager.badgeFllowNum(rootStage.gameData, now);
            }
            case 2: {
                if (GrokeEventManager.isEnabledCargo(rootStage.gameData)) {
                    return GrokeEventDataManager.getNewHelpingFollowers(rootStage.gameData).size;
                }
                return Social2DataManager.getNewFollowersIdsSnapshot(rootStage.gameData).size;
            }
            // タブ3・4 では表示しない
            case 3:
            case 4: {
                return 0;
            }
        }
        return -1;
    }
}
