/*
 * Shows the credits page in a platform web view, framed by a scene with a full-screen green
 * backdrop, a white content area and a top bar. init() opens and shows the web view for the
 * session language, then adds the layers in back-to-front order and rescales the scene. The top
 * bar holds a localized title and a close button. closeScene() removes the web view before the
 * normal scene teardown. Bar height, text and button sizes all derive from getFitScale(), so they
 * grow with GAME_HEIGHT.
 */
package com.quatera.moo.scene.credit;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.constant.Url;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;

public class CreditScene extends SceneObject {
	public static final int TOPBAR_BASE_HEIGHT = 40;
	/**
	 * This is kept so closeScene() can remove the view it opened.
	 */
	private Environment.WebView webView;

	public CreditScene(final RootStage rootStage) {
		super(rootStage);
	}

	@Override
	protected void init(final Group contentLayer) {
		// The credits URL is chosen by the session's language.
		webView = rootStage.environment.getWebViewForCredit(Url.getCreditsUrl(rootStage.gameData.sessionData.lang));
		webView.setVisible(true);

		initBackground(contentLayer);
		initContentBackground(contentLayer);
		initTopBar(contentLayer);
		adjustScaleToGameHeight();
	}

	public static float getTopbarHeight() {
		// With GAME_HEIGHT 640 the fit scale is 2, so the bar is 80 units tall.
		return TOPBAR_BASE_HEIGHT * getFitScale();
	}

	private static float getFitScale() {
		return RootStage.GAME_HEIGHT / 320f;
	}

	private void adjustScaleToGameHeight() {
		final float parentTotalScale = calcParentTotalScale();
		// This cancels the accumulated scale from calcParentTotalScale. If the parents total 2,
		// this scene's scale is halved.
		final float scale = 1 / parentTotalScale;
		setScale(getScaleX() * scale);
		setOrigin(Align.center);
		Logger.debug(getClass().getSimpleName() + "をオリジナルサイズへスケール調整 scale = " + scale);
	}

	@Override
	public void closeScene() {
		// The web view is removed here, since it is not an actor in contentLayer and the scene
		// teardown would not take it down.
		webView.remove();
		super.closeScene();
	}

	@Override
	protected void dispose() {
	}

	private void initBackground(final Group contentLayer) {
		final FillRectObject background = new FillRectObject(77 / 255f, 118 / 255f, 25 / 255f, 1);
		background.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
		contentLayer.addActor(background);
		PositionUtil.setCenter(background, 0, 0);
	}

	private void initContentBackground(final Group contentLayer) {
		final FillRectObject background = new FillRectObject(1.0f, 1.0f, 1.0f, 1);
		// The white area stops short of the top by the bar height and is anchored bottom-left, so
		// the green backdrop shows behind the top bar.
		background.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT - getTopbarHeight());
		contentLayer.addActor(background);
		PositionUtil.setAnchor(background, Align.bottomLeft, 0, 0);
	}

	private void initTopBar(final Group contentLayer) {
		final Group topBar = new Group();
		topBar.setSize(RootStage.GAME_WIDTH, getTopbarHeight());
		{
			final String text = LocalizeHolder.INSTANCE.getText("op_text8");
			final TextObject to = new TextObject(rootStage, 256, 64);
			autoDisposables.add(to);
			// The text scale is fitScale / 2, so it is 1 at GAME_HEIGHT 640.
			to.setScale(getFitScale() / 2);
			to.setFont(1);
			to.setText(text, 40, 0, Color.WHITE, -1);
			topBar.addActor(to);
			PositionUtil.setCenter(to, 0, 0);
		}
		contentLayer.addActor(topBar);
		PositionUtil.setAnchor(topBar, Align.topRight, 0, 0);
		{
			final CloseButton btn = new CloseButton(rootStage) {
				@Override
				public void onClick() {
					CreditScene.this.closeScene();
				}
			};
			topBar.addActor(btn);
			// At GAME_HEIGHT 640 this gives a button scale of 0.37.
			btn.setScale(0.37f * (getFitScale() / 2));
			PositionUtil.setAnchor(btn, Align.right, -5 * getFitScale(), 0);
			// When the RootStage.isIPhoneX flag is set, the button moves a further 20 units left.
			if (RootStage.isIPhoneX) {
				btn.moveBy(-20, 0);
			}
		}
	}
}
