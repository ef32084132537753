/*
 * Plays the first tutorial from a fresh valley to its end. Afterwards it checks that the tutorial
 * progress reads 100, that exactly 50 shells were spent, and that a deco with shop id 20006 (the
 * value ValleyTestBase calls HUT) stands on some tile of the map.
 */
package com.quatera.moo.scene.farm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quatera.moo.GameTestBase;
import com.quatera.moo.entity.TileData;

import org.junit.Test;

public class TutorialJobTest extends GameTestBase {

    @Test
    public void aNewPlayerBuysAndPlacesTheFirstDecoAndEndsTheTutorial() {
        final FarmScene farm = toValley();
        final long shell = stage().gameData.coreData.shell;

        finishTutorial(farm);

        assertEquals(100, stage().gameData.coreData.tutorial_progress);
        // Exactly 50 shells, so nothing but the bought deco was paid for.
        assertEquals(shell - 50, stage().gameData.coreData.shell);
        boolean placed = false;
        for (TileData[] row : stage().gameData.tiles) {
            for (TileData tile : row) {
                // Scans every cell, because the placed position is not fixed; empty cells are
                // null.
                placed |= tile != null && tile.id == 20006;
            }
        }
        assertTrue("the bought deco stands in the valley", placed);
    }
}
