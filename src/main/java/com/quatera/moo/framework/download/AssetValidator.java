/*
 * Fetches the current asset list from the server and works out which downloaded files are missing
 * or fail their hash check. fetchAssetInfo posts an AssetReq built from the user code, the app
 * version and a resolution type chosen from RootStage.textureSize. On success, the game thread
 * replaces sessionData.assetInfoList with the response and checks each asset's download file
 * through mustDownload. It then calls onValid when nothing is needed, or onInvalid with the assets
 * to fetch. A failed request is reported through onFailure.
 */
package com.quatera.moo.framework.download;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.asset.Asset;
import com.quatera.moo.api.asset.model.AssetInfo;
import com.quatera.moo.api.asset.model.AssetReq;
import com.quatera.moo.api.asset.model.AssetRes;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;

import java.util.Arrays;

class AssetValidator {
    private final AssetDownloadManager.AssetValidateCallback callback;

    AssetValidator(final AssetDownloadManager.AssetValidateCallback callback) {
        this.callback = callback;
    }

    void fetchAssetInfo(final RootStage rootStage) {
        final String url = "https://api.example/c/user/assets";

        final AssetReq req = new AssetReq();
        req.code = rootStage.gameData.coreData.code;
        req.clientVersion = rootStage.environment.getAppVersion();
        // textureSize 2 gives resolutionType 5, 3 gives 2, and any other value gives 4.
        switch (RootStage.textureSize) {
            case 2:
                req.resolutionType = 5;
                break;
            case 3:
                req.resolutionType = 2;
                break;
            default:
                req.resolutionType = 4;
        }
        final Asset api = new Asset(url, req, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(final AssetRes response) {
                // super.onSuccess runs on the thread that delivered the response; the session
                // update and file checks are posted to the game thread.
                super.onSuccess(response);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // clear followed by addAll makes the session list exactly the server's
                        // list, even when nothing needs downloading, so the loaders later work
                        // from it.
                        rootStage.gameData.sessionData.assetInfoList.clear();
                        rootStage.gameData.sessionData.assetInfoList.addAll(response.assetList);

                        final FileHandle root = AssetDownloadManager.getRootDirectory(rootStage);
                        // An unordered array sized to the response, which collects only the assets
                        // that need a download.
                        final Array<AssetInfo> downloadList = new Array<>(false, response.assetList.length, AssetInfo.class);
                        for (AssetInfo info : response.assetList) {
                            final FileHandle file = AssetDownloadManager.getDownloadFile(root, info);
                            // The expected digest is decoded from the hex string info.hash and
                            // compared byte by byte in mustDownload.
                            final byte[] checksum = AssetDownloadManager.hexStringToBytes(info.hash);
                            if (mustDownload(file, checksum)) {
                                downloadList.add(info);
                            }
                        }
                        if (downloadList.size == 0) {
                            Logger.debug("Nothing to download");
                            callback.onValid();
                        } else {
                            callback.onInvalid(downloadList);
                        }
                    }
                });
            }

            @Override
            public void onFailure(int status, final byte[] response) {
                super.onFailure(status, response);
                callback.onFailure();
            }
        };
        rootStage.connectionManager.post(api);
    }

    /**
     * Returns false only when the file exists and getHash returns bytes equal to checksum; a
     * missing file or any differing byte or length returns true.
     */
    boolean mustDownload(final FileHandle file, final byte[] checksum) {
        if (!file.exists()) {
            Logger.debug(file + " does not exist.");
        } else {
            final byte[] actualHash = AssetDownloadManager.getHash(file);
            if (!Arrays.equals(actualHash, checksum)) {
                Logger.debug(file + " is broken.");
            } else {
                Logger.debug(file + " is valid.");
                return false;
            }
        }
        return true;
    }
}
