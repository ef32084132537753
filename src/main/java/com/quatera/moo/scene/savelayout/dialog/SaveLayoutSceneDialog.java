/*
 * Base for the layout-save scene dialogs: after the parent's init it builds an OK button anchored
 * near the window's bottom and a close button at the top-right corner. A click on OK calls the
 * abstract onClickOK, while close calls closeScene. Both fields are protected, so subclasses can
 * decorate or hide them after calling super.init.
 */
package com.quatera.moo.scene.savelayout.dialog;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.dialog.CommonMessageDialog;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

/**
 * レイアウト保存シーンで利用するダイアログ
 */
public abstract class SaveLayoutSceneDialog
	extends CommonMessageDialog {
	protected CommonButton okButton;

	protected CloseButton closeButton;

	public SaveLayoutSceneDialog(RootStage rootStage, String titleText, String contentText) {
		super(rootStage, titleText, contentText, true);
	}

	@Override
	protected void init(Group contentLayer) {
		super.init(contentLayer);

		// +-----------------------
		// | ok
		// +-----------------------
		okButton = new CommonButton(rootStage) {
			@Override
			public void onClick() {
				onClickOK();
			}
		};
		autoDisposables.add(okButton);
		window.addActor(okButton);
		okButton.setScale(0.66f);
		PositionUtil.setAnchor(okButton, Align.bottom, 0f, 50f);

		// +-----------------------
		// | close
		// +-----------------------
		closeButton = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				closeScene();
			}
		};
		autoDisposables.add(closeButton);
		// Multiplies rather than sets the scale, so whatever scale CloseButton gives itself
		// shrinks to 79%; for example, 1.0 becomes 0.79.
		closeButton.setScale(closeButton.getScaleX() * 0.79f);
		closeButton.se = null;
		window.addActor(closeButton);
		PositionUtil.setAnchor(closeButton, Align.topRight, 5, 5);
	}

	protected abstract void onClickOK();
}
