/*
 * Spawns the island's nyoros after rain, tracks which ones the player has swept, and turns swept
 * ones into rewards that are posted as local notices. makeNyoroNyoroAppear rebuilds the shared
 * appearance set in gameData.userData.island_nyoro_appearance_data. It places each nyoro on an 11
 * by 11 grid without overlap, decides which ones carry a box, and forces the one-time mandril
 * drop. Sweeping only sets is_sweeped; createSweepedNyoroRewards later makes weighted draws for
 * each swept box carrier. receiveNyoroBoxRewards delivers the rewards once per spawn, guarded by
 * received_current_nyoro_rewards, which the next spawn clears.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.ObjectSet;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.entity.IslandNyoroAppearancesData.NyoroAppearance;
import com.quatera.moo.entity.staticdata.HomeBgHolder;
import com.quatera.moo.entity.staticdata.HomeHolder;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.NyoroBoxAppear;
import com.quatera.moo.entity.staticdata.NyoroBoxAppearHolder;
import com.quatera.moo.entity.staticdata.NyoroBoxReward;
import com.quatera.moo.entity.staticdata.NyoroBoxRewardHolder;
import com.quatera.moo.entity.staticdata.NyoroBoxSetHolder;
import com.quatera.moo.entity.staticdata.NyoroBoxTable;
import com.quatera.moo.entity.staticdata.NyoroBoxTableHolder;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.framework.Logger;

import java.util.Iterator;
import java.util.Set;

public class NyoroBoxManager {
	private NyoroBoxManager() {
	}

	/**
	 * Marks the guaranteed one-time mandril drop; it counts as rare and always gets a fixed reward
	 * instead of a table draw.
	 */
	private static int MANDRIL_BOX_TYPE = 9999;
	/**
	 * Raw cells are encoded as y * 12 + x with this value, while the grid is 11 by 11, so % and /
	 * by the same 12 recover x and y.
	 */
	static final int APPEARABLE_AREA_SIZE = 12;
	/**
	 * Island x is this value minus the raw x, so raw 0..10 maps to island 65..55 (y likewise to
	 * 75..65).
	 */
	static final int BAROMETER_X = 65;
	static final int BAROMETER_Y = 75;
	/**
	 * The clearing loops run from raw + NYORO_SIZE - 1 down to raw - NYORO_SIZE + 1, so the value
	 * 2 blocks a 3 by 3 square.
	 */
	static final int NYORO_SIZE = 2;

	/**
	 * Returns the stored set itself, so changes made by callers change user data.
	 */
	public static Set<NyoroAppearance> getCurrentNyoros(GameData gameData) {
		return gameData.userData.island_nyoro_appearance_data.nyoro_appearances;
	}

	public static void makeNyoroNyoroAppear(GameData gameData) {
		// Must run before the clear below, because it inspects the previous spawn to see whether
		// its mandril carrier was swept.
		checkFirstMandrilReward(gameData);

		//前回のにょろにょろを消去する
		gameData.userData.island_nyoro_appearance_data.nyoro_appearances.clear();
		//報酬を未受取にする
		gameData.userData.island_nyoro_appearance_data.received_current_nyoro_rewards = false;

		//宝の数によって、にょろにょろの出現数等を決める
		NyoroBoxAppear nyoroBoxAppear = NyoroBoxAppearHolder.INSTANCE.findByTreasureNumber(IslandTreasureManager.getObtainedTreasures(gameData).size);

		//にょろにょろの出現
		boolean[][] placeableMap = createInitializedPlaceableMap();
		for (int i = 0; i < nyoroBoxAppear.nyoro_number; i++) {
			int[] newNyoroPosition = generateNyoroPosition(gameData, placeableMap);

			//箱を持ってるものと、持ってないものが生成される。まずは箱の数だけ持っているものを生成
			NyoroAppearance nyoroAppearanceData = createNyoroAppearanceData(newNyoroPosition, i < nyoroBoxAppear.box_number);

			//にょろにょろを追加
			gameData.userData.island_nyoro_appearance_data.nyoro_appearances.add(nyoroAppearanceData);
		}

		//追加にょろが出るかどうか
		if (MathUtils.randomBoolean(nyoroBoxAppear.add_amount / 100f)) {
			//追加にょろにょろが既存のにょろを変更するパターンか新たに出現するパターンを50%の確率で出し分け
			boolean addNewNyoro = MathUtils.randomBoolean(0.5f);
			// The extra nyoro uses the same placeableMap, so it also avoids the squares already
			// taken.
			if (addNewNyoro) {
				int[] newNyoroPosition = generateNyoroPosition(gameData, placeableMap);
				NyoroAppearance nyoroAppearanceData = createNyoroAppearanceData(newNyoroPosition, true);
				gameData.userData.island_nyoro_appearance_data.nyoro_appearances.add(nyoroAppearanceData);
			} else {
				//アイテムを落とさないにょろを一体探し、報酬を変更する
				for (NyoroAppearance nyoroAppearance : gameData.userData.island_nyoro_appearance_data.nyoro_appearances) {
					//既に、アイテムを落とすようになっているにょろりんは除外
					if (dropsSomething(nyoroAppearance)) {
						continue;
					}

					//box_typeを変更
					nyoroAppearance.random_box_type = NyoroBoxSetHolder.INSTANCE.getRandomBoxType();
					// Only one nyoro is changed; if every nyoro already carries a box, nothing
					// changes.
					break;
				}
			}
		}

		//マンドリルを1回だけ確定出現させる
		if (!gameData.userData.island_nyoro_appearance_data.has_received_first_mandril_reward) {
			// If no nyoro carries a box, no mandril appears and the flag stays unset, so the next
			// spawn tries again.
			for (NyoroAppearance nyoroAppearance : gameData.userData.island_nyoro_appearance_data.nyoro_appearances) {
				//アイテムを落とさないにょろりんは除外
				if (!dropsSomething(nyoroAppearance)) {
					continue;
				}

				//マンドリルを確定で落とすようにする
				nyoroAppearance.random_box_type = MANDRIL_BOX_TYPE;
				break;
			}
		}

		gameData.sessionData.isModifySaveData = true;
	}

	/**
	 * Sets has_received_first_mandril_reward only once a mandril carrier in the current set has
	 * been swept; an unswept mandril leaves it unset, so another mandril is forced next spawn.
	 */
	private static void checkFirstMandrilReward(GameData gameData) {
		if (!gameData.userData.island_nyoro_appearance_data.has_received_first_mandril_reward) {
			for (NyoroAppearance obj : gameData.userData.island_nyoro_appearance_data.nyoro_appearances) {
				if (obj.random_box_type == MANDRIL_BOX_TYPE && obj.is_sweeped) {
					gameData.userData.island_nyoro_appearance_data.has_received_first_mandril_reward = true;
					break;
				}
			}
		}
	}

	/**
	 * Builds the grid where true means placeable. A cell is excluded when i + j > 12 and i - j
	 * lies in -1..3. For example, i=7, j=7 (sum 14, difference 0) is excluded, while i=10, j=5
	 * (difference 5) stays placeable.
	 */
	private static boolean[][] createInitializedPlaceableMap() {
		boolean[][] placeableMap = new boolean[APPEARABLE_AREA_SIZE - 1][APPEARABLE_AREA_SIZE - 1];
		int arrays = placeableMap.length;
		for (int i = 0; i < arrays; i++) {
			for (int j = 0; j < arrays; j++) {
				// 登れないエリアには配置しない
				boolean isNotAscendable = (i + j > 12 && -1 <= i - j && i - j <= 3);
				if (!isNotAscendable) {
					placeableMap[j][i] = true;
				}
			}
		}
		return placeableMap;
	}

	/**
	 * Picks a random free cell and blocks it and its neighbours so later calls on the same map
	 * cannot overlap. It then returns island coordinates {x, y}.
	 */
	private static int[] generateNyoroPosition(GameData gameData, boolean[][] placeableMap) {
		IntArray placeableLocationRawDataList = new IntArray();
		int arrays = placeableMap.length;
		for (int j = 0; j < arrays; j++) {
			for (int i = 0; i < arrays; i++) {
				//設置可能場所を検索する
				if (placeableMap[j][i]) {
					//設置可能ならここへに出現可能
					int rawData = j * APPEARABLE_AREA_SIZE + i;
					placeableLocationRawDataList.add(rawData);
				}
			}
		}

		//設置可能場所からランダムでにょろにょろを設置する場所を出す
		int randomLocationRawData = placeableLocationRawDataList.random();

		//重ならないように周囲のエリアへの設置を許可しない
		int nyoroRawX = randomLocationRawData % APPEARABLE_AREA_SIZE;
		// For raw 27 (y=2, x=3 encoded as 2 * 12 + 3), this gives x = 27 % 12 = 3 and y = 27 / 12
		// = 2.
		int nyoroRawY = randomLocationRawData / APPEARABLE_AREA_SIZE;
		int nyoroTopRawY = nyoroRawY + NYORO_SIZE - 1;
		int nyoroTopRawX = nyoroRawX + NYORO_SIZE - 1;

		// For x=3, y=2 this clears rows 1..3 and columns 2..4, and the method returns island (62,
		// 73).
		for (int j = nyoroTopRawY; j > nyoroRawY - NYORO_SIZE; j--) {
			for (int i = nyoroTopRawX; i > nyoroRawX - NYORO_SIZE; i--) {
				// At the grid edge, index -1 or 11 throws; each cell has its own try, so the rest
				// of the square is still cleared.
				try {
					placeableMap[j][i] = false;
				} catch (ArrayIndexOutOfBoundsException e) {
					//IGNORE
				}
			}
		}

		//島の座標に変換する
		int nyoroX = BAROMETER_X - nyoroRawX;
		int nyoroY = BAROMETER_Y - nyoroRawY;

		return new int[] { nyoroX, nyoroY };
	}

	private static NyoroAppearance createNyoroAppearanceData(int[] newNyoroPosition, boolean dropsSomething) {
		NyoroAppearance nyoroAppearanceData = new NyoroAppearance();

		nyoroAppearanceData.x = newNyoroPosition[0];
		nyoroAppearanceData.y = newNyoroPosition[1];

		//箱を持っているかチェック
		if (dropsSomething) {
			nyoroAppearanceData.random_box_type = NyoroBoxSetHolder.INSTANCE.getRandomBoxType();
		} else {
			// -1 matches none of the drops* checks, so this nyoro yields no reward.
			nyoroAppearanceData.random_box_type = -1;
		}

		nyoroAppearanceData.is_sweeped = false;

		return nyoroAppearanceData;
	}

	/**
	 * Rewards are not drawn here but later, in createSweepedNyoroRewards.
	 */
	public static void sweepNyoroNyoro(GameData gameData, NyoroAppearance nyoroAppearance) {
		//掃除フラグを立てる。
		nyoroAppearance.is_sweeped = true;

		Logger.debug("sweeped nyoro[random_box_type=" + nyoroAppearance.random_box_type + "]");
	}

	public static boolean hasSweepedAllNyorosOfLastRain(GameData gameData) {
		for (NyoroAppearance nyoroAppearance : gameData.userData.island_nyoro_appearance_data.nyoro_appearances) {
			//表示されている、にょろにょろが１つでも未処理であればfalseを返す
			if (!nyoroAppearance.is_sweeped)
				return false;
		}
		return true;
	}

	public static boolean hasNotSweepedEvenOneNyoroOfLastRain(GameData gameData) {
		for (NyoroAppearance nyoroAppearance : gameData.userData.island_nyoro_appearance_data.nyoro_appearances) {
			//掃除済みのにょろにょろが１つでもあれば、falseを返す。
			if (nyoroAppearance.is_sweeped)
				return false;
		}
		// Both this and hasSweepedAllNyorosOfLastRain return true for an empty set.
		return true;
	}

	/**
	 * Results go into an ObjectSet, so rewards equal under its equality are kept once. Each draw
	 * updates old_table_type, so even within this loop the next draw skips the table used just
	 * before.
	 */
	public static ObjectSet<NyoroBoxReward> createSweepedNyoroRewards(GameData gameData) {
		ObjectSet<NyoroBoxReward> nyoroBoxRewards = new ObjectSet<NyoroBoxReward>();

		for (NyoroAppearance nyoroAppearance : gameData.userData.island_nyoro_appearance_data.nyoro_appearances) {
			//フラグ判定
			NyoroBoxReward nyoroBoxReward = createNyoroReward(gameData, nyoroAppearance);
			if (nyoroBoxReward != null)
				nyoroBoxRewards.add(nyoroBoxReward);
		}

		return nyoroBoxRewards;
	}

	private static NyoroBoxReward createNyoroReward(GameData gameData, NyoroAppearance nyoroAppearance) {
		NyoroBoxReward nyoroboxReward = null;
		//にょろにょろが表示されているかチェック
		if (gameData.userData.island_nyoro_appearance_data.nyoro_appearances.contains(nyoroAppearance)) {
			//掃除済みかどうか
			if (nyoroAppearance.is_sweeped) {
				//箱を持っているかどうか
				if (dropsSomething(nyoroAppearance)) {
					if (dropsMandril(nyoroAppearance)) {
						nyoroboxReward = new NyoroBoxReward();
						// Mandril carriers get this fixed reward without any table draw.
						nyoroboxReward.reward_value = 1;
						nyoroboxReward.reward_type = 5;
						nyoroboxReward.reward_code = 11101;
					} else {
						//箱の中のレアアイテムの有無からnyoroboxRewardを生成
						boolean hasRareItem = dropsRareItem(nyoroAppearance);
						// Type 2 carriers draw from the rare tables, and type 1 carriers from the
						// others.
						com.badlogic.gdx.utils.Array<NyoroBoxTable> tables = NyoroBoxTableHolder.INSTANCE.findByRare(hasRareItem);

						//前回のテーブルは抽選対象から外す
						int oldTableType = gameData.userData.island_nyoro_appearance_data.old_table_type;
						// Drops the previous draw's table type from the candidates; old_table_type
						// persists in user data, so this also spans spawns.
						removeOldTable(tables, oldTableType);

						//抽選
						NyoroBoxTable currentTable = randomTable(tables);

						nyoroboxReward = randomBoxReward(currentTable.table_type);
						Logger.debug("nyoroboxReward:id=" + nyoroboxReward.id + "/tableType=" + nyoroboxReward.teble_type + "/old tableType=" + oldTableType + "/rare=" + hasRareItem);
						gameData.userData.island_nyoro_appearance_data.old_table_type = nyoroboxReward.teble_type;
					}
				}
			}
		}
		return nyoroboxReward;
	}

	public static boolean dropsSomething(NyoroAppearance nyoroAppearance) {
		// Only box types 1, 2 and the mandril type count; -1 and any other value do not.
		return dropsNormalItem(nyoroAppearance) || dropsRareItem(nyoroAppearance);
	}

	public static boolean dropsNormalItem(NyoroAppearance nyoroAppearance) {
		return nyoroAppearance.random_box_type == 1;
	}

	public static boolean dropsRareItem(NyoroAppearance nyoroAppearance) {
		return nyoroAppearance.random_box_type == 2 || dropsMandril(nyoroAppearance);
	}

	private static boolean dropsMandril(NyoroAppearance nyoroAppearance) {
		return nyoroAppearance.random_box_type == MANDRIL_BOX_TYPE;
	}

	/**
	 *	指定のナンバーのnyoro_box_rewardsのリストからランダムに1つ返す
	 * @param containedTableNumber nyoroboxtableのテーブルナンバー
	 * @return nyoroboxReward
	 */
	protected static NyoroBoxReward randomBoxReward(int containedTableNumber) {
		//テーブルから該当項目抽出
		com.badlogic.gdx.utils.Array<NyoroBoxReward> nyoroboxRewards = NyoroBoxRewardHolder.INSTANCE.findByTableType(containedTableNumber);
		//項目のamountの合計を出す
		int total = 0;
		// Weighted draw with reward_amount as weight. With weights 3, 5 and 2 the total is 10; a
		// roll of 6 passes the first entry (6 > 3, leaving 3) and picks the second (3 <= 5).
		for (NyoroBoxReward nyoroboxReward : nyoroboxRewards)
			total += nyoroboxReward.reward_amount;

		//抽選
		int randomSeed = MathUtils.random(1, total);
		// MathUtils.random(1, total) includes both ends, so with positive weights every roll lands
		// on one entry.
		for (NyoroBoxReward nyoroboxReward : nyoroboxRewards) {
			if (randomSeed <= nyoroboxReward.reward_amount)
				return nyoroboxReward;
			randomSeed -= nyoroboxReward.reward_amount;
		}

		//ハズレ対策
		return nyoroboxRewards.first();
	}

	/**
	 * nyoroboxtablesのリストからランダムに1つ返す
	 * @param nyoroboxTables の配列
	 * @return nyoroboxtable
	 */
	protected static NyoroBoxTable randomTable(com.badlogic.gdx.utils.Array<NyoroBoxTable> nyoroboxTables) {
		//項目のamountの合計を出す
		int total = 0;
		// Same weighted draw as randomBoxReward with table_amount as weight; a table removed by
		// removeOldTable adds nothing to the total.
		for (NyoroBoxTable nyoroboxTable : nyoroboxTables)
			total += nyoroboxTable.table_amount;

		//抽選
		int randomSeed = MathUtils.random(1, total);
		for (NyoroBoxTable nyoroboxTable : nyoroboxTables) {
			if (randomSeed <= nyoroboxTable.table_amount)
				return nyoroboxTable;
			randomSeed -= nyoroboxTable.table_amount;
		}

		//ハズレ対策
		return nyoroboxTables.first();
	}

	/**
	 * 抽選前の対象から前回のアイテムを抜く
	 * @param nyoroboxTables 抽選対象のテーブル
	 * @param oldType 抜くテーブルのtableType
	 */
	protected static void removeOldTable(com.badlogic.gdx.utils.Array<NyoroBoxTable> nyoroboxTables, int oldType) {
		// Removes only the first match and stops, so removeIndex shifting later elements down
		// never skips one.
		for (int cnt = 0; cnt < nyoroboxTables.size; cnt++) {
			NyoroBoxTable item = nyoroboxTables.get(cnt);
			if (item.table_type == oldType) {
				nyoroboxTables.removeIndex(cnt);
				Logger.debug("oldId:" + item.id + "は対象から削除");
				break;
			}
		}
	}

	/**
	 *
	 * @param gameData
	 * @param rewards このメソッドの呼び出しに先立ってrewardは重複が排除されている想定で処理される
	 */
	public static void receiveNyoroBoxRewards(GameData gameData, ObjectSet<NyoroBoxReward> rewards) {
		//報酬受け取り済みフラグを確認
		if (gameData.userData.island_nyoro_appearance_data.received_current_nyoro_rewards)
			throw new IllegalStateException("すでに現在出ているにょろにょろの忘れ物報酬は受け取っている。");

		//報酬を付与
		for (NyoroBoxReward nyoroBoxReward : rewards)
			receiveReward(gameData, nyoroBoxReward);

		//報酬受け取り済みフラグを立て
		gameData.userData.island_nyoro_appearance_data.received_current_nyoro_rewards = true;
		// The flag set above makes any second call throw until makeNyoroNyoroAppear clears it.
		gameData.sessionData.isModifySaveData = true;
	}

	/**
	 * Builds one notice per reward for InfoManager.addLocalInfoData. XP, shell, ruby and ticket
	 * use fixed localized text; the other types look up reward_code in item, shop, home or home
	 * background data for the name.
	 */
	private static void receiveReward(GameData gameData, NyoroBoxReward nyoroBoxReward) {
		//infoDataを作成
		InfoData infoData = new InfoData();
		infoData.id = "nyoro_box";
		infoData.type = InfoData.Type.NYORO_BOX;

		// Stays empty if reward_type matches no case, and rewardType then keeps its default.
		String itemName = "";
		switch (nyoroBoxReward.reward_type) {
		case 2:
			infoData.rewardType = InfoData.RewardType.XP;
			itemName = LocalizeHolder.INSTANCE.getText("in_xp");
			break;
		case 3:
			infoData.rewardType = InfoData.RewardType.SHELL;
			itemName = LocalizeHolder.INSTANCE.getText("in_shell");
			break;
		case 4:
			infoData.rewardType = InfoData.RewardType.RUBY;
			itemName = LocalizeHolder.INSTANCE.getText("in_ruby");
			break;
		case 5:
			infoData.rewardType = InfoData.RewardType.ITEM;
			itemName = ItemHolder.INSTANCE.findById(nyoroBoxReward.reward_code).getName(gameData.sessionData.lang);
			break;
		case 6:
			infoData.rewardType = InfoData.RewardType.DECO;
			itemName = ShopHolder.INSTANCE.findById(nyoroBoxReward.reward_code).getName(gameData.sessionData.lang);
			break;
		case 7:
			infoData.rewardType = InfoData.RewardType.EXPANSION;
			itemName = ItemHolder.INSTANCE.findById(nyoroBoxReward.reward_code).getName(gameData.sessionData.lang);
			break;
		case 8:
			infoData.rewardType = InfoData.RewardType.DINNER;
			itemName = ItemHolder.INSTANCE.findById(nyoroBoxReward.reward_code).getName(gameData.sessionData.lang);
			break;
		case 11:
			infoData.rewardType = InfoData.RewardType.ROULETTE_TICKET;
			itemName = LocalizeHolder.INSTANCE.getText("in_ticket");
			break;
		case 12:
			infoData.rewardType = InfoData.RewardType.MATERIAL;
			itemName = ItemHolder.INSTANCE.findById(nyoroBoxReward.reward_code).getName(gameData.sessionData.lang);
			break;
		case 13:
			infoData.rewardType = InfoData.RewardType.HOME_DECO;
			itemName = HomeHolder.INSTANCE.findById(nyoroBoxReward.reward_code).getName(gameData.sessionData.lang);
			break;
		case 14:
			infoData.rewardType = InfoData.RewardType.HOME_BG_DECO;
			itemName = HomeBgHolder.INSTANCE.findById(nyoroBoxReward.reward_code).getName(gameData.sessionData.lang);
			break;
		}

		infoData.rewardId = nyoroBoxReward.reward_code;
		infoData.rewardCount = nyoroBoxReward.reward_value;
		// The note embeds the item name; the title takes an empty argument.
		infoData.title = LocalizeHolder.INSTANCE.getText("nyorobox_text3", "");
		infoData.note = LocalizeHolder.INSTANCE.getText("nyorobox_text4", itemName);

		//ローカルのお知らせに追加
		InfoManager.addLocalInfoData(gameData, infoData);
	}

	/**
	 * True from receiveNyoroBoxRewards until the next makeNyoroNyoroAppear resets it.
	 */
	public static boolean hasReceivedCurrentNyoroReward(GameData gameData) {
		return gameData.userData.island_nyoro_appearance_data.received_current_nyoro_rewards;
	}
}
