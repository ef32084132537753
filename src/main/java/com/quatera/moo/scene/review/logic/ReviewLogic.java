/*
 * Answers two static level checks against Constants.REVIEW_REQUEST_LEVEL, both comparing it with
 * the player's current level in gameData.coreData.lv.
 */
package com.quatera.moo.scene.review.logic;

import com.quatera.moo.constant.Constants;
import com.quatera.moo.entity.GameData;

public class ReviewLogic {
  /** レビュー依頼レベルの最大値に到達したかどうか */
  public static boolean isMaxLevel(GameData gameData) {
    // Starting at 0 means an empty or all-negative level list yields 0 as the maximum.
    int maxLv = 0;
    for (int lv : Constants.REVIEW_REQUEST_LEVEL) {
      if (maxLv < lv) {
        maxLv = lv;
      }
    }
    return gameData.coreData.lv == maxLv;
  }

  /** レビュー依頼対象のレベルかどうか判定 */
  public static boolean isReviewTargetLevel(GameData gameData) {
    boolean isTourgetLevel = false;
    for (int lv : Constants.REVIEW_REQUEST_LEVEL) {
      if(gameData.coreData.lv == lv) {
        isTourgetLevel = true;
        break;
      }
    }

    return isTourgetLevel;
  }

  private ReviewLogic(){}
}
