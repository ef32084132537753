/*
 * Runs the social screen as a layer over the farm, with a full-screen invisible actor that closes
 * the scene on tap and a tab panel that slides up from below. On the first open it can also start
 * a mystery box tutorial story. follow and unfollow send a request through Social2DataManager and
 * handle the result on the game thread. On success they update the model, refresh mystery box
 * state, push an UpdateEvent to every tab content created so far, and then call the caller's
 * callback. Helping-user codes gathered during the visit are written to game data in dispose.
 */
package com.quatera.moo.scene.social2;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.entity.staticdata.StoryScript;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.GrokeEventDataManager;
import com.quatera.moo.logic.MysteryBoxManager;
import com.quatera.moo.logic.QuestManager;
import com.quatera.moo.logic.StoryManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.farmlayer.StoryTalkLayer;
import com.quatera.moo.scene.social2.Social2DataManager.SocialCallback;
import com.quatera.moo.scene.social2.model.Social2Model;
import com.quatera.moo.scene.social2.model.Social2User;

import java.util.TimeZone;

public class Social2Scene extends SceneObject implements FollowExecutor {
    public final FarmScene farmScene;
    public final Social2Model model;
    public final boolean[] showNewHelpingUserFirst;

    private Social2TabComponent tabComponent;
    private Actor closeArea;

    /**
     * Codes collected by addNewKnownHelpingUsers without duplicates; they are only saved to game
     * data when the scene is disposed.
     */
    private Array<String> newKnownHelpingUsers = new Array<>();

    public enum UpdateEvent {
        FOLLOW, UNFOLLOW, MYSTERY_BOX
    }

    public Social2Scene(final RootStage rootStage, FarmScene farmScene) {
        super(rootStage);
        this.useAnimation = false;
        this.farmScene = farmScene;
        this.model = new Social2Model(rootStage.gameData);
        this.showNewHelpingUserFirst = Social2TabManager.createShowHelpingUserFirstArray(rootStage);
    }

    @Override
    protected void init(Group containerLayer) {
        // Full game size so that closeArea, sized from this, covers the whole screen.
        setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);

        TimeZone timeZone = rootStage.getEnvironment().getTimeZone();
        long now = System.currentTimeMillis();
        // Refreshed before the tab component is built, because its init computes tab badges that
        // read mystery box data.
        MysteryBoxManager.refresh(rootStage.gameData, timeZone, now);

        // Added before the tab panel, so the panel draws above it and takes hits inside its
        // bounds; only taps outside the panel reach this actor and close the scene.
        closeArea = new Actor();
        containerLayer.addActor(closeArea);
        closeArea.setSize(getWidth(), getHeight());
        closeArea.addListener(new ActorGestureListener() {
                @Override
                public void tap(InputEvent event, float x, float y, int count, int button) {
                    closeScene();
                }
            });

        tabComponent = new Social2TabComponent(rootStage, farmScene, this, model);
        autoDisposables.add(tabComponent);
        containerLayer.addActor(tabComponent);
        // With its top-left corner at y=0 the whole panel starts below the screen. Moving it up by
        // its own height over 0.5s leaves its bottom edge at y=0.
        tabComponent.setPosition(0, 0, Align.topLeft);
        tabComponent.addAction(Actions.moveBy(0, tabComponent.getHeight(), 0.5f, Interpolation.exp10Out));

