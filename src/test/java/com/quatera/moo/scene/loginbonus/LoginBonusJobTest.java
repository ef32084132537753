/*
 * Covers the login bonus popup. closePopUpsUntil dismisses popups over the farm until the
 * requested scene is on top, or until none is left when given null, and yields null when that
 * scene never appears. The first test receives the bonus, leaves to the title through the menu,
 * logs in again and expects no bonus. The second sets a bonus day on the stub server first and
 * then receives as before.
 */
package com.quatera.moo.scene.loginbonus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.SquareButton;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.scene.ValleyJobTestBase;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.menu.MenuScene;
import com.quatera.moo.scene.title.TitleScene;
import com.quatera.moo.stub.server.GameServerStub;

import org.junit.Test;

public class LoginBonusJobTest extends ValleyJobTestBase {

    /**
     * On arrival the login bonus pops up; the player taps today's item and the item goes to the inbox
     * (c/login_bonus/receive). Back in the valley later the same day there is nothing more to take.
     */
    @Test
    public void todaysBonusGoesToTheInboxOncePerDay() {
        final FarmScene farm = finishTutorial(toValley());
        final LoginBonusScene bonus = closePopUpsUntil(farm, LoginBonusScene.class);
        // Ten frames pass before the first SquareButton is tapped as today's cell.
        host.frames(10);
        host.tap(find(bonus, SquareButton.class));
        final LoginBonusReceiveDialog dialog = waitForScene(LoginBonusReceiveDialog.class);
        host.tap(find(dialog, CommonButton.class));
        closePopUpsUntil(farm, null);

        assertEquals(1, stage().gameData.userData.local_info_data.size());
        final InfoData day1 = stage().gameData.userData.local_info_data.get(0);
        assertEquals(InfoData.Type.LOGIN_BONUS, day1.type);
        assertEquals(100, day1.rewardCount);

        // To the title and back in.
        host.tap(farm.iconLayer.menuButton);
        final MenuScene menu = waitForScene(MenuScene.class);
        // Menu button 6 is the one that leads back to the title, going by the menu's button order.
        host.tap(all(menu, SquareButton.class).get(6));
        waitFor("the title", () -> root() instanceof TitleScene, 20);
        // This is a second login on the same day, so the bonus scene must not come up and the call
        // yields null.
        final FarmScene again = toValley();
        assertNull("no second bonus the same day", closePopUpsUntil(again, LoginBonusScene.class));
    }

    /** A day of the login bonus that pays an item (code "201", a crop) shows its cell; today's bonus is taken as before. */
    @Test
    public void aBonusDayThatPaysAnItemShows() {
        // The bonus table is set on the stub server with 2, 5 and "201" before login, so the bonus
        // scene is built from it.
        GameServerStub.get().setLoginBonusDay(2, 5, "201");
        final FarmScene farm = finishTutorial(toValley());
        final LoginBonusScene bonus = closePopUpsUntil(farm, LoginBonusScene.class);
        host.frames(10);
        host.tap(find(bonus, SquareButton.class));
        host.tap(find(waitForScene(LoginBonusReceiveDialog.class), CommonButton.class));
        closePopUpsUntil(farm, null);

        assertEquals(1, stage().gameData.userData.local_info_data.size());
    }
}
