/*
 * Tests the menu reached from the farm's menu button. It covers the settings switches and their
 * local save, the name dialog, reward codes, and the ruby breakdown offered under a Japanese
 * locale. openMenu and openSettings hand each test the menu or its settings layer, and constants
 * pick buttons by their position among the menu's SquareButtons. Text dialogs are answered through
 * host.device, and some checks use reflection on private fields to read what is drawn.
 */
package com.quatera.moo.scene.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.SquareButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.scene.ValleyJobTestBase;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.MainStatus;
import com.quatera.moo.scene.menu.reward.ErrorDialog;
import com.quatera.moo.scene.menu.reward.RewardDialog;
import com.quatera.moo.scene.ruby.RubyConfirmationDialog;
import com.quatera.moo.scene.title.model.TitleModel;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Locale;

public class MenuJobTest extends ValleyJobTestBase {
    /** Menu items in their order on a new player's menu. */
    private static final int SETTING = 0;
    /**
     * Like SETTING, this is a position among the menu's SquareButtons in the order all returns
     * them; a change in the menu's items would shift it.
     */
    private static final int CHANGE_NAME = 3;

    private MenuScene openMenu(FarmScene farm) {
        host.tap(farm.iconLayer.menuButton);
        return waitForScene(MenuScene.class);
    }

    /** Settings: the layer with the sound and notification switches and the buttons below them. */
    private MenuSettingLayer openSettings(FarmScene farm) {
        final MenuScene menu = openMenu(farm);
        host.tap(all(menu, SquareButton.class).get(SETTING));
        // Twenty frames let the settings layer appear before find looks it up.
        host.frames(20);
        return find(menu, MenuSettingLayer.class);
    }

    /** Turning the music off stops it and is kept in the device's local save. */
    @Test
    public void settingsAreKeptInTheLocalSave() {
        final FarmScene farm = toQuietValley();
        final MenuSettingLayer settings = openSettings(farm);
        final List<CommonSmallButton> switches = all(settings, CommonSmallButton.class);
        // Switches 0 and 2 are toggled. The asserts show that 0 is the music and 2 the finish
        // notification, while se, left alone, stays on.
        host.tap(switches.get(0));
        host.tap(switches.get(2));
        host.frames(5);

        assertFalse(stage().gameData.localSaveData.setting_data.bgm);
        // The setting is checked in the live GameData and in the save manager's stored data, so
        // the switch must reach the save and not only memory.
        assertFalse(stage().saveDataManager.getLocalSaveData().setting_data.bgm);
        assertFalse(stage().saveDataManager.getLocalSaveData().setting_data.finish_notification);
        assertTrue(stage().saveDataManager.getLocalSaveData().setting_data.se);
    }

    /** The name dialog refuses a blank name (it asks again) and takes the next one, which the status bar shows. */
    @Test
    public void theNameChangesAndABlankNameIsRefused() throws Exception {
        final FarmScene farm = toQuietValley();
        final MenuScene menu = openMenu(farm);
        host.tap(all(menu, SquareButton.class).get(CHANGE_NAME));
        host.frames(5);

        final AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        // A blank answer must open a new dialog. It is compared with the earlier one by reference
        // and must be showing, while the name stays empty.
        host.device.answerTextDialog("   ");
        host.frames(5);
        final AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("asked again", again != first && again.isShowing());
        assertEquals("", stage().gameData.coreData.user_name);

        host.device.answerTextDialog("Snufkin");
        waitFor("the menu", () -> host.topScene() == menu, 10);
        assertEquals("Snufkin", stage().gameData.coreData.user_name);

        // The status bar's name label, blank for the empty name, shows the new one once the menu closes.
        host.device.back();
        waitFor("the valley", () -> host.topScene() == farm, 10);
        // nameText and pmap are private, so reflection reads the label's pixel buffer. Any drawn
        // pixel makes it differ from a freshly allocated zero-filled buffer of the same size.
        final Field label = MainStatus.class.getDeclaredField("nameText");
        final Field pixels = TextObject.class.getDeclaredField("pmap");
        label.setAccessible(true);
        pixels.setAccessible(true);
        final ByteBuffer ink = ((Pixmap) pixels.get(label.get(farm.mainStatus))).getPixels();
        assertNotEquals("the name in the status bar", ByteBuffer.allocate(ink.remaining()), ink);

        // In English it shows at the size of a font-1 label given its text once (font 2, 0.9 of the size).
        final TextObject once = new TextObject(stage(), 256, 64);
        // This separate TextObject draws the same text once at font 1, and the first element of
        // setText's result is taken as the expected width. It is disposed before the label's
        // rendering width is compared with it.
        once.setFont(1);
        final int width = once.setText("Snufkin", 23, Align.bottom, Color.BLACK, 240)[0];
        once.dispose();
        assertEquals(width, (int) ((TextObject) label.get(farm.mainStatus)).getRenderingSize().width);
    }

