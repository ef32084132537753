/*
 * Adapts the platform-service interface onto the PlayGameManager taken from the launcher. It
 * forwards sign-in and achievement display, and pushes the player's progress from the RootStage
 * game data to Play Games. A pending-check flag is raised by enableCheck, reported by
 * shouldAchieve, and cleared only once achieve has run while signed in.
 */
package com.quatera.moo.playgameservices;

import com.quatera.moo.AndroidLauncher;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PlatformServiceManager;
import com.quatera.moo.framework.RootStage;

public class PlatformServiceManagerImpl implements PlatformServiceManager {
    private final PlayGameManager playGameManager;
    private final RootStage rootStage;
    private boolean check;

    public PlatformServiceManagerImpl(final AndroidLauncher androidLauncher, final RootStage rootStage) {
        this.rootStage = rootStage;
        playGameManager = androidLauncher.getPlayGameManager();
    }

    @Override
    public boolean isLogIn() {
        return playGameManager.isSignedIn();
    }

    @Override
    public void logIn(LogInListener listener) {
        playGameManager.signIn(listener);
    }

    @Override
    public void showAchievement() {
        playGameManager.showAchievement();
    }

    @Override
    public void enableCheck() {
        check = true;
    }

    @Override
    public boolean shouldAchieve() {
        return check;
    }

    @Override
    public void achieve() {
        // Returning here leaves the check flag set, so shouldAchieve keeps reporting true until a
        // call made while signed in completes.
        if (!playGameManager.isSignedIn()) {
            Logger.debug("Yet not signed in Play Game Services");
            return;
        }

        Logger.debug("Process achievement");
        // A tutorial progress of 100 or more counts as cleared. The level value feeds both the
        // level achievements and the level leaderboard.
        if (rootStage.gameData.coreData.tutorial_progress >= 100) {
            playGameManager.achieveTutorialClear();
        }
        playGameManager.achieveLevelUp(rootStage.gameData.coreData.lv);
        playGameManager.updateTravelCount(rootStage.gameData.userData.travel_data.total_count);
        playGameManager.updatePartyCount(rootStage.gameData.userData.party_data.total_party_count);
        playGameManager.updateLvCount(rootStage.gameData.coreData.lv);
        check = false;
    }
}
