/*
 * Plays the Moomin house through its real screens with taps, long presses and drags, then checks
 * the room grids, the storage counts in gameData and the player data the stub server received.
 * Every test starts from HomeTestBase's climb to the house level: the first runs the house
 * tutorial itself, and the others begin once it is done. A placement or move is confirmed with the
 * button lastButton finds in the house scene. Storage items are looked up by their model id in
 * whatever scene is on top, so the storage must be open when that lookup runs.
 */
package com.quatera.moo.scene.farm.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.quatera.moo.component.RoundButton;
import com.quatera.moo.constant.HomeConstants;
import com.quatera.moo.constant.StoryId;
import com.quatera.moo.entity.HomeTileData;
import com.quatera.moo.logic.HomeDataManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.home.select.bgselect.BgDecoSelectScene;
import com.quatera.moo.scene.home_storage.HomeStorageScene;
import com.quatera.moo.scene.home_storage.layout.HomeStorageDeco;
import com.quatera.moo.scene.home_storage.layout.HomeStorageTab;
import com.quatera.moo.scene.home_storage.model.HomeStorageTabModel;
import com.quatera.moo.stub.server.GameServerStub;

import org.junit.Test;

/** The Moomin house (its tutorial, story 23, and decorating) and the house storage. */
public class HomeJobTest extends HomeTestBase {
    /**
     * The tutorial's storage piece: one already stands in the room when the house opens, and the
     * tutorial takes a second one out of the storage.
     */
    private static final int TABLE = HomeConstants.TUTORIAL_DECO_ID_HOME_STORAGE;
    private static final int HOUSE_PLANT = 100102;
    private static final int FLOWER_WALLPAPER = 200102;
    private static final int STONE_FLOOR = 100102;

    @Test
    public void theHouseOpensAtItsLevelAndItsTutorialMakesAndPlacesFurniture() {
        // toHouseLevel only levels the player up and leaves the house closed, so this test can
        // watch the house button and the tutorial from the start.
        final FarmScene farm = toHouseLevel();
        assertTrue("the house button shows from room_unlock_lv", farm.iconLayer.showHomeButton.isVisible());
        final HomeScene home = openHouse(farm);
        assertEquals(1, placed(home, TABLE));

        finishHouseTutorial(farm);

        assertEquals(Integer.valueOf(100), stage().gameData.userData.storyProgress.get(StoryId.HOME));
        assertEquals("Papa made the teacup", 1, HomeDataManager.HomeDecoStrage.getStorageCount(stage().gameData, HomeConstants.TUTORIAL_DECO_ID_HOME));
        // The tutorial's last step places the table from the storage, so the count rises from 1 to
        // 2 and the storage count drops to 0.
        assertEquals("the table from the storage stands in the room", 2, placed(home, TABLE));
        assertEquals(0, HomeDataManager.HomeDecoStrage.getStorageCount(stage().gameData, TABLE));
        final String code = stage().gameData.coreData.code;
        // The stub server keeps homeData as a JSON string, and the save reaches it asynchronously,
        // so the test polls for the entry for up to 60 s.
        waitFor("the house saved", () -> GameServerStub.get().player(code).path("homeData").asText().contains("\"401801\":1"), 60);
    }

