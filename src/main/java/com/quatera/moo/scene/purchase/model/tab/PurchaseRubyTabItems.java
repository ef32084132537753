/*
 * Builds the ruby tab's item list each time setup runs, in a fixed order: SP tickets the player
 * holds, purchasable limited-time packages, at most one welcome package, then the ruby products
 * sorted by their orders field. Each entry is an anonymous PurchaseEntity that closes over
 * gameData and the IAP flag captured at setup. Its price text therefore switches between a
 * localized unavailable message and the store price string from the session. Ruby selection swaps
 * in sale rubies while a sale runs, and a purchase-bonus threshold marks rubies as bonus entries.
 */
package com.quatera.moo.scene.purchase.model.tab;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.quatera.moo.api.campaign.model.BonusRes;
import com.quatera.moo.api.limitedpackage.model.LimitedPackage;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.remotedata.Ruby;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.iap.IapManager;
import com.quatera.moo.logic.PurchaseBonusManager;
import com.quatera.moo.logic.SPTicketManager;
import com.quatera.moo.logic.SaleManager;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.logic.WelcomePackageManager;
import com.quatera.moo.scene.purchase.layout.TicketTradeType;
import com.quatera.moo.scene.purchase.model.PurchaseEntity;
import com.quatera.moo.scene.purchase.spticket.model.SPTicketModel;

import java.util.Comparator;

public class PurchaseRubyTabItems implements PurchaseTabItems {

    private final GameData gameData;

    PurchaseRubyTabItems(GameData gameData) {
        this.gameData = gameData;
    }

    @Override
    public Array<PurchaseItemModel> setup(IapManager iapManager) {
        // Read once, so every entry built in this call shares the same availability; a later
        // change needs another setup.
        boolean iapAvailability = iapManager.canMakePayment();
        Logger.debug("iapManager.canMakePayment() " + iapAvailability);

        // Ordered array; the order of the adds below is the display order.
        Array<PurchaseItemModel> items = new Array<>(true, 128, PurchaseItemModel.class);

        // One timestamp is shared by the welcome, bonus and sale checks, so they all judge the
        // same moment.
        long now = System.currentTimeMillis();
        // add SPTicket items
        for (SPTicketModel spticket : SPTicketManager.getEnabledSPTickets(gameData.sessionData)) {
            // Only tickets with a positive warehouse count are listed; a count of zero hides the
            // ticket.
            if (WarehouseManager.getWarehouse(gameData, spticket.itemId) > 0) {
                PurchaseItemModel ticketModel = createSPTicketPurchaseModel(iapAvailability, spticket);
                items.add(ticketModel);
            }
        }
        // add LimitedPackage items
        for (LimitedPackage pack : WelcomePackageManager
                .getPurchasableLimitedTimePackages(gameData.sessionData)) {
            PurchaseItemModel packModel = createLimitedPackagePurchaseModel(iapAvailability, pack);
            items.add(packModel);
        }
        // add WelcomePackage item
        WelcomePackageManager.Type type = WelcomePackageManager
                .getActiveType(gameData, now, iapManager);
        if (type != WelcomePackageManager.Type.none) {
            PurchaseItemModel welcomeModel = createWelcomePackagePurchaseModel(iapAvailability, type);
            // The welcome factory doesn't set the flag itself, so without this line the entry
            // would report IAP as unavailable.
            welcomeModel.iapAvailability = iapAvailability;
            items.add(welcomeModel);
        }

        // Returns -1 when no bonus applies, which turns off isPurchaseBonus for every ruby.
        int bonusOrder = getBonusOrder(now);
        for (Ruby ruby : selectRubies(gameData, now)) {
            // add Ruby item
            PurchaseItemModel rubyModel = createRubyPurchaseModel(iapAvailability, bonusOrder, ruby);
            // The ruby factory doesn't set the flag either; the default false would make
            // canPurchase fail.
            rubyModel.iapAvailability = iapAvailability;
            // Image ids 4, 5 and 6 get the large effect. Image id 7 renders as ruby-6 but does not
            // get the flag.
            rubyModel.largeEffect = ruby.image_id == 4 || ruby.image_id == 5 || ruby.image_id == 6;
            items.add(rubyModel);
        }
        return items;
    }

