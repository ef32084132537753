/*
 * Shows one social user's icon, level and name beside a follow button, and lets the player follow
 * or unfollow that user after a confirmation dialog. init builds the layout once and ends by
 * calling update(null), so the panel shows "-" placeholders until update receives real user data;
 * that call also stores currentCode, which every later follow action uses. Confirming a dialog
 * shows the loading layer, queries the user record for currentCode, then asks followExecutor to
 * follow or unfollow. On success the panel calls refresh and hides the loading layer. A hint
 * balloon over the button is built only when hasFollowedSomeone reports false, and a successful
 * follow hides it.
 */
package com.quatera.moo.scene.social2.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.FollowButton;
import com.quatera.moo.component.GeneralIcon;
import com.quatera.moo.component.LevelDisplay;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.social2.FollowExecutor;
import com.quatera.moo.scene.social2.Social2DataManager;
import com.quatera.moo.scene.social2.Social2UserDBProxy;
import com.quatera.moo.scene.social2.model.Social2Model;
import com.quatera.moo.scene.social2.model.Social2User;
import com.quatera.moo.scene.social2.model.Social2UserStatus;

public class FriendStatus extends AbstractComponent {
	private final RootStage rootStage;
	private final Social2Model model;
	/**
	 * Performs the follow and unfollow requests once the target user record has been fetched.
	 */
	private FollowExecutor followExecutor;

	public FriendStatus(RootStage rootStage, Social2Model model, FollowExecutor followExecutor) {
		this.rootStage = rootStage;
		this.model = model;
		this.followExecutor = followExecutor;
	}

	Group charaIconLayer;
	LevelDisplay levelDisplay;
	TextObject nameTextObject;
	FollowButton followButton;

