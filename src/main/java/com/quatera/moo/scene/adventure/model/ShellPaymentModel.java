/*
 * Shell payment for a spot. Its cap is the shell cost of the time still left once the entered ruby
 * amount is counted. canPay compares the player's shell balance with the entered total.
 */
package com.quatera.moo.scene.adventure.model;

import com.quatera.moo.entity.GameData;
import com.quatera.moo.scene.adventure.logic.AdventureLogic;

public class ShellPaymentModel extends PaymentModel {

  public ShellPaymentModel(final GameData gameData, final SpotModel spot) {
    super(gameData, spot, spot.adventure.shell_shorten_time, spot.adventure.shell_shorten_time_cost);
  }

  @Override
  public int max(final long now) {
    final long rest = spot.getRestTime(now, 0, spot.ruby.total);
    return AdventureLogic.restToCost(rest, time, unit);
  }

  @Override
  public boolean canPay() {
    return gameData.coreData.shell >= total;
  }
}
