/*
 * Builds the iOS row of four share buttons (mail, Facebook, Twitter, LINE) inside the invitation
 * tab. draw() creates each SquareButton with an icon from the shared social atlas, scales it, adds
 * it to the tab and centres it on one horizontal line. Each click goes to the matching method of
 * the tab's logic object. The constructor only stores references, so draw() must be called after
 * the tab exists, and calling it twice would add a second set of buttons.
 */
package com.quatera.moo.scene.social2.social2tab;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.SquareButton;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

class InvitationIosLayout {
	private final RootStage rootStage;
	private final InvitationTab component;
	private final TextureAtlas socialAtlas;

	InvitationIosLayout(final InvitationTab component, final RootStage rootStage, final TextureAtlas socialAtlas) {
		this.rootStage = rootStage;
		this.component = component;
		this.socialAtlas = socialAtlas;
	}

	public void draw() {
		// Dividing by SOCIAL2_SCALE cancels the atlas's own scale, so every icon comes out 1.1
		// times its base size inside its button.
		final float socialButtonIconScale = 1.1f / TextureAtlasConstants.SOCIAL2_SCALE;
		//mail
		final Actor mailButton = new SquareButton(rootStage) {
			@Override
			public void onClick() {
				component.logic.chooseMailForIos();
			}

			@Override
			public void init() {
				// The icon is added only after the base button setup has run, and is then centred
				// on the button's image group.
				super.init();

				final AtlasImage atlasImage = new AtlasImage(socialAtlas.findRegion("social_icon_mail"));
				atlasImage.setScale(socialButtonIconScale);
				imageGroup.addActor(atlasImage);
				PositionUtil.setCenter(atlasImage, 0, 0);
			}
		};
		// All four buttons share the 0.65 scale; setScale leaves getWidth unchanged, so the
		// spacing below uses the unscaled width.
		mailButton.setScale(0.65f);
		component.addActor(mailButton);
		// Centres step right by width/2 + 40 per slot, starting at -200. For a button 100 wide the
		// step is 90, which gives centres of -200, -110, -20 and 70. This button is slot 0, and
		// the later buttons use slots 1 to 3.
		PositionUtil.setCenter(mailButton, -200f + ((mailButton.getWidth() / 2f) + 40) * 0, 0);

		//Facebook
		final Actor facebookButton = new SquareButton(rootStage) {
			@Override
			public void onClick() {
				component.logic.chooseFacebookForIos();
			}

			@Override
			public void init() {
				super.init();

				final AtlasImage atlasImage = new AtlasImage(socialAtlas.findRegion("social_icon_facebook"));
				atlasImage.setScale(socialButtonIconScale);
				imageGroup.addActor(atlasImage);
				PositionUtil.setCenter(atlasImage, 0, 0);
			}
		};
		facebookButton.setScale(0.65f);
		component.addActor(facebookButton);
		PositionUtil.setCenter(facebookButton, -200f + ((facebookButton.getWidth() / 2f) + 40) * 1, 0);

		//Twitter
		final Actor twitterButton = new SquareButton(rootStage) {
			@Override
			public void onClick() {
				component.logic.chooseTwitterForIos();
			}

			@Override
			public void init() {
				super.init();

				final AtlasImage atlasImage = new AtlasImage(socialAtlas.findRegion("social_icon_twitter"));
				atlasImage.setScale(socialButtonIconScale);
				imageGroup.addActor(atlasImage);
				PositionUtil.setCenter(atlasImage, 0, 0);
			}
		};
		twitterButton.setScale(0.65f);
		component.addActor(twitterButton);
		PositionUtil.setCenter(twitterButton, -200f + ((twitterButton.getWidth() / 2f) + 40) * 2, 0);

		//LINE
		final Actor lineButton = new SquareButton(rootStage) {
			@Override
			public void onClick() {
				component.logic.chooseLineForIos();
			}

			@Override
			public void init() {
				super.init();

				final AtlasImage atlasImage = new AtlasImage(socialAtlas.findRegion("social_icon_line"));
				atlasImage.setScale(socialButtonIconScale);
				imageGroup.addActor(atlasImage);
				PositionUtil.setCenter(atlasImage, 0, 0);
			}
		};
		lineButton.setScale(0.65f);
		component.addActor(lineButton);
		PositionUtil.setCenter(lineButton, -200f + ((lineButton.getWidth() / 2f) + 40) * 3, 0);

	}
}
