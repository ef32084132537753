/*
 * Holds the behaviour shared by the workshop facilities: a level-0 facility must be repaired
 * before use, the repair runs on a timer stored in the tile, and a working facility can be
 * upgraded and hands finished items to the warehouse. The tile's item_id and set_time serve both
 * as the repair marker and as the subclasses' job data, so subclasses read item_id only through
 * findItem. A timer action calls refresh every second. onTap routes to repair, repair skip or the
 * subclass's onTapActive, and all spending goes through payShell, payRuby or payIngredients, which
 * run their callback only once payment succeeds.
 */
package com.quatera.moo.scene.farm.farmlayer.deco;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntIntMap;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.component.dialog.ShortItemDialog;
import com.quatera.moo.component.dialog.ShortRubyDialog;
import com.quatera.moo.component.dialog.ShortShellDialog;
import com.quatera.moo.component.dialog.YesNoDialog;
import com.quatera.moo.component.effect.KiraEffectObject;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.DatetimeUtils;
import com.quatera.moo.logic.QuestManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.farmlayer.IFarmLayer;

/**
 * 機能施設（タイプ2〜4）の共通部分：レベル0の施設の修理（item_id 9999999 が修理中）、
 * レベルアップ、できたものの受け取り
 */
public class FuncObject extends DecoObject {
    /**
     * Stored in item_id while a repair runs; findItem maps it to null, so it is never taken for a
     * product.
     */
    public static final int REPAIRING = 9999999;

    protected final KiraEffectObject kira;

