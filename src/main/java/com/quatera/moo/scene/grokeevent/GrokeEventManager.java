/*
 * Static rules for the event: whether the player's level unlocks it, which phase it is in from its
 * timestamps, whether cargo and a new groke appearance are allowed, how slot kinds are told apart
 * and whether stock can fill a slot, which help page suits the platform and language, and whether
 * every milestone is reached. Most checks read the event through GrokeEventDataManager and compare
 * against calcGrokeEventStatus, so its phase boundaries govern cargo and friend-help fetching
 * alike.
 */
package com.quatera.moo.scene.grokeevent;

import com.quatera.moo.api.groke.cargo.model.Slot;
import com.quatera.moo.api.groke.ranking.model.GrokeEventRes;
import com.quatera.moo.api.groke.ranking.model.MilestoneReward;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.GrokeEventDataManager;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.scene.grokeevent.model.GrokeEventStatus;

public class GrokeEventManager {
    public static int getGrokeEventUnlockedLevel() {
        return 9;
    }

    public static boolean isUnlockedGrokeEvent(final GameData gameData) {
        // Level 9 and above unlock the event, e.g. level 8 gives false and level 9 true.
        return gameData.coreData.lv >= getGrokeEventUnlockedLevel();
    }

    /**
     * カーゴ送りできるかどうかを返す
     */
    public static boolean isEnabledCargo(final GameData gameData) {
        if(isUnlockedGrokeEvent(gameData)) {
            final GrokeEventRes grokeEvent = GrokeEventDataManager.getGrokeEvent(gameData);
            return calcGrokeEventStatus(grokeEvent) == GrokeEventStatus.EVENT;
        }
        return false;
    }

    /**
     * Unlike isEnabledCargo this ignores the level unlock and only checks the phase.
     */
    public static boolean shouldFetchFriendHelpState(final GameData gameData) {
        final GrokeEventRes grokeEvent = GrokeEventDataManager.getGrokeEvent(gameData);
        return calcGrokeEventStatus(grokeEvent) == GrokeEventStatus.EVENT;
    }

    public static GrokeEventStatus calcGrokeEventStatus(GrokeEventRes grokeEvent) {
        // A missing or empty id means there is no event at all, whatever the dates say.
        if(grokeEvent.id == null || grokeEvent.id.isEmpty()) {
            return GrokeEventStatus.NONE;
        }

        // Timestamps are compared in seconds, so the current milliseconds are divided by 1000.
        long now = System.currentTimeMillis() / 1000L;
        if(now < grokeEvent.announceDate) {
            return GrokeEventStatus.NONE;
        } else if(now < grokeEvent.startDate) {
            return GrokeEventStatus.INFO;
        } else if(now < grokeEvent.endDate + 60L) {
            return GrokeEventStatus.EVENT;
        }
        // After that, RESULT holds from resultStartDate until 60 seconds past resultEndDate; a
        // zero start leaves the phase at TOTALING, while a zero end keeps RESULT with no end.
        if(grokeEvent.resultStartDate != 0L && now >= grokeEvent.resultStartDate) {
            if(grokeEvent.resultEndDate != 0L && now >= grokeEvent.resultEndDate + 60L) {
                return GrokeEventStatus.NONE;
            } else {
                return GrokeEventStatus.RESULT;
            }
        }
        return GrokeEventStatus.TOTALING;
    }

    /**
     * グロケを出現させる準備ができたかどうかを返す
     */
    public static boolean isReadyToLetGrokeAppear(final GameData gameData) {
        return isEnabledCargo(gameData) &&                          //イベント期間中である
                GrokeEventDataManager.getGrokeAppearingSlotId(gameData) == -1 &&    //カーゴ出現予約が未登録である
                gameData.sessionData.grokeRequiringCargo == null;               //カーゴが未登録である
    }


    /**
     * アイテムスロットか
     */
    public static boolean isItemSlot(Slot slot) {
        return !isShellSlot(slot);
    }

    /**
     * シェルスロットかどうか
     */
    public static boolean isShellSlot(Slot slot) {
        // Only slotExtension 2 marks a shell slot; every other value counts as an item slot.
        return slot.slotExtension == 2;
    }

    public static String getGrokeEventUrl(final RootStage rootStage) {
        // OS code 2 picks one pair of pages and every other code the other; each pair is split by
        // Japanese versus any other language.
        if (rootStage.environment.getOS() == 2) {
            return rootStage.gameData.sessionData.lang == Lang.JA ?
                    "https://app.example/notice/ios/release/web_ja/groke_event.html" :
                    "https://app.example/notice/ios/release/web_en/groke_event.html";
        } else {
            return rootStage.gameData.sessionData.lang == Lang.JA ?
                    "https://app.example/notice/android/release/web_ja/groke_event.html" :
                    "https://app.example/notice/android/release/web_en/groke_event.html";
        }
    }

    /**
     * (アイテム/シェル) 1個分以上の個数を保持しているか
     * @return 1個分以上アイテム/シェルを保管してる場合true (ただしスロットが埋まっている場合は空になるので除外) そうじゃない場合false
     */
    public static boolean hasItemsToFillSlotNow(GameData gameData, Slot slot) {
        // スロットがもうアイテム入れられてるならせず操作を引っ掛けない
        if(isFilledSlot(slot)) {
            return false;
        }

        if(isItemSlot(slot)) {
            // Stock must cover the full slot amount: item slots check the warehouse count for
            // itemId, shell slots the player's shell total, e.g. 4 held against an amount of 5
            // gives false.
            if(WarehouseManager.getWarehouse(gameData, slot.itemId) < slot.itemAmount) {
                return false;
            }
        } else {
            if(gameData.coreData.shell < slot.itemAmount) {
                return false;
            }
        }
        return true;
    }

    public static boolean isFilledSlot(Slot slot) {
        return slot.slotState == 1;
    }

    /**
     * Takes the highest clearCount among the rewards and compares it to completedCount, e.g.
     * milestones at 3, 5 and 10 need 10 completions; with no rewards last stays -1 and any
     * completed count of -1 or more passes.
     */
    public static boolean hasAchievedAllMilestones(GameData gameData) {
        int last = -1;
        for(MilestoneReward reward : GrokeEventDataManager.getGrokeEvent(gameData).milestoneRewards) {
            final int clearCount = reward.clearCount;
            last = Math.max(last, clearCount);
        }

        return last <= GrokeEventDataManager.getGrokeEvent(gameData).completedCount;
    }

}
