/*
 * Plays the Nyoro island through its screens: the player is advanced past the island quests, sails
 * over with the ship button and taps through the island's story. The tests open an area with or
 * without its map item, buy a deco and place and move it on the island, sail back and check the
 * stub server's save, and force a rain so nyoros appear and are swept. Deco positions are compared
 * as sets of JSON prefix strings built from the tile grid, so the same strings can be searched for
 * in the server's islandTiles.
 */
package com.quatera.moo.scene.farm.nyoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.TreasureCountDisplay;
import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.component.dialog.ShortItemDialog;
import com.quatera.moo.component.dialog.YesNoDialog;
import com.quatera.moo.constant.StoryId;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.entity.IslandNyoroAppearancesData.NyoroAppearance;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.logic.IslandAirPressureManager;
import com.quatera.moo.logic.IslandTreasureManager;
import com.quatera.moo.logic.NyoroBoxManager;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.scene.adventure.logic.AdventureCharaQuestDataManager;
import com.quatera.moo.scene.adventure.model.NyoroIslandQuestPhase;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.farmlayer.MoveDecoLayer;
import com.quatera.moo.scene.farm.farmlayer.StoryTalkLayer;
import com.quatera.moo.scene.farm.home.HomeTestBase;
import com.quatera.moo.scene.farm.nyoro.nyoroLayer.NyoroAroundBarometerImage;
import com.quatera.moo.scene.farm.nyoro.nyoroLayer.NyoroIslandLayer;
import com.quatera.moo.scene.nyoroisland.treasure.TreasureListScene;
import com.quatera.moo.scene.shop.ShopItem;
import com.quatera.moo.scene.shop.ShopScene;
import com.quatera.moo.scene.shop.ShopTab;
import com.quatera.moo.scene.shop.model.ShopItemModel;
import com.quatera.moo.stub.server.GameServerStub;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/**
 * The Nyoro island, reached by the valley's ship once the island quests are done: its story (101), area
 * expansions and their treasures, decos placed there, the island saved with saveMode 1 (islandTiles), and the
 * nyoros the air pressure's rain brings, whose boxes go to the inbox once all are swept.
 */
public class NyoroIslandJobTest extends HomeTestBase {
    /** The second island area, opened with one island map (11101). */
    private static final int AREA_X = 85;
    private static final int AREA_Y = 65;

