/*
 * A scene2d button that wraps one ranking row, enlarges both, and on click looks up the row's user
 * before offering to view that user's farm. A click shows a loading blocker and queries
 * Social2DataManager for the row's code. The callback moves to the game thread, hides the blocker,
 * and only once hiding finishes opens either the farm confirmation dialog or a network error
 * dialog. Follow and unfollow results from that dialog call the scene's refreshFollowStatus, and
 * dispose() also disposes the wrapped row.
 */
package com.quatera.moo.scene.grokeevent.tab;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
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
import com.quatera.moo.scene.grokeevent.GrokeEventScene;
import com.quatera.moo.scene.ranking.tab.ViewFarmSceneConfirmationDialog;
import com.quatera.moo.scene.social2.Social2DataManager;
import com.quatera.moo.scene.social2.Social2UserDBProxy;
import com.quatera.moo.scene.social2.model.Social2User;

public class RankingRowButton extends AbstractButton {
	private final RankingRow rankingRow;
	private final GrokeEventScene grokeEventScene;
	private final Array<String> codes;
	/**
	 * Holds the wrapped row so that dispose() releases it together with the button; the row is the
	 * only entry added here.
	 */
	private final Array<Disposable> autoDisposables = new Array<>();

	/**
	 * Each of row, scene and codes is required; a null one throws NullPointerException after the
	 * superclass has been built.
	 */
	public RankingRowButton(RootStage rootStage, TextureAtlas.AtlasRegion atlasRegion, RankingRow rankingRow, GrokeEventScene grokeEventScene, Array<String> codes) {
		super(rootStage, atlasRegion);
		if (rankingRow == null) {
			throw new NullPointerException("RankingRow must not be null.");
		}
		if (grokeEventScene == null) {
			throw new NullPointerException("GrokeEventScene must not be null.");
		}
		if (codes == null) {
			throw new NullPointerException("codes must not be null.");
		}

		this.rankingRow = rankingRow;
		this.grokeEventScene = grokeEventScene;
		this.codes = codes;

		autoDisposables.add(rankingRow);
		setPressScale(0.9f);
	}

	public static RankingRowButton newInstance(RootStage rootStage, RankingRow rankingRow, GrokeEventScene grokeEventScene, Array<String> codes) {
		// The event atlas must already be loaded in the asset manager, since get() does not load
		// it.
		TextureAtlas.AtlasRegion back = rootStage.assetManager.get("image/event.txt", TextureAtlas.class).findRegion("limiteve_butt_base01");
		return new RankingRowButton(rootStage, back, rankingRow, grokeEventScene, codes);
	}

	public RankingRowButton(RootStage rootStage, TextureAtlas.AtlasRegion atlasRegion) {
		this(rootStage, atlasRegion, null, null, null);
	}

	public void init() {
		super.init();

		// Both scales multiply the current value, so a second init() compounds them: a button at
		// 1.0 becomes 1.62 and then 2.6244.
		this.setScale(this.getScaleX() * 1.62f);
		rankingRow.setScale(rankingRow.getScaleX() * 1.22f);
		// The row is added before it is centred, so the centring works against imageGroup as its
		// parent.
		imageGroup.addActor(rankingRow);
		PositionUtil.setCenter(rankingRow, 0f, 2f);
	}

	/**
	 * The row's follow button gets the first chance at a touch, so tapping it follows or unfollows
	 * instead of opening the farm dialog. Any miss falls back to the button itself, which keeps
	 * the rest of the row clickable.
	 */
	public Actor hit(float localX, float localY, boolean ignoreTouchDisabled) {
		FollowButton followButton = rankingRow.getFollowButton();
		if (followButton == null) {
			return super.hit(localX, localY, ignoreTouchDisabled);
		}

		Vector2 followButtonCoordinates = localToOtherCoordinates(new Vector2(localX, localY), followButton);
		Actor hit = followButton.hit(followButtonCoordinates.x, followButtonCoordinates.y, ignoreTouchDisabled);
		return hit != null ? hit : super.hit(localX, localY, ignoreTouchDisabled);
	}

	/**
	 * Going through stage coordinates accounts for every parent transform between the two actors,
	 * including the 1.62 and 1.22 scales.
	 */
	private Vector2 localToOtherCoordinates(Vector2 localCoords, Actor other) {
		Vector2 stageCoordinates = localToStageCoordinates(localCoords);
		return other.stageToLocalCoordinates(stageCoordinates);
	}

