/*
 * Gives the reward banner dialog access to session state: it marks the banner as shown and chooses
 * keys and a text suffix by the session language. Japanese gets a different second key and the
 * "_ja" suffix, and every other language gets the default pair and "_en".
 */
package com.quatera.moo.scene.shop.model;

import com.quatera.moo.entity.GameData;

public class RewardBannerDialogModel {

    private GameData gameData;

    public RewardBannerDialogModel(GameData gameData) {
        this.gameData = gameData;
    }

    public void setRewardBannerShown() {
        // ShopLogic.shouldShowRewardBanner checks this flag, so after this call the banner is not
        // offered again this session.
        gameData.sessionData.rewardBannerShown = true;
    }

    public String[] getKeys() {
        String[] key;
        // Only JA has its own case; every other language falls through to the default key pair.
        switch(gameData.sessionData.lang) {
            case JA:
                key = new String[] {"tapjoy", "appdriver"};
                break;
            default:
                key = new String[] {"tapjoy", "metaps"};
                break;
        }
        return key;
    }

    public String getKeySuffix() {
        String suffix;
        switch (gameData.sessionData.lang) {
            case JA:
                suffix = "_ja";
                break;
            default:
                suffix = "_en";
                break;
        }
        return suffix;
    }

}
