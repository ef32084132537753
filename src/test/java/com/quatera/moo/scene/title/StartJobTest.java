/*
 * Starts the game from the title and follows it to the valley, checking what the login and the
 * asset download leave behind. The server stub records players by code, so the local save can be
 * compared with the server's copy. Its maintenance and damaged-asset switches drive the failure
 * cases. The opening movie is an Android VideoView lying over the game's view. It is found by
 * walking the window's view tree and touched with a raw MotionEvent instead of through the game's
 * input. Locale.setDefault is changed only inside try and restored in finally, so later tests keep
 * the original.
 */
package com.quatera.moo.scene.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.badlogic.gdx.Gdx;
import com.fasterxml.jackson.databind.JsonNode;
import com.quatera.moo.scene.TitleMenuJobTestBase;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.FramedWebViewScene;
import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.component.dialog.ServerMaintenanceDialog;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.movie.OpeningMovieScene;
import com.quatera.moo.stub.server.GameServerStub;

import java.util.Locale;

import org.junit.Test;

/** The title, start and login, the opening movie, the asset download and going back to the title. */
public class StartJobTest extends TitleMenuJobTestBase {

    @Test
    public void aNewPlayerBeginsLogsInAndDownloadsThePacksOnTheWayToTheValley() {
        // A fresh install has no deco pack stored locally yet.
        assertFalse(Gdx.files.local("assets/deco").exists());

        toValley();

        final String code = stage().gameData.localSaveData.code;
        // The server's record for this code must carry the same uuid as the local save.
        final JsonNode onServer = GameServerStub.get().player(code);
        assertEquals(stage().gameData.localSaveData.uuid, onServer.get("uuid").asText());
        assertEquals(code, stage().gameData.coreData.code);
        for (String pack : new String[]{"deco", "chara", "home_deco"}) {
            assertTrue(pack + " is kept on the device", Gdx.files.local("assets/" + pack).list().length > 0);
        }
        // A new player arrives with the tutorial not yet finished.
        assertTrue(stage().gameData.coreData.tutorial_progress < 100);
    }

    @Test
    public void theSamePlayerGoesBackToTheTitleAndLogsInAgainWithoutADownload() {
        final FarmScene farm = toQuietValley();
        final String code = stage().gameData.localSaveData.code;

        openMenuItem(farm, "menu_icon_title");
        waitFor("the title", () -> root() instanceof TitleScene && !stage().fadeLayer.isVisible(), 30);
        // The waits need the fade to end, and the save sent on the way must carry the same
        // device_time as the local core data.
        waitFor("the save sent on the way", () -> stage().gameData.coreData.device_time
                == GameServerStub.get().player(code).get("coreData").get("device_time").asLong(), 10);
        // The quiet valley's finished tutorial, 100, reached the server.
        assertEquals(100, GameServerStub.get().player(code).get("coreData").get("tutorial_progress").asInt());

        host.frames(10);
        // A tap on the title starts the login.
        host.device.tap(512, 384);
        waitFor("the valley", () -> {
            // This check runs on every poll, so the download dialog appearing on any frame fails
            // the test.
            assertFalse("no download this time", host.topScene() instanceof DownloadConfirmDialog);
            return root() instanceof FarmScene && !stage().fadeLayer.isVisible();
        }, 60);
        assertEquals(code, stage().gameData.localSaveData.code);
        assertEquals(100, stage().gameData.coreData.tutorial_progress);
    }

    @Test
    public void theOpeningMovieCanBeSkippedByATapOnlyOnceItHasPlayed() {
        waitFor("the movie", () -> video() != null, 30);
        tap(video());
        host.frames(5);
        // The first showing ignores the tap and keeps playing.
        assertNotNull("the first showing plays on", video());
        waitFor("the title", () -> root() instanceof TitleScene, 30);
        // The flag set once the movie has played is what lets later taps skip it.
        assertTrue(stage().gameData.localSaveData.isPlayedOpeningMovie);

        // the title left alone for 30 s shows the movie again; now a tap ends it
        waitFor("the movie again", () -> root() instanceof OpeningMovieScene && video() != null, 60);
        tap(video());
        host.frames(5);
        // After the skip no VideoView is left in the window.
        assertNull("the tap ended it", video());
        waitFor("the title", () -> root() instanceof TitleScene, 30);
    }