    /**
     * A reward code (c/campaign/prereg) mails its reward; the dialog leads to the inbox, where the player takes it
     * (c/mailbox/read).
     */
    @Test
    public void aRewardCodeBringsItsRewardToTheInbox() {
        final FarmScene farm = toQuietValley();
        final GameData gameData = stage().gameData;
        final long ruby = gameData.coreData.ruby;
        // Without the Japanese locale there is no ruby button, so index 0 on the settings layer is
        // the reward-code button; under ja-JP it is the ruby breakdown instead.
        host.tap(all(openSettings(farm), CommonButton.class).get(0));
        host.frames(5);
        host.device.answerTextDialog("PREREG");

        final RewardDialog dialog = waitForPopUp(RewardDialog.class);
        host.tap(find(dialog, CommonSmallButton.class));
        // inboxRows opens the inbox, and receiveAll takes every row, which empties the session's
        // mail list.
        receiveAll(inboxRows(farm), farm);

        // The reward reaches the balance only after it is received in the inbox: the PREREG code
        // is worth 50 rubies.
        assertEquals(ruby + 50, gameData.coreData.ruby);
        assertEquals(0, gameData.sessionData.mailList.size);
    }

    /** An unknown code (resultCode 9) shows the error and grants nothing. */
    @Test
    public void anInvalidRewardCodeGrantsNothing() {
        final FarmScene farm = toQuietValley();
        final GameData gameData = stage().gameData;
        final long ruby = gameData.coreData.ruby;
        host.tap(all(openSettings(farm), CommonButton.class).get(0));
        host.frames(5);
        host.device.answerTextDialog("WRONG1");

        // While the error is showing, neither the mail list nor the balance has changed. Its OK
        // button leads back to the menu.
        final ErrorDialog error = waitForPopUp(ErrorDialog.class);
        assertEquals(0, gameData.sessionData.mailList.size);
        assertEquals(ruby, gameData.coreData.ruby);
        host.tap(error.okButton);
        waitFor("the menu", () -> host.topScene() instanceof MenuScene, 10);
    }

    /** In Japan the settings offer the ruby breakdown, read from the server (c/user/ruby). */
    @Test
    @Config(qualifiers = "ja-rJP-w1024dp-h768dp-land-mdpi")
    public void theRubyBreakdownComesFromTheServer() throws Exception {
        // The title compares the device language with the one the app process started in (kept in a static that
        // outlives a test); this player's app starts in Japanese.
        final Field startLocale = TitleModel.class.getDeclaredField("locale");
        // The static is saved, then set to this test's default locale so the title sees no
        // language change. It is restored in finally so that later tests see the value they
        // started with.
        startLocale.setAccessible(true);
        final Object locale = startLocale.get(null);
        startLocale.set(null, Locale.getDefault());
        try {
            final FarmScene farm = toQuietValley();
            final GameData gameData = stage().gameData;
            final int ruby = gameData.coreData.ruby;
            final List<CommonButton> buttons = all(openSettings(farm), CommonButton.class);
            // Under this locale there are three buttons, with the ruby breakdown at index 0, ahead
            // of the reward code.
            assertEquals("ruby, reward code, credits", 3, buttons.size());
            host.tap(buttons.get(0));

            final RubyConfirmationDialog dialog = waitForPopUp(RubyConfirmationDialog.class);
            // Opening the breakdown leaves the ruby balance unchanged; the OK button then returns
            // to the farm.
            assertEquals(ruby, gameData.coreData.ruby);
            host.tap(dialog.okButton);
            waitFor("the valley", () -> host.topScene() == farm, 10);
        } finally {
            startLocale.set(null, locale);
        }
    }
}
