/*
 * Reports whether reward video playback is available and how many plays remain.
 */
package com.quatera.moo.logic;

import com.quatera.moo.framework.RootStage;

public interface ICountLimitedRewardVideoManager {

	/**
	 * 動画再生ができる状態ならtrue
	 */
	boolean isAvailable(RootStage rootStage);

	/**
	 * 動画を再生できる残りの回数を返す
	 */
	int getRemainingPlayableCounts(RootStage rootStage);
}
