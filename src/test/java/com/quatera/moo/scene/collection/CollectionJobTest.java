/*
 * Drives the running game through the host the way a player would. It taps from the valley menu
 * into the collection scene, waits for each expected scene to reach the top, and then checks the
 * stars and inbox rows in the stage's GameData through CollectionManager. Each test starts from
 * the valley that the base class sets up. openCollection is the shared path from the valley to the
 * collection, and it expects the valley to be on top when it is called. Inbox checks record the
 * row count first, so that the appended reward row can be read back at the old size.
 */
package com.quatera.moo.scene.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.SquareButton;
import com.quatera.moo.component.dialog.BonusDialog;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.entity.staticdata.LevelHolder;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.scene.ValleyPlayTestBase;
import com.quatera.moo.scene.collection.component.chara.UpgradeCharaWindow;
import com.quatera.moo.scene.collection.component.reward.RewardScene;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.menu.MenuScene;

import org.junit.Test;

/** The collection: stars for residents, decos and awards, and the rewards that some star numbers carry. */
public class CollectionJobTest extends ValleyPlayTestBase {
    /**
     * Index into the SquareButtons of the menu in the order all() returns them, so the third one
     * found opens the collection; reordering the menu's buttons changes which scene opens.
     */
    private static final int MENU_COLLECTION = 2;
    /**
     * Tab indexes passed to CollectionManager.getStarDisplay: 0 counts the shown residents' stars,
     * 1 the shown deco stars.
     */
    private static final int TAB_CHARA = 0;
    private static final int TAB_DECO = 1;

    /**
     * The first party makes Pip a resident: the collection opens on his upgrade, and his star is the fourth
     * friends' star, whose reward (3 of item 10036) goes to the inbox.
     */
    @Test
    public void aNewResidentsStarSendsItsRewardToTheInbox() {
        final FarmScene farm = toPlayingValley();
        final GameData gameData = stage().gameData;
        reachLevel(farm, 2);
        // Inbox size before the party; the reward row is expected to be appended at exactly this
        // index.
        final int rows = gameData.userData.local_info_data.size();

        // Earns just the xp still missing for level 3: with a required_xp of 300 and 120 xp
        // already held, 180 is added, so the next level-up lands on level 3 and no further.
        earnXp(LevelHolder.INSTANCE.findById(3).required_xp - gameData.coreData.xp);
        // Played along until the collection opens; from there it runs by itself.
        play(farm, () -> find(stage().getRoot(), CollectionScene.class) != null, 0);
        // The upgrade window has to reach the top before the bonus dialog follows it, so the two
        // waits run in this order and the second one gets the longer limit.
        waitForTop(UpgradeCharaWindow.class, 10);
        waitForTop(BonusDialog.class, 30);

        assertEquals(CollectionManager.CharaStatus.RESIDENT, CollectionManager.getCharaStatus(gameData, 4));
        // Exactly one new row proves that the star paid one reward and nothing else.
        assertEquals(rows + 1, gameData.userData.local_info_data.size());
        final InfoData reward = gameData.userData.local_info_data.get(rows);
        assertEquals(10036, reward.rewardId);
        assertEquals(3, reward.rewardCount);
        // The shown count reaching 4 means the scene marked the new star as displayed while it
        // celebrated it.
        assertEquals(4, CollectionManager.getStarDisplay(gameData, TAB_CHARA));
    }

    /**
     * A new star with no reward row is celebrated once when the collection opens from the menu, pays nothing, and
     * is not shown again next time.
     */
    @Test
    public void aStarWithoutARewardPaysNothingAndShowsOnce() {
        final FarmScene farm = toPlayingValley();
        final GameData gameData = stage().gameData;
        // Taken before the collection opens, so the assertion further down proves that no inbox
        // row was added.
        final int rows = gameData.userData.local_info_data.size();
        assertEquals("a new player's decos: 4 stars, 3 shown", 1, CollectionManager.getTotalStarNotDisplay(gameData));

        openCollection(farm);
        waitForTop(RewardScene.class, 10);
        // The count rises while RewardScene plays, so it is polled rather than read once.
        waitFor("the new star", () -> CollectionManager.getStarDisplay(gameData, TAB_DECO) == 4, 20);
        assertEquals(rows, gameData.userData.local_info_data.size());
        assertEquals(0, CollectionManager.getTotalStarNotDisplay(gameData));
        // The first back closes RewardScene and the second one closes the collection, which
        // returns to the valley.
        host.device.back();
        waitForTop(CollectionScene.class, 5);
        host.device.back();
        waitFor("the valley", () -> host.topScene() == farm, 5);

        openCollection(farm);
        final CollectionScene collection = (CollectionScene) host.topScene();
        // Sixty frames give a second RewardScene time to open; the collection still being on top
        // shows that the star was not queued again.
        host.frames(60);
        assertTrue("no second celebration", host.topScene() == collection);
    }

    /** The award list opened with the collection's award button dims the collection behind it. */
    @Test
    public void theAwardListDimsTheCollectionBehindIt() {
        final FarmScene farm = toPlayingValley();
        openCollection(farm);
        waitForTop(RewardScene.class, 10);
        waitFor("the new star", () -> CollectionManager.getStarDisplay(stage().gameData, TAB_DECO) == 4, 20);
        host.device.back();
        waitForTop(CollectionScene.class, 5);
        // Of all CommonButtons in the collection, this picks the one farthest left in stage
        // coordinates as the award button. Stage coordinates keep buttons nested in different
        // groups comparable.
        CommonButton award = null;
        for (CommonButton button : all(host.topScene(), CommonButton.class)) {
            if (award == null || button.localToStageCoordinates(new Vector2()).x < award.localToStageCoordinates(new Vector2()).x) {
                award = button;
            }
        }
        host.tap(award);
        waitForTop(RewardScene.class, 10);
        // The first child of RewardScene is taken as its dimming layer; any alpha above zero means
        // it covers the collection.
        assertTrue("dimmed", host.topScene().getChildren().first().getColor().a > 0);
    }

    /**
     * Expects the valley on top; ends with the collection on top and ready to be checked.
     */
    private void openCollection(FarmScene farm) {
        host.tap(farm.iconLayer.menuButton);
        waitForTop(MenuScene.class, 5);
        host.tap(all(host.topScene(), SquareButton.class).get(MENU_COLLECTION));
        waitForTop(CollectionScene.class, 5);
    }
}
