/*
 * Production facility built on FuncObject. While working it stamps td.set_time, shows a ready
 * image once required_sec has passed, and on tap gives a weighted random product and restarts the
 * timer. When not working (repairing, or its index among the same facilities not below the level),
 * a tap offers a level-up dialog. pickEndMillis holds refresh off until the pick animation ends,
 * so refresh doesn't overwrite state 3.
 */
package com.quatera.moo.scene.farm.farmlayer.deco;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.component.deco.Func2DecoImage;
import com.quatera.moo.component.dialog.YesNoDialog;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.farm.farmlayer.IFarmLayer;

/**
 * 機能タイプ2の施設。同じ施設の何番目か(func2Index)がレベル未満なら稼働し、
 * required_sec ごとに材料を一つ作る（タップでキャラが取りに来る）。それ以外はレベルアップで開く
 */
public class Func2Object extends FuncObject {
    private long pickEndMillis;

    public Func2Object(RootStage rootStage, IFarmLayer farmLayer, TileData td, DecoImage decoImage) {
        super(rootStage, farmLayer, td, decoImage);
    }

    private boolean isWorking() {
        // Example: at level 2, indexes 0 and 1 work and index 2 stays idle.
        return !isRepairing() && getLevel() > td.func2Index;
    }

    private long getReadyTime() {
        return td.set_time + func.required_sec * 1000L;
    }

    @Override
    public void refresh() {
        checkRepair();
        final GameData gameData = getGameData();
        final Func2DecoImage image = (Func2DecoImage) decoImage;
        if (!isWorking()) {
            image.setState(gameData, 0);
            return;
        }
        if (System.currentTimeMillis() < pickEndMillis) return;
        // A working facility with no start time starts its cycle now, but only on own tiles, so
        // visited data is left untouched.
        if (td.set_time == 0 && isOwn()) {
            td.set_time = System.currentTimeMillis();
            gameData.sessionData.isModifySaveData = true;
        }
        // Image state is 4 once ready and 2 while producing; an idle facility shows 0.
        image.setState(gameData, System.currentTimeMillis() >= getReadyTime() ? 4 : 2);
    }

    @Override
    protected void onTapActive() {
        if (!isWorking()) {
            final String text = getUpgradeText();
            // No dialog is shown when getUpgradeText returns null.
            if (text == null) return;
            new YesNoDialog(rootStage, LocalizeHolder.INSTANCE.getText("farm_func2_open", shop.getName(getGameData().sessionData.lang)) + "\n" + text) {
                @Override
                protected void onClickYesButton() {
                    upgrade();
                }

                @Override
                protected void onClickNoButton() {
                }
            }.showQueue();
        } else if (System.currentTimeMillis() >= getReadyTime()) {
            pick();
        } else {
            showRestTime(getReadyTime());
        }
    }

    /**
     * できた材料を受け取る（item_ratio の重みで選ぶ）
     */
    private void pick() {
        final Array<Item> items = ProductWindow.findProducts(getGameData(), func.id);
        if (items.size == 0) return;
        int total = 0;
        for (Item item : items) total += Math.max(item.item_ratio, 1);
        // Weighted draw with each weight being item_ratio clamped to at least 1. For example,
        // ratios 3 and 1 give a total of 4: r 0–2 picks the first item and r 3 picks the second.
        int r = MathUtils.random(total - 1);
        Item picked = items.first();
        for (Item item : items) {
            r -= Math.max(item.item_ratio, 1);
            if (r < 0) {
                picked = item;
                break;
            }
        }
        td.set_time = System.currentTimeMillis();
        rootStage.seManager.play("se/get.wav");
        receive(picked, 0);
        final Func2DecoImage image = (Func2DecoImage) decoImage;
        image.setState(getGameData(), 3);
        // Refresh is held off for the animation time plus 0.5 s.
        pickEndMillis = System.currentTimeMillis() + (long) ((image.getAnimationTime() + 0.5f) * 1000);
    }

    @Override
    protected int getUpgradePrice() {
        // Returns the price of the next level; levels outside 1–4 give -1.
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

    @Override
    protected void upgrade() {
        if (UserDataManager.isFunctionLevelMax(getGameData(), func.id)) return;
        super.upgrade();
    }
}
