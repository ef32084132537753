/*
 * Plays the social scene the way a player would. Each test reaches the valley through the base
 * class, creates another player on the server stub, opens the social scene and picks a tab by
 * index. It then checks two things: the codes held in the local session data and the follower list
 * the server keeps. Searching types a code into the phone's text dialog, and following taps the
 * follow button and confirms with OK. The helpers at the bottom expect the social scene, or a
 * dialog over it, to be on top when they are called.
 */
package com.quatera.moo.scene.social2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.quatera.moo.component.AbstractButton;
import com.quatera.moo.component.FollowButton;
import com.quatera.moo.component.RoundButton;
import com.quatera.moo.component.SquareButton;
import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.menu.MenuScene;
import com.quatera.moo.scene.social2.model.Social2UserStatus;
import com.quatera.moo.scene.social2.social2tab.FollowerListTab;
import com.quatera.moo.scene.social2.social2tab.FollowingListTab;
import com.quatera.moo.scene.social2.social2tab.SearchTab;

import java.util.List;

import org.junit.Test;

/** Following other players, found by their code or among the recommended ones. */
public class SocialJobTest extends Social2JobTestBase {

    @Test
    public void aPlayerFindsAnotherByTheirCodeAndFollowsThem() throws Exception {
        toTitle();
        final FarmScene farm = toQuietValley();
        final Other snufkin = otherPlayer("Snufkin", 12);
        final String me = stage().gameData.coreData.code;
        final Social2Scene social = openSocial(farm);
        // Tab 3 is the search tab; the lookup on the next line depends on that.
        showTab(social, 3);
        final SearchTab search = find(social, SearchTab.class);

        // The code is typed in lower case, so the card appears only if the search matches codes
        // whatever their letter case.
        typeCode(search, snufkin.code.toLowerCase());
        host.tap(find(search, RoundButton.class));
        // The card exists only after the server answers. settle lets it finish appearing before
        // its user fields are read.
        waitFor("the player found", () -> find(search, Social2UserComponent.class) != null, 10);
        settle();
        final Social2UserComponent card = find(search, Social2UserComponent.class);
        assertEquals("Snufkin", card.getShowingUser().name);
        assertEquals(12, card.getShowingUser().level);

        // follow returns once the code is in the local following array. The next check asks the
        // server separately, because the local array alone does not show that the request reached
        // the stub.
        follow(card);
        assertTrue(stage().gameData.sessionData.followingCodeArray.contains(snufkin.code, false));
        assertTrue("the server has the follow", followersOf(snufkin).contains(me, false));
        // Tab 1 is the following list, which must now show the player just followed.
        showTab(social, 1);
        final FollowingListTab following = find(social, FollowingListTab.class);
        waitFor("the following list", () -> find(following, Social2UserComponent.class) != null, 10);
        assertEquals(snufkin.code, find(following, Social2UserComponent.class).getShowingUser().code);
    }

    /** A followed account the server no longer has is left out; the others still show in the following list. */
    @Test
    public void theFollowingListShowsThoseTheServerStillHas() throws Exception {
        toTitle();
        final FarmScene farm = toQuietValley();
        final Other snufkin = otherPlayer("Snufkin", 12);
        // The second code is one the server holds no player for. Both codes go straight into the
        // session array, so no follow dialog is involved.
        stage().gameData.sessionData.followingCodeArray.addAll(snufkin.code, "ZZZZZZ");
        final Social2Scene social = openSocial(farm);
        showTab(social, 1);
        final FollowingListTab following = find(social, FollowingListTab.class);
        waitFor("the following list", () -> find(following, Social2UserComponent.class) != null, 10);
        // Only the first card is read. The unknown code must therefore not produce a card ahead of
        // the known player's.
        assertEquals(snufkin.code, find(following, Social2UserComponent.class).getShowingUser().code);
    }

    @Test
    public void theOwnCodeAnUnknownCodeAndAShortCodeFindNobody() throws Exception {
        toTitle();
        final FarmScene farm = toQuietValley();
        final String me = stage().gameData.coreData.code;
        final Social2Scene social = openSocial(farm);
        showTab(social, 3);
        final SearchTab search = find(social, SearchTab.class);

        // The player's own code is refused at once, so OK has nothing to search for.
        typeCode(search, me);
        // closeRefusal fails unless a plain message dialog is already on top, so the own code must
        // be refused as soon as it is typed.
        closeRefusal();
        host.tap(find(search, RoundButton.class));
        // No request is expected, so there is nothing to wait for. After a fixed 30 frames the tab
        // must still show no card.
        host.frames(30);
        assertNull(find(search, Social2UserComponent.class));

        // A code nobody has is searched; the server's 404 is told as "not found", not as a network error.
        typeCode(search, me.equals("AAAAAA") ? "BBBBBB" : "AAAAAA");
        host.tap(find(search, RoundButton.class));
        // Waiting for any MessageDialog covers both outcomes. closeRefusal then rejects a
        // NetworkErrorDialog, and that is how "not found" is told apart from a network failure.
        waitFor("the answer", () -> host.topScene() instanceof MessageDialog, 10);
        settle();
        closeRefusal();
        assertNull(find(search, Social2UserComponent.class));

        // Codes are six letters: a shorter one is refused before anything is sent.
        typeCode(search, "ab");
        closeRefusal();
    }

