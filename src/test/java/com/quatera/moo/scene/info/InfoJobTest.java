/*
 * Receives the one waiting inbox entry from a quiet valley through receiveFirstInInbox, then
 * checks that the shell balance grew and the local list emptied.
 */
package com.quatera.moo.scene.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quatera.moo.entity.GameData;
import com.quatera.moo.scene.ValleyJobTestBase;
import com.quatera.moo.scene.farm.FarmScene;

import org.junit.Test;

public class InfoJobTest extends ValleyJobTestBase {

    /** The inbox lists what waits for the player (here the login bonus of the day); its receive button grants it. */
    @Test
    public void anEntryOfTheInboxIsReceived() {
        final FarmScene farm = toQuietValley();
        final GameData gameData = stage().gameData;
        assertEquals(1, gameData.userData.local_info_data.size());
        final long shell = gameData.coreData.shell;

        receiveFirstInInbox(farm);

        // The entry pays 100 shells. The shell balance is held in a long, so the sum is computed
        // as a long.
        assertEquals(shell + 100, gameData.coreData.shell);
        assertTrue(gameData.userData.local_info_data.isEmpty());
    }
}
