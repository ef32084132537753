/*
 * Static helpers for the limited-home screens. They map a type code to a character animation key,
 * test whether a pack is running at a server time, format a pack's end date, and map an item's
 * static rarity to a three-level enum. They also record which packs are displayed. Pack dates are
 * stored in seconds and converted to milliseconds before being compared with serverTime.
 */
package com.quatera.moo.scene.home_limited;

import com.quatera.moo.api.coordinate.model.CoordinateItem;
import com.quatera.moo.api.coordinate.model.CoordinatePack;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Home;
import com.quatera.moo.entity.staticdata.HomeBg;
import com.quatera.moo.entity.staticdata.HomeBgHolder;
import com.quatera.moo.entity.staticdata.HomeHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.logic.DatetimeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class HomeLimitedLogic {
    private HomeLimitedLogic() {
    }

    /**
     * Type 1 maps to anime2 and type 2 to anime3; every other value, including 0 and negatives,
     * falls back to anime1.
     */
    public static String getCharaImageKey(int type) {
        String key;
        if (type == 1) {
            key = "limit_time_anime2";
        } else if (type == 2) {
            key = "limit_time_anime3";
        } else {
            key = "limit_time_anime1";
        }
        return key;
    }

    public static boolean isHeld(CoordinatePack coordinatePack, long serverTime) {
        long startDate = TimeUnit.SECONDS.toMillis(coordinatePack.startDate);
        long endDate = TimeUnit.SECONDS.toMillis(coordinatePack.endDate);

        // The start is inclusive and the end gets one extra minute. For example, an endDate of
        // 1000 seconds keeps the pack held while serverTime < 1,060,000 ms.
        return startDate <= serverTime && serverTime < endDate + TimeUnit.MINUTES.toMillis(1);
    }

    public static String getEndDateText(CoordinatePack coordinatePack, TimeZone timeZone, long serverTime) {
        String yyyyMMdd_f = "yyyy/M/d";
        String nowDateTime = DatetimeUtils.formatDateAsMilliSec(yyyyMMdd_f, timeZone, serverTime);
        long endDateMillis = TimeUnit.SECONDS.toMillis(coordinatePack.endDate);
        String endDate = DatetimeUtils.formatDateAsMilliSec(yyyyMMdd_f, timeZone, endDateMillis);
        String dateStr;
        // Compares calendar days as formatted in the given time zone. On the last day it uses the
        // roulette_text7 text; otherwise it passes the end month and day as arguments to w_time.
        if (nowDateTime.equals(endDate)) {
            dateStr = LocalizeHolder.INSTANCE.getText("roulette_text7", "");
        } else {
            SimpleDateFormat mF = new SimpleDateFormat("M");
            SimpleDateFormat dF = new SimpleDateFormat("d");
            mF.setTimeZone(timeZone);
            dF.setTimeZone(timeZone);
            dateStr = LocalizeHolder.INSTANCE.getText("w_time",
                    mF.format(new Date(endDateMillis)), dF.format(new Date(endDateMillis)));
        }
        return dateStr;
    }

    /**
     * Type 1 reads rarity from the Home data and type 2 from the HomeBg data, looked up by item
     * id. Other types return NORMAL without any lookup.
     */
    public static Rarity getRarity(CoordinateItem item) {
        int rarity;
        switch (item.type) {
            case 1:
                Home home = HomeHolder.INSTANCE.findById(item.id);
                rarity = home.rarity;
                break;
            case 2:
                HomeBg bg = HomeBgHolder.INSTANCE.findById(item.id);
                rarity = bg.rarity;
                break;
            default:
                return Rarity.NORMAL;
        }

        Rarity rarityEnum;
        // Static rarity 3 or 4 becomes RARE, 5 becomes SUPER_RARE, and any other value becomes
        // NORMAL.
        switch (rarity) {
            case 3:
            case 4:
                rarityEnum = Rarity.RARE;
                break;
            case 5:
                rarityEnum = Rarity.SUPER_RARE;
                break;
            default:
                rarityEnum = Rarity.NORMAL;
                break;
        }
        return rarityEnum;
    }

    public static void updateNewCoordinatePacks(GameData gameData) {
        // The list is rebuilt from scratch on each call.
        gameData.userData.displayed_coordinate_packs.clear();

        int count = 0;
        for (CoordinatePack coordinatePack : gameData.sessionData.coordinatePacks) {
            // count reaches 3 after three additions, so at most the first three pack ids are
            // stored. With five packs, only the ids of the first three are kept.
            if (count > 2) {
                break;
            }
            gameData.userData.displayed_coordinate_packs.add(coordinatePack.id);
            count += 1;
        }

        // Marks the save data as modified after the displayed list changes.
        gameData.sessionData.isModifySaveData = true;
    }

    public enum Rarity {
        NORMAL, RARE, SUPER_RARE
    }
}