    @Test
    public void anAreaOpensWithItsMapADecoIsPlacedThereAndTheIslandIsSaved() {
        final FarmScene farm = toIsland();
        final GameData gameData = stage().gameData;

        // An island map (found on adventures) opens the second area, which gives its treasure.
        WarehouseManager.addWarehouse(gameData, 11101, 1);
        tapTile(farm, AREA_X, AREA_Y);
        waitForScene(YesNoDialog.class, 10);
        // The dialog's CommonSmallButton confirms the expansion.
        host.tap(find(host.topScene(), CommonSmallButton.class));
        waitForScene(MessageDialog.class, 10);
        // The expansion is recorded, the map is used up and one treasure is gained, all before the
        // message dialog is closed.
        assertTrue(gameData.coreData.island_expansion.contains(2));
        assertEquals(0, WarehouseManager.getWarehouse(gameData, 11101));
        assertEquals(1, IslandTreasureManager.getObtainedTreasures(gameData).size);
        host.tap(((MessageDialog) host.topScene()).okButton);
        waitQuiet("the island", () -> host.topScene() == farm.nyoroIslandScene, 10);

        // Opens the treasure list from the counter and closes it again with back; the frames let
        // it close before the shop button is tapped.
        host.tap(find(farm.nyoroIslandScene, TreasureCountDisplay.class));
        waitForScene(TreasureListScene.class, 10);
        host.device.back();
        host.frames(20);

        // A deco bought in the shop is placed on the island in view, not in the valley.
        host.tap(farm.iconLayer.farmIconLayer.shopButton);
        waitForScene(ShopScene.class, 10);
        final ShopItem item = decoForShells();
        final int id = item.model.shop.id;
        // Pieces already on either grid are snapshotted before the purchase, so only the new piece
        // is compared afterwards.
        final Set<String> onIsland = pieces(gameData.nyoroIslandTiles, id);
        final Set<String> inValley = pieces(gameData.tiles, id);
        host.tap(item);
        waitQuiet("the placement", () -> farm.nyoroIslandScene.nyoroIslandLayer.moveDecoLayer.isActive(), 10);
        host.tap(lastButton(farm.nyoroIslandScene.nyoroIslandLayer.moveDecoLayer));
        waitFor("the deco placed", () -> pieces(gameData.nyoroIslandTiles, id).size() == onIsland.size() + 1, 10);
        assertEquals("not in the valley", inValley, pieces(gameData.tiles, id));
        final Set<String> placed = pieces(gameData.nyoroIslandTiles, id);
        // After removing the earlier pieces, placed holds only the pieces of the new deco.
        placed.removeAll(onIsland);

        // A long press on it picks it up; dragged a few tiles on and put down with OK, it stands there, not where it was.
        final MoveDecoLayer moveDecoLayer = farm.nyoroIslandScene.nyoroIslandLayer.moveDecoLayer;
        // The tile found at the new piece gives the image whose centre is long-pressed.
        final TileData deco = anchor(gameData.nyoroIslandTiles, id, placed);
        final Vector2 at = screen(deco.deco.getDecoImage());
        // A 1.1 s hold with no movement, taken as a long press.
        press(at.x, at.y, 1.1, at.x, at.y);
        waitQuiet("the deco picked up", moveDecoLayer::isActive, 5);
        host.device.drag(at.x, at.y, at.x + 120, at.y + 40, 20);
        host.tap(lastButton(moveDecoLayer));
        waitFor("the deco put down", () -> !moveDecoLayer.isActive(), 5);
        final Set<String> moved = pieces(gameData.nyoroIslandTiles, id);
        moved.removeAll(onIsland);
        assertEquals(1, moved.size());
        // The piece's position set has changed, so it no longer stands where it was placed.
        assertFalse("not where it was", moved.containsAll(placed));
        // The tile at the deco's updated x and y is equal to the picked-up one, so it moved rather
        // than being replaced.
        assertEquals(deco, gameData.nyoroIslandTiles[deco.y][deco.x]);

        // Back to the valley by the ship: the island goes to the server as islandTiles (saveMode 1). The quest
        // clear banners the placement brings close by themselves; a tap they take is tapped again.
        for (int i = 0; i < 3 && farm.isShowingNyoroIsland(); i++) {
            waitQuiet("the island", () -> host.topScene() == farm.nyoroIslandScene, 10);
            tapShip(farm);
            host.until(() -> !farm.isShowingNyoroIsland(), 3);
        }
        assertFalse("back in the valley", farm.isShowingNyoroIsland());
        final String code = gameData.coreData.code;
        // The save is polled for up to 30 s: the expansion list in coreData and the moved piece's
        // prefix in islandTiles.
        waitFor("the island saved", () -> GameServerStub.get().player(code).path("coreData").path("island_expansion").toString().contains("2")
                && GameServerStub.get().player(code).path("islandTiles").asText().contains(moved.iterator().next()), 30);
    }

    @Test
    public void anAreaWithoutItsMapAsksToBuyIt() {
        final FarmScene farm = toIsland();
        // Without the map in the warehouse, the same tap offers the item for sale; back closes
        // that without expanding.
        tapTile(farm, AREA_X, AREA_Y);
        waitForScene(ShortItemDialog.class, 10);
        host.device.back();
        host.frames(20);
        assertFalse(stage().gameData.coreData.island_expansion.contains(2));
    }

