/*
 * Checks the travel event on a quiet valley. The test lifts the player straight to the unlock
 * level, opens the event scene from its button and checks its goals. It then builds an EventScene
 * by hand the way a travel result would, with a callback that books 100 points, and taps through
 * the ReceiveDialog that the reached goal opens. It finishes by reading the event progress and
 * scanning the inbox for the goal's shell reward.
 */
package com.quatera.moo.scene.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.logic.EventManager;
import com.quatera.moo.scene.ValleyJobTestBase;
import com.quatera.moo.scene.event.layout.EventMeter;
import com.quatera.moo.scene.farm.FarmScene;

import org.junit.Test;

public class EventJobTest extends ValleyJobTestBase {

    /**
     * At the unlock level the event button shows the travel event of c/event/event and its goals; when a travel
     * brings the points of the first goal, the scene fills the meter and puts the goal's reward in the inbox.
     */
    @Test
    public void theEventShowsItsGoalsAndAReachedGoalGoesToTheInbox() {
        final FarmScene farm = toQuietValley();
        final GameData gameData = stage().gameData;
        // Setting the level directly skips the xp play; the button is tapped only after this, so
        // it sees level 3.
        gameData.coreData.lv = 3;

        tapEventButton(farm);
        final EventScene scene = waitForScene(EventScene.class);
        assertNotNull("the goal meter", find(scene, EventMeter.class));
        // Three goals in the session's event data once the scene has loaded.
        assertEquals(3, gameData.sessionData.eventData.goalList.length);
        assertTrue(EventManager.isEventDisplayed(gameData));
        host.tap(find(scene, CloseButton.class));
        waitFor("the valley", () -> host.topScene() == farm, 10);

        // What a travel result hands over when its event points reach a goal (first goal: 100 points, 300 shells);
        // its callback books the points.
        new EventScene(stage(), farm, () -> EventManager.incrementEventProgress(gameData, 100), 100).showQueue();
        final ReceiveDialog dialog = waitForScene(ReceiveDialog.class);
        // The dialog's small button takes the reward and closes it.
        host.tap(find(dialog, CommonSmallButton.class));
        waitFor("the valley", () -> host.topScene() == farm, 10);

        assertEquals(100, gameData.userData.event_data.progress);
        assertEquals(100, gameData.userData.event_data.completed_goal);
        // The goal's row can sit anywhere among the inbox rows, so every row is scanned. A row
        // counts only if its id ends with the goal value and it carries 300 shells.
        boolean inInbox = false;
        for (InfoData info : gameData.userData.local_info_data) {
            inInbox |= info.id.endsWith("goalValue=100") && info.rewardType == InfoData.RewardType.SHELL && info.rewardCount == 300;
        }
        assertTrue("the goal's 300 shells wait in the inbox", inInbox);
    }
}
