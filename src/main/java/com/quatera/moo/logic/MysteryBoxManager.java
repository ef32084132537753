/*
 * Manages the map's mystery boxes: one daily recommended box and one box per mutually following
 * friend, each stored in the user's MBoxData. refresh rebuilds the friend map, moves each friend
 * box through waiting, started and expired states by comparing timestamps, re-rolls the
 * recommended box once per date value and resets the daily open counter. The open methods
 * regenerate a box and increment the counter, which isLock checks. openBoxReward picks a reward in
 * two weighted draws, first a table and then a reward inside it, and receiveReward turns that
 * reward into a local info entry. Every method that changes stored state also sets
 * sessionData.isModifySaveData.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.constant.StoryId;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.entity.MBoxData;
import com.quatera.moo.entity.staticdata.BoxReward;
import com.quatera.moo.entity.staticdata.BoxRewardHolder;
import com.quatera.moo.entity.staticdata.BoxSetHolder;
import com.quatera.moo.entity.staticdata.BoxTable;
import com.quatera.moo.entity.staticdata.BoxTableHolder;
import com.quatera.moo.entity.staticdata.HomeBgHolder;
import com.quatera.moo.entity.staticdata.HomeHolder;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.Setting;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.scene.adventure.logic.AdventureCharaQuestDataManager;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * 不思議ボックスを操作するクラス
 */
public class MysteryBoxManager {
	//ボックスを表示する位置
	private static final float[][] POSITIONS = new float[][] {
		{3900, 3180}, {4500, 2650}, {6200, 2200}, {6700, 840},
		{3000, 790}, {800, 1750}, {450, 700}, {430, 1880}
	};
	/** 不思議箱の座標配列のサイズ */
	public static final int MBOX_MAX_POSITION_SIZE = POSITIONS.length;

	/**
	 * ボックスの位置を返す。
	 * @param boxIndex 0から始まる配列のインデックス
	 * @return
	 */
	public static float[] getPosition(int boxIndex) {
		// Indexes outside the range are clamped rather than rejected, so 9 maps to the last
		// position (7) and -1 maps to 0.
		int collectedIndex = MathUtils.clamp(boxIndex, 0, MBOX_MAX_POSITION_SIZE - 1);
		// A fresh two-element array is returned, so a caller that edits the result leaves
		// POSITIONS unchanged.
		float[] result = new float[] {POSITIONS[collectedIndex][0], POSITIONS[collectedIndex][1] };
		return result;
	}

