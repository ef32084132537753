/*
 * Manages saved decoration layouts for the valley garden: it fetches the player's saved layouts
 * and their thumbnails from the server, keeps them in the session as a list, and saves, renames,
 * deletes and reapplies them to the farm. Each server call follows one pattern: build a request
 * from the player code, post it through the connection manager, and on success or failure hand
 * work to the game thread before touching session data or calling the caller's callback. A
 * non-null session list marks a completed fetch, and saving, lookup, loading and deleting rely on
 * it. Thumbnails are cached locally per frame id, so a repeated fetch requests only the missing
 * images, and frame unlocking is kept in the user data at a ruby cost per frame.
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
import com.quatera.moo.entity.staticdata.Setting;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.TileUtil;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.farmlayer.FarmLayer;
import com.quatera.moo.scene.farm.farmlayer.SquareDecoLayer;

import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.DataFormatException;

/**
 * Singleton implementation of the layout save interface for the nested save data type; it holds no
 * state of its own, and everything it reads or changes lives in the GameData and RootStage passed
 * in.
 */
public class MoominValleyLayoutSaveDataManager implements LayoutSaveDataManager<MoominValleyLayoutSaveDataManager.MoominValleyLayoutSaveData> {

    public static final MoominValleyLayoutSaveDataManager INSTANCE = new MoominValleyLayoutSaveDataManager();

    private MoominValleyLayoutSaveDataManager() {
    }

    /**
     * Frame count is the free default frames plus the most that can be bought; with
     * decolayout_storage_default 3 and decolayout_add_storage_max 5 this gives 8.
     */
    public static int getAllFrameCount() {
        Setting setting = SettingHolder.INSTANCE.getSetting();
        return setting.decolayout_storage_default + setting.decolayout_add_storage_max;
    }

    /**
     * Frame ids start at 0, so with 8 frames the highest id is 7; getUnlockedFrameIds,
     * getAllFrameIds and the range check in unlockFrame all treat this as an inclusive bound.
     */
    public static int getMaxFrameId() {
        return getAllFrameCount() - 1;
    }

