/*
 * Base for data-transfer dialogs: init adds to the common window a text layer that fades in after
 * a short delay, places the title, lets the subclass fill the layer through initContent, then adds
 * a close button on top.
 */
package com.quatera.moo.scene.transfer;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public abstract class TransferWindowBase extends CommonWindow {

	protected final int OFFSETX_CONTENT = 135;
	protected final int MAX_TEXT_WIDTH = 550;

	/**
	 * Holds the title and all subclass content so they fade in together; sized to the window in
	 * init.
	 */
	private final Group textLayer;
	private final String title;

	protected static final int FONTSIZE_L = 32;
	protected static final int FONTSIZE_M = 30;
	protected static final int FONTSIZE_S = 20;

	public TransferWindowBase(RootStage rootStage, String title) {
		super(rootStage);
		this.title = title;
		textLayer = new Group();
	}

	@Override
	protected void init(Group contentLayer) {
		super.init(contentLayer);
		textLayer.setSize(window.getWidth(), window.getHeight());
		window.addActor(textLayer);

		//アニメーション
		textLayer.getColor().a = 0f;
		// Alpha starts at 0 and the fade runs 0.3 s after a 0.41 s delay, so the text is fully
		// shown 0.71 s after init.
		textLayer.addAction(Actions.sequence(Actions.delay(0.41f), Actions.fadeIn(0.3f, Interpolation.linear)));

		TextObject toTitle = makeTextObject(512, 64);
		toTitle.setText(title, FONTSIZE_M, 0, Color.BLACK, -1);
		textLayer.addActor(toTitle);
		PositionUtil.setAnchor(toTitle, 2, 0, -40);

		initContent(textLayer);

		//閉じるボタン
		CloseButton btn = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				TransferWindowBase.this.closeScene();
			}
		};
		btn.setScale(btn.getScaleX() * 79f / 100);
		btn.se = null;
		window.addActor(btn);
		PositionUtil.setAnchor(btn, 18, 5, 5);
	}

	/**
	 * Adds each created object to autoDisposables and sets its font, so subclasses should build
	 * text through this rather than the TextObject constructor.
	 */
	protected TextObject makeTextObject(int w, int h) {
		TextObject result = new TextObject(rootStage, w, h);
		autoDisposables.add(result);
		result.setFont(1);
		return result;
	}

	/**
	 * Called from init after the title is placed and before the close button exists; the group
	 * passed is the text layer, not the window's content layer.
	 */
	protected abstract void initContent(Group contentLayer);
}