        // 初回実行フラグが折れてるかをみて、ミステリーボックスのチュートリアルが折れてないなら出現させる
        if (MysteryBoxManager.hasMboxTutorial(rootStage.gameData)) {
            // The talk layer goes on the popup layer so the story draws above the social panel.
            final StoryTalkLayer talkLayer = new StoryTalkLayer(rootStage, farmScene);
            rootStage.popupLayer.addActor(talkLayer);

            final int storyId = 32;
            // これで 32 の storyがはしりだす
            farmScene.storyManager.start(talkLayer, storyId, new StoryManager.ScriptListener() {
                @Override
                public void init() {
                    Logger.debug("storyId=" + storyId + " story init");
                }

                @Override
                public void onProgram(StoryScript storyScript) {
                    // Each script step is advanced at once, so the story runs without any extra
                    // handling here.
                    farmScene.storyManager.nextAction();
                }

                @Override
                public void onComplete() {
                    Logger.debug("storyId=" + storyId + " story complete");
                    // The tutorial is recorded as done in game data only when the story reaches
                    // its end.
                    MysteryBoxManager.completeTutorial(rootStage.gameData);
                }
            });
        }
    }

    /**
     * contains with identity false compares by equals, so a code is stored once even if it arrives
     * again in a later batch.
     */
    public void addNewKnownHelpingUsers(Array<String> codes) {
        for (String code : codes) {
            if (!newKnownHelpingUsers.contains(code, false)) {
                newKnownHelpingUsers.add(code);
            }
        }
    }

    public void enableFarmViewing() {
        farmScene.setVisible(true);
    }

    public void disableFarmViewing() {
        farmScene.setVisible(false);
    }

    //フォローリクエストを送信
    @Override
    public void follow(final Social2User user, final SocialCallback<Social2DataManager.Social2Response> callback) {
        final int followCountPerDay = Social2DataManager.getFollowCountPerDay(rootStage.gameData);
        // When the daily count is already 60 or more, no request is sent. The callback still fails
        // on the game thread, with status Integer.MIN_VALUE and a null response, so callers see
        // the same threading either way.
        if (followCountPerDay >= 60) {
            rootStage.environment.runGameThread(new Runnable() {
                @Override
                public void run() {
                    // As in the request path below, the callback may be null.
                    if (callback != null) {
                        callback.onFailure(Integer.MIN_VALUE, null);
                    }
                }
            });
        } else {
            Social2DataManager.follow(rootStage, user.code, new SocialCallback<Social2DataManager.Social2Response>() {
                @Override
                public void onSuccess(final Social2DataManager.Social2Response response) {
                    rootStage.environment.runGameThread(new Runnable() {
                        @Override
                        public void run() {
                            Logger.debug("Social2Scene onSuccess");
                            model.addFollowingUser(user);
                            // The daily count is only raised after a confirmed follow, so failed
                            // requests do not use up the limit.
                            Social2DataManager.addFollowCountPerDay(rootStage.gameData);
                            QuestManager.progressQuestType34(rootStage.gameData);

                            // フォローが変化することで紹介のメンバーに変化があるのでリフレッシュ
                            TimeZone timeZone = rootStage.getEnvironment().getTimeZone();
                            long now = System.currentTimeMillis();
                            MysteryBoxManager.refresh(rootStage.gameData, timeZone, now);

                            // Runs after the model and mystery box refresh, so tab contents see
                            // the updated following list.
                            nofityTabComponents(UpdateEvent.FOLLOW, user);
                            if (callback != null) {
                                // Callers get a null body on success, not the server response.
                                callback.onSuccess(null);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(final int status, final Social2DataManager.Social2Response response) {
                    rootStage.environment.runGameThread(new Runnable() {
                        @Override
                        public void run() {
                            Logger.debug("Social2Scene onFailure");
                            if (callback != null) {
                                Logger.debug("callback response");
                                Logger.debug("response" + response);
                                callback.onFailure(status, response);
                            }
                        }
                    });
                }
            });
        }
    }

    // アンフォロー
    @Override
    public void unfollow(final Social2User user, final SocialCallback<Social2DataManager.Social2Response> callback) {
        // Unfollow has no daily limit check and leaves the daily follow count unchanged.
        Social2DataManager.unfollow(rootStage, user.code, new SocialCallback<Social2DataManager.Social2Response>() {
            @Override
            public void onSuccess(final Social2DataManager.Social2Response response) {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        model.removeFollowingUser(user);

                        // フォローが変化することで紹介のメンバーに変化があるのでリフレッシュ
                        TimeZone timeZone = rootStage.getEnvironment().getTimeZone();
                        long now = System.currentTimeMillis();
                        MysteryBoxManager.refresh(rootStage.gameData, timeZone, now);

                        nofityTabComponents(UpdateEvent.UNFOLLOW, user);
                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                    }
                });
            }

            @Override
            public void onFailure(final int status, final Social2DataManager.Social2Response response) {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            // The failure is passed on with its status but without the server
                            // response.
                            callback.onFailure(status, null);
                        }
                    }
                });
            }
        });
    }

    public void refreshTabs() {
        tabComponent.refreshTabBadges();
    }

    /**
     * Only contents already created by showTab receive the event; a tab that was never opened gets
     * nothing.
     */
    public void nofityTabComponents(UpdateEvent updateEvent, Social2User user) {
        tabComponent.updateContents(updateEvent, user);
    }

    public void checkVisitedSomeonesValley() {
        Social2DataManager.checkVisitedSomeonesValley(rootStage.gameData);
    }

    /**
     * SOCIAL2 配達ヘルプにおけるフォロー中ユーザのならびをソートします
     */
    public int compareHelpingSocialUser(Social2User user1, Social2User user2) {
        // New helping users sort before all others. Within each group, order falls to the display
        // priority. For example, a new user against an old one gives -1, and two old users with
        // priorities 2 and 5 also give -1.
        boolean user1New = GrokeEventDataManager.isNewHelpingSocialUser(rootStage.gameData, user1.code);
        boolean user2New = GrokeEventDataManager.isNewHelpingSocialUser(rootStage.gameData, user2.code);
        if (user1New) {
            return user2New ? compareUserNormalOnly(user1, user2) : -1;
        } else if (user2New) {
            return 1;
        }
        return compareUserNormalOnly(user1, user2);
    }

    private int compareUserNormalOnly(Social2User user1, Social2User user2) {
        int user1DisplayPriority = GrokeEventDataManager.getHelpingUserDisplayPriority(rootStage.gameData, user1.code);
        int user2DisplayPriority = GrokeEventDataManager.getHelpingUserDisplayPriority(rootStage.gameData, user2.code);
        // Explicit comparisons are used instead of subtracting the priorities, which avoids int
        // overflow for extreme values.
        if (user1DisplayPriority < user2DisplayPriority) return -1;
        if (user1DisplayPriority > user2DisplayPriority) return 1;
        return 0;
    }

    @Override
    protected void dispose() {
        // The visible content is hidden first, then the helping codes gathered this visit are
        // saved.
        tabComponent.hideShowingTabContent();
        GrokeEventDataManager.addKnownHelping(rootStage.gameData, newKnownHelpingUsers);
        MysteryBoxManager.mboxAllShowFlag(rootStage.gameData);
        // 「！」マークを更新しておく
        farmScene.iconLayer.farmIconLayer.socialButton.updateExclamationBadge();
    }

    public void showNetworkErrorDialog() {
        // The dialog is moved to the game thread and built inside the runnable passed to
        // hideWaitTime, after the loading wait display has been dealt with.
        rootStage.environment.runGameThread(new Runnable() {
            @Override
            public void run() {
                rootStage.loadingLayer.hideWaitTime(new Runnable() {
                    @Override
                    public void run() {
                        NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage);
                        dialog.showScene(rootStage.popupLayer);
                    }
                });
            }
        });
    }
}
