/*
 * Tracks how much of one currency the player has entered to shorten an adventure spot's remaining
 * time, with subclasses supplying the cap and the balance check. add keeps the running total
 * between zero and the cap for the current moment, toTime turns an amount into shortened time
 * using the spot's time and unit rates, and getCount gives whole units.
 */
package com.quatera.moo.scene.adventure.model;

import com.badlogic.gdx.math.MathUtils;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.scene.adventure.logic.AdventureLogic;

public abstract class PaymentModel {
  // ゼロの可能性もあることに注意
  int total;
  final GameData gameData;
  final SpotModel spot;
  final int time; // shell_shorten_time ruby_shorten_time
  public final int unit;

  PaymentModel(final GameData gameData, final SpotModel spot, final int time, final int unit) {
    this.gameData = gameData;
    this.spot = spot;
    this.time = time;
    this.unit = unit;
  }

  public int getTotal() {
    return Math.max(total, 0);
  }

  /**
   * 引数plusには費用の増減値を指定
   * total から -> min <= total + plus <= max
   * 残り時間以上に払わないようにする
   */
  public void add(final int plus) {
    final long now = System.currentTimeMillis();
    // The cap is recomputed from the clock on every call, so as the spot's remaining time falls,
    // the next add may cut the total down.
    this.total = MathUtils.clamp(total + plus, 0, max(now));
  }

  public abstract int max(final long now);

  public abstract boolean canPay();

  public long toTime(final int cost) {
    return AdventureLogic.costToTime(cost, time, unit);
  }

  public void clear() {
    total = 0;
  }

  public int getCount() {
    // Integer division: with unit 10 and total 25, the count is 2.
    return total / unit;
  }
}
