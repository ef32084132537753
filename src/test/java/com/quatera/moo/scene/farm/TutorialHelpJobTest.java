/*
 * Follows the party tutorial that level 3 starts. The test adds enough xp with a harvest cause to
 * reach level 3, and lets settle handle everything that opens until the help window is on top. It
 * closes that window and waits for the party button to blink. It then taps the button once the
 * screen takes input and checks the story progress recorded for the party story.
 */
package com.quatera.moo.scene.farm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.TutorialHelpScene;
import com.quatera.moo.constant.StoryId;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.farm.farmlayer.StoryTalkLayer;
import com.quatera.moo.scene.levelup.LevelUpScene;
import com.quatera.moo.scene.party.PartyWindowScene;

import org.junit.Test;

/** The party tutorial (story 2) that level 3 starts: its talk, its help window, the party button it points at. */
public class TutorialHelpJobTest extends ValleyTestBase {

    @Test
    public void levelThreeStartsThePartyTutorialWithItsHelpWindow() {
        final FarmScene farm = toIdleValley();
        // The 110 xp is enough to reach level 3, as the level assertion below confirms.
        UserDataManager.addXp(stage().gameData, 110, new ApiCause(ApiCause.CauseType.HARVEST, "item=201"));
        // settle stops as soon as the help window is on top, instead of closing it like other help
        // scenes.
        settle(farm, top -> top instanceof TutorialHelpScene);

        host.tap(find(host.topScene(), CommonSmallButton.class));
        final TopButton party = farm.iconLayer.farmIconLayer.partyButton;
        waitFor("the arrow on the party button", () -> party.isBlink(), 20);
        assertEquals(3, stage().gameData.coreData.lv);
        assertTrue(farm.storyManager.isActive());

        // Without this wait, the tap can fall on the block layer while scenes are still changing.
        waitForInput();
        host.tap(party);
        waitForScene(PartyWindowScene.class);
        assertEquals(10, UserDataManager.getStoryProgress(stage().gameData, StoryId.PARTY));
    }
}
