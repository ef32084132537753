/*
 * Shows other players' farms from a list of player codes: arrows step through the list, and round
 * buttons switch between the farm, a home overlay and an island overlay. The constructor stores
 * the list and the starting index, and init builds the background, the buttons and, only when the
 * list is non-empty, the farm layer, the scroll, both overlay groups and the arrows; methods that
 * touch those members assume a non-empty list. Subclasses supply updateFarm, refreshBgm and the
 * three switch-button handlers. showFarm, next and prev all end in updateFarm. The home and island
 * scenes are built on first show and then reused, and the visibility of their layer groups is the
 * state that isShowingViewHomeScene and isShowingViewIslandScene report.
 */
package com.quatera.moo.scene.social2.view.valley;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AbstractButton;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.constant.ColorConstants;
import com.quatera.moo.constant.StoryId;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.HomeRoomData;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.ChangeLandManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.adventure.logic.AdventureCharaQuestDataManager;
import com.quatera.moo.scene.farm.FarmLogic;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.FarmScroll;
import com.quatera.moo.scene.farm.TopButton;
import com.quatera.moo.scene.social2.view.home.ViewHomeScene;
import com.quatera.moo.scene.social2.view.nyoroisland.ViewNyoroIslandScene;

public abstract class ViewFarmScene extends SceneObject {
    /**
     * Fixed per scene through the final viewMode field and left for subclasses to act on.
     */
    public static enum ViewMode {
        RECOMMENDED,/* お薦め */
        FRIEND,/* フレンド */
        ETC,/* その他 */
    }

    /**
     * The scene's own Array, filled in the constructor, so navigation indexes stay valid even if
     * the caller later changes its array.
     */
    protected Array<String> friendList = new Array<>();
    protected final ViewMode viewMode;
    ViewFarmLayer farmLayer;
    FarmScroll scroll;
    FillRectObject bgcolor;
    /**
     * Index into friendList of the farm on screen, kept in 0..size-1 by the wrap-around in next
     * and prev.
     */
    int currentIndex;
    /**
     * Data of the player on screen; while it or its userData is null, refreshSwitchSceneButtons
     * hides all three switch buttons.
     */
    GameData currentData;
    private CloseButton closeButton;
    private AbstractButton next;
    private AbstractButton prev;
    public final FarmScene farmScene;
    protected TopButton showFarmButton;
    protected TopButton showHomeButton;
    protected TopButton showIslandButton;
    private Group viewHomeSceneLayer;
    private ViewHomeScene viewHomeScene;
    private Group viewIslandSceneLayer;
    private ViewNyoroIslandScene viewIslandScene;
    /**
     * Built with a null second argument and used here only to look up the land background colour
     * in updateLand.
     */
    final FarmLogic farmLogic;

    /**
     * The linear search keeps the first matching code, so with duplicates the earliest wins; if
     * currentCode is absent, currentIndex stays at its default 0.
     */
    public ViewFarmScene(RootStage rootStage, FarmScene farmScene, Array<String> friendList, String currentCode, ViewMode viewMode) {
        super(rootStage);
        this.farmScene = farmScene;
        this.viewMode = viewMode;
        this.friendList.addAll(friendList);
        for (int i = 0; i < friendList.size; i++) {
            if (friendList.get(i).equals(currentCode)) {
                currentIndex = i;
                break;
            }
        }
        setName("ViewFarmScene");

        farmLogic = new FarmLogic(rootStage, null);
    }

    @Override
    protected void init(final Group contentLayer) {
        // finishLoading blocks until the queued atlases are loaded, so the assetManager.get calls
        // below find them.
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.VIEW_FARM);
        rootStage.assetManager.finishLoading();

        // The inherited fill is hidden because bgcolor, sized to the same area, draws the
        // background instead.
        setSize(getParent().getWidth(), getParent().getHeight());
        fill.setVisible(false);

        // The plain background colour depends on the texture size setting; updateLand later
        // replaces it with the land colour.
        Color c = RootStage.textureSize == 3 ? ColorConstants.PLAIN : ColorConstants.PLAIN_ETC2;
        bgcolor = new FillRectObject(c.r, c.g, c.b, 1);
        bgcolor.setSize(getWidth(), getHeight());
        contentLayer.addActor(bgcolor);

        TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        TextureAtlas homeUiAtlas = rootStage.assetManager.get("image/home_ui.txt", TextureAtlas.class);
        /*
		 * 土地
		 */
        if (friendList.size > 0) {
            // The farm layer, scroll, overlays and arrows exist only when there is at least one
            // player to show.
            farmLayer = new ViewFarmLayer(rootStage, this);
            autoDisposables.add(farmLayer);

            scroll = new FarmScroll(farmLayer);
            scroll.setSmoothScrolling(true);
            scroll.setOverscroll(false, false);
            scroll.setSize(contentLayer.getWidth(), contentLayer.getHeight());
            // Inserted right after bgcolor so the farm draws above the background but below every
            // control added later.
            contentLayer.addActorAfter(bgcolor, scroll);

            // The farm scale is set before layout so the scroll measures the scaled size;
            // centering at 0.5/0.5 and then updateVisualScroll makes the view start at the middle
            // at once instead of smoothly scrolling there.
            farmLayer.beginFarmScale();
            scroll.layout();
            scroll.setScrollPercentX(0.5f);
            scroll.setScrollPercentY(0.5f);
            scroll.updateVisualScroll();
            scroll.setFlingTime(0.33f);

            /*
			 * home
			 */
            viewHomeSceneLayer = new Group();
            // Hidden until showHome; childrenOnly lets touches on empty parts of the group reach
            // the actors below.
            viewHomeSceneLayer.setVisible(false);
            viewHomeSceneLayer.setTouchable(Touchable.childrenOnly);
            viewHomeSceneLayer.setSize(getWidth(), getHeight());
            contentLayer.addActor(viewHomeSceneLayer);
            PositionUtil.setCenter(viewHomeSceneLayer, 0, 0);

            /*
			 * island
			 */
            viewIslandSceneLayer = new Group();
            // Same setup as the home layer, shown by showIsland.
            viewIslandSceneLayer.setVisible(false);
            viewIslandSceneLayer.setTouchable(Touchable.childrenOnly);
            viewIslandSceneLayer.setSize(getWidth(), getHeight());
            contentLayer.addActor(viewIslandSceneLayer);
            PositionUtil.setCenter(viewIslandSceneLayer, 0, 0);

            // Both arrows use the same region; next flips its image and shadow to point the other
            // way.
            TextureAtlas.AtlasRegion ar = commonAtlas.findRegion("common_button_next");
            prev = new AbstractButton(rootStage, ar) {
                @Override
                public void onClick() {
                    ViewFarmScene.this.prev();
                }
            };
            contentLayer.addActor(prev);
            PositionUtil.setAnchor(prev, 20, -80, 0);
            prev.setTouchSize(150, 150);
            prev.setDefaultScale(0.7f);
            autoDisposables.add(prev);

            ar = commonAtlas.findRegion("common_button_next");
            next = new AbstractButton(rootStage, ar) {
                @Override
                public void onClick() {
                    ViewFarmScene.this.next();
                }
            };
            contentLayer.addActor(next);
            PositionUtil.setAnchor(next, 20, 0, 0);
            next.setTouchSize(150, 150);
            next.setDefaultScale(0.7f);
            next.image.setFlip(true);
            next.shadow.setFlip(true);
            autoDisposables.add(next);

            // Hides both arrows when there are fewer than two players to cycle through.
            refreshArrow();
        }

        // The farm and home buttons share one anchor position; refreshSwitchSceneButtons never
        // shows both at once, so they read as one toggling button.
        showFarmButton = new TopButton(rootStage,
            commonAtlas.findRegion("common_button_round"),
            homeUiAtlas.findRegion("home_common_icon_base1"),
            homeUiAtlas.findRegion("home_button_in")) {
            @Override
            public void onClick() {
                ViewFarmScene.this.onShowFarmButtonClicked();
            }

        };
        contentLayer.addActor(showFarmButton);
        showFarmButton.setIconScale(1.45f);
        showFarmButton.setIconOffset("home_button_in", 0, 3);
        PositionUtil.setAnchor(showFarmButton, 20, -10 + farmScene.iconLayer.getIPhoneXRightButtonOffsetX(), 110);
        showFarmButton.setScale(0.4f);

