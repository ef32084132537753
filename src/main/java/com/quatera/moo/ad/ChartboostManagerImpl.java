/*
 * Shows a Chartboost interstitial on the UI thread, but only when ChartboostLogic approves it for
 * the current game data, device time zone and time. Caching of rewarded video is turned off here.
 * Even so, updateLastCacheRewardedVideo stamps the current time into local save data and saves it
 * on the game thread.
 */
package com.quatera.moo.ad;

import com.chartboost.sdk.Chartboost;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.ad.chartboost.ChartboostLogic;
import com.quatera.moo.framework.ad.chartboost.ChartboostManager;

import java.util.TimeZone;

public class ChartboostManagerImpl implements ChartboostManager {

	private final RootStage rootStage;

	public ChartboostManagerImpl(RootStage rootStage) {
		this.rootStage = rootStage;
	}

	@Override
	public void showInterstitial() {
		rootStage.environment.runUiThread(new Runnable() {
			@Override
			public void run() {
				TimeZone timeZone = rootStage.environment.getTimeZone();
				long now = System.currentTimeMillis();
				// The time zone and time are read inside the UI-thread task, so the decision uses
				// the values at display time, not at call time.
				if(ChartboostLogic.shouldShowInterstitial(rootStage.gameData, timeZone, now)) {
					Logger.debug("Show Chartboost Ad.");
					Chartboost.showInterstitial("Default");
				}
			}
		});
	}

	@Override
	public boolean shouldCacheRewardedVideo() {
		return false;
	}

	@Override
	public void cacheRewardedVideo() {
	}

	@Override
	public void updateLastCacheRewardedVideo() {
		rootStage.environment.runGameThread(new Runnable() {
			@Override
			public void run() {
				// The timestamp is written and saved inside the game-thread task, so save data is
				// changed only on that thread.
				rootStage.gameData.localSaveData.last_cache_rewarded_video = System.currentTimeMillis();
				rootStage.saveDataManager.saveLocalData(rootStage.gameData);
			}
		});
	}
}
