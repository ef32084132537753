/*
 * Keeps the player's saved island decoration layouts in step with a game server and applies them
 * to the island's tile grid. A fetch loads the server list once per session. It fills in
 * thumbnails from a local file cache or from a second request, and stores the result in
 * sessionData.nyoroIslandLayoutDatas, where null means "not fetched yet" and blocks saving, lookup
 * and loading. Save, rename and delete each post one request and change the local list or
 * thumbnail cache only in the success handler. Each network callback hands work back through
 * runGameThread before touching game data or the caller's callback. Loading a layout first moves
 * storable decorations into storage, then places the saved tiles back out of storage.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.quatera.moo.api.gardenlayout.GardenLayoutDelete;
import com.quatera.moo.api.gardenlayout.GardenLayoutList;
import com.quatera.moo.api.gardenlayout.GardenLayoutRename;
import com.quatera.moo.api.gardenlayout.GardenLayoutSave;
import com.quatera.moo.api.gardenlayout.GardenLayoutThumbnail;
import com.quatera.moo.api.gardenlayout.model.GardenLayout;
import com.quatera.moo.api.gardenlayout.model.GardenLayoutDeleteReq;
import com.quatera.moo.api.gardenlayout.model.GardenLayoutDeleteRes;
import com.quatera.moo.api.gardenlayout.model.GardenLayoutListReq;
import com.quatera.moo.api.gardenlayout.model.GardenLayoutListRes;
import com.quatera.moo.api.gardenlayout.model.GardenLayoutRenameReq;
import com.quatera.moo.api.gardenlayout.model.GardenLayoutRenameRes;
import com.quatera.moo.api.gardenlayout.model.GardenLayoutSaveReq;
import com.quatera.moo.api.gardenlayout.model.GardenLayoutSaveRes;
import com.quatera.moo.api.gardenlayout.model.GardenLayoutThumbnailReq;
import com.quatera.moo.api.gardenlayout.model.GardenLayoutThumbnailRes;
import com.quatera.moo.api.gardenlayout.model.GardenThumbnail;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.TileUtil;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.nyoro.nyoroLayer.NyoroIslandLayer;

import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.DataFormatException;

public class NyoroIslandLayoutSaveDataManager implements LayoutSaveDataManager<NyoroIslandLayoutSaveDataManager.NyoroIslandLayoutSaveData> {
	/**
	 * Shared single instance; the constructor is private, so this is the only one.
	 */
	public static final NyoroIslandLayoutSaveDataManager INSTANCE = new NyoroIslandLayoutSaveDataManager();

	/**
	 * Frame ids are a contiguous inclusive range from this value to getMaxFrameId, giving six
	 * slots, 100000 through 100005.
	 */
	public static int getMinFrameId() {
		return 100000;
	}

	public static int getMaxFrameId() {
		return 100005;
	}

	private NyoroIslandLayoutSaveDataManager() {
	}

	@Override
	public void fetchLayoutSaveDatas(RootStage stage, final Callback<Void> callback) {
		// Once the list is non-null, later calls succeed at once with no request. A new fetch only
		// happens after the list is reset to null, as initLayoutSavedatas does on a parse error.
		if (hasAlreadyFetchedLayoutSaveDatas(stage.gameData)) {
			callback.onSuccess(null);
		} else {
			GardenLayoutListReq req = new GardenLayoutListReq();
			req.code = stage.gameData.coreData.code;
			final RootStage rootStage = stage;
			GardenLayoutList api = new GardenLayoutList("https://api.game-studio.example/c/garden_layout/list", req, stage.gameData.sessionData) {
				@Override
				public void onSuccess(GardenLayoutListRes listResponse) {
					super.onSuccess(listResponse);
					final GardenLayout[] layouts = listResponse.layouts;
					// Frame ids are extracted in the same order as layouts, and the thumbnail
					// array passed to onSuccess is indexed the same way.
					fetchThumbImage(rootStage, extractFrameIds(layouts), new Callback<GardenThumbnail[]>() {
						@Override
						public void onSuccess(final GardenThumbnail[] thumbnails) {
							// Building the list writes into game data, so it runs on the game
							// thread rather than in the network callback.
							rootStage.environment.runGameThread(new Runnable() {
								@Override
								public void run() {
									try {
										// On a parse error initLayoutSavedatas has already set the
										// list back to null, so a later fetch call will request
										// again.
										initLayoutSavedatas(rootStage.gameData, layouts, thumbnails);
									} catch (IOException | DataFormatException e) {
										callback.onFailure();
										return;
									}
									callback.onSuccess(null);
								}
							});
						}

						@Override
						public void onFailure() {
							// A failed thumbnail request fails the whole fetch and leaves the list
							// null.
							onFailedToFetchLayoutSaveData();
						}
					});
				}

				private int[] extractFrameIds(GardenLayout[] layouts) {
					int[] frameIds = new int[layouts.length];
					for (int i = 0; i < layouts.length; i++) {
						frameIds[i] = layouts[i].frameId;
					}
					return frameIds;
				}

				@Override
				public void onFailure(int status, byte[] response) {
					super.onFailure(status, response);
					onFailedToFetchLayoutSaveData();
				}

				// Shared by the list request failure and the thumbnail failure, so the caller's
				// onFailure always runs on the game thread.
				void onFailedToFetchLayoutSaveData() {
					rootStage.environment.runGameThread(new Runnable() {
						@Override
						public void run() {
							callback.onFailure();
						}
					});
				}
			};
			stage.connectionManager.post(api);
		}
	}

	@Override
	public boolean hasAlreadyFetchedLayoutSaveDatas(GameData gameData) {
		return gameData.sessionData.nyoroIslandLayoutDatas != null;
	}

	/**
	 * Returns, through the callback, an array parallel to frameIds: cached thumbnails are filled
	 * in first and only the missing ids are requested. For example, with frameIds [100000, 100003]
	 * and only 100003 cached, the request asks for [100000] and slot 0 is filled from the
	 * response.
	 */
	static void fetchThumbImage(RootStage rootStage, int[] frameIds, final Callback<GardenThumbnail[]> callback) {
		final GardenThumbnail[] thumbImages = getThumbImageFromCache(rootStage, frameIds);

		int[] uncachedFrameIds = getUncachedImageFrameIds(thumbImages, frameIds);
		// With nothing to request, the callback runs synchronously on the calling thread.
		if (uncachedFrameIds.length == 0) {
			Logger.debug("All layout thumbImages were cached!");
			callback.onSuccess(thumbImages);
		} else {
			Logger.debug("FrameIds whose thumbImage is uncached are " + Arrays.toString(uncachedFrameIds) + ". Start to Request thumbImages of these");
			GardenLayoutThumbnailReq req = new GardenLayoutThumbnailReq();
			req.code = rootStage.gameData.coreData.code;
			req.frameIds = uncachedFrameIds;
			final RootStage rootStage_ = rootStage;
			final int[] frameIds_ = frameIds;
			GardenLayoutThumbnail api = new GardenLayoutThumbnail("https://api.game-studio.example/c/garden_layout/thumbnail", req, rootStage.gameData.sessionData) {
				@Override
				public void onSuccess(final GardenLayoutThumbnailRes response) {
					super.onSuccess(response);
					rootStage_.environment.runGameThread(new Runnable() {
						@Override
						public void run() {
							// Every returned thumbnail is written to the file cache first, so the
							// next fetch finds it without a request.
							cacheFetchedThumbImages(response.thumbnails);

							for (int i = 0; i < frameIds_.length; i++) {
								// Only empty slots are filled, so cached entries are kept. A slot
								// stays null if the response lacks that frame id, and
								// initLayoutSavedatas then skips it.
								if (thumbImages[i] == null) {
									thumbImages[i] = searchByFrameId(response.thumbnails, frameIds_[i]);
								}
							}

							callback.onSuccess(thumbImages);
						}

						private void cacheFetchedThumbImages(GardenThumbnail[] thumbnails) {
							for (GardenThumbnail thumbnail : thumbnails) {
								LayoutSaveUtil.cacheLayoutThumb(rootStage_.environment, thumbnail.thumbnail, getCacheFileName(thumbnail.frameId));
							}
						}

						// Linear search that returns the first thumbnail with a matching frame id,
						// or null.
						private GardenThumbnail searchByFrameId(GardenThumbnail[] gardenThumbs, int frameId) {
							for (GardenThumbnail thumbnail : response.thumbnails) {
								if (thumbnail.frameId == frameId) {
									return thumbnail;
								}
							}
							Logger.debug("Could not find get the thumbnail image of frameId" + frameId);
							return null;
						}

					});
				}

				@Override
				public void onFailure(int status, byte[] response) {
					super.onFailure(status, response);
					rootStage_.environment.runGameThread(new Runnable() {
						@Override
						public void run() {
							callback.onFailure();
						}
					});
				}
			};
			rootStage.connectionManager.post(api);
		}
	}

	/**
	 * A cache hit is wrapped in a GardenThumbnail with code and frameId set, so it has the same
	 * form as a server entry. A miss leaves the slot null.
	 */
	private static GardenThumbnail[] getThumbImageFromCache(RootStage rootStage, int[] frameIds) {
		GardenThumbnail[] result = new GardenThumbnail[frameIds.length];
		for (int i = 0; i < frameIds.length; i++) {
			byte[] layoutThumbImage = LayoutSaveUtil.getLayoutThumbFromCache(rootStage.environment, getCacheFileName(frameIds[i]));
			if (layoutThumbImage != null) {
				GardenThumbnail gardenThumbnail = new GardenThumbnail();
				gardenThumbnail.code = rootStage.gameData.coreData.code;
				gardenThumbnail.frameId = frameIds[i];
				gardenThumbnail.thumbnail = layoutThumbImage;
				result[i] = gardenThumbnail;
			}
		}
		return result;
	}

	/**
	 * Keeps the order of frameIds, so the request lists the missing ids in slot order.
	 */
	private static int[] getUncachedImageFrameIds(GardenThumbnail[] thumbImages, int[] frameIds) {
		IntArray uncachedFrameIds = new IntArray();
		for (int i = 0; i < frameIds.length; i++) {
			if (thumbImages[i] == null) {
				uncachedFrameIds.add(frameIds[i]);
			}
		}
		return uncachedFrameIds.toArray();
	}

	/**
	 * The cache key depends only on the frame id. Fetch, save and delete all use it, so they read,
	 * overwrite and remove the same file.
	 */
	static String getCacheFileName(int frameId) {
		return "nyoroIslandThumbImage" + frameId;
	}

	/**
	 * {@link #fetchLayoutSaveDatas(RootStage, Callback)}の後に呼ばれる
	 */
	static void initLayoutSavedatas(GameData gameData, GardenLayout[] layouts, GardenThumbnail[] thumbnails) throws IOException, DataFormatException {
		// Always starts from a new empty list, replacing whatever was there.
		gameData.sessionData.nyoroIslandLayoutDatas = new Array<>();

		// Each layout is paired with every thumbnail of the same frameId. A layout with no
		// matching thumbnail is left out. Null thumbnail entries from a failed lookup are
		// skipped.
		for (GardenLayout layout : layouts) {
			for (GardenThumbnail thumbnail : thumbnails) {
				if (thumbnail != null && layout.frameId == thumbnail.frameId) {
					NyoroIslandLayoutSaveData layoutData;
					try {
						layoutData = new NyoroIslandLayoutSaveData(layout, thumbnail);
					} catch (IOException | DataFormatException e) {
						Logger.debug("tiledata parse error", e);
						// The partly built list is dropped and set to null so the data counts as
						// not fetched, and the exception goes on to the fetch callback.
						gameData.sessionData.nyoroIslandLayoutDatas = null;
						throw e;
					}
					gameData.sessionData.nyoroIslandLayoutDatas.add(layoutData);
				}
			}
		}

	}

	@Override
	public void saveCurrentLayout(final RootStage rootStage, int frameId, String layoutName, Pixmap pixmap, Callback<NyoroIslandLayoutSaveData> callback) {
		// The success handler edits the fetched list, so saving is refused before any fetch.
		if (hasAlreadyFetchedLayoutSaveDatas(rootStage.gameData) == false) {
			callback.onFailure();
			return;
		}
		final NyoroIslandLayoutSaveData layoutSaveData = createCurrentLayoutSaveData(rootStage.gameData, frameId, layoutName, pixmap);
		// A null byte array from the thumbnail conversion fails the save before any request is
		// sent.
		if (layoutSaveData.etc1BytePixmap == null) {
			callback.onFailure();
			return;
		}

		GardenLayoutSaveReq req = new GardenLayoutSaveReq();
		req.code = rootStage.gameData.coreData.code;
		req.frameId = layoutSaveData.frameId;
		req.name = layoutSaveData.layoutName;
		// landType and squareDeco are always sent as zero for this island.
		req.landType = 0;
		req.squareDeco = 0;
		try {
			// The saved tile set is encoded into the request; an encoding IOException reports
			// failure and sends nothing.
			req.layout = LayoutSaveUtil.encodeTileData(layoutSaveData.savedTiles);
		} catch (IOException e) {
			Logger.debug("tiledata parse error:", e);
			callback.onFailure();
			return;
		}
		req.thumbnail = layoutSaveData.etc1BytePixmap;

		final Callback<NyoroIslandLayoutSaveData> thisCallback = callback;
		GardenLayoutSave api = new GardenLayoutSave("https://api.game-studio.example/c/garden_layout/save", req, rootStage.gameData.sessionData) {
			@Override
			public void onSuccess(GardenLayoutSaveRes response) {
				super.onSuccess(response);
				Callback<NyoroIslandLayoutSaveData> callback = thisCallback;
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						// The local list and the thumbnail cache are updated only after the server
						// accepts the save. Any entry of the same frameId is replaced.
						NyoroIslandLayoutSaveData oldData;
						// getLayoutSaveData returns the first match each time, so the loop removes
						// every entry with this frame id, duplicates included, before the new one
						// is added.
						while ((oldData = NyoroIslandLayoutSaveDataManager.this.getLayoutSaveData(rootStage.gameData, layoutSaveData.frameId)) != null) {
							rootStage.gameData.sessionData.nyoroIslandLayoutDatas.removeValue(oldData, true);
						}
						rootStage.gameData.sessionData.nyoroIslandLayoutDatas.add(layoutSaveData);
						// Overwrites the cached thumbnail so the next fetch shows the image that
						// was just saved.
						LayoutSaveUtil.cacheLayoutThumb(rootStage.environment, layoutSaveData.etc1BytePixmap, getCacheFileName(layoutSaveData.frameId));
						callback.onSuccess(layoutSaveData);
					}
				});
			}

			@Override
			public void onFailure(int status, byte[] response) {
				super.onFailure(status, response);
				Callback<NyoroIslandLayoutSaveData> callback = thisCallback;
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						callback.onFailure();
					}
				});
			}
		};
		rootStage.connectionManager.post(api);
	}

	/**
	 * 現在のレイアウトからレイアウトデータを作成する
	 */
	static NyoroIslandLayoutSaveData createCurrentLayoutSaveData(GameData gameData, int frameId, String layoutName, Pixmap pixmap) {
		// Starts with an empty HashSet of tiles and a null name and pixmap.
		NyoroIslandLayoutSaveData layoutData = new NyoroIslandLayoutSaveData(frameId);
		for (TileData[] tiles : gameData.nyoroIslandTiles) {
			for (TileData tileData : tiles) {
				if (isSaveTargetTile(gameData, tileData)) {
					// A new TileData is stored with item_id and set_time set to zero, so the saved
					// layout holds placement only.
					TileData savedTile = new TileData(tileData);
					savedTile.item_id = 0;
					savedTile.set_time = 0;
					layoutData.savedTiles.add(savedTile);
				}
			}
		}
		// May return null; saveCurrentLayout checks for that before posting.
		layoutData.etc1BytePixmap = LayoutSaveUtil.toFormatedEtc1ByteArray(pixmap);
		layoutData.layoutName = layoutName;
		return layoutData;
	}

	@Override
	public Pixmap createPixmap(NyoroIslandLayoutSaveData layoutSaveData) {
		return LayoutSaveUtil.createPixmap(layoutSaveData.etc1BytePixmap);
	}

	private static boolean isSaveTargetTile(GameData gameData, TileData tileData) {
		// isDecoTile runs first and guarantees findById is non-null, so reading effect is safe.
		// Tiles whose shop effect is 5 are not saved.
		return isDecoTile(tileData) && ShopHolder.INSTANCE.findById(tileData.id).effect != 5;
	}

	private static boolean isDecoTile(TileData tileData) {
		// Null tiles, tiles with a nonzero blocker and ids the shop table does not know all count
		// as non-deco.
		if (tileData != null && tileData.blocker == 0) {
			if (ShopHolder.INSTANCE.findById(tileData.id) != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * レイアウト保存データをロードする（配置できるものは配置して、最後にニョロ島レイヤーをリフレッシュする）
	 *
	 * @return すべての配置可能なアイテムが配置されたらtrue
	 */
	@Override
	public boolean loadLayoutSaveData(RootStage rootStage, FarmScene farmScene, NyoroIslandLayoutSaveData layoutSaveData) {
		// contains with true compares by identity, so only an instance taken from the fetched list
		// is accepted.
		if (rootStage.gameData.sessionData.nyoroIslandLayoutDatas.contains(layoutSaveData, true) == false) {
			throw new IllegalArgumentException("保存されていないレイアウトデータは読み込まない");
		}
		// Clearing the island first raises storage counts, so the decorations just removed can be
		// placed back by putLayoutDataDecos.
		storeAllStorableDecos(rootStage.gameData);
		boolean putAllStorableDecos = putLayoutDataDecos(rootStage, farmScene.nyoroIslandScene.nyoroIslandLayer, layoutSaveData);
		// The layer is refreshed once, after every placement.
		farmScene.nyoroIslandScene.nyoroIslandLayer.refresh();
		return putAllStorableDecos;
	}


	static void storeAllStorableDecos(GameData gameData) {
		for (TileData[] tiles : gameData.nyoroIslandTiles) {
			for (TileData tileData : tiles) {
				if (isStorableDecoTileData(gameData, tileData)) {
					// Storage is credited with one per tile before the tile leaves the grid.
					UserDataManager.addStorage(gameData, tileData.id, 1);
					TileUtil.removeTile(gameData.nyoroIslandTiles, tileData);
					Shop shop = ShopHolder.INSTANCE.findById(tileData.id);
					Logger.debug("強制的に収納へ移動:" + shop.name_ja + ":" + tileData.x + "," + tileData.y);
				}
			}
		}
	}

	/**
	 * 収納へ移動できるデコアイテムか？
	 */
	private static boolean isStorableDecoTileData(GameData gameData, TileData tileData) {
		// Shop effects 5, 11 and 12 stay on the island. The same test in putLayoutDataDecos skips
		// saved tiles with those effects, so those tiles are never placed either.
		if (isDecoTile(tileData)) {
			Shop shop = ShopHolder.INSTANCE.findById(tileData.id);
			switch (shop.effect) {
			case 5:
			case 11:
			case 12:
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * TileDataからデコタイルを作成して、ニョロ島へ配置させる
	 *
	 * @return すべてのデコアイテムが配置されたらtrue
	 */
	private static boolean putLayoutDataDecos(final RootStage rootStage, NyoroIslandLayer nyoroIslandLayer, NyoroIslandLayoutSaveData layoutSaveData) {
		// Copies the set into an Array, so sorting gives a fixed order without touching the saved
		// HashSet.
		Array<TileData> savedTiles = Array.with(layoutSaveData.savedTiles.toArray(new TileData[0]));
		// Orders by x ascending, then y descending for equal x. For example, (2,9), (1,2), (1,5)
		// sorts to (1,5), (1,2), (2,9).
		savedTiles.sort(new Comparator<TileData>() {
			@Override
			public int compare(TileData o1, TileData o2) {
				if (o1.x < o2.x) {
					return -1;
				} else if (o1.x > o2.x) {
					return 1;
				} else {
					if (o1.y <= o2.y) {
						return o1.y < o2.y ? 1 : 0;
					} else {
						return -1;
					}
				}
			}
		});
		boolean putAllStorableDeco = true;
		for (TileData tileData : savedTiles) {
			// Non-storable saved tiles are skipped and do not affect the returned flag.
			if (isStorableDecoTileData(rootStage.gameData, tileData)) {
				// A tile is placed only while storage holds at least one of its id. Otherwise it
				// is left out and the result becomes false, but later tiles are still tried.
				if (UserDataManager.getStorage(rootStage.gameData, tileData.id) >= 1) {
					Logger.debug("put " + tileData.x + "," + tileData.y);
					// Places a new TileData built from the saved one, so the objects in the saved
					// set are not put into the grid.
					TileUtil.putTile(rootStage, rootStage.gameData.nyoroIslandTiles, nyoroIslandLayer, new TileData(tileData));
					// Each placement takes one from storage, so several saved tiles of one id use
					// up the stock in sort order.
					UserDataManager.addStorage(rootStage.gameData, tileData.id, -1);
				} else {
					putAllStorableDeco = false;
				}
			}
		}
		return putAllStorableDeco;
	}

	@Override
	public IntArray getUnlockedFrameIds(GameData gameData) {
		IntArray result = new IntArray();
		// Lists every id in the range whatever gameData holds. The loop already yields ascending
		// order, which sort keeps.
		for (int frameId = getMinFrameId(); frameId <= getMaxFrameId(); frameId++) {
			result.add(frameId);
		}
		result.sort();
		return result;
	}

	/**
	 * 次回空き枠を開けるのに必要なダイヤ数
	 */
	@Override
	public int getUnlockDiaCost() {
		// Read from the settings table on each call.
		return SettingHolder.INSTANCE.getSetting().decolayout_add_storage_ruby;
	}

	@Override
	public void unlockFrame(GameData gameData, int frameId) {
		// Ids outside the range return without charging anything.
		if (frameId < getMinFrameId() || frameId > getMaxFrameId()) {
			return;
		}
		// Rubies are deducted first, then the id is appended to the user's unlocked frame list.
		UserDataManager.addRuby(gameData, -getUnlockDiaCost(), new ApiCause(ApiCause.CauseType.SAVE_LAYOUT, ""));
		gameData.userData.layout_save_data.unlocked_frame_ids.add(frameId);
	}

	@Override
	public IntArray getAllFrameIds(GameData gameData) {
		IntArray result = new IntArray();
		// Ascending by construction: one entry per slot from min to max.
		for (int frameId = getMinFrameId(); frameId <= getMaxFrameId(); frameId++) {
			result.add(frameId);
		}
		return result;
	}

	@Override
	public NyoroIslandLayoutSaveData getLayoutSaveData(GameData gameData, int frameId) {
		// Returns null when the list is not fetched or no entry has the id; otherwise the first
		// match.
		if (hasAlreadyFetchedLayoutSaveDatas(gameData)) {
			for (NyoroIslandLayoutSaveData layoutData : gameData.sessionData.nyoroIslandLayoutDatas) {
				if (layoutData.frameId == frameId) {
					return layoutData;
				}
			}
		}
		return null;
	}


	/**
	 * レイアウトデータの名前を変更する
	 */
	@Override
	public void renameLayoutSaveData(final RootStage rootStage, final int frameId, final String newLayoutName, final LayoutSaveDataManager.Callback<Void> callback) {
		final NyoroIslandLayoutSaveData layoutSaveData = getLayoutSaveData(rootStage.gameData, frameId);
		// Renaming requires a fetched list that holds this frame id.
		if (layoutSaveData == null) {
			throw new IllegalArgumentException("保存されていないレイアウトデータの名前は変更しない");
		}

		GardenLayoutRenameReq req = new GardenLayoutRenameReq();
		req.code = rootStage.gameData.coreData.code;
		req.frameId = frameId;
		req.name = newLayoutName;

		GardenLayoutRename api = new GardenLayoutRename("https://api.game-studio.example/c/garden_layout/rename", req, rootStage.gameData.sessionData) {
			@Override
			public void onSuccess(GardenLayoutRenameRes response) {
				super.onSuccess(response);
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						// The local name changes only after the server accepts it, on the captured
						// instance from the list.
						layoutSaveData.layoutName = newLayoutName;
						callback.onSuccess(null);
					}
				});
			}

			@Override
			public void onFailure(int status, byte[] response) {
				super.onFailure(status, response);
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						callback.onFailure();
					}
				});
			}

		};
		rootStage.connectionManager.post(api);
	}

	@Override
	public void deleteLayoutSaveData(final RootStage rootStage, final NyoroIslandLayoutSaveData layoutSaveData, final LayoutSaveDataManager.Callback<Void> callback) {
		// Identity check, as in loadLayoutSaveData: only an instance from the fetched list can be
		// deleted.
		if (rootStage.gameData.sessionData.nyoroIslandLayoutDatas.contains(layoutSaveData, true) == false) {
			throw new IllegalArgumentException("保存されていないレイアウトデータは消さない");
		}

		GardenLayoutDeleteReq req = new GardenLayoutDeleteReq();
		req.code = rootStage.gameData.coreData.code;
		req.frameId = layoutSaveData.frameId;

		GardenLayoutDelete api = new GardenLayoutDelete("https://api.game-studio.example/c/garden_layout/delete", req, rootStage.gameData.sessionData) {
			@Override
			public void onSuccess(GardenLayoutDeleteRes response) {
				super.onSuccess(response);
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						// The list entry and the cached thumbnail are removed only after the
						// server confirms the delete.
						rootStage.gameData.sessionData.nyoroIslandLayoutDatas.removeValue(layoutSaveData, true);
						LayoutSaveUtil.deleteCachedLayoutThumb(rootStage.environment, getCacheFileName(layoutSaveData.frameId));
						callback.onSuccess(null);
					}
				});
			}

			@Override
			public void onFailure(int status, byte[] response) {
				super.onFailure(status, response);
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						callback.onFailure();
					}
				});
			}

		};
		rootStage.connectionManager.post(api);
	}

	@Override
	public boolean existsCropOnHatake(GameData gameData) {
		for (TileData[] tiles : gameData.nyoroIslandTiles) {
			for (TileData tileData : tiles) {
				// True as soon as any tile has id 10001 and a nonzero item_id; null cells are
				// skipped.
				if (tileData != null && tileData.id == 10001 && tileData.item_id != 0) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public String getHelpUrl(GameData gameData) {
		Lang lang = gameData.sessionData.lang;
		// Japanese selects the Japanese page; every other language gets the English one.
		return lang == Lang.JA ?
			"https://help.game-studio.example/notice/ios/release/web_ja/decolayout.html" :
			"https://help.game-studio.example/notice/ios/release/web_en/decolayout.html";
	}

	/**
	 * One saved slot. frameId and the tile set reference are fixed, while the name and thumbnail
	 * bytes change on rename or save.
	 */
	public static class NyoroIslandLayoutSaveData implements LayoutSaveDataManager.LayoutSaveData {
		public final int frameId;
		public String layoutName;
		public final Set<TileData> savedTiles;
		public byte[] etc1BytePixmap;


		public NyoroIslandLayoutSaveData(int frameId) {
			// Used when capturing the current layout; the caller fills the set, name and pixmap.
			this(frameId, null, new HashSet<TileData>(), null);
		}

		public NyoroIslandLayoutSaveData(GardenLayout gardenLayout, GardenThumbnail gardenThumbnail)
			throws IOException, DataFormatException {
			// Decodes the server's tile data; malformed data throws and is handled by
			// initLayoutSavedatas.
			this(gardenLayout.frameId, gardenLayout.name,
				LayoutSaveUtil.decodeTileData(gardenLayout.layout),
				gardenThumbnail.thumbnail);
		}

		private NyoroIslandLayoutSaveData(int frameId, String layoutName, Set<TileData> savedTiles, byte[] etc1BytePixmap) {
			this.frameId = frameId;
			this.layoutName = layoutName;
			this.savedTiles = savedTiles;
			this.etc1BytePixmap = etc1BytePixmap;
		}

		@Override
		public String getLayoutName() {
			return layoutName;
		}

		@Override
		public int getFrameId() {
			return frameId;
		}
	}
}
