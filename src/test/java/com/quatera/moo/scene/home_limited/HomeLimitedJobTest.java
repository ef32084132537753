/*
 * Buys the coordinate pack offered in the house through the UI and checks both the client and the
 * server. The first test adds 100 rubies, buys, and compares storage counts, the stub server's
 * ruby value and the pack list. The second keeps a player's balance under 100 and expects the
 * short-ruby dialog with nothing changed. Both take the same path: the coordinate button, then the
 * first Cell, then the pack's small button.
 */
package com.quatera.moo.scene.home_limited;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.dialog.ShortRubyDialog;
import com.quatera.moo.logic.HomeDataManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.home.HomeTestBase;
import com.quatera.moo.scene.home_limited.layout.Cell;
import com.quatera.moo.stub.server.GameServerStub;

import org.junit.Test;

/** A home coordinate pack bought with rubies from the house (c/coordinate/purchase), its items received. */
public class HomeLimitedJobTest extends HomeTestBase {

    @Test
    public void aCoordinatePackIsBoughtAndItsFurnitureReachesTheStorage() {
        final FarmScene farm = toHouseAfterTutorial();
        // The pack costs 100 rubies: the player has bought some.
        stage().gameData.coreData.ruby += 100;
        final int ruby = stage().gameData.coreData.ruby;
        // These counts are taken before the purchase, so the asserts check a gain of one whatever
        // the tutorial already put in storage.
        final int plants = HomeDataManager.HomeDecoStrage.getStorageCount(stage().gameData, 100102);
        final int floors = HomeDataManager.HomeBgStrage.getStorageCount(stage().gameData, 100101);

        host.tap(farm.iconLayer.homeIconLayer.coordinateButton);
        waitForScene(HomeLimitedScene.class, 10);
        host.tap(find(host.topScene(), Cell.class));
        waitForScene(CoordinatePackScene.class, 10);
        host.tap(find(host.topScene(), CommonSmallButton.class));
        waitForScene(CoordinatePackConfirmDialog.class, 10);
        host.tap(((CoordinatePackConfirmDialog) host.topScene()).okButton);
        waitFor("the pack's items", () -> host.topScene() instanceof CoordinatePackResultDialog, 30);

        assertEquals(ruby - 100, stage().gameData.coreData.ruby);
        assertEquals(plants + 1, HomeDataManager.HomeDecoStrage.getStorageCount(stage().gameData, 100102));
        // Deco 100101 is asserted at an absolute 1, while deco 100102 and background 100101 are
        // compared with their earlier counts. Decos and backgrounds are kept in separate storages,
        // so the same id can appear in both.
        assertEquals(1, HomeDataManager.HomeDecoStrage.getStorageCount(stage().gameData, 100101));
        assertEquals(floors + 1, HomeDataManager.HomeBgStrage.getStorageCount(stage().gameData, 100101));
        // GameServerStub is looked up by the player's code and its JSON is read, so this checks
        // the server's copy of the balance and not only the client's GameData.
        assertEquals("the server took the rubies", ruby - 100,
                GameServerStub.get().player(stage().gameData.coreData.code).path("coreData").path("ruby").asInt());
        assertEquals("the pack is sold out", 0, stage().gameData.sessionData.coordinatePacks.size);
    }

    @Test
    public void aPackBeyondTheRubiesOffersRubiesAndBuysNothing() {
        final FarmScene farm = toHouseAfterTutorial();
        final int ruby = stage().gameData.coreData.ruby;
        assertTrue("fewer rubies than the pack's 100", ruby < 100);

        host.tap(farm.iconLayer.homeIconLayer.coordinateButton);
        waitForScene(HomeLimitedScene.class, 10);
        host.tap(find(host.topScene(), Cell.class));
        waitForScene(CoordinatePackScene.class, 10);
        host.tap(find(host.topScene(), CommonSmallButton.class));
        // Under 100 rubies no confirm dialog appears. The test stops at the short-ruby dialog
        // without tapping it.
        waitForScene(ShortRubyDialog.class, 10);

        assertEquals(ruby, stage().gameData.coreData.ruby);
        assertEquals("still on sale", 1, stage().gameData.sessionData.coordinatePacks.size);
    }
}
