/*
 * Titleless mini-window message with an OK button that does nothing but close and an extra close
 * button that also closes. showContent builds its own text object instead of calling the base one.
 * The text wraps to 480 in a mini window or 630 otherwise, and fades in over 0.3 seconds.
 */
package com.quatera.moo.component.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public class NoTitleMessageDialog extends MessageDialog {
	public NoTitleMessageDialog(RootStage rootStage, String messageText) {
		super(rootStage, "", messageText, true);
	}

	@Override
	public void onOk() {

	}

	@Override
	protected void init(Group contentLayer) {
		super.init(contentLayer);

		CloseButton closeButton = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				closeScene();
			}
		};
		autoDisposables.add(closeButton);
		closeButton.setScale(closeButton.getScaleX() * 0.79f);
		closeButton.se = null;
		window.addActor(closeButton);
		PositionUtil.setAnchor(closeButton, 18, 5, 5);
	}

	@Override
	protected void showContent(String messageText) {
		content = new TextObject(rootStage, 1024, 256);
		content.setFont(1);
		int width = 630;
		if (isMiniWindow) {
			width = 480;
		}
		content.setText(messageText, 27, 0, Color.BLACK, width);
		autoDisposables.add(content);
		// Alpha starts at 0 so the fadeIn below animates from invisible to fully shown.
		content.getColor().a = 0;
		window.addActor(content);
		PositionUtil.setAnchor(content, 1, 0, 70);

		content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
	}
}
