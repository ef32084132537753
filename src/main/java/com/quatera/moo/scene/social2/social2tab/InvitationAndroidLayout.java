/*
 * Builds the Android invitation layout on an InvitationTab. draw adds a scaled atlas image and a
 * round button whose click calls the tab logic's chooseSnsForAndroid. It then puts a localized,
 * white-edged label on the button and registers that label in the tab's disposables.
 */
package com.quatera.moo.scene.social2.social2tab;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.RoundButton;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

class InvitationAndroidLayout {
	private final RootStage rootStage;
	private final InvitationTab component;
	private final TextureAtlas socialAtlas;

	InvitationAndroidLayout(InvitationTab component, RootStage rootStage, TextureAtlas socialAtlas) {
		this.rootStage = rootStage;
		this.component = component;
		this.socialAtlas = socialAtlas;
	}

	/**
	 * Each call creates and adds a new image, button and label to the tab.
	 */
	public void draw() {
		AtlasImage invitationImage = new AtlasImage(socialAtlas.findRegion("social_sns_android"));
		// Dividing by the atlas scale constant means the image's displayed size does not depend on
		// that constant; the image shows at 0.75 of its base size.
		invitationImage.setScale(0.75f / TextureAtlasConstants.SOCIAL2_SCALE);

		component.addActor(invitationImage);
		PositionUtil.setAnchor(invitationImage, 1, -70, -15);

		RoundButton button = new RoundButton(rootStage) {
			@Override
			public void onClick() {
				component.logic.chooseSnsForAndroid();
			}
		};
		component.addActor(button);
		PositionUtil.setCenter(button, (float) 165, (float) -5);

		// The 128×128 text object is drawn at double scale inside the button's image group.
		BoldEdgingTextObject textObject = new BoldEdgingTextObject(rootStage, 128, 128);
		textObject.setScale(2.0f);
		textObject.setFont(1);
		String text = LocalizeHolder.INSTANCE.getText("s_code_text15");
		textObject.setText(text, 26, 0, Color.BLACK, -1);
		textObject.setEdgeColor(Color.WHITE);
		button.imageGroup.addActor(textObject);
		PositionUtil.setCenter(textObject, 0, 0);
		// Only the label is added to the tab's disposables; the image and the button are added
		// just as actors.
		component.disposables.add(textObject);
	}
}
