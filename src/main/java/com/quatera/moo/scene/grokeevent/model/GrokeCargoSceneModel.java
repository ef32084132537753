/*
 * Holds the state for one cargo screen and runs its server round-trips: collecting an item into a
 * slot, shipping the completed cargo, and requesting help. Collect and help first upload save
 * data, then apply their resource changes locally through an applier and call the server. On
 * rejection or error they roll the local changes back, and every finishing path clears the
 * session's isSuspensionSaveData flag. Successful and some rejected responses also change the
 * shared Slot and Cargo objects that slot views read on refresh. friendMode decides whether
 * collecting fills the player's own cargo or a friend's, and it doubles slot points.
 */
package com.quatera.moo.scene.grokeevent.model;

import com.badlogic.gdx.utils.IntIntMap;
import com.quatera.moo.api.groke.cargo.model.Cargo;
import com.quatera.moo.api.groke.cargo.model.CargoPublishRes;
import com.quatera.moo.api.groke.cargo.model.CargoUpdateRes;
import com.quatera.moo.api.groke.cargo.model.Slot;
import com.quatera.moo.api.groke.help.model.HelpProcessRes;
import com.quatera.moo.api.groke.help.model.HelpRequestRes;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SaveDataManager;
import com.quatera.moo.logic.CalcUtil;
import com.quatera.moo.logic.GrokeEventDataManager;
import com.quatera.moo.logic.GrokeLimitedRewardVideoManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.scene.grokeevent.GrokeEventManager;

public class GrokeCargoSceneModel {

    public final GrokeEventModel grokeEventModel;
    public final Cargo cargo;
    private final boolean friendMode;

    public GrokeCargoSceneModel(GrokeEventModel grokeEventModel, Cargo cargo, boolean friendMode) {
        this.grokeEventModel = grokeEventModel;
        this.cargo = cargo;
        this.friendMode = friendMode;
    }

    public boolean isFriendMode() {
        return friendMode;
    }

    /**
     * Friend mode doubles the slot's reward, so a rewardPoint of 50 yields 100 when helping and 50
     * otherwise.
     */
    public int getEarnablePoint(Slot slot) {
        return isFriendMode() ? slot.rewardPoint * 2 : slot.rewardPoint;
    }

    public int getCurrentEarnablePointByShipment() {
        // Boss reward points can only be earned once every slot is filled; until then this reports
        // 0.
        return isFilledAllSlot() ? cargo.bossReward.rewardPoint : 0;
    }

    public boolean isFilledAllSlot() {
        return GrokeEventDataManager.hasFilled(cargo);
    }

    /**
     * A positive result is the number of missing units, e.g. an itemAmount of 10 with 7 in stock
     * gives 3; zero or a negative value means the stock covers the slot. Shell slots compare
     * against the player's shell balance, and other slots against the warehouse count for itemId.
     */
    public static int countShortCount(Slot slot, GameData gameData) {
        if (GrokeEventManager.isShellSlot(slot)) {
            return slot.itemAmount - gameData.coreData.shell;
        } else {
            return slot.itemAmount - WarehouseManager.getWarehouse(gameData, slot.itemId);
        }
    }

    /**
     * Counts every slot with a help request, whether or not it is already filled.
     */
    public int countHelpingSlot() {
        int result = 0;
        for(Slot slot : cargo.slots) {
            if(slot.helpState == 1) {
                result++;
            }
        }
        return result;
    }

    /**
     * Free requests are allowed while fewer than getMaxHelpCount slots are helping, e.g. 2 of 3.
     */
    public boolean canRequestHelpWithoutCosts() {
        return countHelpingSlot() < grokeEventModel.getMaxHelpCount();
    }

    /**
     * True only when the free allowance is used up and the reward-video manager still reports
     * plays left, so it is never true at the same time as canRequestHelpWithoutCosts.
     */
    public boolean canRequestHelpWithRewardVideo(RootStage rootStage) {
        return !canRequestHelpWithoutCosts()
                && countHelpingSlot() >= grokeEventModel.getMaxHelpCount()       //無料協力申請のセットがすでに使い切られている
                && GrokeLimitedRewardVideoManager.GROKE_EVENT_HELP.getRemainingPlayableCounts(rootStage) > 0; //リワード動画を再生できる
    }

