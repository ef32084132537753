/*
 * Builds the main buttons of the farm screen and keeps their visibility and badges in step with
 * the player's GameData. Every button goes through createButton or addButton, which attach it,
 * anchor it, scale it and record it in allButtons. Tutorial steps enable and disable buttons
 * through that list, and dispose walks it. setMode switches between valley, house and island,
 * creating the house group on entry and tearing it down on exit. refreshButtons runs from the
 * constructor, a repeating action and mode and status changes, reads the game state and passes on
 * to the nested groups' own refresh methods.
 */
package com.quatera.moo.scene.farm;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.BadgeObject;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.constant.StoryId;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Quest;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.ad.RewardedVideoDialog;
import com.quatera.moo.framework.ad.tapjoy.SpecialOfferDialog;
import com.quatera.moo.logic.EventManager;
import com.quatera.moo.logic.GrokeEventDataManager;
import com.quatera.moo.logic.HomeCoordinatePackManager;
import com.quatera.moo.logic.HomeDataManager;
import com.quatera.moo.logic.InfoManager;
import com.quatera.moo.logic.QuestManager;
import com.quatera.moo.logic.RankingEventManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.adventure.logic.AdventureCharaQuestDataManager;
import com.quatera.moo.scene.adventure.logic.AdventureDataManager;
import com.quatera.moo.scene.event.EventScene;
import com.quatera.moo.scene.grokeevent.GrokeEventManager;
import com.quatera.moo.scene.grokeevent.GrokeEventScene;
import com.quatera.moo.scene.grokeevent.model.GrokeEventModel;
import com.quatera.moo.scene.grokeevent.model.GrokeEventStatus;
import com.quatera.moo.scene.home_create.HomeCreateDataManager;
import com.quatera.moo.scene.home_create.HomeCreateScene;
import com.quatera.moo.scene.home_limited.HomeLimitedScene;
import com.quatera.moo.scene.home_storage.HomeStorageScene;
import com.quatera.moo.scene.info.InfoScene;
import com.quatera.moo.scene.menu.MenuScene;
import com.quatera.moo.scene.party.PartyManager;
import com.quatera.moo.scene.party.PartyWindowScene;
import com.quatera.moo.scene.quest.QuestScene;
import com.quatera.moo.scene.ranking.RankingEventScene;
import com.quatera.moo.scene.shop.ShopScene;
import com.quatera.moo.scene.social2.Social2Scene;
import com.quatera.moo.scene.travel.TravelScene;
import com.quatera.moo.scene.travel.logic.TravelDataManager;
import com.quatera.moo.scene.warehouse.WarehouseScene;

/**
 * 谷の画面のボタン群。
 * The buttons shared by every place (menu, quest, inbox, UI toggle, camera and the place switch
 * buttons) sit on this layer; the valley and island buttons on farmIconLayer, the house buttons on
 * homeIconLayer, which exists only while the house is shown. Visibility and badges are refreshed
 * every two seconds.
 */
public class IconLayer extends Group implements Disposable {
    /**
     * The place the farm screen shows. It decides which button groups exist and are visible, and
     * changes only through setMode.
     */
    public enum Mode {
        FARM,
        HOME,
        NYORO_ISLAND,
    }

    /**
     * Distance between neighbouring button slots; positions are multiples of it. For example, the
     * warehouse sits at right - 154, two slots in from the menu button's column.
     */
    private static final float STEP = 77;
    /**
     * Applied to every button after it is anchored.
     */
    private static final float BUTTON_SCALE = 0.4f;

    private final RootStage rootStage;
    private final FarmScene farmScene;
    /**
     * Every button placed by addButton, kept for tutorial locking and for dispose. House buttons
     * leave it when the house group is dropped.
     */
    private final Array<TopButton> allButtons = new Array<>();
    /**
     * Starts in the valley, and the constructor's first refresh uses this value.
     */
    private Mode mode = Mode.FARM;

    /**
     * Flipped by ToggleUIButton. Both this flag and showButtons must be true for the button group
     * to show.
     */
    public boolean isShowUIs = true;
    /**
     * Set from outside through showButtons. Unlike isShowUIs, it also hides the toggle itself.
     */
    private boolean showButtons = true;
    /**
     * Stored so the repeating refresh puts the menu badge back instead of clearing it.
     */
    private boolean menuBadge;

