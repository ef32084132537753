/*
 * Shows a localized update-required title and message and, when OK is pressed, opens the store URL
 * for the session's language before MessageDialog closes the dialog.
 */
package com.quatera.moo.component.dialog;

import com.badlogic.gdx.Gdx;
import com.quatera.moo.constant.Url;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.RootStage;

public class ForceUpdateDialog extends MessageDialog {

	public ForceUpdateDialog(RootStage rootStage) {
		super(rootStage, getTitle(), getContent());
	}

	private static String getTitle() {
		return LocalizeHolder.INSTANCE.getText("n45title", "");
	}

	private static String getContent() {
		return LocalizeHolder.INSTANCE.getText("n45content", "");
	}

	@Override
	public void onOk() {
		Gdx.net.openURI(Url.getStoreUrl(rootStage.gameData.sessionData.lang));
	}

}
