/*
 * Follows the invitation tab's ways out of the game. The round button starts a share chooser
 * wrapping a send intent whose text contains the player's code. The other buttons copy the code to
 * the clipboard and show a notice, and the search tab's square button opens a Twitter page.
 * Robolectric's shadow application records the activities the game starts, and
 * getNextStartedActivity hands them back in order once a few frames have run.
 */
package com.quatera.moo.scene.social2.social2tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.badlogic.gdx.Gdx;
import com.quatera.moo.component.AbstractButton;
import com.quatera.moo.component.RoundButton;
import com.quatera.moo.component.SquareButton;
import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.scene.social2.Social2JobTestBase;
import com.quatera.moo.scene.social2.Social2Scene;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Inviting friends with the player's code, through the phone's share sheet, the clipboard or Twitter. */
public class InviteJobTest extends Social2JobTestBase {

    @Test
    public void aPlayerSharesTheirCodeCopiesItAndLooksForFriendsOnTwitter() throws Exception {
        toTitle();
        final Social2Scene social = openSocial(toQuietValley());
        final String me = stage().gameData.coreData.code;
        // Tab 4 is the invitation tab.
        showTab(social, 4);
        final InvitationTab invitation = find(social, InvitationTab.class);

        // The round button is the share button; the chooser intent carries the actual send intent
        // as its extra.
        host.tap(find(invitation, RoundButton.class));
        host.frames(10);
        final Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        final Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(me));

        // Every button that is not round gets tapped, and the copy button must be among them.
        for (AbstractButton button : all(invitation, AbstractButton.class)) {
            if (!(button instanceof RoundButton)) {
                host.tap(button);
            }
        }
        waitFor("the copied notice", () -> host.topScene() instanceof MessageDialog, 5);
        // The clipboard holds the code alone, with no surrounding text.
        assertEquals(me, Gdx.app.getClipboard().getContents());
        settle();
        host.tap(((MessageDialog) host.topScene()).okButton);
        waitFor("the notice closed", () -> host.topScene() == social, 5);

        showTab(social, 3);
        // Tab 3 is the search tab; its square button is the one that looks for friends on Twitter.
        host.tap(find(find(social, SearchTab.class), SquareButton.class));
        host.frames(10);
        final Intent twitter = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, twitter.getAction());
        assertEquals("twitter.com", twitter.getData().getHost());
    }
}
