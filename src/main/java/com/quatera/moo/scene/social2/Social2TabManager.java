/*
 * Maps a social-screen tab index from 0 to 4 to its localized label, its image name and its
 * content object, and works out which tabs show a NEW marker for helping users. Any index other
 * than 1 to 4 falls into the default branch and is treated as tab 0. createTabContent reads the
 * scene's showNewHelpingUserFirst flags at indices 0 to 2. Those flags use the same per-tab layout
 * as the array that createShowHelpingUserFirstArray returns.
 */
package com.quatera.moo.scene.social2;

import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.GrokeEventDataManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.grokeevent.GrokeEventManager;
import com.quatera.moo.scene.social2.social2tab.FollowerListTab;
import com.quatera.moo.scene.social2.social2tab.FollowingListTab;
import com.quatera.moo.scene.social2.social2tab.InvitationTab;
import com.quatera.moo.scene.social2.social2tab.RecommendedUsersListTab;
import com.quatera.moo.scene.social2.social2tab.SearchTab;

public class Social2TabManager {
    /**
     * rootStage is not read. The label comes from a LocalizeHolder key chosen by index, so a
     * negative or too-large index such as 9 gets tab 0's label.
     */
    public static String getTabName(RootStage rootStage, int tabNum) {
        String str;
        switch (tabNum) {
            default:
                str = LocalizeHolder.INSTANCE.getText("s_text7");
                break;
            case 1:
                str = LocalizeHolder.INSTANCE.getText("s_text8");
                break;
            case 2:
                str = LocalizeHolder.INSTANCE.getText("s_text9");
                break;
            case 3:
                str = LocalizeHolder.INSTANCE.getText("s_text10");
                break;
            case 4:
                str = LocalizeHolder.INSTANCE.getText("s_text11");
                break;
        }
        return str;
    }

    /**
     * For indices 1 to 4 the image name is the index plus one, as a string. Any other index, for
     * example 7, gives "1", the same as tab 0.
     */
    public static String getTabImageName(RootStage rootStage, int tabNum) {
        String str;
        switch (tabNum) {
            default:
                str = "1";
                break;
            case 1:
                str = "2";
                break;
            case 2:
                str = "3";
                break;
            case 3:
                str = "4";
                break;
            case 4:
                str = "5";
                break;
        }
        return str;
    }

    /**
     * Returns one flag per tab. Indices 0 to 2 are true only when the cargo event is enabled and
     * the matching list of new helping users is non-empty. The search and invitation tabs are
     * never flagged.
     */
    public static boolean[] createShowHelpingUserFirstArray(RootStage rootStage) {
        final boolean[] ret = new boolean[5];
        final boolean isEnableBoss = GrokeEventManager.isEnabledCargo(rootStage.gameData);
        //NEW表示の制御
        ret[0] = isEnableBoss && GrokeEventDataManager.getNewHelpingRecommendedUsers(rootStage.gameData).size != 0;
        ret[1] = isEnableBoss && GrokeEventDataManager.getNewHelpingFollowingUsers(rootStage.gameData).size != 0;
        ret[2] = isEnableBoss && GrokeEventDataManager.getNewHelpingFollowers(rootStage.gameData).size != 0;
        ret[3] = false;
        ret[4] = false;

        return ret;
    }

    /**
     * scene is not read. The three list tabs get their NEW flag from the scene, while the search
     * and invitation tabs get rootStage and the scene's model instead.
     */
    public static Social2TabContent createTabContent(RootStage rootStage, FarmScene scene, Social2Scene social2Scene, int tabNum) {
        final Social2TabContent content;
        switch (tabNum) {
            default:
                content = new RecommendedUsersListTab(social2Scene, social2Scene.showNewHelpingUserFirst[0]);
                break;
            case 1:
                content = new FollowingListTab(social2Scene, social2Scene.showNewHelpingUserFirst[1]);
                break;
            case 2:
                content = new FollowerListTab(social2Scene, social2Scene.showNewHelpingUserFirst[2]);
                break;
            case 3:
                content = new SearchTab(rootStage, social2Scene.model, social2Scene);
                break;
            case 4:
                content = new InvitationTab(rootStage, social2Scene.model);
                break;
        }
        return content;
    }
}
