/*
 * Wraps one InfoData and a language to produce the strings shown for it. getName picks the
 * reward's localized name by reward type: a fixed text key for currency-like rewards, or a lookup
 * of rewardId in the matching static-data holder. getTimeLeft and getTimeLeftUnit split the time
 * left before limitDateTime into a number and a unit string. The two methods use the same
 * thresholds, so each number matches its unit.
 */
package com.quatera.moo.scene.info.model;

import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.entity.staticdata.Home;
import com.quatera.moo.entity.staticdata.HomeBg;
import com.quatera.moo.entity.staticdata.HomeBgHolder;
import com.quatera.moo.entity.staticdata.HomeHolder;
import com.quatera.moo.entity.staticdata.Icon;
import com.quatera.moo.entity.staticdata.IconHolder;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.entity.staticdata.SquareShop;
import com.quatera.moo.entity.staticdata.SquareShopHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.DatetimeUtils;

public class InfoModel {
    public final InfoData infoData;
    private final Lang lang;

    public InfoModel(InfoData infoData, RootStage rootStage) {
        // The language is read from the session data once, when the model is built, and then kept
        // in the field.
        this(infoData, rootStage.gameData.sessionData.lang);
    }

    public InfoModel(InfoData infoData, Lang lang) {
        this.infoData = infoData;
        this.lang = lang;
    }

    public String getName() {
        String name;
        switch (infoData.rewardType) {
            case InfoData.RewardType.XP:
                // XP, shell, ruby and roulette-ticket rewards use fixed localize keys and ignore
                // rewardId.
                name = LocalizeHolder.INSTANCE.getText("in_xp");
                break;
            case InfoData.RewardType.SHELL:
                name = LocalizeHolder.INSTANCE.getText("in_shell");
                break;
            case InfoData.RewardType.RUBY:
                name = LocalizeHolder.INSTANCE.getText("in_ruby");
                break;
            case InfoData.RewardType.ROULETTE_TICKET:
                name = LocalizeHolder.INSTANCE.getText("in_ticket");
                break;
            case InfoData.RewardType.DECO:
                // Decoration rewards are looked up in the shop table, not the item table.
                name = ShopHolder.INSTANCE.findById(infoData.rewardId).getName(lang);
                break;
            case InfoData.RewardType.ICON:
                Icon icon = IconHolder.INSTANCE.findById(infoData.rewardId);
                name = icon.getName(lang);
                break;
            case InfoData.RewardType.SQUARE_DECO:
                SquareShop squareShop = SquareShopHolder.INSTANCE.findById(infoData.rewardId);
                name = squareShop.getName(lang);
                break;
            case InfoData.RewardType.HOME_BG_DECO:
                HomeBg homeBg = HomeBgHolder.INSTANCE.findById(infoData.rewardId);
                // The name and sub name are joined with no separator between them.
                name = homeBg.getName(lang) + homeBg.getSubName(lang);
                break;
            case InfoData.RewardType.HOME_DECO:
                Home home = HomeHolder.INSTANCE.findById(infoData.rewardId);
                name = home.getName(lang) + home.getSubName(lang);
                break;
            case InfoData.RewardType.ITEM:
            case InfoData.RewardType.EXPANSION:
            case InfoData.RewardType.DINNER:
            case InfoData.RewardType.EGG:
            case InfoData.RewardType.GOLD_EGG:
            case InfoData.RewardType.MATERIAL:
            case InfoData.RewardType.BG_COLOR_CHANGE_ITEM:
            case InfoData.RewardType.ISLAND_EXPANSION:
            case InfoData.RewardType.SP_TICKET:
                // All of these reward types share the item table, keyed by rewardId.
                name = ItemHolder.INSTANCE.findById(infoData.rewardId).getName(lang);
                break;
            default:
                // An unknown reward type returns null, so callers must cope with a null name; the
                // SingleReceiveDialog debug log would print it as "null".
                name = null;
                String msg = "Unexpected coupon reward type[%d] is not defined(rewardType=%d, rewardCount=%d rewardId=%d).";
                // rewardType is passed twice because the message has two %d slots for it.
                msg = String.format(
                        msg,
                        infoData.rewardType,
                        infoData.rewardType,
                        infoData.rewardCount,
                        infoData.rewardId);
                Logger.debug(msg);
        }

        return name;
    }

    public String getTimeLeft() {
        String num;

        // A limit of zero means no deadline, and both this method and getTimeLeftUnit return empty
        // strings for it.
        if (infoData.limitDateTime == 0) {
            num = "";
        } else {
            // The limit is multiplied by 1000 before it goes to getRestTime, and the result is
            // compared with millisecond thresholds.
            long restTime = DatetimeUtils.getRestTime(infoData.limitDateTime * 1000);

            // Below one minute the method shows "1" instead of 0. Longer times are truncated to
            // whole units: 150000 ms gives "2" minutes, and 5400000 ms (90 minutes) gives "1"
            // hour.
            if (restTime < 60000L) {
                num = String.valueOf(1);
            } else if (restTime < 3600000L) {
                num = String.valueOf(restTime / 60000L);
            } else if (restTime < 86400000L) {
                num = String.valueOf(restTime / 3600000L);
            } else {
                num = String.valueOf(restTime / 86400000L);
            }
        }

        return num;
    }

    public String getTimeLeftUnit() {
        String unit;

        if (infoData.limitDateTime == 0) {
            unit = "";
        } else {
            long restTime = DatetimeUtils.getRestTime(infoData.limitDateTime * 1000);

            if (restTime < 60000L) {
                // The under-a-minute case also uses the minute unit, so its "1" reads as one
                // minute.
                unit = LocalizeHolder.INSTANCE.getText("w_min");
            } else if (restTime < 3600000L) {
                unit = LocalizeHolder.INSTANCE.getText("w_min");
            } else if (restTime < 86400000L) {
                unit = LocalizeHolder.INSTANCE.getText("w_hr");
            } else {
                unit = LocalizeHolder.INSTANCE.getText("w_day");
            }
        }
        return unit;
    }
}
