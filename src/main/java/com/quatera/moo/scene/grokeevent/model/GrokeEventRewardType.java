/*
 * Maps the numeric reward type codes in event data to constants that can name their reward. XP,
 * shell, ruby and roulette ticket take fixed localized text and ignore the id. Egg types return an
 * empty string. All other types look up the id in a static data holder and return its name in the
 * given language. getGrokeEventType turns a code into a constant, and getName(String, Lang) parses
 * a present code before delegating.
 */
package com.quatera.moo.scene.grokeevent.model;

import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.staticdata.HomeBgHolder;
import com.quatera.moo.entity.staticdata.HomeHolder;
import com.quatera.moo.entity.staticdata.IconHolder;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.entity.staticdata.SquareShopHolder;

public enum GrokeEventRewardType {
    /**
     * Type numbers run from 2 to 18 with no repeats; getGrokeEventType depends on each being
     * unique.
     */
    XP(2) {
        @Override
        public String getName(int id, Lang lang) {
            return LocalizeHolder.INSTANCE.getText("in_xp");
        }
    },
    SHELL(3) {
        @Override
        public String getName(int id, Lang lang) {
            return LocalizeHolder.INSTANCE.getText("in_shell");
        }
    },
    RUBY(4) {
        @Override
        public String getName(int id, Lang lang) {
            return LocalizeHolder.INSTANCE.getText("in_ruby");
        }
    },
    ITEM(5) {
        @Override
        public String getName(int id, Lang lang) {
            // The id is the parsed present code, looked up in item data; EXPANTION_ITEM,
            // PARTY_ITEM, HOME_DECO_MATERIAL, CHANGE_BG_ITEM and ISLAND_EXPANSION_ITEM use the
            // same lookup.
            return ItemHolder.INSTANCE.findById(id).getName(lang);
        }
    },
    DECO(6) {
        @Override
        public String getName(int id, Lang lang) {
            return ShopHolder.INSTANCE.findById(id).getName(lang);
        }
    },
    EXPANTION_ITEM(7) {
        @Override
        public String getName(int id, Lang lang) {
            return ItemHolder.INSTANCE.findById(id).getName(lang);
        }
    },
    PARTY_ITEM(8) {
        @Override
        public String getName(int id, Lang lang) {
            return ItemHolder.INSTANCE.findById(id).getName(lang);
        }
    },
    EGG(9) {
        // Both egg types give an empty name whatever the id.
        @Override public String getName(int id, Lang lang) { return ""; }
    },
    GOLDEN_EGG(10) {
        @Override public String getName(int id, Lang lang) { return ""; }
    },
    ROULETTE_TICKET(11) {
        @Override public String getName(int id, Lang lang) { return LocalizeHolder.INSTANCE.getText("in_ticket"); }
    },
    HOME_DECO_MATERIAL(12) {
        @Override
        public String getName(int id, Lang lang) { return ItemHolder.INSTANCE.findById(id).getName(lang); }
    },
    HOME_DECO(13) {
        @Override
        public String getName(int id, Lang lang) { return HomeHolder.INSTANCE.findById(id).getName(lang); }
    },
    HOME_BG(14) {
        @Override
        public String getName(int id, Lang lang) { return HomeBgHolder.INSTANCE.findById(id).getName(lang); }
    },
    SQUARE_DECO(15) {
        @Override
        public String getName(int id, Lang lang) { return SquareShopHolder.INSTANCE.findById(id).getName(lang); }
    },
    ICON(16) {
        @Override
        public String getName(int id, Lang lang) { return IconHolder.INSTANCE.findById(id).getName(lang); }
    },
    CHANGE_BG_ITEM(17) {
        @Override
        public String getName(int id, Lang lang) { return ItemHolder.INSTANCE.findById(id).getName(lang); }
    },
    ISLAND_EXPANSION_ITEM(18) {
        @Override
        public String getName(int id, Lang lang) {
            return ItemHolder.INSTANCE.findById(id).getName(lang);
        }
    },
    ;

    /**
     * The code that identifies this type in server data.
     */
    private final int typeNumber;

    GrokeEventRewardType(int typeNumber) {
        this.typeNumber = typeNumber;
    }

    public String getName(String presentCode, Lang lang) {
        // An empty code becomes id 0; a non-numeric code makes Integer.parseInt throw.
        return presentCode.isEmpty() ? getName(0, lang) : getName(Integer.parseInt(presentCode), lang);
    }

    /**
     * Scans all constants in declaration order. A code with no match, such as 1, throws
     * IllegalArgumentException instead of returning null.
     */
    public static GrokeEventRewardType getGrokeEventType(int typeNumber) {
        for (GrokeEventRewardType grokeEventRewardType : GrokeEventRewardType.values()) {
            if (grokeEventRewardType.typeNumber != typeNumber) {
                continue;
            }
            return grokeEventRewardType;
        }
        throw new IllegalArgumentException("Could not find a GrokeEventRewardType from typeNumber " + typeNumber);
    }

    /**
     * Every constant overrides this, with the id already parsed from the present code.
     */
    protected abstract String getName(int id, Lang lang);
}
