/*
 * Mini-window error dialog with the localized system_1 title and system_2 text; its onOk is empty,
 * so OK only closes it, and the back action is ignored.
 */
package com.quatera.moo.component.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public class NetworkErrorDialog extends MessageDialog {
	public NetworkErrorDialog(RootStage rootStage) {
		super(rootStage, LocalizeHolder.INSTANCE.getText("system_1"), LocalizeHolder.INSTANCE.getText("system_2"), true);
	}

	@Override
	protected void init(Group contentLayer) {
		super.init(contentLayer);
	}

	@Override
	protected void showTitle(String messageTitle) {
		super.showTitle(messageTitle);
	}

	@Override
	protected void showContent(String messageText) {
		super.showContent(messageText);
		// After the base layout, the text is rendered again at size 27 wrapped to 630, scaled by
		// 0.75 and recentered with an offset, replacing the base placement.
		content.setText(messageText, 27, 5, Color.BLACK, 630);
		content.setScale(0.75f);
		PositionUtil.setCenter(content, 170, -40);
	}

	@Override
	public void onOk() {
	}

	@Override
	protected void onBack() {
		// prevent back
	}
}
