/*
 * Plays the valley with real taps, drags and long presses on the farm scene. It reads the outcome
 * from the stage's GameData: the tile grid, the warehouse, storage, shells and rubies. Waiting
 * time for crops, repairs and products is skipped by moving a tile's set_time back by the needed
 * milliseconds. The next tap or frame then sees the work as finished. Helpers here build on
 * ValleyTestBase: repair brings a function deco into service, lift opens the move mode, moveButton
 * picks among its round buttons, and storedDeco finds a deco in the shop's storage.
 */
package com.quatera.moo.scene.farm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.RoundButton;
import com.quatera.moo.component.deco.Func2DecoImage;
import com.quatera.moo.component.dialog.ShortItemDialog;
import com.quatera.moo.component.dialog.YesNoDialog;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.farm.farmlayer.chara.FarmChara;
import com.quatera.moo.scene.farm.farmlayer.chara.RandomWalkChara;
import com.quatera.moo.scene.farm.farmlayer.deco.FuncObject;
import com.quatera.moo.scene.farm.farmlayer.deco.ProductWindow;
import com.quatera.moo.scene.shop.ShopScene;
import com.quatera.moo.scene.shop.storage.SelectingStorageDecoArea;
import com.quatera.moo.scene.shop.storage.StorageDecoComponent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Valley play: fields, function decos, moving and storing decos, land expansion, residents. */
public class ValleyJobTest extends ValleyTestBase {
    /**
     * Item and shop ids used in these tests, read from the warehouse or from the tile's item_id.
     */
    private static final int PIE = 10011;
    private static final int BEACH = 10002;
    private static final int PRETTY_SHELL = 10017;

    @Test
    public void aPlayerPlantsAFieldAndHarvestsIt() {
        final FarmScene farm = toIdleValley();
        final TileData field = findDeco(FIELD);

        plantPotato(farm, field);
        final int xp = stage().gameData.coreData.xp;
        // Moves the planting time 30 000 ms back, so the crop looks grown on the next tap.
        field.set_time -= 30_000;
        tapDeco(farm, field);
        settle(farm, null);

        assertEquals("the field is empty again", 0, field.item_id);
        assertEquals(1, warehouse(POTATO));
        assertTrue("harvesting gives xp", stage().gameData.coreData.xp > xp);
    }

    @Test
    public void aPlayerRepairsTheKitchenAndMakesAPieThere() {
        final FarmScene farm = toIdleValley();
        final TileData kitchen = findDeco(KITCHEN);
        repair(farm, kitchen);
        // Each field gives one potato, and the kitchen's first product needs all of them, as the
        // zero count after it starts shows.
        for (TileData field : findDecos(FIELD)) {
            growPotato(farm, field);
        }
        assertEquals(2, warehouse(POTATO));

        tapDeco(farm, kitchen);
        waitForScene(ProductWindow.class);
        tapProduct(0);
        settle(farm, null);
        assertEquals("the pie is in the oven", PIE, kitchen.item_id);
        assertEquals("its potatoes are used", 0, warehouse(POTATO));
        // Ten minutes back, enough for the pie to be taken on the next tap.
        kitchen.set_time -= 600_000;
        tapDeco(farm, kitchen);
        settle(farm, null);

        assertEquals(1, warehouse(PIE));
        assertEquals("the kitchen is free again", 0, kitchen.item_id);
    }

    @Test
    public void aRepairedBeachGivesAShellOnceItsTimeHasPassed() {
        final FarmScene farm = toIdleValley();
        final TileData beach = findDeco(BEACH);
        repair(farm, beach);
        // The beach must be at work before its time is moved; otherwise the subtraction would land
        // on a time the beach has not set yet.
        waitFor("the beach at work", () -> beach.set_time > 0, 10);
        beach.set_time -= 120_000;
        tapDeco(farm, beach);
        final Func2DecoImage image = (Func2DecoImage) beach.deco.getDecoImage();
        // The image goes through its pick animation first; state 2 is taken as it being at work
        // again.
        waitFor("the beach at work again after its pick animation", () -> image.getState() == 2, 10);
        assertNull("the resident of the pick animation is gone", image.layers[1]);
        settle(farm, null);

        assertEquals(1, warehouse(PRETTY_SHELL));
    }