        showHomeButton = new TopButton(rootStage,
            commonAtlas.findRegion("common_button_round"),
            commonAtlas.findRegion("home_common_icon_base2"),
            commonAtlas.findRegion("home_button_out")) {
            @Override
            public void onClick() {
                ViewFarmScene.this.onShowHomeButtonClicked();
            }

        };
        showHomeButton.setIconScale("home_common_icon_base2", 1.45f);
        showHomeButton.setIconScale("home_button_out", 1.4f);
        showHomeButton.setIconOffset("home_button_out", 0, 6);
        contentLayer.addActor(showHomeButton);
        PositionUtil.setAnchor(showHomeButton, 20, -10 + farmScene.iconLayer.getIPhoneXRightButtonOffsetX(), 110);
        showHomeButton.setScale(0.4f);

        /*
		 * island
		 */
        showIslandButton = new TopButton(rootStage,
            commonAtlas.findRegion("common_button_round"),
            homeUiAtlas.findRegion("home_common_icon_base1"),
            commonAtlas.findRegion("common_nyoro")) {
            @Override
            public void onClick() {
                ViewFarmScene.this.onShowIslandButtonClicked();
            }

        };
        showIslandButton.setIconScale("home_common_icon_base1", 1.45f);
        showIslandButton.setIconScale("common_nyoro", 1.2f);
        showIslandButton.setIconOffset("common_nyoro", 0, 6);
        contentLayer.addActor(showIslandButton);
        // The island button sits 77 units above the shared farm/home position.
        PositionUtil.setAnchor(showIslandButton, 20, -10 + farmScene.iconLayer.getIPhoneXRightButtonOffsetX(), 110 + 77);
        showIslandButton.setScale(0.4f);

