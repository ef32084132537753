/*
 * Builds the shop screen's state when it is constructed: the active campaign, the tabs the player
 * has opened, and the current tab. Campaign and tab set are computed once in the constructor and
 * do not follow later changes. It also decides whether to show the first-purchase dialog and
 * formats the end dates of sale and bonus campaigns.
 */
package com.quatera.moo.scene.purchase.model;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.logic.DatetimeUtils;
import com.quatera.moo.logic.FirstPurchaseCampaignManager;
import com.quatera.moo.logic.PurchaseBonusManager;
import com.quatera.moo.logic.SaleManager;
import com.quatera.moo.scene.purchase.model.tab.PurchaseTabModel;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class PurchaseModel {
    private final Environment environment;
    private final GameData gameData;
    public final Campaign campaign;
    public final Array<PurchaseTabModel> tabs;
    public PurchaseTabModel currentTab;

    public PurchaseModel(Environment environment, GameData gameData) {
        this.environment = environment;
        this.gameData = gameData;
        // Computed once per model; a sale takes precedence over a purchase bonus when both run at
        // the same time.
        this.campaign = getCampaign();
        final PurchaseTabModel.TabType[] types = PurchaseTabModel.TabType.values();
        // An ordered array sized for every tab type, so the opened tabs keep the enum order.
        this.tabs = new Array<>(true, types.length, PurchaseTabModel.class);
        for(PurchaseTabModel.TabType type: types) {
            if(type.isOpened(gameData)) {
                tabs.add(new PurchaseTabModel(gameData, type));
            }
        }
        // At least one tab type must be open for the player; with none, Array.get throws on the
        // empty array.
        this.currentTab = tabs.get(0);
        for(PurchaseTabModel tab: tabs) {
            tab.setUpItems(environment.getIapManager());
        }
    }

    private Campaign getCampaign() {
        Campaign campaign = Campaign.none;
        long now = System.currentTimeMillis();
        // Both checks use the same now, so sale and bonus are judged at one instant.
        if(SaleManager.hasSale(gameData, now)) {
            campaign = Campaign.sale;
        } else if(PurchaseBonusManager.hasPurchaseBonus(gameData, now)) {
            campaign = Campaign.bonus;
        }
        return campaign;
    }

    public boolean shouldShowFirstPurchaseDialog() {
        long now = System.currentTimeMillis();
        boolean result = FirstPurchaseCampaignManager.shouldShowFirstPurchaseDialogInShop(gameData, environment.getTimeZone(), now);
        if(result) {
            // Showing is recorded on every true result, so each call that returns true counts as a
            // display for the next check.
            FirstPurchaseCampaignManager.updateLastShowDialogInShop(gameData, now);
        }
        return result;
    }

    @Deprecated
    public boolean shouldShowSaleDialog() {
        return false;
    }

    @Deprecated
    public boolean shouldShowPurchaseBonusDialog() {
        return false;
    }

    public String formatSaleEndDate(TimeZone timeZone) {
        // The end date is stored in seconds and is converted to milliseconds for the formatter,
        // for example 1000 becomes 1000000.
        final long epochMilli = TimeUnit.SECONDS.toMillis(gameData.sessionData.sale.endDate);
        return DatetimeUtils.formatDateAsMilliSec("MM/dd HH:mm", timeZone, epochMilli);
    }

    public String formatBonusEndDate(TimeZone timeZone) {
        final long epochMilli = TimeUnit.SECONDS.toMillis(gameData.sessionData.purchaseBonus.endDate);
        return DatetimeUtils.formatDateAsMilliSec("MM/dd HH:mm", timeZone, epochMilli);
    }

    public enum Campaign {
        none,
        sale,
        bonus
    }

}
