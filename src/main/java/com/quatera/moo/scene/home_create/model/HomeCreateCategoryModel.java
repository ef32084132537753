/*
 * Wraps one creation category's static definition and saved data, and holds the static rules for
 * creation levels, category unlocking, bonus decorations and the weekly decoration-type category.
 * The constructor reads the character's progress once and turns the saved request map into item
 * models. Status, count and level changes are written through HomeCreateDataManager rather than to
 * fields here. The decoration-type flow has two halves. checkAppearDecoType and isShowDecoType
 * decide visibility when the category list is built. isAppearDecoType rolls a new decoration and
 * stamps the last-run times that the next-day checks compare against.
 */
package com.quatera.moo.scene.home_create.model;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.quatera.moo.constant.HomeConstants;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.HomeCreateData;
import com.quatera.moo.entity.staticdata.CreateDeco;
import com.quatera.moo.entity.staticdata.CreateDecoHolder;
import com.quatera.moo.entity.staticdata.CreateType;
import com.quatera.moo.entity.staticdata.CreateTypeHolder;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.HomeDataManager;
import com.quatera.moo.scene.home_create.HomeCreateDataManager;
import com.quatera.moo.scene.home_create.HomeCreateLogic;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class HomeCreateCategoryModel {
	/**
	 * Status codes as stored in the category data's status field; valueOf(int) returns null for
	 * any code not listed, such as 4.
	 */
	public enum HomeCreateCategoryStatus {
		READY(0),
		MAKING(1),
		COMPLETE(2),
		RECEIVED(3),;
		public final int value;

		HomeCreateCategoryStatus(int value) {
			this.value = value;
		}

		public static HomeCreateCategoryStatus valueOf(int value) {
			for (HomeCreateCategoryStatus status : values()) {
				if (status.value == value) {
					return status;
				}
			}
			return null;
		}
	}

	/**
	 * Maps a Calendar DAY_OF_WEEK value (2 is Monday through 6 is Friday) to the create type id
	 * that gets a bonus that day; Saturday and Sunday have no entry, so both lookups return null
	 * for them. For example, Wednesday (4) maps to type 2.
	 */
	enum BonusWeek {
		MON(2, 1),
		TUE(3, 3),
		WED(4, 2),
		THU(5, 4),
		FRI(6, 5);
		public int week;
		public int create_type_id;

		BonusWeek(int week, int create_type_id) {
			this.week = week;
			this.create_type_id = create_type_id;
		}

		static BonusWeek getByCreateType(int create_type_id) {
			for (BonusWeek bw : values()) {
				if (bw.create_type_id == create_type_id) {
					return bw;
				}
			}
			return null;
		}

		static BonusWeek getByWeek(int week) {
			for (BonusWeek bw : values()) {
				if (bw.week == week) {
					return bw;
				}
			}
			return null;
		}
	}

	/**
	 * One model per required item, filled in the iteration order of the saved request map.
	 */
	public Array<HomeCreateItemModel> request = new Array<>(4);

	private GameData gameData;

	/**
	 * Character progress value from CollectionManager, read once at construction and not
	 * refreshed.
	 */
	public int charaStatus;

	public CreateType createType;
	public HomeCreateData.HomeCreateCategoryData data;
	private TimeZone timeZone;

	public HomeCreateCategoryModel(GameData gameData, CreateType createType, HomeCreateData.HomeCreateCategoryData data, TimeZone timeZone) {
		this.gameData = gameData;
		this.createType = createType;
		this.data = data;
		this.timeZone = timeZone;

		this.charaStatus = CollectionManager.getCharaProgress(gameData, createType.character_id);

		// Entries whose item id is unknown to ItemHolder are dropped, so request can be shorter
		// than data.request_item.
		for (Map.Entry<Integer, Integer> m : data.request_item.entrySet()) {
			if (ItemHolder.INSTANCE.findById(m.getKey()) != null) {
				request.add(new HomeCreateItemModel(gameData, m.getKey(), m.getValue()));
			}
		}
	}

	void toStatusReady() {
		HomeCreateDataManager.updateStatus(gameData, createType, HomeCreateCategoryStatus.READY);
	}

	void toStatusMaking() {
		HomeCreateDataManager.updateStatus(gameData, createType, HomeCreateCategoryStatus.MAKING);
	}

	public void toStatusComplete() {
		HomeCreateDataManager.updateStatus(gameData, createType, HomeCreateCategoryStatus.COMPLETE);
	}

	void toStatusReceived() {
		HomeCreateDataManager.updateStatus(gameData, createType, HomeCreateCategoryStatus.RECEIVED);
	}

	/**
	 * The total is updated before the threshold check. The level rises by at most one per call,
	 * even if total_count has passed several thresholds.
	 */
	void updateCreateLv() {
		HomeCreateDataManager.updateTotalCount(gameData, createType);
		int createLv = HomeDataManager.getCreateLv(gameData, createType.id);
		if (isLevelUp(createType, createLv, data.total_count)) {
			HomeCreateDataManager.updateCreateLv(gameData, createType, createLv + 1);
		}
	}

	/**
	 * Returns the highest level whose threshold total_count has reached, checked from level 4
	 * down; the level 5 threshold is not used. With thresholds 5/15/30 for levels 2/3/4, a total
	 * of 20 gives 3.
	 */
	public static int getCreateLv(CreateType createType, int total_count) {
		return createType.to_create_lv4 <= total_count ? 4 : createType.to_create_lv3 <= total_count ? 3 :
				createType.to_create_lv2 <= total_count ? 2 : 1;
	}

	/**
	 * Returns the width of the band ending at the threshold for level create_lv+1, with the target
	 * level capped at 4. With thresholds 5/15/30: level 1 gives 5, level 2 gives 10, and level 3
	 * or higher gives 15. Level 0 or below gives 0.
	 */
	public static int getNextTotalCount(CreateType createType, int create_lv) {
		create_lv++;
		if (4 <= create_lv) {
			create_lv = 4;
		}

		int count = 0;
		switch (create_lv) {
			case 5:
				count = createType.to_create_lv5 - createType.to_create_lv4;
				break;
			case 4:
				count = createType.to_create_lv4 - createType.to_create_lv3;
				break;
			case 3:
				count = createType.to_create_lv3 - createType.to_create_lv2;
				break;
			case 2:
				count = createType.to_create_lv2;
				break;
		}
		return count;
	}

	/**
	 * Returns how many more creations reach the next threshold, floored at 0. Level 4 and above,
	 * or a level below 1, gives 0. At level 2 with a total of 12 and a level 3 threshold of 15,
	 * this gives 3.
	 */
	public static int getNextCount(CreateType createType, int lv, int total_count) {
		int count = 0;
		if (4 <= lv) {
			return 0;
		}

		switch (lv) {
			case 4:
				count = createType.to_create_lv5 - total_count;
				break;
			case 3:
				count = createType.to_create_lv4 - total_count;
				break;
			case 2:
				count = createType.to_create_lv3 - total_count;
				break;
			case 1:
				count = createType.to_create_lv2 - total_count;
				break;
		}
        if (count < 0) {
			count = 0;
		}
		return count;
	}

	/**
	 * True when total_count has reached the threshold of the level after create_lv. Level 4 and
	 * above, or a level below 1, is false. At level 1 with a threshold of 5, a total of 5 gives
	 * true and 4 gives false.
	 */
	public static boolean isLevelUp(CreateType createType, int create_lv, int total_count) {
		boolean bl = true;
		if (4 <= create_lv) {
			bl = false;
		} else {
			switch (create_lv) {
				case 4:
					if (createType.to_create_lv5 > total_count) {
						bl = false;
					}
					break;
				case 3:
					if (createType.to_create_lv4 > total_count) {
						bl = false;
					}
					break;
				case 2:
					if (createType.to_create_lv3 > total_count) {
						bl = false;
					}
					break;
				case 1:
					if (createType.to_create_lv2 > total_count) {
						bl = false;
					}
					break;
				default:
					bl = false;
					break;
			}
		}
		return bl;
	}

	/**
	 * Matches unlock_number exactly, so only the total that lands on a threshold returns a type;
	 * any other total returns null. If several types share a number, the first in holder order
	 * wins.
	 */
	public static CreateType unlockChara(int totalCount) {
		for(CreateType type : CreateTypeHolder.INSTANCE.findAll()) {
			if(type.unlock_number == totalCount) {
				return type;
			}
		}
		return null;
	}


	/**
	 * Recomputes the pool for the given day on each call and saves nothing. A decoration qualifies
	 * when isZeroTbAmount passes and its added ratio for that day is positive.
	 */
	public Array<CreateDeco> getBonusDecoList(int week) {
		Array<CreateDeco> bonusDeco = new Array<>();
		for (CreateDeco createDeco : CreateDecoHolder.INSTANCE.findAll()) {
			if (HomeCreateDecoModel.isZeroTbAmount(createType, createDeco) &&
					//0(/INVALID_RATIO = 0)以上じゃないと条件外なので外しとく
					HomeCreateDecoModel.getAddRatioByWeek(createDeco, week) > 0) {
				bonusDeco.add(createDeco);
			}
		}

		return bonusDeco;
	}

	/**
	 * Builds today's pool, draws one to three distinct decorations, and tries to save their ids.
	 * If the save is refused, the already saved list is returned instead of the fresh draw.
	 */
	public Array<CreateDeco> getBonusDecoList() {
		Array<CreateDeco> bonusDeco = new Array<>();
		for (CreateDeco createDeco : CreateDecoHolder.INSTANCE.findAll()) {
			if (HomeCreateDecoModel.isZeroTbAmount(createType, createDeco) &&
					//0(/INVALID_RATIO = 0)以上じゃないと条件外なので外しとく
					HomeCreateDecoModel.getAddRatioByWeek(createDeco, Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) > 0) {
				bonusDeco.add(createDeco);
			}
		}

		// 1-3種類毎日異なるアイテムを集める
		Array<CreateDeco> resultDeco = new Array<>(3);
		List<Integer> list = new ArrayList<>(3);
		// MathUtils.random(int, int) includes both ends, so this draws 1, 2 or 3. It is then
		// capped at the pool size, so an empty pool gives no picks and an empty list is offered
		// for saving.
		int slotNum = MathUtils.random(1, 3);
		slotNum = bonusDeco.size < slotNum ? bonusDeco.size : slotNum;

		for (int i = 0; i < slotNum; i++) {
			CreateDeco createDeco = bonusDeco.random();
			list.add(createDeco.id);
			resultDeco.add(createDeco);
			// Removing each pick by identity keeps later draws from repeating it.
			bonusDeco.removeValue(createDeco, true);
		}

		// 保存
		if (!HomeCreateDataManager.updateBonusDecoList(gameData, list, timeZone)) {

			// すでに保存済みの場合、データ保存されたものを返す
			resultDeco.clear();
			// Rebuilds the result from the saved ids, so callers see the same decorations while
			// the saved list stands.
			for (Integer i : HomeCreateDataManager.getBonusDecoList(gameData)) {
				CreateDeco createDeco = CreateDecoHolder.INSTANCE.findById(i);
				resultDeco.add(createDeco);
			}
		}

		return resultDeco;
	}

	/**
	 * For type 2 only, rebuilds the saved request-item map for the current decoration. The
	 * decoration's own required item takes half the cost, with a minimum of 1. The other half,
	 * rounded down, is split among one or two random materials, and any leftover goes to the first
	 * unused material. With item_cost 9, the required item gets 4 and 4 is left; a first draw of 3
	 * leaves 1 for the next material. A cost of 0 saves an empty map, so no items are requested.
	 */
	public static void createTypeDecoReqItem(GameData gameData, CreateType createType, HomeCreateData.HomeCreateCategoryData data) {
		if (createType.type == 2) {
			IntIntMap map = new IntIntMap(4);
			CreateDeco createDeco = CreateDecoHolder.INSTANCE.findById(data.create_deco_id);

			if (createDeco.item_cost > 0) {
				// With item_cost 1, the required item gets 1 and cost becomes 0, so no materials
				// are added.
				map.put(createDeco.required_item, Math.max(1, createDeco.item_cost / 2));
				int slot = MathUtils.random(1, 2);
				int cost = createDeco.item_cost / 2;
				Item item;

				// 素材アイテムの候補から10036を除く
				Array<Item> materialList = ItemHolder.INSTANCE.findByType(Item.ItemType.MATERIAL);
				materialList.removeValue(ItemHolder.INSTANCE.findById(10036), true);

				// A random material already in the map uses up that iteration with no retry, which
				// is how cost can still be positive after the loop.
				for (int i = 0; i < slot && cost > 0; i++) {
					item = materialList.random();
					if (!map.containsKey(item.id)) {
						int num = MathUtils.random(1, cost);
						map.put(item.id, num);
						cost -= num;
						if (cost <= 0) {
							break;
						}
					}
				}

				// 残りのコストはまだ使われていない素材にまとめて割り当てる
				if (cost > 0) {
					// Takes the first material in holder order that is not yet in the map; if
					// every material is already used, the leftover is not assigned.
					for (Item checkItem : materialList) {
						if (!map.containsKey(checkItem.id)) {
							map.put(checkItem.id, cost);
							break;
						}
					}
				}

				HomeCreateDataManager.updateRequestItem(gameData, createType, map);
			} else {
				HomeCreateDataManager.updateRequestItem(gameData, createType, map);
			}
		}
	}

	/**
	 * A character counts as ready once its progress reaches the VISITOR threshold.
	 */
	public static boolean checkCreateCharaStatus(GameData gameData, CreateType createType) {
		int progress = CollectionManager.getCharaProgress(gameData, createType.character_id);
		return CollectionManager.CharaStatus.VISITOR.threshold <= progress;
	}

	/**
	 * Only types that unlock after the Moomin Mama type need the tutorial creation; types at or
	 * before its unlock number pass.
	 */
	public static boolean checkTutorialFinish(GameData gameData, CreateType unlockCreateType) {
		CreateType mama = CreateTypeHolder.INSTANCE.findById(HomeConstants.CREATE_TYPE_MOOMIN_MAMA);
		if (unlockCreateType.unlock_number > mama.unlock_number) {
			return checkTutorialFinish(gameData);
		}
		return true;
	}

	/**
	 * The tutorial counts as finished once the Moomin Mama category has at least one completed
	 * creation.
	 */
	public static boolean checkTutorialFinish(GameData gameData) {
		boolean res;
		HomeCreateData.HomeCreateCategoryData data = HomeCreateDataManager.getCategoryData(gameData, HomeConstants.CREATE_TYPE_MOOMIN_MAMA);
		res = 1 <= data.total_count;
		return res;
	}

	public static boolean checkItem(int itemId) {
		return ItemHolder.INSTANCE.findById(itemId) != null;
	}

	public static boolean isSnufkin(CreateType createType) {
		return createType.id == HomeConstants.CREATE_TYPE_SNUFKIN;
	}

	/**
	 * All three must hold: the character is ready, the tutorial rule passes, and the overall
	 * creation total has reached the type's unlock number.
	 */
	public static boolean isUnlockCategory(GameData gameData, CreateType createType) {
		return checkCreateCharaStatus(gameData, createType) &&
				checkTutorialFinish(gameData, createType) &&
				createType.unlock_number <= HomeCreateDataManager.getAllTotalCount(gameData);
	}

	/**
	 * Only the Snufkin type can pass. It also needs the unlocked flag, plus either today being its
	 * day (a weekend or the chosen weekday) or an item in MAKING or COMPLETE, so an item in
	 * progress stays visible on other days.
	 */
	static boolean isShowDecoType(GameData gameData, CreateType createType) {

		return createType.id == HomeConstants.CREATE_TYPE_SNUFKIN &&
				checkTutorialFinish(gameData) &&
				HomeCreateDataManager.getCategoryData(gameData, createType.id).unlocked &&
				(
						checkDecoTypeWeek(gameData) ||
								checkDecoTypeMaking(gameData, createType)
				);
	}

	/**
	 * Returns true, and sets the session flag, only when an appearance happens on this call. The
	 * whole check is skipped while an item is in progress, so an unfinished item is never
	 * replaced.
	 */
	public static boolean isAppearDecoType(GameData gameData, TimeZone timeZone) {

		// 最初にウィンドウを送る出すフラグをｵﾌ
		gameData.sessionData.isShowDecoTypeWindow = false;

		CreateType createType = CreateTypeHolder.INSTANCE.findById(HomeConstants.CREATE_TYPE_SNUFKIN);

		if (!checkTutorialFinish(gameData) || checkDecoTypeMaking(gameData, createType)) {
			return false;
		}

		HomeCreateData.HomeCreateCategoryData data = HomeCreateDataManager.getCategoryData(gameData, createType.id);

		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(timeZone);
		int todayWeek = cal.get(Calendar.DAY_OF_WEEK);

		long now = System.currentTimeMillis();
		if (todayWeek == Calendar.SATURDAY
				|| todayWeek == Calendar.SUNDAY) {
			if (HomeCreateLogic.checkNextDay(timeZone, gameData.homeData.home_create_data.last_create_deco_millis_holiday, now)) {
				gameData.sessionData.isShowDecoTypeWindow = true;
				// updateTypeDeco locks the category and resets it to READY, so the unlock below
				// must come after it or the category would stay locked.
				updateTypeDeco(gameData, createType, data);
				HomeCreateDataManager.updateLastCreateDecoMillis(gameData, timeZone, System.currentTimeMillis());
				HomeCreateDataManager.updateUnlocked(gameData, createType, true);
				return true;
			}
		} else {
			// On the first weekday after the Saturday-based boundary, a new bonus weekday is
			// chosen and a new decoration is rolled; the category stays locked until the check
			// below passes.
			if (HomeCreateLogic.checkNextDay(timeZone, gameData.homeData.home_create_data.last_create_deco_millis, now, Calendar.SATURDAY)) {
				updateWeek(gameData);
				HomeCreateDataManager.updateLastCreateDecoMillis(gameData, timeZone, System.currentTimeMillis());
				updateTypeDeco(gameData, createType, data);
			}

			// Re-reads the unlocked flag through the manager because updateTypeDeco above may have
			// just cleared it.
			if (HomeCreateLogic.checkNextDay(timeZone, gameData.homeData.home_create_data.last_create_deco_millis_weekday, now) &&
					!HomeCreateDataManager.getCategoryData(gameData, createType.id).unlocked &&
					todayWeek == gameData.homeData.home_create_data.week) {
				gameData.sessionData.isShowDecoTypeWindow = true;
				HomeCreateDataManager.updateUnlocked(gameData, createType, true);
				return true;
			}
		}

		return false;
	}


	// 日付が変わっていればデコタイプを再びロックする
	static void checkAppearDecoType(GameData gameData, TimeZone timeZone) {

		// 最初にウィンドウを送る出すフラグをｵﾌ
		gameData.sessionData.isShowDecoTypeWindow = false;

		CreateType createType = CreateTypeHolder.INSTANCE.findById(HomeConstants.CREATE_TYPE_SNUFKIN);

		if (!checkTutorialFinish(gameData) || checkDecoTypeMaking(gameData, createType)) {
			return;
		}

		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(timeZone);
		int todayWeek = cal.get(Calendar.DAY_OF_WEEK);

		// 現在の時刻
		long now = System.currentTimeMillis();

		// Relocks on the same boundaries that isAppearDecoType checks but leaves the timestamps
		// alone, so that method's next-day checks still pass and it can then roll and unlock.
		if (todayWeek == Calendar.SATURDAY
				|| todayWeek == Calendar.SUNDAY) {
			if (HomeCreateLogic.checkNextDay(timeZone, gameData.homeData.home_create_data.last_create_deco_millis_holiday, now)) {
				HomeCreateDataManager.updateUnlocked(gameData, createType, false);
			}
		} else {
			if (HomeCreateLogic.checkNextDay(timeZone, gameData.homeData.home_create_data.last_create_deco_millis, now, Calendar.SATURDAY)) {
				HomeCreateDataManager.updateUnlocked(gameData, createType, false);
			}
		}
	}

	// 曜日早見表
	// 1:日, 2:月, 3:火, 4:水, 5:木, 6:金　7:土
	// 平日の中から一つランダムで選び、そのデコモムが起動する
	private static void updateWeek(GameData gameData) {
		// weekList lives in the saved data and is shuffled in place. When it is empty, it is
		// refilled with two of each weekday. The first element after the shuffle becomes the
		// chosen day and is passed, with the list, to updateWeekList.
		List<Integer> array = gameData.homeData.home_create_data.weekList;
		if (array.size() <= 0) {
			for (int i = 0; i < 2; i++) {
				array.add(Calendar.MONDAY);
				array.add(Calendar.TUESDAY);
				array.add(Calendar.WEDNESDAY);
				array.add(Calendar.THURSDAY);
				array.add(Calendar.FRIDAY);
			}
		}

		Collections.shuffle(array);
		int week = array.get(0);
		HomeCreateDataManager.updateWeekList(gameData, week, array);
	}

	/**
	 * Uses the default-zone Calendar; true on Saturday, Sunday or the stored bonus weekday.
	 */
	private static boolean checkDecoTypeWeek(GameData gameData) {
		int todayWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		return Calendar.SATURDAY == todayWeek
				|| Calendar.SUNDAY == todayWeek
				|| gameData.homeData.home_create_data.week == todayWeek;
	}

	/**
	 * createDeco fills the decoration, rarity and completion time into data, so it must run before
	 * the update calls and createTypeDecoReqItem, which read those fields.
	 */
	private static void updateTypeDeco(GameData gameData, CreateType createType, HomeCreateData.HomeCreateCategoryData data) {
		if (createType.type == 2) {
			HomeCreateDataManager.updateUnlocked(gameData, createType, false);
			HomeCreateDataManager.updateStatus(gameData, createType, HomeCreateCategoryStatus.READY);

			int createLv = HomeCreateCategoryModel.getCreateLv(createType, data.total_count);
			int week = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
			List<Integer> bonusDecoList = HomeCreateDataManager.getBonusDecoList(gameData);
			HomeCreateDecoModel.createDeco(data, createType, createLv, week, bonusDecoList, data.last_deco_id, checkTutorialFinish(gameData));
			HomeCreateDataManager.updateDeco(gameData, createType, data.create_deco_id);
			HomeCreateDataManager.updateRare(gameData, createType, data.rare);
			HomeCreateDataManager.updateCompleteMillis(gameData, createType, data.complete_millis);
			HomeCreateCategoryModel.createTypeDecoReqItem(gameData, createType, data);
		}
	}



	/**
	 * READY and RECEIVED count as not in progress.
	 */
	private static boolean checkDecoTypeMaking(GameData gameData, CreateType createType) {
		HomeCreateData.HomeCreateCategoryData data = HomeCreateDataManager.getCategoryData(gameData, createType.id);
		return (HomeCreateCategoryStatus.MAKING.value == data.status || HomeCreateCategoryStatus.COMPLETE.value == data.status);
	}

}
