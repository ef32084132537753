/*
 * A view model for one shop entry that wraps a Shop record and the GameData. The constructor fixes
 * a Status once, and that Status decides the entry's label, icon, colors, click handling, payment
 * and purchase effect. Because status is final, later changes to level, stored copies or farm deco
 * count show only in a newly built model. The Status constants override shared defaults, and the
 * four currency statuses compare the player's holdings with the price to decide whether the player
 * is short. Debug models always get a buyable currency status.
 */
package com.quatera.moo.scene.shop.model;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.moo.constant.Constants;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.scene.farm.EffectLayer;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.shop.ShopCallback;
import com.quatera.moo.scene.shop.ShopItem;

public class ShopItemModel {

    private final GameData gameData;
    public final Shop shop;
    public final Status status;
    private final boolean debug;

    public ShopItemModel(final GameData gameData, final Shop shop, boolean forDebug) {
        this.gameData = gameData;
        this.shop = shop;
        this.debug = forDebug;

        // デバッグ用の場合はStatusに関わらず購入実行可能にする
        this.status = getStatus(gameData);
    }

    /**
     * Package-private shortcut for a normal, non-debug model.
     */
    ShopItemModel(final GameData gameData, final Shop shop) {
        this(gameData, shop, false);
    }

    public boolean isForDebug() {
        return debug;
    }

    /**
     * 新しいかどうかの判定
     */
    public boolean isNew(GameData gameData) {
        // Checks the GameData passed in, not the stored one; an entry is new when its shop id is
        // in the user's new_decos.
        return gameData.userData.new_decos.contains(shop.id);
    }

    /**
     * 大きいかどうかの判定
     */
    public boolean isBig() {
        // A size of 7 or more counts as big.
        return shop.size >= 7;
    }

    /**
     * コラボかどうかの判定
     */
    public boolean isCollaboDeco() {
        return shop.collabo_flag != 0;
    }

    /**
     * 動くかどうかの判定
     */
    public boolean isFunctional() {
        return shop.effect != 0;
    }

    public boolean isForOnlySnowLand() {
        return shop.isForOnlySnowLand();
    }

    public boolean isForOnlyNormalLand() {
        return shop.isForOnlyNormalLand();
    }

    public String getShopName() {
        // The name comes in the current session language.
        return shop.getName(gameData.sessionData.lang);
    }

