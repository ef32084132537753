/*
 * Decrypts and unpacks downloaded asset archives into encrypted texture atlas files, loads those
 * atlases into rootStage.assetManager, and reports the result once through callback. In normal
 * builds, loadAll copies the session's asset list and starts a worker thread. That thread extracts
 * every archive whose atlas file is missing, then hands the list to load. load takes one asset at
 * a time, queues its atlas, and continues from a LoadingWaiter started on the game thread, so
 * assets load strictly in list order. In a debug package with local assets enabled, DebugLogic
 * loads the assets and the download files are not touched.
 */
package com.quatera.moo.framework.download;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.asset.model.AssetInfo;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PackageType;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.loaders.CryptoTextureAtlasLoader;
import com.quatera.moo.logic.CryptoUtil;
import com.quatera.moo.logic.DebugLogic;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class AssetLoader {
    /**
     * Copy buffer used by decompress, which runs only on the worker thread started by loadAll, one
     * archive after another.
     */
    private final byte[] buffer = new byte[4096];
    private final RootStage rootStage;
    private final Actor actor;
    private final AssetDownloadManager.AssetLoadCallback callback;
    /**
     * Resolved once in the constructor; every download, atlas and output path below is derived
     * from it through AssetDownloadManager.
     */
    private final FileHandle rootDir;

    public AssetLoader(final RootStage rootStage, final Actor actor, final AssetDownloadManager.AssetLoadCallback callback) {
        this.rootStage = rootStage;
        this.actor = actor;
        this.callback = callback;
        this.rootDir = AssetDownloadManager.getRootDirectory(rootStage);
    }

    /**
     * Returns at once in both branches, and the result arrives later through callback. onFailure
     * can come from the worker thread after an extraction error or from the game thread after a
     * load error. onComplete comes from whichever thread finishes the list.
     */
    void loadAll() {
        if (PackageType.isDebugModePackage() && DebugLogic.isLocalAsset()) {
            DebugLogic.loadLocalAsset(rootStage.assetManager);
            // requireNonNull makes a missing ResourceManager instance fail here with a
            // NullPointerException rather than inside the waiter.
            final ResourceManager.LoadingWaiter waiter = Objects.requireNonNull(ResourceManager.INSTANCE).new LoadingWaiter() {
                @Override
                public void onLoad() {
                    callback.onComplete();
                }
            };
            rootStage.environment.runGameThread(new Runnable() {
                @Override
                public void run() {
                    waiter.waitWith(actor);
                }
            });
        } else {
            // The copy lets load remove entries as it consumes them without changing
            // sessionData.assetInfoList, which AssetValidator clears and refills.
            final Array<AssetInfo> assetInfoList = new Array<>(this.rootStage.gameData.sessionData.assetInfoList);
            new Thread() {
                @Override
                public void run() {
                    // An IOException from any archive ends the whole run: no atlas is loaded and
                    // onFailure is called once.
                    try {
                        decompressAll(assetInfoList);
                    } catch (IOException e) {
                        Logger.debug("Failed to decompress.", e);
                        callback.onFailure();
                        return;
                    }
                    load(assetInfoList);
                }
            }.start();
        }
    }

    /**
     * An existing atlas file is treated as proof that the archive was already extracted, so an
     * asset unpacked on an earlier run costs only an existence check.
     */
    private void decompressAll(final Array<AssetInfo> assetInfoList) throws IOException {
        for (AssetInfo info : assetInfoList) {
            FileHandle atlasFile = AssetDownloadManager.getAtlasFile(rootDir, info);
            if (!atlasFile.exists()) {
                decompress(info);
            }
        }
    }

    private void decompress(final AssetInfo assetInfo) throws IOException {
        final FileHandle encZip = AssetDownloadManager.getDownloadFile(rootDir, assetInfo);
        Logger.debug("Start decompression of " + encZip);
        // The key and iv are the strings' bytes in the platform default charset. The same bytes
        // decrypt the download, re-encrypt each entry, and are passed again to the atlas loader in
        // load.
        final byte[] key = assetInfo.secretKey.getBytes();
        final byte[] iv = assetInfo.iv.getBytes();
        final InputStream decIn = CryptoUtil.decryptByAesCfbNoPadding(encZip.read(), key, iv);
        final ZipInputStream zipIn =  new ZipInputStream(decIn);
        try {
            ZipEntry entry;
            while ((entry = zipIn.getNextEntry()) != null) {
                try {
                    if (!entry.isDirectory()) {
                        // Folder names inside the archive are dropped: an entry named img/a.atlas
                        // is written as a.atlas.dat next to the download file. Two entries with
                        // the same file name in different folders therefore write to the same
                        // file.
                        final String name = new File(entry.getName()).getName() + ".dat";
                        final FileHandle handle = encZip.parent().child(name);
                        Logger.debug("Write " + handle);
                        InputStream in = null;
                        OutputStream out = null;
                        try {
                            in = CryptoUtil.encryptByAesCfbNoPadding(zipIn, key, iv);
                            // Passing false truncates an existing file of the same name instead of
                            // appending to it.
                            out = handle.write(false);
                            int size;
                            while ((size = in.read(buffer)) != -1) {
                                out.write(buffer, 0, size);
                            }
                        } finally {
                            if (out != null) {
                                out.close();
                            }
                            // in wraps zipIn, so it is left open here.
                        }
                    }
                } finally {
                    // Runs for directory entries and after write errors too, positioning zipIn
                    // before the next getNextEntry.
                    zipIn.closeEntry();
                }
            }
        } finally {
            // Closing zipIn also closes decIn, which it wraps.
            zipIn.close();
        }
    }

    /**
     * Each call removes the first asset from loadList. The next call comes either directly, when
     * the atlas is already loaded, or from the waiter's onLoad, so at most one atlas is queued at
     * a time. An empty list, including one that was empty from the start, reports completion.
     */
    private void load(final Array<AssetInfo> loadList) {
        if (loadList.size == 0) {
            callback.onComplete();
        } else {
            final AssetInfo assetInfo = loadList.removeIndex(0);
            final FileHandle atlasFile = AssetDownloadManager.getAtlasFile(rootDir, assetInfo);
            final String fileName = atlasFile.path();
            // An atlas the asset manager already holds is skipped without touching
            // TextureAtlasConstants.
            if (rootStage.assetManager.isLoaded(fileName, TextureAtlas.class)) {
                load(loadList);
            } else {
                final CryptoTextureAtlasLoader.CryptoTextureAtlasParameter param = new CryptoTextureAtlasLoader.CryptoTextureAtlasParameter();
                param.key = assetInfo.secretKey.getBytes();
                param.iv = assetInfo.iv.getBytes();
                Logger.debug("Start loading " + atlasFile);
                rootStage.assetManager.load(fileName, TextureAtlas.class, param);

                final ResourceManager.LoadingWaiter waiter = Objects.requireNonNull(ResourceManager.INSTANCE).new LoadingWaiter() {
                    @Override
                    public void onLoad() {
                        // valueOf throws IllegalArgumentException for a string that names no
                        // AssetType. Types other than deco and chara still load their atlas but
                        // set no constant.
                        final AssetDownloadManager.AssetType assetType = AssetDownloadManager.AssetType.valueOf(assetInfo.assetType);
                        switch (assetType) {
                            case deco:
                                TextureAtlasConstants.DECO = fileName;
                                break;
                            case chara:
                                TextureAtlasConstants.CHARA = fileName;
                                break;
                        }
                        load(loadList);
                    }

                    @Override
                    public void onError(final Throwable t) {
                        Logger.debug("Failed to load " + atlasFile, t);
                        // Everything in the atlas folder is deleted except names ending in
                        // .zip.dat, so the next decompressAll finds no atlas and extracts again.
                        // Loading stops here, and the remaining assets in loadList are never
                        // loaded.
                        for (FileHandle file : atlasFile.parent().list()) {
                            if (!file.name().endsWith(".zip.dat")) {
                                file.delete();
                            }
                        }
                        callback.onFailure();
                    }
                };
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        waiter.waitWith(actor);
                    }
                });
            }
        }
    }
}