	@Override
	public void init() {
		// Panel size is taken from the status window image below, so that image must be added
		// first.
		final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		{
			final TextureAtlas.AtlasRegion ar = commonAtlas.findRegion("common_window_status");
			final AtlasImage windowStatus = new AtlasImage(ar) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					// Draws a shadow at 0.6 alpha offset by (3, -3) before the image itself, so
					// the shadow sits under the window.
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.6f, 3f, -3f);
					super.draw(batch, parentAlpha);
				}
			};
			windowStatus.setOrigin(8);
			windowStatus.setScale(0.75f);

			this.addActor(windowStatus);
			windowStatus.setPosition(0, -13);

			// Panel size is the window's scaled size, e.g. a 400x100 region at scale 0.75 gives a
			// 300x75 panel; later anchors are measured against it.
			this.setSize(windowStatus.getWidth() * windowStatus.getScaleX(), windowStatus.getHeight() * windowStatus.getScaleY());
		}
		//chara icon
		{
			// Separate layer so update can clear and replace the icon without touching other
			// children.
			charaIconLayer = new Group();
			this.addActor(charaIconLayer);
			charaIconLayer.setSize(64, 64);
			PositionUtil.setAnchor(charaIconLayer, Align.bottomLeft, -20, 0.5f);
		}

		//level text
		{
			levelDisplay = new LevelDisplay(rootStage);
			levelDisplay.setScale(0.6f);
			this.addActor(levelDisplay);
			PositionUtil.setAnchor(levelDisplay, Align.left, 65 + 0, 45);
		}

		//name text
		{
			nameTextObject = new TextObject(rootStage, 256, 64);
			nameTextObject.setFont(1);
			nameTextObject.setColor(0, 0, 0, 1);
			this.addActor(nameTextObject);
			PositionUtil.setAnchor(nameTextObject, Align.left, 25 + 70, 0);
		}

		//followArea
		{
			// The click handler reads the relationship from the model at tap time rather than from
			// the button, so it reflects the latest status.
			followButton = new FollowButton(rootStage, null) {
				@Override
				public void onClick() {
					Logger.debug("followArea tap");
					Social2UserStatus status = FriendStatus.this.model.getStatusOf(FriendStatus.this.currentCode);
					// NONE and FOLLOWER lead to the follow dialog, FOLLOWING and FRIEND lead to
					// the unfollow dialog, and any other status ignores the tap.
					switch (status) {
						case NONE:
						case FOLLOWER: {

							final String followText = LocalizeHolder.INSTANCE.getText("s_text18");
							new MessageDialog(rootStage, "", followText, true) {

								@Override
								public void onOk() {
									// The loading layer stays up across both network steps, and
									// every success and failure path below ends with hideWaitTime.
									rootStage.loadingLayer.showAndInitWaitMode();
									rootStage.loadingLayer.showNoTips();
									// Fetches a fresh record for currentCode, because
									// followExecutor takes a Social2User rather than a code.
									Social2DataManager.queryDBProxy(rootStage.gameData,
											Array.with(FriendStatus.this.currentCode),
											new Social2UserDBProxy.Social2UserDBProxyCallback() {
												@Override
												public void onSuccess(ObjectMap<String, Social2User> response) {
													// Looked up with the same code that was sent in the
													// query.
													Social2User target = response.get(FriendStatus.this.currentCode);
													FriendStatus.this.followExecutor.follow(target, new Social2DataManager.SocialCallback<Social2DataManager.Social2Response>() {
														@Override
														public void onSuccess(Social2DataManager.Social2Response response) {
															FriendStatus.this.refresh();
															rootStage.loadingLayer.hideWaitTime(new Runnable() {
																@Override
																public void run() {
																	// balloonGroup is null when the hint was never
																	// built; windowInfo and windowText are assigned
																	// together with it, so one check covers all three.
																	if (FriendStatus.this.balloonGroup != null) {
																		FriendStatus.this.balloonGroup.setVisible(false);
																		FriendStatus.this.windowInfo.setVisible(false);
																		FriendStatus.this.windowText.setVisible(false);
																	}
																}
															});
														}

														@Override
														public void onFailure(int status, Social2DataManager.Social2Response response) {

															rootStage.loadingLayer.hideWaitTime(new Runnable() {
																@Override
																public void run() {
																	// Follow failures pass the status and response to
																	// the shared failure dialog, while unfollow failures
																	// below show a plain network error dialog.
																	FollowExecutor.FollowExecutorUtil.showFailureDialog(rootStage, status, response);
																}
															});
														}
													});
												}

												@Override
												public void onFailure(int status) {
													rootStage.loadingLayer.hideWaitTime(new Runnable() {
														@Override
														public void run() {
															final NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage);
															dialog.showScene(rootStage.popupLayer);
														}
													});
												}
											});
								}

								@Override
								public void init(Group contentLayer) {
									super.init(contentLayer);
									// Adds a close button at the window's top right, scaled to 79
									// percent, so the dialog can be dismissed without confirming.
									CloseButton btn = new CloseButton(rootStage) {
										@Override
										public void onClick() {
											closeScene();
										}
									};
									autoDisposables.add(btn);
									btn.setScale(btn.getScaleX() * 0.79f);
									btn.se = null;
									window.addActor(btn);
									PositionUtil.setAnchor(btn, Align.topRight, 5, 5);
								}

								@Override
								public void showContent(String contentText) {
									super.showContent(contentText);
									// Moves the text horizontally while keeping its y, e.g. a 500
									// wide dialog with 300 wide text gives x = 500 - 187.5 =
									// 312.5.
									PositionUtil.setAnchor(content, Align.bottom, super.getWidth() - content.getWidth() / 1.6f, content.getY());

								}
							}.showScene(rootStage.popupLayer);
							break;
						}
						case FOLLOWING:
						case FRIEND: {
							final String unfollowText = LocalizeHolder.INSTANCE.getText("s_text19");

							new MessageDialog(rootStage, "", unfollowText, true) {

								@Override
								public void onOk() {
									rootStage.loadingLayer.showAndInitWaitMode();
									rootStage.loadingLayer.showNoTips();
									Social2DataManager.queryDBProxy(rootStage.gameData,
											Array.with(FriendStatus.this.currentCode),
											new Social2UserDBProxy.Social2UserDBProxyCallback() {
												@Override
												public void onSuccess(ObjectMap<String, Social2User> response) {
													Social2User target = response.get(FriendStatus.this.currentCode);
													FriendStatus.this.followExecutor.unfollow(target, new Social2DataManager.SocialCallback<Social2DataManager.Social2Response>() {
														@Override
														public void onSuccess(Social2DataManager.Social2Response response) {
															// refresh runs before the loading layer hides so the
															// button already shows the new state; the hide
															// callback has nothing further to do.
															FriendStatus.this.refresh();
															rootStage.loadingLayer.hideWaitTime(new Runnable() {
																@Override
																public void run() {

																}
															});
														}

														@Override
														public void onFailure(int status, Social2DataManager.Social2Response response) {
															rootStage.loadingLayer.hideWaitTime(new Runnable() {
																@Override
																public void run() {
																	final NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage);
																	dialog.showScene(rootStage.popupLayer);
																}
															});
														}
													});
												}

												@Override
												public void onFailure(int status) {
													rootStage.loadingLayer.hideWaitTime(new Runnable() {
														@Override
														public void run() {
															final NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage);
															dialog.showScene(rootStage.popupLayer);
														}
													});
												}
											});
								}

								@Override
								public void init(Group contentLayer) {
									super.init(contentLayer);
									CloseButton btn = new CloseButton(rootStage) {
										@Override
										public void onClick() {
											closeScene();
										}
									};
									autoDisposables.add(btn);
									btn.setScale(btn.getScaleX() * 0.79f);
									btn.se = null;
									window.addActor(btn);
									PositionUtil.setAnchor(btn, Align.topRight, 5, 5);
								}


								@Override
								public void showContent(String contentText) {
									super.showContent(contentText);
									PositionUtil.setAnchor(content, Align.bottom, super.getWidth() - content.getWidth() / 1.6f, content.getY());
								}
							}.showScene(rootStage.popupLayer);
							break;
						}
						default:
							//nothing to do
					}
				}
			};
			this.addActor(followButton);
			followButton.setScale(followButton.getScaleX() * 0.8f);
			PositionUtil.setAnchor(followButton, Align.right, -10, 0);
		}

		// Runs only when the model lists at least one followed user, and before the
		// hasFollowedSomeone check below that decides whether the hint balloon is built.
		if (model.getFollowingUsers(true).size != 0) {
			Social2DataManager.checkFollowedSomeone(rootStage.gameData);
		}

		if (!Social2DataManager.hasFollowedSomeone(rootStage.gameData)) {
			balloonGroup = new Group();
			// Only a hint: taps go through to the follow button it points at.
			balloonGroup.setTouchable(Touchable.disabled);
			TextureAtlas commonAtlas2 = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			windowInfo = new AtlasImage(commonAtlas2.findRegion("common_window_info"));
			windowInfo.setScale(0.55f);
			// Sized from the unscaled info image, half its width and 1/2.5 of its height, to give
			// the anchor and centering calls below a box to work against.
			balloonGroup.setSize(windowInfo.getWidth() / 2f, windowInfo.getHeight() / 2.5f);
			windowText = new TextObject(rootStage, 256, 128);
			windowText.setFont(1);
			final String text = LocalizeHolder.INSTANCE.getText("s_text14");
			windowText.setColor(Color.BLACK);
			// The message text is set only for EN and JA; other languages fall to default and set
			// no text.
			switch (rootStage.getEnvironment().getLang()) {
				case EN:
					windowText.setText(text, 31f / 2, 0, 160);
					break;
				case JA:
					windowText.setText(text, 31f / 2, 0, 160);
					break;
				default:
					break;
			}
			balloonGroup.addActor(windowInfo);
			balloonGroup.addActor(windowText);
			this.addActor(balloonGroup);
			// Placed above the follow button by the button's scaled height.
			PositionUtil.setAnchor(balloonGroup, Align.bottom, 180, followButton.getHeight() * followButton.getScaleY());
			PositionUtil.setCenter(windowInfo, 0, 10);
			PositionUtil.setCenter(windowText, 0, 30);
			// Pulses forever, scaling to 1.1 over 0.5 s and back to 1 over 0.5 s, a one second
			// cycle.
			balloonGroup.addAction(Actions.forever(Actions.sequence(
					Actions.scaleTo(1.1f, 1.1f, 0.5f, Interpolation.pow2),
					Actions.scaleTo(1f, 1f, 0.5f, Interpolation.pow2)
			)));
		}
		update(null);
	}

	private Group balloonGroup;
	private AtlasImage windowInfo;
	private TextObject windowText;
	private String currentCode;

	/**
	 * A null argument only resets level and name to "-" and leaves currentCode, the icon and the
	 * button as they were.
	 */
	public void update(GameData userData) {
		if (userData == null) {
			levelDisplay.setLevelText("-");
			nameTextObject.setText("-", 23, Align.bottom, Color.BLACK, 240);
		} else {
			currentCode = userData.coreData.code;
			// Removes the previous user's icon so repeated updates do not stack icons.
			charaIconLayer.clear();
			GeneralIcon icon = new GeneralIcon(rootStage, GeneralIcon.IconType.ICON, userData.coreData.icon_id, 1.0f, true);
			icon.setScale(1.6f);
			charaIconLayer.addActor(icon);
			PositionUtil.setAnchor(icon, Align.bottomLeft, 0, 0);
			levelDisplay.setLevelText(Integer.toString(userData.coreData.lv));
			String nameText = userData.coreData.user_name;
			nameTextObject.setText(nameText, 23, Align.bottom, Color.BLACK, 240);
			// Hands the code to the button so it can show the relationship for this user.
			followButton.setSocialUserCode(currentCode);
		}
	}

	/**
	 * Sets the code on the button again so it shows the new state after follow or unfollow; before
	 * any user was set there is no code and nothing happens.
	 */
	public void refresh() {
		if (currentCode != null) {
			followButton.setSocialUserCode(currentCode);
		}
	}

	@Override
	public void dispose() {
		nameTextObject.dispose();
		levelDisplay.dispose();
		// windowText exists only when the hint balloon was built.
		if (windowText != null) {
			windowText.dispose();
		}
		followButton.dispose();
		Logger.debug("FriendStatus#dispose");
	}
}
