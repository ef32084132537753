/*
 * Serves rewarded videos through one AdfurikunMovieReward object and forwards Android lifecycle
 * events to it. initialize() has to run first, because it creates the reward object and attaches
 * the listener that relays playback events. That listener sends each event to whichever callback
 * the latest showRewardedVideo call stored. Both availability checks first pass three validator
 * gates and then ask the reward object whether a video is prepared. The main-screen check also
 * needs INTERVAL to have passed since the last watch time recorded in user data.
 */
package com.quatera.moo.ad;

import android.os.Build;

import com.quatera.moo.AndroidLauncher;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.ad.RewardedVideoManager;

import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieReward;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieRewardListener;
import jp.tjkapp.adfurikunsdk.moviereward.MovieRewardData;

public class AdfurikunRewardVideoManagerImpl implements AdfurikunAndroidListener,
		RewardedVideoManager {
	private AdfurikunMovieReward reward;
	private AndroidLauncher launcher;
	/**
	 * Replaced on every showRewardedVideo call and read by the listener, so playback events always
	 * reach the callback of the most recent show.
	 */
	private RewardedVideoCallback callback;

	private interface AvaliableValidator {
		boolean validateApiLevel();

		boolean validateRewardState();

		boolean validatePermission();
	}

	/**
	 * The gates are API level, whether initialize() has created the reward object, and a
	 * permission check that currently always passes.
	 */
	private AvaliableValidator validtator = new AvaliableValidator() {

		@Override
		public boolean validateApiLevel() {
			// A value above 15 means API level 16 or higher.
			return Build.VERSION.SDK_INT > 15;
		}

		@Override
		public boolean validateRewardState() {
			return reward != null;
		}

		@Override
		public boolean validatePermission() {
	        return true;
		}
	};

	/**
	 * Has to be set through setRootStage before isAvailableOnTheMain runs, since that method reads
	 * user data through it.
	 */
	private RootStage rootStage;

	public void setRootStage(RootStage rootStage) {
		this.rootStage = rootStage;
	}

	public RootStage getRootStage() {
		return rootStage;
	}

	public AdfurikunRewardVideoManagerImpl(AndroidLauncher launcher) {
		this.launcher = launcher;
	}

	@Override
	public boolean isAvailableOnTheMain() {
		// Example: if last_watch_rewarded_video is exactly INTERVAL before now, the difference
		// equals INTERVAL and the >= test lets the prepared state decide.
		if (validtator.validateApiLevel() && validtator.validateRewardState() && validtator.validatePermission()) {
			long now = System.currentTimeMillis();
			if (now - rootStage.gameData.userData.last_watch_rewarded_video >= INTERVAL) {
				return reward.isPrepared();
			}
		}
		return false;
	}

	@Override
	public boolean isAvailable() {
		return validtator.validateApiLevel() && validtator.validateRewardState() && validtator.validatePermission() ?
				reward.isPrepared() : false;
	}

	@Override
	public void showRewardedVideo(final RewardedVideoCallback callback) {
		// The callback is stored before play() so that listener events raised by this playback can
		// find it.
		this.callback = callback;
		if(!validtator.validatePermission()) {
			callback.didFailToLoadRewardedVideo();
		} else if (reward.isPrepared()) {
			reward.play();
		} else {
			callback.didFailToLoadRewardedVideo();
		}
	}

	/**
	 * True means the reward is granted on the device, through onClientSideRewarded when playback
	 * finishes.
	 */
	@Override
	public boolean isClientSideReward() {
		return true;
	}

	@Override
	public void initialize() {
		String APP_ID = "ADFURIKUN_APP_ID_PLACEHOLDER";
		Logger.debug("adfurikun APP_ID=" + APP_ID);
		reward = new AdfurikunMovieReward(APP_ID, launcher);

		// Finished playback grants the reward with the ad network's name, failed playback reports
		// a load failure, and closing reports a dismissal. With no stored callback, each of these
		// only logs.
		AdfurikunMovieRewardListener listener = new AdfurikunMovieRewardListener() {
			@Override
			public void onPrepareSuccess() {
				Logger.debug("動画リワード広告の準備が完了しました。");
			}

			@Override
			public void onStartPlaying(MovieRewardData data) {
				Logger.debug("動画リワード広告の再生を開始しました。(" + data.adnetworkKey + ":" + data.adnetworkName + ")");
			}

			@Override
			public void onFinishedPlaying(MovieRewardData data) {
				Logger.debug("動画リワード広告の再生が完了しました。(" + data.adnetworkKey + ":" + data.adnetworkName + ")");
				if(callback == null) {
					Logger.debug("想定外：callbackがnullです");
				} else {
					callback.onClientSideRewarded(data.adnetworkName);
				}
			}

			@Override
			public void onFailedPlaying(MovieRewardData data) {
				Logger.debug("動画リワード広告の再生が中断しました。(" + data.adnetworkKey + ":" + data.adnetworkName + ")");
				if(callback == null) {
					Logger.debug("想定外：callbackがnullです");
				} else {
					callback.didFailToLoadRewardedVideo();
				}
			}

			@Override
			public void onAdClose(MovieRewardData data) {
				if(callback == null) {
					Logger.debug("想定外：callbackがnullです");
				} else {
					Logger.debug("動画リワード広告を閉じました。(" + data.adnetworkKey + ":" + data.adnetworkName + ")");
					callback.didDismissRewardedVideo();
				}
			}
		};
		reward.setAdfurikunMovieRewardListener(listener);
	}

	/**
	 * Each lifecycle method checks for null, so lifecycle events that arrive before initialize()
	 * do nothing.
	 */
	@Override
	public void onStart() {
		if (reward != null) {
			reward.onStart();
		}
	}

	@Override
	public void onResume() {
		if (reward != null) {
			reward.onResume();
		}
	}

	@Override
	public void onPause() {
		if (reward != null) {
			reward.onPause();
		}
	}

	@Override
	public void onStop() {
		if (reward != null) {
			reward.onStop();
		}
	}

	@Override
	public void onDestroy() {
		if (reward != null) {
			reward.onDestroy();
		}
	}
}
