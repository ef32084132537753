/*
 * Base for dialogs with one OK button. init adds the button with a localized button_ok label over
 * a common icon image, and a click runs the subclass's onOk, clears closeSe and closes the scene.
 * okButton and label stay public so subclasses can restyle them after super.init.
 */
package com.quatera.moo.component.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

abstract public class MessageDialog extends CommonMessageDialog {

	public CommonButton okButton;
	public TextObject label;


	public MessageDialog(RootStage rootStage, String messageTitle, String messageText) {
		this(rootStage, messageTitle, messageText, false);
	}

	public MessageDialog(RootStage rootStage, String messageTitle, String messageText, boolean isMiniWindow) {
		super(rootStage, messageTitle, messageText, isMiniWindow);
	}

	@Override
	protected void init(Group contentLayer) {
		super.init(contentLayer);

		okButton = new CommonButton(rootStage) {
			@Override
			public void onClick() {
				// onOk runs first, while the dialog is still open. closeSe is nulled before
				// closeScene, so the OK path always closes with it unset.
				MessageDialog.this.onOk();
				MessageDialog.this.closeSe = null;
				MessageDialog.this.closeScene();
			}
		};
		window.addActor(okButton);
		okButton.setScale(0.66f);
		PositionUtil.setAnchor(okButton, 4, 0, 70);

		TextureAtlas.AtlasRegion r = rootStage.assetManager.get("image/common.txt", TextureAtlas.class).findRegion("common_icon_base4");
		final AtlasImage simple = new AtlasImage(r);
		okButton.imageGroup.addActor(simple);
		PositionUtil.setCenter(simple, 0, 0);

		label = new TextObject(rootStage, 256, 32);
		label.setFont(2);
		String text = LocalizeHolder.INSTANCE.getText("button_ok", "");
		label.setText(text, 35, 1, Color.BLACK, -1);
		okButton.imageGroup.addActor(label);
		PositionUtil.setCenter(label, 0, 0);
	}

	abstract public void onOk();

	@Override
	public void dispose() {
		// label exists only after init, so the check covers a dialog disposed before it was
		// initialised.
		if (label != null) {
			label.dispose();
		}
	}
}
