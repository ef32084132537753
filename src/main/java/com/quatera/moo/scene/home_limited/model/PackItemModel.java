/*
 * Resolves one pack item into display text and a functional flag when it is built, looking the
 * item up in HomeHolder or HomeBgHolder by its type and using the session language. The getters
 * return these cached values, while rarity is worked out by HomeLimitedLogic on each call.
 */
package com.quatera.moo.scene.home_limited.model;

import com.quatera.moo.api.coordinate.model.CoordinateItem;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Home;
import com.quatera.moo.entity.staticdata.HomeBg;
import com.quatera.moo.entity.staticdata.HomeBgHolder;
import com.quatera.moo.entity.staticdata.HomeHolder;
import com.quatera.moo.scene.home_limited.HomeLimitedLogic;

public class PackItemModel {
    public final CoordinateItem item;
    private final String description;
    private final String name;
    private final boolean functional;

    public PackItemModel(GameData gameData, CoordinateItem item) {
        this.item = item;
        boolean functional = false;
        final Lang lang = gameData.sessionData.lang;
        String name = "";
        String description = "";
        // Types other than 1 and 2 match no case and leave an empty name, an empty description and
        // functional set to false.
        switch (item.type) {
            case 1: {
                Home home = HomeHolder.INSTANCE.findById(item.id);
                // The name and sub name are joined with no separator.
                name = home.getName(lang) + home.getSubName(lang);
                description = home.getPopupText(lang);
                // A Home counts as functional when it has a nonzero effect or sits in tab number
                // 2; a HomeBg counts as functional only by its effect.
                functional = home.effect != 0
                        || home.tab_number == 2;
            }
            break;
            case 2: {
                HomeBg homeBg = HomeBgHolder.INSTANCE.findById(item.id);
                name = homeBg.getName(lang) + homeBg.getSubName(lang);
                description = homeBg.getPopupText(lang);
                functional = homeBg.effect != 0;
            }
            break;
        }
        this.name = name;
        this.description = description;
        this.functional = functional;
    }

    public String getName() {
        return name;
    }

    public boolean isFunctional() {
        return functional;
    }

    public String getDescription() {
        return description;
    }

    public HomeLimitedLogic.Rarity getRarity() {
        return HomeLimitedLogic.getRarity(item);
    }
}
