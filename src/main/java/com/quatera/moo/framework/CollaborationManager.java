/*
 * Platform hook for a collaboration check, plus shared logic that grants a collaboration coupon.
 * The logic posts a local info entry that rewards one deco taken from the configured shop item. It
 * then records the collaboration name as received and flags the save data as changed.
 */
package com.quatera.moo.framework;

import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.logic.InfoManager;

public interface CollaborationManager {
    final String PETER = "peter";

    void checkPeter();

    public static class Logic {
        public static void addCollaborationCoupon(final GameData gameData, final String name) {
            final int decoId = SettingHolder.INSTANCE.getSetting().cross_promo_deco_id;
            final Shop shop = ShopHolder.INSTANCE.findById(decoId);
            final InfoData info = new InfoData();
            info.type = InfoData.Type.COLLABORATION;
            // The id is built from the name, so each collaboration name gets its own entry id.
            info.id = "collaboration_" + name;
            info.title = LocalizeHolder.INSTANCE.getText("cross_promo1", "");
            info.note = LocalizeHolder.INSTANCE.getText("cross_promo2", "");
            info.rewardType = InfoData.RewardType.DECO;
            info.rewardId = shop.id;
            info.rewardCount = 1;
            // Creation time is stored in whole seconds since the epoch.
            info.createDateTime = System.currentTimeMillis() / 1000;
            info.limitDateTime = 0;
            InfoManager.addLocalInfoData(gameData, info);
            enableCollaborationReceived(gameData, name);
        }

        private static void enableCollaborationReceived(final GameData gameData, final String name) {
            // This runs only after the info entry is added, and the flag records that userData
            // changed.
            gameData.userData.collaboration.add(name);
            gameData.sessionData.isModifySaveData = true;
        }
    }
}
