/*
 * Plays the account transfer through the host as a player would, tapping buttons and answering
 * text dialogs. After each step it checks both the client's GameData and the player record that
 * GameServerStub keeps under the save's code. On the old device a token is issued from the menu
 * and then cancelled. On a fresh start the issuer's code and token are typed in at the title, once
 * correctly and once with a wrong token. toTitle has to run before enterAtTheTitle, which taps the
 * transfer button of whatever scene is on top.
 */
package com.quatera.moo.scene.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.quatera.moo.scene.TitleMenuJobTestBase;
import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.component.dialog.NoTitleMessageDialog;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.menu.MenuScene;
import com.quatera.moo.scene.title.TitleScene;
import com.quatera.moo.scene.transfer.input.TransferCodeInputScene;
import com.quatera.moo.scene.transfer.issue.CodeConfirmationScene;
import com.quatera.moo.scene.transfer.issue.TransferScene;
import com.quatera.moo.stub.server.GameServerStub;

import org.junit.Test;

/** Issuing a transfer code on the old device and taking the account over on the new one. */
public class TransferJobTest extends TitleMenuJobTestBase {

    @Test
    public void theOldDeviceIssuesATokenAndCancelsIt() {
        final FarmScene farm = toQuietValley();
        // The save's code is the key of this player's record in GameServerStub; it is read before
        // the menu so that every check below looks at the same account.
        final String code = stage().gameData.localSaveData.code;

        openMenuItem(farm, "menu_icon_modelchange");
        waitFor("the transfer window", () -> host.topScene() instanceof TransferScene, 30);
        host.frames(20);
        host.tap(button(host.topScene(), "common_icon_base3"));
        waitFor("the code and token", () -> host.topScene() instanceof CodeConfirmationScene, 30);
        // textValue gives null for a node that isn't text, so this also requires the token to be
        // stored as a string.
        assertNotNull("the server holds the token", GameServerStub.get().player(code).get("token").textValue());
        assertEquals(1, stage().gameData.sessionData.tokenStatus);

        host.frames(20);
        host.tap(button(host.topScene(), "common_icon_base2"));
        waitFor("the menu", () -> host.topScene() instanceof MenuScene, 30);
        // isNull needs the field to be present as JSON null: if cancelling had removed it, get
        // would return null and this line would throw a NullPointerException.
        assertTrue(GameServerStub.get().player(code).get("token").isNull());
        assertEquals(2, stage().gameData.sessionData.tokenStatus);
    }

    /** A player the server holds (stubs/server/players/ISLAND.json) with the code and token issued on their old device. */
    @Test
    public void theNewDeviceTakesOverTheIssuersAccount() throws Exception {
        toTitle();
        final String[] issuer = {"ISLAND", "10000001"};

        enterAtTheTitle(issuer[0], issuer[1]);
        waitFor("the result", () -> host.topScene() instanceof MessageDialog && !stage().loadingLayer.isVisible(), 30);
        host.frames(20);
        host.tap(((MessageDialog) host.topScene()).okButton);
        waitFor("the title", () -> host.topScene() instanceof TitleScene, 30);
        assertEquals(issuer[0], stage().gameData.localSaveData.code);
        // Taking over copies the issuer's uuid into the local save as well as the code.
        assertEquals(GameServerStub.get().player(issuer[0]).get("uuid").asText(), stage().gameData.localSaveData.uuid);

        toValley();
        assertEquals(issuer[0], stage().gameData.coreData.code);
        assertEquals(31, stage().gameData.coreData.lv);
    }

    @Test
    public void aWrongTokenIsRefusedAndTheAccountStaysWithTheIssuer() throws Exception {
        toTitle();
        final String[] issuer = {"ISLAND", "10000001"};
        final String issuerUuid = GameServerStub.get().player(issuer[0]).get("uuid").asText();

        enterAtTheTitle(issuer[0], "00000000");
        waitFor("the refusal", () -> host.topScene() instanceof NoTitleMessageDialog && !stage().loadingLayer.isVisible(), 30);
        assertNotEquals(issuer[0], stage().gameData.localSaveData.code);
        // The record's uuid is unchanged, so the refused attempt did not move the account.
        assertEquals(issuerUuid, GameServerStub.get().player(issuer[0]).get("uuid").asText());
    }

    private void toTitle() {
        waitFor("the title", () -> root() instanceof TitleScene && !stage().fadeLayer.isVisible(), 60);
        host.frames(10);
    }

    /** The title's transfer button, then the code and the token in the text dialogs it opens. */
    private void enterAtTheTitle(String code, String token) {
        host.tap(button(host.topScene(), "common_icon_base8"));
        waitFor("the transfer window", () -> host.topScene() instanceof TransferCodeInputScene, 30);
        host.frames(20);
        host.tap(button(host.topScene(), "common_icon_base3"));
        host.frames(5);
        host.device.answerTextDialog(code);
        // answerTextDialog acts on the latest AlertDialog and throws if that dialog isn't showing,
        // so these frames give the game time to open the token dialog once the code dialog is
        // confirmed.
        host.frames(5);
        host.device.answerTextDialog(token);
    }
}
