/*
 * Plays a travel from a valley to its end. sendTeam opens the travel scene, picks the first
 * destination and executes, which for a new player brings up a ShortItemDialog for the missing
 * goods. One test pays with rubies and clicks through the meet, item and result scenes until shell
 * rises. The other test has no rubies and is sent to the purchase scene instead. Both read
 * GameData directly for the currencies and travel_data.total_count.
 */
package com.quatera.moo.scene.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.dialog.ShortItemDialog;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.scene.ValleyPlayTestBase;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.purchase.PurchaseScene;
import com.quatera.moo.scene.travel.layout.TravelDestination;
import com.quatera.moo.scene.travel.layout.TravelWindow;

import org.junit.Test;

public class TravelJobTest extends ValleyPlayTestBase {

    /** Opens travel from the valley and sends the team to the first destination. */
    private TravelScene sendTeam(FarmScene farm) {
        host.tap(farm.iconLayer.farmIconLayer.travelButton);
        waitForTop(TravelScene.class, 10);
        final TravelScene scene = (TravelScene) host.topScene();
        host.frames(60); // the team walks in
        host.tap(find(scene, TravelDestination.class));
        host.frames(10);
        host.tap(find(scene, TravelWindow.class).executeButton);
        host.frames(20);
        return scene;
    }

    @Test
    public void theTeamTravelsMeetsSomeoneAndComesBackWithRewards() {
        final FarmScene farm = toPlayingValley();
        final GameData gameData = stage().gameData;
        // Shell and rubies are recorded before the trip, so the reward and the payment show up as
        // changes.
        final long shell = gameData.coreData.shell;
        final int ruby = gameData.coreData.ruby;
        final TravelScene scene = sendTeam(farm);
        // A new player has none of the goods the destination asks for: they are bought with rubies.
        assertTrue(host.topScene() instanceof ShortItemDialog);
        host.tap(((ShortItemDialog) host.topScene()).button);

        waitFor("the travel results", () -> {
            final SceneObject top = host.topScene();
            // Taps only on every 20th frame of the host's running count, so each travel scene gets
            // frames to show itself between taps.
            if (host.frameCount % 20 == 0 && (top instanceof TravelMeetScene || top instanceof TravelItemScene || top instanceof TravelResultScene)) {
                // A scene with a small button is closed with it; one without is tapped at the
                // middle of the 1024×768 screen.
                final CommonSmallButton ok = find(top, CommonSmallButton.class);
                if (ok != null) {
                    host.tap(ok);
                } else {
                    host.device.tap(512, 384);
                }
            }
            // The top must also be back at the travel scene or the valley, so the background
            // checks below run after the travel dialogs have closed.
            return gameData.coreData.shell > shell && (top == scene || top == farm);
        }, 60);
        assertTrue("the goods were paid in rubies", gameData.coreData.ruby < ruby);
        assertEquals(1, gameData.userData.travel_data.total_count);
        // Each travel dialog releases the background it loaded once its scene closes.
        for (int i = 1; i <= 5; i++) {
            assertFalse("background " + i, stage().assetManager.isLoaded("image/travel_illust_back" + i + ".txt"));
        }
    }

    @Test
    public void theTeamStaysHomeWhenTheMissingGoodsCannotBePaid() {
        final FarmScene farm = toPlayingValley();
        final GameData gameData = stage().gameData;
        // Set on the live core data before the trip, so the shortfall cannot be paid.
        gameData.coreData.ruby = 0; // spent elsewhere
        final TravelScene scene = sendTeam(farm);
        assertTrue(host.topScene() instanceof ShortItemDialog);

        host.tap(((ShortItemDialog) host.topScene()).button);
        waitForTop(PurchaseScene.class, 10); // sent to buy rubies instead

        assertEquals(0, gameData.coreData.ruby);
        assertEquals(0, gameData.userData.travel_data.total_count);
        assertTrue("the window still offers the trip", find(scene, TravelWindow.class) != null);
    }
}
