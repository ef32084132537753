/*
 * Message dialog closed through its own close button; the one-argument constructor uses an empty
 * title, the system_17 text and the mini window. The text wraps at 470 and fades in, init adds a
 * scaled close button at the top right, and onOk is overridden to do nothing.
 */
package com.quatera.moo.component.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

/**
 * 動画が再生できない場合に出すダイアログ
 */
public class VideoUnavailableDialog extends MessageDialog {
	public VideoUnavailableDialog(RootStage rootStage) {
		this(rootStage, "", LocalizeHolder.INSTANCE.getText("system_17"), true);
	}

	/**
	 * Passes isMiniWindow on to MessageDialog, which uses it for the window layout.
	 */
	public VideoUnavailableDialog(RootStage rootStage, String title, String content, boolean isMiniWindow) {
		super(rootStage, title, content, isMiniWindow);
	}

	@Override
	protected void showContent(String text) {
		content = new TextObject(rootStage, 512, 256);
		content.setFont(1);
		int width = 470;
		content.setText(text, 27, 0, Color.BLACK, width);
		autoDisposables.add(content);

		content.getColor().a = 0f;
		window.addActor(content);
		PositionUtil.setAnchor(content, Align.center, 0, 50);
		content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
	}

	@Override
	protected void init(Group contentLayer) {
		super.init(contentLayer);
		setCloseButton();
	}

	private void setCloseButton() {
		// Closes this dialog directly on click, without going through onOk.
		CloseButton closeButton = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				VideoUnavailableDialog.this.closeScene();
			}
		};
		closeButton.setScale(closeButton.getScaleX() * 0.79f);
		closeButton.se = null;
		window.addActor(closeButton);
		// Anchored to the window's top-right corner, offset 5 and 5.
		PositionUtil.setAnchor(closeButton, Align.topRight, 5, 5);
	}

	@Override
	public void onOk() {
	}
}
