/*
 * Decides whether the shop should offer the reward banner, and records the storage tab as the shop
 * tab last viewed. The banner needs tutorial progress of at least 100 and no banner shown yet this
 * session. It then checks that one calendar month has passed since the last charge, or since the
 * save was created if nothing was ever charged.
 */
package com.quatera.moo.scene.shop;

import com.quatera.moo.entity.GameData;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.logic.DatetimeUtils;
import com.quatera.moo.scene.shop.model.ShopTabModel;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class ShopLogic {

    public static boolean shouldShowRewardBanner(GameData gameData, TimeZone timeZone, long nowTime) {
        boolean canShow = false;
        if (gameData.coreData.tutorial_progress >= 100
                && !gameData.sessionData.rewardBannerShown) {
            // Both times stored in save data are in seconds, so they are converted to milliseconds
            // before being put into a Calendar.
            Calendar now = Calendar.getInstance();
            now.setTimeInMillis(nowTime);
            now.setTimeZone(timeZone);
            // A last_charge of zero marks a player who has never charged, so the save's creation
            // time is used instead.
            if (gameData.localSaveData.last_charge == 0) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(TimeUnit.SECONDS.toMillis(gameData.localSaveData.created_time));
                c.add(Calendar.MONTH, 1);
                Logger.debug("No reward banner limit(free):" + DatetimeUtils.formatDate(timeZone, TimeUnit.MILLISECONDS.toSeconds(c.getTimeInMillis())));
                // before() is strict: the banner shows only once the one-month mark is already in
                // the past, not at that exact instant.
                canShow = c.before(now);
            } else {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(TimeUnit.SECONDS.toMillis(gameData.localSaveData.last_charge));
                c.setTimeZone(timeZone);
                c.add(Calendar.MONTH, 1);
                Logger.debug("No reward banner limit(charged):" + DatetimeUtils.formatDate(timeZone, TimeUnit.MILLISECONDS.toSeconds(c.getTimeInMillis())));
                canShow = c.before(now);
            }
        }
        return canShow;
    }

    public static void setStorageTabAsLastView(final GameData gameData) {
        // Only the tab index goes into session data; the shop uses it to reopen on the storage
        // tab.
        gameData.sessionData.shopTab = ShopTabModel.TabType.storage.index;
    }
}
