/*
 * Checks that a quest cleared during the tutorial pays its reward and drops out of the quest list.
 * The test plays the valley until quest 1 is complete and reads the balances while the clear
 * banner is up. It then opens the quest scene and compares its rows with QuestManager's open
 * quests.
 */
package com.quatera.moo.scene.quest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quatera.moo.entity.GameData;
import com.quatera.moo.logic.QuestManager;
import com.quatera.moo.scene.ValleyPlayTestBase;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.quest.layout.QuestDetail;

import org.junit.Test;

public class QuestJobTest extends ValleyPlayTestBase {

    /** The tutorial's purchase clears quest 1 (buy a deco); its banner pays 50 shells and 10 XP, and the list moves on. */
    @Test
    public void aClearedQuestPaysItsRewardAndTheQuestListShowsTheOpenOnes() {
        final FarmScene farm = finishTutorial(toValley());
        final GameData gameData = stage().gameData;
        // Holds shell and XP plus one, so a zero still means "not read yet" even when a balance is
        // itself zero.
        final long[] before = new long[2];
        play(farm, () -> {
            // Reads the balances only on the first frame the clear banner is on top; the
            // assertions below rely on the reward not having been paid at that point.
            if (host.topScene() instanceof QuestClearScene && before[0] == 0) {
                before[0] = gameData.coreData.shell + 1;
                before[1] = gameData.coreData.xp + 1;
            }
            return gameData.userData.questData.quest_complete.contains(1);
        }, 8);
        assertTrue("the clear banner showed", before[0] > 0);
        assertEquals(before[0] - 1 + 50, gameData.coreData.shell);
        // 10 XP: 5 of them went into level 2
        assertEquals(2, gameData.coreData.lv);
        // For example, 0 XP before the banner gives 0 + 10 - 5 = 5 XP left over at level 2.
        assertEquals(before[1] - 1 + 10 - 5, gameData.coreData.xp);

        host.tap(farm.iconLayer.questButton);
        waitForTop(QuestScene.class, 10);
        host.frames(30);
        assertFalse(QuestManager.enableAllQuest(gameData).isEmpty());
        // Every open quest must have exactly one QuestDetail row in the scene.
        assertEquals("one row per open quest", QuestManager.enableAllQuest(gameData).size, all(host.topScene(), QuestDetail.class).size());
        for (com.quatera.moo.entity.staticdata.Quest quest : QuestManager.enableAllQuest(gameData)) {
            assertFalse("the cleared quest is gone", quest.id == 1);
        }
        host.tap(((QuestScene) host.topScene()).closeButton);
        waitFor("the valley", () -> host.topScene() == farm, 10);
    }
}
