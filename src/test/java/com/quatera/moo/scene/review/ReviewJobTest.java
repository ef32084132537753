/*
 * Raises the player from level 5 to level 6 with a single XP gain and expects the review dialog to
 * follow. The test accepts the prompt and then checks that the user data records the review.
 */
package com.quatera.moo.scene.review;

import static org.junit.Assert.assertTrue;

import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.ValleyTestBase;

import org.junit.Test;

/** The review prompt after the level-up to level 6. */
public class ReviewJobTest extends ValleyTestBase {

    @Test
    public void levelSixAsksForAReviewAndRemembersIt() {
        final FarmScene farm = toIdleValley();
        // Starting at level 5 with no XP, the test relies on a 530 XP harvest reaching level 6.
        stage().gameData.coreData.lv = 5;
        stage().gameData.coreData.xp = 0;
        UserDataManager.addXp(stage().gameData, 530, new ApiCause(ApiCause.CauseType.HARVEST, "item=201"));

        settle(farm, top -> top instanceof ReviewDialog);
        // The dialog's small button is its accept answer; settling with null then waits until the
        // valley is back on top.
        host.tap(find(host.topScene(), CommonSmallButton.class));
        settle(farm, null);

        assertTrue(stage().gameData.userData.isReviewed);
    }
}
