/*
 * Loads the current sale campaign into SessionData.sale, answers whether that sale is active and
 * whether its farm dialog should appear, and records in user save data when a dialog was shown.
 * hasSale, the dialog check and the update methods all read sessionData.sale, so fetch must have
 * succeeded before they are called.
 */
package com.quatera.moo.logic;

import com.quatera.moo.api.campaign.Sale;
import com.quatera.moo.api.campaign.model.SaleReq;
import com.quatera.moo.api.campaign.model.SaleRes;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.framework.RootStage;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class SaleManager {

    private SaleManager() {
    }

    /**
     * On success, the response is stored and onSuccess runs on the game thread; on failure,
     * onSessionError runs directly on whichever thread delivers the failure.
     */
    public static void fetch(final RootStage rootStage, final Runnable onSuccess, final Runnable onSessionError) {
        SaleReq instance = new SaleReq();
        instance.code = rootStage.gameData.coreData.code;
        instance.targetType = rootStage.environment.getOS();

        String url = "https://app.game-api.example/c/campaign/sale";
        Sale api = new Sale(url, instance, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(final SaleRes response) {
                super.onSuccess(response);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.gameData.sessionData.sale = response;
                        onSuccess.run();
                    }
                });
            }

            @Override
            public void onFailure(int status, byte[] rawBytes) {
                super.onFailure(status, rawBytes);
                onSessionError.run();
            }
        };
        rootStage.connectionManager.post(api);
    }

    public static boolean hasSale(final GameData gameData, final long nowInMilliSec) {
        // The dates are in seconds. The end gets one extra minute and is exclusive: startDate 1000
        // and endDate 2000 give the range from 1,000,000 up to 2,060,000 ms, so 2,050,000 ms is
        // still within the sale.
        long start = TimeUnit.SECONDS.toMillis(gameData.sessionData.sale.startDate);
        long end = TimeUnit.SECONDS.toMillis(gameData.sessionData.sale.endDate) + 60000L;
        return start <= nowInMilliSec && nowInMilliSec < end;
    }

    @Deprecated
    public static boolean shouldShowSaleDialogInShop(final GameData gameData, final long nowInMilliSec, final TimeZone tz) {
        return false;
    }

    /**
     * Requires a tutorial_progress of at least 100 and an active sale; the final answer comes from
     * UserDataManager.isAnnouncement with key 4 and the current date formatted in tz.
     */
    public static boolean shouldShowSaleDialogInFarm(final GameData gameData, final long nowInMilliSec, final TimeZone tz) {
        if (gameData.coreData.tutorial_progress < 100) {
            return false;
        }

        if (!hasSale(gameData, nowInMilliSec)) {
            return false;
        }
        int nowDate = DatetimeUtils.formatDateInt(tz, nowInMilliSec);
        return UserDataManager.isAnnouncement(gameData, 4, nowDate);
    }

    /**
     * The shop and farm variants write separate fields, so each dialog keeps its own last sale id
     * and time; both also flag isModifySaveData.
     */
    public static void updateLastShowDialogInShop(final GameData gameData, final long nowInMilliSec) {
        gameData.userData.saleData.lastShowIdInShop = gameData.sessionData.sale.saleId;
        gameData.userData.saleData.lastShowDialogInShop = nowInMilliSec;
        gameData.sessionData.isModifySaveData = true;
    }

    public static void updateLastShowDialogInFarm(final GameData gameData, final long nowInMilliSec) {
        gameData.userData.saleData.lastShowIdInFarm = gameData.sessionData.sale.saleId;
        gameData.userData.saleData.lastShowDialogInFarm = nowInMilliSec;
        gameData.sessionData.isModifySaveData = true;
    }
}
