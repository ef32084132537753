/*
 * Static rules for adventures: whether a spot is unlocked through its character, converting paid
 * shells or rubies into saved hours and back, formatting a remaining time, and checking whether
 * the chara quest may advance. costToTime and restToCost use the same rate of time hours per unit
 * of cost, but costToTime rounds down to whole hours while restToCost rounds up to whole units.
 */
package com.quatera.moo.scene.adventure.logic;

import com.quatera.moo.entity.AdventureCharaQuestData;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Adventure;
import com.quatera.moo.entity.staticdata.Adventure2;
import com.quatera.moo.entity.staticdata.Adventure2Holder;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.CharaHolder;

import java.util.concurrent.TimeUnit;

public class AdventureLogic {
	private final static int UNLOCK_TYPE_ADVENTURE = 1;

	private AdventureLogic() {

	}

	/**
	 * データから冒険スポットを実行できるかどうかを取得します。
	 */
	public static boolean isAvailable(GameData gameData, Adventure adventure) {
		Chara chara = CharaHolder.INSTANCE.findById(adventure.chara_id);
		// A disabled character, or one unlocked by any type other than 1, never makes the spot
		// available, whatever the player level.
		if (chara.enable_flag == 0 || chara.unlock_type != UNLOCK_TYPE_ADVENTURE) {
			return false;
		}

		// LV が足りているかどうか
		return chara.unlock_lv <= gameData.coreData.lv;
	}

	/**
	 * スピードアップのコスト(ルビー、貝殻)を時間に変換します
	 *
	 * @param cost コスト
	 * @param time スピードアップ単位時間
	 * @param unit スピードアップ単位コスト
	 */
	public static long costToTime(int cost, int time, int unit) {
		// Integer division truncates: cost 25, time 1, unit 10 gives 2 hours, not 2.5.
		int reduceHour = ((cost * time) / unit);
		return TimeUnit.HOURS.toMillis(reduceHour);
	}

	/**
	 * スピードアップのコスト(ルビー、貝殻)を算出します
	 *
	 * @param rest 残り時間
	 * @param time スピードアップ単位時間
	 * @param unit スピードアップ単位コスト
	 */
	public static int restToCost(long rest, int time, int unit) {
		// A finished or overdue spot costs nothing to speed up.
		if (rest <= 0) {
			return 0;
		}

		// Example: rest 90 minutes and time 1 make hour 3,600,000 ms, count 1 with a remainder, so
		// 2; with unit 10 the cost is 20.
		long hour = TimeUnit.HOURS.toMillis(time);
		long count = rest / hour;
		if ((rest % hour) != 0) {
			count++;
		}

		return (int) (unit * count);
	}

	/** 残り時間を HH：mm：ss で表示します */
	public static String formatRestTime(long restTime) {
		// Hours do not wrap at 24, so 100 hours prints as 100:00:00; 3,723,000 ms prints as
		// 01:02:03.
		long hour = restTime / TimeUnit.HOURS.toMillis(1);
		restTime -= TimeUnit.HOURS.toMillis(1) * hour;

		long min = restTime / TimeUnit.MINUTES.toMillis(1);
		restTime -= TimeUnit.MINUTES.toMillis(1) * min;

		long sec = restTime / TimeUnit.SECONDS.toMillis(1);

		return String.format("%02d:%02d:%02d", hour, min, sec);
	}

	/**
	 * 冒険キャラクエストの進行
	 *
	 * @param cqData 最新の冒険キャラクエスト情報
	 * @return 進行可能な場合 true
	 */
	public static boolean isUpdatable(AdventureCharaQuestData cqData) {
		long nowMillisecond = System.currentTimeMillis();
		Adventure2 spotData = Adventure2Holder.INSTANCE.findById(cqData.id);
		// True when the quest id has no static row, or when the stored next start time is already
		// in the past.
		return spotData == null || cqData.next_start_millis < nowMillisecond;
	}

	public static boolean flip(float prev, float now) {
		// True only for a strict increase; an equal value returns false.
		return now > prev;
	}
}
