/*
 * Runs the farm's start-up pop-ups one stage at a time, in this order: sale or purchase-bonus
 * offers, first-purchase and package announcements, limited-time packages, then ranking, event,
 * Groke or limited-story scenes, news, the login bonus, SP ticket expiry and exchange reminders,
 * and finally the status, party, boss and notification-reminder handling. Each stage receives a
 * continuation Runnable and calls it once, either at once when it has nothing to show or when its
 * dialog closes, so each dialog waits for the previous one. Most dialogs are shown from inside
 * farmScene.addAction(Actions.run(...)), which defers them until the scene next processes its
 * actions. Only the last stage calls the caller's onFinish.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.quatera.moo.api.limitedpackage.model.LimitedPackage;
import com.quatera.moo.component.BossObject;
import com.quatera.moo.constant.StoryId;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SaveDataManager;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.framework.iap.IapManager;
import com.quatera.moo.scene.event.EventScene;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.grokeevent.GrokeEventManager;
import com.quatera.moo.scene.grokeevent.GrokeEventScene;
import com.quatera.moo.scene.limited.LimitedScene;
import com.quatera.moo.scene.loginbonus.LoginBonusManager;
import com.quatera.moo.scene.news.logic.NewsManager;
import com.quatera.moo.scene.party.PartyManager;
import com.quatera.moo.scene.party.PartyWindowScene;
import com.quatera.moo.scene.purchase.FirstPurchaseCampaignDialog;
import com.quatera.moo.scene.purchase.PurchaseBonusDialog;
import com.quatera.moo.scene.purchase.SaleDialog;
import com.quatera.moo.scene.purchase.spticket.SPTicketExpiredScene;
import com.quatera.moo.scene.purchase.spticket.SPTicketUrgeExchangeDialog;
import com.quatera.moo.scene.purchase.spticket.model.SPTicketModel;
import com.quatera.moo.scene.purchase.welcome.LimitedPackageAnnounceDialog;
import com.quatera.moo.scene.purchase.welcome.LimitedTimePackagesScene;
import com.quatera.moo.scene.purchase.welcome.WelcomePackageAnnounceDialog;
import com.quatera.moo.scene.ranking.RankingEventScene;
import com.quatera.moo.scene.reminder.NotificationReminderDialog;
import com.quatera.moo.scene.reminder.NotificationReminderLogic;

import java.util.Iterator;
import java.util.TimeZone;

/**
 * Holds only static methods; every stage method takes (rootStage, farmScene, continuation), so
 * autoDisplay can chain them the same way.
 */
public class AutomaticDisplayManager {
    /**
     * onFinish runs only after group4 has finished, which can be long after this method returns
     * because most stages wait for a dialog to close.
     */
    public static void autoDisplay(RootStage rootStage, FarmScene farmScene, Runnable onFinish) {
        // next defaults to a no-op, so an unlinked processor that calls next does nothing instead
        // of throwing; each subclass reads next at run time, after the linking loop has replaced
        // it.
        abstract class Processor implements Runnable{protected Runnable next = new Runnable(){public void run(){} };}

        // Array order is display order; a new stage goes at its position here, and only the last
        // entry passes onFinish instead of next.
        Processor[] processors = {
                new Processor() {
                    public void run() { AutomaticDisplayManager.group1_1(rootStage, farmScene, next);}
                },
                new Processor(){
                    public void run() {AutomaticDisplayManager.group1_2(rootStage, farmScene, next);}
                },
                new Processor(){
                    public void run() {AutomaticDisplayManager.group1_3(rootStage, farmScene, next);}
                },
                new Processor(){
                    public void run() {AutomaticDisplayManager.group2(rootStage, farmScene, next);}
                },
                new Processor(){
                    public void run() {AutomaticDisplayManager.group3(rootStage, farmScene, next);}
                },
                new Processor(){
                    public void run() {AutomaticDisplayManager.group3_2(rootStage, farmScene, next);}
                },
                new Processor(){
                    public void run() {AutomaticDisplayManager.group3_3(rootStage, farmScene, next);}
                },
                new Processor(){
                    public void run() {AutomaticDisplayManager.group3_4(rootStage, farmScene, next);}
                },
                new Processor(){
                    public void run() {AutomaticDisplayManager.group4(rootStage, farmScene, onFinish);}
                },
        };
        // Links backwards, e.g. with nine entries i runs 8..1, setting processors[7].next =
        // processors[8] down to processors[0].next = processors[1]; the last processor keeps the
        // no-op because group4 is given onFinish directly.
        for (int i = processors.length -1; i > 0; i--){
            Processor p1 = processors[i], p2 = processors[i - 1];
            p2.next = p1;
        }
        // Starting the head is enough because each stage triggers the following one through next.
        processors[0].run();
    }

