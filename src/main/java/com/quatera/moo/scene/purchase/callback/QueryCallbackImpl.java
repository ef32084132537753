/*
 * Receives the result of a store price query, copies it into the session's priceStrings map and
 * leaves the follow-up to subclasses through afterSuccess and afterFail. Both outcomes run on the
 * game thread and hide the loading layer.
 */
package com.quatera.moo.scene.purchase.callback;

import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.iap.QueryCallback;

public abstract class QueryCallbackImpl implements QueryCallback {
	private final RootStage rootStage;

	public QueryCallbackImpl(RootStage rootStage) {
		this.rootStage = rootStage;
	}

	@Override
	public void onResult(final ObjectMap<String, String> queryResult) {
		rootStage.environment.runGameThread(new Runnable() {
			@Override
			public void run() {
				// Clear followed by putAll replaces any earlier prices, and an empty result counts
				// as a failure.
				rootStage.gameData.sessionData.priceStrings.clear();
				rootStage.gameData.sessionData.priceStrings.putAll(queryResult);
				if (rootStage.gameData.sessionData.priceStrings.size <= 0) {
					// onFailure posts a second game-thread task, so the error handling runs in a
					// later task.
					onFailure();
				} else {
					afterSuccess();
					rootStage.loadingLayer.setVisible(false);
				}
			}
		});
	}

	@Override
	public void onFailure() {
		Logger.debug("価格一覧取得失敗");
		rootStage.environment.runGameThread(new Runnable() {
			@Override
			public void run() {
				final NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage);
				// The new dialog is handed to the subclass and is not shown here.
				afterFail(dialog);
				rootStage.loadingLayer.setVisible(false);
			}
		});
	}

	protected abstract void afterSuccess();

	protected abstract void afterFail(NetworkErrorDialog dialog);
}
