/*
 * A round button that shows the follow state of the social user named by code and opens a follow
 * confirmation dialog when clicked. init builds a FollowStatusComponent from the status that
 * Social2DataManager reports for that code. updateIcon queries the status again and swaps the
 * icon; it runs after setSocialUserCode and after a successful request from the dialog. A failed
 * request shows FollowExecutorUtil's failure dialog instead. The executor given to the
 * constructor, which may be null, is passed to the dialog unchanged.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.moo.component.dialog.FollowConfirmDialog;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.social2.FollowExecutor;
import com.quatera.moo.scene.social2.Social2DataManager;
import com.quatera.moo.scene.social2.model.Social2UserStatus;

public class FollowButton extends RoundButton {
	protected FollowStatusComponent statusComponent;
	protected String code;
	protected FollowExecutor followExecutor;

	public FollowButton(RootStage rootStage, String code) {
		this(rootStage, code, null);
	}

	public FollowButton(RootStage rootStage, String code, FollowExecutor followExecutor) {
		super(rootStage);
		this.code = code;
		this.followExecutor = followExecutor;
	}

	@Override
	public void init() {
		super.init();
		// statusComponent is null until this line runs, so updateIcon and setSocialUserCode need
		// init to have run first.
		statusComponent = new FollowStatusComponent(rootStage, Social2DataManager.getSocial2UserStatus(rootStage.gameData, code));
		imageGroup.addActor(statusComponent);
		PositionUtil.setCenter(statusComponent, 5, 0);
	}

	public void setSocialUserCode(String code) {
		this.code = code;
		updateIcon();
	}

	public void updateIcon() {
		statusComponent.update(Social2DataManager.getSocial2UserStatus(rootStage.gameData, code));
	}

	@Override
	public void dispose() {
		super.dispose();
		if(statusComponent != null) {
			statusComponent.dispose();
		}
	}
	@Override public void onClick() {
		showConfirmDialog();
	}
	protected void showConfirmDialog() {
		// The default callback refreshes the icon on success and shows the failure dialog with the
		// status code and response on failure.
		Social2DataManager.SocialCallback<Social2DataManager.Social2Response> callback = new Social2DataManager.SocialCallback<Social2DataManager.Social2Response>() {
			@Override public void onSuccess(final Social2DataManager.Social2Response response) {
				updateIcon();
			}

			@Override public void onFailure(final int statusCode, final Social2DataManager.Social2Response response) {
				FollowExecutor.FollowExecutorUtil.showFailureDialog(rootStage, statusCode, response);
			}
		};

		showConfirmDialog(callback);
	}
	/**
	 * The protected overload accepts any callback and opens the dialog on the root stage's popup
	 * layer.
	 */
	protected void showConfirmDialog(Social2DataManager.SocialCallback<Social2DataManager.Social2Response> callback) {
		FollowConfirmDialog dialog = FollowConfirmDialog.newInstance(rootStage, code, followExecutor, callback);
		dialog.showScene(rootStage.popupLayer);
	}



	/**
	 * Shows the favorite3 region for FRIEND, favorite1 for FOLLOWING and favorite2 for every other
	 * status. A shadow is drawn only for FOLLOWING and FRIEND, and it is read from showingStatus
	 * each frame.
	 */
	public static class FollowStatusComponent extends AbstractComponent {
		private final TextureAtlas socialAtlas;
		private final AtlasImage image;
		private Social2UserStatus showingStatus;

		public FollowStatusComponent(RootStage rootStage, Social2UserStatus status) {
			socialAtlas = rootStage.assetManager.get(TextureAtlasConstants.SOCIAL2, TextureAtlas.class);
			// The image is scaled by 1.6 / SOCIAL2_SCALE, and the component takes that scaled
			// size.
			float scale = 1.6f / TextureAtlasConstants.SOCIAL2_SCALE;
			image = new AtlasImage(socialAtlas.findRegion("social_icon_favorite1")) {

				@Override public void draw(final Batch batch, final float parentAlpha) {
					Social2UserStatus status = getShowingStatus();
					if(status == Social2UserStatus.FOLLOWING || status == Social2UserStatus.FRIEND) {
						ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66f, 3, -3);
					}
					super.draw(batch, parentAlpha);
				}
			};
			image.setScale(scale);

			setSize(image.getWidth() * scale, image.getHeight() * scale);
			this.showingStatus = status;
			// Replaces the favorite1 region used for construction with the one matching the
			// initial status.
			image.updateAtlasRegion(getStatusAtlasRegion(this.showingStatus));
		}
		private TextureAtlas.AtlasRegion getStatusAtlasRegion(Social2UserStatus status) {
			return status == Social2UserStatus.FRIEND ?
					socialAtlas.findRegion("social_icon_favorite3") :
					status == Social2UserStatus.FOLLOWING ?
							socialAtlas.findRegion("social_icon_favorite1") :
							socialAtlas.findRegion("social_icon_favorite2");
		}

		@Override
		public void init() {
			addActor(image);
			PositionUtil.setAnchor(image, 1, 0, 0);
		}
		public void update(Social2UserStatus status) {
			// Swaps the region only when the status has changed, so repeated updates with the same
			// status do nothing.
			if(showingStatus != status) {
				image.updateAtlasRegion(getStatusAtlasRegion(status));
				showingStatus = status;
			}
		}
		public Social2UserStatus getShowingStatus() {
			return showingStatus;
		}

	}
}