        /*
		 * 閉じるボタン
		 */
        closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                ViewFarmScene.this.closeScene();
            }
        };
        closeButton.setScale(closeButton.getScaleX() * 0.79f);
        autoDisposables.add(closeButton);
        contentLayer.addActor(closeButton);
        float xPos = -5 - PositionUtil.IPhoneX.getCornerOffsetX();
        float yPos = -5 - PositionUtil.IPhoneX.getCornerOffsetY();
        PositionUtil.setAnchor(closeButton, 18, xPos, yPos);

        // Sets the first visibility of the switch buttons from currentData.
        refreshSwitchSceneButtons();
    }

    @Override
    protected void dispose() {
        // Child scenes have animation turned off before closing so they go down together with this
        // scene.
        if (viewHomeScene != null) {
            viewHomeScene.useAnimation = false;
            viewHomeScene.closeScene();
        }
        if (viewIslandScene != null) {
            viewIslandScene.useAnimation = false;
            viewIslandScene.closeScene();
        }
    }

    @Override
    public void closeScene() {
        // Restores the farm BGM from rootStage.gameData, replacing whatever refreshBgm chose for
        // the viewed player.
        farmScene.playFarmBgm(rootStage.gameData);
        super.closeScene();
    }

    public void farmZoom(int from, float to) {
        // Does nothing when the list was empty and no farm layer exists.
        if (farmLayer != null) farmLayer.farmZoom(from, to);
    }

    public void next() {
        // Wraps to the start: with 3 players, index 2 becomes 3, which is reset to 0.
        currentIndex++;
        if (currentIndex >= friendList.size) currentIndex = 0;
        showFarm();
    }

    public void prev() {
        // Wraps to the end: with 3 players, index 0 becomes -1, which is reset to 2.
        currentIndex--;
        if (currentIndex < 0) currentIndex = friendList.size - 1;
        showFarm();
    }

    public GameData getCurrentUserData() {
        return currentData;
    }

    public void showFarm() {
        // Overlays are closed first so updateFarm's result is what the user sees.
        if (isShowingViewHomeScene()) hideHome();
        if (isShowingViewIslandScene()) hideNyoroIsland();
        updateFarm();
    }

    protected abstract void updateFarm();

    public void showHome(final HomeRoomData homeRoomData) {
        // The layer is made visible before refreshing buttons and BGM because both read
        // isShowingViewHomeScene.
        viewHomeSceneLayer.setVisible(true);
        refreshSwitchSceneButtons();
        refreshBgm();

        // The first call builds the scene inside the layer; later calls reuse it with new data,
        // since hideHome only hides it.
        if (viewHomeScene == null) {
            viewHomeScene = new ViewHomeScene(rootStage, farmScene, homeRoomData) {
                @Override
                protected void onBack() {
                    ViewFarmScene.this.onBack();
                }
            };

            viewHomeScene.useAnimation = false;
            viewHomeScene.showScene(viewHomeSceneLayer);
        } else {
            viewHomeScene.update(homeRoomData);
            viewHomeScene.setVisible(true);
        }
    }

    protected void refreshSwitchSceneButtons() {
        // Three cases: no player data hides all buttons; an open overlay shows only the farm
        // button; otherwise home and island buttons follow the viewed player's progress.
        if (currentData == null || currentData.userData == null) {
            showFarmButton.setVisible(false);
            showHomeButton.setVisible(false);
            showIslandButton.setVisible(false);
        } else {
            if (isShowingViewHomeScene() || isShowingViewIslandScene()) {
                showFarmButton.setVisible(true);
                showHomeButton.setVisible(false);
                showIslandButton.setVisible(false);
            } else {
                // The home button appears only when HOME story progress equals exactly 100.
                boolean showHomeEnabled = UserDataManager.getStoryProgress(currentData, StoryId.HOME) == 100;
                boolean canShowIsland = AdventureCharaQuestDataManager.canGoToNyoroIslandByShipOnFarm(currentData);
                showFarmButton.setVisible(false);
                showHomeButton.setVisible(showHomeEnabled);
                showIslandButton.setVisible(canShowIsland);
            }
        }
    }

    public abstract void onShowFarmButtonClicked();

    public abstract void onShowHomeButtonClicked();

    public abstract void onShowIslandButtonClicked();

    protected abstract void refreshBgm();

    /**
     * Layer visibility is the only record of whether the home overlay is open.
     */
    public boolean isShowingViewHomeScene() {
        return viewHomeSceneLayer.isVisible();
    }

    public void hideHome() {
        // The layer is hidden before refreshBgm and the button refresh so both see the farm as the
        // current view.
        viewHomeSceneLayer.setVisible(false);
        refreshBgm();
        if (viewHomeScene != null) viewHomeScene.setVisible(false);
        refreshSwitchSceneButtons();
    }

    public void refreshArrow() {
        // Both arrows show only with two or more players, so a single farm gets no navigation.
        prev.setVisible(friendList.size >= 2);
        next.setVisible(friendList.size >= 2);
    }

    public void updateLand(GameData gameData) {
        // The land type from the given data drives both the background colour and the land art of
        // the farm layer's bg and expansion layers; farmLayer must exist.
        ChangeLandManager.LandType landType = ChangeLandManager.getCurrentLandType(gameData);
        Logger.debug("ViewFarmScene#updateLandType:" + landType);
        Color color = farmLogic.getLandBgColor(landType);
        bgcolor.setBaseColor(color.r, color.g, color.b, color.a);
        farmLayer.bgLayer.setLandType(landType);
        farmLayer.expansionLayer.setLandType(landType);
    }

    public void showIsland(final GameData fromGameData) {
        // Same order as showHome: layer visible first, then buttons and BGM, then build or reuse
        // the island scene.
        viewIslandSceneLayer.setVisible(true);
        refreshSwitchSceneButtons();
        refreshBgm();

        if (viewIslandScene == null) {
            viewIslandScene = new ViewNyoroIslandScene(rootStage, this, fromGameData) {
                @Override
                protected void onBack() {
                    ViewFarmScene.this.onBack();
                }
            };

            viewIslandScene.useAnimation = false;
            viewIslandScene.showScene(viewIslandSceneLayer);
        } else {
            viewIslandScene.update(fromGameData);
            viewIslandScene.setVisible(true);
        }
    }

    public void hideNyoroIsland() {
        // Same order as hideHome, so BGM and buttons reflect the farm view.
        viewIslandSceneLayer.setVisible(false);
        refreshBgm();
        if (viewIslandScene != null) viewIslandScene.setVisible(false);
        refreshSwitchSceneButtons();
    }

    public boolean isShowingViewIslandScene() {
        return viewIslandSceneLayer.isVisible();
    }
}
