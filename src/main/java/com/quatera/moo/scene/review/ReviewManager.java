/*
 * Decides whether to queue the review dialog and records that a review was made. check returns
 * early when the reviewed flag is set or the level is not a target level; otherwise it queues a
 * ReviewDialog through showQueue.
 */
package com.quatera.moo.scene.review;

import com.quatera.moo.entity.GameData;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.review.logic.ReviewLogic;

/** セーブデーターのレビュー項目を管理する。 */
public class ReviewManager {

	private ReviewManager() {
	}

	/** レビュー表示を行うか判定し、必要ならレビュー表示を行う。 */
	public static void check(RootStage rootStage) {
		Logger.debug("レビューチェック");
		if (isReviewed(rootStage.gameData)) {
			Logger.debug("すでにレビュー済み");
			return;
		}
		if (!ReviewLogic.isReviewTargetLevel(rootStage.gameData)) {
			// 現在レベルがレビューのターゲットレベルでない場合は何もしない
			Logger.debug("レビューのターゲットレベルではない");
			return;
		}

		// 現在レベルがターゲットレベルの場合、レビュー表示を行う
		Logger.debug("レビュー誘導画面表示");
		ReviewDialog dialog = new ReviewDialog(rootStage);
		dialog.showQueue();
	}

	/** レビュー済みかどうか */
	private static boolean isReviewed(final GameData gameData) {
		return gameData.userData.isReviewed;
	}

	/** そのユーザーのレビューがされた状態にする */
	static void review(final GameData gameData) {
		Logger.debug("セーブデータのレビューフラグを立てる");
		// Package-private and called from ReviewDialog's confirm button; once this is set, check
		// returns early.
		gameData.userData.isReviewed = true;
		gameData.sessionData.isModifySaveData = true;
	}
}