    @Test
    public void furnitureFromTheStorageIsPlacedMovedAndPutBack() {
        final FarmScene farm = toHouseAfterTutorial();
        final HomeScene home = farm.homeScene;
        // Counts are checked against this starting figure: placing takes one out (stored - 1), and
        // putting the plant back restores stored.
        final int stored = HomeDataManager.HomeDecoStrage.getStorageCount(stage().gameData, HOUSE_PLANT);

        host.tap(farm.iconLayer.homeIconLayer.storageButton);
        waitForScene(HomeStorageScene.class, 10);
        host.tap(storageDeco(HOUSE_PLANT));
        // waitQuiet rather than waitFor, because while the storage scene closes its blocker would
        // swallow the tap on the placement button.
        waitQuiet("the placement", () -> home.homeLayer.isEditing(), 10);
        host.tap(lastButton(home));
        waitFor("the plant placed", () -> placed(home, HOUSE_PLANT) == 1, 10);
        assertEquals(stored - 1, HomeDataManager.HomeDecoStrage.getStorageCount(stage().gameData, HOUSE_PLANT));

        // A long press picks it up; dragged two tiles on, it is put down there.
        final HomeTileData plant = tile(home, HOUSE_PLANT);
        final int x = plant.x;
        final int y = plant.y;
        final Vector2 at = screen(plant.deco);
        // Start and end are the same point, so this is a 1 s hold with no movement, which the
        // house takes as a long press.
        press(at.x, at.y, 1.0, at.x, at.y);
        waitQuiet("the plant picked up", () -> home.homeLayer.isEditing(), 5);
        host.device.drag(at.x, at.y, at.x + 60, at.y + 20, 20);
        host.tap(lastButton(home));
        waitFor("the plant moved", () -> !home.homeLayer.isEditing(), 5);
        assertEquals(1, placed(home, HOUSE_PLANT));
        // Only a change in either coordinate is required, so the exact distance the drag covers is
        // not checked.
        assertTrue("moved", tile(home, HOUSE_PLANT).x != x || tile(home, HOUSE_PLANT).y != y);

        // Picked up again, the middle button puts it back into the storage.
        final Vector2 again = screen(tile(home, HOUSE_PLANT).deco);
        press(again.x, again.y, 1.0, again.x, again.y);
        waitQuiet("the plant picked up", () -> home.homeLayer.isEditing(), 5);
        final java.util.List<com.quatera.moo.component.RoundButton> buttons = all(home, com.quatera.moo.component.RoundButton.class);
        // This relies on the editing buttons being the last RoundButtons in the house scene, with
        // the put-back button just before the one lastButton taps.
        host.tap(buttons.get(buttons.size() - 2));
        waitFor("the plant stored", () -> placed(home, HOUSE_PLANT) == 0, 5);
        assertEquals(stored, HomeDataManager.HomeDecoStrage.getStorageCount(stage().gameData, HOUSE_PLANT));
    }

    @Test
    public void aPieceIsNotPutDownOnAnother() {
        final FarmScene farm = toHouseAfterTutorial();
        final HomeScene home = farm.homeScene;
        host.tap(farm.iconLayer.homeIconLayer.storageButton);
        waitForScene(HomeStorageScene.class, 10);
        host.tap(storageDeco(HOUSE_PLANT));
        waitQuiet("the placement", () -> home.homeLayer.isEditing(), 10);
        // Read before the drag, so moving.x and moving.y follow the piece as it is dragged.
        final HomeTileData moving = movingTile(home);
        final HomeTileData table = tile(home, TABLE);

        // Dragged onto the table, the plant turns red and OK leaves it in the hand.
        final Vector2 from = screen(moving.deco);
        final Vector2 to = screen(table.deco);
        host.device.drag(from.x, from.y, to.x, to.y, 30);
        host.frames(5);
        // canPut looks up the room's deco grid at the piece's current tile for its size, so false
        // shows the drop spot overlaps the table.
        assertFalse(HomeTileUtil.canPut(home.currentRoom.deco, moving.x, moving.y, HomeTileUtil.getTileSize(moving)));
        host.tap(lastButton(home));
        host.frames(5);
        assertTrue(home.homeLayer.isEditing());
        assertEquals(0, placed(home, HOUSE_PLANT));
        // The cell under the piece holds something else (an empty cell counts as id 0), so OK
        // wrote nothing there.
        assertNotEquals(HOUSE_PLANT, home.currentRoom.deco[moving.y][moving.x] == null ? 0 : home.currentRoom.deco[moving.y][moving.x].id);
    }

