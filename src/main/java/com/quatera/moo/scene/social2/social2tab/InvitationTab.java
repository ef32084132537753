/*
 * Lays out the invitation tab of the social screen: an information sign with a text label, a
 * platform-specific row of share buttons, the player's invite code and a copy button. init()
 * builds everything on the tab itself, picking InvitationIosLayout on iOS and
 * InvitationAndroidLayout everywhere else. Both layouts and the copy button call into the shared
 * InvitationTabLogic. Text objects made along the way are collected in disposables and released by
 * dispose(). update() does nothing, so the tab never refreshes after init().
 */
package com.quatera.moo.scene.social2.social2tab;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractButton;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.social2.Social2Scene;
import com.quatera.moo.scene.social2.Social2TabContent;
import com.quatera.moo.scene.social2.model.Social2Model;
import com.quatera.moo.scene.social2.model.Social2User;

public class InvitationTab extends Social2TabContent {
	private final RootStage rootStage;
	private final Social2Model model;
	/**
	 * Package-visible so the layout classes can reach it through the tab; it is created once in
	 * the constructor and shared by every button.
	 */
	final InvitationTabLogic logic;
	/**
	 * Holds each TextObject made in init(), including the copy button's label, which is added from
	 * the button's own init().
	 */
	protected Array<Disposable> disposables = new Array<>();

	public InvitationTab(final RootStage rootStage, final Social2Model model) {
		this.rootStage = rootStage;
		this.model = model;
		logic = new InvitationTabLogic(rootStage);
	}

	@Override
	public void init() {
		this.setSize(RootStage.GAME_WIDTH, 162);
		final TextureAtlas socialAtlas = rootStage.assetManager.get(TextureAtlasConstants.SOCIAL2, TextureAtlas.class);

		final TextObject infomationLabel = new TextObject(rootStage, 256, 128);
		{
			infomationLabel.setFont(1);
			final String text = LocalizeHolder.INSTANCE.getText("s_code_text14");
			infomationLabel.setText(text, 20, 4, Color.BLACK, 175);
			infomationLabel.setPosition(60, 60);
		}
		{
			final AtlasImage sign = new AtlasImage(socialAtlas.findRegion("social_window_infomation"));
			this.addActor(sign);
			sign.setScale(1f / TextureAtlasConstants.SOCIAL2_SCALE);
			PositionUtil.setAnchor(sign, 12, 20, 60);
		}
		// Added after the sign so it draws over it, because a Group draws its children in the
		// order they were added.
		this.addActor(infomationLabel);
		disposables.add(infomationLabel);

		// Any platform other than iOS, such as desktop, falls back to the Android layout.
		switch (Gdx.app.getType()) {
			case Android:
				new InvitationAndroidLayout(this, rootStage, socialAtlas).draw();
				break;
			case iOS:
				new InvitationIosLayout(this, rootStage, socialAtlas).draw();
				break;
			default:
				new InvitationAndroidLayout(this, rootStage, socialAtlas).draw();
				break;
		}

		// The label, code image and code text are positioned relative to this group, so anchoring
		// the group at the end moves all three together.
		final Group idGroup = new Group();
		{
			final TextObject inviteCodeLabel = new TextObject(rootStage, 256, 32);
			inviteCodeLabel.setFont(1);
			final String text = LocalizeHolder.INSTANCE.getText("s_code_text2");
			inviteCodeLabel.setText(text, 18, 8, Color.BLACK, -1);
			idGroup.addActor(inviteCodeLabel);
			inviteCodeLabel.setOrigin(Align.right);
			inviteCodeLabel.setPosition(inviteCodeLabel.getWidth() / 2f - 50, 32, Align.right);
			disposables.add(inviteCodeLabel);
		}
		{
			final AtlasImage coad = new AtlasImage(socialAtlas.findRegion("social_window_coad2"));
			coad.setScale(0.5f / TextureAtlasConstants.SOCIAL2_SCALE);
			idGroup.addActor(coad);
			PositionUtil.setAnchor(coad, 8, -47.5f, 0f);
		}
		{
			final TextObject inviteCodeText = new TextObject(rootStage, 256, 32);
			inviteCodeText.setFont(2);
			// The code is read from the game's core data once, when the tab is built. Because
			// update() is empty, a later change to it is not shown until the tab is rebuilt.
			inviteCodeText.setText(String.valueOf(rootStage.gameData.coreData.code), 20, 4, Color.BLACK, -1);
			idGroup.addActor(inviteCodeText);
			inviteCodeText.setOrigin(Align.left);
			inviteCodeText.setPosition(-35, 0, Align.left);
			disposables.add(inviteCodeText);
		}
		this.addActor(idGroup);
		PositionUtil.setAnchor(idGroup, 20, -160, 110);

		{
			final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			final Actor copyButton = new AbstractButton(rootStage, atlas.findRegion("common_button_halfsquare1")) {
				@Override
				public void onClick() {
					logic.copyInviteCode();
				}

				@Override
				public void init() {
					super.init();
					final BoldEdgingTextObject shadowText = new BoldEdgingTextObject(rootStage, 128, 64);
					shadowText.setScale(2);
					shadowText.setFont(1);
					final String copy = LocalizeHolder.INSTANCE.getText("s_code_text3");
					shadowText.setText(copy, 22, 0, Color.BLACK, -1);
					shadowText.setEdgeColor(Color.WHITE);
					imageGroup.addActor(shadowText);
					PositionUtil.setAnchor(shadowText, 1, 0, 0);
					// This label is registered in the tab's disposables list, not in the button's,
					// so it is released when the tab is disposed.
					disposables.add(shadowText);
				}
			};
			copyButton.setScale(0.6f);
			this.addActor(copyButton);
			PositionUtil.setAnchor(copyButton, 20, -93.5f, 25f);
		}

	}

	@Override
	public void dispose() {
		// Base disposal runs first, then each collected text object is disposed. Images and
		// buttons are not in the list.
		super.dispose();
		for (final Disposable disposable : disposables) {
			disposable.dispose();
		}
	}

	@Override
	public void update(final Social2Scene.UpdateEvent updateEvent, final Social2User socialUser) {

	}

}