    @Test
    public void maintenanceShowsTheNoticeAndLeavesThePlayerAtTheTitle() {
        toTitle();
        // With maintenance on, the tap on the title brings up the notice and not a login.
        GameServerStub.get().setMaintenance(true);
        host.device.tap(512, 384);
        waitFor("the maintenance notice", () -> host.topScene() instanceof ServerMaintenanceDialog, 30);
        host.frames(20);
        host.tap(((MessageDialog) host.topScene()).okButton);
        // OK on the notice opens the news page over the title, and no account code is stored.
        waitFor("the news page", () -> host.topScene() instanceof FramedWebViewScene, 30);
        assertTrue(root() instanceof TitleScene);
        assertEquals("no account was begun", null, stage().gameData.localSaveData.code);
    }

    @Test
    public void aChangedLanguageStopsTheStartWithAnAlert() {
        toTitle();
        final Locale locale = Locale.getDefault();
        try {
            // Changing the default locale after launch is what brings up the language alert on
            // start.
            Locale.setDefault(Locale.JAPAN);
            host.device.tap(512, 384);
            host.frames(20);
            assertTrue(host.topScene() instanceof LangAlertDialog);
            // Back closes the alert and leaves the title on top.
            host.device.back();
            host.frames(20);
        } finally {
            Locale.setDefault(locale);
        }
        assertTrue(host.topScene() instanceof TitleScene);
        assertEquals("no account was begun", null, stage().gameData.localSaveData.code);
    }

    @Test
    public void aPackThatFailsItsMd5CheckEndsTheStartWithTheErrorDialog() {
        toTitle();
        // The packs served next fail their MD5 check.
        GameServerStub.get().setDamagedAssets(true);
        host.device.tap(512, 384);
        waitFor("the download question", () -> host.topScene() instanceof DownloadConfirmDialog, 30);
        host.frames(20);
        // The CommonSmallButton on the download question accepts the download.
        host.tap(find(host.topScene(), CommonSmallButton.class));
        waitFor("the error", () -> host.topScene() instanceof NetworkErrorDialog, 30);

        host.frames(20);
        host.tap(((MessageDialog) host.topScene()).okButton);
        waitFor("the title", () -> host.topScene() instanceof TitleScene, 30);
        // Extra frames make sure nothing moves on from the title after the error.
        host.frames(30);
        assertTrue(root() instanceof TitleScene);
    }

    private void toTitle() {
        // The title counts only once the fade layer is hidden, so taps are not lost under the
        // fade.
        waitFor("the title", () -> root() instanceof TitleScene && !stage().fadeLayer.isVisible(), 60);
        host.frames(10);
    }

    private VideoView video() {
        return video(host.launcher.getWindow().getDecorView());
    }

    /**
     * Depth-first search of the view tree that returns the first VideoView in child order, or null
     * if there is none.
     */
    private static VideoView video(View view) {
        if (view instanceof VideoView) {
            return (VideoView) view;
        }
        // The ViewGroup check sits in the loop's condition, so a plain view never enters the loop.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            final VideoView found = video(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A finger on the movie: the video view lies over the game's view, so the touch is its. */
    private static void tap(View view) {
        // Only ACTION_DOWN is sent, at 100, 100 inside the view; the test expects the movie to
        // react to it. The event goes back to the pool after dispatch.
        final long now = SystemClock.uptimeMillis();
        final MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0);
        view.dispatchTouchEvent(down);
        down.recycle();
    }
}