    /**
     * Builds an SP ticket entry keyed by the ticket's item id, with a fixed icon. Amount and price
     * are 0; the shown price comes only from getPriceText.
     */
    private PurchaseItemModel createSPTicketPurchaseModel(final boolean iapAvailability,
            final SPTicketModel spTicketModel) {
        PurchaseItemModel ticketModel = new PurchaseItemModel(gameData,
                PurchaseItemModel.Type.SP_TICKET, new PurchaseEntity() {
            @Override
            public int getId() {
                return spTicketModel.itemId;
            }

            @Override
            public String getImageName() {
                return "ruby-spticket";
            }

            @Override
            public String getAtlasName() {
                return "image/money.txt";
            }

            @Override
            public int getAmount() {
                return 0;
            }

            @Override
            public int getPrice() {
                return 0;
            }

            @Override
            public String getPriceText() {
                // If IAP is unavailable or the token status is anything but 2, the entry shows the
                // localized sh_text21 text instead of a store price.
                boolean invalidToken = !iapAvailability || isUnderTransfer();
                if (invalidToken) {
                    return LocalizeHolder.INSTANCE.getText("sh_text21");
                } else {
                    // Looks up the session's store price strings by product id, falling back to an
                    // empty string when none is stored.
                    return gameData.sessionData.priceStrings.get(getProductId(), "");
                }
            }

            @Override
            public String getProductId() {
                return "";
            }

            @Override
            public boolean isSale() {
                return false;
            }

            @Override
            public boolean isPurchaseBonus() {
                return false;
            }

            @Override
            public TicketTradeType getTradeType() {
                // Trade types belong only to ticket trade entries, so callers must not ask an SP
                // ticket for one.
                throw new UnsupportedOperationException("TicketTradeType is invalid");
            }
        });
        ticketModel.iapAvailability = iapAvailability;
        return ticketModel;
    }

    /**
     * Same shape as the SP ticket entry, keyed by the package id and using the limited-pack icon.
     */
    private PurchaseItemModel createLimitedPackagePurchaseModel(final boolean iapAvailability,
            final LimitedPackage limitedPackage) {
        PurchaseItemModel limitedPackageModel = new PurchaseItemModel(gameData,
                PurchaseItemModel.Type.LIMITED_PACKAGE, new PurchaseEntity() {
            @Override
            public int getId() {
                return limitedPackage.id;
            }

            @Override
            public String getImageName() {
                return "ruby-limitedpack";
            }

            @Override
            public String getAtlasName() {
                return "image/money.txt";
            }

            @Override
            public int getAmount() {
                return 0;
            }

            @Override
            public int getPrice() {
                return 0;
            }

            @Override
            public String getPriceText() {
                boolean invalidToken = !iapAvailability || isUnderTransfer();
                if (invalidToken) {
                    return LocalizeHolder.INSTANCE.getText("sh_text21");
                } else {
                    return gameData.sessionData.priceStrings.get(getProductId(), "");
                }
            }

            @Override
            public String getProductId() {
                return "";
            }

            @Override
            public boolean isSale() {
                return false;
            }

            @Override
            public boolean isPurchaseBonus() {
                return false;
            }

            @Override
            public TicketTradeType getTradeType() {
                throw new UnsupportedOperationException("TicketTradeType is invalid");
            }
        });
        limitedPackageModel.iapAvailability = iapAvailability;
        return limitedPackageModel;
    }

    /**
     * Welcome entry keyed by the package type's value; unlike the other factories, it leaves
     * iapAvailability for the caller to set.
     */
    private PurchaseItemModel createWelcomePackagePurchaseModel(final boolean iapAvailability,
            final WelcomePackageManager.Type type) {
        return new PurchaseItemModel(gameData, PurchaseItemModel.Type.WELCOME,
                new PurchaseEntity() {
                    @Override
                    public int getId() {
                        return type.value;
                    }

                    @Override
                    public String getImageName() {
                        // limited1 and limited2 get their own art; every other type falls back to
                        // the base welcome pack image.
                        switch (type) {
                            case limited1:
                                return "ruby-welcomepack2";
                            case limited2:
                                return "ruby-welcomepack3";
                            default:
                                return "ruby-welcomepack";
                        }
                    }

                    @Override
                    public String getAtlasName() {
                        return "image/money.txt";
                    }

                    @Override
                    public int getAmount() {
                        return 0;
                    }

                    @Override
                    public int getPrice() {
                        return 0;
                    }

                    @Override
                    public String getPriceText() {
                        boolean invalidToken = !iapAvailability || isUnderTransfer();
                        if (invalidToken) {
                            return LocalizeHolder.INSTANCE.getText("sh_text21");
                        } else {
                            return gameData.sessionData.priceStrings.get(getProductId(),
                                    "");
                        }
                    }

                    @Override
                    public String getProductId() {
                        // The product id depends on session data, so it is resolved on each call
                        // rather than when the entry is built.
                        return type.getProductId(gameData.sessionData);
                    }

                    @Override
                    public boolean isSale() {
                        return false;
                    }

                    @Override
                    public boolean isPurchaseBonus() {
                        return false;
                    }

                    @Override
                    public TicketTradeType getTradeType() {
                        throw new UnsupportedOperationException("TicketTradeType is invalid");
                    }
                });
    }

