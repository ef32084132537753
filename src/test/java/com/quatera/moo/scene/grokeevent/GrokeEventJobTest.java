/*
 * Drives the Groke cargo event end to end through the UI host. A boss is created through
 * GrokeEventDataManager, and the warehouse is stocked with every item slot's item and amount. The
 * test then walks from the farm's event button to the cargo scene, delivers the slots, ships the
 * cargo and closes the reward dialog, checking points, completed count and the inbox in GameData
 * after each stage. collect fixes the two-tap order a delivery needs: the slot first, then the
 * detail block's round button.
 */
package com.quatera.moo.scene.grokeevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quatera.moo.api.groke.cargo.model.CargoCreateRes;
import com.quatera.moo.api.groke.cargo.model.Slot;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.RoundButton;
import com.quatera.moo.component.dialog.ShortShellDialog;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.logic.GrokeEventDataManager;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.scene.ValleyJobTestBase;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.grokeevent.component.ShipmentBlock;
import com.quatera.moo.scene.grokeevent.component.SlotComponent;
import com.quatera.moo.scene.grokeevent.component.SlotDetailDisplayBlock;

import org.junit.Test;

import java.util.List;

public class GrokeEventJobTest extends ValleyJobTestBase {

    /** Selects a slot of the cargo and taps its deliver button. */
    private void collect(GrokeCargoScene cargo, int slot) {
        // The index is a position among all SlotComponent children of the cargo scene, in the
        // order all returns them. The 20 frames let the detail block show the selected slot before
        // its round button is looked up.
        host.tap(all(cargo, SlotComponent.class).get(slot));
        host.frames(20);
        host.tap(find(find(cargo, SlotDetailDisplayBlock.class), RoundButton.class));
    }

    /**
     * A Groke met on a travel asks for cargo: the player fills its slots from the warehouse (c/groke_event/cargo/update;
     * short of shells, the shell slot only asks to pay the rest), ships it (cargo/publish) for event points and gets
     * the milestone of the first completed cargo (300 shells) in the inbox.
     */
    @Test
    public void thePlayerFillsAndShipsTheCargoForPointsAndAMilestone() {
        final FarmScene farm = toQuietValley();
        final GameData gameData = stage().gameData;
        gameData.coreData.lv = 9;
        // Both callbacks are empty because the test ignores the response and instead polls
        // GameData until getMyBoss returns a boss, within a limit of 10.
        GrokeEventDataManager.createGrokeEventBoss(stage(), new GrokeEventDataManager.Callback<CargoCreateRes>() {
            @Override
            public void onSuccess(CargoCreateRes response) {
            }

            @Override
            public void onError() {
            }
        });
        waitFor("the Groke", () -> GrokeEventDataManager.getMyBoss(gameData) != null, 10);
        // Only item slots are stocked, each with exactly its asked amount, so the shell slot stays
        // short while every item slot can be filled.
        for (Slot slot : GrokeEventDataManager.getMyBoss(gameData).slots) {
            if (GrokeEventManager.isItemSlot(slot)) {
                WarehouseManager.addWarehouse(gameData, slot.itemId, slot.itemAmount);
            }
        }

        tapEventButton(farm);
        final GrokeEventScene event = waitForScene(GrokeEventScene.class);
        final List<CommonButton> buttons = all(event, CommonButton.class);
        // The last CommonButton found in the event scene is the one tapped to reach the cargo
        // scene.
        host.tap(buttons.get(buttons.size() - 1));
        final GrokeCargoScene cargo = waitForScene(GrokeCargoScene.class);

        // The shell slot asks 180 shells; with fewer held it only offers to pay the rest, nothing is delivered.
        assertTrue(gameData.coreData.shell < 180);
        collect(cargo, 2);
        waitForScene(ShortShellDialog.class);
        // Back closes the shortage dialog without paying, which is why the point is still 0
        // afterwards.
        host.device.back();
        waitFor("the cargo", () -> host.topScene() == cargo, 10);
        assertEquals(0, gameData.sessionData.grokeEvent.point);
        // Each item slot gives 10 points and shells; then the shells are enough.
        for (int i : new int[]{0, 1, 2}) {
            collect(cargo, i);
            final int point = 10 * (i + 1);
            waitFor("the slot to fill", () -> gameData.sessionData.grokeEvent.point == point && !stage().blockLayer.isVisible(), 10);
            host.frames(30);
        }
        assertTrue(GrokeEventDataManager.hasFilledCurrentCargo(gameData));

        host.tap(find(find(cargo, ShipmentBlock.class), CommonButton.class));
        waitForScene(ShipForGrokeScene.class);
        // The three slots gave 30 points, so shipping adds the remaining 50 to reach 80. A
        // completedCount of 1 makes this the first completed cargo, the one the milestone is tied
        // to.
        assertEquals(80, gameData.sessionData.grokeEvent.point);
        assertEquals(1, gameData.sessionData.grokeEvent.completedCount);
        // A one-element array lets the lambda store the frame of the last tap. A tap is sent at
        // most once every 16 frames, pushing the ship scene on until the reward dialog is on top.
        final long[] tapped = {0};
        waitFor("the boss reward", () -> {
            if (host.topScene() instanceof GrokeEventClearBossRewardDialog) {
                return true;
            }
            if (host.frameCount - tapped[0] > 15) {
                tapped[0] = host.frameCount;
                host.device.tap(512, 384);
            }
            return false;
        }, 20);
        final GrokeEventClearBossRewardDialog reward = waitForScene(GrokeEventClearBossRewardDialog.class);
        host.tap(find(reward, CloseButton.class));
        waitFor("the valley", () -> host.topScene() == farm, 10);

        boolean inInbox = false;
        // The |= keeps the result true once any entry matches, but type, reward type and the 300
        // count must all hold in that same entry.
        for (InfoData info : gameData.userData.local_info_data) {
            inInbox |= info.type == InfoData.Type.GROKE_EVENT && info.rewardType == InfoData.RewardType.SHELL && info.rewardCount == 300;
        }
        assertTrue("the first milestone's 300 shells wait in the inbox", inInbox);
    }
}