    @Test
    public void nyorosAppearAfterTheRainAndSweepingThemAllSendsTheirBoxesToTheInbox() {
        final FarmScene farm = toIsland();
        final GameData gameData = stage().gameData;
        final NyoroIslandLayer layer = farm.nyoroIslandScene.nyoroIslandLayer;

        // The pressure has brought rain to the island, which ends in 3 seconds: then the nyoros come.
        IslandAirPressureManager.setIslandPressureForcibly(gameData, IslandAirPressureManager.MAX_AIR_PRESSURE);
        // Moves the rain's start back by its length minus 3000 ms, so only 3000 ms of rain remain.
        gameData.userData.island_air_pressure_data.last_date_start_to_rain -= IslandAirPressureManager.getLengthOfRain() - 3000;
        // While the rain lasts, no nyoro images are on the layer.
        assertTrue(all(layer, NyoroAroundBarometerImage.class).isEmpty());
        waitFor("the nyoros after the rain", () -> IslandAirPressureManager.isSunny(gameData) && !all(layer, NyoroAroundBarometerImage.class).isEmpty(), 10);
        final Set<NyoroAppearance> nyoros = new HashSet<>(NyoroBoxManager.getCurrentNyoros(gameData));
        final List<NyoroAroundBarometerImage> images = all(layer, NyoroAroundBarometerImage.class);
        // One image per current nyoro; the set drops duplicate appearances.
        assertEquals(nyoros.size(), images.size());

        // The player taps each nyoro on the screen (again if a walking chara took the tap); sweeping the last one
        // pays out the boxes to the inbox.
        for (NyoroAroundBarometerImage image : images) {
            final NyoroAppearance nyoro = image.appearance;
            // Scrolls the nyoro to the centre of the view, so its image is on screen when tapped.
            farm.nyoroIslandScene.scrollToImmediate(nyoro.x, nyoro.y, Align.center);
            host.frames(5);
            final long[] tapped = {0};
            waitFor("the nyoro swept", () -> {
                // Retaps only after more than 20 frames, so one tap is handled before another is
                // sent.
                if (!nyoro.is_sweeped && host.frameCount - tapped[0] > 20) {
                    tapped[0] = host.frameCount;
                    host.tap(image);
                }
                return nyoro.is_sweeped;
            }, 5);
        }
        // Sweeping the last nyoro opens a MessageDialog.
        waitForScene(MessageDialog.class, 10);
        assertTrue(NyoroBoxManager.hasSweepedAllNyorosOfLastRain(gameData) && NyoroBoxManager.hasReceivedCurrentNyoroReward(gameData));
        assertTrue("the boxes taken", all(layer, NyoroAroundBarometerImage.class).isEmpty());
        final StringBuilder inbox = new StringBuilder();
        // Collects the nyoro_box inbox entries as " type:idxcount", so a failed check lists what
        // arrived.
        for (InfoData info : gameData.userData.local_info_data) {
            if ("nyoro_box".equals(info.id)) {
                inbox.append(' ').append(info.rewardType).append(':').append(info.rewardId).append('x').append(info.rewardCount);
            }
        }
        // The first rain's box always holds an island map.
        assertTrue("the island map in the inbox:" + inbox, inbox.toString().contains(" 5:11101x1"));
    }

    /** Goes through the shop's tabs (it opens on the storage) to the first deco the player's shells pay for. */
    private ShopItem decoForShells() {
        // items records every item checked, so the failure message shows what each tab offered.
        final StringBuilder items = new StringBuilder();
        for (ShopTab tab : all(host.topScene(), ShopTab.class)) {
            host.tap(tab);
            // A tab's items show once all of them are built.
            host.until(() -> !all(host.topScene(), ShopItem.class).isEmpty(), 2);
            for (ShopItem shopItem : all(host.topScene(), ShopItem.class)) {
                items.append(' ').append(shopItem.model.shop.id).append(shopItem.model.status).append(shopItem.model.shop.price);
                // Only shell-priced items the player can afford at that moment qualify; the first
                // one found is returned.
                if (shopItem.model.status == ShopItemModel.Status.shell && shopItem.model.shop.price <= stage().gameData.coreData.shell) {
                    return shopItem;
                }
            }
        }
        throw new AssertionError("no deco for the shells " + stage().gameData.coreData.shell + " among" + items);
    }