    /**
     * Holds every button except the toggle, so hiding this one group hides them all while the
     * toggle stays tappable.
     */
    private final Group buttons = new Group();
    public final TopButton menuButton;
    public final TopButton questButton;
    public final TopButton infoButton;
    public final TopButton cameraButton;
    public final TopButton showFarmButton;
    public final TopButton showHomeButton;
    public final TopButton showIslandButton;
    public final TopButton adventureButton;
    public final ToggleUIButton toggleUIButton;
    public final FarmIconLayer farmIconLayer;
    /**
     * Non-null only while the mode is HOME.
     */
    public HomeIconLayer homeIconLayer;

    public IconLayer(RootStage rootStage, FarmScene farmScene) {
        this.rootStage = rootStage;
        this.farmScene = farmScene;
        setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        // childrenOnly lets taps on empty space fall through to the farm below while the buttons
        // still receive theirs.
        setTouchable(Touchable.childrenOnly);
        buttons.setSize(getWidth(), getHeight());
        buttons.setTouchable(Touchable.childrenOnly);
        addActor(buttons);

        // right is a negative offset from the right edge, pushed further in by the notch
        // allowance. left is pushed right by the corner offset.
        final float right = -10 + getIPhoneXRightButtonOffsetX();
        final float left = 10 + PositionUtil.IPhoneX.getCornerOffsetX();
        // The left column starts below the status bar.
        final float belowStatus = -20 - farmScene.mainStatus.getHeight();

        // The bottom-right row runs inwards from this menu button; in the valley, shop and
        // warehouse take the next two slots.
        menuButton = createButton(buttons, "top_icon_menu", Align.bottomRight, right, 33, new Runnable() {
            @Override
            public void run() {
                // The anonymous subclass hooks closeScene so that both the status window and the
                // buttons refresh after the menu closes.
                new MenuScene(rootStage, farmScene) {
                    @Override
                    public void closeScene() {
                        super.closeScene();
                        // A name changed in the menu shows in the status bar.
                        refreshStatusWindow();
                    }
                }.showQueue();
            }
        });
        infoButton = createButton(buttons, "top_icon_present", Align.topRight, right, -10, new Runnable() {
            @Override
            public void run() {
                new InfoScene(rootStage, farmScene).showQueue();
            }
        });
        questButton = createButton(buttons, "top_icon_quest", Align.topLeft, left, belowStatus, new Runnable() {
            @Override
            public void run() {
                new QuestScene(rootStage, IconLayer.this).showQueue();
            }
        });
        // Second slot of the bottom-left row, after the toggle at left; layout takes the third.
        cameraButton = createButton(buttons, "top_icon_camera", Align.bottomLeft, left + STEP, 10, new Runnable() {
            @Override
            public void run() {
                farmScene.postSNS();
            }
        });

        // The place switch buttons are those of the visited valley (ViewFarmScene).
        showFarmButton = new TopButton(rootStage, region("image/common.txt", "common_button_round"),
                region("image/home_ui.txt", "home_common_icon_base1"), region("image/home_ui.txt", "home_button_in")) {
            @Override
            public void onClick() {
                farmScene.showMoominValley();
            }
        };
        showFarmButton.setIconScale(1.45f);
        showFarmButton.setIconOffset("home_button_in", 0, 3);
        // showFarmButton and showHomeButton share this slot. refreshButtons shows the first only
        // outside the valley and the second only inside it, so they never overlap.
        addButton(buttons, showFarmButton, Align.bottomRight, right, 110);

        showHomeButton = new TopButton(rootStage, region("image/common.txt", "common_button_round"),
                region("image/common.txt", "home_common_icon_base2"), region("image/common.txt", "home_button_out")) {
            @Override
            public void onClick() {
                farmScene.showHome();
            }
        };
        showHomeButton.setIconScale("home_common_icon_base2", 1.45f);
        showHomeButton.setIconScale("home_button_out", 1.4f);
        showHomeButton.setIconOffset("home_button_out", 0, 6);
        addButton(buttons, showHomeButton, Align.bottomRight, right, 110);

        showIslandButton = new TopButton(rootStage, region("image/common.txt", "common_button_round"),
                region("image/home_ui.txt", "home_common_icon_base1"), region("image/common.txt", "common_nyoro")) {
            @Override
            public void onClick() {
                farmScene.showNyoroIsland();
            }
        };
        showIslandButton.setIconScale("home_common_icon_base1", 1.45f);
        showIslandButton.setIconScale("common_nyoro", 1.2f);
        showIslandButton.setIconOffset("common_nyoro", 0, 6);
        // One step above the shared slot. Like the home button, it shows only in the valley.
        addButton(buttons, showIslandButton, Align.bottomRight, right, 110 + STEP);

        farmIconLayer = new FarmIconLayer();
        // Placed inside buttons, so the UI toggle hides it with the rest; setMode hides it as a
        // whole in the house.
        buttons.addActor(farmIconLayer);
        // Left column: quest first, this one step below it. Its parent is farmIconLayer, so it
        // disappears in the house.
        adventureButton = createButton(farmIconLayer, "top_icon_adventure", Align.topLeft, left, belowStatus - STEP, new Runnable() {
            @Override
            public void run() {
                farmScene.showAdventure();
            }
        });

        // The toggle stays on this layer itself, so it can bring the hidden buttons back.
        toggleUIButton = new ToggleUIButton();
        addButton(this, toggleUIButton, Align.bottomLeft, left, 10);

        // This first refresh must come after every button exists, since refreshButtons reaches all
        // of them and the nested groups.
        refreshButtons();
        // Repeats for as long as this layer acts. Because the delay comes first, the next refresh
        // runs two seconds after the one above.
        addAction(Actions.forever(Actions.delay(2f, Actions.run(new Runnable() {
            @Override
            public void run() {
                refreshButtons();
            }
        }))));
    }

