/*
 * Backs the purchase screen for one coordinate pack. It builds a PackItemModel for each pack item
 * and runs the purchase through HomeCoordinatePackManager, keeping the outcome in purchasedItems
 * or the error flag. It also reports the end date text and how many rubies the user is short.
 */
package com.quatera.moo.scene.home_limited.model;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.coordinate.model.CoordinateItem;
import com.quatera.moo.api.coordinate.model.CoordinatePack;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.HomeCoordinatePackManager;
import com.quatera.moo.scene.home_limited.HomeLimitedLogic;

import java.util.TimeZone;

public class CoordinatePackModel {
    private static final CoordinateItem[] EMPTY_ITEMS = new CoordinateItem[0];
    private boolean error;
    private final GameData gameData;
    public final CoordinatePack pack;
    public CoordinateItem[] purchasedItems = EMPTY_ITEMS;

    public CoordinatePackModel(GameData gameData, CoordinatePack pack) {
        this.gameData = gameData;
        this.pack = pack;
    }

    public Array<PackItemModel> createItemModels() {
        final Array<PackItemModel> items = new Array<>(true, pack.homeItemSets.items.length, PackItemModel.class);
        for (CoordinateItem item : pack.homeItemSets.items) {
            final PackItemModel model = new PackItemModel(gameData, item);
            items.add(model);
        }
        return items;
    }

    public void purchase(RootStage rootStage, Runnable onSuccess, Runnable onFailure) {
        // Cleared before the request so that items from an earlier purchase are not read if this
        // one fails.
        purchasedItems = EMPTY_ITEMS;
        HomeCoordinatePackManager.purchase(rootStage, pack, new HomeCoordinatePackManager.CoordinatePackCallback() {
            @Override
            public void onSuccess(CoordinateItem[] homeItems) {
                purchasedItems = homeItems;
                onSuccess.run();
            }

            @Override
            public void onFailure() {
                // The flag is never reset, so isError stays true after any failed purchase on this
                // model.
                error = true;
                onFailure.run();
            }
        });
    }

    public String getEndDateText(TimeZone timeZone) {
        return HomeLimitedLogic.getEndDateText(pack, timeZone, System.currentTimeMillis());
    }

    public boolean isError() {
        return error;
    }

    /**
     * Gives the rubies still needed, floored at zero: a price of 300 with 120 held gives 180, and
     * with 500 held gives 0.
     */
    public int getShortRuby() {
        return Math.max(pack.price - gameData.coreData.ruby, 0);
    }
}
