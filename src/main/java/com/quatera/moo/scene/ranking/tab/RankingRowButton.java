/*
 * Shows one ranking-list entry as a pressable button that wraps and owns a RankingRow. A tap shows
 * the loading layer and asks Social2DataManager for the user behind the row's code. Back on the
 * game thread it hides the loading layer, then opens either a ViewFarmSceneConfirmationDialog for
 * that user or a NetworkErrorDialog. Hit testing checks the row's follow button first, so taps on
 * it reach the follow button and do not trigger the row click. Follow and unfollow results from
 * the dialog call the scene's refreshFollowStatus, whether they succeed or fail.
 */
package com.quatera.moo.scene.ranking.tab;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.component.AbstractButton;
import com.quatera.moo.component.FollowButton;
import com.quatera.moo.component.LoadingLayer;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.grokeevent.FollowUnfollowExecutor;
import com.quatera.moo.scene.ranking.RankingEventScene;
import com.quatera.moo.scene.social2.Social2DataManager;
import com.quatera.moo.scene.social2.Social2UserDBProxy;
import com.quatera.moo.scene.social2.model.Social2User;

public class RankingRowButton extends AbstractButton {
	private final RankingRow rankingRow;
	private final RankingEventScene rankingEventScene;
	/**
	 * Holds only rankingRow, added in the constructor, so dispose() tears down the row along with
	 * this button.
	 */
	private final Array<Disposable> autoDisposables = new Array<Disposable>();
	/**
	 * Not read here; it is passed unchanged through the dialog Parameter into FriendViewFarmScene.
	 */
	private final Array<String> codes; // FarmScene用

	/**
	 * Uses the "limiteve_butt_base01" region of image/event.txt as the button background, so that
	 * atlas must already be loaded in the asset manager.
	 */
	public static RankingRowButton newInstance(RootStage rootStage, RankingRow rankingRow, RankingEventScene rankingEventScene, Array<String> codes) {
		TextureAtlas assetEvent = rootStage.assetManager.get("image/event.txt", TextureAtlas.class);
		AtlasRegion back = assetEvent.findRegion("limiteve_butt_base01");
		return new RankingRowButton(rootStage, back, rankingRow, rankingEventScene, codes);
	}

	public RankingRowButton(RootStage rootStage, AtlasRegion atlasRegion) {
		this(rootStage, atlasRegion, null, null, null);
	}

	public RankingRowButton(RootStage rootStage, AtlasRegion atlasRegion, RankingRow rankingRow, RankingEventScene rankingEventScene, Array<String> codes) {
		super(rootStage, atlasRegion);

		// rankingRow, rankingEventScene and codes are dereferenced without further checks in hit,
		// onClick and the callbacks, so each is rejected here if null.
		if (rankingRow == null) {
			throw new NullPointerException("RankingRow must not be null.");
		}

		if (rankingEventScene == null) {
			throw new NullPointerException("RankingEventScene must not be null.");
		}

		if (codes == null) {
			throw new NullPointerException("codes must not be null.");
		}

		this.rankingRow = rankingRow;
		this.rankingEventScene = rankingEventScene;
		this.codes = codes;

		autoDisposables.add(rankingRow);

		setPressScale(0.9f);
	}

	@Override
	public void init() {
		super.init();
		float scale;

		// Both scales multiply the current value rather than replace it: a button at scale 1
		// becomes 1.62, and a row at 1 becomes 1.22.
		scale = 1.62f;
		this.setScale(scale * this.getScaleX());

		scale = 1.22f;
		rankingRow.setScale(scale * rankingRow.getScaleX());

		imageGroup.addActor(rankingRow);
		PositionUtil.setCenter(rankingRow, 0f, 2f);
	}

	/**
	 * x and y are in this button's local space. They are mapped through stage coordinates into the
	 * follow button's own space, because that button sits inside the scaled row. A non-null result
	 * from it wins. Otherwise, and whenever the row has no follow button, the normal button hit
	 * applies.
	 */
	@Override
	public Actor hit(float x, float y, boolean touchable) {
		// フォローボタンがあればそちらを優先してヒット判定する
		final FollowButton followButton = rankingRow.getFollowButton();

		final Actor result;

		if (followButton == null) {
			result = super.hit(x, y, touchable);
		} else {
			// localToStageCoordinates writes into the vector it is given, so a fresh Vector2 is
			// passed to keep x and y intact for the fallback super.hit calls.
			final Vector2 followButtonCoordinates = localToOtherCoordinates(new Vector2(x, y), followButton);
			Actor tryFollowButtonHit = followButton.hit(followButtonCoordinates.x, followButtonCoordinates.y, touchable);
			if (tryFollowButtonHit == null) {
				result = super.hit(x, y, touchable);
			} else {
				result = tryFollowButtonHit;
			}
		}

		return result;
	}

