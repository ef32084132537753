/*
 * Maintenance notice whose title and body come from the server's MaintenanceRes in Japanese or
 * English, or from localized system_3 and system_4 text when none is given. init relabels OK with
 * system_5 and adds a close button that runs onOk before closing, so both buttons reach the
 * subclass's onOk. The back action is ignored.
 */
package com.quatera.moo.component.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.moo.api.common.model.MaintenanceRes;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

abstract public class ServerMaintenanceDialog extends MessageDialog {
	private final MaintenanceRes maintenanceRes;

	public ServerMaintenanceDialog(RootStage rootStage, MaintenanceRes maintenanceRes) {
		// title and content are static because they run inside the super call, before
		// maintenanceRes is assigned.
		super(rootStage, title(maintenanceRes, rootStage.gameData.sessionData.lang), content(maintenanceRes, rootStage.gameData.sessionData.lang));
		this.maintenanceRes = maintenanceRes;
	}

	@Override
	protected void init(Group contentLayer) {
		super.init(contentLayer);

		label.setFont(1);
		label.setText(buttonText(), 30, 0, Color.BLACK, -1);

		CloseButton btn = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				ServerMaintenanceDialog.this.onOk();
				ServerMaintenanceDialog.this.closeScene();
			}
		};
		btn.setScale(btn.getScaleX() * 0.79f);
		btn.se = null;
		window.addActor(btn);
		PositionUtil.setAnchor(btn, 18, 5, 5);
	}

	@Override
	protected void showContent(String messageText) {
		content = new TextObject(rootStage, 1024, 512);
		autoDisposables.add(content);
		content.setFont(1);
		// The text is rebuilt from maintenanceRes and the language rather than taken from
		// messageText, wrapped at 600 and added to contentLayer instead of the window.
		content.setText(content(maintenanceRes, rootStage.gameData.sessionData.lang), 26, 0, Color.BLACK, 600);
		contentLayer.addActor(content);
		PositionUtil.setAnchor(content, 1, 0, 0);

		content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
	}

	@Override
	protected void onBack() {
		// do nothing
	}

	private static String title(MaintenanceRes maintenanceRes, Lang lang) {
		if (maintenanceRes == null) {
			return LocalizeHolder.INSTANCE.getText("system_3");
		} else if (lang == Lang.JA) {
			return maintenanceRes.maintenance_title_ja;
		} else {
			return maintenanceRes.maintenance_title_en;
		}
	}

	/**
	 * Same null and language choice as title, applied to the body text.
	 */
	private static String content(MaintenanceRes maintenanceRes, Lang lang) {
		if (maintenanceRes == null) {
			return LocalizeHolder.INSTANCE.getText("system_4");
		} else if (lang == Lang.JA) {
			return maintenanceRes.maintenance_message_ja;
		} else {
			return maintenanceRes.maintenance_message_en;
		}
	}

	private static String buttonText() {
		return LocalizeHolder.INSTANCE.getText("system_5");
	}
}
