/*
 * Plays from a valley already in play up to level 3 and checks that the first party took place.
 * The party story progress is at 100, one party is counted, character 4 is a resident, rubies went
 * on dishes and the valley's party button is visible.
 */
package com.quatera.moo.scene.party;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quatera.moo.constant.StoryId;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.ValleyPlayTestBase;
import com.quatera.moo.scene.farm.FarmScene;

import org.junit.Test;

public class PartyJobTest extends ValleyPlayTestBase {

    /**
     * Level 3 opens the party: the party button, the party window, Pip seated at the table, the dishes bought
     * with rubies, the party and its result; Pip then stays in the valley.
     */
    @Test
    public void theFirstPartyMakesPipAResident() {
        final FarmScene farm = toPlayingValley();
        final GameData gameData = stage().gameData;
        // Rubies before levelling, the base for the spending check below.
        final int ruby = gameData.coreData.ruby;

        reachLevel(farm, 3);

        assertEquals(100, UserDataManager.getStoryProgress(gameData, StoryId.PARTY));
        assertEquals(1, gameData.userData.party_data.total_party_count);
        assertEquals(CollectionManager.CharaStatus.RESIDENT, CollectionManager.getCharaStatus(gameData, 4));
        // With no spending, rubies would end at ruby + 2; e.g. 100 before gives 102, so any lower
        // count shows the dishes were paid for.
        assertTrue("the dishes were bought", gameData.coreData.ruby < ruby + 2); // level 3 gives 2 rubies
        assertTrue(farm.iconLayer.farmIconLayer.partyButton.isVisible());
    }
}
