/*
 * Brings a new player to a quiet valley and renames them twice through the menu's text dialog. It
 * then reads the player record that the game-server stub stores, keyed by the local save's code.
 * The first name must arrive on the periodic upload. The second must arrive after a call to the
 * app listener's pause, and the test resumes the game afterwards.
 */
package com.quatera.moo.framework;

import static org.junit.Assert.assertEquals;

import com.quatera.moo.scene.TitleMenuJobTestBase;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.menu.NameChangeScene;
import com.quatera.moo.stub.server.GameServerStub;

import org.junit.Test;

/** Non-UI job: the save upload (c/user/update) on the valley's interval and when the game is left. */
public class SaveUploadJobTest extends TitleMenuJobTestBase {

    @Test
    public void theServerHoldsWhatTheClientSentOnTheIntervalAndOnPause() throws InterruptedException {
        final FarmScene farm = toQuietValley();
        final String code = stage().gameData.localSaveData.code;

        rename(farm, "Snufkin");
        // The interval upload can take a while, so this waits up to 90 seconds.
        waitFor("the upload on the interval", () -> "Snufkin".equals(savedName(code)), 90);
        // The device_time stored on the server is the one the client holds.
        assertEquals(stage().gameData.coreData.device_time,
                GameServerStub.get().player(code).get("coreData").get("device_time").asLong());
        assertEquals("no push token, none sent", "", stage().gameData.userData.deviceToken);

        // Clears any pop-ups that came up after the first rename, so the menu button can be
        // reached again.
        closePopUpsUntil(farm, null);
        rename(farm, "Little My");
        // the home key: libGDX calls the game's pause on its GL thread (this one), then draws no more frames
        host.launcher.getApplicationListener().pause();
        // After pause no frames are drawn, so this polls with real-time sleeps for up to 10
        // seconds instead of running the game.
        final long until = System.currentTimeMillis() + 10_000L;
        while (!"Little My".equals(savedName(code)) && System.currentTimeMillis() < until) {
            Thread.sleep(20);
        }
        assertEquals("Little My", savedName(code));
        // Puts the game back in its running state before the test ends.
        host.launcher.getApplicationListener().resume();
    }

    /** Menu > name change: the player types the name in the text dialog. */
    private void rename(FarmScene farm, String name) {
        openMenuItem(farm, "menu_icon_name");
        waitFor("the name dialog", () -> host.topScene() instanceof NameChangeScene, 10);
        // Frames let the dialog show before it is answered, and let the answer land before back
        // leaves the scene.
        host.frames(5);
        host.device.answerTextDialog(name);
        host.frames(5);
        host.device.back();
        host.frames(20);
    }

    private static String savedName(String code) {
        // path() gives a missing node rather than null, so an absent user_name reads as the empty
        // string. A record with no coreData fails on get().
        return GameServerStub.get().player(code).get("coreData").path("user_name").asText();
    }
}
