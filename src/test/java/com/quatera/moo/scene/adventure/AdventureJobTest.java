/*
 * Takes the first adventure, rescuing the lost child, from reaching level 4 to its end, paying the
 * whole time in rubies. The spot's state is read straight from the user data at each step. It also
 * checks that a player who lacks the rubies is stopped at a ruby-shortage dialog, with nothing
 * spent and the spot unchanged. The waits tap through talk every fifteen frames until the expected
 * state or scene shows.
 */
package com.quatera.moo.scene.adventure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quatera.moo.component.AbstractButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.dialog.ShortRubyDialog;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.scene.ValleyPlayTestBase;
import com.quatera.moo.scene.adventure.layout.AdventureHelpChara;
import com.quatera.moo.scene.adventure.layout.Payment;
import com.quatera.moo.scene.adventure.layout.Spot;
import com.quatera.moo.scene.adventure.logic.SpotState;
import com.quatera.moo.scene.farm.FarmScene;

import org.junit.Test;

public class AdventureJobTest extends ValleyPlayTestBase {
    private static final int LOST_CHILD = 1; // adventure 1: help Lulu (chara 5), 3 hours or 2 rubies an hour

    private SpotState state() {
        // SpotState.get turns the stored state of spot 1 into the enum compared below.
        return SpotState.get(stage().gameData.userData.adventure_data.spots.get(LOST_CHILD).state);
    }

    /** Level 4 opens the adventure; the player takes the mission and opens the pay window on the map. */
    private AdventureScene toPayWindow(FarmScene farm) {
        reachLevel(farm, 4);
        host.tap(farm.iconLayer.adventureButton);
        waitForTop(AdventureScene.class, 10);
        final AdventureScene scene = (AdventureScene) host.topScene();
        host.tap(find(scene, AdventureHelpChara.class));
        waitFor("the mission", () -> {
            // Taps the centre every fifteen frames to move the talk and mission message on.
            if (host.frameCount % 15 == 0) {
                host.device.tap(512, 384); // talk and mission message
            }
            // The mission is taken once the spot is READY and the touch area is hidden again.
            return state() == SpotState.READY && !scene.touchArea.isVisible();
        }, 30);
        host.tap(find(scene, Spot.class));
        waitForTop(AdventurePayDialog.class, 10);
        return scene;
    }

    /** Pays the whole time in rubies. */
    private void payAllInRubies() {
        // The second Payment is the ruby one, and its first button raises the amount.
        final Payment ruby = all(host.topScene(), Payment.class).get(1);
        final AbstractButton up = all(ruby, AbstractButton.class).get(0);
        // Raises the amount until it reaches the most that can be paid at the current time.
        while (ruby.model.getTotal() < ruby.model.max(System.currentTimeMillis())) {
            host.tap(up);
        }
        // The CommonSmallButton confirms the payment.
        host.tap(find(host.topScene(), CommonSmallButton.class));
    }

    @Test
    public void anAdventurePaidInRubiesRescuesTheLostChildWhoThenVisitsTheValley() {
        final FarmScene farm = toPlayingValley();
        final GameData gameData = stage().gameData;
        final AdventureScene scene = toPayWindow(farm);
        final int ruby = gameData.coreData.ruby;

        payAllInRubies();

        // Three hours at two rubies an hour costs 6 rubies.
        assertEquals(ruby - 6, gameData.coreData.ruby);
        // The adventure has ended once the spot is COMPLETE and the touch area is hidden.
        waitFor("the adventure to end", () -> state() == SpotState.COMPLETE && !scene.touchArea.isVisible(), 20);
        host.tap(find(scene, Spot.class));
        waitFor("the result", () -> {
            if (host.frameCount % 15 == 0) {
                host.device.tap(512, 384); // Lulu's thanks
            }
            return host.topScene() instanceof AdventureResultScene;
        }, 30);
        host.frames(20);
        // Taps the result scene's CommonSmallButton to leave it.
        host.tap(find(host.topScene(), CommonSmallButton.class));
        // Lulu's heart, then the adventure closes back to the valley (or the map while a character quest is open)
        waitFor("the spot cleared", () -> state() == SpotState.CLEAR && (host.topScene() == farm || host.topScene() == scene), 20);
        // A character progress above zero for chara 5 shows that Lulu has come to visit.
        assertTrue("Lulu comes to visit", CollectionManager.getCharaProgress(gameData, 5) > 0);
    }

    @Test
    public void anAdventureIsNotPaidWithRubiesThePlayerLacks() {
        final FarmScene farm = toPlayingValley();
        final GameData gameData = stage().gameData;
        toPayWindow(farm);
        // Three rubies is fewer than the six the payment needs.
        gameData.coreData.ruby = 3; // spent elsewhere

        payAllInRubies();

        waitForTop(ShortRubyDialog.class, 10);
        // The failed payment takes none of the three rubies.
        assertEquals(3, gameData.coreData.ruby);
        // The spot stays READY, so no adventure was started.
        assertEquals(SpotState.READY, state());
    }
}
