/*
 * Visits another player's valley reached from the recommended card on the social scene. It then
 * opens the mystery box standing there and moves from the valley to the house, the island and the
 * featured valleys. Each step waits for its scene or dialog to be on top and lets it settle before
 * tapping. The box tests read the box counters, the rubies and the local info list from the
 * player's own game data, which the box dialogs change. The visited player's house data from the
 * server stub is compared with the rooms the house scene shows.
 */
package com.quatera.moo.scene.social2.view.valley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.quatera.moo.component.AbstractButton;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.FollowButton;
import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.entity.MBoxData;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.DatetimeUtils;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.farmlayer.deco.DecoObject;
import com.quatera.moo.scene.social2.FeaturedValleyComponent;
import com.quatera.moo.scene.social2.Social2JobTestBase;
import com.quatera.moo.scene.social2.Social2Scene;
import com.quatera.moo.scene.social2.Social2UserComponent;
import com.quatera.moo.scene.social2.view.FriendStatus;
import com.quatera.moo.scene.social2.view.MBoxObject;
import com.quatera.moo.scene.social2.view.MBoxReceiveDialog;
import com.quatera.moo.scene.social2.view.MBoxUnlockDialog;
import com.quatera.moo.scene.social2.view.home.ViewHomeScene;
import com.quatera.moo.scene.social2.view.nyoroisland.ViewNyoroIslandScene;

import org.junit.Test;

/** Visiting another player's valley, house and island (also among the featured ones), and the mystery box found there. */
public class VisitJobTest extends Social2JobTestBase {

    @Test
    public void aPlayerVisitsARecommendedValleyOpensItsMysteryBoxAndLooksInTheHouseOnTheIslandAndAmongTheFeatured() throws Exception {
        toTitle();
        final Other snufkin = otherPlayer("Snufkin", 27);
        final ViewFarmScene view = visitRecommended(toQuietValley());
        assertEquals("Snufkin", view.getCurrentUserData().coreData.user_name);
        assertTrue("the valley's decos stand", all(view, DecoObject.class).size() > 0);
        // Takes the first static deco the view holds and checks it is drawn on its tile in the
        // deco layer.
        assertDrawnOnItsTile(view.farmLayer.decoLayer, find(view, ViewStaticDecoObject.class));

        openBox(view);
        waitFor("the box's reward", () -> host.topScene() instanceof MBoxReceiveDialog, 15);
        final MBoxData box = stage().gameData.userData.mbox_data;
        // Opening the box uses up today's recommended box and counts as the first opening of the
        // day.
        assertNull("today's recommended box is gone", box.mbox_osusume);
        assertEquals(1, box.open_count);
        // The reward is not given on the spot; it waits as an info entry with the id
        // "mystery_box".
        assertTrue("the reward waits in the inbox", hasBoxReward());
        settle();
        // The CommonButton on the reward dialog closes it and returns to the valley.
        host.tap(find(host.topScene(), CommonButton.class));
        waitFor("back in the valley", () -> host.topScene() == view, 5);

        // The heart on the visited player's status (under its hint balloon) follows them.
        host.tap(find(find(view, FriendStatus.class), FollowButton.class));
        waitFor("the follow question", () -> host.topScene() instanceof MessageDialog, 5);
        settle();
        host.tap(((MessageDialog) host.topScene()).okButton);
        waitFor("the follow", () -> stage().gameData.sessionData.followingCodeArray.contains(snufkin.code, false), 10);
        settle();
        // Following from the visited valley also reaches the server.
        assertTrue(followersOf(snufkin).contains(stage().gameData.coreData.code, false));

        host.tap(view.showHomeButton);
        waitFor("the house", () -> view.isShowingViewHomeScene() && find(view, ViewHomeScene.class) != null, 10);
        settle();
        // The house must open on the room at index 1 of the visited player's home data, compared
        // by its background deco.
        assertEquals(snufkin.data.homeData.rooms.get(1).bg_deco, find(view, ViewHomeScene.class).getCurrentRoom().bg_deco);
        host.tap(view.showFarmButton);
        waitFor("the valley again", () -> !view.isShowingViewHomeScene(), 5);
        settle();

        host.tap(view.showIslandButton);
        waitFor("the island", () -> view.isShowingViewIslandScene() && find(view, ViewNyoroIslandScene.class) != null, 10);
        settle();
        assertTrue("the island's decos stand", all(find(view, ViewNyoroIslandScene.class), DecoObject.class).size() > 0);

        // The featured valleys on the social scene show the same player's valley, and next, their house.
        host.device.back();
        waitFor("the social scene", () -> host.topScene() instanceof Social2Scene, 5);
        settle();
        host.tap(find(host.topScene(), FeaturedValleyComponent.class));
        waitFor("the featured valleys", () -> host.topScene() instanceof FeaturedViewFarmScene, 10);
        settle();
        final FeaturedViewFarmScene featured = (FeaturedViewFarmScene) host.topScene();
        // The featured valleys here show the same player who was visited.
        assertEquals(snufkin.code, featured.farmLayer.currentUserData.coreData.code);
        // The next arrow pages from the featured valley to that player's house.
        host.tap(nextArrow(featured));
        waitFor("the featured house", () -> featured.isShowingViewHomeScene(), 5);
        assertEquals(snufkin.data.homeData.rooms.get(1).bg_deco, find(featured, ViewHomeScene.class).getCurrentRoom().bg_deco);
    }

