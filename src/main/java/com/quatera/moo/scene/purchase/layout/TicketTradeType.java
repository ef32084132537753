/*
 * Pairs a rarity with a material kind for a trade entry. Each material carries the localization
 * key of its category name, and an empty key means the name is not shown.
 */
package com.quatera.moo.scene.purchase.layout;

public class TicketTradeType {
    public final Rarity rarity;
    public final Material material;

    public TicketTradeType(Rarity rarity, Material material) {
        this.rarity = rarity;
        this.material = material;
    }

    public enum Rarity {
        SUPER_RARE, RARE, NORMAL
    }

    public enum Material {
        HOME("trade_cate2"),
        HOME_BG("trade_cate2"),
        ITEM(""),
        DECO("trade_cate1"),
        ICON("trade_cate3");

        private final String localizedNameKey;

        Material(String localizedNameKey) {
            this.localizedNameKey = localizedNameKey;
        }

        public String getLocalizedNameKey() {
            return localizedNameKey;
        }

        /**
         * ITEM has an empty key and so returns false; HOME and HOME_BG share trade_cate2.
         */
        public Boolean shouldShowName() {
            return !localizedNameKey.isEmpty();
        }
    }
}