    /** A player past the island quests takes the valley's ship button to the island and hears its story. */
    private FarmScene toIsland() {
        final FarmScene farm = toQuietValley();
        // Saving the FINISH/CLEAR phase is what makes the island button show in the valley.
        AdventureCharaQuestDataManager.saveNyoroIslandQuestPhase(stage().gameData,
                new NyoroIslandQuestPhase(NyoroIslandQuestPhase.PhaseType.FINISH, NyoroIslandQuestPhase.PhaseState.CLEAR));
        waitFor("the island button", () -> farm.iconLayer.showIslandButton.isVisible(), 10);
        host.tap(farm.iconLayer.showIslandButton);
        waitFor("the island", () -> farm.isShowingNyoroIsland() && farm.nyoroIslandScene.nyoroIslandLayer != null, 10);
        final long[] tapped = {0};
        // Taps the screen every 15 frames or more until the barometer story reaches 100 and no
        // talk is showing.
        waitFor("the island's story", () -> {
            final Integer progress = stage().gameData.userData.storyProgress.get(StoryId.ISLAND_BAROMETER);
            if (progress != null && progress >= 100 && find(stage().getRoot(), StoryTalkLayer.class) == null) {
                return true;
            }
            if (host.frameCount - tapped[0] > 15) {
                tapped[0] = host.frameCount;
                host.device.tap(600, 500);
            }
            return false;
        }, 30);
        return farm;
    }

    private void tapTile(FarmScene farm, int tileX, int tileY) {
        // Centring the tile first keeps the computed point inside the screen.
        farm.nyoroIslandScene.scrollToImmediate(tileX, tileY, Align.center);
        host.frames(5);
        final float[] p = PositionUtil.NyoroIsland.INSTANCE.getPosition(tileX, tileY);
        final Vector2 v = farm.nyoroIslandScene.nyoroIslandLayer.localToStageCoordinates(new Vector2(p[0], p[1] + 21));
        // stageToScreenCoordinates writes the screen point back into v, which is then tapped.
        stage().stageToScreenCoordinates(v);
        host.device.tap(v.x, v.y);
    }

    /** The ship's touch area: 300 x 260 from 100 left of the ship's foot. */
    private void tapShip(FarmScene farm) {
        // Same steps as tapTile, at the ship's tile, with the offset placing the tap inside the
        // touch area.
        farm.nyoroIslandScene.scrollToImmediate(92, 65, Align.center);
        host.frames(5);
        final float[] p = PositionUtil.NyoroIsland.INSTANCE.getPosition(92, 65);
        final Vector2 v = farm.nyoroIslandScene.nyoroIslandLayer.localToStageCoordinates(new Vector2(p[0] + 50, p[1] + 130));
        stage().stageToScreenCoordinates(v);
        host.device.tap(v.x, v.y);
    }

    /** The deco's tile standing at one of the pieces. */
    private static TileData anchor(TileData[][] tiles, int id, Set<String> at) {
        for (TileData[] row : tiles) {
            for (TileData td : row) {
                // Returns the first deco tile in row order whose prefix is in the set, and fails
                // when none is.
                if (td != null && td.blocker == 0 && td.id == id && at.contains("{\"id\":" + id + ",\"blocker\":0,\"x\":" + td.x + ",\"y\":" + td.y + ",")) {
                    return td;
                }
            }
        }
        throw new AssertionError("no deco at " + at);
    }

    /** Each piece of the deco standing in the tiles, as the save writes it. */
    private static Set<String> pieces(TileData[][] tiles, int id) {
        final Set<String> pieces = new HashSet<>();
        for (TileData[] row : tiles) {
            for (TileData td : row) {
                if (td != null && td.blocker == 0 && td.id == id) {
                    // The prefix ends at the comma after y, so it matches the start of that tile
                    // in the saved JSON whatever fields follow; only blocker 0 cells are counted.
                    pieces.add("{\"id\":" + id + ",\"blocker\":0,\"x\":" + td.x + ",\"y\":" + td.y + ",");
                }
            }
        }
        return pieces;
    }
}