    @Test
    public void aBoxPastTheDayTwoFreeOpensCostsRubies() throws Exception {
        // The recommended valley is one of the players the server holds from its start (stubs/server/players).
        final FarmScene farm = toQuietValley();
        // As after two boxes opened today.
        final MBoxData box = stage().gameData.userData.mbox_data;
        // Setting open_date to today in the game's time zone keeps open_count from being reset.
        // With a count of 2, the next box is the third of the day and no longer free.
        box.open_date = DatetimeUtils.formatDateInt(stage().environment.getTimeZone(), System.currentTimeMillis());
        box.open_count = 2;
        final ViewFarmScene view = visitRecommended(farm);
        // Rubies are read after the visit and before the box, so only the box's price is measured.
        final int ruby = stage().gameData.coreData.ruby;

        openBox(view);
        waitFor("the locked box", () -> host.topScene() instanceof MBoxUnlockDialog, 5);
        settle();
        // The CommonSmallButton on the unlock dialog pays to open the box.
        host.tap(find(host.topScene(), CommonSmallButton.class));
        waitFor("the box's reward", () -> host.topScene() instanceof MBoxReceiveDialog, 15);

        // The third box costs 3 rubies and raises the count from 2 to 3.
        assertEquals(ruby - 3, stage().gameData.coreData.ruby);
        assertEquals(3, box.open_count);
        assertTrue(hasBoxReward());
    }

    /** The recommended player's card on the social scene's first tab opens their valley. */
    private ViewFarmScene visitRecommended(FarmScene farm) {
        final Social2Scene social = openSocial(farm);
        waitFor("the recommended player", () -> find(social, Social2UserComponent.class) != null, 10);
        settle();
        host.tap(find(social, Social2UserComponent.class));
        // The scene's user data must be loaded too, not just the scene on top, before the valley
        // is used.
        waitFor("the valley", () -> host.topScene() instanceof ViewFarmScene
                && ((ViewFarmScene) host.topScene()).getCurrentUserData() != null, 15);
        settle();
        return (ViewFarmScene) host.topScene();
    }

    private void openBox(ViewFarmScene view) {
        final MBoxObject box = find(view, MBoxObject.class);
        // The assertion says that today's box stands in the recommended valley.
        assertNotNull("today's box stands in the recommended valley", box);
        // The box is dragged into view first so that the tap lands on it.
        dragIntoView(box);
        host.tap(box);
    }

    private boolean hasBoxReward() {
        // Scans the local info list and stops at the first entry with the mystery-box id.
        for (InfoData info : stage().gameData.userData.local_info_data) {
            if ("mystery_box".equals(info.id)) {
                return true;
            }
        }
        return false;
    }

    /** The paging arrows sit at the bottom right, next to the right of the two. */
    private AbstractButton nextArrow(ViewFarmScene view) {
        // Picks the button whose centre, in stage coordinates, lies in the lower half of
        // GAME_HEIGHT and furthest to the right. For example, arrows centred at x 800 and x 900
        // there give the one at 900. The scan starts from nextX 0, so a centre at x 0 or less is
        // never picked, and it returns null when no button qualifies.
        AbstractButton next = null;
        float nextX = 0;
        for (AbstractButton button : all(view, AbstractButton.class)) {
            final Vector2 p = button.localToStageCoordinates(new Vector2(button.getWidth() / 2, button.getHeight() / 2));
            if (p.y < RootStage.GAME_HEIGHT / 2f && p.x > nextX) {
                next = button;
                nextX = p.x;
            }
        }
        return next;
    }
}
