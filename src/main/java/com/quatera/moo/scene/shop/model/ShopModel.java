/*
 * Builds the shop's tab and item models from static shop data and the player's data. The
 * constructor makes a ShopTabModel for each unlocked tab type, picks the tab to open from session
 * data or an active tutorial step, and counts "new" badges. It then wraps every Shop entry in a
 * ShopItemModel, files it under the storage tab, its selling tab or both, and sorts each tab. The
 * selected tab is shared state: setCurrentTab writes its index back to session data, so the next
 * ShopModel opens the same tab.
 */
package com.quatera.moo.scene.shop.model;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.logic.DebugLogic;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.shop.ShopLogic;

import java.util.Comparator;
import java.util.TimeZone;

public class ShopModel {

    /**
     * Keyed by TabType.tabNumber, not by index; locked tab types get no entry, so a lookup here
     * can return null.
     */
    public final IntMap<ShopTabModel> tabs = new IntMap<>(7);

    private ShopTabModel currentTab;
    private final GameData gameData;

    public ShopModel(GameData gameData) {
        this.gameData = gameData;
        for (ShopTabModel.TabType tabType : ShopTabModel.TabType.values()) {
            ShopTabModel tab = new ShopTabModel(gameData, tabType);
            if (!tab.isLocked()) {
                tabs.put(tabType.tabNumber, tab);
                // Session data stores the tab's index, which differs from its key: manmade has
                // tabNumber 2 but index 1.
                if (tab.type.index == gameData.sessionData.shopTab) {
                    currentTab = tab;
                }
            }
        }

        // Tutorial steps run after the loop, so they override the tab remembered in session data.
        if (isHatakeTutorial()) {
            currentTab = tabs.get(ShopTabModel.TabType.storage.tabNumber);
        } else if (isCollaboDecoTutorial()) {
            currentTab = tabs.get(ShopTabModel.TabType.manmade.tabNumber);
        }

        final ShopTabModel storageTabModel = tabs.get(ShopTabModel.TabType.storage.tabNumber);
        // newステータスは所持数がある時だけ表示
        gameData.userData.new_decos.forEach(shopId -> {
            if (UserDataManager.getStorage(gameData, shopId) > 0) {
                storageTabModel.newCount++;
            }
        });
        final ShopTabModel squareDecoTab = tabs.get(ShopTabModel.TabType.square.tabNumber);
        if (squareDecoTab != null) {
            // Unlike the storage tab, the square tab counts every entry in new_square_decos
            // without checking stored amounts.
            squareDecoTab.newCount = gameData.userData.new_square_decos.size();
        }

        ShopTabModel debugTab = tabs.get(ShopTabModel.TabType.debug.tabNumber);
        DebugLogic.setupShopDebugTab(gameData, debugTab);
        Array<Shop> shops = ShopHolder.INSTANCE.findAll();
        for (Shop shop : shops) {
            // Clearing an item's new icon lowers the new count of whichever tab is current at that
            // moment.
            ShopItemModel shopItemModel = new ShopItemModel(gameData, shop) {
                @Override
                public void onRemoveNewIcon() {
                    super.onRemoveNewIcon();
                    currentTab.newCount--;
                }
            };
            // Stored items can also be added to their selling tab below, so one model object can
            // sit in two tabs.
            if (shopItemModel.status == ShopItemModel.Status.storage) {
                storageTabModel.items.add(shopItemModel);
            }
            if (isSelling(shopItemModel)) {
                ShopTabModel tabModel = tabs.get(shop.tab_number);
                if (tabModel != null) {
                    tabModel.items.add(shopItemModel);
                    if (shopItemModel.isNew(gameData)) {
                        tabModel.newCount++;
                    }
                }
            }
        }
        tabs.forEach(entry -> {
            ShopTabModel tabModel = entry.value;
            // Sorts by shop.orders ascending, except that the entry with id 10001 is moved to the
            // front.
            tabModel.items.sort(new Comparator<ShopItemModel>() {
                @Override
                public int compare(ShopItemModel o1, ShopItemModel o2) {
                    if (o1.shop.id == 10001) return -1;
                    if (o2.shop.id == 10001) return 1;
                    return o1.shop.orders - o2.shop.orders;
                }
            });
        });
    }

    public ShopTabModel getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(ShopTabModel currentTab) {
        this.currentTab = currentTab;
        // Stores the index so that the next time the shop opens, this tab is selected again.
        gameData.sessionData.shopTab = currentTab.type.index;
    }

    /**
     * An item is listed for sale only with a nonzero sell flag, a nonzero tab number and a passing
     * level check.
     */
    private boolean isSelling(ShopItemModel shopItemModel) {
        return shopItemModel.shop.sell_flag != 0
                && shopItemModel.shop.tab_number != 0
                && shopItemModel.canShowLevel();
    }

    /**
     * True for tutorial steps 80 and 81 only; step 82 and above fall through.
     */
    private boolean isHatakeTutorial() {
        return gameData.coreData.tutorial_progress >= 80 && gameData.coreData.tutorial_progress < 82;
    }

    private boolean isCollaboDecoTutorial() {
        return gameData.coreData.tutorial_progress >= 90 && gameData.coreData.tutorial_progress < 92;
    }

    public boolean shouldShowRewardBannerDialog(TimeZone timeZone) {
        final long now = System.currentTimeMillis();
        return ShopLogic.shouldShowRewardBanner(gameData, timeZone, now);
    }
}
