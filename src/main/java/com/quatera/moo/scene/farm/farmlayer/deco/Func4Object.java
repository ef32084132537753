/*
 * Runs a facility with one running job plus a reservation queue. Ordering either starts the item
 * at once or appends it to the queue, finished items pile up in a per-facility product list, and a
 * tap collects the whole pile. The running job lives in the tile's item_id and set_time, while the
 * queue and the finished list are kept through UserDataManager, keyed by the function id.
 * advanceQueue moves items from running to finished, and both refresh and a tap call it before
 * reading either list.
 */
package com.quatera.moo.scene.farm.farmlayer.deco;

import com.quatera.moo.component.DecoImage;
import com.quatera.moo.component.deco.Func4DecoImage;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.CalcUtil;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.farm.farmlayer.IFarmLayer;

import java.util.List;

/**
 * 機能タイプ4の工房（ブースター）。作っているもの(item_id)のあとにレベルの数だけ予約でき、
 * できたものはたまっていき、タップでまとめて受け取る。レベルが上がると作る時間が短くなる
 */
public class Func4Object extends FuncObject {
    private long startEndMillis;

    public Func4Object(RootStage rootStage, IFarmLayer farmLayer, TileData td, DecoImage decoImage) {
        super(rootStage, farmLayer, td, decoImage);
    }

    private long getDoneTime(Item item) {
        return td.set_time + CalcUtil.getItemRequiredSec(getGameData(), item) * 1000L;
    }

    /**
     * できあがったものを受け取り待ちへ移し、予約の次を始める
     */
    private void advanceQueue() {
        final GameData gameData = getGameData();
        Item item = findItem(td.item_id);
        // Loops so that several jobs that finished while the game was away all move at once; e.g.
        // A (60 s) started at 0 with B (30 s) queued: at 100 s A is done at 60 s, B takes set_time
        // 60 s, is done at 90 s, and also moves, leaving the facility idle.
        while (item != null && System.currentTimeMillis() >= getDoneTime(item)) {
            final long doneTime = getDoneTime(item);
            UserDataManager.addFunctionProduct(gameData, func.id, item.id);
            final int next = UserDataManager.removeSlotItem(gameData, func.id);
            if (next > 0) {
                td.item_id = next;
                // The next job starts when the previous one ended, not now, so queued time is
                // never lost between refreshes.
                td.set_time = doneTime;
            } else {
                td.item_id = 0;
                td.set_time = 0;
            }
            gameData.sessionData.isModifySaveData = true;
            item = findItem(td.item_id);
        }
    }

    @Override
    public void refresh() {
        checkRepair();
        final GameData gameData = getGameData();
        final Func4DecoImage image = (Func4DecoImage) decoImage;
        if (getLevel() == 0 || isRepairing()) {
            image.setState(gameData, 0);
            showProductIcon(0);
            return;
        }
        // Only the owner's facility advances the queue, because advancing changes save data.
        if (isOwn()) {
            advanceQueue();
        }
        final List<Integer> products = UserDataManager.getFunctionProduct(gameData, func.id);
        // The icon always reflects the finished pile, even while the start animation below is
        // playing.
        showProductIcon(products.isEmpty() ? 0 : products.get(0));
        if (System.currentTimeMillis() < startEndMillis) return;
        image.setState(gameData, findItem(td.item_id) != null ? 2 : 1);
    }

    @Override
    protected void onTapActive() {
        final GameData gameData = getGameData();
        advanceQueue();
        if (!UserDataManager.getFunctionProduct(gameData, func.id).isEmpty()) {
            rootStage.seManager.play("se/production_end.wav");
            float delay = 0;
            // The loop ends only when the finished list is empty, so each takeFunctionProduct call
            // must remove one entry; ids with no item data are taken but not received.
            while (!UserDataManager.getFunctionProduct(gameData, func.id).isEmpty()) {
                final Item item = findItem(UserDataManager.takeFunctionProduct(gameData, func.id));
                if (item != null) {
                    receive(item, delay);
                    // Each received item's effect starts 0.1 s after the previous one, e.g. at 0,
                    // 0.1 and 0.2 s for three items.
                    delay += 0.1f;
                }
            }
            refresh();
            return;
        }
        new ProductWindow(rootStage, shop.getName(gameData.sessionData.lang),
                ProductWindow.findProducts(gameData, func.id), getUpgradeText()) {
            @Override
            public void onSelect(final Item selected) {
                order(selected);
            }

            @Override
            public void onUpgrade() {
                upgrade();
            }
        }.showQueue();
    }

    /**
     * 作り始めるか、予約に入れる（予約はレベルの数まで）
     */
    private void order(final Item item) {
        final GameData gameData = getGameData();
        final boolean idle = findItem(td.item_id) == null;
        // An idle facility always accepts an order; a busy one accepts while the queue is shorter
        // than the level, so level 1 allows one reservation and level 9 allows nine.
        if (!idle && UserDataManager.getSlotItems(gameData, func.id).size() >= getLevel()) {
            showInfoText(LocalizeHolder.INSTANCE.getText("farm_func4_full"));
            return;
        }
        payIngredients(item, new Runnable() {
            @Override
            public void run() {
                // Checked again after payment, because the job may have finished or been set while
                // a shortage dialog was open.
                if (findItem(td.item_id) == null) {
                    td.item_id = item.id;
                    td.set_time = System.currentTimeMillis();
                    final Func4DecoImage image = (Func4DecoImage) decoImage;
                    image.setState(gameData, 3);
                    startEndMillis = System.currentTimeMillis() + (long) ((image.getAnimationTime() + 0.5f) * 1000);
                } else {
                    UserDataManager.addSlotItem(gameData, func.id, item.id);
                }
                gameData.sessionData.isModifySaveData = true;
            }
        });
    }

    /**
     * 次のレベルにする価格：レベル2〜9は予約スポット3〜10の解放価格
     */
    @Override
    protected int getUpgradePrice() {
        // Levels 9 and above fall through to -1, so the upgrade button disappears.
        switch (getLevel()) {
            case 1:
                return func.reservation_spot3_price;
            case 2:
                return func.reservation_spot4_price;
            case 3:
                return func.reservation_spot5_price;
            case 4:
                return func.reservation_spot6_price;
            case 5:
                return func.reservation_spot7_price;
            case 6:
                return func.reservation_spot8_price;
            case 7:
                return func.reservation_spot9_price;
            case 8:
                return func.reservation_spot10_price;
        }
        return -1;
    }
}
