/*
 * Abstract message dialog with the model_change_18 title and model_change_19 text. It lays the
 * text out in a 1024x256 object wrapped at 630, centered 40 above the window center and faded in
 * over 0.3 seconds, and routes the back action to onOk.
 */
package com.quatera.moo.component.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public abstract class UnderTransferDialog extends MessageDialog {
	public UnderTransferDialog(RootStage rootStage) {
		super(rootStage, LocalizeHolder.INSTANCE.getText("model_change_18"), LocalizeHolder.INSTANCE.getText("model_change_19"));
	}

	@Override
	protected void showContent(String text) {
		content = new TextObject(rootStage, 1024, 256);
		content.setFont(1);
		int width = 630;
		content.setText(text, 27, 0, Color.BLACK, width);
		autoDisposables.add(content);

		content.getColor().a = 0f;
		window.addActor(content);
		PositionUtil.setAnchor(content, Align.center, 0, 40);
		content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
	}

	/**
	 * Back runs the same handling as OK, so no separate dismiss path exists.
	 */
	@Override
	protected void onBack() {
		onOk();
	}
}
