/*
 * Grows and harvests a potato in the valley's field, then opens the warehouse and counts the
 * WareHouseItem actors on the top scene: first in the opening view, then under two tabs.
 */
package com.quatera.moo.scene.warehouse;

import static org.junit.Assert.assertEquals;

import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.ValleyTestBase;
import com.quatera.moo.scene.warehouse.layout.WareHouseItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The warehouse lists what the player holds, by kind. */
public class WarehouseJobTest extends ValleyTestBase {

    @Test
    public void aHarvestedCropIsListedInTheWarehouseUnderCrops() {
        final FarmScene farm = toIdleValley();
        growPotato(farm, findDeco(FIELD));

        host.tap(farm.iconLayer.farmIconLayer.warehouseButton);
        final WarehouseScene warehouse = waitForScene(WarehouseScene.class);
        waitFor("the potato on the shelf", () -> items() == 1, 10);
        final List<CommonSmallButton> tabs = new ArrayList<>();
        // Tabs are gathered in the order collect walks the scene, so indexes 1 and 2 rely on that
        // order.
        collect(warehouse, CommonSmallButton.class, tabs);
        host.tap(tabs.get(1));
        host.frames(10);
        assertEquals("crops", 1, items());
        host.tap(tabs.get(2));
        host.frames(10);
        assertEquals("processed goods", 0, items());
    }

    /**
     * Counts on whatever scene is on top at the time of the call, so it follows tab changes
     * without any reference to the warehouse.
     */
    private int items() {
        final List<WareHouseItem> items = new ArrayList<>();
        collect(host.topScene(), WareHouseItem.class, items);
        return items.size();
    }
}
