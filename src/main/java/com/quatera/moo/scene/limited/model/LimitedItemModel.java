/*
 * Wraps one Shop record as an entry of a limited-time roulette. Its rarity is fixed once at
 * construction from the record's rare value, and a language-specific rarity icon key and an effect
 * flag are derived from it.
 */
package com.quatera.moo.scene.limited.model;

import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.framework.RootStage;

public class LimitedItemModel {

    public enum Rarity {
        NORMAL,
        RARE,
        SUPER_RARE,
        ;
    }

    public final Shop shop;
    public final Rarity rarity;

    public LimitedItemModel(final Shop shop) {
        this.shop = shop;
        // Must come after the shop assignment, since getRarity reads the shop field.
        this.rarity = getRarity();
    }

    private Rarity getRarity() {
        return getRarity(shop);
    }

    public static Rarity getRarity(Shop shop) {
        return shop.rare == 2 ? Rarity.RARE
                : shop.rare == 3 ? Rarity.SUPER_RARE
                : Rarity.NORMAL;
    }

    public String getRareIconImageKey(RootStage rootStage) {
        final Lang lang = rootStage.gameData.sessionData.lang;
        // NORMAL items get an empty key, and RARE with any language other than JA gets the _en
        // key.
        return rarity == Rarity.RARE ? lang == Lang.JA ? "roulette_popup_rare_ja"
                : "roulette_popup_rare_en"
                : rarity == Rarity.SUPER_RARE ? lang == Lang.JA ? "roulette_popup_superrare_ja"
                : "roulette_popup_superrare_en"
                : "";
    }

    public boolean isFunctional() {
        return shop.effect != 0;
    }
}
