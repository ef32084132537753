/*
 * Wraps one asset download for the title scene: download hands the list to AssetDownloadManager
 * and copies its progress and completion into fields that callers poll through progress and
 * isComplete.
 */
package com.quatera.moo.scene.title.model;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.asset.model.AssetInfo;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.download.AssetDownloadManager;

public class DownloadModel {

	private final Array<AssetInfo> downloadList;

	/**
	 * Fraction reported by the manager, forced to 1 on completion; the callbacks write it from
	 * runnables posted to the game thread.
	 */
	public float progress;

	private boolean complete;

	public DownloadModel(Array<AssetInfo> downloadList) {
		this.downloadList = downloadList;
	}

	public void download(final RootStage rootStage, final Runnable onFailure) {
		// Progress and completion updates are posted through runGameThread, but failure calls
		// onFailure directly, on whatever thread the manager uses.
		AssetDownloadManager.download(rootStage, downloadList, new AssetDownloadManager.AssetDownloadCallback() {
			@Override
			public void inProgress(final float progress) {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						DownloadModel.this.progress = progress;
					}
				});
			}

			@Override
			public void onComplete() {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						DownloadModel.this.progress = 1;
						DownloadModel.this.complete = true;
					}
				});
			}

			@Override
			public void onFailure() {
				onFailure.run();
			}

		});

	}

	public boolean isComplete() {
		return this.complete;
	}
}