    @Test
    public void aRecommendedPlayerWhoFollowsBackIsAFriendUntilUnfollowed() throws Exception {
        toTitle();
        // The other player is created before the valley is reached, unlike in the search test.
        final Other snufkin = otherPlayer("Snufkin", 12);
        final FarmScene farm = toQuietValley();
        final String me = stage().gameData.coreData.code;
        final Social2Scene social = openSocial(farm);
        // No tab is chosen; the card is looked for on the tab the scene opens with.
        waitFor("the recommended player", () -> find(social, Social2UserComponent.class) != null, 10);
        settle();
        follow(find(social, Social2UserComponent.class));
        // The other player follows back on the server. Because followers are fetched at login, the
        // client only learns of it after logging in again.
        follows(snufkin, me);

        // Followers are fetched at login: back to the title from the menu (its last item), and in again.
        host.device.back();
        waitFor("the valley", () -> host.topScene() == farm, 5);
        host.tap(farm.iconLayer.menuButton);
        waitFor("the menu", () -> host.topScene() instanceof MenuScene, 5);
        settle();
        // Each menu row is a HorizontalGroup. The last child of the last row holds the square
        // button that leads to the title.
        final List<HorizontalGroup> rows = all(host.topScene(), HorizontalGroup.class);
        host.tap(find((Group) rows.get(rows.size() - 1).getChildren().peek(), SquareButton.class));
        // toValley logs in again from the title, which fetches the followers, and the social scene
        // is opened on the farm it returns.
        final Social2Scene again = openSocial(quiet(toValley()));
        showTab(again, 2);
        final FollowerListTab followers = find(again, FollowerListTab.class);
        waitFor("the followers list", () -> find(followers, Social2UserComponent.class) != null, 10);
        settle();
        final Social2UserComponent card = find(followers, Social2UserComponent.class);
        assertEquals(snufkin.code, card.getShowingUser().code);
        // Following each other gives the FRIEND status.
        assertEquals(Social2UserStatus.FRIEND, find(card, FollowButton.FollowStatusComponent.class).getShowingStatus());

        // On a friend's card the follow button asks whether to unfollow, and OK confirms it.
        host.tap(find(card, FollowButton.class));
        waitFor("the unfollow question", () -> host.topScene() instanceof MessageDialog, 5);
        settle();
        host.tap(((MessageDialog) host.topScene()).okButton);
        // Done once the code has left the local following array.
        waitFor("the unfollow", () -> !stage().gameData.sessionData.followingCodeArray.contains(snufkin.code, false), 10);
        settle();
        assertFalse("the server dropped the follow", followersOf(snufkin).contains(me, false));
        // The same card stays on the list, and its status falls back to FOLLOWER because the other
        // player still follows.
        assertEquals(Social2UserStatus.FOLLOWER, find(card, FollowButton.FollowStatusComponent.class).getShowingStatus());
    }

    /** The code field opens the phone's text dialog; the code is typed there and confirmed. */
    private void typeCode(SearchTab search, String code) {
        // The code field is taken to be the only AbstractButton in the tab that is neither square
        // nor round. If there are several, the last one found is used.
        AbstractButton field = null;
        for (AbstractButton button : all(search, AbstractButton.class)) {
            if (!(button instanceof SquareButton) && !(button instanceof RoundButton)) {
                field = button;
            }
        }
        host.tap(field);
        // The frames let the text dialog open before the device answers it, and then let the tab
        // take in the typed code.
        host.frames(5);
        host.device.answerTextDialog(code);
        host.frames(10);
    }

    private void closeRefusal() {
        assertTrue("a refusal is shown", host.topScene() instanceof MessageDialog
                && !(host.topScene() instanceof NetworkErrorDialog));
        // Gives the dialog 20 frames before OK is tapped.
        host.frames(20);
        host.tap(((MessageDialog) host.topScene()).okButton);
        // The refusal counts as closed only when the social scene is back on top.
        waitFor("the refusal closed", () -> host.topScene() instanceof Social2Scene, 5);
    }

    private void follow(Social2UserComponent card) {
        // The code is read before the tap, while the card still shows this user, so the wait below
        // has a fixed value to look for.
        final String code = card.getShowingUser().code;
        host.tap(find(card, FollowButton.class));
        waitFor("the follow question", () -> host.topScene() instanceof MessageDialog, 5);
        settle();
        host.tap(((MessageDialog) host.topScene()).okButton);
        waitFor("the follow", () -> stage().gameData.sessionData.followingCodeArray.contains(code, false), 10);
        settle();
    }
}
