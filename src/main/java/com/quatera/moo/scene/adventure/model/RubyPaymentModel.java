/*
 * Ruby payment for a spot. Its cap is the ruby cost of the time still left once the entered shell
 * amount is counted. canPay compares the player's ruby balance with the entered total.
 */
package com.quatera.moo.scene.adventure.model;

import com.quatera.moo.entity.GameData;
import com.quatera.moo.scene.adventure.logic.AdventureLogic;

public class RubyPaymentModel extends PaymentModel {

  public RubyPaymentModel(final GameData gameData, final SpotModel spot) {
    super(gameData, spot, spot.adventure.ruby_shorten_time, spot.adventure.ruby_shorten_time_cost);
  }

  @Override
  public int max(final long now) {
    final long rest = spot.getRestTime(now, spot.shell.total, 0);
    return AdventureLogic.restToCost(rest, time, unit);
  }

  @Override
  public boolean canPay() {
    return gameData.coreData.ruby >= total;
  }
}
