/*
 * Asks the player to confirm following or unfollowing one social user identified by code, with the
 * question chosen from that user's current status. Pressing OK shows a wait overlay, fetches the
 * user record through the DB proxy, then on the game thread calls the follow or unfollow executor.
 * Every executor result is moved back to the game thread and forwarded to the caller's callback as
 * the runnable given to hideWaitTime. A failed lookup shows a NetworkErrorDialog instead and never
 * reaches the callback.
 */
package com.quatera.moo.component.dialog;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.LoadingLayer;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.social2.FollowExecutor;
import com.quatera.moo.scene.social2.Social2DataManager;
import com.quatera.moo.scene.social2.Social2UserDBProxy;
import com.quatera.moo.scene.social2.model.Social2User;
import com.quatera.moo.scene.social2.model.Social2UserStatus;

public class FollowConfirmDialog extends MessageDialog {

	private String code;
	private FollowExecutor followUnfollowExecutor;
	private Social2DataManager.SocialCallback<Social2DataManager.Social2Response> callback;

	/**
	 * Construction goes through this factory because the private constructor needs the finished
	 * message text; the three fields are set on the new dialog before it is returned, so they are
	 * in place before any OK press reads them.
	 */
	public static FollowConfirmDialog newInstance(RootStage rootStage,
			String code,
			FollowExecutor followUnfollowExecutor,
			Social2DataManager.SocialCallback<Social2DataManager.Social2Response> callback
	) {
		String messageText = getMessageText(rootStage, code);
		FollowConfirmDialog dialog = new FollowConfirmDialog(rootStage, "", messageText, true);
		dialog.code = code;
		dialog.followUnfollowExecutor = followUnfollowExecutor;
		dialog.callback = callback;
		return dialog;
	}

	private static String getMessageText(RootStage rootStage, String code) {
		// Status is read from the locally held game data, and its localize key picks the wording,
		// so the question matches the action executeFollowUnfollow later picks from the same
		// status.
		Social2UserStatus social2UserStatus = Social2DataManager.getSocial2UserStatus(rootStage.gameData, code);
		String localizeKey = social2UserStatus.getLocalizedMessageKey();
		return LocalizeHolder.INSTANCE.getText(localizeKey);
	}

	private FollowConfirmDialog(RootStage rootStage, String messageTitle, String messageText, boolean isMiniWindow) {
		super(rootStage, messageTitle, messageText, isMiniWindow);
	}

	@Override
	public void onOk() {
		showWaitBlocker();
		// Only this one code is queried. MessageDialog closes the dialog as soon as onOk returns,
		// so both callbacks work through rootStage layers rather than this dialog's window.
		Social2DataManager.queryDBProxy(rootStage.gameData,
				Array.with(code),
				new Social2UserDBProxy.Social2UserDBProxyCallback() {
					@Override
					public void onSuccess(final ObjectMap<String, Social2User> response) {
						rootStage.environment.runGameThread(new Runnable() {
							@Override
							public void run() {
								// The response map is keyed by code, the same key that was
								// queried.
								Social2User target = response.get(code);
								executeFollowUnfollow(target);
							}
						});
					}

					@Override
					public void onFailure(int status) {
						rootStage.environment.runGameThread(new Runnable() {
							@Override
							public void run() {
								rootStage.loadingLayer.hideWaitTime(new Runnable() {
									@Override
									public void run() {
										NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage);
										dialog.showScene(rootStage.popupLayer);
									}
								});
							}
						});

					}
				}
		);
	}

	void executeFollowUnfollow(Social2User target) {
		// Wraps the caller's callback so each result is first moved onto the game thread and then
		// passed to hideWaitTime as its runnable. The overlay from showWaitBlocker thus gets one
		// hideWaitTime call on success and one on failure.
		Social2DataManager.SocialCallback<Social2DataManager.Social2Response> callbackWrapper = new Social2DataManager.SocialCallback<Social2DataManager.Social2Response>() {
			@Override
			public void onSuccess(final Social2DataManager.Social2Response response) {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						rootStage.loadingLayer.hideWaitTime(new Runnable() {
							@Override
							public void run() {
								callback.onSuccess(response);
							}
						});
					}
				});
			}

			@Override
			public void onFailure(final int status, final Social2DataManager.Social2Response response) {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						rootStage.loadingLayer.hideWaitTime(new Runnable() {
							@Override
							public void run() {
								callback.onFailure(status, response);
							}
						});
					}
				});
			}
		};
		// Status is read again at this point instead of reusing the one behind the message. NONE
		// and FOLLOWER lead to follow, and every other status leads to unfollow.
		Social2UserStatus social2UserStatus = Social2DataManager.getSocial2UserStatus(rootStage.gameData, code);
		if (social2UserStatus == Social2UserStatus.NONE || social2UserStatus == Social2UserStatus.FOLLOWER) {
			followUnfollowExecutor.follow(target, callbackWrapper);
		} else {
			followUnfollowExecutor.unfollow(target, callbackWrapper);
		}
	}

	private void showWaitBlocker() {
		final LoadingLayer loading = rootStage.loadingLayer;
		// Wait mode is initialised and shown before tips are turned off; every callback path later
		// hides this overlay through hideWaitTime.
		loading.showAndInitWaitMode();
		loading.showNoTips();
	}

	@Override
	public void init(Group contentLayer) {
		super.init(contentLayer);
		setCloseButton();
	}

	private void setCloseButton() {
		CloseButton closeButton = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				closeScene();
			}
		};
		// The button is shrunk to 79 percent of its current scale and its se field is cleared.
		// Closing through it skips onOk, so no lookup or follow request is sent.
		closeButton.setScale(closeButton.getScaleX() * 0.79f);
		closeButton.se = null;
		window.addActor(closeButton);
		PositionUtil.setAnchor(closeButton, 18, 5, 5);
	}

	@Override
	public void showContent(String contentText) {
		super.showContent(contentText);
		centeringContent();
	}

	private void centeringContent() {
		// The x passed to setAnchor is the dialog width minus the content width divided by 1.6,
		// and y is kept. For example, a 600-wide dialog with 320-wide content gives 600 - 200 =
		// 400.
		PositionUtil.setAnchor(this.content, 4, super.getWidth() - (this.content.getWidth() / 1.6f), this.content.getY());
	}

}