	@Override
	public void onClick() {
		showViewFarmSceneConfirmDialog();
	}

	private void showViewFarmSceneConfirmDialog() {
		// The blocker is only hidden in the query callback, so both the success and the failure
		// paths must hide it.
		showWaitBlocker();
		String code = rankingRow.getCode();
		// Only this row's code is queried, and the result map is read back with the same code.
		Social2DataManager.queryDBProxy(rootStage.gameData, Array.with(code), new QueryDBProxyCallback());
	}

	private void showWaitBlocker() {
		LoadingLayer loadingLayer = rootStage.loadingLayer;
		loadingLayer.showAndInitWaitMode();
		loadingLayer.showNoTips();
	}

	private void hideWaitBlocker(final Runnable onHide) {
		LoadingLayer loadingLayer = rootStage.loadingLayer;
		loadingLayer.hideWaitTime(new Runnable() {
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
		for (Disposable disposable : autoDisposables) {
			disposable.dispose();
		}
	}

	/**
	 * Does nothing when the row has no follow button.
	 */
	public void refreshFollowStatus() {
		FollowButton followButton = rankingRow.getFollowButton();
		if (followButton != null) {
			followButton.updateIcon();
		}
	}

	/**
	 * Static, so it keeps only the scene and not this button. Success and failure both refresh, so
	 * the icon is redrawn whatever the server answered.
	 */
	private static class FollowButtonUpdateCallback implements Social2DataManager.SocialCallback<Social2DataManager.Social2Response> {
		private final GrokeEventScene grokeEventScene;

		public FollowButtonUpdateCallback(GrokeEventScene grokeEventScene) {
			this.grokeEventScene = grokeEventScene;
		}

		@Override
		public void onSuccess(Social2DataManager.Social2Response response) {
			updateFollowButton();
		}

		private void updateFollowButton() {
			grokeEventScene.refreshFollowStatus();
		}

		@Override
		public void onFailure(int status, Social2DataManager.Social2Response response) {
			updateFollowButton();
		}
	}

	private class QueryDBProxyCallback implements Social2UserDBProxy.Social2UserDBProxyCallback {
		@Override
		public void onSuccess(final ObjectMap<String, Social2User> response) {
			// The dialog and the blocker are UI work, so they are posted to the game thread.
			rootStage.environment.runGameThread(new Runnable() {
				@Override
				public void run() {
					// The dialog is built in the hide completion, so it appears only after the
					// blocker is gone.
					hideWaitBlocker(newConfirmDialogRunnable(response));
				}
			});
		}

		private Runnable newConfirmDialogRunnable(final ObjectMap<String, Social2User> response) {
			return new Runnable() {
				public void run() {
					// ObjectMap.get returns null when the response lacks this code, and that null
					// is passed to the dialog unchanged.
					Social2User target = response.get(rankingRow.getCode());
					ViewFarmSceneConfirmationDialog.Parameter parameter = newViewFarmSceneConfirmationDialogParameter(target);
					CommonWindow confirmDialog = new ViewFarmSceneConfirmationDialog(parameter);
					confirmDialog.showScene(rootStage.popupLayer);
				}

				private ViewFarmSceneConfirmationDialog.Parameter newViewFarmSceneConfirmationDialogParameter(Social2User target) {
					FollowUnfollowExecutor followExecutor = newFollowUnfollowExecutor();
					return new ViewFarmSceneConfirmationDialog.Parameter(rootStage, grokeEventScene.farmScene, target, codes, followExecutor);
				}

				private FollowUnfollowExecutor newFollowUnfollowExecutor() {
					// One callback instance serves both follow and unfollow, since either change
					// needs the same refresh.
					Social2DataManager.SocialCallback<Social2DataManager.Social2Response> instance = new FollowButtonUpdateCallback(grokeEventScene);
					FollowUnfollowExecutor followExecutor = new FollowUnfollowExecutor(rootStage);
					followExecutor.addFollowCallback(instance);
					followExecutor.addUnfollowCallback(instance);
					return followExecutor;
				}
			};
		}

		@Override
		public void onFailure(int status) {
			rootStage.environment.runGameThread(new Runnable() {
				@Override
				public void run() {
					hideWaitBlocker(newErrorDialogRunnable());
				}

				private Runnable newErrorDialogRunnable() {
					return new Runnable() {
						public void run() {
							NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage);
							dialog.showScene(rootStage.popupLayer);
						}
					};
				}
			});
		}
	}
}