	/**
	 * 不思議ボックスを再生成する。
	 * @param gameData ゲームデータ
	 * @param timeZone タイムゾーン
	 * @param now 現在時刻
	 */
	public static void refresh(GameData gameData, TimeZone timeZone, long now) {
		// While the tutorial is active, new friend boxes and the recommended box are made
		// deterministic, as the isNew branches below show.
		boolean isNew = hasMboxTutorial(gameData);

		Logger.debug("refresh mbox:");
		MBoxData mboxData = gameData.userData.mbox_data;

		// Set unconditionally, because the friend map is rebuilt on every call even when nothing
		// ends up different.
		gameData.sessionData.isModifySaveData = true;

		//フォローイング/フォローワー　にいるユーザーだけ選択
		Array<String> ffList = new Array<String>();
		// A friend qualifies only if their code is in the following list and in either follower
		// list; contains with false compares by equals, not identity.
		for(String code : gameData.sessionData.followingCodeArray) {
			if(gameData.sessionData.followerCodeArray.contains(code, false)
					|| gameData.sessionData.followerCodeArray2.contains(code, false)) {
				ffList.add(code);
			}
		}


		// Copying before clear keeps the old box state for friends who still qualify and drops
		// entries for those who no longer do.
		Map<String, MBoxData.MboxFriend> backup = new HashMap<String, MBoxData.MboxFriend>(mboxData.friend_visible);
		mboxData.friend_visible.clear();

		for(String code : ffList) {
			// Codes with no previous box are stored with a null value here; the next loop replaces
			// them with a new box.
			mboxData.friend_visible.put(code, backup.get(code));
		}

		for(String code : ffList) {
			MBoxData.MboxFriend mb = mboxData.friend_visible.get(code);
			if(mb == null) {
				Logger.debug("new friend mbox :" + code);
				if(isNew) {
					// Using 0 as the base puts start_time a few hours after the epoch, which is
					// already past, and end_time is Long.MAX_VALUE, so isShowMbox reports the box
					// as visible at once.
					MBoxData.MboxFriend data = createFriendMbox(code, 0);
					mboxData.friend_visible.put(code, data);
				} else {
					MBoxData.MboxFriend data = createFriendMbox(code, now);
					mboxData.friend_visible.put(code, data);
				}
			} else {
				//start_time < now < end_time

				if(now < mb.start_time) {
					Logger.debug("before start friend  mbox :" + code);
				} else {
					//表示中
					if(now >= mb.end_time) {
						Logger.debug("end friend mbox :" + code);
						// The replacement box is scheduled from the old end_time rather than from
						// now, so the gap between boxes is measured from when the previous one
						// expired.
						MBoxData.MboxFriend data = createFriendMbox(code, mb.end_time);
						mboxData.friend_visible.put(code, data);

						// If that new start time has already passed, for example after a long
						// absence, the box is started immediately with an end time counted from
						// now.
						if(now >= data.start_time) {
							setEndDate(data, now);
						}
					} else {
						//まだ期間内
						if(mb.end_time == Long.MAX_VALUE) {
							Logger.debug("start friend mbox :" + code);

							//開始処理
							setEndDate(mb, now);
						} else {
							Logger.debug("show friend mbox :" + code);
						}
					}
				}
			}
		}

		//おすすめ
		int nowInt = DatetimeUtils.formatDateInt(timeZone, now);
		// The recommended box is re-rolled only when the date value is greater than the stored
		// one, so repeated refreshes on the same date keep the same box.
		if(nowInt > mboxData.mbox_osusume_date) {
			Logger.debug("reset osusume mbox:" + nowInt);
			mboxData.mbox_osusume_date = nowInt;

			if(!gameData.userData.social2_data.recommended_ids.isEmpty()) {
				int index = 0;
				if(!isNew) {
					// Outside the tutorial any recommended id may be chosen; during the tutorial
					// index 0 is always used.
					index = MathUtils.random(0, gameData.userData.social2_data.recommended_ids.size() - 1);
				}
				String code = gameData.userData.social2_data.recommended_ids.get(index);
				mboxData.mbox_osusume = createOsusumeMbox(code);
				// A new recommended box starts as not yet shown, so isBoxFlashOsusume reports it
				// as flashing.
				mboxData.mbox_osusume_show = false;
			} else {
				// With no recommended ids there is no recommended box until a later date triggers
				// another roll.
				mboxData.mbox_osusume = null;
			}
		} else {
			if(mboxData.mbox_osusume != null) {
				Logger.debug("before start osusume mbox:" + nowInt + "/code=" + mboxData.mbox_osusume.code);
			}
		}

		//オープンカウント更新
		resetOpenCount(gameData, timeZone, now);
	}
	/**
	 * Starts a friend box by setting its lifetime and clearing its shown flag so it flashes again.
	 */
	protected static void setEndDate(MBoxData.MboxFriend mb, long now) {
		Setting setting = SettingHolder.INSTANCE.getSetting();
		// Both bounds are inclusive; with min 2 and max 4, h could be 3, giving end_time = now +
		// 10,800,000 ms.
		int h = MathUtils.random(setting.box_time_reward_min, setting.box_time_reward_max);

		mb.end_time = h * 60l * 60l * 1000l + now;
		mb.show = false;
		Logger.debug("friend mbox end_time:code="+ mb.code + "/show time(h)=" + h);
	}
	/**
	 * おすすめの不思議ボックスを空ける。
	 * @param gameData ゲームデータ
	 * @param timeZone タイムゾーン
	 * @param now 現在時刻
	 */
	public static void openOsusumeBox(GameData gameData, TimeZone timeZone, long now) {
		MBoxData mboxData = gameData.userData.mbox_data;

		// Storing today's date value as well as clearing the box keeps refresh from rolling a new
		// recommended box until the date value grows.
		mboxData.mbox_osusume = null;
		mboxData.mbox_osusume_date = DatetimeUtils.formatDateInt(timeZone, now);

		openCountUp(gameData, timeZone, now);

		gameData.sessionData.isModifySaveData = true;
	}
	/**
	 * フレンドの不思議ボックスを開ける。
	 * <pre>
	 * ボックス情報を再生成する。
	 * </pre>
	 * @param gameData ゲームデータ
	 * @param code フレンドのID
	 * @param timeZone タイムゾーン
	 * @param now 現在時刻
	 */
	public static void openFriendBox(GameData gameData, String code, TimeZone timeZone, long now) {
		MBoxData mboxData = gameData.userData.mbox_data;
		// Codes not in the friend map are ignored, and the open counter is not incremented.
		if(mboxData.friend_visible.containsKey(code)) {
			// Opening replaces the box with a fresh one whose start is a random number of hours
			// from now, so the friend's box is hidden until then.
			MBoxData.MboxFriend detail = createFriendMbox(code, now);

			mboxData.friend_visible.put(code, detail);

			openCountUp(gameData, timeZone, now);
			gameData.sessionData.isModifySaveData = true;
		}
	}
	/**
	 * 不思議ボックスを開けた数を増やす。
	 * @param gameData ゲームデータ
	 * @param timeZone タイムゾーン
	 * @param now 現在時刻
	 */
	protected static void openCountUp(GameData gameData, TimeZone timeZone, long now) {
		MBoxData mboxData = gameData.userData.mbox_data;

		// Incremented before resetOpenCount runs, so the reset check always runs against the
		// updated count.
		mboxData.open_count++;

		resetOpenCount(gameData, timeZone, now);

		Logger.debug("mbox open date=" + mboxData.open_date + "/count = " + mboxData.open_count);
	}
	/**
	 * 不思議ボックスを開けた数をリセットする。
	 * <p>
	 * 日付が異なる場合にカウントをリセットする。
	 * @param gameData ゲームデータ
	 * @param timeZone タイムゾーン
	 * @param now 現在時刻
	 */
	protected static void resetOpenCount(GameData gameData, TimeZone timeZone, long now) {
		MBoxData mboxData = gameData.userData.mbox_data;

		int dateInt = DatetimeUtils.formatDateInt(timeZone, now);

		// A reset happens only when the date value is greater than the stored one; an equal or
		// smaller value leaves the count as it is.
		if(dateInt > mboxData.open_date) {
			Logger.debug("mbox open count :reset");

			mboxData.open_count = 0;
			mboxData.open_date = dateInt;
			gameData.sessionData.isModifySaveData = true;
		}
	}
	/**
	 * Builds a box that stays hidden until start_time; now is the base for the random delay, given
	 * in hours from the settings.
	 */
	protected static MBoxData.MboxFriend createFriendMbox(String code, long now) {
		Logger.debug("friend mbox create friend:code=" + code);

		Setting setting = SettingHolder.INSTANCE.getSetting();

		MBoxData.MboxFriend detail = new MBoxData.MboxFriend(code);
		// With box_time_min 1 and box_time_max 3, a roll of 2 gives start_time = now + 7,200,000
		// ms.
		detail.start_time = MathUtils.random(setting.box_time_min, setting.box_time_max) * 60l * 60l * 1000l + now;
		detail.end_time = Long.MAX_VALUE;	//フレンドのみ終了時刻が無限
		detail.rare = BoxSetHolder.INSTANCE.getRandomBoxType();
		// The position is an index into POSITIONS; getPosition turns it into coordinates.
		detail.position = MathUtils.random(0, MBOX_MAX_POSITION_SIZE - 1);

		return detail;
	}
	/**
	 * The recommended box has no times; it stays visible while it matches the stored code and is
	 * replaced by refresh or openOsusumeBox.
	 */
	protected static MBoxData.MboxDetail createOsusumeMbox(String code) {
		Logger.debug("osusume mbox create osusume:code=" + code);

		MBoxData.MboxDetail detail = new MBoxData.MboxDetail(code);
		detail.rare = BoxSetHolder.INSTANCE.getRandomBoxType();
		detail.position = MathUtils.random(0, MBOX_MAX_POSITION_SIZE - 1);

		return detail;
	}

