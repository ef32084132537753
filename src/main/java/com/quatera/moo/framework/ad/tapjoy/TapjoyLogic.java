/*
 * Applies the timing rules for the Tapjoy special offer button, kept in special_offer_data.
 * start_showing marks when the button appeared, and end_showing plus interval define the cooldown
 * after it. startShowingSpecialOffer opens the one-hour display window and endShowingSpecialOffer
 * closes it. Both flag the save data as modified.
 */
package com.quatera.moo.framework.ad.tapjoy;

import com.badlogic.gdx.math.MathUtils;
import com.quatera.moo.entity.GameData;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TapjoyLogic {
  public static final long DISPLAY_DURATION = TimeUnit.HOURS.toMillis(1);

  /**
   * The button shows only once all of these hold: the account is old enough, the cooldown has
   * passed, and an offer is ready. An account is old enough 7 days after creation if the player
   * never charged, or 30 days after the last charge otherwise.
   */
  public static boolean shouldShowSpecialOfferButton(GameData gameData, TapjoyManager tapjoyManager, TimeZone serverTimeZone, long currentTime) {
    Calendar target = Calendar.getInstance();
    target.setTimeInMillis(currentTime);
    target.setTimeZone(serverTimeZone);

    // created_time and last_charge are in seconds and are converted to milliseconds; currentTime
    // and special_offer_data hold milliseconds.
    if (gameData.localSaveData.last_charge == 0) {
      Calendar at = Calendar.getInstance();
      at.setTimeInMillis(TimeUnit.SECONDS.toMillis(gameData.localSaveData.created_time));
      at.add(Calendar.DAY_OF_MONTH, 7);
      if (target.before(at)) {
        return false;
      }
    } else {
      Calendar at = Calendar.getInstance();
      at.setTimeInMillis(TimeUnit.SECONDS.toMillis(gameData.localSaveData.last_charge));
      at.setTimeZone(serverTimeZone);
      at.add(Calendar.DAY_OF_MONTH, 30);
      if (target.before(at)) {
        return false;
      }
    }

    if (currentTime < gameData.userData.special_offer_data.end_showing + gameData.userData.special_offer_data.interval) {
      return false;
    }

    TapjoyManager tm = tapjoyManager;
    return tm.hasSpecialOffer();
  }

  public static boolean shouldHideSpecialOfferButton(GameData gameData, TapjoyManager tapjoyManager, long currentTime) {
    if (!tapjoyManager.hasSpecialOffer()) {
      return true;
    }

    // The button hides once more than one hour has passed since start_showing, for example
    // 3,600,001 ms later, or as soon as no offer is available.
    if (currentTime - gameData.userData.special_offer_data.start_showing > DISPLAY_DURATION) {
      return true;
    }

    return false;
  }

  public static void endShowingSpecialOffer(GameData gameData) {
    gameData.userData.special_offer_data.end_showing = System.currentTimeMillis();
    // The cooldown is 3 days plus a random extra of up to 1 day, so between 259,200,000 and
    // 345,600,000 ms.
    gameData.userData.special_offer_data.interval = TimeUnit.DAYS.toMillis(3) + MathUtils.random(TimeUnit.DAYS.toMillis(1));
    // Resetting start_showing to 0 makes isShowingButton return false.
    gameData.userData.special_offer_data.start_showing = 0;
    gameData.sessionData.isModifySaveData = true;
  }

  public static void startShowingSpecialOffer(GameData gameData) {
    gameData.userData.special_offer_data.start_showing = System.currentTimeMillis();
    gameData.sessionData.isModifySaveData = true;
  }

  public static boolean isShowingButton(GameData gameData) {
    return gameData.userData.special_offer_data.start_showing > 0;
  }
}
