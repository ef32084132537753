/*
 * Keeps the player's room-decoration save data: it loads the data from the server, builds a
 * default layout when none exists, repairs loaded data, and edits placements and stock counts.
 * fetch posts a request, then inflates and parses the reply on the game thread. An empty payload
 * goes to initHomeData; otherwise the parsed data goes through patch201 before the success
 * callback. Placed items live in per-room grids indexed [y][x] (deco and floor) plus a bg_deco
 * map. Unplaced stock lives in count maps, which the two nested storage classes combine with
 * placements into held totals. Mutating methods mark sessionData.isModifySaveData.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.IntSet;
import com.quatera.moo.api.ApiConstants;
import com.quatera.moo.api.user.HomeData;
import com.quatera.moo.api.user.model.HomeDataReq;
import com.quatera.moo.api.user.model.HomeDataRes;
import com.quatera.moo.constant.StoryId;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.HomeRoomData;
import com.quatera.moo.entity.HomeTileData;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.entity.staticdata.CreateDeco;
import com.quatera.moo.entity.staticdata.CreateDecoHolder;
import com.quatera.moo.entity.staticdata.Home;
import com.quatera.moo.entity.staticdata.HomeBg;
import com.quatera.moo.entity.staticdata.HomeBgHolder;
import com.quatera.moo.entity.staticdata.HomeHolder;
import com.quatera.moo.entity.staticdata.RoomBgSet;
import com.quatera.moo.entity.staticdata.RoomBgSetHolder;
import com.quatera.moo.entity.staticdata.RoomDecoSet;
import com.quatera.moo.entity.staticdata.RoomDecoSetHolder;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.home_storage.model.HomeDecoModel;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.zip.DataFormatException;

public class HomeDataManager {
	public static void fetch(RootStage rootStage, Runnable onSuccess, Runnable onFailure) {
		HomeDataReq homeDataReq = new HomeDataReq();
		homeDataReq.code = rootStage.gameData.localSaveData.code;
		// The request carries the locally saved code and the session. Inside the anonymous class,
		// onSuccess and onFailure as plain names still resolve to the Runnable parameters, because
		// a variable and a method may share a name.
		HomeData homeData = new HomeData("https://game.example/c/user/homedata", homeDataReq, rootStage.gameData.sessionData) {
			@Override
			public void onSuccess(HomeDataRes homeDataRes) {
				super.onSuccess(homeDataRes);
				// The response callback hands the work to the game thread, so that gameData is
				// replaced and the caller's callbacks run on that thread.
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						try {
							// A reply that fails to inflate or decode ends in onFailure instead of
							// onSuccess, and gameData.homeData is left as it was.
							byte[] b = ZlibUtils.inflate(homeDataRes.homeData);
							String jsonHomeData = new String(b, ApiConstants.UTF8);
							// An empty decompressed payload means the user has no saved home yet,
							// so a default home is built instead of parsed.
							if (jsonHomeData.isEmpty()) {
								HomeDataManager.initHomeData(rootStage.gameData);
							} else {
								rootStage.gameData.homeData = rootStage.saveDataManager.homeDataFromJson(jsonHomeData);
								// Every parsed save passes through the repair step; it marks the
								// save as modified only when it changed something.
								HomeDataManager.patch201(rootStage.gameData.sessionData, rootStage.gameData.homeData);
							}
							onSuccess.run();
						} catch (DataFormatException | IOException e) {
							Logger.debug("parse error homeData:", e);
							onFailure.run();
						}
					}
				});
			}

			@Override
			public void onFailure(final int status, final byte[] response) {
				// Server or network failures only forward to the caller's failure callback, and no
				// home data is touched.
				super.onFailure(status, response);
				onFailure.run();
			}
		};
		rootStage.connectionManager.post(homeData);
	}

	/**
	 * Replaces gameData.homeData with a fresh object holding room 1, laid out from the static room
	 * sets. It also stocks default storage counts and fills default collection flags, so any
	 * earlier home data is discarded.
	 */
	public static void initHomeData(GameData gameData) {
		Logger.debug("内装データ新規作成");
		gameData.homeData = new com.quatera.moo.entity.HomeData();
		final int LIVING_ROOM_ID = 1;
		gameData.homeData.rooms.put(LIVING_ROOM_ID, new HomeRoomData(LIVING_ROOM_ID));

		HomeRoomData room = gameData.homeData.rooms.get(LIVING_ROOM_ID);

		{
			Array<RoomDecoSet> items = RoomDecoSetHolder.INSTANCE.findByRoomId(LIVING_ROOM_ID);
			for (RoomDecoSet deco : items) {
				Home home = HomeHolder.INSTANCE.findById(deco.home_id);
				if (home != null) {
					HomeTileData td = new HomeTileData();
					td.id = deco.home_id;
					td.x = deco.x_position;
					td.y = deco.y_position;
					if (deco.flip_flag == 1) {
						td.is_flip = true;
					}
					if (home.tab_number != 5) {
						// Grids are indexed row first, so a set at x_position 3 and y_position 1
						// lands in deco[1][3]. Items whose tab number is 5 go to the floor grid
						// instead.
						room.deco[td.y][td.x] = td;
					} else {
						room.floor[td.y][td.x] = td;
					}
				} else {
					// A set that references a missing home id is logged and skipped, so the rest
					// of the layout is still built.
					Logger.debug("[ERROR] init homedata/not found home_id=" + deco.home_id);
				}
			}
		}
		{
			Array<RoomBgSet> items = RoomBgSetHolder.INSTANCE.findByRoomId(LIVING_ROOM_ID);
			for (RoomBgSet bg : items) {
				// bg_deco maps each background set id to the background placed in that slot.
				room.bg_deco.put(bg.id, bg.home_bg_id);
			}
		}

		{//初回所持アイテム
			int[] default_home_item = SettingHolder.INSTANCE.getSetting().default_home_item;
			for (int i = 0; i < default_home_item.length; i++) {
				int homeId = default_home_item[i];
				// default_home_item_amount is read with the same index as default_home_item, so it
				// must be at least as long.
				int num = SettingHolder.INSTANCE.getSetting().default_home_item_amount[i];
				gameData.homeData.home_deco_storage.put(homeId, num);
			}

			// Two fixed background ids are always stocked with one copy each in a new home.
			gameData.homeData.home_bg_storage.put(100101, 1);
			gameData.homeData.home_bg_storage.put(200101, 1);
		}

		//デフォルトのコレクションフラグを埋めておく
		CollectionManager.setDefaultHomeDeco(gameData);
	}

	/** テーブルデコがあるか? */
	public static boolean containsTableDeco(HomeRoomData data) {
		for (HomeTileData[] row : data.deco) {
			for (HomeTileData td : row) {
				// Blocker tiles are ignored, so only real items with tab number 2 count.
				if (td != null && td.blocker == 0) {
					Home home = HomeHolder.INSTANCE.findById(td.id);
					if (home != null && home.tab_number == 2) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/** 卓上デコの反転 */
	public static void flipDesktopDeco(SessionData sessionData, HomeTileData td, int index) {
		sessionData.isModifySaveData = true;
		// An index of -1 selects the big child slot; any other index selects a small slot. A slot
		// flips only when it holds an id above zero, but the save is marked modified either way.
		if (index == -1) {
			if (td.child_big_id > 0) {
				td.child_big_flip = !td.child_big_flip;
			}
		} else {
			if (td.child_small_id[index] > 0) {
				td.child_small_flip[index] = !td.child_small_flip[index];
			}
		}
	}

	public static void updateRoomBg(SessionData sessionData, HomeRoomData data, int bgType, Integer homeBgId) {
		sessionData.isModifySaveData = true;
		// A null id empties the background slot by removing its key, rather than storing a
		// placeholder.
		if (homeBgId == null) {
			data.bg_deco.remove(bgType);
		} else {
			data.bg_deco.put(bgType, homeBgId);
		}
	}

	/** 卓上デコの配置 */
	public static void deployDesktopDeco(GameData gameData, HomeTileData homeTileData, int dropIndex, int homeId) {
		gameData.sessionData.isModifySaveData = true;
		// One copy of the dropped item always leaves storage; the clamp in addStorage keeps the
		// count from going below zero.
		HomeDecoStrage.addStorage(gameData, homeId, -1);
		// The big slot and the small slots never hold items together. Placing a big item returns
		// the old big item and every small item to storage and sets the small slots to -1.
		if (dropIndex < 0) {
			if (homeTileData.child_big_id > 0) {
				HomeDecoStrage.addStorage(gameData, homeTileData.child_big_id, 1);
			}
			homeTileData.child_big_id = homeId;
			for (int i = 0; i < homeTileData.child_small_id.length; i++) {
				int smallId = homeTileData.child_small_id[i];
				if (smallId > 0) {
					HomeDecoStrage.addStorage(gameData, smallId, 1);
					homeTileData.child_small_id[i] = -1;
				}
			}
		} else {
			// Placing a small item returns any big item and clears that slot to -1, then returns
			// whatever occupied the target small slot. For example, with big 30 and smalls
			// [31,-1], dropping 40 at index 1 returns 30, leaving big -1 and smalls [31,40].
			if (homeTileData.child_big_id > 0) {
				HomeDecoStrage.addStorage(gameData, homeTileData.child_big_id, 1);
			}
			homeTileData.child_big_id = -1;
			int oldId = homeTileData.child_small_id[dropIndex];
			if (oldId > 0) {
				HomeDecoStrage.addStorage(gameData, oldId, 1);
			}
			homeTileData.child_small_id[dropIndex] = homeId;
		}
	}

	/** 卓上デコの入れ替え */
	public static void swapDesktopDeco(GameData gameData, HomeTileData homeTileData, int dropIndex, int dragIndex) {
		gameData.sessionData.isModifySaveData = true;
		// The id and its flip flag are swapped together so each item keeps its orientation.
		// Storage counts do not change because nothing leaves the tile.
		int wkIndex = homeTileData.child_small_id[dropIndex];
		homeTileData.child_small_id[dropIndex] = homeTileData.child_small_id[dragIndex];
		homeTileData.child_small_id[dragIndex] = wkIndex;

		boolean wkFlip = homeTileData.child_small_flip[dropIndex];
		homeTileData.child_small_flip[dropIndex] = homeTileData.child_small_flip[dragIndex];
		homeTileData.child_small_flip[dragIndex] = wkFlip;
	}

	/** 壁紙の切り替え */
	public static void updateRoomWallPaper(SessionData sessionData, HomeRoomData homeRoomData, int id) {
		sessionData.isModifySaveData = true;
		homeRoomData.wallpaperId = id;
	}

	public static int getNewDecoSize(GameData gameData) {
		// Counts the entries in both new-item collections; an id present in both is counted twice.
		return (gameData.homeData.new_home_deco.size() + gameData.homeData.new_home_bg_deco.size());
	}

	/**
	 * Repairs loaded data in a fixed order. Stored items with tab number 0 are collected and
	 * removed from storage, then blocker tiles are cleared, then main-room tiles of those ids are
	 * removed. Finally each such id is re-placed at its default position. Clearing blockers first
	 * frees cells that would otherwise stop re-placement. The result is the number of distinct ids
	 * found in storage, which is 0 when nothing changed.
	 */
	public static int patch201(final SessionData sessionData, final com.quatera.moo.entity.HomeData homeData) {
		// Only room 1 is repaired.
		HomeRoomData mainRoom = homeData.rooms.get(1);
		IntSet removeResult = new IntSet();

		removeTab0Strage(homeData, removeResult);
		clearBlocker(mainRoom);
		removeTab0Tile(mainRoom, removeResult);
		if (removeResult.size > 0) {
			putTab0Tile(mainRoom, removeResult);
			sessionData.isModifySaveData = true;
			Logger.debug("2.0.1patch - データ修正終了");
		} else {
			Logger.debug("2.0.1patch - データ修正必要なし");
		}

		return removeResult.size;
	}

	private static void removeTab0Strage(final com.quatera.moo.entity.HomeData homeData, final IntSet result) {
		for (Map.Entry<Integer, Integer> e : homeData.home_deco_storage.entrySet()) {
			int homeId = e.getKey();
			Home home = HomeHolder.INSTANCE.findById(homeId);
			if (home != null && home.tab_number == 0) {
				result.add(homeId);
			}
		}
		// Removal happens after the scan over entrySet ends, because removing keys while iterating
		// that view would break the iteration.
		for (int homeId : result.iterator().toArray().toArray()) {
			Logger.debug(String.format("収納から除去:homeId=%d", homeId));
			homeData.home_deco_storage.remove(homeId);
		}
	}

	private static void removeTab0Tile(HomeRoomData mainRoom, IntSet result) {
		// Every tile of a collected id is removed, including duplicates in several cells.
		for (int homeId : result.iterator().toArray().toArray()) {
			for (HomeTileData[] row : mainRoom.deco) {
				for (int x = 0; x < row.length; x++) {
					HomeTileData td = row[x];
					if (td != null && td.id == homeId) {
						Logger.debug(String.format("タイルから除去:homeId=%d/(%d,%d)", homeId, td.x, td.y));
						row[x] = null;
					}
				}
			}
		}
	}

	/**
	 * Drops every blocker tile from both grids, leaving those cells null.
	 */
	public static void clearBlocker(HomeRoomData room) {
		for (HomeTileData[] row : room.deco) {
			for (int x = 0; x < row.length; x++) {
				HomeTileData td = row[x];
				if (td != null && td.blocker != 0) {
					row[x] = null;
				}
			}
		}
		for (HomeTileData[] row : room.floor) {
			for (int x = 0; x < row.length; x++) {
				HomeTileData td = row[x];
				if (td != null && td.blocker != 0) {
					row[x] = null;
				}
			}
		}
	}

	private static void putTab0Tile(HomeRoomData mainRoom, IntSet result) {
		for (int homeId : result.iterator().toArray().toArray()) {
			RoomDecoSet target = null;
			// The first room set entry with a matching home id gives the default position. Ids
			// without an entry, or whose default cell is taken, are not re-placed.
			Array<RoomDecoSet> decosets = RoomDecoSetHolder.INSTANCE.findByRoomId(mainRoom.id);
			for (RoomDecoSet decoSet : decosets) {
				if (decoSet.home_id == homeId) {
					target = decoSet;
					break;
				}
			}
			if (target != null) {
				HomeTileData td = mainRoom.deco[target.y_position][target.x_position];
				if (td == null) {

					Logger.debug("再配置:" + homeId);

					// The re-created tile keeps only id and position; flip and child slots stay at
					// HomeTileData defaults.
					HomeTileData newTile = new HomeTileData();
					newTile.id = homeId;
					newTile.x = target.x_position;
					newTile.y = target.y_position;
					mainRoom.deco[target.y_position][target.x_position] = newTile;
				}
			}

		}
	}

	public static boolean isFinishHomeTutorial(GameData gameData) {
		// The tutorial counts as finished once the home story progress reaches 100 or more.
		return UserDataManager.getStoryProgress(gameData, StoryId.HOME) >= 100;
	}

	public static int getCreateLv(GameData gameData, int create_type_id) {
		return gameData.homeData.home_create_data.categories.get(create_type_id).create_lv;
	}

	public static int getMaxHomeCount(GameData gameData) {
		// Builds the union of ids obtainable from create entries with required_chara_lv at most 4
		// and ids already collected, keeping one set per type. For example, creatable type-1 ids
		// {10,11} and home flags {11,12} make homeSet {10,11,12}, which adds 3. An id in both sets
		// counts once per set.
		IntSet homeSet = new IntSet(512);
		IntSet homeBgSet = new IntSet(512);
		for (CreateDeco createDeco : CreateDecoHolder.INSTANCE.findAll()) {
			if (createDeco.required_chara_lv > 4) continue;
			switch (createDeco.deco_type) {
				case 1:
					homeSet.add(createDeco.deco_id);
					break;
				case 2:
					homeBgSet.add(createDeco.deco_id);
					break;
			}
		}
		for (Integer id : gameData.userData.collection_data.home_flag) {
			homeSet.add(id);
		}
		for (Integer id : gameData.userData.collection_data.home_bg_flag) {
			homeBgSet.add(id);
		}
		return homeSet.size + homeBgSet.size;
	}

	/**
	 * Returns the collection flag set that matches the entry's deco type, or an empty set for any
	 * other type.
	 */
	private static Set<Integer> getCollectionFlagSet(GameData gameData, CreateDeco createDeco) {
		Set<Integer> home_flag;
		switch (createDeco.deco_type) {
			case 1:
				home_flag = gameData.userData.collection_data.home_flag;
				break;
			case 2:
				home_flag = gameData.userData.collection_data.home_bg_flag;
				break;
			default:
				home_flag = Collections.emptySet();
		}
		return home_flag;
	}

	/**
	 * Each create entry adds one when the player holds at least one copy, in storage or placed.
	 * After that, every background with tab number 2 adds one more when held.
	 */
	public static int getOwnHomeCount(GameData gameData) {
		int count = 0;
		for (CreateDeco createDeco : CreateDecoHolder.INSTANCE.findAll()) {
			if (createDeco.deco_type == 1) {
				if (HomeDecoStrage.getAllCount(gameData, createDeco.deco_id) > 0) {
					count++;
				}
			} else if (createDeco.deco_type == 2) {
				if (HomeBgStrage.getAllCount(gameData, createDeco.deco_id) > 0) {
					count++;
				}
			}
		}
		for (HomeBg homeBg : HomeBgHolder.INSTANCE.findByTabNumber(2)) {
			if (HomeBgStrage.getAllCount(gameData, homeBg.id) > 0) {
				count++;
			}
		}
		return count;
	}

	public static IntIntMap countAllRoomDeco(GameData gameData) {
		IntIntMap map = new IntIntMap();
		// One map accumulates across all rooms, so it holds each id's total placed count.
		for (HomeRoomData room : gameData.homeData.rooms.values()) {
			countRoomDeco(room, map);
		}
		return map;
	}

	public static void countRoomDeco(final HomeRoomData roomData, final IntIntMap map) {
		for (HomeTileData[] row : roomData.deco) {
			for (HomeTileData td : row) {
				// Blocker tiles are skipped in both grids, matching what the storage classes count
				// as placed.
				if (td != null && td.blocker == 0) {
					appendTile(map, td);
				}
			}
		}
		for (HomeTileData[] row : roomData.floor) {
			for (HomeTileData td : row) {
				if (td != null && td.blocker == 0) {
					appendTile(map, td);
				}
			}
		}
	}

	private static void appendTile(final IntIntMap map, final HomeTileData td) {
		// A tile counts itself and each occupied child slot. For example, tile 7 with big 30 and
		// smalls [31,-1,31] adds 7:+1, 30:+1 and 31:+2.
		final int val = map.get(td.id, 0);
		map.put(td.id, val + 1);

		if (td.child_big_id > 0) {
			int _val = map.get(td.child_big_id, 0);
			map.put(td.child_big_id, _val + 1);
		}

		for (int smallId : td.child_small_id) {
			if (smallId > 0) {
				map.put(smallId, map.get(smallId, 0) + 1);
			}
		}
	}

	/**
	 * Counts backgrounds: storage holds unplaced copies, and bg_deco values hold placed ones.
	 */
	public static class HomeBgStrage {
		public static void addStorage(final GameData gameData, final int homeBgId, final int add) {
			com.quatera.moo.entity.HomeData homeData = gameData.homeData;

			Integer count = getStorageCount(gameData, homeBgId);
			// The count is clamped at zero, so removing from an empty stock stores 0. The key
			// stays in the map, which means findByTab still lists it.
			count = count + add;
			if (count < 0) {
				count = 0;
			}
			Logger.debug("内装BG収納 " + homeBgId + "/count = " + count);
			homeData.home_bg_storage.put(homeBgId, count);
			gameData.sessionData.isModifySaveData = true;
		}

		public static int getStorageCount(GameData gameData, int homeBgId) {
			Integer count = gameData.homeData.home_bg_storage.get(homeBgId);
			if (count == null) {
				count = 0;
			}
			Logger.debug("内装BG収納 " + homeBgId + "/count = " + count);
			return count;
		}

		/**
		 * Counts how many background slots in one room hold this id.
		 */
		public static int getCount(HomeRoomData homeRoomData, int homeBgId) {
			int count = 0;
			for (Map.Entry<Integer, Integer> e : homeRoomData.bg_deco.entrySet()) {
				if (e.getValue() == homeBgId) count++;
			}
			Logger.debug("内装BG配置" + homeBgId + "/count = " + count);
			return count;
		}

		public static int getAllCount(GameData gameData, int homeBgId) {
			int count = getStorageCount(gameData, homeBgId);
			for (HomeRoomData room : gameData.homeData.rooms.values()) {
				count += getCount(room, homeBgId);
			}
			Logger.debug("内装BGデコ所持" + homeBgId + "/count = " + count);
			return count;
		}

		public static void removeNewDeco(GameData gameData, int id) {
			// Boxing makes this a remove by value; on a List, an int argument would select removal
			// by index.
			gameData.homeData.new_home_bg_deco.remove(Integer.valueOf(id));
			gameData.sessionData.isModifySaveData = true;
		}

		public static Array<HomeBg> findByTab(GameData gameData, int tabNo) {
			// Lists every background whose key is in storage, including those with a stored count
			// of zero, sorted by ascending orders.
			Array<HomeBg> result = new Array<>(HomeBg.class);

			for (Map.Entry<Integer, Integer> row : gameData.homeData.home_bg_storage.entrySet()) {
				HomeBg homeBg = HomeBgHolder.INSTANCE.findById(row.getKey());
				if (homeBg != null && homeBg.tab_number == tabNo) {
					result.add(homeBg);
				}
			}
			result.sort(new Comparator<HomeBg>() {
				@Override
				public int compare(HomeBg o1, HomeBg o2) {
					return o1.orders - o2.orders;
				}
			});
			return result;
		}

	}

	/**
	 * Counts furniture, floor and tabletop items; tabletop items are placed as children of host
	 * tiles rather than as grid tiles.
	 */
	public static class HomeDecoStrage {
		public static void addStorage(final GameData gameData, final int homeId, final int add) {
			com.quatera.moo.entity.HomeData homeData = gameData.homeData;

			Integer count = getStorageCount(gameData, homeId);
			count = count + add;
			if (count < 0) {
				count = 0;
			}
			Logger.debug("内装収納 " + homeId + "/count = " + count);
			homeData.home_deco_storage.put(homeId, count);
			gameData.sessionData.isModifySaveData = true;
		}

		/**
		 * Applies the same delta to every child of a host with tab number 2, so removing a host
		 * can return its children to stock in one call. Other tiles are ignored.
		 */
		public static void addDesktopDecoStorage(final GameData gameData, final HomeTileData td, final int add) {
			Home home = HomeHolder.INSTANCE.findById(td.id);
			if (home != null && home.tab_number == 2) {
				if (td.child_big_id > 0) {
					addStorage(gameData, td.child_big_id, add);
				}
				for (int smallId : td.child_small_id) {
					if (smallId > 0) {
						addStorage(gameData, smallId, add);
					}
				}
			}
		}

		public static int getStorageCount(GameData gameData, int homeId) {
			Integer count = gameData.homeData.home_deco_storage.get(homeId);
			if (count == null) {
				count = 0;
			}
			Logger.debug("内装収納 " + homeId + "/count = " + count);
			return count;
		}

		/**
		 * Which placements count depends on the item's tab number. Items with tab number 4 are
		 * counted in the child slots of non-blocker tab-2 hosts, floor items on the floor grid,
		 * and everything else on the deco grid. For example, a tab-4 id set as big child on one
		 * host and in two small slots on another counts 3.
		 */
		public static int getCount(HomeRoomData homeRoomData, int homeId) {
			int count = 0;
			Home home = HomeHolder.INSTANCE.findById(homeId);
			if (home.tab_number == 4) {//卓上
				for (HomeTileData[] row : homeRoomData.deco) {
					for (HomeTileData tile : row) {
						if (tile != null) {
							Home tileHome = HomeHolder.INSTANCE.findById(tile.id);
							if (tileHome != null && tileHome.tab_number == 2 && tile.blocker == 0) {
								if (tile.child_big_id == homeId) {
									count++;
								}
								for (int smallId : tile.child_small_id) {
									if (smallId == homeId) {
										count++;
									}
								}
							}
						}
					}
				}
			} else if (HomeDecoModel.isFloorDeco(home)) {
				for (HomeTileData[] row : homeRoomData.floor) {
					for (HomeTileData tile : row) {
						if (tile != null) {
							if (tile.id == homeId && tile.blocker == 0) {
								count++;
							}
						}
					}
				}
			} else {//家具
				for (HomeTileData[] row : homeRoomData.deco) {
					for (HomeTileData tile : row) {
						if (tile != null) {
							if (tile.id == homeId && tile.blocker == 0) {
								count++;
							}
						}
					}
				}
			}

			Logger.debug("内装配置" + homeId + "/count = " + count);
			return count;
		}

		public static int getAllCount(GameData gameData, int homeId) {
			// The total held is the stock count plus the count placed in every room.
			int count = getStorageCount(gameData, homeId);
			for (HomeRoomData room : gameData.homeData.rooms.values()) {
				count += getCount(room, homeId);
			}
			Logger.debug("内装デコ所持" + homeId + "/count = " + count);
			return count;
		}

		public static void removeNewDeco(GameData gameData, int id) {
			// Boxed for the same reason as in the background class: removal by value, not index.
			gameData.homeData.new_home_deco.remove(Integer.valueOf(id));
			gameData.sessionData.isModifySaveData = true;
		}

		public static Array<Home> findByTab(GameData gameData, int tabNo) {
			// As with backgrounds, zero-count storage entries are included; the result is sorted
			// by ascending orders.
			Array<Home> result = new Array<>(Home.class);

			for (Map.Entry<Integer, Integer> row : gameData.homeData.home_deco_storage.entrySet()) {
				Home home = HomeHolder.INSTANCE.findById(row.getKey());
				if (home != null && home.tab_number == tabNo) {
					result.add(home);
				}
			}
			result.sort(new Comparator<Home>() {
				@Override
				public int compare(Home o1, Home o2) {
					return o1.orders - o2.orders;
				}
			});
			return result;
		}
	}
}