	/**
	 * 不思議ボックスの報酬をランダムに選ぶ。
	 * @see BoxReward
	 * @param gameData ゲームデータ
	 * @param rare レアかどうか
	 * @return
	 */
	public static BoxReward openBoxReward(GameData gameData, boolean rare) {
		MBoxData mbox = gameData.userData.mbox_data;
		// Candidate tables depend on whether the box is rare.
		Array<BoxTable> tables = BoxTableHolder.INSTANCE.findByRare(rare);

		//old_typeのテーブルを除外
		int oldType = mbox.old_table_type;
		// The table type stored in old_table_type is excluded from this draw.
		removeOldTable(tables, oldType);

		// Whether tables of type 16 stay in the pool depends on this flag, as createTargetTables
		// shows.
		boolean canGoToNyoroIslandByShipOnFarm = AdventureCharaQuestDataManager.canGoToNyoroIslandByShipOnFarm(gameData);
		//tableをランダムに選ぶ
		BoxTable currentTable = randomTable(tables, canGoToNyoroIslandByShipOnFarm);

		//boxReward idをランダムに選ぶ
		BoxReward boxReward = randomBoxReward(currentTable.table_type);

		Logger.debug("boxReward:id=" + boxReward.id + "/tableType=" + boxReward.teble_type
				+ "/old tableType=" + oldType
				+ "/rare=" + rare);

		return boxReward;
	}
	protected static BoxReward randomBoxReward(int tableType) {
		// Each reward's reward_amount is its weight within the table.
		Array<BoxReward> array = BoxRewardHolder.INSTANCE.findByTableType(tableType);
		int sum = 0;
		for(BoxReward reward : array) {
			sum += reward.reward_amount;
		}

		// The draw walks the cumulative weights: with amounts 5, 3 and 2, a roll of 7 exceeds 5,
		// leaves 2, and 2 ≤ 3 selects the second reward.
		int random = MathUtils.random(1, sum);

		for(BoxReward data : array) {
			if(random <= data.reward_amount) {
				return data;
			} else {
				random -= data.reward_amount;
			}
		}
		// The loop always returns once sum is positive, so this line is reached only if it falls
		// through.
		return array.first();
	}
	protected static BoxTable randomTable(Array<BoxTable> tables, boolean canGoToNyoroIslandByShipOnFarm) {
		int sum = 0;

		// The draw works on a filtered copy, so the caller's list is not changed by the type-16
		// filter.
		Array<BoxTable> targetTables = createTargetTables(tables, canGoToNyoroIslandByShipOnFarm);

		for(BoxTable table : targetTables) {
			sum += table.table_amount;
		}

		// Same cumulative-weight walk as randomBoxReward, using table_amount as the weight.
		int random = MathUtils.random(1, sum);
		for(BoxTable table : targetTables) {
			if(random <= table.table_amount) {
				return table;
			} else {
				random -= table.table_amount;
			}
		}

		return targetTables.first();
	}