    /**
     * Looks the region up in an atlas the asset manager holds. AssetManager.get throws if the
     * atlas is not loaded, so the atlases must be loaded before this layer is built.
     */
    private TextureAtlas.AtlasRegion region(String atlasName, String regionName) {
        return rootStage.assetManager.get(atlasName, TextureAtlas.class).findRegion(regionName);
    }

    /**
     * Standard round button with the common base and one icon from the common atlas; the given
     * Runnable runs on each tap.
     */
    private TopButton createButton(Group parent, String iconName, int align, float x, float y, final Runnable onClick) {
        final TopButton button = new TopButton(rootStage, region("image/common.txt", "common_button_round"),
                region("image/home_ui.txt", "home_common_icon_base1"), region("image/common.txt", iconName)) {
            @Override
            public void onClick() {
                onClick.run();
            }
        };
        button.setIconScale(1.45f);
        addButton(parent, button, align, x, y);
        return button;
    }

    /**
     * The button is attached to its parent first, then anchored within it, then scaled.
     * Registering it in allButtons makes it subject to tutorial locking and dispose.
     */
    private void addButton(Group parent, TopButton button, int align, float x, float y) {
        parent.addActor(button);
        PositionUtil.setAnchor(button, align, x, y);
        button.setScale(BUTTON_SCALE);
        allButtons.add(button);
    }

    public Mode getMode() {
        return mode;
    }

    /**
     * FARM and NYORO_ISLAND show the valley buttons; HOME builds the house buttons and drops them
     * again on leaving.
     */
    public void setMode(Mode mode) {
        this.mode = mode;
        if (mode == Mode.HOME) {
            // Entering HOME while already there keeps the existing group and its buttons.
            if (homeIconLayer == null) {
                homeIconLayer = new HomeIconLayer();
                buttons.addActor(homeIconLayer);
            }
        } else if (homeIconLayer != null) {
            // Each house button is both removed from allButtons and disposed here, so the later
            // dispose of this layer does not reach it a second time.
            for (Actor child : homeIconLayer.getChildren()) {
                allButtons.removeValue((TopButton) child, true);
                ((TopButton) child).dispose();
            }
            homeIconLayer.remove();
            homeIconLayer = null;
        }
        // Hiding instead of removing keeps the valley buttons and their state for the return.
        farmIconLayer.setVisible(mode != Mode.HOME);
        // Refreshing now lets the place switch buttons follow the new mode without waiting up to
        // two seconds.
        refreshButtons();
    }