    /**
     * Each constant supplies its own behaviour for label, icon, colors, clicks, payment and
     * effect. Constants that do not override a method use the defaults at the end of the enum.
     */
    public enum Status {
        ruby {
            @Override
            public TextureAtlas.AtlasRegion getIconRegion(AssetManager assetManager) {
                return assetManager.get("image/common.txt", TextureAtlas.class).findRegion("common_icon_money2");
            }

            @Override
            public Color getLabelColor(GameData gameData, Shop shop) {
                // The label turns SHORT_COLOR when holdings are below the price and stays white
                // otherwise.
                return isShort(gameData, shop) ? SHORT_COLOR : Color.WHITE;
            }

            @Override
            public void onClicked(GameData gameData, ShopItem item, ShopCallback shopCallback) {
                // Unlike the other currencies, being short of ruby goes to its own
                // onClickRubyShort callback.
                if (isShort(gameData, item.model.shop)) {
                    shopCallback.onClickRubyShort(item);
                } else {
                    shopCallback.onDeployNewDeco(item);
                }
            }

            @Override
            public boolean payCost(GameData gameData, Shop shop) {
                // Pays by adding the negative price, tagged with a shop ApiCause that carries the
                // shop id. It returns true without checking the balance; the click handlers check
                // isShort first.
                UserDataManager.addRuby(gameData, -shop.price, new ApiCause(ApiCause.CauseType.SHOP, "id=" + shop.id));
                return true;
            }

            @Override
            public int getPossession(GameData gameData) {
                return gameData.coreData.ruby;
            }

            @Override
            public void showEffect(EffectLayer effectLayer, FarmScene farmScene, Shop shop) {
                // Shows the negative price at screen center, raised by 40.
                effectLayer.showGetRuby(farmScene, -shop.price, RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2 + 40, 0);
            }
        },
        shell {
            @Override
            public TextureAtlas.AtlasRegion getIconRegion(AssetManager assetManager) {
                return assetManager.get("image/common.txt", TextureAtlas.class).findRegion("common_icon_money1");
            }

            @Override
            public Color getLabelColor(GameData gameData, Shop shop) {
                return isShort(gameData, shop) ? SHORT_COLOR : Color.WHITE;
            }

            @Override
            public void onClicked(GameData gameData, ShopItem item, ShopCallback shopCallback) {
                if (isShort(gameData, item.model.shop)) {
                    shopCallback.onClickShort(item);
                } else {
                    shopCallback.onDeployNewDeco(item);
                }
            }

            @Override
            public boolean payCost(GameData gameData, Shop shop) {
                UserDataManager.addShell(gameData, -shop.price, new ApiCause(ApiCause.CauseType.SHOP, "id=" + shop.id));
                return true;
            }

            @Override
            public int getPossession(GameData gameData) {
                return gameData.coreData.shell;
            }

            @Override
            public void showEffect(final EffectLayer effectLayer, FarmScene farmScene, Shop shop) {
                effectLayer.showGetShell(farmScene, -shop.price, RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2 + 40, 0);
            }
        },
        egg {
            // Resolved once, when the enum constant is initialized, as the first item of type EGG.
            private final Item eggItem = ItemHolder.INSTANCE.findByType(Item.ItemType.EGG).first();

            @Override
            public TextureAtlas.AtlasRegion getIconRegion(AssetManager assetManager) {
                TextureAtlas atlas = assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
                // The region name is "item" plus the item id, so id 12 looks up "item12".
                return atlas.findRegion("item" + eggItem.id);
            }

            @Override
            public Color getLabelColor(GameData gameData, Shop shop) {
                return isShort(gameData, shop) ? SHORT_COLOR : Color.WHITE;
            }

            @Override
            public void onClicked(GameData gameData, ShopItem item, ShopCallback shopCallback) {
                if (isShort(gameData, item.model.shop)) {
                    shopCallback.onClickShort(item);
                } else {
                    shopCallback.onDeployNewDeco(item);
                }
            }

            @Override
            public boolean payCost(GameData gameData, Shop shop) {
                // Takes the price, counted in eggs, out of the warehouse.
                WarehouseManager.addWarehouse(gameData, eggItem.id, -shop.price);
                return true;
            }

            @Override
            public int getPossession(GameData gameData) {
                return WarehouseManager.getWarehouse(gameData, eggItem.id);
            }
        },
        goldenEgg {
            private final Item eggItem = ItemHolder.INSTANCE.findByType(Item.ItemType.GOLDEN_EGG).first();

            @Override
            public TextureAtlas.AtlasRegion getIconRegion(AssetManager assetManager) {
                TextureAtlas atlas = assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
                return atlas.findRegion("item" + eggItem.id);
            }

            @Override
            public Color getLabelColor(GameData gameData, Shop shop) {
                return isShort(gameData, shop) ? SHORT_COLOR : Color.WHITE;
            }

            @Override
            public void onClicked(GameData gameData, ShopItem item, ShopCallback shopCallback) {
                if (isShort(gameData, item.model.shop)) {
                    shopCallback.onClickShort(item);
                } else {
                    shopCallback.onDeployNewDeco(item);
                }
            }

            @Override
            public boolean payCost(GameData gameData, Shop shop) {
                WarehouseManager.addWarehouse(gameData, eggItem.id, -shop.price);
                return true;
            }

            @Override
            public int getPossession(GameData gameData) {
                return WarehouseManager.getWarehouse(gameData, eggItem.id);
            }
        },
        /**
         * Uses the default null icon, zero holdings and a payCost that pays nothing. Its label
         * shows the unlock level, so unlocked_lv 15 reads "Lv.15".
         */
        locked {
            @Override
            public String getLabel(GameData gameData, Shop shop) {
                return String.format("Lv.%d", shop.unlocked_lv);
            }

            @Override
            public Color getNameColor() {
                return Color.BLACK;
            }


            @Override
            public void onClicked(GameData gameData, ShopItem item, ShopCallback shopCallback) {
                Logger.debug(String.format("Locked %d %s", item.model.shop.id, item.model.shop.getName(Lang.EN)));
                shopCallback.onClickLocked(item);
            }
        },
        /**
         * A sold-out entry: black name and label and no icon, and clicking reports it through
         * onClickSoldOut.
         */
        limit {
            @Override
            public String getLabel(GameData gameData, Shop shop) {
                return LocalizeHolder.INSTANCE.getText("w_sold_out", "");
            }

            @Override
            public Color getNameColor() {
                return Color.BLACK;
            }

            @Override
            public Color getLabelColor(GameData gameData, Shop shop) {
                return Color.BLACK;
            }

            @Override
            public void onClicked(GameData gameData, ShopItem item, ShopCallback shopCallback) {
                Logger.debug(String.format("Reach deploy limit %d %s", item.model.shop.id, item.model.shop.getName(Lang.EN)));
                shopCallback.onClickSoldOut(item);
            }
        },
        /**
         * The label is the number of stored copies. A click deploys from storage, and the default
         * payCost charges nothing.
         */
        storage {
            @Override
            public String getLabel(GameData gameData, Shop shop) {
                final int storageCount = UserDataManager.getStorage(gameData, shop.id);
                return Integer.toString(storageCount);
            }

            @Override
            public TextureAtlas.AtlasRegion getIconRegion(AssetManager assetManager) {
                return assetManager.get("image/common.txt", TextureAtlas.class).findRegion("shop_icon_box");
            }

            @Override
            public void onClicked(GameData gameData, ShopItem item, ShopCallback shopCallback) {
                shopCallback.onDeployFromStorage(item);
            }
        };