    /**
     * Save data is uploaded before anything is deducted locally. The flag set after issuing the
     * upload is cleared either by onFailure here or by the server callbacks of the chosen collect
     * path. On upload failure nothing has been applied yet, so there is nothing to roll back.
     */
    public void executeCollectSelectingSlot(RootStage rootStage, Slot slot, CollectCallback callback) {
        rootStage.saveDataManager.sendSaveData(rootStage, new SaveDataManager.SaveDataCallback() {
            @Override
            public void onSuccess() {
                // Resources are changed locally before the server answers, and the applier keeps
                // what it needs to undo them.
                CollectApplier collectApplier = new CollectApplier(cargo, slot);
                collectApplier.apply(rootStage.gameData);
                if(isFriendMode()) {
                    executeCollectFriendSlotItem(rootStage, cargo, slot, collectApplier, callback);
                } else {
                    executeCollectMySlotItem(rootStage, slot, collectApplier, callback);
                }
            }

            @Override
            public void onFailure(int status) {
                rootStage.gameData.sessionData.isSuspensionSaveData = false;
                callback.onError();
            }
        });
        rootStage.gameData.sessionData.isSuspensionSaveData = true;
    }

    /**
     * An updateResult of 1 marks the slot filled and keeps the local changes. Any other code
     * undoes them: 2 and 4 are reported as rejections, with 4 also marking the slot filled, and
     * every other value is reported as an error.
     */
    static void executeCollectMySlotItem(final RootStage rootStage, Slot slot, CollectApplier collectApplier, CollectCallback callback) {
        GrokeEventDataManager.collectMyItem(rootStage, slot, new GrokeEventDataManager.Callback<CargoUpdateRes>() {
            @Override
            public void onSuccess(CargoUpdateRes result) {
                rootStage.gameData.sessionData.isSuspensionSaveData = false;
                if (result.updateResult == 1) {
                    slot.slotState = 1;
                    callback.onSuccess();
                } else {
                    collectApplier.rollback(rootStage.gameData);

                    if (result.updateResult == 2
                            || result.updateResult == 4) {
                        if (result.updateResult == 4) {
                            slot.slotState = 1;
                        }
                        callback.onReject(result.updateResult);
                    } else {
                        callback.onError();
                    }
                }
            }

            @Override
            public void onError() {
                collectApplier.rollback(rootStage.gameData);
                rootStage.gameData.sessionData.isSuspensionSaveData = false;
                callback.onError();
            }
        });
    }

    /**
     * Works like the own-cargo path, but success also records the player's code and name as the
     * slot's helper. A helpResult of 3 marks every slot in the cargo filled before reporting the
     * rejection, while 4 marks only this slot.
     */
    static void executeCollectFriendSlotItem(final RootStage rootStage, Cargo cargo, Slot slot, CollectApplier collectApplier, CollectCallback callback) {
        GrokeEventDataManager.collectFriendItem(rootStage, cargo, slot, new GrokeEventDataManager.Callback<HelpProcessRes>() {
            @Override
            public void onSuccess(HelpProcessRes result) {
                rootStage.gameData.sessionData.isSuspensionSaveData = false;
                if (result.helpResult == 1) {
                    slot.slotState = 1;
                    slot.helperId = rootStage.gameData.coreData.code;
                    slot.helperName = rootStage.gameData.coreData.user_name;
                    callback.onSuccess();
                } else {
                    collectApplier.rollback(rootStage.gameData);

                    if (result.helpResult == 2
                            || result.helpResult == 3
                            || result.helpResult == 4) {
                        if (result.helpResult == 3) {
                            for(Slot cargoSlot : cargo.slots) {
                                cargoSlot.slotState = 1;
                            }
                        } else if (result.helpResult == 4) {
                            slot.slotState = 1;
                        }
                        callback.onReject(result.helpResult);
                    } else {
                        callback.onError();
                    }
                }
            }

            @Override
            public void onError() {
                collectApplier.rollback(rootStage.gameData);
                rootStage.gameData.sessionData.isSuspensionSaveData = false;
                callback.onError();
            }
        });
    }

    /**
     * No save upload or local change happens here, so there is nothing to roll back. A
     * publishResult of 1 passes the response on, 2 is reported as a rejection, and any other value
     * as an error.
     */
    public void executeShipment(RootStage rootStage, ShipCallback callback) {
        GrokeEventDataManager.shipForCurrentBoss(rootStage, grokeEventModel.getEventId(), new GrokeEventDataManager.Callback<CargoPublishRes>() {
            @Override
            public void onSuccess(CargoPublishRes result) {
                if (result.publishResult == 1) {
                    callback.onSuccess(result);
                } else if (result.publishResult == 2) {
                    callback.onReject(result.publishResult);
                } else {
                    callback.onError();
                }
            }

            @Override
            public void onError() {
                callback.onError();
            }
        });
    }

