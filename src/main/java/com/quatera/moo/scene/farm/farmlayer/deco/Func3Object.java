/*
 * Runs a one-at-a-time workshop: tapping an idle facility opens a product list, paying the
 * ingredients starts one item, and tapping once its time has passed collects it. The tile's
 * item_id and set_time hold the current job, so progress survives saves. refresh is polled every
 * second by the base class and maps that job to image states 0 (broken or repairing), 1 (idle or
 * ready), 2 (working) and 3 (start animation).
 */
package com.quatera.moo.scene.farm.farmlayer.deco;

import com.quatera.moo.component.DecoImage;
import com.quatera.moo.component.deco.Func3DecoImage;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.CalcUtil;
import com.quatera.moo.scene.farm.farmlayer.IFarmLayer;

/**
 * 機能タイプ3の工房。材料を使って一品ずつ作る（item_id が作っているもの）。レベル5まで上がる
 */
public class Func3Object extends FuncObject {
    /**
     * Wall-clock time until which the start animation (state 3) owns the image; refresh leaves the
     * state alone before then.
     */
    private long startEndMillis;

    public Func3Object(RootStage rootStage, IFarmLayer farmLayer, TileData td, DecoImage decoImage) {
        super(rootStage, farmLayer, td, decoImage);
    }

    /**
     * Finish time in epoch millis, e.g. set_time 1,000,000 with a 30 s item gives 1,030,000.
     */
    private long getDoneTime(Item item) {
        return td.set_time + CalcUtil.getItemRequiredSec(getGameData(), item) * 1000L;
    }

    @Override
    public void refresh() {
        checkRepair();
        final GameData gameData = getGameData();
        final Func3DecoImage image = (Func3DecoImage) decoImage;
        if (getLevel() == 0 || isRepairing()) {
            image.setState(gameData, 0);
            showProductIcon(0);
            return;
        }
        // Without this early return, the next one-second refresh would replace the start animation
        // with state 2 before it finished.
        if (System.currentTimeMillis() < startEndMillis) return;
        final Item item = findItem(td.item_id);
        if (item == null) {
            image.setState(gameData, 1);
            showProductIcon(0);
        } else if (System.currentTimeMillis() >= getDoneTime(item)) {
            image.setState(gameData, 1);
            showProductIcon(item.id);
        } else {
            image.setState(gameData, 2);
            showProductIcon(0);
        }
    }

    @Override
    protected void onTapActive() {
        final Item item = findItem(td.item_id);
        if (item == null) {
            new ProductWindow(rootStage, shop.getName(getGameData().sessionData.lang),
                    ProductWindow.findProducts(getGameData(), func.id), getUpgradeText()) {
                @Override
                public void onSelect(final Item selected) {
                    payIngredients(selected, new Runnable() {
                        @Override
                        public void run() {
                            start(selected);
                        }
                    });
                }

                @Override
                public void onUpgrade() {
                    upgrade();
                }
            }.showQueue();
        } else if (System.currentTimeMillis() >= getDoneTime(item)) {
            // The job is cleared before receive, so the following refresh sees an idle facility
            // and drops the icon.
            td.item_id = 0;
            td.set_time = 0;
            rootStage.seManager.play("se/production_end.wav");
            receive(item, 0);
            refresh();
        } else {
            showRestTime(getDoneTime(item));
        }
    }

    private void start(Item item) {
        td.item_id = item.id;
        td.set_time = System.currentTimeMillis();
        getGameData().sessionData.isModifySaveData = true;
        final Func3DecoImage image = (Func3DecoImage) decoImage;
        image.setState(getGameData(), 3);
        // Animation length plus half a second, converted to millis; e.g. 1.2 s gives 1,700 ms.
        startEndMillis = System.currentTimeMillis() + (long) ((image.getAnimationTime() + 0.5f) * 1000);
    }

    @Override
    protected int getUpgradePrice() {
        // Level n returns the price for level n+1; level 5 or any other value falls through to -1,
        // which hides the upgrade button.
        switch (getLevel()) {
            case 1:
                return func.price2_shell;
            case 2:
                return func.price3_shell;
            case 3:
                return func.price4_shell;
            case 4:
                return func.price5_shell;
        }
        return -1;
    }
}
