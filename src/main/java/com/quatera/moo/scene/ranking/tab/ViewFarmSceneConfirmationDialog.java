/*
 * Popup that asks whether to visit another player's farm. It shows a message, a grey panel and a
 * status strip with the user's icon, name, level and a greyed-out follow button, plus a button
 * that opens that farm. The caller supplies its inputs through Parameter. Choosing the farm closes
 * this dialog without animation and then shows a FriendViewFarmScene on the popup layer. That
 * scene hides the main status layer and the farm scene once its show animation ends, and shows
 * them again when it starts closing.
 */
package com.quatera.moo.scene.ranking.tab;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.FollowButton;
import com.quatera.moo.component.GeneralIcon;
import com.quatera.moo.component.LevelDisplay;
import com.quatera.moo.component.RoundButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.WavyRectObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.social2.FollowExecutor;
import com.quatera.moo.scene.social2.model.Social2Model;
import com.quatera.moo.scene.social2.model.Social2User;
import com.quatera.moo.scene.social2.view.valley.FriendViewFarmScene;
import com.quatera.moo.scene.social2.view.valley.ViewFarmScene;

public class ViewFarmSceneConfirmationDialog extends CommonWindow {
	private final FarmScene farmScene;
	private final FollowExecutor followExecutor;
	/**
	 * Read for its iconId, name, level and code while the window is built, so it must be set by
	 * then.
	 */
	private final Social2User user;
	private final Array<String> codes;

	private WavyRectObject wavyRectObject;
	/**
	 * 友達の庭
	 */
	FriendViewFarmScene friendScene;

	public ViewFarmSceneConfirmationDialog(Parameter parameter) {
		super(parameter.getRootStage(), false);
		this.farmScene = parameter.getFarmScene();
		this.followExecutor = parameter.getFollowEecutor();
		this.user = parameter.getUser();
		this.codes = parameter.getCodes();
	}

	/**
	 * Window children are drawn in the order they are added. The grey panel therefore covers the
	 * message area, and the status strip, added after it, is drawn over the panel.
	 */
	@Override
	protected void init(Group contentLayer) {
		super.init(contentLayer);
		initCloseButton();
		initMessage();
		initWindowTile();
		initFriendStatus();
		initViewFarmButton();
	}

