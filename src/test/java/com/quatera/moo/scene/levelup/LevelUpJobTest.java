/*
 * Finishes the tutorial, lets the level-up scene come up, taps its receive button and checks the
 * level, ruby and storage changes. settle is called first with a predicate that stops at
 * LevelUpScene, and again with null after the tap.
 */
package com.quatera.moo.scene.levelup;

import static org.junit.Assert.assertEquals;

import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.ValleyTestBase;
import com.quatera.moo.scene.levelup.layout.ReceiveButton;

import org.junit.Test;

/** Level-up: the xp of the first quest reaches level 2; the level-up scene gives its rewards. */
public class LevelUpJobTest extends ValleyTestBase {

    @Test
    public void theFirstQuestsXpLevelsThePlayerUpAndTheRewardsAreReceived() {
        final FarmScene farm = finishTutorial(toValley());
        settle(farm, top -> top instanceof LevelUpScene);
        final int ruby = stage().gameData.coreData.ruby;
        // The level reads 1 while the level-up scene is showing; the change to 2 is only checked
        // after the receive tap.
        assertEquals(1, stage().gameData.coreData.lv);

        // The test waits for the button to exist, lets 10 more frames pass, then looks it up again
        // and taps it.
        waitFor("the receive button", () -> find(host.topScene(), ReceiveButton.class) != null, 20);
        host.frames(10);
        host.tap(find(host.topScene(), ReceiveButton.class));
        settle(farm, null);

        assertEquals(2, stage().gameData.coreData.lv);
        assertEquals("level 2 gives 2 rubies", ruby + 2, stage().gameData.coreData.ruby);
        assertEquals("and a field into the storage", 1, UserDataManager.getStorage(stage().gameData, FIELD));
    }
}