    /**
     * Extra room kept at the right edge for a notch; 0 on devices without one.
     */
    public float getIPhoneXRightButtonOffsetX() {
        // The offset is negated, so a housing offset of 44 gives right = -10 - 44 = -54 in the
        // constructors.
        return -PositionUtil.IPhoneX.getSensorHousingOffset();
    }

    /**
     * 16:9 and wider screens (height at most 576 at the 1024 game width).
     */
    public boolean isWideModeLayout() {
        return RootStage.GAME_HEIGHT <= 576;
    }

    /**
     * Called when the menu closes: the status window is refreshed first, then the buttons at once.
     */
    public void refreshStatusWindow() {
        farmScene.mainStatus.refresh();
        refreshButtons();
    }

    public void showButtons(boolean show) {
        showButtons = show;
        // Both flags must be true. showButtons(true) brings the toggle back but leaves the buttons
        // hidden while the player has toggled the UI off.
        buttons.setVisible(show && isShowUIs);
        toggleUIButton.setVisible(show);
    }

    public void showHomeStorageBadge(int newDecoCount) {
        // Outside the house there is no storage button, so the call does nothing. The house
        // group's refresh calls this on every cycle; a count of zero or less clears the badge.
        if (homeIconLayer != null) {
            homeIconLayer.storageButton.setBadge(newDecoCount > 0 ? Integer.toString(newDecoCount) : null);
        }
    }

    public void showMenuBadge(boolean show) {
        menuBadge = show;
        menuButton.setBadge(show ? "!" : null);
    }

    /**
     * Number of new decorations waiting in the storage tab.
     */
    public void showShopBadge() {
        final GameData gameData = rootStage.gameData;
        // Square decorations count one each without a check. Shop ids in new_decos count only
        // while at least one is in storage. For example, 2 square decos and three new ids with one
        // stored give 3.
        int count = gameData.userData.new_square_decos.size();
        for (Integer shopId : gameData.userData.new_decos) {
            if (UserDataManager.getStorage(gameData, shopId) > 0) {
                count++;
            }
        }
        // A count of zero clears the badge instead of showing "0".
        farmIconLayer.shopButton.setBadge(count > 0 ? Integer.toString(count) : null);
    }

    /**
     * During the tutorial only the target button (and none, while null) takes taps.
     */
    void setTutorialTarget(TopButton target) {
        for (TopButton button : allButtons) {
            // Compared by identity, so a target not in allButtons, such as null, leaves every
            // button disabled.
            button.setEnabled(button == target);
        }
    }

    void enableAllButtons() {
        for (TopButton button : allButtons) {
            // Reaches every registered button, including the house buttons while the house is
            // shown.
            button.setEnabled(true);
        }
    }

    /**
     * Button for a tutorial step (StoryScript.attribute of a program step).
     */
    TopButton findTutorialButton(int attribute) {
        // Attributes outside 1 to 9 give null, which setTutorialTarget turns into locking every
        // button.
        switch (attribute) {
            case 1:
                return farmIconLayer.shopButton;
            case 2:
                return farmIconLayer.travelButton;
            case 3:
                return questButton;
            case 4:
                return menuButton;
            case 5:
                return farmIconLayer.limitedButton;
            case 6:
                return adventureButton;
            case 7:
                return farmIconLayer.partyButton;
            case 8:
                return farmIconLayer.socialButton;
            case 9:
                return infoButton;
            default:
                return null;
        }
    }