    @Override
    public void fetchLayoutSaveDatas(final RootStage rootStage, final Callback<Void> callback) {
        // When the session list already exists the network is skipped and success is reported at
        // once, so the list is built only once per session unless a decode failure resets it to
        // null.
        if (hasAlreadyFetchedLayoutSaveDatas(rootStage.gameData)) {
            callback.onSuccess(null);
            return;
        }

        GardenLayoutListReq req = new GardenLayoutListReq();
        req.code = rootStage.gameData.coreData.code;

        // The list response carries layouts without images; thumbnails are fetched in a second
        // step keyed by the layouts' frame ids.
        GardenLayoutList api = new GardenLayoutList("https://api.game-server.example/c/garden_layout/list", req, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(final GardenLayoutListRes listResponse) {
                super.onSuccess(listResponse);
                final GardenLayout[] layouts = listResponse.layouts;

                // The session list is built only after both layout data and thumbnails are in
                // hand, so callers never see a list whose entries lack images.
                fetchThumbImage(rootStage, extractFrameIds(layouts), new Callback<GardenThumbnail[]>() {
                    @Override
                    public void onSuccess(final GardenThumbnail[] thumbnails) {
                        rootStage.environment.runGameThread(new Runnable() {
                            @Override
                            public void run() {
                                // Decoding tile data can throw; initLayoutSavedatas then leaves
                                // the list null and the caller gets onFailure instead of a partial
                                // list.
                                try {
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
                        // A thumbnail failure is reported the same way as a list failure, through
                        // the game-thread hop below.
                        onFailedToFetchLayoutSaveData();
                    }
                });
            }

            // Frame ids keep layout order; fetchThumbImage answers with an array aligned index by
            // index to this one.
            private int[] extractFrameIds(GardenLayout[] layouts) {
                int[] frameIds = new int[layouts.length];
                for (int i = 0; i < layouts.length; i++) {
                    frameIds[i] = layouts[i].frameId;
                }
                return frameIds;
            }

            @Override
            public void onFailure(int statusCode, byte[] body) {
                super.onFailure(statusCode, body);
                onFailedToFetchLayoutSaveData();
            }

            // Both failure paths of the list request end here, so the caller's onFailure runs on
            // the game thread.
            void onFailedToFetchLayoutSaveData() {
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
    public boolean hasAlreadyFetchedLayoutSaveDatas(GameData gameData) {
        // Null means not fetched yet or a failed decode; an empty list means the fetch finished
        // and the player has no layouts.
        return gameData.sessionData.moominValleylayoutDatas != null;
    }

    /**
     * Delivers an array parallel to frameIds where slot i holds the thumbnail of frameIds[i], or
     * null if neither cache nor server has it. Example: frameIds [0, 2, 5] with only frame 2
     * cached gives [null, t2, null] from the cache, a request for [0, 5], and slots 0 and 2 filled
     * from the response.
     */
    static void fetchThumbImage(final RootStage rootStage, final int[] frameIds, final Callback<GardenThumbnail[]> callback) {
        final GardenThumbnail[] thumbImages = getThumbImageFromCache(rootStage, frameIds);
        int[] uncachedFrameIds = getUncachedImageFrameIds(thumbImages, frameIds);

        // With every image cached no request is made, and the callback runs directly on the
        // calling thread rather than through runGameThread.
        if (uncachedFrameIds.length == 0) {
            Logger.debug("All layout thumbImages were cached!");
            callback.onSuccess(thumbImages);
            return;
        }

        Logger.debug("FrameIds whose thumbImage is uncached are "
                + Arrays.toString(uncachedFrameIds)
                + ". Start to Request thumbImages of these");

        GardenLayoutThumbnailReq req = new GardenLayoutThumbnailReq();
        req.code = rootStage.gameData.coreData.code;
        // Only the ids that missed the cache are requested.
        req.frameIds = uncachedFrameIds;
        GardenLayoutThumbnail api = new GardenLayoutThumbnail("https://api.game-server.example/c/garden_layout/thumbnail",
                req,
                rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(final GardenLayoutThumbnailRes response) {
                super.onSuccess(response);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // Fetched images are written to the local cache first, so a later fetch
                        // finds them and skips this request.
                        cacheFetchedThumbImages(response.thumbnails);

                        // Only empty slots are filled, so cached images stay in place; a frame the
                        // server did not return stays null and initLayoutSavedatas then leaves
                        // that layout out.
                        for (int i = 0; i < frameIds.length; i++) {
                            if (thumbImages[i] != null) {
                                continue;
                            }
                            thumbImages[i] = searchByFrameId(response.thumbnails, frameIds[i]);
                        }

                        callback.onSuccess(thumbImages);
                    }

                    private void cacheFetchedThumbImages(GardenThumbnail[] thumbnails) {
                        for (GardenThumbnail thumbnail : thumbnails) {
                            LayoutSaveUtil.cacheLayoutThumb(rootStage.environment, thumbnail.thumbnail, getCacheFileName(thumbnail.frameId));
                        }
                    }

                    // Linear scan of the response thumbnails for the first one with this frame id;
                    // null when there is none.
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
            public void onFailure(int statusCode, byte[] body) {
                super.onFailure(statusCode, body);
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
     * Builds a thumbnail object per cached frame, filling code and frame id locally since the
     * cache stores only the image bytes; frames with no cache entry leave their slot null.
     */
    private static GardenThumbnail[] getThumbImageFromCache(RootStage rootStage, int[] frameIds) {
        GardenThumbnail[] result = new GardenThumbnail[frameIds.length];
        for (int i = 0; i < frameIds.length; i++) {
            byte[] layoutThumbImage = LayoutSaveUtil.getLayoutThumbFromCache(rootStage.environment, getCacheFileName(frameIds[i]));
            if (layoutThumbImage == null) {
                continue;
            }

            GardenThumbnail gardenThumbnail = new GardenThumbnail();
            gardenThumbnail.code = rootStage.gameData.coreData.code;
            gardenThumbnail.frameId = frameIds[i];
            gardenThumbnail.thumbnail = layoutThumbImage;

            result[i] = gardenThumbnail;
        }
        return result;
    }

    /**
     * Null slots mark cache misses; ids are collected in frameIds order, so the request is a
     * subsequence of frameIds.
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
     * Cache key per frame, so frame 3 maps to moovalleyThumbImage3; fetch and save write under
     * this key and delete removes it.
     */
    static String getCacheFileName(int frameId) {
        return "moovalleyThumbImage" + frameId;
    }

    /**
     * Replaces the session list and adds one entry for each pair of layout and non-null thumbnail
     * with equal frame ids; a layout with no thumbnail is left out.
     */
    static void initLayoutSavedatas(GameData gameData, GardenLayout[] layouts, GardenThumbnail[] thumbnails) throws IOException, DataFormatException {
        // The list is created before the loop, so the fetched check reports true once this
        // returns, even when no layout matched.
        gameData.sessionData.moominValleylayoutDatas = new Array<>();

        for (GardenLayout layout : layouts) {
            for (GardenThumbnail thumbnail : thumbnails) {
                if (thumbnail != null && layout.frameId == thumbnail.frameId) {
                    MoominValleyLayoutSaveData layoutData;
                    try {
                        layoutData = new MoominValleyLayoutSaveData(layout, thumbnail);
                    } catch (IOException | DataFormatException e) {
                        Logger.debug("tiledata parse error", e);
                        // Setting the list back to null discards entries already added and makes
                        // the fetched check false, so a later fetchLayoutSaveDatas tries again.
                        gameData.sessionData.moominValleylayoutDatas = null;
                        throw e;
                    }
                    gameData.sessionData.moominValleylayoutDatas.add(layoutData);
                }
            }
        }
    }

    @Override
    public void saveCurrentLayout(final RootStage rootStage, final int frameId, final String layoutName, Pixmap pixmap, final Callback<MoominValleyLayoutSaveData> callback) {
        // Saving needs the fetched list, because the success handler swaps this frame's entry
        // inside it.
        if (!hasAlreadyFetchedLayoutSaveDatas(rootStage.gameData)) {
            callback.onFailure();
            return;
        }

        final MoominValleyLayoutSaveData layoutSaveData = createCurrentLayoutSaveData(rootStage.gameData, frameId, layoutName, pixmap);

        // A null thumbnail means the pixmap could not be converted, and no request is sent.
        if (layoutSaveData.etc1BytePixmap == null) {
            callback.onFailure();
            return;
        }

        GardenLayoutSaveReq req = new GardenLayoutSaveReq();
        req.code = rootStage.gameData.coreData.code;
        req.frameId = layoutSaveData.frameId;
        req.name = layoutSaveData.layoutName;
        req.landType = layoutSaveData.landType.landTypeNumber;
        req.squareDeco = layoutSaveData.squareDecoId;
        try {
            // An encoding error ends the save here, before any request is posted.
            req.layout = LayoutSaveUtil.encodeTileData(layoutSaveData.savedTiles);
        } catch (IOException e) {
            Logger.debug("tiledata parse error:", e);
            callback.onFailure();
            return;
        }
        req.thumbnail = layoutSaveData.etc1BytePixmap;
        GardenLayoutSave api = new GardenLayoutSave("https://api.game-server.example/c/garden_layout/save",
                req,
                rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(GardenLayoutSaveRes response) {
                super.onSuccess(response);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        Array<MoominValleyLayoutSaveData> savedDatas = rootStage.gameData.sessionData.moominValleylayoutDatas;
                        // Walks backwards so removeIndex cannot shift entries not yet checked;
                        // every old entry for this frame is removed and the new one appended,
                        // leaving one entry for the frame.
                        for (int i = savedDatas.size - 1; i >= 0; i--) {
                            if (savedDatas.get(i).frameId == layoutSaveData.frameId) {
                                savedDatas.removeIndex(i);
                            }
                        }
                        savedDatas.add(layoutSaveData);
                        // The uploaded thumbnail is cached under the frame's key, so the next
                        // fetch reuses it without asking the server.
                        LayoutSaveUtil.cacheLayoutThumb(rootStage.environment, layoutSaveData.etc1BytePixmap, getCacheFileName(layoutSaveData.frameId));
                        callback.onSuccess(layoutSaveData);
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, byte[] body) {
                super.onFailure(statusCode, body);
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
     * Captures the current farm: the core data bgcolor as land type number, the square deco set on
     * the square expansion, a copy of every save-target tile and the converted thumbnail.
     */
    static MoominValleyLayoutSaveData createCurrentLayoutSaveData(GameData gameData, int frameId, String layoutName, Pixmap pixmap) {
        int squareDecoId = SquareDecoManager.getSquareDeco(gameData, getSquareExpansionId());
        MoominValleyLayoutSaveData layoutData = new MoominValleyLayoutSaveData(frameId, gameData.coreData.bgcolor, squareDecoId);

        for (TileData[] tiles : gameData.tiles) {
            for (TileData tileData : tiles) {
                if (isSaveTargetTile(gameData, tileData)) {
                    // Copies keep the live grid unchanged; item_id and set_time are cleared so
                    // saved tiles carry no item or set time.
                    TileData savedTile = new TileData(tileData);
                    savedTile.item_id = 0;
                    savedTile.set_time = 0;
                    layoutData.savedTiles.add(savedTile);
                }
            }
        }

        // May be null when conversion fails; saveCurrentLayout checks this before sending.
        layoutData.etc1BytePixmap = LayoutSaveUtil.toFormatedEtc1ByteArray(pixmap);

        layoutData.layoutName = layoutName;
        return layoutData;
    }

    private static int getSquareExpansionId() {
        return SquareDecoLayer.getSquareExpanstion().id;
    }

    @Override
    public Pixmap createPixmap(MoominValleyLayoutSaveData layoutSaveData) {
        return LayoutSaveUtil.createPixmap(layoutSaveData.etc1BytePixmap);
    }

    /**
     * A tile is saved when it is a deco tile whose shop entry has an effect other than 5.
     */
    private static boolean isSaveTargetTile(GameData gameData, TileData tileData) {
        if (!isDecoTile(tileData)) {
            return false;
        }

        Shop shop = ShopHolder.INSTANCE.findById(tileData.id);
        if (shop.effect == 5) {
            return false;
        }

        return true;
    }

    /**
     * Null cells, blocker tiles and ids with no shop entry are not deco tiles; passing this check
     * also means the findById calls that follow in isSaveTargetTile and isStorableDecoTileData get
     * a non-null entry.
     */
    private static boolean isDecoTile(TileData tileData) {
        if (tileData == null) {
            return false;
        }

        if (tileData.blocker != 0) {
            return false;
        }

        Shop shop = ShopHolder.INSTANCE.findById(tileData.id);

        if (shop == null) {
            return false;
        }

        return true;
    }

    @Override
    public boolean loadLayoutSaveData(RootStage rootStage, FarmScene farmScene, MoominValleyLayoutSaveData layoutSaveData) {
        // Identity check: only an instance held in the session list is accepted.
        if (!rootStage.gameData.sessionData.moominValleylayoutDatas.contains(layoutSaveData, true)) {
            throw new IllegalArgumentException("保存されていないレイアウトデータは読み込まない");
        }

        // 設置中の収納可能なデコを全て収納へ移動する
        storeAllStorableDecos(rootStage.gameData);

        // 地形が異なっていたら地形をレイアウトデータに合わせる。
        ChangeLandManager.LandType currentLandType = ChangeLandManager.getCurrentLandType(rootStage.gameData);
        ChangeLandManager.LandType targetLandType = layoutSaveData.landType;
        if (currentLandType != targetLandType) {
            ChangeLandManager.changeLand(rootStage.gameData, farmScene, targetLandType, false);
        }

        // デコを読み込む。収納にないデコは読み込まないが、一つでも読み込めなかった時はfalseを返す。
        boolean putAllStorableDecos = putLayoutDataDecos(rootStage, farmScene.farmLayer, layoutSaveData);

        // スクエアデコ設置
        SquareDecoManager.setSquareDeco(rootStage.gameData, getSquareExpansionId(), layoutSaveData.squareDecoId);

        // Redraws the farm and square deco layers after the tile grid and square deco were changed
        // above.
        farmScene.farmLayer.refresh();
        farmScene.farmLayer.squareDecoLayer.refresh(rootStage.gameData);

        farmScene.playFarmBgm(rootStage.gameData);
        return putAllStorableDecos;
    }

    /**
     * Each storable deco on the farm adds one to its storage count and is removed from the tile
     * grid.
     */
    static void storeAllStorableDecos(GameData gameData) {
        for (TileData[] tiles : gameData.tiles) {
            for (TileData tileData : tiles) {
                if (isStorableDecoTileData(gameData, tileData)) {
                    UserDataManager.addStorage(gameData, tileData.id, 1);
                    TileUtil.removeTile(gameData.tiles, tileData);
                    Shop shop = ShopHolder.INSTANCE.findById(tileData.id);
                    Logger.debug("強制的に収納へ移動:" + shop.name_ja + ":" + tileData.x + "," + tileData.y);
                }
            }
        }
    }

    /**
     * Storable means a deco tile whose shop effect is not 5, 11 or 12; tiles with those effects
     * are neither stored on load nor put from a layout.
     */
    private static boolean isStorableDecoTileData(GameData gameData, TileData tileData) {
        if (!isDecoTile(tileData)) {
            return false;
        }

        Shop shop = ShopHolder.INSTANCE.findById(tileData.id);
        switch (shop.effect) {
            case 5:
            case 11:
            case 12:
                return false;
            default:
                return true;
        }
    }

    private static boolean putLayoutDataDecos(RootStage rootStage, FarmLayer farmLayer, MoominValleyLayoutSaveData layoutSaveData) {

        // Copied into an Array so the saved tile set is sorted without being changed.
        Array<TileData> savedTiles = Array.with(layoutSaveData.savedTiles.toArray(new TileData[0]));

        // xの昇順、xが同じならyの降順
        savedTiles.sort(new Comparator<TileData>() {
            @Override
            public int compare(TileData o1, TileData o2) {
                if (o1.x < o2.x) {
                    return -1;
                } else if (o1.x > o2.x) {
                    return 1;
                } else if (o1.y < o2.y) {
                    return 1;
                } else if (o1.y > o2.y) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        boolean putAllStorableDeco = true;

        // A storable tile is placed only if storage holds at least one of its id, and each
        // placement takes one away; with two saved tiles of one id and a single stored copy, the
        // first in sort order is placed and the second skipped.
        for (TileData tileData : savedTiles) {
            if (isStorableDecoTileData(rootStage.gameData, tileData)) {
                if (UserDataManager.getStorage(rootStage.gameData, tileData.id) < 1) {
                    // ストレージにない
                    putAllStorableDeco = false;
                    continue;
                }
                Logger.debug("put " + tileData.x + "," + tileData.y);
                // A fresh copy goes into the grid, so the saved tile stays unchanged and the
                // layout can be loaded again.
                TileUtil.putTile(rootStage, rootStage.gameData.tiles, farmLayer, new TileData(tileData));
                UserDataManager.addStorage(rootStage.gameData, tileData.id, -1);
            }
        }

        return putAllStorableDeco;
    }

    @Override
    public IntArray getUnlockedFrameIds(GameData gameData) {
        checkDefaultOpenFrame(gameData);

        IntArray result = new IntArray();
        for (int frameId = 0; frameId <= getMaxFrameId(); frameId++) {
            if (isUnlockedFrame(gameData, frameId)) {
                result.add(frameId);
            }
        }
        result.sort();
        return result;
    }

    private static boolean isUnlockedFrame(GameData gameData, int frameId) {
        return gameData.userData.layout_save_data.unlocked_frame_ids.contains(frameId);
    }

    private static void checkDefaultOpenFrame(GameData gameData) {
        // Frames 0 to decolayout_storage_default - 1 are free; with a default of 3, ids 0, 1 and 2
        // are added when absent, so none is added twice.
        for (int frameId = 0; frameId < SettingHolder.INSTANCE.getSetting().decolayout_storage_default; frameId++) {
            if (!gameData.userData.layout_save_data.unlocked_frame_ids.contains(frameId)) {
                gameData.userData.layout_save_data.unlocked_frame_ids.add(frameId);
            }
        }
    }

    @Override
    public int getUnlockDiaCost() {
        return SettingHolder.INSTANCE.getSetting().decolayout_add_storage_ruby;
    }

    @Override
    public void unlockFrame(GameData gameData, int frameId) {
        // Ids outside 0..getMaxFrameId return without charging anything.
        if (frameId < 0 || frameId > getMaxFrameId()) {
            return;
        }

        // The ruby cost is taken first, tagged with the layout-save cause, and then the frame id
        // is recorded as unlocked.
        UserDataManager.addRuby(gameData, -getUnlockDiaCost(), new ApiCause(ApiCause.CauseType.SAVE_LAYOUT, ""));

        gameData.userData.layout_save_data.unlocked_frame_ids.add(frameId);
    }

    @Override
    public IntArray getAllFrameIds(GameData gameData) {
        IntArray result = new IntArray();
        for (int frameId = 0; frameId <= getMaxFrameId(); frameId++) {
            result.add(frameId);
        }

        return result;
    }

    @Override
    public MoominValleyLayoutSaveData getLayoutSaveData(GameData gameData, int frameId) {
        if (!hasAlreadyFetchedLayoutSaveDatas(gameData)) {
            return null;
        }

        for (MoominValleyLayoutSaveData saveData : gameData.sessionData.moominValleylayoutDatas) {
            if (saveData.frameId == frameId) {
                return saveData;
            }
        }

        return null;
    }

    @Override
    public void renameLayoutSaveData(final RootStage rootStage, final int frameId, final String newLayoutName, final Callback<Void> callback) {
        // Renaming needs an existing entry for the frame, which also requires a fetched list.
        final MoominValleyLayoutSaveData layoutSaveData = getLayoutSaveData(rootStage.gameData, frameId);
        if (layoutSaveData == null) {
            throw new IllegalArgumentException("保存されていないレイアウトデータの名前は変更しない");
        }

        GardenLayoutRenameReq req = new GardenLayoutRenameReq();
        req.code = rootStage.gameData.coreData.code;
        req.frameId = frameId;
        req.name = newLayoutName;

        GardenLayoutRename api = new GardenLayoutRename("https://api.game-server.example/c/garden_layout/rename", req, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(GardenLayoutRenameRes response) {
                super.onSuccess(response);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // The local name changes only after the server accepts the rename, so a
                        // failure leaves the old name.
                        layoutSaveData.layoutName = newLayoutName;
                        callback.onSuccess(null);
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, byte[] body) {
                super.onFailure(statusCode, body);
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
    public void deleteLayoutSaveData(final RootStage rootStage, final MoominValleyLayoutSaveData layoutSaveData, final Callback<Void> callback) {
        // Identity check: only an instance held in the session list can be deleted.
        if (!rootStage.gameData.sessionData.moominValleylayoutDatas.contains(layoutSaveData, true)) {
            throw new IllegalArgumentException("保存されていないレイアウトデータは消さない");
        }

        GardenLayoutDeleteReq req = new GardenLayoutDeleteReq();
        req.code = rootStage.gameData.coreData.code;
        req.frameId = layoutSaveData.frameId;

        GardenLayoutDelete api = new GardenLayoutDelete("https://api.game-server.example/c/garden_layout/delete", req, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(GardenLayoutDeleteRes response) {
                super.onSuccess(response);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // Removal is by identity; the frame's cached thumbnail is deleted too, so
                        // a later fetch will not reuse it.
                        rootStage.gameData.sessionData.moominValleylayoutDatas.removeValue(layoutSaveData, true);
                        LayoutSaveUtil.deleteCachedLayoutThumb(rootStage.environment, getCacheFileName(layoutSaveData.frameId));
                        callback.onSuccess(null);
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, byte[] body) {
                super.onFailure(statusCode, body);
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
        for (TileData[] tiles : gameData.tiles) {
            for (TileData tileData : tiles) {
                if (tileData != null
                        && tileData.id == 10001
                        && tileData.item_id != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String getHelpUrl(GameData gameData) {
        final Lang lang = gameData.sessionData.lang;
        return (lang == Lang.JA)
                ? "https://help.game-server.example/notice/ios/release/web_ja/decolayout.html"
                : "https://help.game-server.example/notice/ios/release/web_en/decolayout.html";
    }

    /**
     * One saved layout: frame slot, land type, square deco id and tile set fixed at creation, plus
     * a name that rename changes and the thumbnail bytes.
     */
    public static class MoominValleyLayoutSaveData implements LayoutSaveData {
        public final int frameId;
        public final ChangeLandManager.LandType landType;
        public final int squareDecoId;

        public String layoutName;
        public final Set<TileData> savedTiles;
        public byte[] etc1BytePixmap;

        /**
         * Used to capture the current farm: starts with no name, an empty tile set and no
         * thumbnail, which createCurrentLayoutSaveData then fills in.
         */
        public MoominValleyLayoutSaveData(int frameId, int landType, int squareDecoId) {
            this(frameId, landType, squareDecoId, null, new HashSet<TileData>(), null);
        }

        /**
         * Builds an entry from server data; the tile blob is decoded here, so decode errors come
         * out of this constructor.
         */
        public MoominValleyLayoutSaveData(GardenLayout gardenLayout, GardenThumbnail gardenThumbnail) throws IOException, DataFormatException {
            this(gardenLayout.frameId,
                    gardenLayout.landType,
                    gardenLayout.squareDeco,
                    gardenLayout.name,
                    LayoutSaveUtil.decodeTileData(gardenLayout.layout),
                    gardenThumbnail.thumbnail);
        }

        private MoominValleyLayoutSaveData(int frameId, int landType, int squareDecoId, String layoutName, Set<TileData> savedTiles, byte[] etc1BytePixmap) {
            this.frameId = frameId;
            // The land type number is turned into the enum value once, at construction.
            this.landType = ChangeLandManager.LandType.valueOf(landType);
            this.squareDecoId = squareDecoId;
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
