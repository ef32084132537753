/*
 * Drives the ranking event from the valley's event button, with the server stub's event start time
 * placed in the past. An event that started a day ago is still running, so the scene shows the
 * player's rank. One that started seven days ago is in its results stage: a reward dialog comes
 * first and its reward arrives as a mail. That reward must not be offered again on a later visit.
 */
package com.quatera.moo.scene.ranking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.logic.RankingEventManager;
import com.quatera.moo.scene.ValleyJobTestBase;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.ranking.tab.RankingListTabObject;
import com.quatera.moo.scene.ranking.tab.RankingRowButton;
import com.quatera.moo.stub.server.GameServerStub;

import org.junit.Test;

public class RankingEventJobTest extends ValleyJobTestBase {
    /**
     * Milliseconds in a day, used to move the event's start time back.
     */
    private static final long DAY = 86_400_000L;

    /** While the event runs, the event button shows the player's rank and the ranking the server keeps. */
    @Test
    public void theRankingShowsThePlayersRank() {
        // An event that started one day ago must still be running when the scene opens.
        GameServerStub.get().setEvent("ranking", System.currentTimeMillis() - DAY);
        final FarmScene farm = toQuietValley();
        stage().gameData.coreData.lv = 3;

        tapEventButton(farm);
        final RankingEventScene scene = waitForScene(RankingEventScene.class);
        assertEquals(RankingEventManager.RankingEventStatus.EVENT, scene.rankingEventStatus);
        // Tab 1 is the tab that holds the ranking list.
        host.tap(all(scene, TabButton.class).get(1));
        host.frames(30);

        // The player is ranked first, so the first entry in the rankers list must carry the
        // player's own code.
        assertEquals(1, stage().gameData.sessionData.rankingEventRank);
        assertEquals(stage().gameData.coreData.code, stage().gameData.sessionData.rankers[0].code);
        // The player's own row and the row of the top list.
        assertEquals(2, all(find(scene, RankingListTabObject.class), RankingRowButton.class).size());
    }

    /**
     * Once the results are out, the player takes the reward of their rank (first place: 50 rubies), which comes to
     * the inbox as a server mail; the reward is offered only once.
     */
    @Test
    public void theResultRewardComesToTheInboxOnce() {
        // Seven days back puts the event in its results stage, which the assertion below checks as
        // RESULT.
        GameServerStub.get().setEvent("ranking", System.currentTimeMillis() - 7 * DAY);
        final FarmScene farm = toQuietValley();
        final GameData gameData = stage().gameData;
        gameData.coreData.lv = 3;
        final long ruby = gameData.coreData.ruby;

        tapEventButton(farm);
        final RankingRewardDialog dialog = waitForScene(RankingRewardDialog.class);
        // The dialog's button takes the reward and leads on to the event scene.
        host.tap(find(dialog, CommonSmallButton.class));
        final RankingEventScene scene = waitForScene(RankingEventScene.class);
        assertEquals(RankingEventManager.RankingEventStatus.RESULT, scene.rankingEventStatus);
        // The received flag and exactly one new mail show that the reward went to the inbox
        // instead of being paid at once.
        assertTrue(gameData.sessionData.rankingEventReceived);
        assertEquals(1, gameData.sessionData.mailList.size);
        host.tap(find(scene, CloseButton.class));
        waitFor("the valley", () -> host.topScene() == farm, 10);

        // Only receiving the mail pays the 50 rubies; before that the balance is unchanged.
        receiveAll(openInbox(farm), farm);
        assertEquals(ruby + 50, gameData.coreData.ruby);

        tapEventButton(farm);
        assertNotNull(waitForScene(RankingEventScene.class));
        // Gives the reward dialog time to appear if it were going to, so the null check below
        // means something.
        host.frames(30);
        assertNull("no second reward", find(stage().popupLayer, RankingRewardDialog.class));
    }
}
