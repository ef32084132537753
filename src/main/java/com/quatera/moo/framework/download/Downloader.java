/*
 * Downloads a list of assets one after another: each Downloader fetches its head file, checks its
 * hash, then builds a new Downloader for the tail. downloadList is read only for its size, which
 * turns the position in the chain into overall progress from 0 to 1 for the shared callback. The
 * chain ends with onComplete after the last file, or onFailure at the first error.
 */
package com.quatera.moo.framework.download;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.PartialDownloader;
import com.quatera.moo.api.asset.model.AssetInfo;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;

import java.util.Arrays;

class Downloader {
  /**
   * Only its size is read: the full file count, including files that earlier links already
   * fetched.
   */
  final Array downloadList;
  final FileHandle root;
  final RootStage rootStage;
  final AssetDownloadManager.AssetDownloadCallback callback;

  /**
   * The file this link fetches; tail holds the remaining files in order.
   */
  final AssetInfo head;
  final Array<AssetInfo> tail;

  Downloader(Array assetInfoList, Array downloadList, FileHandle root, RootStage rootStage, AssetDownloadManager.AssetDownloadCallback callback) {
    this.downloadList = downloadList;
    this.root = root;
    this.rootStage = rootStage;
    this.callback = callback;
    // Copies the list so removeIndex does not shrink the caller's array; an empty list throws
    // here, so at least one entry is required.
    Array<AssetInfo> remains = new Array<AssetInfo>(assetInfoList);
    head = remains.removeIndex(0);
    tail = remains;
  }

  void download() {
    Logger.debug("Start download " + head.fileName + " from " + head.url);

    // Files already done are those before head, e.g. list of 4 with tail 2 gives 1 done and 25%
    // base progress.
    float completeCount = downloadList.size - tail.size - 1;
    // Every file weighs the same whatever its byte size, e.g. with 4 files each is worth 0.25.
    final float singleProgressRatio = 1f / downloadList.size;
    final float completeProgress = completeCount * singleProgressRatio;

    FileHandle fileHandle = AssetDownloadManager.getDownloadFile(root, head);
    FileHandle cache = rootStage.environment.getCacheDirectory();
    PartialDownloader downloader = new PartialDownloader(head.url, head.fileSize, fileHandle, cache) {
      @Override
      public void inProgress(long downloaded, long length) {
        // An unknown or zero length reports no progress within the current file instead of
        // dividing by zero.
        float partialProgress = (length > 0) ? (float) downloaded / length : 0;
        // e.g. the second of 4 files, half done: 0.25 + 0.25 * 0.5 = 0.375.
        float totalProgress = completeProgress + singleProgressRatio * partialProgress;
        callback.inProgress(totalProgress);
      }

      @Override
      public void onComplete(long len, byte[] hash) {
        // The server's hex hash is compared with the received hash; a mismatch stops the whole
        // chain, so remaining files are not fetched.
        if (!Arrays.equals(AssetDownloadManager.hexStringToBytes(head.hash), hash)) {
          Logger.debug("Failed checksum");
          callback.onFailure();
        } else if (tail.size == 0) {
          callback.onComplete();
        } else {
          // Each link is built from the previous tail, so its tail is one shorter and its
          // completeCount one higher.
          Downloader subDownloader = new Downloader(tail, downloadList, root, rootStage, callback);
          subDownloader.download();
        }
      }

      @Override
      public void onFailure(int statusCode, byte[] body) {
        callback.onFailure();
      }
    };
    rootStage.connectionManager.post(downloader);
  }
}
