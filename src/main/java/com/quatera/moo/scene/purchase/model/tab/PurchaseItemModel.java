/*
 * Wraps one purchasable or tradeable entry for the purchase screen: a Type, a PurchaseEntity that
 * supplies id, art and prices, and two display flags. The constructor leaves both flags false, and
 * the tab item builders in this package set them after construction. Purchase checks combine the
 * IAP flag with the session token status. The ruby shortfall compares the entity's price against
 * the player's ruby balance.
 */
package com.quatera.moo.scene.purchase.model.tab;

import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Home;
import com.quatera.moo.entity.staticdata.HomeBg;
import com.quatera.moo.entity.staticdata.HomeBgHolder;
import com.quatera.moo.entity.staticdata.HomeHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.logic.FirstPurchaseCampaignManager;
import com.quatera.moo.scene.purchase.layout.TicketTradeType;
import com.quatera.moo.scene.purchase.model.PurchaseEntity;

/**
 * 購入カード/ティッケット交換カードのモデル
 */
public class PurchaseItemModel {
    private final GameData gameData;
    public final Type type;
    public final PurchaseEntity entity;

    /**
     * Set by the tab builders from IapManager.canMakePayment(); it stays false for entries whose
     * builder never sets it, such as shell entries.
     */
    boolean iapAvailability;

    /**
     * Turns on the larger display treatment; the builders set it for ruby image ids 4 to 6 and for
     * shell ids 4 to 6.
     */
    boolean largeEffect = false;


    public PurchaseItemModel(GameData gameData, Type type, PurchaseEntity entity) {
        this.gameData = gameData;
        this.type = type;
        this.entity = entity;
    }

    /**
     * Positive when the player lacks ruby: a price of 30 with 12 held gives 18. Zero or negative
     * means the balance covers the price. Ruby-tab entries report a price of 0, so for them the
     * result is minus the balance.
     */
    public int calcShortRubyCount() {
        return entity.getPrice() - gameData.coreData.ruby;
    }

    public boolean isLargeEffect() {
        return largeEffect;
    }

    public boolean isIapAvailable() {
        return iapAvailability;
    }

    /**
     * Needs both IAP support and token status 2. Any other token status is what the ruby tab
     * treats as under transfer, so the two checks agree.
     */
    public boolean canPurchase() {
        return isIapAvailable() && gameData.sessionData.tokenStatus == 2;
    }

    /**
     * Only ruby entries consult the first-purchase campaign; every other type reports none.
     */
    public boolean hasFirstPurchaseCampaign() {
        switch (type) {
            case RUBY:
                return FirstPurchaseCampaignManager.hasCampaign(gameData);
            default:
                return false;
        }
    }

    /**
     * Chooses the static table by the trade type's material and looks up id there. It picks the
     * Japanese text only for Lang.JA and English for any other language. ITEM and any unlisted
     * material return an empty string without a lookup.
     */
    public String getPopupText(TicketTradeType tradeType, int id, Lang lang) {
        String popupText;
        switch (tradeType.material) {
            case HOME:
                Home home = HomeHolder.INSTANCE.findById(id);
                popupText = (lang == Lang.JA) ? home.popup_text_ja : home.popup_text_en;
                break;
            case HOME_BG:
                HomeBg homeBg = HomeBgHolder.INSTANCE.findById(id);
                popupText = (lang == Lang.JA) ? homeBg.popup_text_ja : homeBg.popup_text_en;
                break;
            case ITEM:
                popupText = "";
                break;
            case DECO:
                Shop shop = ShopHolder.INSTANCE.findById(id);
                popupText = (lang == Lang.JA) ? shop.popup_text_ja : shop.popup_text_en;
                break;
            default:
                popupText = "";
                break;
        }
        return popupText;
    }

    /**
     * Kinds of entry. getName gives a localized label for RUBY and SHELL and an empty string for
     * every other kind.
     */
    public enum Type {
        RUBY {
            public String getName() {
                return LocalizeHolder.INSTANCE.getText("w_ruby", "");
            }
        },
        SHELL {
            public String getName() {
                return LocalizeHolder.INSTANCE.getText("w_shell", "");
            }
        },
        TICKET_TRADE {
            public String getName() {
                return "";
            }
        },
        WELCOME {
            public String getName() {
                return "";
            }
        },
        LIMITED_PACKAGE {
            public String getName() {
                return "";
            }
        },
        SP_TICKET {
            public String getName() {
                return "";
            }
        },
        ;

        abstract public String getName();
    }
}
