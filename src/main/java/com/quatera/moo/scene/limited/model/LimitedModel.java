/*
 * Backs a limited-time roulette screen with one server Roulette. The constructor turns its item
 * set into LimitedItemModel entries, and the getters localize the title and message and compute
 * costs and end-time labels. The three draw methods ask RouletteManager for a result; on success
 * the drawn items are looked up in ShopHolder and placed in rouletteDecos on the game thread
 * before the caller's onSuccess runs. The position given at construction only picks the character
 * animation key.
 */
package com.quatera.moo.scene.limited.model;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.deco.model.Item;
import com.quatera.moo.api.deco.model.Roulette;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.DatetimeUtils;
import com.quatera.moo.logic.RouletteManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class LimitedModel implements LimitedModelInterface {

    /**
     * Compared with Shop.rare in getRareIconImageKey, matching the values LimitedItemModel maps to
     * RARE and SUPER_RARE.
     */
    public static final int RARE = 2;
    public static final int SUPER_RARE = 3;
    /**
     * Ordered, so entries keep the roulette's item order and first() is the first listed item.
     */
    public final Array<LimitedItemModel> itemModels = new Array<>(true, 8, LimitedItemModel.class);

    /**
     * Holds the items of the latest draw, and each successful draw clears and refills it.
     */
    public final Array<Shop> rouletteDecos = new Array<>(false, 8, Shop.class);

    public Roulette roulette;
    private final int position;

    public LimitedModel(final Roulette roulette, final int position) {
        this.roulette = roulette;
        this.position = position;
        // Runs after roulette is assigned because setItemModels reads roulette.itemSets.
        this.setItemModels();
    }

    @Override
    public final void setItemModels() {
        // Appends without clearing, so a second call, for example after setRoulette, adds another
        // set of entries after the existing ones.
        for (Item item : roulette.itemSets.items) {
            final Shop shop = ShopHolder.INSTANCE.findById(item.id);
            final LimitedItemModel itemModel = new LimitedItemModel(shop);
            itemModels.add(itemModel);
        }
    }

    @Override
    public boolean isRoulettePeriodOver() {
        // The period counts as over one minute after the end time, and the remaining-time getters
        // add the same 60000 ms.
        return System.currentTimeMillis() >= this.getRouletteEndMillis() + 60000L;
    }

    @Override
    public String getTitle(RootStage rootStage) {
        final Lang lang = rootStage.gameData.sessionData.lang;
        return lang == Lang.JA ? roulette.titleJa : roulette.titleEn;
    }

    @Override
    public String getMessage(RootStage rootStage) {
        final Lang lang = rootStage.gameData.sessionData.lang;
        return lang == Lang.JA ? roulette.messageJa : roulette.messageEn;
    }

    @Override
    public String getRemainingTime() {
        return this.formatRestTime(this.getRouletteEndMillis()+60000L, false);
    }

    @Override
    public String getRemainingTimeUnit() {
        return this.formatRestTime(this.getRouletteEndMillis()+60000L, true);
    }

    @Override
    public int getMultipleRouletteCost() {
        return RouletteManager.calcMultipleCost(roulette);
    }

    @Override
    public int getSingleRouletteCost() {
        return RouletteManager.calcSingleCost(roulette);
    }

    @Override
    public long getRouletteEndMillis() {
        // endDate holds seconds since the epoch, and multiplying by 1000L gives milliseconds as a
        // long.
        return roulette.endDate * 1000L;
    }

    @Override
    public boolean isNormalCost() {
        // A single draw is at normal price when RouletteManager's computed cost equals the
        // roulette's base unit.
        int singleCost = RouletteManager.calcSingleCost(roulette);
        return singleCost == roulette.unit;
    }

    @Override
    public int getUnit() {
        return roulette.unit;
    }

    @Override
    public int getFirstUnit() {
        return roulette.firstUnit;
    }

    @Override
    public String getEndDateLabel(RootStage rootStage) {
        final String format = "yyyy/M/d";
        final TimeZone tz = rootStage.environment.getTimeZone();
        // Both times are formatted as year/month/day in the environment's time zone, so the
        // comparison is by calendar day rather than elapsed hours, and no one-minute grace is
        // added here.
        final String today = DatetimeUtils.formatDateAsMilliSec(format, tz, System.currentTimeMillis());
        final String endDate = DatetimeUtils.formatDateAsMilliSec(format, tz, this.getRouletteEndMillis());
        final String text;
        if (today.equals(endDate)) {
            text = LocalizeHolder.INSTANCE.getText("roulette_text7", "");
        } else {
            // Otherwise w_time gets the end month and day without leading zeros, in the same time
            // zone.
            final SimpleDateFormat sdfM = new SimpleDateFormat("M");
            final SimpleDateFormat sdfD = new SimpleDateFormat("d");
            sdfM.setTimeZone(tz);
            sdfD.setTimeZone(tz);
            text = LocalizeHolder.INSTANCE.getText("w_time",
                    sdfM.format(new Date(this.getRouletteEndMillis())),
                    sdfD.format(new Date(this.getRouletteEndMillis())));
        }
        return text;
    }

    @Override
    public String getCharaImageKey() {
        // Positions 1 and 2 pick the second and third animation, and any other value falls back to
        // the first.
        return switch (position) {
            case 1 -> "limit_time_anime2";
            case 2 -> "limit_time_anime3";
            default -> "limit_time_anime1";
        };
    }

    @Override
    public String getDecoImageKey() {
        // Uses the first item's shop id as the image key, and libGDX Array.first throws when the
        // array is empty.
        return Integer.toString(this.itemModels.first().shop.id);
    }

    @Override
    public Array<Shop> getRouletteDecos() {
        return this.rouletteDecos;
    }

    @Override
    public String getRareIconImageKey(RootStage rootStage, Shop deco) {
        final Lang lang = rootStage.gameData.sessionData.lang;
        // Same mapping as LimitedItemModel.getRareIconImageKey, but for any Shop passed in, such
        // as a drawn deco.
        return deco.rare == RARE ? lang == Lang.JA ? "roulette_popup_rare_ja"
                : "roulette_popup_rare_en"
                : deco.rare == SUPER_RARE ? lang == Lang.JA ? "roulette_popup_superrare_ja"
                : "roulette_popup_superrare_en"
                : "";
    }

    @Override
    public String formatRestTime(final long value, final boolean unit) {
        final long now = System.currentTimeMillis();
        final long rest = value - now;
        // Integer division truncates, so 36 hours left gives day 1 and returns 1 or w_day, and
        // anything under a full day goes on to hours.
        final int day = (int) (rest / (1000L * 60L * 60L * 24L));
        if (day > 0) {
            return unit ? LocalizeHolder.INSTANCE.getText("w_day", "")
                    : Integer.toString(day);
        }
        // For a rest of 2 h 30 min, day is 0 and hour is 2, giving 2 or w_hr.
        final int hour = (int) (((rest - (1000L * 60L * 60L * 24L) * day) / (1000L * 60L * 60L)));
        if (hour > 0 && hour < 24) {
            return unit ? LocalizeHolder.INSTANCE.getText("w_hr", "") : Integer.toString(hour);
        }
        // For 45 min left, hour is 0 and min is 45.
        final int min = (int) (((rest - (1000L * 60L * 60L * 24L) * day
                - (1000L * 60L * 60L) * hour) / (1000L * 60L)));
        if (min > 0 && min < 60) {
            return unit ? LocalizeHolder.INSTANCE.getText("w_min", "") : Integer.toString(min);
        }
        // Under one minute, or an end already past (every remainder is then zero or negative),
        // shows 0 with the minute label.
        return unit ? LocalizeHolder.INSTANCE.getText("w_min", "") : Integer.toString(0);
    }


    @Override
    public void runSingle(RootStage rootStage, Runnable onSuccess, Runnable onFailure) {
        RouletteManager.runSingle(rootStage, roulette, new RouletteManager.RouletteCallback() {
            @Override
            public void onSuccess(Item[] items) {
                // The list update and onSuccess are posted together through runGameThread, so
                // rouletteDecos is filled before onSuccess runs and both happen on the game
                // thread.
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rouletteDecos.clear();
                        for (Item item : items) {
                            rouletteDecos.add(ShopHolder.INSTANCE.findById(item.id));
                        }
                        onSuccess.run();
                    }
                });
            }

            @Override
            public void onFailure() {
                // Failure is forwarded directly, without runGameThread.
                onFailure.run();
            }
        });
    }

    @Override
    public void runMultiple(RootStage rootStage, Runnable onSuccess, Runnable onFailure) {
        // Same flow as runSingle through RouletteManager.runMultiple, with the drawn decos logged
        // before onSuccess.
        RouletteManager.runMultiple(rootStage, roulette, new RouletteManager.RouletteCallback() {
            @Override
            public void onSuccess(Item[] items) {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rouletteDecos.clear();
                        for (Item item : items) {
                            rouletteDecos.add(ShopHolder.INSTANCE.findById(item.id));
                        }
                        Logger.debug("got decos:" + rouletteDecos);
                        onSuccess.run();
                    }
                });
            }

            @Override
            public void onFailure() {
                onFailure.run();
            }
        });
    }

    @Override
    public void runTicket(RootStage rootStage, Runnable onSuccess, Runnable onFailure) {
        // Same flow for a ticket draw through RouletteManager.runTicket.
        RouletteManager.runTicket(rootStage, roulette, new RouletteManager.RouletteCallback() {
            @Override
            public void onSuccess(Item[] items) {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rouletteDecos.clear();
                        for (Item item : items) {
                            rouletteDecos.add(ShopHolder.INSTANCE.findById(item.id));
                        }
                        Logger.debug("got decos:" + rouletteDecos);
                        onSuccess.run();
                    }
                });
            }

            @Override
            public void onFailure() {
                onFailure.run();
            }
        });
    }

    @Override
    public Array<LimitedItemModel> getItemModels() {
        return this.itemModels;
    }

    @Override
    public Roulette getRoulette() {
        return roulette;
    }

    @Override
    public void setRoulette(Roulette r) {
        this.roulette = r;
    }

    @Override
    public boolean isNew(GameData gameData) {
        // New until the roulette id appears in the user's displayed_roulettes.
        return !gameData.userData.displayed_roulettes.contains(roulette.id);
    }

    @Override
    public boolean showsOddsDetail() {
        return roulette.enablesDetailView();
    }

}
