/*
 * Decides whether to show a Chartboost interstitial: only when the saved game has a nonzero
 * creation time and the session's last_login is not positive.
 */
package com.quatera.moo.framework.ad.chartboost;

import com.quatera.moo.entity.GameData;

import java.util.TimeZone;

public class ChartboostLogic {
    public static boolean shouldShowInterstitial(GameData gameData, TimeZone serverTimeZone, long currentTime) {
        if (gameData.localSaveData.created_time == 0) {
            return false;
        }

        return gameData.sessionData.last_login <= 0;
    }

    private ChartboostLogic() {
    }
}
