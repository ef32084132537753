/*
 * Drives the change-land menu on an idle valley. The player is given a snow crystal through
 * WarehouseManager, opens the menu, taps the change-land entry, picks a land with the layer's
 * arrows and applies. The second test also buys and places a snowman, then goes back to normal
 * land, where a confirmation dialog must be accepted before the snow-only deco leaves the field.
 * Results are read from ChangeLandManager, the field's decos and UserDataManager storage. The
 * helpers find the layer and its buttons again on each call, because the top scene changes between
 * taps.
 */
package com.quatera.moo.scene.menu.changeland;

import static org.junit.Assert.assertEquals;

import com.quatera.moo.component.ArrowButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.SquareButton;
import com.quatera.moo.logic.ChangeLandManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.ValleyTestBase;
import com.quatera.moo.scene.menu.MenuScene;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Menu › change land: the snow land for a player who owns a snow crystal, and back. */
public class ChangeLandJobTest extends ValleyTestBase {
    /**
     * Warehouse item id the player must own before the snow land can be picked; the tests add
     * exactly one.
     */
    private static final int SNOW_CRYSTAL = 10071;
    /**
     * Deco id of the snowman bought and placed on snow land in the second test.
     */
    private static final int SNOWMAN = 20012;

    @Test
    public void aPlayerWithASnowCrystalChangesTheLandToSnow() {
        final FarmScene farm = toIdleValley();
        WarehouseManager.addWarehouse(stage().gameData, SNOW_CRYSTAL, 1);

        // Arrow index 1 leads to the snow land when the player starts on normal land.
        changeLand(farm, 1);

        assertEquals(ChangeLandManager.LandType.SNOW, ChangeLandManager.getCurrentLandType(stage().gameData));
    }

    @Test
    public void backOnNormalLandASnowOnlyDecoIsStoredAfterTheConfirmation() {
        final FarmScene farm = toIdleValley();
        WarehouseManager.addWarehouse(stage().gameData, SNOW_CRYSTAL, 1);
        changeLand(farm, 1);
        openShop(farm, 2);
        host.tap(shopItem(SNOWMAN));
        waitForPlacement(farm);
        // The last button of the move-deco layer places the deco where the shop left it.
        host.tap(lastButton(farm.farmLayer.moveDecoLayer));
        settle(farm, null);
        // Exactly one snowman is on the field before switching back, so the later count of zero
        // proves it was removed.
        assertEquals(1, findDecos(SNOWMAN).size());

        openChangeLand(farm);
        // Arrow index 0 leads back to normal land from the snow land.
        host.tap(arrows().get(0));
        host.frames(10);
        host.tap(applyButton());
        waitForScene(StoreConfirmationDialog.class);
        // The first small common button of the confirmation dialog accepts storing the deco.
        host.tap(find(host.topScene(), CommonSmallButton.class));
        settle(farm, null);

        assertEquals(ChangeLandManager.LandType.NORMAL, ChangeLandManager.getCurrentLandType(stage().gameData));
        assertEquals(0, findDecos(SNOWMAN).size());
        // Storage now holds the removed snowman, so it was kept and not deleted.
        assertEquals(1, UserDataManager.getStorage(stage().gameData, SNOWMAN));
    }

    /** Menu, its change-land button, the arrow towards the land, apply. */
    private void changeLand(FarmScene farm, int arrow) {
        openChangeLand(farm);
        host.tap(arrows().get(arrow));
        host.frames(10);
        host.tap(applyButton());
        settle(farm, null);
    }

    private void openChangeLand(FarmScene farm) {
        host.tap(farm.iconLayer.menuButton);
        final MenuScene menu = waitForScene(MenuScene.class);
        final List<SquareButton> items = new ArrayList<>();
        collect(menu, SquareButton.class, items);
        // The fourth square button in collection order is taken as the change-land entry; a
        // reordered menu would make this tap something else.
        host.tap(items.get(3));
        // The layer is searched for inside the menu scene; the 20 frames after it appears let it
        // settle before the arrows are tapped.
        waitFor("the change-land layer", () -> find(menu, ChangeLandLayer.class) != null, 10);
        host.frames(20);
    }

    private List<ArrowButton> arrows() {
        final List<ArrowButton> arrows = new ArrayList<>();
        collect(find(host.topScene(), ChangeLandLayer.class), ArrowButton.class, arrows);
        return arrows;
    }

    private CommonSmallButton applyButton() {
        // The apply button is the first CommonSmallButton found inside the change-land layer.
        return find(find(host.topScene(), ChangeLandLayer.class), CommonSmallButton.class);
    }
}