    @Test
    public void aPlayerMovesADecoStoresItAndPlacesItAgainFromTheShop() {
        final FarmScene farm = toIdleValley();
        final TileData tree = findDeco(TREE);
        final int x = tree.x;
        final int y = tree.y;

        lift(farm, tree);
        // lift already scrolled to the tree, so both points are computed in the same view without
        // scrolling again.
        final Vector2 from = tileOnScreenHere(farm, x, y);
        final Vector2 to = tileOnScreenHere(farm, x + 3, y);
        // Both ends sit 10 pixels above the tile's middle, which is upward on the y-down screen.
        // The drag runs over 10 steps.
        host.device.drag(from.x, from.y - 10, to.x, to.y - 10, 10);
        // The last round button of the move layer is OK (index 3 in moveButton's order).
        host.tap(lastButton(farm.farmLayer.moveDecoLayer));
        settle(farm, null);
        assertSame("the tree stands three tiles further", tree, stage().gameData.tiles[y][x + 3]);
        assertNull(stage().gameData.tiles[y][x - 1]);

        lift(farm, tree);
        // Index 2 stores the lifted deco instead of placing it.
        host.tap(moveButton(farm, 2));
        settle(farm, null);
        assertNull("stored", findDeco(TREE));
        assertEquals(1, UserDataManager.getStorage(stage().gameData, TREE));

        host.tap(farm.iconLayer.farmIconLayer.shopButton);
        waitForScene(ShopScene.class);
        // Taps the stored tree, gives the area 5 frames to appear, then confirms with its
        // CommonButton, which starts placement.
        host.tap(storedDeco(TREE));
        host.frames(5);
        host.tap(find(find(host.topScene(), SelectingStorageDecoArea.class), CommonButton.class));
        // The shop has to close over the placement first; OK then places the tree where placement
        // put it.
        waitForPlacement(farm);
        host.tap(lastButton(farm.farmLayer.moveDecoLayer));
        settle(farm, null);
        assertNotNull("placed again", findDeco(TREE));
        assertEquals(0, UserDataManager.getStorage(stage().gameData, TREE));
    }

    @Test
    public void aPlayerExpandsTheLandPayingRubiesForTheMissingStake() {
        final FarmScene farm = toIdleValley();
        final int ruby = stage().gameData.coreData.ruby;

        // Tapping this land tile for a missing stake opens a ShortItemDialog whose CommonButton
        // buys the stake with rubies and uses it.
        tapTile(farm, 54, 37);
        waitForScene(ShortItemDialog.class);
        host.tap(find(host.topScene(), CommonButton.class));
        settle(farm, null);

        assertTrue(stage().gameData.coreData.expansion.contains(1));
        assertEquals("the stake is bought and used", 0, warehouse(10031));
        assertTrue("rubies paid for the stake", stage().gameData.coreData.ruby < ruby);
    }

