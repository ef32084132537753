/*
 * Tests the return to the title by calling pause and resume on the game's ApplicationListener
 * directly. A pause with no time shifted keeps the same FarmScene on top. Moving
 * sessionData.pauseTime back two hours makes the next resume restart at the title.
 */
package com.quatera.moo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationListener;
import com.quatera.moo.scene.ValleyJobTestBase;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.title.TitleScene;

import org.junit.Test;

/** Non-UI job: back from the background after two hours or more, the game starts again at the title. */
public class ReturnToTitleJobTest extends ValleyJobTestBase {

    @Test
    public void aShortPauseKeepsTheValleyAndTwoHoursGoBackToTheTitle() {
        final FarmScene farm = toQuietValley();
        final ApplicationListener game = host.launcher.getApplicationListener();

        game.pause();
        game.resume();
        host.frames(5);
        // A pause with no time shifted leaves the very same FarmScene on top.
        assertEquals(farm, host.topScene());

        game.pause();
        // Subtracting 7,200,000 ms makes the pause look two hours old when resume compares it.
        stage().gameData.sessionData.pauseTime -= 2 * 60 * 60 * 1000L; // two hours in the background
        game.resume();
        waitFor("the title", () -> host.topScene() instanceof TitleScene, 10);
        // The old valley is detached from the stage, not just covered by the title.
        assertTrue(farm.getStage() == null);
    }
}
