/*
 * Shows a timeout message, and closing it by OK or any other call to closeScene also closes the
 * parent scene passed to the constructor.
 */
package com.quatera.moo.scene.party.dialog;

import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;

public class TimeoutDialog extends MessageDialog {

	private final SceneObject parent;

	public TimeoutDialog(RootStage rootStage, SceneObject parent) {
		super(rootStage, LocalizeHolder.INSTANCE.getText("di_text13"), LocalizeHolder.INSTANCE.getText("di_text14"));
		this.parent = parent;
	}

	@Override
	public void onOk() {
		closeScene();
	}

	@Override
	public void closeScene() {
		super.closeScene();
		parent.closeScene();
	}
}