    void refreshButtons() {
        final GameData gameData = rootStage.gameData;
        // Tutorial progress counts as finished from 100 up; below that, several buttons here and
        // in the valley group stay hidden.
        final boolean tutorialDone = gameData.coreData.tutorial_progress >= 100;
        final boolean valley = mode == Mode.FARM;

        // In the valley the home and island buttons lead away; elsewhere only showFarmButton leads
        // back.
        showFarmButton.setVisible(mode != Mode.FARM);
        // The house opens with the room level; its own tutorial (story 23) runs inside.
        showHomeButton.setVisible(valley && tutorialDone && gameData.coreData.lv >= SettingHolder.INSTANCE.getSetting().room_unlock_lv);
        showIslandButton.setVisible(valley && AdventureCharaQuestDataManager.canGoToNyoroIslandByShipOnFarm(gameData));
        cameraButton.setVisible(tutorialDone);

        // Counts quests that are both enabled and still new; with none, the badge is cleared.
        int newQuests = 0;
        for (Quest quest : QuestManager.enableAllQuest(gameData)) {
            if (QuestManager.isNewQuest(gameData, quest.id)) {
                newQuests++;
            }
        }
        questButton.setBadge(newQuests > 0 ? Integer.toString(newQuests) : null);
        infoButton.setBadge(InfoManager.getBadgeText(gameData));
        // Restored from menuBadge, so showMenuBadge's choice holds through each cycle.
        menuButton.setBadge(menuBadge ? "!" : null);

        // One timestamp serves the adventure checks and the valley group, so every time check in
        // this cycle agrees.
        final long now = System.currentTimeMillis();
        // A blinking button stays visible even when neither adventure check asks for it, so a
        // blink started elsewhere is never hidden.
        adventureButton.setVisible(adventureButton.isBlink() || AdventureDataManager.shouldShowTopButton(gameData)
                || AdventureCharaQuestDataManager.shouldShowTopButton(gameData));
        adventureButton.setBadge(AdventureDataManager.shouldShowBadge(gameData, now)
                || AdventureCharaQuestDataManager.shouldShowBadge(gameData) ? "!" : null);
        farmIconLayer.refresh(tutorialDone, now);
        // The house group is refreshed only while it exists, that is, in HOME mode.
        if (homeIconLayer != null) {
            homeIconLayer.refresh();
        }
    }

    /**
     * Where a received item flies to: the warehouse button.
     */
    Actor itemTarget() {
        return farmIconLayer.warehouseButton;
    }

    /**
     * These return buttons of farmIconLayer, which are hidden while the mode is HOME.
     */
    Actor eventTarget() {
        return farmIconLayer.eventButton;
    }

    Actor shopTarget() {
        return farmIconLayer.shopButton;
    }

    @Override
    public void dispose() {
        // allButtons covers the shared, valley and toggle buttons and any house buttons still
        // attached. House buttons dropped by setMode were already disposed there.
        for (TopButton button : allButtons) {
            button.dispose();
        }
    }

    /**
     * Buttons of the valley and the island.
     */
    public class FarmIconLayer extends Group {
        public final TopButton shopButton;
        public final TopButton warehouseButton;
        public final TopButton layoutButton;
        public final TopButton limitedButton;
        public final TopButton partyButton;
        public final TopButton travelButton;
        public final SocialTopButton socialButton;
        public final TopButton eventButton;
        public final TopButton movieButton;
        public final TopButton offerButton;

