/*
 * Holds the deco id of the first-purchase reward, read once from the settings, and looks up that
 * deco's name in the session language through the shop data.
 */
package com.quatera.moo.scene.purchase.model;

import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;

public class FirstPurchaseCampaignModel {
    private final GameData gameData;
    public final int decoId;

    public FirstPurchaseCampaignModel(GameData gameData) {
        this.gameData = gameData;
        decoId = SettingHolder.INSTANCE.getSetting().first_buy_reward_deco_id;
    }

    public String getDecoName() {
        final Shop deco = ShopHolder.INSTANCE.findById(decoId);
        // An id with no shop entry gives an empty name rather than null.
        return deco == null ? "" : deco.getName(gameData.sessionData.lang);
    }
}