	private void initCloseButton() {
		CloseButton closeButton = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				closeScene();
			}
		};
		closeButton.setScale(closeButton.getScaleX() * 0.79f);
		closeButton.se = null;
		window.addActor(closeButton);
		PositionUtil.setAnchor(closeButton, Align.topRight, 5f, 5f);
	}

	private void initMessage() {
		final TextObject to = new TextObject(rootStage, 512, 64);
		final String text = LocalizeHolder.INSTANCE.getText("ranking_event25");
		to.setFont(1);
		to.setText(text, 32, 0, Color.BLACK, -1);
		window.addActor(to);
		PositionUtil.setAnchor(to, Align.top, 0f, -60f);
		autoDisposables.add(to);
	}

	private void initWindowTile() {
		this.wavyRectObject = new WavyRectObject(rootStage);
		// Color(int) reads the value as RGBA8888, which gives an opaque light grey.
		this.wavyRectObject.setColor(new Color(0xe7e7e7ff));
		this.window.addActor(wavyRectObject);

		// Sized from the window: a 600 by 400 window gives a 420 by 240 panel, centred 20 units
		// below the window centre.
		wavyRectObject.setSize(window.getWidth() * 0.7f, window.getHeight() * 0.6f);
		PositionUtil.setAnchor(wavyRectObject, Align.center, 0f, -20f);
		autoDisposables.add(wavyRectObject);
	}

	private void initFriendStatus() {
		// A fixed 420 by 77 group; each child is anchored to its left edge with its own offsets.
		final Group group = new Group();
		group.setSize(420f, 77f);
		window.addActor(group);
		PositionUtil.setAnchor(group, Align.center, 0f, 0f);

		initBackImage(group);
		initSocialIcon(group);
		initUserName(group);
		initLevel(group);
		initFollowStatus(group);
	}

	private void initBackImage(Group group) {
		final TextureAtlas assetCommon = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		final AtlasRegion backImageRegion = assetCommon.findRegion("common_window_status");

		final AtlasImage image = new AtlasImage(backImageRegion) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				// The shadow is drawn before the image so it appears beneath it.
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.6f, 3f, -3f);
				super.draw(batch, parentAlpha);
			}
		};
		image.setScale(0.75f);
		group.addActor(image);
		PositionUtil.setAnchor(image, Align.left, 10f, 0f);
	}

	private void initSocialIcon(Group group) {
		final GeneralIcon socialIcon = new GeneralIcon(rootStage, GeneralIcon.IconType.ICON, user.iconId, 1f, true);
		socialIcon.setScale(1.6f);
		group.addActor(socialIcon);
		PositionUtil.setAnchor(socialIcon, Align.left, 0f, 12f);
	}

	private void initUserName(Group group) {
		final TextObject to = new TextObject(rootStage, 512, 64);
		to.setFont(1);
		to.setText(user.name, 23, 4, Color.BLACK, -1);
		group.addActor(to);
		PositionUtil.setAnchor(to, Align.left, 115f, 0f);
		autoDisposables.add(to);
	}

	private void initLevel(Group group) {
		LevelDisplay levelDisplay = new LevelDisplay(rootStage);
		levelDisplay.setLevelText(String.valueOf(user.level));
		levelDisplay.setScale(0.6f);
		group.addActor(levelDisplay);
		PositionUtil.setAnchor(levelDisplay, Align.left, 80f, 42f);
	}

	private void initFollowStatus(Group group) {
		// Bound to the visited user's code and then disabled, so the follow state is visible but
		// cannot be changed from this dialog.
		final FollowButton followButton = new FollowButton(rootStage, user.code);
		followButton.setScale(followButton.getScaleX() * 0.8f);
		group.addActor(followButton);
		PositionUtil.setAnchor(followButton, Align.left, 347f, 0f);
		disableButton(followButton);
	}

	private void disableButton(RoundButton button) {
		// Grey tint at 66 percent alpha shows the button as inactive, and Touchable.disabled stops
		// it from receiving touches.
		button.setColor(0.7f, 0.7f, 0.7f, 0.66f);
		button.setTouchable(Touchable.disabled);
	}

	private void initViewFarmButton() {
		final CommonButton viewFarmButton = new CommonButton(rootStage) {
			@Override
			public void onClick() {
				showValley();
			}
		};
		window.addActor(viewFarmButton);
		PositionUtil.setAnchor(viewFarmButton, Align.bottom, 0f, 100f);

		final TextureAtlas assetCommon = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

		final AtlasImage imageButton = new AtlasImage(assetCommon.findRegion("common_icon_base6"));
		// Scaled only vertically, to 80 percent of the base height.
		imageButton.setScale(1f, 0.8f);
		viewFarmButton.imageGroup.addActor(imageButton);
		PositionUtil.setAnchor(imageButton, Align.center, 0f, 0f);

		final TextObject to = new TextObject(rootStage, 512, 64);
		final String text = LocalizeHolder.INSTANCE.getText("ranking_event26");
		to.setFont(1);
		to.setText(text, 34, 0, Color.BLACK, -1);
		viewFarmButton.imageGroup.addActor(to);
		PositionUtil.setCenter(to, 0f, 0f);
		autoDisposables.add(to);
	}

	/**
	 * A fresh Social2Model is built from the game data for each visit. The codes list and the
	 * follow executor from Parameter are passed through unchanged.
	 */
	private void showValley() {
		Social2Model social2Model = new Social2Model(rootStage.gameData);
		friendScene = new FriendViewFarmScene(rootStage, farmScene, codes, user.code, social2Model, followExecutor, ViewFarmScene.ViewMode.ETC) {
			@Override
			public void onShowAnimationComplete() {
				// Main status and farm are hidden only after the show animation finishes, so they
				// stay visible behind the transition.
				super.onShowAnimationComplete();
				rootStage.mainStatusLayer.setVisible(false);
				farmScene.setVisible(false);
			}

			@Override
			public void onCloseAnimation() {
				// super runs first, then main status and farm are shown again as the close
				// animation begins.
				super.onCloseAnimation();
				rootStage.mainStatusLayer.setVisible(true);
				farmScene.setVisible(true);
			}

			@Override
			protected void dispose() {
				super.dispose();
				ViewFarmSceneConfirmationDialog.this.friendScene = null;
			}
		};
		// useAnimation is turned off and closeSe cleared before closeScene, so this close uses
		// neither and the friend scene is shown straight after.
		useAnimation = false;
		closeSe = null;
		closeScene();
		friendScene.showScene(rootStage.popupLayer);
	}

	/**
	 * Carries the dialog's inputs unchanged; it performs no null checks.
	 */
	public static class Parameter {
		private final RootStage rootStage;
		private final FarmScene farmScene;
		private final Social2User user;
		private final Array<String> codes;
		private final FollowExecutor followExecutor;

		public Parameter(RootStage rootStage, FarmScene farmScene, Social2User user, Array<String> codes, FollowExecutor followExecutor) {
			this.rootStage = rootStage;
			this.farmScene = farmScene;
			this.user = user;
			this.codes = codes;
			this.followExecutor = followExecutor;
		}

		public RootStage getRootStage() {
			return rootStage;
		}

		public FarmScene getFarmScene() {
			return farmScene;
		}

		public Social2User getUser() {
			return user;
		}

		public Array<String> getCodes() {
			return codes;
		}

		public FollowExecutor getFollowEecutor() {
			return followExecutor;
		}
	}
}
