/*
 * Builds the social tab that shows the player's own code, lets them type another user's six-letter
 * code, and shows the matching user's card. Taps on the Twitter button, the code field and OK go
 * to SearchTabLogic. That class calls back into onInputUserId, onBlickButton, onStopBlickButton
 * and onShowUserLayout to fill the field, pulse OK and place the result card. A tap-prompt balloon
 * sits over the card until the player has visited someone's valley. Resource-owning actors are
 * gathered in disposables and freed together in dispose. init must run before any callback,
 * because the callbacks use okButton and inputCodeWrapper, which init creates.
 */
package com.quatera.moo.scene.social2.social2tab;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractButton;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.RoundButton;
import com.quatera.moo.component.SquareButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.shader.ShaderProgramHolder;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.social2.Social2DataManager;
import com.quatera.moo.scene.social2.Social2Scene;
import com.quatera.moo.scene.social2.Social2TabContent;
import com.quatera.moo.scene.social2.Social2UserComponent;
import com.quatera.moo.scene.social2.model.Social2Model;
import com.quatera.moo.scene.social2.model.Social2User;

public class SearchTab extends Social2TabContent {

	private final RootStage rootStage;
	/**
	 * The logic gets this tab so it can call the package-private callbacks below from its input
	 * and network handlers.
	 */
	private final SearchTabLogic logic;
	private final Social2Model model;
	private final Social2Scene parent;

	private TextObjectWrapper inputCodeWrapper;
	private BlinkRoundButton okButton;
	/**
	 * Holds the card for the latest successful search; it stays null until the first one and is
	 * replaced on each later search.
	 */
	private Social2UserComponent mooUser;
	/**
	 * Package-private; it is null whenever the prompt is not on screen, so every use checks for
	 * null first.
	 */
	TapPromptingBalloon tapPromptingBalloon;

	public SearchTab(RootStage rootStage, Social2Model model, Social2Scene parent) {
		this.rootStage = rootStage;
		logic = new SearchTabLogic(rootStage, this);
		this.model = model;
		this.parent = parent;
	}

