/*
 * Shows another user's valley, chosen by index from a list of user codes, in a view-only farm
 * scene with a `FriendStatus` panel. Each time `updateFarm` runs, it shows a placeholder from the
 * user cache and blocks input with the loading layer. It then fetches the valley from the server,
 * and for the cargo event it also queries that user's cargo, before it renders the result and
 * stores it in `currentData`. The home and island buttons read `currentData`, fetching the missing
 * part and caching it there on first use. Every server callback moves its work onto the game
 * thread with `runGameThread`. Any fetch failure shows a dialog whose OK closes the scene.
 */
package com.quatera.moo.scene.social2.view.valley;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.component.LoadingLayer;
import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.constant.StoryId;
import com.quatera.moo.entity.CoreData;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.HomeData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.MysteryBoxManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.adventure.logic.AdventureCharaQuestDataManager;
import com.quatera.moo.scene.adventure.model.NyoroIslandQuestPhase;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.grokeevent.GrokeEventManager;
import com.quatera.moo.scene.social2.FollowExecutor;
import com.quatera.moo.scene.social2.Social2DataManager;
import com.quatera.moo.scene.social2.Social2UserDBProxy;
import com.quatera.moo.scene.social2.model.Social2Model;
import com.quatera.moo.scene.social2.model.Social2User;
import com.quatera.moo.scene.social2.view.FriendStatus;

public class FriendViewFarmScene extends ViewFarmScene {
    private static final String NETWORK_ERR_TITLE = "";
    private static final String NETWORK_ERR_CONTENT = "w_network_error";
    /**
     * Passed to the `FriendStatus` created in `init`, together with `followExecutor`.
     */
    public final Social2Model model;
    private final FollowExecutor followExecutor;
    /**
     * Created in `init`, so `refresh` and `updateFarm` must not run before `init`.
     */
    FriendStatus friendStatus;

    public FriendViewFarmScene(
            final RootStage rootStage,
            final FarmScene farmScene,
            final Array<String> friendList,
            final String currentCode,
            final Social2Model model,
            final FollowExecutor followExecutor,
            final ViewMode mode) {
        super(rootStage, farmScene, friendList, currentCode, mode);
        this.model = model;
        this.followExecutor = followExecutor;
    }

    @Override
    protected void init(final Group contentLayer) {
        super.init(contentLayer);
        friendStatus = new FriendStatus(rootStage, model, followExecutor);
        autoDisposables.add(friendStatus);
        contentLayer.addActor(friendStatus);
        PositionUtil.setAnchor(friendStatus, 4, 0, 5);

        // An empty list loads nothing and leaves `currentData` null.
        if (friendList.size > 0) {
            showFarm();
        }
    }