    /**
     * True only when a hit test at the actor's middle, in farmLayer coordinates and counting
     * touchable actors only, lands on the actor or on one of its descendants. If a deco covers
     * that point, the hit lands elsewhere and the walk up the parents never meets the actor.
     */
    private static boolean hitsItself(FarmScene farm, Actor actor) {
        final Vector2 p = actor.localToAscendantCoordinates(farm.farmLayer, new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        for (Actor a = farm.farmLayer.hit(p.x, p.y, true); a != null; a = a.getParent()) {
            if (a == actor) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aPlayerTapsAResidentShowingAnIconForXp() {
        final FarmScene farm = toIdleValley();
        // One-element array so the lambda can hand the found resident out.
        final RandomWalkChara[] chara = {null};
        waitFor("a resident to show an icon", () -> {
            for (FarmChara c : farm.farmLayer.farmCharas) {
                // one showing an icon and in front of the decorations at its middle, where the finger goes
                if (c instanceof RandomWalkChara && ((RandomWalkChara) c).getEmoVisible() != FarmChara.EmoState.HIDE
                        && hitsItself(farm, c)) {
                    chara[0] = (RandomWalkChara) c;
                    return true;
                }
            }
            return false;
        }, 40);
        final int xp = stage().gameData.coreData.xp;
        // The tile under the resident's bottom middle. Scrolling there at once and drawing one
        // frame keeps the resident on screen and where host.tap expects it.
        final int[] tile = PositionUtil.getTilePosition(chara[0].getX(Align.center), chara[0].getY(), 1f);
        farm.scrollToImmediate(tile[0], tile[1], Align.center);
        host.frames(1);
        host.tap(chara[0]);

        // The icon is hidden right after the tap, and xp is gained in the same step.
        assertEquals(FarmChara.EmoState.HIDE, chara[0].getEmoVisible());
        assertTrue("tapping the icon gives xp", stage().gameData.coreData.xp > xp);
    }

    @Test
    public void aDecoIsNotPlacedOnAnotherDecoAndGoesBackWhenCancelled() {
        final FarmScene farm = toIdleValley();
        final TileData tree = findDeco(TREE);
        final TileData hut = findDeco(HUT);
        final int x = tree.x;
        final int y = tree.y;

        lift(farm, tree);
        final Vector2 from = tileOnScreenHere(farm, x, y);
        final Vector2 to = tileOnScreenHere(farm, hut.x, hut.y);
        host.device.drag(from.x, from.y - 10, to.x, to.y - 10, 10);
        // OK on an occupied spot leaves the move layer active and the hut untouched.
        host.tap(lastButton(farm.farmLayer.moveDecoLayer));
        host.frames(10);
        assertTrue("still held: OK is refused on the hut", farm.farmLayer.moveDecoLayer.isActive());
        assertSame(hut, stage().gameData.tiles[hut.y][hut.x]);

        // Cancel (index 0) ends moving and puts the tree back on its old anchor tile.
        host.tap(moveButton(farm, 0));
        settle(farm, null);
        assertFalse(farm.farmLayer.moveDecoLayer.isActive());
        assertSame("back where it was", tree, stage().gameData.tiles[y][x]);
    }

    @Test
    public void makingAProductWithoutItsIngredientsStartsNothing() {
        final FarmScene farm = toIdleValley();
        final TileData kitchen = findDeco(KITCHEN);
        repair(farm, kitchen);
        final int ruby = stage().gameData.coreData.ruby;

        tapDeco(farm, kitchen);
        waitForScene(ProductWindow.class);
        tapProduct(0);
        waitForScene(ShortItemDialog.class);
        // Back dismisses the shortage dialog without buying, so neither rubies nor the kitchen
        // change.
        host.device.back();
        settle(farm, null);

        assertEquals(0, kitchen.item_id);
        assertEquals(0, warehouse(POTATO));
        assertEquals(ruby, stage().gameData.coreData.ruby);
    }

    /** Repairs a function deco for shells and lets the repair time pass. */
    private void repair(FarmScene farm, TileData deco) {
        // The repair is expected to cost exactly 50 shells and to leave the deco in the REPAIRING
        // state until it finishes.
        final int shell = stage().gameData.coreData.shell;
        tapDeco(farm, deco);
        waitForScene(YesNoDialog.class);
        tapYes();
        settle(farm, null);
        assertEquals(FuncObject.REPAIRING, deco.item_id);
        assertEquals(shell - 50, stage().gameData.coreData.shell);
        // A minute back ends the repair; the game then sets item_id to 0 by itself, which the next
        // line waits for.
        deco.set_time -= 60_000;
        waitFor("the repair", () -> deco.item_id == 0, 10);
        settle(farm, null);
    }

    /** Long press on the deco: it is lifted for moving. */
    private void lift(FarmScene farm, TileData td) {
        // tileOnScreen scrolls the deco to the middle first, so the long press lands on it.
        final Vector2 p = tileOnScreen(farm, td.x, td.y);
        longPress(p.x, p.y);
        assertTrue("the deco is lifted", farm.farmLayer.moveDecoLayer.isActive());
    }

    /** Buttons of the lifted deco: 0 cancel, 1 flip, 2 store, 3 OK. */
    private RoundButton moveButton(FarmScene farm, int index) {
        // The order follows the children of the move layer, depth first. Changing that layout
        // changes the indexes.
        final List<RoundButton> buttons = new ArrayList<>();
        collect(farm.farmLayer.moveDecoLayer, RoundButton.class, buttons);
        return buttons.get(index);
    }

    /** The deco in the shop's storage tab (the tab the shop opens on after a level-up that gave a field). */
    private StorageDecoComponent storedDeco(int shopId) {
        final StorageDecoComponent[] found = {null};
        waitFor("the stored deco " + shopId, () -> {
            final List<StorageDecoComponent> decos = new ArrayList<>();
            collect(host.topScene(), StorageDecoComponent.class, decos);
            for (StorageDecoComponent deco : decos) {
                // Only a deco whose images are built is taken. The loop keeps the last match in
                // the collected order.
                if (deco.getShopItemModel().shop.id == shopId && deco.isAlreadyInitedImages()) {
                    found[0] = deco;
                }
            }
            return found[0] != null;
        }, 10);
        return found[0];
    }
}
