/*
 * Wraps one adventure definition together with its saved spot data, and owns a shell and a ruby
 * payment model that both read this spot's remaining time. pay commits the entered amounts, either
 * starting or extending the adventure, and deducts the currencies. The ready, clear and complete
 * state changes are written through AdventureDataManager. getRestTime combines the maximum time,
 * the time elapsed and the paid shortening.
 */
package com.quatera.moo.scene.adventure.model;

import com.quatera.moo.entity.AdventureData;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Adventure;
import com.quatera.moo.entity.staticdata.Award;
import com.quatera.moo.entity.staticdata.AwardHolder;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.CharaHolder;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.QuestManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.adventure.logic.AdventureDataManager;
import com.quatera.moo.scene.adventure.logic.SpotState;

import java.util.concurrent.TimeUnit;

public class SpotModel {
  private final GameData gameData;

  public final Adventure adventure;
  public final Chara chara;

  public final PaymentModel shell;
  public final PaymentModel ruby;

  public SpotModel(final GameData gameData, final Adventure adventure) {
    this.gameData = gameData;
    this.adventure = adventure;
    this.chara = CharaHolder.INSTANCE.findById(adventure.chara_id);
    // adventure must already be assigned here, because both payment constructors read
    // spot.adventure rates from this object before it is fully built.
    this.shell = new ShellPaymentModel(gameData, this);
    this.ruby = new RubyPaymentModel(gameData, this);
  }

  public SpotState getState() {
    final AdventureData.AdventureSpotData spotData = AdventureDataManager.getSpotData(gameData, adventure);
    return SpotState.get(spotData.state);
  }

  public void toReadyState() {
    AdventureDataManager.updateState(gameData, adventure, SpotState.READY);
  }

  /**
   * 入力された shell と ruby を支払う<br>
   * READY なら探検を開始し、ACTIVE なら支払い分を追加する
   */
  public void pay() {
    final int shell = this.shell.getTotal();
    final int ruby = this.ruby.getTotal();
    final ApiCause cause = new ApiCause(ApiCause.CauseType.ADVENTURE, "adventure_id=" + adventure.id);
    // Any state other than READY or ACTIVE matches no case, so nothing is recorded and no currency
    // is deducted.
    switch (getState()) {
      case READY: {
        final long now = System.currentTimeMillis();
        // The start time saved here is what getRestTime later subtracts from now as the elapsed
        // time while ACTIVE.
        AdventureDataManager.start(gameData, adventure, now, shell, ruby);
        UserDataManager.addShell(gameData, -shell, cause);
        UserDataManager.addRuby(gameData, -ruby, cause);
        break;
      }
      case ACTIVE:
        AdventureDataManager.add(gameData, adventure, shell, ruby);
        UserDataManager.addShell(gameData, -shell, cause);
        UserDataManager.addRuby(gameData, -ruby, cause);
        break;
    }
  }

  public void toClearState() {
    AdventureDataManager.updateState(gameData, adventure, SpotState.CLEAR);
    CollectionManager.addCharaProgress(gameData, adventure.chara_id, adventure.add_heart);

    QuestManager.progressQuestType32(gameData, adventure.id);
    final Award award = AwardHolder.INSTANCE.findByType(16, 0);
    if (award != null) { // 実績 type 16 の進捗
      CollectionManager.incrementAwardProgress(gameData, award.id);
    }
  }

  public boolean shouldRemain() {
    return adventure.remain_flag != 0;
  }

  public void checkComplete(final long now) {
    final long time = AdventureDataManager.getCompleteTime(gameData, adventure);
    // A complete time of zero or less counts as unset, so the state moves to COMPLETE only after a
    // positive complete time has passed.
    if (0 < time && time <= now) {
      AdventureDataManager.updateState(gameData, adventure, SpotState.COMPLETE);
    }
  }

  /**
   * 残り時間 = maxTime - 経過時間 - 支払い済みと追加分の短縮時間<br>
   * 経過時間 = 現在時間 - 出発した時間（ACTIVE のみ）<br>
   * 最小値は 0
   */
  public long getRestTime(final long now, final int shell, final int ruby) {
    // Worked example: max_time 3 is 10,800,000 ms; with 1,000,000 ms elapsed and 2,000,000 ms of
    // shortening, 7,800,000 ms remain. A result below zero is clamped to 0.
    switch (getState()) {
      case READY:
      case ERROR:
      case HIDDEN: {
        final AdventureData.AdventureSpotData spotData = AdventureDataManager.getSpotData(gameData, adventure);
        // Each payment model passes the other model's entered total and zero for its own, so its
        // cap covers only the time that everything except itself leaves uncovered.
        final long shellTime = this.shell.toTime(spotData.shell + shell);
        final long rubyTime = this.ruby.toTime(spotData.ruby + ruby);
        return Math.max(TimeUnit.HOURS.toMillis(adventure.max_time) - shellTime - rubyTime, 0);
      }
      case ACTIVE: {
        final AdventureData.AdventureSpotData spotData = AdventureDataManager.getSpotData(gameData, adventure);
        final long elapse = now - spotData.start;
        final long shellTime = this.shell.toTime(spotData.shell + shell);
        final long rubyTime = this.ruby.toTime(spotData.ruby + ruby);
        return Math.max(TimeUnit.HOURS.toMillis(adventure.max_time) - elapse - shellTime - rubyTime, 0);
      }
      // CLEAR, COMPLETE and any unlisted state report no time left, which makes both payment caps
      // come from a rest of zero.
      case CLEAR:
      case COMPLETE:
      default:
        return 0;
    }
  }
}