    @Override
    protected void dispose() {
        // The `VIEW_FARM` atlas is unloaded after the base dispose. `currentData` is cleared so
        // that no later placeholder copies an icon from a disposed view.
        super.dispose();
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.VIEW_FARM);
        currentData = null;
    }

    public void refresh() {
        friendStatus.refresh();
        farmLayer.refresh();
    }

    @Override
    protected void updateFarm() {
        // The code is captured by the callbacks below and is reused for the friend mystery box
        // flag.
        final String code = friendList.get(currentIndex);
        Logger.debug("loading..." + code);
        // The placeholder can be null when the user is not in the cache. The real data replaces it
        // in `afterFetchDatas`.
        friendStatus.update(createDummyGameDataOfCurrentCodeUser(code));
        // Every path below hides this blocker again, on success through `afterFetchDatas` and on
        // failure through `onFailureToFetchDatas`.
        showWaitBlocker();
        Social2DataManager.fetchFriendValley(rootStage, code, new Social2DataManager.SocialCallback<GameData>() {
            @Override
            public void onSuccess(final GameData response) {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // While the cargo event is enabled, rendering waits until a forced cargo
                        // query for this one code finishes. A failure of that query is handled the
                        // same as a failed valley fetch.
                        if (!GrokeEventManager.isEnabledCargo(rootStage.gameData)) {
                            afterFetchDatas(response);
                        } else {
                            final Array<String> codes = new Array<>();
                            codes.add(code);
                            Social2DataManager.queryCargoForce(rootStage.gameData, codes,
                                    new Social2UserDBProxy.Social2UserDBProxyCallback() {

                                        @Override
                                        public void onSuccess(final ObjectMap<String, Social2User> response2) {
                                            rootStage.environment.runGameThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    afterFetchDatas(response);
                                                }
                                            });
                                        }

                                        @Override
                                        public void onFailure(int status) {
                                            rootStage.environment.runGameThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    onFailureToFetchDatas();
                                                }
                                            });
                                        }
                                    });
                        }
                    }
                });
            }

            @Override
            public void onFailure(int status, GameData response) {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        onFailureToFetchDatas();
                    }
                });
            }

            // The blocker is hidden first. The island phase is then adjusted before any layer
            // reads the data. `currentData` is assigned before the status panel and switch buttons
            // refresh, so later home and island clicks act on this user.
            void afterFetchDatas(final GameData gameData) {
                hideWaitBlocker(null);

                formatIslandDisplayCondition(gameData);

                farmLayer.showUserData(gameData);
                updateLand(gameData);
                currentData = gameData;
                friendStatus.update(currentData);
                farmLayer.updateBossLayer();
                refreshSwitchSceneButtons();

                // Recommended views set the recommended mystery box flag. Every other mode sets
                // the friend flag for this code.
                if (viewMode == ViewMode.RECOMMENDED) {
                    MysteryBoxManager.mboxOsusumeShowFlag(rootStage.gameData);
                } else {
                    MysteryBoxManager.mboxFriendShowFlag(rootStage.gameData, code);
                }

            }

            // The error dialog opens only after the loading layer has finished hiding.
            void onFailureToFetchDatas() {
                hideWaitBlocker(new Runnable() {
                    @Override
                    public void run() {
                        showErrorDialog();
                    }
                });
            }
        });
    }

    /**
     * Changes the fetched user's `GameData` in place, not the player's own data. Because it runs
     * before `showUserData`, the rendered island state reflects the reset phase.
     */
    private void formatIslandDisplayCondition(GameData gameData) {
        // ストーリー101の進行度が100でない場合、島クエストのフェイズを未開始に設定する
        int mainQuestPhases = UserDataManager.getStoryProgress(gameData, StoryId.ISLAND_BAROMETER);
        if (mainQuestPhases != 100) {
            AdventureCharaQuestDataManager.saveNyoroIslandQuestPhase(
                    gameData,
                    new NyoroIslandQuestPhase(NyoroIslandQuestPhase.PhaseType.NOT_BEGIN, NyoroIslandQuestPhase.PhaseState.READY));
        }
    }

    /**
     * Builds a minimal `GameData` from the cached `Social2User` with only code, level and name,
     * and null for everything else. It returns null when the user is not cached. The icon id is
     * copied from `currentData` when one exists, because the cache entry does not supply one here.
     */
    private GameData createDummyGameDataOfCurrentCodeUser(final String code) {
        GameData data = null;
        final Social2User user = Social2DataManager.getUserFromCache(rootStage.gameData, code);
        if (user != null) {
            CoreData dummyCoreData = new CoreData();
            dummyCoreData.code = user.code;
            dummyCoreData.lv = user.level;
            dummyCoreData.user_name = user.name;
            if (currentData != null) {
                dummyCoreData.icon_id = currentData.coreData.icon_id;
            }
            data = new GameData(dummyCoreData, null, (TileData[][]) null, null, null);
        }
        return data;
    }

    /**
     * The dialog is shown over this scene, and confirming it closes this whole view scene rather
     * than only the dialog.
     */
    void showErrorDialog() {
        final String title = LocalizeHolder.INSTANCE.getText(NETWORK_ERR_TITLE, "");
        final String content = LocalizeHolder.INSTANCE.getText(NETWORK_ERR_CONTENT, "");
        final MessageDialog dialog = new MessageDialog(rootStage, title, content, true) {
            @Override
            public void onOk() {
                FriendViewFarmScene.this.closeScene();
            }
        };
        dialog.showScene(this);
    }

    private void showWaitBlocker() {
        LoadingLayer loading = rootStage.loadingLayer;
        loading.showAndInitWaitMode();
        loading.showNoTips();
    }

    /**
     * `onHide` may be null. When given, it runs only after the loading layer has finished hiding,
     * so follow-up UI appears after the blocker is gone.
     */
    void hideWaitBlocker(final Runnable onHide) {
        final LoadingLayer loading = rootStage.loadingLayer;
        loading.hideWaitTime(new Runnable() {
            @Override
            public void run() {
                if (onHide != null) {
                    onHide.run();
                }
            }
        });
    }

    /**
     * A null or empty list is ignored and the current list stays as it is. Otherwise the same
     * `Array` instance is refilled, the arrows are refreshed, and the view restarts at index 0.
     * For example, replacing the list while viewing index 3 with [a, b] loads a.
     */
    public void updateFriendList(Array<String> friends) {
        if (friends == null || friends.size == 0) {
            return;
        }
        friendList.clear();
        friendList.addAll(friends);
        refreshArrow();
        currentIndex = 0;
        showFarm();
    }

    @Override
    public void onShowHomeButtonClicked() {
        // Needs `currentData`, which is set only after a successful valley fetch. Cached home data
        // is shown at once, with no network request.
        if (currentData.homeData != null) {
            showHome(currentData.homeData.rooms.get(1));
        } else {
            showWaitBlocker();
            Social2DataManager.fetchFriendHome(rootStage, currentData.coreData.code,
                    new Social2DataManager.SocialCallback<HomeData>() {
                        @Override
                        public void onSuccess(final HomeData response) {
                            rootStage.environment.runGameThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideWaitBlocker(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The response is cached on `currentData` inside the
                                            // hide callback, so a second click reuses it instead
                                            // of fetching again.
                                            currentData.homeData = response;
                                            showHome(currentData.homeData.rooms.get(1));
                                        }
                                    });
                                }
                            });
                        }

                        @Override
                        public void onFailure(int status, final HomeData response) {
                            rootStage.environment.runGameThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideWaitBlocker(new Runnable() {
                                        @Override
                                        public void run() {
                                            showErrorDialog();
                                        }
                                    });
                                }
                            });
                        }
                    });
        }
    }

    @Override
    public void onShowIslandButtonClicked() {
        // Follows the same pattern as the home button: cached island tiles are shown directly,
        // otherwise they are fetched once and stored on `currentData`.
        if (currentData.nyoroIslandTiles != null) {
            showIsland(currentData);
        } else {
            showWaitBlocker();
            Social2DataManager.fetchFriendNyoroIsland(rootStage, currentData.coreData.code,
                    new Social2DataManager.SocialCallback<TileData[][]>() {
                        @Override
                        public void onSuccess(final TileData[][] response) {
                            rootStage.environment.runGameThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideWaitBlocker(new Runnable() {
                                        @Override
                                        public void run() {
                                            currentData.nyoroIslandTiles = response;
                                            showIsland(currentData);
                                        }
                                    });
                                }
                            });
                        }

                        @Override
                        public void onFailure(int status, final TileData[][] response) {
                            rootStage.environment.runGameThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideWaitBlocker(new Runnable() {
                                        @Override
                                        public void run() {
                                            showErrorDialog();
                                        }
                                    });
                                }
                            });
                        }
                    });
        }
    }

    @Override
    public void onShowFarmButtonClicked() {
        // The two overlays are checked independently, so whichever one is open is hidden and the
        // farm beneath shows again.
        if (isShowingViewHomeScene()) {
            hideHome();
        }
        if (isShowingViewIslandScene()) {
            hideNyoroIsland();
        }
    }

    @Override
    protected void refreshBgm() {
        // Only the home overlay switches to the home BGM. The farm and the island both use the
        // farm BGM.
        if (isShowingViewHomeScene()) {
            rootStage.bgmManager.play("home2");
        } else {
            farmScene.playFarmBgm(rootStage.gameData);
        }
    }

}