        /**
         * A packed RGBA8888 color used by the currency statuses when the player is short.
         */
        static Color SHORT_COLOR = new Color(0xC02724FF);

        /**
         * By default the label is the plain price; locked, limit and storage replace it.
         */
        public String getLabel(GameData gameData, Shop shop) {
            return Integer.toString(shop.price);
        }

        public TextureAtlas.AtlasRegion getIconRegion(AssetManager assetManager) {
            return null;
        }

        public Color getNameColor() {
            return Color.WHITE;
        }

        public Color getLabelColor(GameData gameData, Shop shop) {
            return Color.WHITE;
        }

        /**
         * Holdings below the price means short. For example, 300 shell against a price of 500 is
         * short. Statuses that do not override getPossession hold 0, so any positive price counts
         * as short for them.
         */
        public final boolean isShort(GameData gameData, Shop shop) {
            return getPossession(gameData) < shop.price;
        }

        /**
         * Returning false tells callers that nothing was charged.
         */
        public boolean payCost(GameData gameData, Shop shop) {
            Logger.debug("Nothing to pay");
            return false;
        }

        public int getPossession(GameData gameData) {
            return 0;
        }

        public void showEffect(EffectLayer effectLayer, FarmScene farmScene, Shop shop) {}

        /**
         * Every constant must implement this, so each status decides how its click is routed.
         */
        public abstract void onClicked(final GameData gameData, final ShopItem item, final ShopCallback shopCallback);
    }

    public boolean isGrayOut() {
        // Only the locked and limit statuses are grayed out.
        return status == Status.locked || status == Status.limit;
    }

    private boolean isLocked(final GameData gameData) {
        return gameData.coreData.lv < shop.unlocked_lv;
    }

    private boolean isLimit() {
        // A purchase_limit of 0 means no limit. Otherwise the entry is at its limit once the farm
        // holds that many of this deco.
        if (shop.purchase_limit != 0) {
            final int count = UserDataManager.getFarmDecoCount(gameData, shop.id);
            return count >= shop.purchase_limit;
        } else {
            return false;
        }
    }

    /**
     * In order of priority: debug, then limit, then stored copies, then locked, then currency. For
     * example, a deco with purchase_limit 1 that is already on the farm gets limit even if copies
     * are in storage. An unknown currency_type gives shell in debug mode and limit otherwise.
     */
    private Status getStatus(final GameData gameData) {
        final Status result;
        if (debug) {
            // デバッグ用の場合は購入可能にする。
            switch (shop.currency_type) {
                case 1:
                    result = Status.ruby;
                    break;
                case 2:
                    result = Status.shell;
                    break;
                case 3:
                    result = Status.egg;
                    break;
                case 4:
                    result = Status.goldenEgg;
                    break;
                default:
                    result = Status.shell;
            }
        } else if (isLimit()) {
            result = Status.limit;
        } else if (UserDataManager.getStorage(gameData, shop.id) > 0) {
            result = Status.storage;
        } else if (isLocked(gameData)) {
            result = Status.locked;
        } else {
            switch (shop.currency_type) {
                case 1:
                    result = Status.ruby;
                    break;
                case 2:
                    result = Status.shell;
                    break;
                case 3:
                    result = Status.egg;
                    break;
                case 4:
                    result = Status.goldenEgg;
                    break;
                default:
                    result = Status.limit;
            }
        }
        return result;

    }

    boolean canShowLevel() {
        // True only for unlock levels that are within MAX_LV and at most one above the player's
        // level; at level 10, entries unlocking at 11 qualify and those at 12 do not.
        return shop.unlocked_lv <= Constants.MAX_LV && shop.unlocked_lv <= gameData.coreData.lv + 1;
    }

    public int getStoragedDecoCount() {
        // Reads the live storage count, which can differ from the status fixed at construction.
        return UserDataManager.getStorage(gameData, shop.id);
    }

    public void onRemoveNewIcon() {
        // Only logs.
        Logger.debug("New icon was removed");
    }

    public String getLabel() {
        // Passes the label to the status fixed at construction.
        return status.getLabel(gameData, shop);
    }
}