	private static Array<BoxTable> createTargetTables(Array<BoxTable> tables, boolean canGoToNyoroIslandByShipOnFarm) {
		Array<BoxTable> targetTables = new Array<>(tables);

		if (!canGoToNyoroIslandByShipOnFarm) {
			removeIslandExpansionTables(targetTables);
		}
		return targetTables;
	}

	private static void removeIslandExpansionTables(Array<BoxTable> array) {
		// Matches are collected first and removed afterwards, so the array is not changed while it
		// is being iterated.
		Array<BoxTable> islandExpansions = new Array<>();
		for (BoxTable table : array) {
			if (table.table_type == 16) {
				islandExpansions.add(table);
			}
		}
		// The true argument makes removeAll compare by identity, which removes exactly the
		// collected instances.
		array.removeAll(islandExpansions, true);
	}

	protected static void removeOldTable(Array<BoxTable> tables, int oldType) {
		// Only the first table whose type matches is removed, because the loop breaks after one
		// removal.
		for(int i = 0; i < tables.size; i++) {
			BoxTable table = tables.get(i);
			if(table.table_type == oldType) {
				tables.removeIndex(i);
				Logger.debug("oldId:" + table.id + "は対象から削除");
				break;
			}
		}
	}

	/**
	 * 鍵がかかって開かないかどうか判定する。
	 * @param gameData ゲームデータ
	 * @return 鍵がかかって開かない場合true, そうでない場合false
	 */
	public static boolean isLock(GameData gameData) {
		MBoxData mbox = gameData.userData.mbox_data;
		// The stored count is read without a date check, so the result depends on refresh or
		// openCountUp having reset it for the current date.
		return mbox.open_count >= 2;
	}