    /**
     * Follows the collect flow: upload save data, deduct usedRuby locally, then send the request
     * along with watchedVideo. A helpResult of 1 sets helpState to 1, which countHelpingSlot and
     * the slot view then pick up. Every other result refunds the ruby and is passed to onReject as
     * is.
     */
    public void requestHelp(RootStage rootStage, Slot slot, int usedRuby, boolean watchedVideo, RequestHelpCallback callback) {
        rootStage.saveDataManager.sendSaveData(rootStage, new SaveDataManager.SaveDataCallback() {
            @Override
            public void onSuccess() {
                HelpApplier helpApplier = new HelpApplier(usedRuby, cargo.appearanceId, slot.slotId);
                helpApplier.apply(rootStage.gameData);
                GrokeEventDataManager.makeHelpRequest(rootStage, slot, watchedVideo, new GrokeEventDataManager.Callback<HelpRequestRes>() {
                    @Override
                    public void onSuccess(HelpRequestRes result) {
                        rootStage.gameData.sessionData.isSuspensionSaveData = false;
                        if (result.helpResult == 1) {
                            slot.helpState = 1;
                            callback.onSuccess();
                        } else {
                            helpApplier.rollback(rootStage.gameData);
                            callback.onReject(result.helpResult);
                        }
                    }

                    @Override
                    public void onError() {
                        helpApplier.rollback(rootStage.gameData);
                        rootStage.gameData.sessionData.isSuspensionSaveData = false;
                        callback.onError();
                    }
                });
            }

            @Override
            public void onFailure(int status) {
                rootStage.gameData.sessionData.isSuspensionSaveData = false;
                callback.onError();
            }
        });
        rootStage.gameData.sessionData.isSuspensionSaveData = true;
    }

    /**
     * Deducts the ruby spent on a help request and can refund it. hasRun makes repeated apply or
     * rollback calls do nothing and stops a rollback from refunding what was never deducted. A
     * usedRubyCount of zero records no ruby change at all.
     */
    private static class HelpApplier {
        private boolean hasRun = false;

        private final int usedRubyCount;
        private final long appearanceId;
        private final int slotId;

        public HelpApplier(int usedRubyCount, long appearanceId, int slotId) {
            this.usedRubyCount = usedRubyCount;
            this.appearanceId = appearanceId;
            this.slotId = slotId;
        }

        public synchronized void apply(GameData gameData) {
            if (hasRun) {
                return;
            }

            if (usedRubyCount != 0) {
                UserDataManager.addRuby(gameData, -usedRubyCount, new ApiCause(ApiCause.CauseType.GROKE_EVENT, "help[appearanceId=" + appearanceId + ",slotId=" + slotId + "]"));
            }
            hasRun = true;
        }

        public synchronized void rollback(GameData gameData) {
            if (!hasRun) {
                return;
            }

            if (usedRubyCount != 0) {
                UserDataManager.addRuby(gameData, usedRubyCount, new ApiCause(ApiCause.CauseType.GROKE_EVENT, "help[appearanceId=" + appearanceId + ",slotId=" + slotId + "]"));
            }
            SaveDataManager.getApiDetailsCopy(gameData);
            hasRun = false;
        }
    }

    /**
     * Performs a slot collect on local game data and can undo it. Any shortfall is bought with
     * ruby first, then the full amount is consumed and rewardXp is granted; item slots also grant
     * rewardShell. Example: an itemAmount of 10 with 7 in stock adds 3, charges ruby for those 3,
     * then removes 10, leaving 0.
     */
    private static class CollectApplier {
        private boolean hasRun = false;

        private final Cargo cargo;
        private final Slot slot;

        private int usedRubyCount;
        /**
         * Stock before apply: the shell balance for shell slots, or the warehouse count of itemId
         * for item slots. Rollback restores exactly this value.
         */
        private int beforeItemCount;

        public CollectApplier(Cargo cargo, Slot slot) {
            this.cargo = cargo;
            this.slot = slot;
        }

