/*
 * Wraps one limited-time coordinate pack for a list cell. It exposes the icon from the pack's
 * first item, the time left until the pack ends as a count with a localized unit, whether the pack
 * is currently held, and whether the pack id is missing from the user's displayed-pack list.
 */
package com.quatera.moo.scene.home_limited.model;

import com.quatera.moo.api.coordinate.model.CoordinatePack;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.scene.home_limited.HomeLimitedLogic;

import java.util.concurrent.TimeUnit;

public class CellModel {
    private final GameData gameData;
    public final CoordinatePack pack;

    public CellModel(GameData gameData, CoordinatePack pack) {
        this.gameData = gameData;
        this.pack = pack;
    }

    /**
     * Reads the first entry of homeItemSets.items, so the pack must carry at least one item.
     */
    public int getIconDecoType() {
        return pack.homeItemSets.items[0].type;
    }

    public int getIconDecoId() {
        return pack.homeItemSets.items[0].id;
    }

    /**
     * Picks the largest whole unit, after adding one minute to the end time. With 90 minutes left
     * this gives 1 hour, and with 30 seconds left it gives 1 minute; a pack that has ended falls
     * through to 0 minutes.
     */
    public RemainingTime getRemainingTime() {
        final long now = System.currentTimeMillis();
        final long endDate = TimeUnit.SECONDS.toMillis(pack.endDate);
        long distance = (endDate + TimeUnit.MINUTES.toMillis(1)) - now;
        long day = TimeUnit.MILLISECONDS.toDays(distance);
        if (day > 0) {
            return new RemainingTime(day, LocalizeHolder.INSTANCE.getText("w_day", ""));
        }
        distance -= TimeUnit.DAYS.toMillis(day);
        long hour = TimeUnit.MILLISECONDS.toHours(distance);
        if (0 < hour && hour < 24) {
            return new RemainingTime(hour, LocalizeHolder.INSTANCE.getText("w_hr", ""));
        }
        distance -= TimeUnit.HOURS.toMillis(hour);
        long min = TimeUnit.MILLISECONDS.toMinutes(distance);
        if (0 < min && min < 60) {
            return new RemainingTime(min, LocalizeHolder.INSTANCE.getText("w_min", ""));
        }
        return new RemainingTime(0, LocalizeHolder.INSTANCE.getText("w_min", ""));
    }

    public boolean isHeld() {
        return HomeLimitedLogic.isHeld(pack, System.currentTimeMillis());
    }

    public boolean isNew() {
        return !gameData.userData.displayed_coordinate_packs.contains(pack.id);
    }

    /**
     * Holds a count and its localized unit label, and is built only by getRemainingTime.
     */
    public class RemainingTime {
        private final long count;
        public final String unit;

        private RemainingTime(long count, String unit) {
            this.count = count;
            this.unit = unit;
        }

        public String getCountText() {
            return Long.toString(count);
        }
    }
}
