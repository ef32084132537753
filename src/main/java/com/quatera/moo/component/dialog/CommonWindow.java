/*
 * A base dialog scene that draws the shadowed common_pop frame into the public window group, sized
 * for a normal or mini window, and shrinks the whole scene when the frame would be taller than the
 * game area. Subclasses call super.init and then add actors to window; showScene and closeScene
 * play openSe and closeSe, which callers may replace.
 */
package com.quatera.moo.component.dialog;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.ShadowUtils;

public class CommonWindow extends SceneObject {
	public static final float SCALE_WINDOW_MINI = 0.75f;
	public static final float SCALE_WINDOW_NOMAL = 1.0f;

	/**
	 * Sized to the scaled frame, so children are placed in the frame's on-screen units.
	 */
	public final Group window = new Group();

	public String openSe = "se/ok_mes.wav";
	public String closeSe = "se/dialog2.wav";

	public final boolean isMiniWindow;

	public CommonWindow(RootStage rootStage, boolean isMiniWindow) {
		super(rootStage);
		this.isMiniWindow = isMiniWindow;
	}

	public CommonWindow(final RootStage rootStage) {
		this (rootStage, false);
	}

	@Override
	protected void init(final Group contentLayer) {
		TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON_POP, TextureAtlas.class);
		AtlasImage image = new AtlasImage(atlas.findRegion("common_pop")) {
			@Override
			public void draw(final Batch batch, final float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 10, -10);
				super.draw(batch, parentAlpha);
			}
		};

		final float windowScale = isMiniWindow ? SCALE_WINDOW_MINI : SCALE_WINDOW_NOMAL;
		// Divides out COMMON_POP_SCALE and applies 0.95 times the window scale; with
		// COMMON_POP_SCALE at 1, a mini frame gets 0.95 × 0.75 = 0.7125.
		image.setScale(image.getScaleX() * 0.95f * windowScale / TextureAtlasConstants.COMMON_POP_SCALE);
		window.setSize(image.getWidth() * image.getScaleX(), image.getHeight() * image.getScaleY());
		contentLayer.addActor(window);
		PositionUtil.setCenter(window, 0, -26);

		window.addActor(image);
		PositionUtil.setCenter(image, 0, 0);

		adjustScaleToGameHeight();
	}

	/**
	 * Compares the window height multiplied by calcParentTotalScale with the game height less
	 * 71.5, and scales the scene so the product fits; for example, a limit of 640, a height of 800
	 * and a parent scale of 1 give 0.8.
	 */
	private void adjustScaleToGameHeight() {
		float windowMaxViewHeight = RootStage.GAME_HEIGHT - 71.5f;
		float parentTotalScale = calcParentTotalScale();
		if (window.getHeight() * parentTotalScale > windowMaxViewHeight) {
			setScale(windowMaxViewHeight / window.getHeight() / parentTotalScale);
			setOrigin(Align.center);
			window.moveBy(0, -10);
		}
		if (calcTotalScale() != 1f) {
			fill.clearListeners();  //スケールが1でない場合は閉じ判定対象をゼロにする
		}
	}

	@Override
	public void dispose() {
	}

	@Override
	public void showScene(Group parent) {
		super.showScene(parent);
		rootStage.seManager.play(openSe);
	}

	@Override
	public void closeScene() {
		super.closeScene();
		rootStage.seManager.play(closeSe);
	}
}
