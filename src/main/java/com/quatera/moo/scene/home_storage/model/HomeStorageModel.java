/*
 * Builds the data behind the home storage screen: one tab per tab type, with the debug tab only in
 * debug packages, each holding decoration and background entries. The constructor first creates
 * the tabs and restores the selected one from session data. Next, calcHomeDeco and calcHomeBgDeco
 * merge the stored and placed counts for each id. Each entry is then wrapped in a model whose
 * onRemoveNewIcon lowers its tab's newCount, the shown models are filed into tabs by getTabType,
 * and every tab is sorted. setCurrentTab writes the chosen index back to session data so the next
 * open restores it.
 */
package com.quatera.moo.scene.home_storage.model;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.IntMap;
import com.quatera.moo.entity.HomeRoomData;
import com.quatera.moo.entity.staticdata.Home;
import com.quatera.moo.entity.staticdata.HomeBg;
import com.quatera.moo.entity.staticdata.HomeBgHolder;
import com.quatera.moo.entity.staticdata.HomeHolder;
import com.quatera.moo.framework.PackageType;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.HomeDataManager;
import com.quatera.moo.scene.home_storage.HomeStorageScene;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class HomeStorageModel {
	private RootStage rootStage;
	/**
	 * Keyed by HomeStorageTabType.index, which is the same index getTabType results are looked up
	 * by.
	 */
	public final IntMap<HomeStorageTabModel> tabs = new IntMap<>(5);
	private HomeStorageTabModel currentTab;
	/**
	 * STORAGE and DEPLOY index the two-slot count arrays built by calcHomeDeco and calcHomeBgDeco:
	 * slot 0 is the stored count, slot 1 the placed count.
	 */
	private final int STORAGE = 0;
	private final int DEPLOY = 1;

	public HomeStorageModel(RootStage rootStage, HomeRoomData currentRoom, HomeStorageScene homeStorageScene) {
		this.rootStage = rootStage;

		for (HomeStorageTabModel.HomeStorageTabType type: HomeStorageTabModel.HomeStorageTabType.values()) {
			if (!PackageType.isDebugModePackage() && type == HomeStorageTabModel.HomeStorageTabType.debug) {
				continue;
			}
			HomeStorageTabModel tab = new HomeStorageTabModel(currentRoom, type);
			tabs.put(type.index, tab);
			// If the saved index matches no created tab, for example the debug index in a
			// non-debug package, currentTab stays null.
			if (tab.type.index == rootStage.gameData.sessionData.homeStorageTab) {
				currentTab = tab;
			}
		}

		Array<HomeStorageDecoModel> decoModels = new Array<>();
		for (Map.Entry<Integer, int[]> set : calcHomeDeco(currentRoom, rootStage.gameData.homeData.home_deco_storage).entrySet()) {
			Integer id = set.getKey();
			int own[] = set.getValue();
			Home home = HomeHolder.INSTANCE.findById(id);
			if (home == null) {
				continue;
			}
			// The anonymous subclass keeps the tab's newCount badge in step when an item's new
			// mark is removed after the screen was built.
			decoModels.add(new HomeDecoModel(homeStorageScene, rootStage, own[STORAGE], own[DEPLOY], home) {
				@Override
				public void onRemoveNewIcon() {
					super.onRemoveNewIcon();
					HomeStorageTabModel tab = tabs.get(this.getTabType().index);
					tab.newCount--;
				}
			});
		}

		for (Map.Entry<Integer, int[]> set: calcHomeBgDeco(currentRoom, rootStage.gameData.homeData.home_bg_storage).entrySet()) {
			Integer id = set.getKey();
			int own[] = set.getValue();
			HomeBg homeBg = HomeBgHolder.INSTANCE.findById(id);
			if (homeBg == null) {
				continue;
			}
			// Background counts are adjusted before display, so the model receives shown values
			// rather than the raw stored pair.
			int shownStorage = getShownOwnStorage(own, homeBg, homeStorageScene);
			int shownDeploy = getShownOwnDeploy(own, homeBg, homeStorageScene);
			decoModels.add(new HomeBgDecoModel(homeStorageScene, rootStage, shownStorage, shownDeploy, homeBg) {
				@Override
				public void onRemoveNewIcon() {
					super.onRemoveNewIcon();
					HomeStorageTabModel tab = tabs.get(this.getTabType().index);
					tab.newCount--;
				}
			});
		}

		for (HomeStorageDecoModel decoModel: decoModels) {
			if (!decoModel.isShow()) {
				continue;
			}

			HomeStorageTabModel.HomeStorageTabType tabType = decoModel.getTabType();
			// Models whose tab type is null are kept out of every tab.
			if (tabType != null) {
				HomeStorageTabModel tab = tabs.get(tabType.index);
				tab.items.add(decoModel);

				if (decoModel.isNew(rootStage.gameData)) {
					tab.newCount++;
				}
			}
		}

		//デバッグタブ用
		if (PackageType.isDebugModePackage() && tabs.get(HomeStorageTabModel.HomeStorageTabType.debug.index) != null) {
			debug(homeStorageScene, decoModels);
		}

		for (IntMap.Entry<HomeStorageTabModel> e: tabs) {
			HomeStorageTabModel tab = e.value;
			// Items with ownStorage > 0 are placed before those without. Within each group, items
			// are ordered by getOrders ascending.
			tab.items.sort(new Comparator<HomeStorageDecoModel>() {
				@Override
				public int compare(HomeStorageDecoModel o1, HomeStorageDecoModel o2) {
					if (o1.ownStorage > 0) {
						if (o2.ownStorage > 0) {
							return o1.getOrders() - o2.getOrders();
						} else {
							return -1;
						}
					} else {
						if (o1.ownStorage <= 0) {
							if (o2.ownStorage <= 0) {
								return o1.getOrders() - o2.getOrders();
							} else {
								return 1;
							}
						} else {
							return 0;
						}
					}
				}
			});
		}
	}

	/**
	 * For a tab_number 2 background that matches the room's wallpaperId, or that has id 200101
	 * when wallpaperId is null, one unit is moved from stored to shown-as-placed. For example, own
	 * {2, 0} gives storage 1 and deploy 1.
	 */
	private int getShownOwnStorage(int[] own, HomeBg homeBg, HomeStorageScene homeStorageScene) {
		int ownStorage = own[STORAGE];
		if (homeBg.tab_number == 2) {
			if (homeStorageScene.homeScene.currentRoom.wallpaperId == null) {
				if (homeBg.id == 200101) {
					ownStorage--;
				}
			} else if (homeStorageScene.homeScene.currentRoom.wallpaperId == homeBg.id) {
				ownStorage--;
			}
		}
		return ownStorage;
	}

	private int getShownOwnDeploy(int[] own, HomeBg homeBg, HomeStorageScene homeStorageScene) {
		int ownDeploy = own[DEPLOY];
		if (homeBg.tab_number == 2) {
			if (homeStorageScene.homeScene.currentRoom.wallpaperId == null) {
				if (homeBg.id == 200101) {
					ownDeploy++;
				}
			} else if (homeStorageScene.homeScene.currentRoom.wallpaperId == homeBg.id) {
				ownDeploy++;
			}
		}
		return ownDeploy;
	}

	public HomeStorageTabModel getCurrentTab() {
		return currentTab;
	}

	/**
	 * currentTab must be non-null, since its type index is stored in session data.
	 */
	public void setCurrentTab(HomeStorageTabModel currentTab) {
		this.currentTab = currentTab;
		rootStage.gameData.sessionData.homeStorageTab = currentTab.type.index;
	}

	/**
	 * Ids come from HomeDataManager.countAllRoomDeco, but the placed count is taken from the
	 * current room only. Stored counts are then filled in from storage, adding ids that appear
	 * only there. For example, 2 placed in this room and 3 stored gives {3, 2}, and an id found
	 * only in storage with 4 gives {4, 0}.
	 */
	private Map<Integer, int[]> calcHomeDeco(HomeRoomData currentRoom, Map<Integer, Integer> storage) {
		Map<Integer, int[]> calcMap = new HashMap<>();
		IntIntMap countResult = HomeDataManager.countAllRoomDeco(rootStage.gameData);
		for (IntIntMap.Entry e : countResult) {
			int[] num = new int[2];
			num[DEPLOY] = HomeDataManager.HomeDecoStrage.getCount(currentRoom, e.key);
			calcMap.put(e.key, num);
		}
		for (Map.Entry<Integer, Integer> set : storage.entrySet()) {
			int id = set.getKey();
			int[] own = calcMap.get(id);
			if (own == null) {
				int[] num = new int[2];
				num[STORAGE] = set.getValue();
				calcMap.put(id, num);
			} else {
				own[STORAGE] = set.getValue();
			}
		}

		return calcMap;
	}

	private Map<Integer, int[]> calcHomeBgDeco(HomeRoomData currentRoom, Map<Integer, Integer> storage) {
		Map<Integer, int[]> calcMap = new HashMap<>();
		// bg_deco values are the background ids. Each distinct id gets its placed count computed
		// once, on first sight.
		for (Map.Entry<Integer, Integer> e: currentRoom.bg_deco.entrySet()) {
			int[] own = calcMap.get(e.getValue());
			if (own == null) {
				int[] num = new int[2];
				num[DEPLOY] = HomeDataManager.HomeBgStrage.getCount(currentRoom, e.getValue());
				calcMap.put(e.getValue(), num);
			}
		}
		for (Map.Entry<Integer, Integer> set: storage.entrySet()) {
			int id = set.getKey();
			int[] own = calcMap.get(id);
			if (own == null) {
				int[] num = new int[2];
				num[STORAGE] = set.getValue();
				calcMap.put(id, num);
			} else {
				own[STORAGE] = set.getValue();
			}
		}
		return calcMap;
	}

	/**
	 * Adds to the debug tab one entry, with storage 1 and deploy 0, for every Home and HomeBg of a
	 * recognised type not already among decoModels. It then appends every shown model that has a
	 * tab type.
	 */
	private void debug(HomeStorageScene homeStorageScene, Array<HomeStorageDecoModel> decoModels) {
		HomeStorageTabModel debugTab = tabs.get(HomeStorageTabModel.HomeStorageTabType.debug.index);
		for (Home home: HomeHolder.INSTANCE.findAll()) {
			if (HomeDecoModel.HomeDecoType.valueOf(home) != null) {
				boolean add = true;
				for (HomeStorageDecoModel decoModel: decoModels) {
					if (decoModel instanceof HomeDecoModel) {
						if (home.id == decoModel.getId()) {
							add = false;
							break;
						}
					}
				}
				if (add) {
					debugTab.items.add(new HomeDecoModel(homeStorageScene, rootStage, 1, 0, home));
				}
			}
		}

		for (HomeBg homeBg: HomeBgHolder.INSTANCE.findAll()) {
			if (HomeBgDecoModel.HomeBgDecoType.valueOf(homeBg) != null) {
				boolean add = true;
				for (HomeStorageDecoModel decoModel: decoModels) {
					if (decoModel instanceof HomeBgDecoModel) {
						if (homeBg.id == decoModel.getId()) {
							add = false;
							break;
						}
					}
				}
				if (add) {
					debugTab.items.add(new HomeBgDecoModel(homeStorageScene, rootStage, 1, 0, homeBg));
				}
			}
		}

		for (HomeStorageDecoModel decoModel: decoModels) {
			if (!decoModel.isShow()) {
				continue;
			}

			HomeStorageTabModel.HomeStorageTabType tabType = decoModel.getTabType();
			if (tabType != null) {
				debugTab.items.add(decoModel);
			}
		}
	}

}
