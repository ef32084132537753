/*
 * Shows a confirmation message whose body text includes the configured dinner_off_duration value,
 * and puts the party data into its reset mode when OK is pressed. The title and body are built by
 * static helpers because they are passed to the superclass constructor. The added close button
 * only closes the dialog, so nothing is reset. On OK the party data is updated first, then the
 * dialog closes, then the subclass's onFinish runs.
 */
package com.quatera.moo.scene.party.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.Setting;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.party.PartyManager;

abstract public class ResetPartyDialog extends MessageDialog {

	public ResetPartyDialog(RootStage rootStage) {
		// Static helpers are required here because arguments to super(...) are evaluated before
		// any instance state exists.
		super(rootStage, title(), content(), true);
	}

	@Override
	protected void init(Group contentLayer) {
		super.init(contentLayer);

		final CloseButton closeBtn = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				ResetPartyDialog.this.closeScene();
			}
		};
		// Shrinks the button to 80% of whatever scale CloseButton gave it.
		closeBtn.setScale(closeBtn.getScaleX() * 0.8f);
		window.addActor(closeBtn);
		// top right corner
		PositionUtil.setAnchor(closeBtn, 18, 15, 15);
	}

	private static String title() {
		return LocalizeHolder.INSTANCE.getText("di_text19");
	}

	private static String content() {
		final Setting setting = SettingHolder.INSTANCE.getSetting();
		return LocalizeHolder.INSTANCE.getText("di_text20", setting.dinner_off_duration);
	}

	@Override
	protected void showContent(String text) {
		content = new TextObject(rootStage, 1024, 256);
		content.setFont(1);
		content.setText(text, 20, 0, Color.BLACK, 630);
		autoDisposables.add(content);
		// Alpha starts at zero so the fadeIn added below animates the text from invisible to
		// opaque over 0.3 seconds.
		content.getColor().a = 0;
		window.addActor(content);
		// center
		PositionUtil.setAnchor(content, 1, 0, 30);
		content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
	}

	@Override public void onOk() {
		// The data update runs before closeScene and onFinish, so the subclass callback already
		// sees the reset party data.
		PartyManager.updatePartyDataResetMode(rootStage.gameData, rootStage.environment.getTimeZone());
		closeScene();
		onFinish();
	}

	abstract public void onFinish();
}