    public FuncObject(RootStage rootStage, IFarmLayer farmLayer, TileData td, DecoImage decoImage) {
        super(rootStage, farmLayer, td, decoImage);
        kira = new KiraEffectObject(rootStage.assetManager);
        addActor(kira);
        kira.setVisible(false);
        // This repeating one-second action is the only clock: job timers and repair completion are
        // noticed only when refresh runs.
        addAction(Actions.forever(Actions.delay(1f, Actions.run(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        }))));
    }

    protected GameData getGameData() {
        return rootStage.gameData;
    }

    protected int getLevel() {
        return UserDataManager.getFunctionLevel(getGameData(), func.id);
    }

    protected boolean isRepairing() {
        return td.item_id == REPAIRING;
    }

    /**
     * 修理が終わっていれば施設をレベル1にする
     */
    protected void checkRepair() {
        // The repair ends once set_time + repair_sec*1000 has passed, and only on the owner's own
        // farm; e.g. started at 1,000,000 with repair_sec 60, it completes from 1,060,000 on.
        if (isOwn() && isRepairing() && System.currentTimeMillis() >= td.set_time + func.repair_sec * 1000L) {
            final GameData gameData = getGameData();
            td.item_id = 0;
            td.set_time = 0;
            // Guarded so the level rises from 0 to 1 only once, even if the facility already has a
            // level.
            if (getLevel() == 0) {
                UserDataManager.upgradeFunctionLevel(gameData, func.id);
                QuestManager.progressQuestType5(gameData, func.id);
                QuestManager.progressQuestType25(gameData, func);
            }
            gameData.sessionData.isModifySaveData = true;
            rootStage.seManager.play("se/startup.mp3");
        }
    }

    @Override
    public void onTap() {
        startTouchAnime();
        // Tapping another player's facility, or tapping outside a farm scene, only plays the touch
        // animation.
        if (getFarmScene() == null || !isOwn()) return;
        if (isRepairing()) {
            offerRepairSkip();
        } else if (getLevel() == 0) {
            offerRepair();
        } else {
            onTapActive();
        }
    }

    /**
     * 使える状態の施設がタップされた
     */
    protected void onTapActive() {
    }

    private void offerRepair() {
        final String name = shop.getName(getGameData().sessionData.lang);
        final String text = LocalizeHolder.INSTANCE.getText("farm_func_repair", name, func.repair_cost,
                DatetimeUtils.formatSecTime(getGameData().sessionData.lang, func.repair_sec));
        new YesNoDialog(rootStage, text) {
            @Override
            protected void onClickYesButton() {
                payShell(func.repair_cost, ApiCause.CauseType.FUNC_UNLOCK, new Runnable() {
                    @Override
                    public void run() {
                        // The repair timer starts only after the shell cost has been paid.
                        td.item_id = REPAIRING;
                        td.set_time = System.currentTimeMillis();
                        getGameData().sessionData.isModifySaveData = true;
                        rootStage.seManager.play("se/production_start.wav");
                        refresh();
                    }
                });
            }

            @Override
            protected void onClickNoButton() {
            }
        }.showQueue();
    }

    private void offerRepairSkip() {
        // Uses the same end time as checkRepair, so the dialog shows the real remaining time.
        final long end = td.set_time + func.repair_sec * 1000L;
        final String text = LocalizeHolder.INSTANCE.getText("farm_func_repair_skip", DatetimeUtils.formatRestTime(end), func.repair_ruby);
        new YesNoDialog(rootStage, text) {
            @Override
            protected void onClickYesButton() {
                payRuby(func.repair_ruby, ApiCause.CauseType.FUNC_UNLOCK, new Runnable() {
                    @Override
                    public void run() {
                        // With set_time 0 the end time becomes repair_sec*1000 after the epoch,
                        // long past, so the refresh below completes the repair at once.
                        td.set_time = 0;
                        refresh();
                    }
                });
            }

            @Override
            protected void onClickNoButton() {
            }
        }.showQueue();
    }

    /**
     * 次のレベルにする価格（貝）。上げられないときは-1
     */
    protected int getUpgradePrice() {
        return -1;
    }

    protected String getUpgradeText() {
        final int price = getUpgradePrice();
        // e.g. level 2 with price 800 yields the text for level 3 at 800; a negative price gives
        // null, which ProductWindow takes to mean no upgrade button.
        return price < 0 ? null : LocalizeHolder.INSTANCE.getText("farm_func_upgrade", getLevel() + 1, price);
    }

    protected void upgrade() {
        final int price = getUpgradePrice();
        if (price < 0) return;
        payShell(price, ApiCause.CauseType.FUNC_UPGRADE, new Runnable() {
            @Override
            public void run() {
                final GameData gameData = getGameData();
                UserDataManager.upgradeFunctionLevel(gameData, func.id);
                QuestManager.progressQuestType12(gameData, func);
                rootStage.seManager.play("se/kira.wav");
                refresh();
            }
        });
    }

    protected void payShell(final int cost, ApiCause.CauseType causeType, final Runnable onPaid) {
        final GameData gameData = getGameData();
        final ApiCause cause = new ApiCause(causeType, "func=" + func.id);
        // e.g. a cost of 500 with 300 shell gives a shortage of 200 for the dialog to cover.
        final int shortage = cost - gameData.coreData.shell;
        if (shortage > 0) {
            new ShortShellDialog(rootStage, getFarmScene(), shortage, cause) {
                @Override
                protected void afterPaid() {
                    // After the dialog covers the shortage, the whole payment is tried again, so
                    // the balance is checked afresh before anything is deducted.
                    payShell(cost, cause.type, onPaid);
                }
            }.showQueue();
            return;
        }
        // A zero or negative cost deducts nothing but still runs onPaid.
        if (cost > 0) {
            UserDataManager.addShell(gameData, -cost, cause);
            getFarmScene().mainStatus.addShell(-cost);
        }
        onPaid.run();
    }

    protected void payRuby(int cost, ApiCause.CauseType causeType, Runnable onPaid) {
        final GameData gameData = getGameData();
        final int shortage = cost - gameData.coreData.ruby;
        if (shortage > 0) {
            // On a ruby shortage only the dialog opens; onPaid is not run.
            new ShortRubyDialog(rootStage, getFarmScene(), shortage).showQueue();
            return;
        }
        if (cost > 0) {
            UserDataManager.addRuby(gameData, -cost, new ApiCause(causeType, "func=" + func.id));
            getFarmScene().mainStatus.addRuby(-cost);
        }
        onPaid.run();
    }

    /**
     * 材料を払って作り始める。足りなければルビーで補う
     */
    protected void payIngredients(final Item item, final Runnable onPaid) {
        final GameData gameData = getGameData();
        final IntIntMap shortage = new IntIntMap();
        if (item.ingredient_id != null && item.ingredient_number != null) {
            // Walks only to the end of the shorter of the two arrays, so an unpaired id or count
            // is ignored.
            for (int i = 0; i < item.ingredient_id.length && i < item.ingredient_number.length; i++) {
                final int id = item.ingredient_id[i];
                // An ingredient equal to the product itself, or an id of 0 or less, is neither
                // checked nor spent.
                if (id == item.id || id <= 0) continue;
                // e.g. a need of 3 with 1 in the warehouse records a lack of 2.
                final int lack = item.ingredient_number[i] - WarehouseManager.getWarehouse(gameData, id);
                if (lack > 0) {
                    shortage.put(id, lack);
                }
            }
        }
        // Nothing has been spent yet; after the dialog the whole check runs again, so ingredients
        // are deducted only when all of them are present.
        if (shortage.size > 0) {
            new ShortItemDialog(rootStage, getFarmScene(), item.getName(gameData.sessionData.lang), shortage,
                    new ApiCause(ApiCause.CauseType.DECO, "item=" + item.id)) {
                @Override
                protected void afterPaid() {
                    payIngredients(item, onPaid);
                }
            }.showQueue();
            return;
        }
        if (item.ingredient_id != null && item.ingredient_number != null) {
            for (int i = 0; i < item.ingredient_id.length && i < item.ingredient_number.length; i++) {
                if (item.ingredient_id[i] == item.id || item.ingredient_id[i] <= 0) continue;
                WarehouseManager.addWarehouse(gameData, item.ingredient_id[i], -item.ingredient_number[i]);
            }
        }
        // このタイプのクエストがないデータでは進めない（first()が例外になる）
        if (QuestManager.findByQuestType(7).size > 0) {
            QuestManager.progressQuestType7(gameData);
        }
        rootStage.seManager.play("se/production_start.wav");
        onPaid.run();
    }

    /**
     * できたものを倉庫へ入れ、経験値を得る
     */
    protected void receive(Item item, float delay) {
        final GameData gameData = getGameData();
        // Adds one unit per call; batch collection calls this once per item.
        WarehouseManager.addWarehouse(gameData, item.id, 1);
        UserDataManager.addXp(gameData, item.reward_xp, new ApiCause(ApiCause.CauseType.HARVEST, "item=" + item.id));
        QuestManager.progressQuestType10(gameData, func.id);
        gameData.sessionData.isModifySaveData = true;
        final FarmScene farmScene = getFarmScene();
        final Vector2 v = getEffectPosition();
        rootStage.effectLayer.showGetItem(farmScene, item.id, 1, v.x, v.y, delay);
        if (item.reward_xp > 0) {
            // The XP popup starts 0.2 s after the item popup and is skipped for items with no XP
            // reward.
            rootStage.effectLayer.showGetXp(farmScene, item.reward_xp, (int) v.x, (int) v.y, delay + 0.2f);
        }
    }

    /**
     * できあがって受け取れるもののアイコン（itemIdが0以下なら消す）
     */
    protected void showProductIcon(int itemId) {
        // Cleared on every call, so at most one product icon is shown.
        decoFront.clearChildren();
        kira.setVisible(itemId > 0);
        if (itemId <= 0) return;
        final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
        final TextureAtlas.AtlasRegion region = atlas.findRegion("item" + itemId);
        if (region != null) {
            final AtlasImage icon = new AtlasImage(region);
            icon.setScale(0.6f);
            decoFront.addActor(icon);
            // Sits on the deco's top edge: the tile anchor plus the image's scaled height.
            icon.setPosition(xy[0], xy[1] + decoImage.getHeight() * decoImage.getScaleY(), Align.bottom);
            // The sparkle is moved onto the icon's centre.
            kira.setPosition(icon.getX(Align.center), icon.getY(Align.center), Align.center);
        }
    }

    protected Item findItem(int itemId) {
        // Returns null for 0, for negative ids and for the repair marker, so callers treat all of
        // these as an idle facility.
        return itemId > 0 && itemId != REPAIRING ? ItemHolder.INSTANCE.findById(itemId) : null;
    }

    protected void showRestTime(long endMillis) {
        showInfoText(DatetimeUtils.formatRestTime(endMillis));
    }
}
