/*
 * Exercises the layout-save scene end to end against the server stub. A full round saves frame 0,
 * renames it through a text dialog and stores the tree in layout mode. Loading the frame must put
 * the tree back, and deleting it must remove it from the server. Other tests unlock frame 3 for 10
 * rubies, or fail to with 5, and check that viewing a layout's thumbnail leaves no native buffer
 * allocated. The helpers find frames, buttons and server data by their position among an actor's
 * children.
 */
package com.quatera.moo.scene.savelayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.BufferUtils;
import com.fasterxml.jackson.databind.JsonNode;
import com.quatera.moo.component.AbstractButton;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.RoundButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.ShortRubyDialog;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.LayoutModeLayer;
import com.quatera.moo.scene.farm.TopButton;
import com.quatera.moo.scene.farm.ValleyTestBase;
import com.quatera.moo.scene.savelayout.dialog.SaveLayoutSceneDialog;
import com.quatera.moo.stub.server.GameServerStub;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Layout mode: saving the valley's layout on the server, renaming, loading and deleting it; more frames for rubies. */
public class SaveLayoutJobTest extends ValleyTestBase {

    @Test
    public void aPlayerSavesRenamesLoadsAndDeletesALayout() {
        final FarmScene farm = toIdleValley();
        // The tree's tile is kept so the test can check that loading the layout puts the same deco
        // back on that same tile.
        final TileData tree = findDeco(TREE);
        final int x = tree.x;
        final int y = tree.y;

        openSaveLayout(farm);
        // In an empty frame the CommonButton is the save button.
        host.tap(find(frame(0), CommonButton.class));
        waitFor("the layout on the server", () -> serverLayout(0) != null, 10);
        // A saved frame gains a RoundButton (delete), which shows the scene has refreshed.
        waitFor("the saved frame", () -> find(frame(0), RoundButton.class) != null, 10);
        waitForInput();

        // The frame's last child is its name button, which opens a native text dialog.
        host.tap(frame(0).getChildren().peek());
        waitFor("the name dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null, 10);
        host.device.answerTextDialog("Spring");
        waitFor("the new name on the server", () -> "Spring".equals(serverLayout(0).path("name").asText()), 10);
        waitForInput();

        // Back leaves the save scene but not layout mode, so the tree can now be picked up and
        // stored.
        host.device.back();
        host.frames(15);
        final Vector2 p = tileOnScreen(farm, x, y);
        longPress(p.x, p.y);
        assertTrue(farm.farmLayer.moveDecoLayer.isActive());
        // The third RoundButton of the move layer stores the held deco.
        host.tap(storeButton(farm));
        host.frames(10);
        assertNull("the tree is stored", findDeco(TREE));
        assertTrue("layout mode stays", farm.layoutModeLayer.isVisible() && farm.layoutModeLayer.getMode() == LayoutModeLayer.Mode.LAYOUT);
        assertTrue("the valley's buttons stay hidden", all(farm.iconLayer, TopButton.class).isEmpty());

        openSaveLayoutInLayoutMode(farm);
        host.tap(find(frame(0), CommonButton.class));
        waitForScene(SaveLayoutSceneDialog.class);
        // In a saved frame the CommonButton loads the layout; the confirm dialog's CommonButton
        // goes ahead with it.
        host.tap(find(host.topScene(), CommonButton.class));
        waitFor("the valley", () -> host.topScene() == farm, 10);
        assertSame("the layout puts the tree back", findDeco(TREE), stage().gameData.tiles[y][x]);
        // Loading takes the tree out of storage again, so none are left stored.
        assertEquals(0, UserDataManager.getStorage(stage().gameData, TREE));

        openSaveLayoutInLayoutMode(farm);
        // In a saved frame the RoundButton deletes the layout, again after confirmation.
        host.tap(find(frame(0), RoundButton.class));
        waitForScene(SaveLayoutSceneDialog.class);
        host.tap(find(host.topScene(), CommonButton.class));
        waitFor("the layout gone from the server", () -> serverLayout(0) == null, 10);
    }

    /** Each look at a saved layout decodes its thumbnail; the decode's native buffer is freed again. */
    @Test
    public void viewingASavedLayoutKeepsNoNativeBuffer() {
        final FarmScene farm = toIdleValley();
        openSaveLayout(farm);
        host.tap(find(frame(0), CommonButton.class));
        waitFor("the saved frame", () -> find(frame(0), RoundButton.class) != null, 10);
        waitForInput();
        host.device.back();
        host.frames(15);

        // The baseline is read after one save and one open/close, so only the second viewing of
        // the thumbnail is measured.
        final long unsafe = BufferUtils.getAllocatedBytesUnsafe();
        openSaveLayoutInLayoutMode(farm);
        host.device.back();
        host.frames(15);
        assertEquals(unsafe, BufferUtils.getAllocatedBytesUnsafe());
    }

    @Test
    public void aPlayerUnlocksAnotherFrameWithRubies() {
        final FarmScene farm = toIdleValley();
        final int ruby = stage().gameData.coreData.ruby;

        openSaveLayout(farm);
        // Swipes the frame row left so that frame 3, the fourth, can be reached.
        swipe(950, 400, 50, 400);
        host.tap(unlockButton(frame(3)));
        waitForScene(SaveLayoutSceneDialog.class);
        host.tap(find(host.topScene(), CommonButton.class));
        // The frame is refreshed once the server has taken the save.
        waitFor("frame 4 can now be saved into", () -> host.topScene() instanceof SaveLayoutScene
                && find(frame(3), CommonButton.class) != null, 10);

        // Unlocking a frame costs 10 rubies.
        assertEquals(ruby - 10, stage().gameData.coreData.ruby);
        assertTrue(stage().gameData.userData.layout_save_data.unlocked_frame_ids.contains(3));
    }

    @Test
    public void aFrameIsNotUnlockedWithTooFewRubies() {
        final FarmScene farm = toIdleValley();
        // Five rubies is fewer than the 10 that an unlock costs.
        stage().gameData.coreData.ruby = 5;

        openSaveLayout(farm);
        swipe(950, 400, 50, 400);
        host.tap(unlockButton(frame(3)));
        waitForScene(SaveLayoutSceneDialog.class);
        host.tap(find(host.topScene(), CommonButton.class));
        waitForScene(ShortRubyDialog.class);

        assertEquals(5, stage().gameData.coreData.ruby);
        assertFalse(stage().gameData.userData.layout_save_data.unlocked_frame_ids.contains(3));
    }

    private void openSaveLayout(FarmScene farm) {
        host.tap(farm.iconLayer.farmIconLayer.layoutButton);
        host.frames(5);
        assertEquals(LayoutModeLayer.Mode.LAYOUT, farm.layoutModeLayer.getMode());
        for (Actor button : farm.layoutModeLayer.getChildren()) {
            // Each layout-mode button must have a TextObject as the last child of its image group.
            assertTrue("its word over it", ((AbstractButton) button).imageGroup.getChildren().peek() instanceof TextObject);
        }
        openSaveLayoutInLayoutMode(farm);
    }

    /** The layout mode's "save layout" button (its third, after OK and storage). */
    private void openSaveLayoutInLayoutMode(FarmScene farm) {
        // Depends on the order of the layout-mode layer's children; index 2 is the save-layout
        // button.
        host.tap(farm.layoutModeLayer.getChildren().get(2));
        waitForScene(SaveLayoutScene.class);
    }

    private LayoutFrameComponent<?, ?> frame(int frameId) {
        return ((SaveLayoutScene<?, ?>) host.topScene()).getFrameComponent(frameId);
    }

    private RoundButton storeButton(FarmScene farm) {
        final List<RoundButton> buttons = new ArrayList<>();
        collect(farm.farmLayer.moveDecoLayer, RoundButton.class, buttons);
        // Index 2 of the move layer's RoundButtons is the store button.
        return buttons.get(2);
    }

    /** The unlock button of a locked frame: its button other than the name. */
    private static Actor unlockButton(LayoutFrameComponent<?, ?> frame) {
        final List<AbstractButton> buttons = new ArrayList<>();
        collect(frame, AbstractButton.class, buttons);
        for (AbstractButton button : buttons) {
            // The name button is the frame's last child, so any other button is taken to be the
            // unlock button.
            if (button != frame.getChildren().peek()) {
                return button;
            }
        }
        return null;
    }

    /** The valley layout the server holds in the frame, or null. */
    private JsonNode serverLayout(int frameId) {
        // The loop variable host is a JSON entry, not the test host; each entry of the player's
        // "layouts" array is keyed by a frame id as a string.
        for (JsonNode host : GameServerStub.get().player(stage().gameData.coreData.code).path("layouts")) {
            if (host.has(Integer.toString(frameId))) {
                return host.get(Integer.toString(frameId));
            }
        }
        return null;
    }
}