	@Override
	public void init() {
		final float width = RootStage.GAME_WIDTH;

		// Every block below positions its actors relative to this 162-high box, so init needs this
		// size set first.
		final float height = 162f;
		setSize(width, height);

		final TextureAtlas socialAtlas = rootStage.assetManager.get(TextureAtlasConstants.SOCIAL2, TextureAtlas.class);

		{
			AtlasImage image = new AtlasImage(
					rootStage.assetManager.get("image/common.txt", TextureAtlas.class).findRegion("common_window_ribon"));
			image.setScale(0.325f, 0.3f);
			TextObject to = new TextObject(rootStage, 256, 32);
			to.setFont(1);
			to.setText(LocalizeHolder.INSTANCE.getText("s_text16"), 22, 0, Color.BLACK, -1);

			to.setOrigin(Align.center);
			to.setPosition(getWidth() / 2 - 450, getHeight() / 2 + 47.5f, Align.center);
			image.setPosition(getWidth() / 2 - 325, getHeight() / 2 + 60f, Align.center);
			addActor(image);
			addActor(to);
			disposables.add(to);
		}

		{
			// Opens a tweet URL through the logic; the Twitter icon is added in init so it sits
			// inside the button's own image group.
			SquareButton btn = new SquareButton(rootStage) {
				
				@Override
				public void onClick() {
					logic.tweetWithHashTag();
				}
				
				@Override
				public void init() {
					super.init();
					
                    AtlasImage tw = new AtlasImage(socialAtlas.findRegion("social_icon_twitter"));
                    tw.setScale(1.15f / TextureAtlasConstants.SOCIAL2_SCALE);
                    this.imageGroup.addActor(tw);
                    PositionUtil.setCenter(tw, 0, 5f);
				}
			};

			addActor(btn);
			btn.setOrigin(Align.center);
			// Multiplies the current scale so any scale the button set for itself is kept and
			// enlarged by 1.3.
			btn.setScale(btn.getScaleX()*1.3f);
			btn.setPosition(getWidth() / 2 - 330, getHeight() / 2-20f, Align.center);
			disposables.add(btn);
		}

		{
			AtlasImage image = new AtlasImage(
					rootStage.assetManager.get("image/common.txt", TextureAtlas.class).findRegion("common_window_ribon"));
			image.setScale(0.35f, 0.3f);
			TextObject to = new TextObject(rootStage, 256, 32);
			to.setFont(1);
			to.setText(LocalizeHolder.INSTANCE.getText("s_text15"), 22, 0, Color.BLACK, -1);

			addActor(image);
			addActor(to);
			to.setOrigin(Align.center);
			to.setPosition(getWidth() / 2 + 50, getHeight() / 2 + 62.5f, Align.center);
			image.setPosition(getWidth() / 2 + 50, getHeight() / 2 + 60f, Align.center);
			disposables.add(to);
		}

		{
			TextObject to = new TextObject(rootStage, 128, 32);
			to.setFont(1);
			to.setText(LocalizeHolder.INSTANCE.getText("s_text5"), 16, 8, Color.BLACK, -1);
			addActor(to);
			to.setOrigin(Align.right);
			to.setPosition(getWidth() / 2 + 50, getHeight() / 2 + 15f, Align.right);
			disposables.add(to);
		}

		{
			final TextObject to = new TextObject(rootStage, 128, 32);
			to.setFont(2);
			// Shows the player's own code in font 2, the same font the typed code switches to in
			// onInputUserId.
			to.setText(String.valueOf(rootStage.gameData.coreData.code), 20, 4, Color.BLACK, -1);
			addActor(to);
			to.setOrigin(Align.left);
			to.setPosition(getWidth() / 2 + 60, getHeight() / 2 + 16.25f, Align.left);
			disposables.add(to);
		}

		{
			//region :インプットエリア
			TextureAtlas.AtlasRegion region = socialAtlas.findRegion("social_window_coad1");
			// Tapping the code field opens the text-input dialog; it does not edit text directly.
			AbstractButton inputArea = new AbstractButton(rootStage, region) {
				
				@Override
				public void init() {
					super.init();
					// The shadow is hidden only after super.init(), since the base init is what
					// creates it.
					shadow.setVisible(false);
				}
				
				@Override
				public void onClick() {
					logic.applyUserIdText(model);
				}
			};
			// The field is scaled by 1.5 and divided by SOCIAL2_SCALE, and its text below is
			// multiplied by SOCIAL2_SCALE. The two cancel, so the text ends up at 1.5 times the
			// field's starting scale.
			inputArea.setScale(inputArea.getScaleX() * 1.5f / TextureAtlasConstants.SOCIAL2_SCALE);
			addActor(inputArea);
			disposables.add(inputArea);
			PositionUtil.setAnchor(inputArea, Align.center, 50, -25);
			{
				// value starts null, so OK does nothing until a code has been accepted; the
				// placeholder text is not used as a value.
				inputCodeWrapper = new TextObjectWrapper(new TextObject(rootStage, 512, 64), null);
				inputArea.imageGroup.addActor(inputCodeWrapper.to);
				PositionUtil.setAnchor(inputCodeWrapper.to, Align.center, 0, 0);
				inputCodeWrapper.to.setFont(1);
				// Grey placeholder; it is replaced by the typed code in onInputUserId.
				inputCodeWrapper.to.setText(LocalizeHolder.INSTANCE.getText("s_text21"), 28, 0, new Color(0xbfbfbfff), -1);
				inputCodeWrapper.to.setScale(1f * TextureAtlasConstants.SOCIAL2_SCALE);
				disposables.add(inputCodeWrapper.to);
			}
			//endregion

			{
				okButton = new BlinkRoundButton(rootStage) {
					@Override
					public void onClick() {
						// Passes the last accepted code (or a partial one; see SearchTabLogic),
						// not what the field displays.
						logic.searchMooUserById(inputCodeWrapper.value);
					}

				};
				okButton.setScale(okButton.getScaleX() * 0.9f);
				addActor(okButton);
				PositionUtil.setAnchor(okButton, Align.center, 190, -25);
				// Must come after setScale, because initWhiteImage copies the imageGroup's scale,
				// origin and position. Blinking starts off until a valid code arrives.
				okButton.initWhiteImage();
				okButton.setBlink(false);
				disposables.add(okButton);

				BoldEdgingTextObject textOk = new BoldEdgingTextObject(rootStage, 128, 64);
				textOk.setFont(1);
				disposables.add(textOk);
				textOk.setText(LocalizeHolder.INSTANCE.getText("s_text20"), 26, 0, Color.BLACK, -1);
				textOk.setEdgeColor(Color.WHITE);
				textOk.setScale(2.2f);
				okButton.imageGroup.addActor(textOk);
				PositionUtil.setCenter(textOk, 0, 0);
			}
		}
		{
			TextureAtlas.AtlasRegion region = socialAtlas.findRegion("social_button_next");
			// Draws a shadow (alpha 0.33, offset 3,-3) and then the arrow image on top of it.
			AtlasImage next = new AtlasImage(region) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.33f, 3, -3);
					super.draw(batch, parentAlpha);
				}
			};
			addActor(next);
			next.setScale(0.66f);
			PositionUtil.setAnchor(next, Align.center, 255, -25);
		}
	}

	/**
	 * The field initializer runs before the constructor body, so the list already exists when init
	 * adds to it.
	 */
	private Array<Disposable> disposables = new Array<>();

	void onShowUserLayout(Social2User mooUser) {
		// The previous card is removed, disposed and taken off the list, so dispose() does not
		// free it a second time.
		if (this.mooUser != null) {
			this.mooUser.remove();
			this.mooUser.dispose();
			disposables.removeValue(this.mooUser, false);
		}

		// The overrides tie the card's valley viewing to the scene: they record the visit, hide
		// the balloon, and switch farm viewing off while the valley is open and back on when it
		// closes.
		this.mooUser = new Social2UserComponent(rootStage, parent, mooUser, model, null, parent, Social2UserComponent.Tab.SEARCH) {
			@Override
			protected void onRequestedToShowValley() {
				super.onRequestedToShowValley();
				SearchTab.this.parent.checkVisitedSomeonesValley();

				if (tapPromptingBalloon != null) {
					tapPromptingBalloon.setVisible(false);
				}
			}

			@Override
			protected void onShowValleyAnimationComplete() {
				SearchTab.this.parent.disableFarmViewing();
			}

			@Override
			protected void onCloseValleyAnimation() {
				SearchTab.this.parent.enableFarmViewing();
			}

			@Override
			public boolean shouldShowRedNewMark(Social2User user) {
				// 「NEW」マークは表示しない
				return false;
			}
		};
		disposables.add(this.mooUser);
		// addActorBefore inserts the card ahead of the balloon in child order, so the balloon
		// still draws above the new card.
		if (tapPromptingBalloon != null) {
			addActorBefore(tapPromptingBalloon, this.mooUser);
		} else {
			addActor(this.mooUser);
		}
		PositionUtil.setCenter(this.mooUser, 390, 5f);

		final Social2User user = mooUser;
		// The card's friend list is just the searched user's code.
		this.mooUser.setFriendListFactory(new Social2UserComponent.FriendListFactory() {
			@Override
			public Array<String> createFriendList(Social2Model model) {
				return Array.with(user.code);
			}
		});

		// Once any valley has been seen, the balloon is removed for good. Otherwise it is created
		// once and reused on later searches, keeping the position from its first creation.
		if (Social2DataManager.hasSeenSomeonesValley(rootStage.gameData)) {
			if (tapPromptingBalloon != null) {
				tapPromptingBalloon.remove();
				tapPromptingBalloon.dispose();
				disposables.removeValue(tapPromptingBalloon, false);
				tapPromptingBalloon = null;
			}
		} else if (tapPromptingBalloon == null) {
			tapPromptingBalloon = new TapPromptingBalloon(rootStage);
			disposables.add(tapPromptingBalloon);
			addActor(tapPromptingBalloon);
			// Fits the balloon to 90% of the card's width. For example, a 200-wide card and a
			// 300-wide balloon give 0.6, and the balloon then pulses between 0.6 and 0.66 every
			// half second.
			float scaleXY = this.mooUser.getWidth() * 0.9f / tapPromptingBalloon.getWidth();
			tapPromptingBalloon.setScale(scaleXY);
			tapPromptingBalloon.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(scaleXY * 1.1f, scaleXY * 1.1f, 0.5f, Interpolation.pow2), Actions.scaleTo(scaleXY, scaleXY, 0.5f, Interpolation.pow2))));
			// The balloon's bottom centre sits a quarter of the way across the card and at 80% of
			// its height.
			tapPromptingBalloon.setPosition(this.mooUser.getX() + this.mooUser.getWidth() * 0.25f, this.mooUser.getY() + this.mooUser.getHeight() * 0.8f, Align.bottom);
		}
	}

	/**
	 * Turns on the OK pulse and schedules it to turn off after 10 seconds.
	 */
	void onBlickButton() {
		okButton.setBlink(true);
		okButton.addAction(Actions.delay(10, Actions.run(new Runnable() {
			@Override
			public void run() {
				okButton.setBlink(false);
			}
		})));
	}

	void onStopBlickButton() {
		okButton.setBlink(false);
	}

	/**
	 * Stores the code that OK will search and shows it in the code font, in place of the grey
	 * placeholder.
	 */
	void onInputUserId(String text) {
		inputCodeWrapper.value = text;
		inputCodeWrapper.to.setFont(2);
		inputCodeWrapper.to.setText(text, 30, 0, -1);
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);

		// Each time the tab is shown, the balloon's visibility is re-evaluated from whether a
		// valley has been seen.
		if (visible && tapPromptingBalloon != null) {
			tapPromptingBalloon.setVisible(!Social2DataManager.hasSeenSomeonesValley(parent.rootStage.gameData));
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		// Frees every collected actor, including the current card and balloon, since each is added
		// to the list on creation.
		for (Disposable dispo : disposables) {
			dispo.dispose();
		}
	}
	
	@Override
	public void update(Social2Scene.UpdateEvent updateEvent, Social2User user) {
		// Refreshes the shown card and hides the prompt on any scene update.
		if (mooUser != null) mooUser.refresh();

		if (tapPromptingBalloon != null) {
			tapPromptingBalloon.setVisible(false);
		}
	}
	
	/**
	 * A round button with a white overlay whose alpha pulses. setBlink does nothing until
	 * initWhiteImage has made the overlay.
	 */
	static abstract class BlinkRoundButton extends RoundButton {
		private AtlasImage blinkImage;

		BlinkRoundButton(RootStage rootStage) {
			super(rootStage);
		}

		public void setBlink(boolean isBlink) {
			if (blinkImage != null) blinkImage.setVisible(isBlink);
		}

		/**
		 * Static, so it is fetched once when the class loads and is shared by every instance.
		 */
		private static final ShaderProgram SHADER_PROGRAM = ShaderProgramHolder.getSingleColorShader();

		void initWhiteImage() {
			TextureAtlas mainAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			blinkImage = new AtlasImage(mainAtlas.findRegion("common_button_round")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					// The single-colour shader is set only for this image and reset to the default
					// afterwards, so later actors draw normally.
					batch.setShader(SHADER_PROGRAM);
					super.draw(batch, parentAlpha);
					batch.setShader(null);
				}
			};
			// Copies the imageGroup's transform at 90% scale, so the overlay lines up with the
			// button face.
			blinkImage.setScale(imageGroup.getScaleX() * 0.9f, imageGroup.getScaleY() * 0.9f);
			blinkImage.setOrigin(imageGroup.getOriginX(), imageGroup.getOriginY());
			blinkImage.setPosition(imageGroup.getX(), imageGroup.getY());
			blinkImage.setColor(Color.WHITE);
			// Alpha swings between 0.85 and 0.1, taking half a second each way, for one pulse per
			// second.
			blinkImage.addAction(Actions.forever(Actions.sequence(Actions.alpha(0.85f, 0.5f, Interpolation.fade), Actions.alpha(0.1f, 0.5f, Interpolation.fade))));
			imageGroup.addActor(blinkImage);
		}

	}

	/**
	 * Pairs the field's text display with the code that will be searched; while the placeholder
	 * shows, value is null.
	 */
	private class TextObjectWrapper {
		final TextObject to;
		String value;

		TextObjectWrapper(TextObject to, String value) {
			this.to = to;
			this.value = value;
		}
	}

}