    @Test
    public void aWallpaperAndAFloorFromTheStorageGoUpInTheRoom() {
        final FarmScene farm = toHouseAfterTutorial();
        final HomeScene home = farm.homeScene;
        // The backgrounds go straight into the background storage, so the test does not depend on
        // what a new player owns.
        HomeDataManager.HomeBgStrage.addStorage(stage().gameData, FLOWER_WALLPAPER, 1);
        HomeDataManager.HomeBgStrage.addStorage(stage().gameData, STONE_FLOOR, 1);

        putUpFromWallpaperTab(farm, FLOWER_WALLPAPER);
        assertEquals(Integer.valueOf(FLOWER_WALLPAPER), home.currentRoom.wallpaperId);
        final String code = stage().gameData.coreData.code;
        waitFor("the wallpaper saved", () -> GameServerStub.get().player(code).path("homeData").asText().contains("\"wallpaperId\":" + FLOWER_WALLPAPER), 60);

        // The storage now counts it as on the wall, none left to put up.
        host.tap(farm.iconLayer.homeIconLayer.storageButton);
        waitForScene(HomeStorageScene.class, 10);
        host.tap(wallpaperTab());
        host.frames(5);
        // After it goes up, the storage model counts the copy as deployed and no longer as stored.
        assertEquals(0, storageDeco(FLOWER_WALLPAPER).model.ownStorage);
        assertEquals(1, storageDeco(FLOWER_WALLPAPER).model.ownDeployed);
        host.device.back();
        // The next putUpFromWallpaperTab reopens the storage, so the test waits until this one is
        // no longer the top scene.
        waitQuiet("the storage closed", () -> !(host.topScene() instanceof HomeStorageScene), 10);

        // A floor shares the tab and goes down as the floor, the wallpaper staying up.
        putUpFromWallpaperTab(farm, STONE_FLOOR);
        assertEquals(Integer.valueOf(STONE_FLOOR), home.currentRoom.floorId);
        assertEquals(Integer.valueOf(FLOWER_WALLPAPER), home.currentRoom.wallpaperId);
        waitFor("the floor saved", () -> GameServerStub.get().player(code).path("homeData").asText().contains("\"floorId\":" + STONE_FLOOR), 60);
    }

    /**
     * Opens the storage, switches to the wallpaper tab, taps the item (which opens
     * BgDecoSelectScene) and confirms there; the item must already be in the background storage.
     */
    private void putUpFromWallpaperTab(FarmScene farm, int homeBgId) {
        host.tap(farm.iconLayer.homeIconLayer.storageButton);
        waitForScene(HomeStorageScene.class, 10);
        host.tap(wallpaperTab());
        // Gives the tab a few frames to rebuild its list before storageDeco searches it.
        host.frames(5);
        host.tap(storageDeco(homeBgId));
        waitForScene(BgDecoSelectScene.class, 10);
        RoundButton ok = null;
        for (Actor actor : ((BgDecoSelectScene) host.topScene()).contentLayer.getChildren()) {
            // Keeps the last RoundButton among the content layer's children as OK; if there is
            // none, ok stays null.
            ok = actor instanceof RoundButton ? (RoundButton) actor : ok;
        }
        host.tap(ok);
        waitQuiet("the selection closed", () -> !(host.topScene() instanceof BgDecoSelectScene), 10);
    }

    private HomeStorageTab wallpaperTab() {
        // Searches only the top scene, so the storage has to be open; failing with an
        // AssertionError gives a clear message instead of a null.
        for (HomeStorageTab tab : all(host.topScene(), HomeStorageTab.class)) {
            if (tab.model.type == HomeStorageTabModel.HomeStorageTabType.WALL_PAPER) {
                return tab;
            }
        }
        throw new AssertionError("no wallpaper tab");
    }

    private HomeStorageDeco storageDeco(int homeId) {
        // Returns the first deco whose model id matches; it fails when the item is missing from
        // the tab currently shown.
        for (HomeStorageDeco deco : all(host.topScene(), HomeStorageDeco.class)) {
            if (deco.model.getId() == homeId) {
                return deco;
            }
        }
        throw new AssertionError("no " + homeId + " in the storage");
    }

    private static HomeTileData tile(HomeScene home, int homeId) {
        // Searches only the deco grid, in row order, and returns the first TILE_DECO cell with the
        // id, or null; the move steps assume the plant stands there once.
        for (HomeTileData[] row : home.currentRoom.deco) {
            for (HomeTileData td : row) {
                if (td != null && td.blocker == HomeTileUtil.TILE_DECO && td.id == homeId) {
                    return td;
                }
            }
        }
        return null;
    }

    /** The piece in the player's hand. */
    private static HomeTileData movingTile(HomeScene home) {
        // Always filters on HOUSE_PLANT, whatever is being placed; get() throws if no such deco
        // object is in the house layer.
        return all(home.homeLayer, com.quatera.moo.scene.farm.home.homelayer.deco.HomeDecoObject.class).stream()
                .filter(d -> d.getTileData() != null && d.getTileData().id == HOUSE_PLANT).findFirst().get().getTileData();
    }
}