	/**
	 * 始点を自身のローカル座標とし、 終点を other とした、座標変換後の Vector2 オブジェクトを返します。
	 */
	private Vector2 localToOtherCoordinates(Vector2 localCoords, Actor other) {
		// Both conversions change and return the same vector instance.
		Vector2 stageCoords = localToStageCoordinates(localCoords);
		return other.stageToLocalCoordinates(stageCoords);
	}

	@Override
	public void onClick() {
		showViewFarmSceneConfirmDialog();
	}

	/**
	 * Only starts the query; the dialog itself is opened later from QueryDBProxyCallback. The
	 * loading layer is shown first so it is already up when either callback hides it.
	 */
	private void showViewFarmSceneConfirmDialog() {
		showWaitBlocker();

		final String code = rankingRow.getCode();

		// Queries a single code; newConfirmDialogRunnable reads the result map with the same code.
		Social2DataManager.queryDBProxy(rootStage.gameData, Array.with(code), new QueryDBProxyCallback());
	}

	private void showWaitBlocker() {
		final LoadingLayer loading = rootStage.loadingLayer;
		loading.showAndInitWaitMode();
		loading.showNoTips();
	}

	/**
	 * onHide may be null; it runs only after the loading layer's hideWaitTime completes.
	 */
	private void hideWaitBlocker(final Runnable onHide) {
		final LoadingLayer loading = rootStage.loadingLayer;
		loading.hideWaitTime(new Runnable() {
			@Override
			public void run() {
				if (onHide != null) {
					onHide.run();
				}
			}
		});
	}

	@Override
	public void dispose() {
		for (Disposable d : autoDisposables) {
			d.dispose();
		}
	}

	/**
	 * Does nothing when the row has no follow button.
	 */
	public void refreshFollowStatus() {
		final FollowButton followButton = rankingRow.getFollowButton();
		if (followButton != null) {
			followButton.updateIcon();
		}
	}

	/**
	 * Static and holding only the scene, so the refresh works on the whole scene rather than on
	 * one row. Success and failure both refresh, so follow icons are redrawn whatever the outcome.
	 */
	private static class FollowButtonUpdateCallback implements Social2DataManager.SocialCallback<Social2DataManager.Social2Response> {
		private final RankingEventScene rankingEventScene;

		public FollowButtonUpdateCallback(RankingEventScene rankingEventScene) {
			this.rankingEventScene = rankingEventScene;
		}

		@Override
		public void onSuccess(Social2DataManager.Social2Response response) {
			updateFollowButton();
		}

		@Override
		public void onFailure(int status, Social2DataManager.Social2Response response) {
			updateFollowButton();
		}

		private void updateFollowButton() {
			rankingEventScene.refreshFollowStatus();
		}
	}

	/**
	 * Both branches move their work onto the game thread with runGameThread before touching the
	 * loading layer or opening dialogs.
	 */
	private class QueryDBProxyCallback implements Social2UserDBProxy.Social2UserDBProxyCallback {
		@Override
		public void onSuccess(final ObjectMap<String, Social2User> response) {
			RankingRowButton.this.rootStage.environment.runGameThread(new Runnable() {
				@Override
				public void run() {
					hideWaitBlocker(newConfirmDialogRunnable(response));
				}
			});
		}

		private Runnable newConfirmDialogRunnable(final ObjectMap<String, Social2User> response) {
			return new Runnable() {
				@Override
				public void run() {
					final Social2User user = response.get(rankingRow.getCode());

					final ViewFarmSceneConfirmationDialog.Parameter parameter = newViewFarmSceneConfirmationDialogParameter(user);
					final CommonWindow confirmDialog = new ViewFarmSceneConfirmationDialog(parameter);
					confirmDialog.showScene(rootStage.popupLayer);
				}

				private ViewFarmSceneConfirmationDialog.Parameter newViewFarmSceneConfirmationDialogParameter(Social2User user) {
					final FollowUnfollowExecutor followExecutor = newFollowUnfollowExecutor();
					return new ViewFarmSceneConfirmationDialog.Parameter(rootStage, rankingEventScene.farmScene, user, codes, followExecutor);
				}

				// One callback instance is registered for both follow and unfollow.
				private FollowUnfollowExecutor newFollowUnfollowExecutor() {
					final Social2DataManager.SocialCallback<Social2DataManager.Social2Response> instance = new FollowButtonUpdateCallback(rankingEventScene);
					FollowUnfollowExecutor followExecutor = new FollowUnfollowExecutor(rootStage);
					followExecutor.addFollowCallback(instance);
					followExecutor.addUnfollowCallback(instance);
					return followExecutor;
				}
			};
		}

		/**
		 * The status code is ignored; any failure shows the same NetworkErrorDialog once the
		 * loading layer is hidden.
		 */
		@Override
		public void onFailure(int status) {
			rootStage.environment.runGameThread(new Runnable() {
				@Override
				public void run() {
					hideWaitBlocker(newErrorDialogRunnable());
				}

				private Runnable newErrorDialogRunnable() {
					return new Runnable() {
						@Override
						public void run() {
							final NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage);
							dialog.showScene(rootStage.popupLayer);
						}
					};
				}
			});
		}
	}
}
