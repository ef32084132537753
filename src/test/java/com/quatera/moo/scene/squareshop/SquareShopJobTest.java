/*
 * Opens the first square and decorates it. The player's level is set to 6, the square's tile is
 * tapped, and the materials dialog buys what is missing, which opens the square. buyStage then
 * walks the square shop, its confirmation and the placement popup. Square state is read back
 * through SquareDecoManager. Rubies are measured before and after, so the materials' price and the
 * stage's fixed 10 can be told apart.
 */
package com.quatera.moo.scene.squareshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.RoundButton;
import com.quatera.moo.component.dialog.ShortItemDialog;
import com.quatera.moo.logic.SquareDecoManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.ValleyTestBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Squares: a level-6 player opens the first square, then decorates it from the square shop. */
public class SquareShopJobTest extends ValleyTestBase {
    /**
     * The deco id square 1 must hold after the third shop item is bought and placed.
     */
    private static final int STAGE = 103;

    @Test
    public void aPlayerOpensTheSquareAndSetsAStageBoughtWithRubiesThere() {
        final FarmScene farm = toIdleValley();
        // Level 6 is set directly on the core data instead of being earned.
        stage().gameData.coreData.lv = 6;
        final int ruby = stage().gameData.coreData.ruby;

        // Tiles 46, 39 lie on the locked square. The ShortItemDialog offers the missing materials,
        // and its CommonButton buys them.
        tapTile(farm, 46, 39);
        waitForScene(ShortItemDialog.class);
        host.tap(find(host.topScene(), CommonButton.class));
        settle(farm, null);
        assertTrue("the square is open", SquareDecoManager.isUnlocked(stage().gameData, 1));
        assertTrue("its tutorial is done", SquareDecoManager.isFinishedExpansionTutorial(stage().gameData));
        // Everything spent so far went on materials; the stage's price is checked against what is
        // left after it.
        final int paid = ruby - stage().gameData.coreData.ruby;
        assertTrue("the materials cost rubies", paid > 0);

        tapTile(farm, 46, 39);
        buyStage();

        assertEquals(STAGE, SquareDecoManager.getSquareDeco(stage().gameData, 1));
        // Starting rubies minus the materials minus 10: with 100 at the start and 20 paid, 70 must
        // remain.
        assertEquals("the stage costs 10 rubies", ruby - paid - 10, stage().gameData.coreData.ruby);
    }

    @Test
    public void theShopsSquareTabOpensTheSquareShop() {
        final FarmScene farm = toIdleValley();
        stage().gameData.coreData.lv = 6;
        tapTile(farm, 46, 39);
        waitForScene(ShortItemDialog.class);
        host.tap(find(host.topScene(), CommonButton.class));
        settle(farm, null);

        // Shop tab 4 is the square tab, and it opens the same square shop buyStage expects.
        openShop(farm, 4);
        buyStage();

        assertEquals(STAGE, SquareDecoManager.getSquareDeco(stage().gameData, 1));
    }

    /** In the square shop: the stage (third item), its confirmation, OK on the square. */
    private void buyStage() {
        final SquareShopScene shop = waitForScene(SquareShopScene.class);
        final List<SquareShopItem> items = new ArrayList<>();
        collect(shop, SquareShopItem.class, items);
        // Index 2 is the third item in the order collect found them.
        host.tap(items.get(2));
        waitForScene(ConfirmDialog.class);
        host.tap(find(host.topScene(), CommonSmallButton.class));
        final DeploySquareDecoPopup popup = waitForScene(DeploySquareDecoPopup.class);
        final List<RoundButton> buttons = new ArrayList<>();
        collect(popup, RoundButton.class, buttons);
        // Index 1 among the popup's round buttons is its OK, and 15 frames let the placement land
        // before the checks.
        host.tap(buttons.get(1));
        host.frames(15);
    }
}