    /**
     * Shows at most one offer: the sale dialog has priority, the purchase-bonus dialog is checked
     * only when no sale dialog is due, and with neither the chain continues at once.
     */
    private static void group1_1(RootStage rootStage, FarmScene farmScene, Runnable onFinish) {
        Logger.debug("show group1_1");
        final long now = System.currentTimeMillis();
        final TimeZone timeZone = rootStage.getEnvironment().getTimeZone();
        if(SaleManager.shouldShowSaleDialogInFarm(rootStage.gameData, now, timeZone)) {
            // Building the dialog inside a scene action makes it appear when farmScene next runs
            // its actions, not during this check.
            farmScene.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    // Records the same timestamp used for the decision, even though the action
                    // runs later.
                    SaleManager.updateLastShowDialogInFarm(rootStage.gameData, now);
                    SaleDialog saleDialog = new SaleDialog(rootStage) {
                        @Override
                        public void closeScene() {
                            super.closeScene();
                            onFinish.run();
                        }
                    };
                    saleDialog.showQueue();
                }
            }));
        } else {
            // The purchase-bonus dialog is skipped until session data holds at least one price
            // string.
            boolean priceAlreadyFetched = rootStage.gameData.sessionData.priceStrings.size > 0;
            if (priceAlreadyFetched
                    && PurchaseBonusManager.shouldShowPurchaseBonusDialogInFarm(rootStage.gameData, now, rootStage.environment.getTimeZone())) {
                farmScene.addAction(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        PurchaseBonusManager.updateLastShowDialogInFarm(rootStage.gameData, now);
                        PurchaseBonusDialog purchaseBonusDialog = new PurchaseBonusDialog(rootStage) {
                            @Override
                            public void closeScene() {
                                super.closeScene();
                                onFinish.run();
                            }
                        };
                        purchaseBonusDialog.showQueue();
                    }
                }));
            } else {
                onFinish.run();
            }
        }
    }
    /**
     * The first-purchase campaign wins; otherwise checkAnnouncing chooses the welcome
     * announcement, a limited-package announcement or nothing.
     */
    private static void group1_2(RootStage rootStage, FarmScene farmScene, Runnable onFinish) {
        Logger.debug("show group1_2");
        final long now = System.currentTimeMillis();
        final TimeZone timeZone = rootStage.getEnvironment().getTimeZone();
        if (FirstPurchaseCampaignManager.shouldShowFirstPurchaseDialogInFarm(rootStage.gameData, rootStage.getEnvironment().getTimeZone(), now)) {
            farmScene.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    FirstPurchaseCampaignManager.updateLastShowDialogInFarm(rootStage.gameData, now);
                    FirstPurchaseCampaignDialog firstPurchaseCampaignDialog = new FirstPurchaseCampaignDialog(rootStage, farmScene) {
                        @Override
                        public void closeScene() {
                            super.closeScene();
                            onFinish.run();
                        }
                    };
                    firstPurchaseCampaignDialog.showQueue();
                }
            }));
        } else {
            IapManager iapManager = rootStage.environment.getIapManager();
            // Any type other than welcome, limited1 or limited2 leaves sceneObject null, and the
            // chain moves on.
            WelcomePackageManager.Type type = WelcomePackageManager.checkAnnouncing(rootStage.gameData, iapManager, timeZone, now);
            final SceneObject sceneObject;
            switch (type) {
                case welcome:
                    sceneObject = new WelcomePackageAnnounceDialog(rootStage, farmScene) {
                        @Override
                        public void closeScene() {
                            super.closeScene();
                            onFinish.run();
                        }
                    };
                    break;
                case limited1:
                case limited2:
                    // limited1 and limited2 share one dialog class, which is given the type.
                    sceneObject = new LimitedPackageAnnounceDialog(rootStage, farmScene, type) {
                        @Override
                        public void closeScene() {
                            super.closeScene();
                            onFinish.run();
                        }
                    };
                    break;
                default:
                    sceneObject = null;
                    break;
            }
            // Here the announce dialog is already constructed; only its showQueue is deferred to a
            // scene action.
            if (sceneObject != null) {
                farmScene.addAction(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        sceneObject.showQueue();
                    }
                }));
            } else {
                onFinish.run();
            }
        }
    }

    /**
     * Announces limited-time packages only once tutorial_progress reaches 100; e.g. progress 99
     * with two packages continues straight on.
     */
    private static void group1_3(RootStage rootStage, FarmScene farmScene, Runnable onFinish) {
        Logger.debug("show group1_3");
        final long now = System.currentTimeMillis();
        final TimeZone timeZone = rootStage.getEnvironment().getTimeZone();
        final Array<LimitedPackage> pakcages = WelcomePackageManager.getLimitedTimePackagesThatShouldAnnounce(rootStage.gameData, timeZone, now);
        if (rootStage.gameData.coreData.tutorial_progress >= 100 && pakcages.size > 0) {
            farmScene.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    // The continuation goes to the constructor rather than a closeScene override,
                    // so the chain resumes only when LimitedTimePackagesScene itself runs
                    // onFinish.
                    LimitedTimePackagesScene limitedTimePackagesScene = new LimitedTimePackagesScene(rootStage, farmScene, pakcages, onFinish);
                    limitedTimePackagesScene.showQueue();
                }
            }));
        } else {
            onFinish.run();
        }
    }

    /**
     * Picks at most one scene by priority: ranking-event popup, then an enabled event not yet
     * displayed, then the Groke event, then the limited-story scene; an earlier match suppresses
     * all later ones for this run.
     */
    private static void group2(RootStage rootStage, FarmScene farmScene, Runnable onFinish) {
        Logger.debug("show group2");
        final long now = System.currentTimeMillis();
        // 自動でランキングイベントを開始する
        if(rootStage.gameData.sessionData.isRankingEventPopup) {
            // The status is always EVENT on this path.
            final RankingEventManager.RankingEventStatus status = RankingEventManager.RankingEventStatus.EVENT;
            farmScene.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    RankingEventScene sceneObject = new RankingEventScene(rootStage, farmScene, status) {
                        @Override
                        public void onCloseAnimation() {
                            // Cleared before delegating, so the base onCloseAnimation sees
                            // useAnimation as false.
                            this.useAnimation = false;
                            super.onCloseAnimation();
                        }
                        @Override
                        public void closeScene() {
                            super.closeScene();
                            onFinish.run();
                        }

                    };
                    sceneObject.showQueue();
                }
            }));
        } else {
            // イベントシーン表示
            boolean isEnabled = EventManager.isEventEnabled(rootStage.gameData, now);
            if (isEnabled && !EventManager.isEventDisplayed(rootStage.gameData)) {
                farmScene.addAction(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        EventScene eventScene = new EventScene(rootStage, farmScene) {
                            @Override
                            public void closeScene() {
                                super.closeScene();
                                onFinish.run();
                            }
                        };
                        eventScene.showQueue();
                    }
                }));
            } else {
                // グローキーストーリー解放済みかどうかをチェック
                if (GrokeEventManager.isUnlockedGrokeEvent(rootStage.gameData) && rootStage.gameData.sessionData.shouldShowGrokeEvent) {
                    // Needs both the unlock and the session flag; either one alone falls through
                    // to the limited-story check.
                    farmScene.addAction(Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            GrokeEventScene grokeEventScene = new GrokeEventScene(rootStage, farmScene) {
                                @Override
                                public void closeScene() {
                                    super.closeScene();
                                    onFinish.run();
                                }
                            };
                            grokeEventScene.showQueue();
                        }
                    }));
                } else {
                    // The limited scene needs LIMITED story progress of at least 100 and at least
                    // one roulette not yet displayed.
                    int lastClearedScenario = UserDataManager.getStoryProgress(rootStage.gameData, StoryId.LIMITED);
                    if (100 <= lastClearedScenario && !RouletteManager.isAllRoulettesDisplayed(rootStage.gameData)) {
                        farmScene.addAction(Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                showLimitedScene(farmScene, onFinish);
                            }
                        }));
                    } else {
                        onFinish.run();
                    }
                }
            }
        }
    }

    /**
     * Sends save data before opening the limited scene, keeping the loading layer up meanwhile; on
     * success the scene opens, on failure the chain continues without it.
     */
    private static void showLimitedScene(final FarmScene farmScene, final Runnable onFinish) {
        farmScene.rootStage.loadingLayer.showAndInitWaitMode();
        farmScene.rootStage.loadingLayer.showNoTips();
        // Both callbacks hand their work to runGameThread, so loading-layer and scene changes
        // happen on the game thread whichever thread delivers the result.
        farmScene.rootStage.saveDataManager.sendSaveData(farmScene.rootStage, new SaveDataManager.SaveDataCallback() {
            @Override
            public void onSuccess() {
                farmScene.rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        farmScene.rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override
                            public void run() {
                                // Hides the farm once the show animation completes and reveals it
                                // in onCloseAnimation, which replaces the base close animation
                                // without calling super.
                                final LimitedScene lottery = new LimitedScene(farmScene.rootStage, farmScene) {
                                    @Override
                                    public void onCloseAnimation() {
                                        farmScene.setVisible(true);
                                    }

                                    @Override
                                    public void onShowAnimationComplete() {
                                        farmScene.setVisible(false);
                                    }

                                    @Override
                                    public void closeScene() {
                                        super.closeScene();
                                        onFinish.run();
                                    }
                                };
                                // Set before showQueue so the scene opens with useAnimation false.
                                lottery.useAnimation = false;
                                lottery.showQueue();
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(int statusCode) {
                // 保存失敗
                farmScene.rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // Passing onFinish as the hide callback lets the chain go on after a
                        // failed save, without the limited scene.
                        farmScene.rootStage.loadingLayer.hideWaitTime(onFinish);
                    }
                });
            }
        });
    }

    /**
     * Delegates wholly to NewsManager; the next stage starts only when checkNews, or what it
     * schedules, runs onFinish.
     */
    private static void group3(RootStage rootStage, FarmScene farmScene, Runnable onFinish) {
        Logger.debug("show group3");

        // NEWSを表示可能であるかもしれない
        NewsManager.checkNews(rootStage, farmScene, onFinish);
    }

    /**
     * With no receivable bonus the chain continues at once; otherwise showLoginBonusesScene holds
     * the continuation.
     */
    private static void group3_2(RootStage rootStage, FarmScene farmScene, Runnable onFinish) {
        Logger.debug("show group3_2");

        // ログインボーナス表示
        if (LoginBonusManager.canReceiveLoginBonus(rootStage.gameData)) {
            farmScene.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    LoginBonusManager.showLoginBonusesScene(rootStage, farmScene, onFinish);
                }
            }));
        } else {
            onFinish.run();
        }
    }

    /**
     * Reports expired SP tickets only if the player still holds them; e.g. three expired tickets
     * with one in the warehouse give a one-element list, and the scene opens.
     */
    private static void group3_3(RootStage rootStage, FarmScene farmScene, Runnable onFinish) {
        Logger.debug("show group3_3");
        // Captured as final so the deferred action shows the same list that passed the size check.
        final Array<SPTicketModel> expires = selectHavingSPTicket(rootStage, SPTicketManager.getExpiredSPTickets(rootStage.gameData.sessionData));
        if (expires.size > 0) {
            farmScene.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    SPTicketExpiredScene dialog = new SPTicketExpiredScene(rootStage, farmScene, expires, onFinish);
                    dialog.showQueue();
                }
            }));
        } else {
            onFinish.run();
        }
    }

    /**
     * Urges exchanging the first enabled SP ticket when shouldSPTicketExchangeAlert approves; the
     * dialog gets the continuation directly.
     */
    private static void group3_4(RootStage rootStage, FarmScene farmScene, Runnable onFinish) {
        Logger.debug("show group3_4");
        final Array<SPTicketModel> spTickets = SPTicketManager.getEnabledSPTickets(rootStage.gameData.sessionData);
        final boolean shouldExchangeAlert = shouldSPTicketExchangeAlert(rootStage, spTickets);
        if (shouldExchangeAlert) {
            farmScene.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    // The same first element shouldSPTicketExchangeAlert examined; the list is
                    // non-empty here because that method returns false for an empty list.
                    SPTicketModel model = spTickets.first();
                    SPTicketUrgeExchangeDialog dialog = new SPTicketUrgeExchangeDialog(rootStage, farmScene, model, onFinish);
                    dialog.showQueue();
                }
            }));
        } else {
            onFinish.run();
        }
    }

    /**
     * Only the first ticket's shouldAlert decides timing; then true if that ticket's item is in
     * the warehouse, or if any enabled ticket's item id is in the mailbox. E.g. first ticket
     * alerting, warehouse count 0, second ticket's item in the mailbox: still true.
     */
    private static boolean shouldSPTicketExchangeAlert(RootStage rootStage, Array<SPTicketModel> spTickets) {
        if (spTickets.size == 0) {
            return false;
        }

        // Only this element's shouldAlert is consulted; later tickets never trigger or block the
        // alert by timing.
        SPTicketModel validEndAtLastOne = spTickets.first();
        if (!validEndAtLastOne.shouldAlert(System.currentTimeMillis())) {
            return false;
        }

        final GameData gameData = rootStage.gameData;
        if (WarehouseManager.getWarehouse(gameData, validEndAtLastOne.itemId) > 0) {
            return true;
        }

        // Fetched once, then each enabled ticket's itemId is tested against it.
        final IntArray spTicketsInMailbox = SPTicketManager.findSPTicketInMailbox(gameData);
        for (SPTicketModel spTicket : spTickets) {
            if (spTicketsInMailbox.contains(spTicket.itemId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns a new array that keeps input order and only models with a warehouse count above
     * zero; empty input gives an empty array.
     */
    private static Array<SPTicketModel> selectHavingSPTicket(RootStage rootStage, Array<SPTicketModel> models) {
        final Array<SPTicketModel> result = new Array<SPTicketModel>();
        for (SPTicketModel model : models) {
            int count = WarehouseManager.getWarehouse(rootStage.gameData, model.itemId);
            if (count > 0) result.add(model);
        }
        return result;
    }

    /**
     * Always adds the level-up check and a repeating quest and award check, refreshes party data,
     * then handles at most one of the party window, the boss scroll or the notification reminder
     * before calling the caller's onFinish.
     */
    private static void group4(RootStage rootStage, FarmScene farmScene, Runnable onFinish) {
        Logger.debug("show group4");

        // ステータスウインドウ
        farmScene.addAction(farmScene.mainStatus.checkLvUpAction());
        // forever(sequence(run, delay 1s)) repeats the quest and award checks about once a second
        // for as long as farmScene keeps the action, apart from the chain.
        farmScene.addAction(Actions.forever(Actions.sequence(
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // quest
                        farmScene.checkQuestClear();
                        // 賞状
                        farmScene.checkAwardClear();
                    }
                }), Actions.delay(1.0f)
        )));
        // パーティーコンポーネント
        PartyManager.updatePartyDataIfNecessary(rootStage.gameData, rootStage.environment.getTimeZone());
        // The party window is deferred into a scene action and opens only if
        // isUsingPartyCompornent is false when that action runs.
        if (PartyManager.displayedFirstTime(rootStage.gameData)) {
            // パーティーコンポーネントの自動表示処理
            Action goMoominMansion = Actions.sequence(
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            // Read when the action runs, not when it was queued.
                            if (!rootStage.gameData.sessionData.isUsingPartyCompornent) {
                                // Scrolls to a fixed map position before opening the window in
                                // FIRST mode.
                                farmScene.scrollTo(66, 59, 5);

                                PartyWindowScene.Mode mode = PartyWindowScene.Mode.FIRST;
                                PartyWindowScene partyWindowScene = new PartyWindowScene(rootStage, farmScene, mode) {
                                    @Override
                                    public void closeScene() {
                                        super.closeScene();
                                        onFinish.run();
                                    }
                                };
                                partyWindowScene.showQueue();
                            } else {
                                onFinish.run();
                            }
                        }
                    }));
            farmScene.addAction(goMoominMansion);
        } else {
            // ボスが完成状態ならその位置へスクロールする
            if (farmScene.farmLayer.bossObject.getState() == BossObject.DisplayType.COMPLETE) {
                // Scrolls and continues at once, with no dialog to wait for.
                farmScene.scrollTo(72, 60, 2);
                onFinish.run();
            } else {
                if(NotificationReminderLogic.shouldRemindAfterUpdate(rootStage.gameData, rootStage.environment)) {
                    // Shown directly rather than through a scene action.
                    NotificationReminderDialog reminderDialog = new NotificationReminderDialog(rootStage){
                        @Override
                        public void dispose() {
                            super.dispose();
                            onFinish.run();
                        }
                    };
                    reminderDialog.showQueue();
                } else {
                    onFinish.run();
                }
            }
        }
    }
}
