/*
 * Decrypts and unpacks downloaded asset archives into encrypted .dat2 files, then either loads
 * each asset's texture atlas or just publishes its paths. loadAll copies the session's asset list
 * and starts a worker thread, which extracts each archive whose marker file is missing and then
 * calls load. For s_deco the marker is a thumbnail text file; for other types it is the atlas
 * file. load walks the list in order. Types flagged isAlwaysLoadedAsset are queued in
 * rootStage.assetManager through CryptoTextureAtlasLoader2 and continue from a LoadingWaiter on
 * the game thread; all other types only get their paths written into TextureAtlasConstants through
 * updateTextureAtlasConstantsOf. In a debug package with local assets enabled, DebugLogic loads
 * the assets instead.
 */
package com.quatera.moo.framework.download;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.StreamUtils;
import com.quatera.moo.api.asset.model.AssetInfo;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PackageType;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.loaders.CryptoTextureAtlasLoader2;
import com.quatera.moo.logic.CryptoUtil;
import com.quatera.moo.logic.DebugLogic;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class AssetLoader2 {
    /**
     * Wall-clock marks around the load phase, logged as one duration when the list is exhausted;
     * extraction time is not included.
     */
    long loadStartTime;
    long loadEndTime;
    private final byte[] buffer = new byte[4096];
    private final RootStage rootStage;
    private final Actor actor;
    private final AssetDownloadManager.AssetLoadCallback callback;
    private final FileHandle rootDir;

    public AssetLoader2(final RootStage rootStage, final Actor actor, final AssetDownloadManager.AssetLoadCallback callback) {
        this.rootStage = rootStage;
        this.actor = actor;
        this.callback = callback;
        this.rootDir = AssetDownloadManager.getRootDirectory(rootStage);
    }

    void loadAll() {
        if (PackageType.isDebugModePackage() && DebugLogic.isLocalAsset()) {
            DebugLogic.loadLocalAsset(rootStage.assetManager);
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
            // The copy lets load consume entries without changing the session's list.
            final Array<AssetInfo> assetInfoList = new Array<>(this.rootStage.gameData.sessionData.assetInfoList);
            new Thread() {
                @Override
                public void run() {
                    try {
                        decompressAll(assetInfoList);
                    } catch (IOException e) {
                        Logger.debug("Failed to decompress.", e);
                        callback.onFailure();
                        return;
                    }
                    // Taken only after every archive has been extracted, so the logged time covers
                    // atlas loading and path publishing alone.
                    loadStartTime = System.currentTimeMillis();
                    load(assetInfoList);
                }
            }.start();
        }
    }

    private void decompressAll(final Array<AssetInfo> assetInfoList) throws IOException {
        for (AssetInfo info : assetInfoList) {
            FileHandle atlasFile = getJudgeFileForDecompression(info);
            if (!atlasFile.exists()) {
                decompress(info);
            }
        }
    }

    /**
     * Picks the file whose presence means the asset was already extracted. valueOf throws
     * IllegalArgumentException for an unknown assetType string.
     */
    private FileHandle getJudgeFileForDecompression(AssetInfo info) {
        final FileHandle file;
        final AssetDownloadManager.AssetType assetType = AssetDownloadManager.AssetType.valueOf(info.assetType);
        switch (assetType) {
            case s_deco:
                // decompress names an archive entry s_deco_thumb.txt as s_deco_thumb.txt.dat2.
                // That is the name checked here, in the folder returned by getAssetDirectory.
                final FileHandle thumb = AssetDownloadManager.getAssetDirectory(rootDir, info).child("s_deco_thumb.txt.dat2");
                file = thumb;
                break;
            case deco:
            case chara:
            case home_deco:
            default:
                file = AssetDownloadManager.getAtlasFile(rootDir, info);
        }
        return file;
    }

    private void decompress(final AssetInfo assetInfo) throws IOException {
        final FileHandle encZip = AssetDownloadManager.getDownloadFile(rootDir, assetInfo);
        Logger.debug("Start decompression of " + encZip);
        final byte[] key = assetInfo.secretKey.getBytes();
        final byte[] iv = assetInfo.iv.getBytes();

        // The key and iv are the strings' bytes in the platform default charset, reused to
        // decrypt, re-encrypt and later load.
        final InputStream decIn = CryptoUtil.decryptByAesCfbNoPadding(encZip.read(), key, iv);
        final ZipInputStream zipIn =  new ZipInputStream(decIn);
        try {
            ZipEntry entry;
            while ((entry = zipIn.getNextEntry()) != null) {
                try {
                    if (!entry.isDirectory()) {
                        // Only the last path component is kept, with .dat2 appended, so entries
                        // sharing a file name in different folders write to the same file.
                        final String name = new File(entry.getName()).getName() + ".dat2";
                        final FileHandle handle = encZip.parent().child(name);
                        Logger.debug("Write " + handle);

                        // The whole entry is read into memory before encrypting; 1024 is only the
                        // starting buffer size, not a limit. The last argument works out to 2 ×
                        // 128 × 1024 = 262144.
                        final byte[] encDat2 = CryptoUtil.separateEncrypt(
                                StreamUtils.copyStreamToByteArray(zipIn, 1024),
                                key,
                                iv,
                                128 * 1024 * 2 // 262144
                        );
                        // Passing false replaces an existing file instead of appending.
                        handle.writeBytes(encDat2, false);
                    }
                } finally {
                    // Runs for directory entries and after errors too, so zipIn is positioned at
                    // the next entry.
                    zipIn.closeEntry();
                }
            }
        } finally {
            zipIn.close();
        }
    }

    /**
     * An empty list logs the elapsed time and reports completion. Already-loaded atlases and types
     * without isAlwaysLoadedAsset move on by calling load again on the same thread. Flagged types
     * wait for the asset manager and continue from onLoad. A long run of unflagged assets
     * therefore adds one stack frame per asset.
     */
    private void load(final Array<AssetInfo> loadList) {
        if (loadList.size == 0) {
            loadEndTime = System.currentTimeMillis();
            Logger.debug("download assets load Time: " + (loadEndTime - loadStartTime) + "ms");
            callback.onComplete();
        } else {
            final AssetInfo assetInfo = loadList.removeIndex(0);
            final FileHandle atlasFile = AssetDownloadManager.getAtlasFile(rootDir, assetInfo);
            final String fileName = atlasFile.path();
            if (rootStage.assetManager.isLoaded(fileName, TextureAtlas.class)) {
                load(loadList);
            } else {
                final FileHandle assetRootDir = AssetDownloadManager.getAssetDirectory(rootDir, assetInfo);
                final AssetDownloadManager.AssetType assetType = AssetDownloadManager.AssetType.valueOf(assetInfo.assetType);
                // This class never queues an atlas for an unflagged type; it only publishes the
                // asset's paths.
                if (!assetType.isAlwaysLoadedAsset) {
                    updateTextureAtlasConstantsOf(assetRootDir, assetInfo, fileName);
                    load(loadList);
                } else {
                    final CryptoTextureAtlasLoader2.CryptoTextureAtlasParameter2 param = new CryptoTextureAtlasLoader2.CryptoTextureAtlasParameter2();
                    param.key = assetInfo.secretKey.getBytes();
                    param.iv = assetInfo.iv.getBytes();
                    Logger.debug("Start loading " + atlasFile);
                    rootStage.assetManager.load(fileName, TextureAtlas.class, param);

                    final ResourceManager.LoadingWaiter waiter = Objects.requireNonNull(ResourceManager.INSTANCE).new LoadingWaiter() {
                        @Override
                        public void onLoad() {
                            // Paths for flagged types are published only after the asset manager
                            // reports the atlas loaded.
                            updateTextureAtlasConstantsOf(assetRootDir, assetInfo, fileName);
                            load(loadList);
                        }

                        @Override
                        public void onError(final Throwable t) {
                            Logger.debug("Failed to load " + atlasFile, t);
                            // Deletes every file in the atlas folder except names ending in
                            // .zip.dat, including the .dat2 files, so the next run extracts again.
                            // Loading stops, and onFailure is reported once.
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

    /**
     * A static method that uses only its arguments. For s_deco, the two constants are built from
     * assetRootDir rather than fileName, and SQUARE_DECO_GROUP keeps a literal %d format
     * placeholder. Types not listed here change nothing.
     */
    static void updateTextureAtlasConstantsOf(final FileHandle assetRootDir, final AssetInfo assetInfo, final String fileName) {
        switch (AssetDownloadManager.AssetType.valueOf(assetInfo.assetType)) {
            case deco:
                TextureAtlasConstants.DECO = fileName;
                break;
            case chara:
                TextureAtlasConstants.CHARA = fileName;
                break;
            case s_deco:
                // The suffix follows fileName. For example, an atlas path ending in .txt.dat2
                // gives s_deco_thumb.txt.dat2, while any other path gives s_deco_thumb.txt.
                final String suffix =
                        fileName.endsWith(".txt.dat2")
                                ? "txt.dat2"
                                : "txt";
                TextureAtlasConstants.SQUARE_DECO_GROUP = assetRootDir.child("s_deco-%d." + suffix).path();
                TextureAtlasConstants.SQUARE_DECO_THUMB = assetRootDir.child("s_deco_thumb." + suffix).path();
                break;
            case home_deco:
                TextureAtlasConstants.HOME_DECO = fileName;
                break;
        }
    }
}