    private PurchaseItemModel createRubyPurchaseModel(final boolean iapAvailability,
            final int bonusOrder, final Ruby ruby) {
        // Computed once per ruby and captured by the entry: index 0 is the atlas and index 1 the
        // icon.
        final String[] assetsNames = getRubyAssetNames(ruby);
        return new PurchaseItemModel(gameData, PurchaseItemModel.Type.RUBY,
                new PurchaseEntity() {
                    @Override
                    public int getId() {
                        return ruby.id;
                    }

                    @Override
                    public String getImageName() {
                        return assetsNames[1];
                    }

                    @Override
                    public String getAtlasName() {
                        return assetsNames[0];
                    }

                    @Override
                    public int getAmount() {
                        // Shows the total the player receives, free plus paid currency; for
                        // example, 100 free and 20 paid displays 120.
                        return ruby.virtual_currency_free + ruby.virtual_currency_paid;
                    }

                    @Override
                    public int getPrice() {
                        return 0;
                    }

                    @Override
                    public String getPriceText() {
                        boolean invalidToken = !iapAvailability || isUnderTransfer();
                        if (invalidToken) {
                            return LocalizeHolder.INSTANCE.getText("sh_text21");
                        } else {
                            return gameData.sessionData.priceStrings.get(ruby.product_id, "");
                        }
                    }

                    @Override
                    public String getProductId() {
                        return ruby.product_id;
                    }

                    @Override
                    public boolean isSale() {
                        // Any nonzero sale_id marks the entry as a sale product.
                        return ruby.sale_id != 0;
                    }

                    @Override
                    public boolean isPurchaseBonus() {
                        // The bonus covers the bonus ruby and every ruby with a higher orders
                        // value. With bonusOrder 3, rubies with orders 3, 4 and 5 are flagged and
                        // orders 2 is not.
                        return bonusOrder >= 0 && ruby.orders >= bonusOrder;
                    }

                    @Override
                    public TicketTradeType getTradeType() {
                        throw new UnsupportedOperationException("TicketTradeType is invalid");
                    }
                });
    }

    /**
     * Token status 2 is the only ready state; canPurchase uses the same test.
     */
    private boolean isUnderTransfer() {
        return gameData.sessionData.tokenStatus != 2;
    }

    /**
     * Turns the session's purchase bonus into a threshold: the orders value of the bonus product's
     * ruby. This applies only when that ruby exists and PurchaseBonusManager reports a bonus
     * active at now; otherwise the result is -1.
     */
    private int getBonusOrder(long now) {
        BonusRes bonus = gameData.sessionData.purchaseBonus;
        int bonusOrder = -1;
        Ruby ruby = gameData.sessionData.rubyHolder.findByProductId(bonus.productId);
        if (ruby != null && PurchaseBonusManager.hasPurchaseBonus(gameData, now)) {
            bonusOrder = ruby.orders;
        }
        return bonusOrder;
    }

    private String[] getRubyAssetNames(Ruby ruby) {
        String atlasFilename = "image/money.txt";
        String iconName;
        // Ruby id 1 borrows the common money icon from the common atlas. Other rubies use
        // money-atlas art chosen by image_id and capped at 6, so image id 9 maps to ruby-6.
        if (ruby.id == 1) {
            iconName = "common_icon_money2";
            atlasFilename = "image/common.txt";
        } else {
            iconName = "ruby-" + ((ruby.image_id < 6) ? ruby.image_id : 6);
        }
        return new String[]{atlasFilename, iconName};
    }

    /**
     * Static and package-private, so it depends only on gameData and the given time.
     */
    static Array<Ruby> selectRubies(GameData gameData, long now) {
        Array<Ruby> originRubies = new Array<>(true, 6, Ruby.class);
        // During a sale, the sale rubies listed by the session are added first, then the regular
        // rubies that the sale does not replace.
        if (SaleManager.hasSale(gameData, now)) {
            IntArray notSellRubies = new IntArray(false, 6);
            for (String productId : gameData.sessionData.sale.productIdList) {
                Ruby ruby = gameData.sessionData.rubyHolder.findByProductId(productId);
                // A product id with no matching ruby is logged and skipped instead of failing the
                // whole tab.
                if (ruby == null) {
                    Logger.debug("Invalid product_id for sale. product_id:" + productId);
                    continue;
                }
                originRubies.add(ruby);
                // Records the regular ruby being replaced as the sale ruby's id minus 5; a sale
                // ruby with id 7 blocks the regular ruby with id 2.
                notSellRubies.add(ruby.id - 5);
            }

            // 通常時には存在しているセール中の以下のルビーアイテムがセール外のデータを差し替えるように生成する
            for (Ruby ruby : gameData.sessionData.rubyHolder.findAll()) {
                // Keeps only non-sale rubies not blocked above, so sale rubies missing from the
                // session's list never appear.
                if (ruby.sale_id == 0 && !notSellRubies.contains(ruby.id)) {
                    originRubies.add(ruby);
                }
            }
        } else {
            Array<Ruby> rubies = gameData.sessionData.rubyHolder.findAll();
            for (Ruby ruby : rubies) {
                // Without a sale, every ruby with sale_id 0 is shown.
                if (ruby.sale_id == 0) {
                    originRubies.add(ruby);
                }
            }
        }

        // Sorts ascending by orders, which merges the sale and regular rubies into one sequence
        // whatever order they were added in.
        originRubies.sort(new Comparator<Ruby>() {
            public int compare(Ruby o1, Ruby o2) {
                return o1.orders - o2.orders;
            }
        });
        return originRubies;
    }

}
