/*
 * Reads and updates the per-category crafting state stored in gameData.homeData.home_create_data,
 * along with a few fields shared by all categories. getCategoryData creates a category entry the
 * first time it is asked for one, seeding its level and, for type 1, its request items. Nearly
 * every per-category updater goes through getCategoryData, writes one field and then sets
 * sessionData.isModifySaveData so the change is marked for saving. shouldBadge and shouldTick scan
 * only the categories already stored, and shouldTick compares each category's required items with
 * warehouse counts.
 */
package com.quatera.moo.scene.home_create;

import com.badlogic.gdx.utils.IntIntMap;
import com.quatera.moo.constant.HomeConstants;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.HomeCreateData;
import com.quatera.moo.entity.HomeCreateData.HomeCreateCategoryData;
import com.quatera.moo.entity.staticdata.CreateType;
import com.quatera.moo.entity.staticdata.CreateTypeHolder;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.scene.home_create.model.HomeCreateCategoryModel;
import com.quatera.moo.scene.home_create.model.HomeCreateCategoryModel.HomeCreateCategoryStatus;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class HomeCreateDataManager {

	/**
	 * バッジ表示判定
	 */
	public static boolean shouldBadge(GameData gameData) {
		// Without homeData there is no badge; the other methods dereference homeData without this
		// check.
		if (gameData.homeData == null) {
			return false;
		}
		// The deco type window flag forces the badge whatever the categories hold.
		if (gameData.sessionData.isShowDecoTypeWindow) {
			return true;
		}
		for (Map.Entry<Integer, HomeCreateCategoryData> entry: gameData.homeData.home_create_data.categories.entrySet()) {
			final int create_type_id = entry.getKey();
			final HomeCreateCategoryData data = entry.getValue();
			// A category shows the badge if it is COMPLETE, or if isMade finds it in MAKING with
			// its completion time already reached.
			if (data.status == HomeCreateCategoryStatus.COMPLETE.value ||
					isMade(gameData, CreateTypeHolder.INSTANCE.findById(create_type_id))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * ArrowUI表示にするか判定
	 */
	public static boolean shouldTick(GameData gameData) {
		if (gameData.homeData == null) {
			return false;
		}
		for (Map.Entry<Integer, HomeCreateCategoryData> entry: gameData.homeData.home_create_data.categories.entrySet()) {
			final int create_type_id = entry.getKey();
			final HomeCreateCategoryData data = entry.getValue();
			final CreateType createType = CreateTypeHolder.INSTANCE.findById(create_type_id);
			// enough turns true only after at least one item passes and is reset on the first
			// short item, so a category with an empty request_item map never ticks. For example,
			// needing {5:3, 7:2} with stock 5→3 and 7→1 passes item 5 (3 > 3 is false) but fails
			// item 7 (2 > 1), so enough ends false.
			boolean enough = false;
			// Only unlocked categories whose status value is below MAKING are checked for enough
			// items.
			if (HomeCreateCategoryModel.isUnlockCategory(gameData, createType) &&
					HomeCreateCategoryStatus.MAKING.value > data.status) {
				for (Map.Entry<Integer, Integer> e2 : data.request_item.entrySet()) {
					final int itemId = e2.getKey();
					final int itemNum = e2.getValue();
					if (itemNum > (WarehouseManager.getWarehouse(gameData, itemId))) {
						enough = false;
						break;
					}
					enough = true;

				}
				if(enough) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * CategoryDataの取得
	 */
	public static HomeCreateData.HomeCreateCategoryData getCategoryData(GameData gameData, int id) {
		// The entry is created lazily on first access.
		if (!gameData.homeData.home_create_data.categories.containsKey(id)) {
			HomeCreateCategoryData data = new HomeCreateCategoryData();
			// The entry must be stored before the updaters below run, because each of them calls
			// getCategoryData again; without the put first, those calls would recurse endlessly.
			gameData.homeData.home_create_data.categories.put(id, data);

			CreateType createType = CreateTypeHolder.INSTANCE.findById(id);

			// Only type 1 categories get request items seeded from the four item slots of the
			// CreateType record.
			if (createType.type == 1) {
				// The category matching HomeConstants.CREATE_TYPE_MOOMIN_PAPA is unlocked as soon
				// as its entry is created.
				if (id == HomeConstants.CREATE_TYPE_MOOMIN_PAPA) {
					//ムーミンパパでの初回開放解除特殊処理
					updateUnlocked(gameData, createType, true);
				}
				// The map is keyed by item id, so two slots with the same id keep only the later
				// count.
				IntIntMap reqItemMap = new IntIntMap(4);
				reqItemMap.put(createType.item1_id, createType.item1_number);
				reqItemMap.put(createType.item2_id, createType.item2_number);
				reqItemMap.put(createType.item3_id, createType.item3_number);
				reqItemMap.put(createType.item4_id, createType.item4_number);
				// updateRequestItem drops slots whose count is zero or less and items rejected by
				// checkItem.
				updateRequestItem(gameData, createType, reqItemMap);
			}

			//作成開始は１レベルから
			updateCreateLv(gameData, createType, 1);
		}
		// The stored instance is returned, so changes callers make to it stay in the save data.
		return gameData.homeData.home_create_data.categories.get(id);
	}

	/**
	 * ステータス更新
	 */
	public static void updateStatus(GameData gameData, CreateType createType, HomeCreateCategoryStatus status) {
		final HomeCreateCategoryData data = getCategoryData(gameData, createType.id);
		data.status = status.value;
		gameData.sessionData.isModifySaveData = true;
	}

	/**
	 * 完了日時更新
	 */
	public static void updateCompleteMillis(GameData gameData, CreateType createType, long setTimeMillis) {
		final HomeCreateData.HomeCreateCategoryData data = getCategoryData(gameData, createType.id);
		data.complete_millis = setTimeMillis;
		gameData.sessionData.isModifySaveData = true;
	}

	/**
	 * レア度更新
	 */
	public static void updateRare(GameData gameData, CreateType createType, int rare) {
		final HomeCreateData.HomeCreateCategoryData data = getCategoryData(gameData, createType.id);
		data.rare = rare;
		gameData.sessionData.isModifySaveData = true;
	}

	/**
	 * DecoID更新
	 */
	public static void updateDeco(GameData gameData, CreateType createType, int create_deco_id) {
		final HomeCreateData.HomeCreateCategoryData data = getCategoryData(gameData, createType.id);
		// The previous deco id is kept in last_deco_id before it is overwritten; resetLastDeco
		// later sets it to -1.
		data.last_deco_id = data.create_deco_id;
		data.create_deco_id = create_deco_id;
		gameData.sessionData.isModifySaveData = true;
	}

	/**
	 * lastDecoID初期化
	 */
	public static void resetLastDeco(GameData gameData, CreateType createType) {
		final HomeCreateData.HomeCreateCategoryData data = getCategoryData(gameData, createType.id);
		data.last_deco_id = -1;
		gameData.sessionData.isModifySaveData = true;
	}

	/**
	 * 作成レベル更新
	 */
	public static void updateCreateLv(GameData gameData,
			CreateType createType, int createLv) {
		final HomeCreateCategoryData data = getCategoryData(gameData, createType.id);
		data.create_lv = createLv;
		gameData.sessionData.isModifySaveData = true;
	}

	/**
	 * 累計作成数カウントアップ
	 */
	public static void updateTotalCount(GameData gameData, CreateType createType) {
		final HomeCreateData.HomeCreateCategoryData data = getCategoryData(gameData, createType.id);
		data.total_count += 1;
		gameData.sessionData.isModifySaveData = true;
	}

	/**
	 * 必要アイテム更新
	 */
	public static void updateRequestItem(GameData gameData, CreateType createType, IntIntMap reqMap) {
		final HomeCreateCategoryData data = getCategoryData(gameData, createType.id);
		// The whole request map is replaced rather than merged.
		data.request_item.clear();
		for (IntIntMap.Entry req : reqMap) {
			if (0 < req.value && HomeCreateCategoryModel.checkItem(req.key)) {
				data.request_item.put(req.key, req.value);
			}
		}
		gameData.sessionData.isModifySaveData = true;
	}

	/**
	 * 制作曜日リスト更新
	 */
	public static void updateWeekList(GameData gameData, Integer week, List<Integer> weekList) {
		// Because week is an Integer, this removes that value from the list, not the element at
		// that index. The caller's list object is then stored as is.
		weekList.remove(week);
		gameData.homeData.home_create_data.weekList = weekList;
		gameData.homeData.home_create_data.week = week;
		gameData.sessionData.isModifySaveData = true;
	}

	/**
	 * 全ディスプレイ・レアの制作日時
	 */
	public static void updateLastCreateDecoMillis(GameData gameData, TimeZone timeZone, long last_create_deco_millis) {
		//祝日の処理
		final Calendar cal = Calendar.getInstance();
		// The day of the week is taken from the current time in the given zone, not from
		// last_create_deco_millis.
		cal.setTimeZone(timeZone);
		int todayWeek = cal.get(Calendar.DAY_OF_WEEK);
		// On Saturday or Sunday the time is stored unchanged in the holiday field; on other days
		// the field gets whatever HomeCreateLogic.monday returns for it.
		if (todayWeek == Calendar.SATURDAY || todayWeek == Calendar.SUNDAY) {
			//祝日
			gameData.homeData.home_create_data.last_create_deco_millis_holiday = last_create_deco_millis;
		} else {
			//平日
			gameData.homeData.home_create_data.last_create_deco_millis = HomeCreateLogic
					.monday(timeZone, last_create_deco_millis);
		}
		gameData.sessionData.isModifySaveData = true;
	}

	public static void updateLastCreateDecoMillisWeekday(GameData gameData, CreateType createType, long time) {
		// The time is stored as given, with no weekday check.
		gameData.homeData.home_create_data.last_create_deco_millis_weekday = time;
		gameData.sessionData.isModifySaveData = true;
	}

	/**
	 * 解放されているか更新
	 */
	public static void updateUnlocked(GameData gameData, CreateType createType, boolean unlock) {
		final HomeCreateData.HomeCreateCategoryData data = getCategoryData(gameData, createType.id);
		data.unlocked = unlock;
		gameData.sessionData.isModifySaveData = true;
	}

	/**
	 * ボーナスディスプレイ保存
	 */
	public static boolean updateBonusDecoList(GameData gameData, List<Integer> list, TimeZone timeZone) {
		boolean isSuccess = true;
		long now = System.currentTimeMillis();
		//翌日かチェック
		if (HomeCreateLogic.checkNextDay(timeZone, gameData.homeData.home_create_data.bonus_deco_millis, now)) {
			gameData.homeData.home_create_data.bonus_deco_list = list;
			gameData.homeData.home_create_data.bonus_deco_millis = now;
			gameData.sessionData.isModifySaveData = true;
		} else {
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * 無料高速化回数カウントアップ
	 */
	public static void updateFastFreeCount(GameData gameData) {
		// The check uses <=, so the count keeps rising while it is 3 or less: starting from 0 it
		// stops at 4.
		if(gameData.homeData.home_create_data.fast_free_count <= 3) {
			++gameData.homeData.home_create_data.fast_free_count;
			gameData.sessionData.isModifySaveData = true;
		}
	}

	/**
	 * 残り時間取得
	 */
	public static long getRestTime(GameData gameData, CreateType createType, long now) {
		final HomeCreateData.HomeCreateCategoryData data = getCategoryData(gameData, createType.id);
		// The result is clamped to 0 once the completion time has passed.
		long rest = data.complete_millis - now;
		if (rest < 0) {
			rest = 0;
		}
		return rest;
	}

	/**
	 * 全カテゴリー累計作成数取得
	 */
	public static int getAllTotalCount(GameData gameData) {
		int count = 0;
		// Only categories already stored are counted.
		for (HomeCreateCategoryData data : gameData.homeData.home_create_data.categories.values()) {
			count += data.total_count;
		}
		return count;
	}

	/**
	 * list取得
	 */
	public static List<Integer> getBonusDecoList(GameData gameData) {
		return gameData.homeData.home_create_data.bonus_deco_list;
	}

	/**
	 * 完成済みかどうか
	 */
	public static boolean isMade(GameData gameData, CreateType createType) {
		final HomeCreateData.HomeCreateCategoryData data = getCategoryData(gameData, createType.id);
		// A category counts as made when its status is MAKING and its completion time is now or
		// earlier.
		return HomeCreateCategoryStatus.MAKING.value == data.status &&
				data.complete_millis <= System.currentTimeMillis();
	}

	/**
	 * Returns a fixed value of 10 and reads no state.
	 */
	public static int getEarnableRankingEventPointAtTime() {
		return 10;
	}
}
