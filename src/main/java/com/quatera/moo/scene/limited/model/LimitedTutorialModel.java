/*
 * Supplies fixed tutorial data to the same roulette screen contract: a five-entry item list whose
 * first entry is the item the tutorial grants, zero costs, blank time text and a period that never
 * ends. Only the single draw does anything, filling rouletteDecos with that item and adding one to
 * the user's storage through UserDataManager.
 */
package com.quatera.moo.scene.limited.model;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.deco.model.Roulette;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.UserDataManager;

public class LimitedTutorialModel implements LimitedModelInterface {

    private static final int DUMMY_DECO_ID = 3020;
    /**
     * Item shown first, returned as the deco image key, and granted by runSingle.
     */
    private static final int GET_DECO_ID = 1001;
    /**
     * Filled once by the constructor, and ordered so the granted item stays first.
     */
    private final Array<LimitedItemModel> itemModels = new Array<>(true, 8, LimitedItemModel.class);

    public final Array<Shop> rouletteDecos = new Array<>(false, 8, Shop.class);

    public LimitedTutorialModel() {
        this.setItemModels();
    }

    @Override
    public final void setItemModels() {

        final Shop shop = ShopHolder.INSTANCE.findById(GET_DECO_ID);
        final LimitedItemModel itemModel = new LimitedItemModel(shop);
        itemModels.add(itemModel);

        // ダミーアイテム
        for (int i = 0; i < 4; i++) {
            final Shop dummyShop = ShopHolder.INSTANCE.findById(DUMMY_DECO_ID);
            final LimitedItemModel dummyItemModel = new LimitedItemModel(dummyShop);
            itemModels.add(dummyItemModel);
        }
    }

    @Override
    public boolean isRoulettePeriodOver() {
        // Never over, so the tutorial roulette stays open regardless of time.
        return false;
    }

    @Override
    public String getTitle(RootStage rootStage) {
        return LocalizeHolder.INSTANCE.getText("roulette_text10", "");
    }

    @Override
    public String getMessage(RootStage rootStage) {
        return LocalizeHolder.INSTANCE.getText("roulette_text12", "");
    }

    @Override
    public String getRemainingTime() {
        return "";
    }

    @Override
    public String getRemainingTimeUnit() {
        return "";
    }

    @Override
    public int getMultipleRouletteCost() {
        return 0;
    }

    @Override
    public int getSingleRouletteCost() {
        return 0;
    }

    @Override
    public long getRouletteEndMillis() {
        return 0;
    }

    @Override
    public boolean isNormalCost() {
        // Reports normal cost while every cost getter returns 0.
        return true;
    }

    @Override
    public int getUnit() {
        return 0;
    }

    @Override
    public int getFirstUnit() {
        return 0;
    }

    @Override
    public String getEndDateLabel(RootStage rootStage) {
        return "";
    }

    @Override
    public String getCharaImageKey() {
        return "limit_time_anime1";
    }

    @Override
    public String getDecoImageKey() {
        return Integer.toString(GET_DECO_ID);
    }

    @Override
    public Array<Shop> getRouletteDecos() {
        return this.rouletteDecos;
    }

    @Override
    public String getRareIconImageKey(RootStage rootStage, Shop deco) {
        return "";
    }

    @Override
    public String formatRestTime(final long value, final boolean unit) {
        return "";
    }


    @Override
    public void runSingle(RootStage rootStage, Runnable onSuccess, Runnable onFailure) {
        // Clearing first leaves exactly one deco in the result, matching the one unit added to
        // storage below.
        rouletteDecos.clear();
        rouletteDecos.add(ShopHolder.INSTANCE.findById(GET_DECO_ID));
        // Neither callback is run, and the result is in rouletteDecos as soon as this returns.
        UserDataManager.addStorage(rootStage.gameData, GET_DECO_ID, 1);
    }

    /**
     * Multiple and ticket draws do nothing in the tutorial: no items, no storage change and no
     * callbacks.
     */
    @Override
    public void runMultiple(RootStage rootStage, Runnable onSuccess, Runnable onFailure) {
    }

    @Override
    public void runTicket(RootStage rootStage, Runnable onSuccess, Runnable onFailure) {
    }

    @Override
    public Array<LimitedItemModel> getItemModels() {
        return this.itemModels;
    }

    @Override
    public Roulette getRoulette() {
        // No Roulette backs the tutorial, so this returns null and setRoulette ignores its
        // argument.
        return null;
    }

    @Override
    public void setRoulette(Roulette r) {
        //does nothing
    }

    @Override
    public boolean isNew(GameData gameData) {
        // Always reported as new, since no displayed_roulettes check applies.
        return true;
    }

    @Override
    public boolean showsOddsDetail() {
        return false;
    }
}
