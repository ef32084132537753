/*
 * Keeps each adventure spot's progress in the save data's spot map, keyed by adventure id, and
 * derives UI flags from it. getSpotData creates a missing entry in HIDDEN state, and every other
 * method reaches the entry through it. Mutators then set sessionData.isModifySaveData so the
 * change is saved. updateState only lets the state value stay or grow. start moves a spot to
 * ACTIVE and records its start time and paid shells and rubies, and getCompleteTime turns those
 * into a finish time that shouldShowBadge compares with the current time.
 */
package com.quatera.moo.scene.adventure.logic;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.entity.AdventureData.AdventureSpotData;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Adventure;
import com.quatera.moo.entity.staticdata.AdventureHolder;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class AdventureDataManager {
	private AdventureDataManager() {

	}

	/**
	 * スポットの状態を更新します
	 *
	 * @param gameData game data
	 * @param adventure adventure
	 * @param state 新しい状態。状態が戻る場合は無視される
	 */
	public static void updateState(final GameData gameData, final Adventure adventure, final SpotState state) {
		// A spot with no entry yet is created here as HIDDEN before the comparison.
		AdventureSpotData spotData = getSpotData(gameData, adventure);
		// An equal value is accepted and still marks the data modified; a lower one is ignored,
		// e.g. ACTIVE(3) to READY(2).
		if (spotData.state <= state.value) {
			spotData.state = state.value;

			gameData.sessionData.isModifySaveData = true;
		}
	}

	/**
	 * Has a side effect: a missing entry is inserted into the save map without setting
	 * isModifySaveData.
	 */
	public static AdventureSpotData getSpotData(final GameData gameData, final Adventure adventure) {
		AdventureSpotData spotData = gameData.userData.adventure_data.spots.get(adventure.id);
		if (spotData == null) {
			spotData = new AdventureSpotData();
			spotData.state = SpotState.HIDDEN.value;

			gameData.userData.adventure_data.spots.put(adventure.id, spotData);
		}

		return spotData;
	}

	/**
	 * スポットに貝とルビーを登録します
	 */
	public static void start(final GameData gameData, final Adventure adventure, final long start, final int shell, final int ruby) {
		// データ初期状態を作る
		updateState(gameData, adventure, SpotState.ACTIVE);
		// If the spot was already COMPLETE or CLEAR, the state above stays unchanged, but start,
		// shell and ruby below are still overwritten.
		AdventureSpotData spotData = AdventureDataManager.getSpotData(gameData, adventure);

		// スタート時を持ちます
		spotData.start = start;

		spotData.shell = shell;
		spotData.ruby = ruby;

		gameData.sessionData.isModifySaveData = true;
	}

	/**
	 * スポットに貝とルビーを追加します
	 */
	public static void add(final GameData gameData, final Adventure adventure, final int shell, final int ruby) {
		AdventureSpotData spotData = AdventureDataManager.getSpotData(gameData, adventure);
		// Amounts accumulate onto what start recorded, so getCompleteTime sees the combined
		// totals.
		spotData.shell += shell;
		spotData.ruby += ruby;

		gameData.sessionData.isModifySaveData = true;
	}

	/**
	 * トップ画面の冒険ボタンを表示すべきかどうかを判定します。
	 */
	public static boolean shouldShowTopButton(GameData gameData) {
		// Returns true as soon as one available spot is not CLEAR; unavailable spots are skipped
		// and get no save entry here.
		Array<Adventure> spots = AdventureHolder.INSTANCE.findAll();
		for (Adventure adventure : spots) {
			if (!AdventureLogic.isAvailable(gameData, adventure)) {
				continue;
			}

			AdventureSpotData spotData = getSpotData(gameData, adventure);
			if (spotData.state != SpotState.CLEAR.value) {
				return true;
			}
		}

		return false;
	}

	/** 完了したスポットがあるかどうか */
	public static boolean shouldShowBadge(GameData gameData, long now) {
		// Iterates only spots that already have save entries, not the full static list.
		for (Map.Entry<Integer, AdventureSpotData> e: gameData.userData.adventure_data.spots.entrySet()) {
			AdventureSpotData spotData = e.getValue();
			if (spotData.state == SpotState.COMPLETE.value) {
                // 未回収の完了済みスポットがある
				return true;
			}

			// getCompleteTime returns -1 for any spot that is not ACTIVE, so only running spots
			// reach the time check.
			long completeTime = AdventureDataManager.getCompleteTime(gameData, AdventureHolder.INSTANCE.findById(e.getKey()));
			// The lower bound filters out the -1 result; a finish time at or before now counts as
			// done.
			if (0 < completeTime && completeTime <= now) {
                // 完了したものがある
				return true;
			}
		}

		return false;
	}

	/**
	 * 冒険クエストの完了時刻を取得します
	 *
	 * @return 完了済み、または設定された冒険でない場合 -1
	 */
	public static long getCompleteTime(GameData gameData, Adventure adventure) {
		AdventureSpotData spotData = gameData.userData.adventure_data.spots.get(adventure.id);
		if (spotData == null || spotData.state != SpotState.ACTIVE.value) {
			return -1;
		}

		// Example: max_time 8, shell 30 with shell_shorten_time 1 and shell_shorten_time_cost 10
		// gives 3 hours, ruby 0 gives 0, so the result is start plus 5 hours in milliseconds.
		long shellTime = AdventureLogic.costToTime(spotData.shell, adventure.shell_shorten_time, adventure.shell_shorten_time_cost);
		long rubyTime = AdventureLogic.costToTime(spotData.ruby, adventure.ruby_shorten_time, adventure.ruby_shorten_time_cost);
		return spotData.start + TimeUnit.HOURS.toMillis(adventure.max_time) - shellTime - rubyTime;
	}

	/**
	 * Fixed at 20; CharaQuestSpotModel.getReward adds this many ranking points and event-point
	 * milestone progress.
	 */
	public static int getEarnableRankingEventPointAtTime() {
		return 20;
	}
}
