/*
 * Declares what a limited-time roulette screen needs from its model: localized title, message and
 * end-date text, costs, remaining-time strings, image keys and the item list. It also declares
 * single, multiple and ticket draws that report through success and failure Runnables and leave
 * the drawn items in getRouletteDecos.
 */
package com.quatera.moo.scene.limited.model;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.deco.model.Roulette;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.framework.RootStage;

public interface LimitedModelInterface {
    boolean isRoulettePeriodOver();

    String getTitle(RootStage rootStage);

    String getMessage(RootStage rootStage);

    String getRemainingTime();

    String getRemainingTimeUnit();

    int getMultipleRouletteCost();

    int getSingleRouletteCost();

    long getRouletteEndMillis();

    boolean isNormalCost();

    int getUnit();

    int getFirstUnit();

    String getEndDateLabel(RootStage rootStage);

    String getCharaImageKey();

    String getDecoImageKey();

    Array<Shop> getRouletteDecos();

    String getRareIconImageKey(RootStage rootStage, Shop deco);

    /**
     * value is an absolute time in epoch milliseconds, and unit chooses the unit label over the
     * number.
     */
    String formatRestTime(long value, boolean unit);

    void runSingle(RootStage rootStage, Runnable onSuccess, Runnable onFailure);

    void runMultiple(RootStage rootStage, Runnable onSuccess, Runnable onFailure);

    void runTicket(RootStage rootStage, Runnable onSuccess, Runnable onFailure);

    Array<LimitedItemModel> getItemModels();

    Roulette getRoulette();

    void setRoulette(Roulette roulette);

    void setItemModels();

    boolean isNew(GameData gameData);

    boolean showsOddsDetail();
}