	/**
	 * 宝箱を表示すべきかどうかを判定する。
	 * @param gameData ゲームデータ
	 * @param isRecommended おすすめかどうか
	 * @param code 宝箱を提供したユーザーのID
	 * @param now 現在時刻
	 * @return 表示すべき場合true, そうでない場合false
	 */
	public static boolean isShowMbox(GameData gameData, boolean isRecommended, String code, long now) {

		MBoxData mbox = gameData.userData.mbox_data;

		if(isRecommended) {
			if(mbox.mbox_osusume != null) {
				// A recommended box counts as shown whenever the code matches; unlike friend
				// boxes, no time window is checked.
				if(code != null && code.equals(mbox.mbox_osusume.code)) {
					Logger.debug("osusume mbox:" + code);
					return true;
				}
			}
		} else {
			MBoxData.MboxFriend friend = mbox.friend_visible.get(code);
			if(friend != null) {
				// Both ends are inclusive; a friend box that has not been started keeps end_time
				// Long.MAX_VALUE, so it stays visible from start_time until refresh gives it a
				// real end.
				if(now >= friend.start_time && now <= friend.end_time) {
					Logger.debug("friend mbox:" + code);
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * レアかどうかテストする。
	 * @param mboxData
	 * @param isRecommended おすすめかどうか
	 * @param code 宝箱を提供したユーザーのID
	 * @return
	 */
	public static boolean isRare(MBoxData mboxData, boolean isRecommended, String code) {
		// Dispatches to the recommended or the friend lookup; either returns false when no box
		// matches the code.
		return isRecommended ? isRareWhenRecommended(mboxData, code) : isRareWhenFollowOrFollowing(mboxData, code);
	}

	private static boolean isRareWhenRecommended(MBoxData mboxData, String code) {
		// The code must match the current recommended box, so a stale code gives false even if the
		// stored box has rare value 2.
		return mboxData.mbox_osusume != null
				&& code != null
				&& code.equals(mboxData.mbox_osusume.code)
				&& mboxData.mbox_osusume.rare == 2;
	}

	private static boolean isRareWhenFollowOrFollowing(MBoxData mboxData, String code) {
		MBoxData.MboxFriend friend = mboxData.friend_visible.get(code);
		return friend != null && friend.rare == 2;
	}

	/**
	 * 不思議ボックスからの報酬を受け取る。
	 * @param gameData ゲームデータ
	 * @param boxReward 報酬のデータ
	 */
	public static void receiveReward(GameData gameData, BoxReward boxReward) {
		InfoData localInfoData = new InfoData();
		localInfoData.id = "mystery_box";
		localInfoData.type = InfoData.Type.MYSTERY_BOX;

		String itemName = "";
		// Reward types not listed here leave rewardType at its default and itemName empty, but the
		// info entry is still added.
		switch(boxReward.reward_type) {
			case 2:
				localInfoData.rewardType = InfoData.RewardType.XP;
				itemName = LocalizeHolder.INSTANCE.getText("in_xp");
				break;
			case 3:
				localInfoData.rewardType = InfoData.RewardType.SHELL;
				itemName = LocalizeHolder.INSTANCE.getText("in_shell");
				break;
			case 4:
				localInfoData.rewardType = InfoData.RewardType.RUBY;
				itemName = LocalizeHolder.INSTANCE.getText("in_ruby");
				break;
			case 5:
				localInfoData.rewardType = InfoData.RewardType.ITEM;
				// Types 5, 7, 8, 12 and 15 look up their names in ItemHolder; 6, 13 and 14 use the
				// shop, home and home background holders.
				itemName = ItemHolder.INSTANCE.findById(boxReward.reward_code).getName(gameData.sessionData.lang);
				break;
			case 6:
				localInfoData.rewardType = InfoData.RewardType.DECO;
				itemName = ShopHolder.INSTANCE.findById(boxReward.reward_code).getName(gameData.sessionData.lang);
				break;
			case 7:
				localInfoData.rewardType = InfoData.RewardType.EXPANSION;
				itemName = ItemHolder.INSTANCE.findById(boxReward.reward_code).getName(gameData.sessionData.lang);
				break;
			case 8:
				localInfoData.rewardType = InfoData.RewardType.DINNER;
				itemName = ItemHolder.INSTANCE.findById(boxReward.reward_code).getName(gameData.sessionData.lang);
				break;
			case 11:
				localInfoData.rewardType = InfoData.RewardType.ROULETTE_TICKET;
				itemName = LocalizeHolder.INSTANCE.getText("in_ticket");
				break;
			case 12:
				localInfoData.rewardType = InfoData.RewardType.MATERIAL;
				itemName = ItemHolder.INSTANCE.findById(boxReward.reward_code).getName(gameData.sessionData.lang);
				break;
			case 13:
				localInfoData.rewardType = InfoData.RewardType.HOME_DECO;
				itemName = HomeHolder.INSTANCE.findById(boxReward.reward_code).getName(gameData.sessionData.lang);
				break;
			case 14:
				localInfoData.rewardType = InfoData.RewardType.HOME_BG_DECO;
				itemName = HomeBgHolder.INSTANCE.findById(boxReward.reward_code).getName(gameData.sessionData.lang);
				break;
			case 15:
				localInfoData.rewardType = InfoData.RewardType.ISLAND_EXPANSION;
				itemName = ItemHolder.INSTANCE.findById(boxReward.reward_code).getName(gameData.sessionData.lang);
				break;
		}

		// Id and count are copied for every reward type, including those that use only a localized
		// label.
		localInfoData.rewardId = boxReward.reward_code ;
		localInfoData.rewardCount = boxReward.reward_value ;

		localInfoData.title = LocalizeHolder.INSTANCE.getText("s_text27", "");
		// The item name resolved above fills the note text.
		localInfoData.note = LocalizeHolder.INSTANCE.getText("s_text28", itemName);

		InfoManager.addLocalInfoData(gameData, localInfoData);

	}

	/**
	 * 不思議ボックスのチュートリアルが有効かどうかを判定する。
	 * @param gameData ゲームデータ
	 * @return チュートリアルが有効な場合true、そうでない場合false
	 */
	public static boolean hasMboxTutorial(GameData gameData) {
		int progress = UserDataManager.getStoryProgress(gameData, StoryId.MYSTERY_BOX);
		// Any progress below 100 counts as an active tutorial; completeTutorial sets exactly 100.
		return progress < 100;
	}

	/**
	 * 不思議ボックスのチュートリアルをクリアする。
	 * @param gameData ゲームデータ
	 */
	public static void completeTutorial(GameData gameData) {
		UserDataManager.setStoryProgress(gameData, StoryId.MYSTERY_BOX, 100);
		gameData.sessionData.isModifySaveData = true;
	}

	/**
	 * おすすめの不思議ボックス自体の点滅が必要かどうか
	 * @param gameData
	 * @return　点滅をする＝true　しない＝false
	 */
	public static boolean isBoxFlashOsusume(GameData gameData) {
		MBoxData mbox = gameData.userData.mbox_data;
		// Only the shown flag is read; badgeOsusumeNum checks that a recommended box exists before
		// calling this.
		return mbox.mbox_osusume_show ? false: true;
	}
	public static boolean isBoxFlashFriend(GameData gameData, String code) {
		MBoxData mbox = gameData.userData.mbox_data;
		MBoxData.MboxFriend friend = mbox.friend_visible.get(code);
		// An unknown code gives false, so no flashing is reported without a box.
		return friend != null && friend.show == false;
	}
	//すべてのボックスを表示済みにする
	public static void mboxAllShowFlag(GameData gameData) {
		MBoxData mbox = gameData.userData.mbox_data;
		// Sets the recommended flag even when no recommended box exists; the next roll in refresh
		// clears it again.
		mboxOsusumeShowFlag(gameData);
		for(String code : mbox.friend_visible.keySet()) {
			mboxFriendShowFlag(gameData, code);
		}
	}
	public static void mboxOsusumeShowFlag(GameData gameData) {
		MBoxData mbox = gameData.userData.mbox_data;
		// The save-data flag is set only when the value actually changes.
		if(!mbox.mbox_osusume_show) {
			mbox.mbox_osusume_show = true;
			gameData.sessionData.isModifySaveData = true;
		}
	}
	public static void mboxFriendShowFlag(GameData gameData, String code) {
		MBoxData mbox = gameData.userData.mbox_data;
		MBoxData.MboxFriend friend = mbox.friend_visible.get(code);
		// Unknown codes are ignored, and codes already shown do not mark the save data as
		// modified.
		if(friend != null && friend.show == false) {
			friend.show = true;
			gameData.sessionData.isModifySaveData = true;
		}
	}

	//バッジに数を表示するメソッド
	public static int badgeOsusumeNum(GameData gameData, long now) {
		int num = 0;

		MBoxData mbox = gameData.userData.mbox_data;
		if(mbox.mbox_osusume != null) {
			String code = mbox.mbox_osusume.code;
			// The result is 0 or 1: one when a recommended box exists and has not been marked
			// shown.
			if (isShowMbox(gameData, true, code, now) && isBoxFlashOsusume(gameData)) {
				num += 1;
			}
		}

		return num;
	}
	public static int badgeFllowNum(GameData gameData, long now) {
		MBoxData mbox = gameData.userData.mbox_data;
		int num = 0;
		for(String code : mbox.friend_visible.keySet()) {
			// Counts friend boxes that are inside their time window and not yet marked shown;
			// boxes waiting to start are not counted.
			if(isShowMbox(gameData, false, code, now) && isBoxFlashFriend(gameData, code)) {
				num += 1;
			}
		}

		return num;
	}
}
