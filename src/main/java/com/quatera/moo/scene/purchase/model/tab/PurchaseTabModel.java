/*
 * Holds one purchase-screen tab: its type, a title localized once at construction, and the item
 * list that setUpItems fills. The constructor picks the item builder for the tab type and gives
 * RECYCLE and EXPANSION_ITEM_SHOP an empty builder. items stays empty until setUpItems is called
 * and is rebuilt from scratch on each call. TabType supplies each tab's icon key, fixed index and
 * open rule, and CurrentInfoWindow tracks the single info icon the tab shows.
 */
package com.quatera.moo.scene.purchase.model.tab;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.framework.iap.IapManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.purchase.layout.TicketTradeItem.InfoIcon;

/**
 * タブ毎のタイトルと購入アイテム一覧を保持するモデル。
 */
public class PurchaseTabModel {

    public final TabType type;
    public final String title;
    /**
     * Chosen once by type in the constructor and reused on every setUpItems call.
     */
    private final PurchaseTabItems tabItem;
    /**
     * Filled only by setUpItems, so it is empty after construction.
     */
    public final Array<PurchaseItemModel> items = new Array<>(true, 128, PurchaseItemModel.class);
    public final CurrentInfoWindow currentInfoWindow = new CurrentInfoWindow();

    public PurchaseTabModel(GameData gameData, TabType type) {
        this.type = type;
        this.title = LocalizeHolder.INSTANCE.getText(type.getDefaultTitleLocalizeKey(), "");
        PurchaseTabItems tmpTabItems = null;
        // Every current TabType has a case here, so tabItem is never left null for them.
        switch (type) {
            case RUBY:
                tmpTabItems = new PurchaseRubyTabItems(gameData);
                break;
            case SHELL:
                tmpTabItems = new PurchaseShellTabItems(gameData);
                break;
            case TICKET_TRADE:
                tmpTabItems = new PurchaseTicketTradeTabItems(gameData);
                break;
            case RECYCLE:
            case EXPANSION_ITEM_SHOP:
                // these tabs have no purchase items
                tmpTabItems = new PurchaseTabItems() {
                    @Override
                    public Array<PurchaseItemModel> setup(IapManager iapManager) {
                        return Array.with();
                    }
                };
                break;
        }
        tabItem = tmpTabItems;
    }

    /**
     * Atlas that holds the tab's art; the ruby and shell tabs share the common atlas.
     */
    public String findAtlasName() {
        switch (type) {
            case RUBY:
            case SHELL:
                return "image/common.txt";
            case TICKET_TRADE:
                return "image/recycle.txt";
            case RECYCLE:
                return "image/shop.txt";
            case EXPANSION_ITEM_SHOP:
                return TextureAtlasConstants.ITEM;
            default:
                return null;
        }
    }

    public void setUpItems(IapManager iapManager) {
        // Cleared first so that repeated calls replace the list instead of appending duplicates.
        items.clear();
        items.addAll(tabItem.setup(iapManager));
    }

    /** Keeps at most one info icon shown at a time. */
    public class CurrentInfoWindow {
        /**
         * Never holds more than one icon, because update empties it before adding.
         */
        private final Array<InfoIcon> internalQueue = new Array<>(1);

        /**
         * Hides the previous icon unless it is the same one, then shows and stores the new icon.
         * Passing the current icon again calls onShowIcon again without a hide.
         */
        public void update(final InfoIcon newInfoIcon) {
            if (internalQueue.size == 1) {
                InfoIcon oldInfoIcon = remove();
                if (oldInfoIcon != newInfoIcon) {
                    oldInfoIcon.onHideIcon();
                }
            }
            newInfoIcon.onShowIcon();
            internalQueue.add(newInfoIcon);
        }

        private InfoIcon remove() {
            InfoIcon oldInfoIcon = internalQueue.get(0);
            internalQueue.clear();
            return oldInfoIcon;
        }
    }

    /**
     * Tab kinds, each with a fixed index, a title localization key, an icon key and a rule for
     * whether it is open.
     */
    public enum TabType {
        RUBY(0) {
            String getDefaultTitleLocalizeKey() {
                return "pt_ruby_tab";
            }

            @Override
            public String getIconKey() {
                return "common_icon_money2";
            }

            public boolean isOpened(GameData gameData) {
                return true;
            }
        },
        SHELL(1) {
            String getDefaultTitleLocalizeKey() {
                return "pt_shell_tab";
            }

            @Override
            public String getIconKey() {
                return "common_icon_money1";
            }

            public boolean isOpened(GameData gameData) {
                return true;
            }
        },
        RECYCLE(2) {
            String getDefaultTitleLocalizeKey() {
                return "recycle_text1";
            }

            public String getIconKey() {
                return "shop_icon_recycle";
            }

            // Recycle and ticket trade open under the same user-data condition.
            public boolean isOpened(GameData gameData) {
                return UserDataManager.canUseRecycleAndTicketTrade(gameData);
            }
        },
        TICKET_TRADE(3) {
            String getDefaultTitleLocalizeKey() {
                return "trade_text1";
            }

            public String getIconKey() {
                return "shop_icon_change";
            }

            public boolean isOpened(GameData gameData) {
                return UserDataManager.canUseRecycleAndTicketTrade(gameData);
            }
        },
        EXPANSION_ITEM_SHOP(4) {
            String getDefaultTitleLocalizeKey() {
                return "sh_text8";
            }

            public String getIconKey() {
                return "item10003";
            }

            public boolean isOpened(GameData gameData) {
                // Opens once the level reaches the configured unlock level: with an unlock level
                // of 10, level 10 opens the tab and level 9 does not.
                return gameData.coreData.lv >= SettingHolder.INSTANCE.getSetting().expansion_shop_unlock_lv;
            }
        };

        /**
         * Set explicitly from 0 to 4 in declaration order.
         */
        public final int index;

        TabType(int index) {
            this.index = index;
        }

        abstract String getDefaultTitleLocalizeKey();

        public abstract String getIconKey();

        public abstract boolean isOpened(GameData gameData);
    }
}