        public synchronized void apply(GameData gameData) {
            if (hasRun) {
                return;
            }

            final String noteStr = "collect[appearanceId=" + cargo.appearanceId + ",slotId=" + slot.slotId + "]";
            final ApiCause collectApiCause = new ApiCause(ApiCause.CauseType.GROKE_EVENT, noteStr);

            // Computed before any change, so the purchase covers only the missing units.
            final int shortCount = GrokeCargoSceneModel.countShortCount(slot, gameData);
            if (GrokeEventManager.isShellSlot(slot)) {
                beforeItemCount = gameData.coreData.shell;
                if (shortCount > 0) {
                    UserDataManager.addShell(gameData, shortCount, collectApiCause);
                    // The ruby cost for the missing shells depends on the player's level. It is
                    // negated to make the charge, and usedRubyCount keeps the positive amount for
                    // a refund.
                    final int ruby = -CalcUtil.toRuby(gameData.coreData.lv, shortCount);
                    UserDataManager.addRuby(gameData, ruby, collectApiCause);

                    usedRubyCount = -ruby;
                }
                UserDataManager.addShell(gameData, -slot.itemAmount, collectApiCause);
                UserDataManager.addXp(gameData, slot.rewardXp, collectApiCause);
            } else {
                beforeItemCount = WarehouseManager.getWarehouse(gameData, slot.itemId);
                if (shortCount > 0) {
                    WarehouseManager.addWarehouse(gameData, slot.itemId, shortCount);
                    // The item cost is computed from a one-entry map of itemId to the missing
                    // count; usedRubyCount keeps the cost for a refund.
                    IntIntMap shortItems = new IntIntMap();
                    shortItems.put(slot.itemId, shortCount);
                    final int ruby = CalcUtil.toRubyConsideringExtentionItem(gameData.coreData.lv, shortItems);
                    UserDataManager.addRuby(gameData, -ruby, collectApiCause);

                    usedRubyCount = ruby;
                }
                WarehouseManager.addWarehouse(gameData, slot.itemId, -slot.itemAmount);
                UserDataManager.addXp(gameData, slot.rewardXp, collectApiCause);
                UserDataManager.addShell(gameData, slot.rewardShell, collectApiCause);
            }
            hasRun = true;
        }

        /**
         * Restores stock by adding the difference from the recorded pre-apply value instead of
         * reversing each step, so 0 in stock against 7 recorded adds back 7, which covers both the
         * bought and the consumed units. The granted XP and, for item slots, rewardShell are then
         * taken back.
         */
        public synchronized void rollback(final GameData gameData) {
            if (!hasRun) {
                return;
            }

            if (GrokeEventManager.isShellSlot(slot)) {
                UserDataManager.addShell(gameData, beforeItemCount - gameData.coreData.shell, new ApiCause(ApiCause.CauseType.GROKE_EVENT, ""));
                UserDataManager.addXp(gameData, -slot.rewardXp, new ApiCause(ApiCause.CauseType.GROKE_EVENT, ""));
            } else {
                final int currentItemCount = WarehouseManager.getWarehouse(gameData, slot.itemId);
                WarehouseManager.addWarehouse(gameData, slot.itemId, beforeItemCount - currentItemCount);
                UserDataManager.addShell(gameData, -slot.rewardShell, new ApiCause(ApiCause.CauseType.GROKE_EVENT, ""));
                UserDataManager.addXp(gameData, -slot.rewardXp, new ApiCause(ApiCause.CauseType.GROKE_EVENT, ""));
            }

            // Refunds ruby only if apply actually bought a shortfall.
            if (usedRubyCount != 0) {
                UserDataManager.addRuby(gameData, usedRubyCount, new ApiCause(ApiCause.CauseType.GROKE_EVENT, ""));
            }
            SaveDataManager.getApiDetailsCopy(gameData);
            hasRun = false;
        }
    }

    /**
     * onReject receives the server's non-success code: 2 or 4 for the player's own cargo, 2, 3 or
     * 4 for a friend's. onError covers failed uploads, failed requests and any other code.
     */
    public interface CollectCallback {
        void onSuccess();

        void onReject(int resultCode);

        void onError();
    }

    public interface ShipCallback {
        void onSuccess(CargoPublishRes result);

        void onReject(int resultCode);

        void onError();
    }

    public interface RequestHelpCallback {
        void onSuccess();

        void onReject(int resultCode);

        void onError();
    }
}