        FarmIconLayer() {
            // Same full-screen size and childrenOnly rule as the outer layer, so empty space still
            // passes taps to the farm.
            setSize(IconLayer.this.getWidth(), IconLayer.this.getHeight());
            setTouchable(Touchable.childrenOnly);
            // Computed with the same formulas as the outer constructor, so both groups share one
            // grid.
            final float right = -10 + getIPhoneXRightButtonOffsetX();
            final float left = 10 + PositionUtil.IPhoneX.getCornerOffsetX();
            final float belowStatus = -20 - farmScene.mainStatus.getHeight();

            // The bottom-right row continues inwards from the menu button: shop one step in,
            // warehouse two.
            shopButton = createButton(this, "top_icon_shop", Align.bottomRight, right - STEP, 33, new Runnable() {
                @Override
                public void run() {
                    new ShopScene(rootStage, farmScene).showQueue();
                }
            });
            warehouseButton = createButton(this, "top_icon_warehouse", Align.bottomRight, right - STEP * 2, 33, new Runnable() {
                @Override
                public void run() {
                    new WarehouseScene(rootStage).showQueue();
                }
            });
            // Third slot of the bottom-left row, after toggle and camera.
            layoutButton = createButton(this, "top_icon_layout", Align.bottomLeft, left + STEP * 2, 10, new Runnable() {
                @Override
                public void run() {
                    farmScene.layoutModeLayer.startLayoutMode();
                }
            });
            // Left column: quest, adventure one step down, this two steps down.
            limitedButton = createButton(this, "top_icon_roulette", Align.topLeft, left, belowStatus - STEP * 2, new Runnable() {
                @Override
                public void run() {
                    farmScene.showLimited();
                }
            });
            // Top-right grid: info sits at right, -10. Party is one step left of it and travel
            // below party. Social, event and movie run down the right column under info, and offer
            // sits below travel.
            partyButton = createButton(this, "top_icon_party", Align.topRight, right - STEP, -10, new Runnable() {
                @Override
                public void run() {
                    // Scrolls the farm to a fixed point before the window opens. FIRST is chosen
                    // during the second tutorial or once a party is ready, otherwise
                    // PREPARE_BUTTON.
                    farmScene.scrollTo(66, 59, Align.center | Align.bottom);
                    final PartyWindowScene.Mode mode = farmScene.isTutorial_2() || PartyManager.isReady(rootStage.gameData)
                            ? PartyWindowScene.Mode.FIRST : PartyWindowScene.Mode.PREPARE_BUTTON;
                    new PartyWindowScene(rootStage, farmScene, mode).showQueue();
                }
            });
            travelButton = createButton(this, "top_icon_travel", Align.topRight, right - STEP, -10 - STEP, new Runnable() {
                @Override
                public void run() {
                    new TravelScene(rootStage, farmScene).showQueue();
                }
            });
            // Built by its own class so it can swap badge objects, then placed like the rest.
            socialButton = new SocialTopButton();
            socialButton.setIconScale(1.45f);
            addButton(this, socialButton, Align.topRight, right, -10 - STEP);
            eventButton = createButton(this, "top_button_event", Align.topRight, right, -10 - STEP * 2, new Runnable() {
                @Override
                public void run() {
                    showEvent();
                }
            });
            movieButton = createButton(this, "top_button_movie", Align.topRight, right, -10 - STEP * 3, new Runnable() {
                @Override
                public void run() {
                    new RewardedVideoDialog(rootStage, farmScene).showQueue();
                }
            });
            offerButton = createButton(this, "top_icon_offer", Align.topRight, right - STEP, -10 - STEP * 2, new Runnable() {
                @Override
                public void run() {
                    new SpecialOfferDialog(rootStage).showQueue();
                }
            });
        }

