/*
 * Buys decos from the shop, places them, and checks when shells and rubies are spent. A bought
 * deco goes into the move layer for placement and must be drawn on its tile both while it is held
 * and after it is placed. It is paid for only when placed: the price is taken when the last move
 * button is tapped. Cancelling the placement, or lacking the shells, spends nothing and leaves the
 * valley unchanged.
 */
package com.quatera.moo.scene.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.quatera.moo.component.dialog.ShortShellDialog;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.ValleyTestBase;
import com.quatera.moo.scene.farm.farmlayer.deco.DecoObject;

import org.junit.Test;

/** The shop: decos bought with shells or rubies go into placement mode, drawn on their tile, and are paid for when placed. */
public class ShopJobTest extends ValleyTestBase {
    /**
     * Tab indices in the shop.
     */
    private static final int NATURE = 0;
    private static final int BUILDINGS = 2;
    /**
     * Item ids of the decos in the shop.
     */
    private static final int SWING = 20009;
    private static final int LAMP_POST = 20004;

    @Test
    public void aPlayerBuysADecoWithShellsAndOneWithRubiesAndPlacesThem() {
        final FarmScene farm = toIdleValley();
        final int shell = stage().gameData.coreData.shell;
        final int ruby = stage().gameData.coreData.ruby;
        final int trees = findDecos(TREE).size();

        openShop(farm, NATURE);
        host.tap(shopItem(TREE));
        waitForPlacement(farm);
        final DecoObject held = find(farm.farmLayer.moveDecoLayer, DecoObject.class);
        // Even while it is still held, the deco must be drawn by the deco layer at its tile.
        assertDrawnOnItsTile(farm.farmLayer.decoLayer, held);
        // The last button of the move layer confirms the placement; the price is charged at that
        // point.
        host.tap(lastButton(farm.farmLayer.moveDecoLayer));
        // After placement the check moves to the deco stored in the tile's data.
        assertDrawnOnItsTile(farm.farmLayer.decoLayer, held.getTileData().deco);
        assertEquals("the tree costs 50 shells", shell - 50, stage().gameData.coreData.shell);
        assertEquals(trees + 1, findDecos(TREE).size());
        settle(farm, null);

        openShop(farm, BUILDINGS);
        host.tap(shopItem(SWING));
        waitForPlacement(farm);
        host.tap(lastButton(farm.farmLayer.moveDecoLayer));
        assertEquals("the swing costs 10 rubies", ruby - 10, stage().gameData.coreData.ruby);
        assertEquals(1, findDecos(SWING).size());
    }

    @Test
    public void tooFewShellsOpenTheShortDialogAndSpendNothing() {
        final FarmScene farm = toIdleValley();
        final int shell = stage().gameData.coreData.shell;

        openShop(farm, BUILDINGS);
        // The test relies on the starting shells falling short of the lamp post's price.
        host.tap(shopItem(LAMP_POST));
        waitForScene(ShortShellDialog.class);
        // The first back closes the short-shell dialog and the second closes the shop.
        host.device.back();
        host.frames(15);
        host.device.back();
        settle(farm, null);

        assertEquals(shell, stage().gameData.coreData.shell);
        assertEquals(0, findDecos(LAMP_POST).size());
        assertFalse(farm.farmLayer.moveDecoLayer.isActive());
    }

    @Test
    public void aCancelledPlacementChargesNothingAndReopensTheShop() {
        final FarmScene farm = toIdleValley();
        final int shell = stage().gameData.coreData.shell;
        final int trees = findDecos(TREE).size();

        openShop(farm, NATURE);
        host.tap(shopItem(TREE));
        waitForPlacement(farm);
        // The first RoundButton of the move layer cancels the placement, and the shop opens again.
        host.tap(find(farm.farmLayer.moveDecoLayer, com.quatera.moo.component.RoundButton.class));
        waitForScene(ShopScene.class);

        assertEquals(shell, stage().gameData.coreData.shell);
        assertEquals(trees, findDecos(TREE).size());
        assertFalse(farm.farmLayer.moveDecoLayer.isActive());
    }
}
