/*
 * Runs the first-purchase campaign. The campaign is open while the player's level is at most
 * first_buy_reward_lv_max and the purchase flag is unset; during that time dialogs may be shown in
 * the shop or the farm, gated by an announcement check for the current date. Once a charge is
 * recorded, checkFirstPurchase posts a local reward message for the configured decoration and sets
 * the flag, which closes the campaign.
 */
package com.quatera.moo.logic;

import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.Setting;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;

import java.util.TimeZone;

public class FirstPurchaseCampaignManager {
    private FirstPurchaseCampaignManager() {
    }

    public static void checkFirstPurchase(GameData gameData) {
        Setting setting = SettingHolder.INSTANCE.getSetting();
        if(gameData.coreData.lv <= setting.first_buy_reward_lv_max && !gameData.userData.firstPurchase.purchased) {
            // If no charge has been recorded yet (last_charge is 0), the campaign stays open and
            // nothing is posted.
            if(gameData.localSaveData.last_charge == 0) {
                return;
            }

            Shop rewardShop = ShopHolder.INSTANCE.findById(setting.first_buy_reward_deco_id);
            InfoData infoData = new InfoData();
            infoData.type = 6;
            infoData.id = "first_purchased";
            infoData.title = LocalizeHolder.INSTANCE.getText("1st_text5");
            infoData.note = LocalizeHolder.INSTANCE.getText("1st_text6", rewardShop.getName(gameData.sessionData.lang));
            infoData.rewardType = 6;
            infoData.rewardId = rewardShop.id;
            infoData.rewardCount = 1;
            // The creation time is in whole seconds, unlike the millisecond values passed to the
            // other methods of this class.
            infoData.createDateTime = System.currentTimeMillis() / 1000;
            infoData.limitDateTime = 0;
            InfoManager.addLocalInfoData(gameData, infoData);

            // Setting the flag after posting the message makes this a one-time grant, because this
            // method and hasCampaign both stop acting once purchased is true.
            enableFirstPurchased(gameData);
        }
    }

    public static void enableFirstPurchased(GameData gameData) {
        gameData.userData.firstPurchase.purchased = true;
        gameData.sessionData.isModifySaveData = true;
    }

    public static boolean hasCampaign(GameData gameData) {
        final Setting setting = SettingHolder.INSTANCE.getSetting();
        return gameData.coreData.lv <= setting.first_buy_reward_lv_max && !gameData.userData.firstPurchase.purchased;
    }

    public static boolean shouldShowFirstPurchaseDialogInShop(GameData gameData, TimeZone timeZone, long currentMillis) {
        if(!hasCampaign(gameData)) {
            return false;
        }

        int currentDate = DatetimeUtils.formatDateInt(timeZone, currentMillis);
        if(!UserDataManager.isAnnouncement(gameData, 1, currentDate)) {
            return false;
        }

        return true;
    }

    /**
     * The farm dialog also needs the tutorial finished and level 3 or more, on top of the open
     * campaign and the same announcement check the shop uses.
     */
    public static boolean shouldShowFirstPurchaseDialogInFarm(GameData gameData, TimeZone timeZone, long currentMillis) {
        boolean canShowFarm = gameData.coreData.tutorial_progress >= 100
                && gameData.coreData.lv >= 3 && hasCampaign(gameData);
        if(!canShowFarm) {
            return false;
        }

        int currentDate = DatetimeUtils.formatDateInt(timeZone, currentMillis);
        if(!UserDataManager.isAnnouncement(gameData, 1, currentDate)) {
            return false;
        }

        return true;
    }

    /**
     * Stores a millisecond timestamp and marks the save data as modified so the change is written.
     */
    public static void updateLastShowDialogInShop(GameData gameData, long currentMillis) {
        gameData.userData.firstPurchase.lastShowDialogInShop = currentMillis;
        gameData.sessionData.isModifySaveData = true;
    }

    public static void updateLastShowDialogInFarm(GameData gameData, long currentMillis) {
        gameData.userData.firstPurchase.lastShowDialogInFarm = currentMillis;
        gameData.sessionData.isModifySaveData = true;
    }
}