        /**
         * Picks one scene in priority order. First a ranking event whose status is not NONE. Then
         * the Groke event when it is unlocked and either no regular event is running or its status
         * is not NONE. Then the regular event. With none of these, a tap does nothing.
         */
        private void showEvent() {
            final GameData gameData = rootStage.gameData;
            final long now = System.currentTimeMillis();
            final RankingEventManager.RankingEventStatus status = RankingEventManager.getEventStatus(gameData, now);
            if (status != RankingEventManager.RankingEventStatus.NONE) {
                // The wait screen covers the fetch, and the scene is queued only after
                // hideWaitTime finishes, using the status read before the fetch.
                rootStage.loadingLayer.showAndInitWaitMode();
                farmScene.fetchRankingEvent(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override
                            public void run() {
                                new RankingEventScene(rootStage, farmScene, status).showQueue();
                            }
                        });
                    }
                });
            } else if (GrokeEventManager.isUnlockedGrokeEvent(gameData) && (!EventManager.isEventEnabled(gameData, now)
                    || GrokeEventManager.calcGrokeEventStatus(GrokeEventDataManager.getGrokeEvent(gameData)) != GrokeEventStatus.NONE)) {
                // A Groke event under way comes before the travel and party event.
                showGrokeEvent();
            } else if (EventManager.isEventEnabled(gameData, now)) {
                new EventScene(rootStage, farmScene).showQueue();
            }
        }

        /** Opens the Groke event once its ranking is fetched. */
        private void showGrokeEvent() {
            // The scene is built first because it runs the fetch itself; it is queued only once
            // the fetch succeeds.
            final GrokeEventScene scene = new GrokeEventScene(rootStage, farmScene);
            rootStage.loadingLayer.showAndInitWaitMode();
            scene.fetchNecessaryData(new GrokeEventModel.GrokeDataFetchCallback() {
                @Override
                public void onSuccess() {
                    rootStage.loadingLayer.hideWaitTime(new Runnable() {
                        @Override
                        public void run() {
                            scene.showQueue();
                        }
                    });
                }

                @Override
                public void onFailure() {
                    // Both outcomes close the wait screen before anything else is queued.
                    rootStage.loadingLayer.hideWaitTime(new Runnable() {
                        @Override
                        public void run() {
                            new NetworkErrorDialog(rootStage).showQueue();
                        }
                    });
                }
            });
        }

        void refresh(boolean tutorialDone, long now) {
            final GameData gameData = rootStage.gameData;
            // Island mode shows this group too, but without travel and, unless it is blinking,
            // without party.
            final boolean island = mode == Mode.NYORO_ISLAND;
            warehouseButton.setVisible(tutorialDone);
            layoutButton.setVisible(tutorialDone);
            limitedButton.setVisible(limitedButton.isBlink() || UserDataManager.getStoryProgress(gameData, StoryId.LIMITED) > 0);
            // A blinking party button always shows. Otherwise it needs a place other than the
            // island plus one of: the party tutorial, a ready party, or party story progress of
            // 100 or more.
            partyButton.setVisible(partyButton.isBlink() || !island && (PartyManager.isTutorial(gameData) || PartyManager.isReady(gameData)
                    || UserDataManager.getStoryProgress(gameData, StoryId.PARTY) >= 100));
            partyButton.setBadge(PartyManager.canExecuteParty(gameData) ? "!" : null);
            travelButton.setVisible(!island);
            // The travel badge also needs the tutorial finished, although the button itself shows
            // before that.
            travelButton.setBadge(tutorialDone && TravelDataManager.canTravel(gameData) ? "!" : null);
            socialButton.setVisible(tutorialDone);
            // Each case that shows the button leads to a scene in one of showEvent's branches.
            eventButton.setVisible(tutorialDone && (RankingEventManager.getEventStatus(gameData, now) != RankingEventManager.RankingEventStatus.NONE
                    || EventManager.isEventEnabled(gameData, now) || GrokeEventManager.isUnlockedGrokeEvent(gameData)));
            // The badge shows only while the Groke is appearing and the current cargo is filled.
            eventButton.setBadge(GrokeEventDataManager.isAppearingGroke(gameData) && GrokeEventDataManager.hasFilledCurrentCargo(gameData) ? "!" : null);
            movieButton.setVisible(tutorialDone && rootStage.environment.getRewardedVideoManager().isAvailableOnTheMain());
            offerButton.setVisible(tutorialDone && rootStage.environment.getTapjoyManager().hasSpecialOffer());
            // The shop badge is recounted on every cycle as well.
            showShopBadge();
        }
    }

    /**
     * Buttons of the Moomin house.
     */
    public class HomeIconLayer extends Group {
        public final TopButton diyButton;
        public final TopButton storageButton;
        public final TopButton coordinateButton;
        /**
         * Last value of shouldTick, starting false for each new house group, so only changes in it
         * touch the blink.
         */
        private boolean tickBlink;

        HomeIconLayer() {
            setSize(IconLayer.this.getWidth(), IconLayer.this.getHeight());
            setTouchable(Touchable.childrenOnly);
            final float right = -10 + getIPhoneXRightButtonOffsetX();
            // Bottom-right row inwards from the menu button: DIY, storage and coordinates take
            // one, two and three steps, the slots the shop and warehouse use in the valley.
            diyButton = createButton(this, "top_icon_diy", Align.bottomRight, right - STEP, 33, new Runnable() {
                @Override
                public void run() {
                    new HomeCreateScene(rootStage, farmScene.homeScene).showQueue();
                }
            });
            storageButton = createButton(this, "top_icon_storage", Align.bottomRight, right - STEP * 2, 33, new Runnable() {
                @Override
                public void run() {
                    new HomeStorageScene(rootStage, farmScene.homeScene).showQueue();
                }
            });
            coordinateButton = createButton(this, "top_icon_coordinate", Align.bottomRight, right - STEP * 3, 33, new Runnable() {
                @Override
                public void run() {
                    new HomeLimitedScene(rootStage, farmScene.homeScene).showQueue();
                }
            });
        }

        void refresh() {
            final GameData gameData = rootStage.gameData;
            diyButton.setBadge(HomeCreateDataManager.shouldBadge(gameData) ? "!" : null);
            // A finished creation makes the button blink; a blink set by a story is left alone.
            final boolean tick = HomeCreateDataManager.shouldTick(gameData);
            // Trace: if tick goes from false to true, the blink is switched on; from true to false
            // while blinking, it is switched off. While tick stays the same nothing is touched, so
            // a blink set during a steady false tick survives.
            if (tick != tickBlink && (tick || diyButton.isBlink())) {
                diyButton.setBlink(tick);
            }
            tickBlink = tick;
            // Goes through the outer method, which turns zero into no badge.
            showHomeStorageBadge(HomeDataManager.getNewDecoSize(gameData));
            coordinateButton.setBadge(HomeCoordinatePackManager.hasNewCoordinatePacks(gameData) ? "!" : null);
        }
    }

    /**
     * Social button; its badge turns into the help badge once the Groke event is unlocked.
     */
    public class SocialTopButton extends TopButton {
        /**
         * Null until the constructor's first updateBadgeType, so that call always builds a badge.
         */
        private BadgeObject.BackgroundMode badgeMode;
        private BadgeObject exclamation;

        SocialTopButton() {
            super(IconLayer.this.rootStage, region("image/common.txt", "common_button_round"),
                    region("image/home_ui.txt", "home_common_icon_base1"), region("image/common.txt", "top_icon_social"));
            updateBadgeType();
        }

        @Override
        public void onClick() {
            new Social2Scene(rootStage, farmScene).showQueue();
        }

        public void updateBadgeType() {
            final BadgeObject.BackgroundMode newMode = GrokeEventManager.isUnlockedGrokeEvent(rootStage.gameData)
                    ? BadgeObject.BackgroundMode.SOCIAL_HELP : BadgeObject.BackgroundMode.NORMAL;
            // Badge objects are rebuilt only when the mode changes. The old one is detached and
            // disposed first, so only one sits on the button.
            if (newMode != badgeMode) {
                badgeMode = newMode;
                if (exclamation != null) {
                    exclamation.remove();
                    exclamation.dispose();
                }
                exclamation = new BadgeObject(rootStage, badgeMode);
                // Untouchable, so taps on the badge still reach the button.
                exclamation.setTouchable(Touchable.disabled);
                exclamation.setScale(0.8f);
                addActor(exclamation);
                PositionUtil.setAnchor(exclamation, Align.topRight, 10, 10);
            }
            updateExclamationBadge();
        }

        public void updateExclamationBadge() {
            final GameData gameData = rootStage.gameData;
            // The text is always "!"; only visibility carries the state.
            exclamation.updateText("!");
            exclamation.setVisible(GrokeEventManager.isUnlockedGrokeEvent(gameData) && GrokeEventDataManager.existsNewHelpingUsers(gameData));
        }

        @Override
        public void dispose() {
            super.dispose();
            // The badge is a child actor, but it is disposed here explicitly after the button's
            // own dispose.
            exclamation.dispose();
        }
    }

    /**
     * Hides and shows every other button, to look at the valley.
     */
    public class ToggleUIButton extends TopButton {
        ToggleUIButton() {
            super(IconLayer.this.rootStage, region("image/common.txt", "common_button_round"),
                    region("image/home_ui.txt", "home_common_icon_base1"), region("image/common.txt", "top_icon_toggle"));
            setIconScale(1.45f);
        }

        @Override
        public void onClick() {
            toggle();
        }

        public void toggle() {
            // Flips the shared flag. The buttons group follows only if showButtons also allows it,
            // while the status bar follows the flag alone; the toggle lives outside buttons, so it
            // stays visible.
            isShowUIs = !isShowUIs;
            buttons.setVisible(showButtons && isShowUIs);
            farmScene.mainStatus.setVisible(isShowUIs);
        }
    }
}
