/*
 * Shows a dialog for picking one travel character to send a letter to, then plays a short send
 * animation. Each entry in the model's character list becomes a clickable cell in a horizontal
 * row. A click only tells the model which cell is chosen; a looping action in the dialog reads the
 * model's current selection and moves the highlight and the send button's state to match. The
 * select and send layers are filled in on short timers after init, and the send button only acts
 * once the send layer has been sized. Sending deducts the cost, and when rubies are short it opens
 * the purchase scene.
 */
package com.quatera.moo.scene.travel;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.CharaImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.EdgingTextObject;
import com.quatera.moo.component.EventIcon;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.component.IconMasu;
import com.quatera.moo.component.ScrollPaneH;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonMessageDialog;
import com.quatera.moo.component.shader.ShaderProgramHolder;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.AnimationCharaHolder;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.purchase.PurchaseScene;
import com.quatera.moo.scene.travel.model.TravelLetterModel;

public class TravelLetterScene extends CommonMessageDialog {
	/**
	 * Animation type looked up for each character; when none exists for that type, a placeholder
	 * or nothing is drawn instead.
	 */
	private static final int STANDING = 6;
	/**
	 * Colour of the cost number while the player holds fewer rubies than the letter costs.
	 */
	private final Color SHORT_COLOR = new Color(0.7529412f, 0.15294118f, 0.14117648f, 1.0f);

	private final FarmScene farmScene;
	private final TravelLetterModel model;
	private final SendButton sendButton;
	/**
	 * Cells in the same order as model.charas, so a model entry's index is also its cell's
	 * position here.
	 */
	private final Array<LetterCharacter> charas = new Array<LetterCharacter>(true, 64, LetterCharacter.class);
	/**
	 * Index of the selected cell as last seen by the polling loop; -1 means no selection.
	 */
	private int index = -1;
	private final Group selectLayer = new Group();
	private final Group sendLayer = new Group();

	/**
	 * The send button is created here, before init runs, so initSelectLayer can place it and
	 * update can enable it.
	 */
	public TravelLetterScene(RootStage rootStage, FarmScene farmScene, TravelLetterModel model) {
		super(rootStage,
				LocalizeHolder.INSTANCE.getText("ep_text21", ""),
				LocalizeHolder.INSTANCE.getText("ep_text14", ""));
		this.farmScene = farmScene;
		this.model = model;
		this.openSe = "se/dialog1.wav";
		this.sendButton = new SendButton(rootStage);
		for (TravelLetterModel.LetterCharacterModel charaModel : model.charas) {
			this.charas.add(new LetterCharacter(charaModel));
		}
	}

	@Override
	protected void init(Group contentLayer) {
		super.init(contentLayer);
		this.window.addActor(selectLayer);
		// The two layers are filled 0.43 and 0.45 seconds after init. The send layer is the later
		// one, so it is sized last.
		this.addAction(Actions.delay(0.43f, Actions.run(new Runnable() {
			@Override
			public void run() {
				initSelectLayer();
			}
		})));

		this.window.addActor(sendLayer);
		this.addAction(Actions.delay(0.45f, Actions.run(new Runnable() {
			@Override
			public void run() {
				initSendLayer();
			}
		})));

		CloseButton btn = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				closeScene();
			}
		};
		btn.setScale(btn.getScaleX() * 0.79f);
		btn.se = null;
		window.addActor(btn);
		// Shrunk to 79% and silenced, since the dialog's own close sound is used.
		PositionUtil.setAnchor(btn, 18, 5, 5);

		// Poll the model's current selection and refresh when it changes
		this.addAction(Actions.forever(Actions.run(new Runnable() {
			@Override
			public void run() {
				// A null current maps to -1. With no selection at start, next equals the initial
				// index, so update is not called until something is picked.
				final TravelLetterModel.LetterCharacterModel current = model.getCurrent();
				final int next = current != null ? current.index : -1;
				if (index != next) {
					index = next;
					update();
				}
			}
		})));
	}

	/**
	 * Sizes the layer to the window and lays the cells out edge to edge in one group. A scroll
	 * pane wraps the group only when the row is wider than the pane.
	 */
	private void initSelectLayer() {
		this.selectLayer.setSize(window.getWidth(), window.getHeight());

		final Group group = new Group();
		final ScrollPaneH scroll = new ScrollPaneH(rootStage, group);
		scroll.setSize(600, 170);
		group.setHeight(scroll.getHeight());
		for (int i = 0; i < charas.size; i++) {
			LetterCharacter chara = charas.get(i);
			// With the 150x150 cells and an unchanged scale, each cell adds 150 to the row. Four
			// cells give 600, which is not wider than the 600 pane, so the bare group is shown.
			// Five give 750, so the scroll pane and its arrows are used.
			float displayW = chara.getWidth() * chara.getScaleX();
			group.sizeBy(displayW, 0);
			group.addActor(chara);
			chara.setPosition(i * displayW, 0);
		}
		Group group1;
		if (group.getWidth() > scroll.getWidth()) {
			group1 = scroll;
		} else {
			group1 = group;
		}
		selectLayer.addActor(group1);
		PositionUtil.setCenter(group1, 0, -12);

		if (group.getWidth() > scroll.getWidth()) {
			final AtlasImage[] arrows = scroll.getAtlasImageArrows();
			selectLayer.addActor(arrows[0]);
			selectLayer.addActor(arrows[1]);
			PositionUtil.setAnchor(arrows[0], 8, 60, 0);
			PositionUtil.setAnchor(arrows[1], 16, -70, 0);
		}

		selectLayer.addActor(sendButton);
		sendButton.setDefaultScale(1.3f);
		PositionUtil.setAnchor(sendButton, 4, 0, 80);
	}

	/**
	 * Builds the hidden confirmation layer: an OK button, a post icon and the OK label. Setting
	 * its size to the window is also the signal that isReadyToShowSendLayer checks.
	 */
	private void initSendLayer() {
		this.sendLayer.setSize(window.getWidth(), window.getHeight());
		this.sendLayer.setVisible(false);

		final LetterAbstractButton btn = new LetterAbstractButton(rootStage) {
			@Override
			public void onClick() {
				// Clearing the close sound lets the dialog close silently after the send sound.
				closeSe = null;
				closeScene();
			}
		};
		this.sendLayer.addActor(btn);
		btn.setDefaultScale(1.3f);
		PositionUtil.setAnchor(btn, 4, 0, 80);

		TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.TRAVEL, TextureAtlas.class);
		final AtlasImage img = new AtlasImage(atlas.findRegion("travel_icon_post"));
		this.sendLayer.addActor(img);
		img.setScale(0.68f);
		PositionUtil.setCenter(img, 0, 0);

		final TextObject to = new TextObject(rootStage, 64, 32);
		to.setFont(2);
		final String text = LocalizeHolder.INSTANCE.getText("button_ok", "");
		to.setText(text, 30, 0, Color.BLACK, -1);
		to.setScale(1.4f);
		btn.imageGroup.addActor(to);
		PositionUtil.setCenter(to, 0, 0);
	}

	/**
	 * Replaces the base dialog body with a 512x64 text wrapped at 500 that fades in over 0.3
	 * seconds. It is kept in content so showSendLayer can later rewrite it.
	 */
	@Override
	protected void showContent(String text) {
		this.content = new TextObject(rootStage, 512, 64);
		content.setFont(1);
		content.setText(text, 22f, 5, Color.BLACK, 500);
		autoDisposables.add(content);
		content.getColor().a = 0.0f;
		this.window.addActor(content);
		PositionUtil.setAnchor(content, 2, 0, -110);

		content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
	}

	/**
	 * Runs only when the polled index changes. It enables sending for any real selection and lets
	 * each cell decide whether it is the highlighted one.
	 */
	private void update() {
		sendButton.setEnabled(index >= 0);
		for (LetterCharacter chara : charas) {
			chara.update();
		}
	}

	/**
	 * False until initSendLayer has run, so a send pressed during the first 0.45 seconds is
	 * ignored.
	 */
	private boolean isReadyToShowSendLayer() {
		return sendLayer.getWidth() == this.window.getWidth();
	}

	/**
	 * Swaps the select layer for the send layer and retitles the dialog with the chosen
	 * character's name. It then flies a letter icon toward the character.
	 */
	private void showSendLayer(Chara chara) {
		this.selectLayer.setVisible(false);

		this.sendLayer.setVisible(true);

		final TravelLetterModel.LetterCharacterModel current = model.getCurrent();
		final String name = current.chara.getName(rootStage.gameData.sessionData.lang);
		final String text = LocalizeHolder.INSTANCE.getText("ep_text15", name);
		title.setText(text, 32f, 0, -1);

		final String text1 = LocalizeHolder.INSTANCE.getText("ep_text16", name);
		content.setText(text1, 22f, 5, 500);

		TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.TRAVEL, TextureAtlas.class);
		AtlasImage img = new AtlasImage(atlas.findRegion("travel_icon_letter"));
		this.sendLayer.addActor(img);
		img.setScale(0.69f);
		PositionUtil.setCenter(img, -92, -10);
		final Runnable playSe = new Runnable() {
			@Override
			public void run() {
				rootStage.seManager.play("se/production_end.wav");
			}
		};

		// After 0.3 seconds the letter moves 138 right over 0.8 seconds. It rises 30 in the first
		// half and drops 20 in the second, ending 10 higher, while shrinking to zero. The sound
		// plays once the motion ends.
		final float duration = 0.8f;
		img.addAction(Actions.sequence(
				Actions.delay(0.3f),
				Actions.parallel(
						Actions.moveBy(138f, 0f, duration, Interpolation.fade),
						Actions.sequence(
								Actions.moveBy(0f, 30f, duration / 2f, Interpolation.fade),
								Actions.moveBy(0f, -20f, duration / 2f, Interpolation.fade)
						),
						Actions.scaleTo(0, 0, duration)
				),
				Actions.run(playSe)));

		// The character's standing image appears only if that animation exists, so the letter can
		// fly toward an empty spot.
		if (AnimationCharaHolder.INSTANCE.findAnimation(chara.id, STANDING) != null) {
			CharaImage img1 = new CharaImage(rootStage.assetManager, chara, STANDING);
			this.sendLayer.addActor(img1);
			img1.setScale(img1.getScaleX() * 0.7f);
			PositionUtil.setCenter(img1, 100, 20);
		}
	}

	/**
	 * One selectable cell: a hidden selection frame and the character image (or a red rectangle),
	 * plus a heart with progress text. Event characters also get an event icon, blue text and a
	 * flipped tutorial arrow.
	 */
	private class LetterCharacter extends Group {
		private final TravelLetterModel.LetterCharacterModel model;
		private final IconMasu selectBase;
		private final CharaImage image;

		private LetterCharacter(TravelLetterModel.LetterCharacterModel model) {
			this.setSize(150, 150);
			this.model = model;
			this.selectBase = new IconMasu(rootStage);
			addActor(selectBase);
			selectBase.setScale(selectBase.getScaleX() * 0.65f);
			PositionUtil.setCenter(selectBase, 0, -3);

			this.selectBase.setVisible(false);

			// With no standing animation, image stays null and a translucent red rectangle fills
			// the whole cell.
			if (AnimationCharaHolder.INSTANCE.findAnimation(model.chara.id, STANDING) == null) {
				this.image = null;
				FillRectObject f = new FillRectObject(1.0f, 0.0f, 0.0f, 0.8f);
				addActor(f);
				f.setSize(getWidth(), getHeight());
			} else {
				this.image = new CharaImage(rootStage.assetManager, model.chara, STANDING);
				this.image.setScale(getScaleX() * 0.55f);
				addActor(image);
				PositionUtil.setAnchor(image, 4, 0, 0);
			}

			if (model.isEventChara()) {
				final EventIcon icon = new EventIcon(rootStage);
				addActor(icon);
				icon.setScale(icon.getScaleX() * 0.7f);
				PositionUtil.setAnchor(icon, 20, -45, 115);
			}

			TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			final AtlasImage icon = new AtlasImage(atlas.findRegion("common_icon_smallheart"));
			this.addActor(icon);
			icon.setScale(icon.getScaleX() * 0.80f);

			final EdgingTextObject to = new EdgingTextObject(rootStage, 128, 32);
			autoDisposables.add(to);
			to.setFont(2);
			final String text = model.getProgressText();
			final int textW = to.setText(text, 30, 0, -1)[0];
			if (model.isEventChara()) {
				to.setColor(new Color(0.05882353f, 0.41960785f, 0.7254902f, 1.0f));
			} else {
				to.setColor(Color.BLACK);
			}
			to.setEdgeColor(Color.WHITE);
			this.addActor(to);

			// The icon and text are placed as one pair of width totalW. With iconW 20 and textW
			// 40, totalW is 60, the icon offset is 10-30-2 = -22 and the text offset is 20-30+20+2
			// = 12, leaving 4 between them.
			float iconW = icon.getWidth() * icon.getScaleX();
			float totalW = iconW + textW;
			PositionUtil.setAnchor(icon, 4, iconW / 2.0f - totalW / 2.0f - 2, 0);
			PositionUtil.setAnchor(to, 4, textW / 2 - totalW / 2.0f + iconW + 2, -4);

			if (model.isEventChara()) {
				TextureAtlas atlas1 = rootStage.assetManager.get("image/tutorial.txt", TextureAtlas.class);
				final AtlasImage arrow = new AtlasImage(atlas1.findRegion("tutori_icon_arrow")) {
					@Override
					public void draw(Batch batch, float parentAlpha) {
						ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66f, 1.0f, -1.f);
						super.draw(batch, parentAlpha);
					}
				};
				addActor(arrow);
				arrow.setVFlip(true);
				arrow.setScale(0.19f, 0.17f);
				PositionUtil.setAnchor(arrow, 20, 3, 10);
			}

			this.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// Only the first pointer (mouse or first touch) selects, so extra fingers on a
					// multi-touch screen do nothing.
					if (event.getPointer() <= 0) {
						onClick();
					}
				}
			});
		}

		/**
		 * Passes this cell's model to the dialog's model. The highlight changes later, when the
		 * polling loop sees the new current index.
		 */
		private void onClick() {
			rootStage.seManager.play("se/hold.wav");
			TravelLetterScene.this.model.update(model);
		}

		/**
		 * Shows the frame only on the cell at the polled index.
		 */
		private void update() {
			selectBase.setVisible(this == charas.get(index));
		}
	}

	/**
	 * Base for the send and OK buttons. It stretches the button art by 1.3 vertically, enlarges
	 * the touch area (1.2 wide, 1.6 tall) and adds a shadowed base icon.
	 */
	private abstract class LetterAbstractButton extends CommonButton {
		public LetterAbstractButton(RootStage rootStage) {
			super(rootStage);
		}

		@Override
		public void init() {
			super.init();
			this.image.setScaleY(this.image.getScaleY() * 1.3f);
			this.shadow.setScaleY(this.shadow.getScaleY() * 1.3f);
			this.touchArea.setScaleY(this.touchArea.getScaleY() * 1.6f);
			this.touchArea.setScaleX(this.touchArea.getScaleX() * 1.2f);
			PositionUtil.setCenter(image, 0, 0);
			PositionUtil.setCenter(shadow, 7, -7);

			TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			final AtlasImage img = new AtlasImage(atlas.findRegion("common_icon_base6")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 3, -2);
					super.draw(batch, parentAlpha);
				}
			};
			this.imageGroup.addActor(img);
			PositionUtil.setCenter(img, 0, 4);
		}
	}

	/**
	 * Shows the ruby cost and a label. A grey overlay drawn with a single-colour shader covers the
	 * button while it is disabled.
	 */
	private class SendButton extends LetterAbstractButton {

		private BitmapTextObject costText;
		private final AtlasImage white;

		public SendButton(RootStage rootStage) {
			super(rootStage);
			TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			white = new AtlasImage(atlas.findRegion("common_button_halfsquare2")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					batch.setShader(ShaderProgramHolder.getSingleColorShader());
					super.draw(batch, parentAlpha);
					// The shader is reset after drawing so the actors drawn next use the default
					// shader again.
					batch.setShader(null);
				}
			};

			// The button starts disabled and stays so until a selection arrives through update.
			setEnabled(false);
		}

		@Override
		public void init() {
			super.init();
			TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			AtlasImage img = new AtlasImage(atlas.findRegion("common_icon_money2"));
			imageGroup.addActor(img);
			img.setScale(img.getScaleX() * 0.55f);
			PositionUtil.setCenter(img, -30, 22);
			costText = new BitmapTextObject(rootStage, 64, 32);
			TravelLetterScene.this.autoDisposables.add(costText);
			costText.setFont(2);
			String text = Integer.toString(model.getCost());
			costText.setText(text, 32, 4, Color.BLACK, -1);
			costText.setScale(1.5f);
			imageGroup.addActor(costText);
			PositionUtil.setCenter(costText, 45, 24);
			TextObject to = new TextObject(rootStage, 256, 32);
			TravelLetterScene.this.autoDisposables.add(to);
			to.setFont(1);
			text = LocalizeHolder.INSTANCE.getText("ep_text13", "");
			to.setText(text, 24, 0, Color.BLACK, -1);
			to.setScale(1.4f);
			imageGroup.addActor(to);
			PositionUtil.setCenter(to, 0, -24);

			imageGroup.addActor(white);
			// The overlay is scaled 1% past the button (and by the same 1.3 vertical stretch) so
			// it covers the edges.
			white.setColor(0.8f, 0.8f, 0.8f, 0.64f);
			white.setScaleX(white.getScaleX() * 1.01f);
			white.setScaleY(white.getScaleY() * 1.3f * 1.01f);
			PositionUtil.setCenter(white, 0, 0);

			// Rechecks the ruby balance every frame so the cost turns red or black as the balance
			// changes while the dialog is open.
			addAction(Actions.forever(Actions.run(new Runnable() {
				@Override
				public void run() {
					update();
				}
			})));
		}

		private void update() {
			if (model.getCost() > rootStage.gameData.coreData.ruby) {
				costText.setColor(SHORT_COLOR);
			} else {
				costText.setColor(Color.BLACK);
			}
		}

		@Override
		public final void setEnabled(boolean selected) {
			super.setEnabled(selected);
			// The overlay is visible exactly when the button is disabled.
			white.setVisible(!selected);
		}

		/**
		 * Does nothing without a selection or before the send layer is ready. A ruby shortfall
		 * opens the purchase scene over this dialog instead of sending.
		 */
		@Override
		public void onClick() {
			final TravelLetterModel.LetterCharacterModel current = model.getCurrent();
			if (current != null && isReadyToShowSendLayer()) {
				int shortCount = model.getShortRubyCount();
				if (shortCount > 0) {
					final PurchaseScene scene = new PurchaseScene(rootStage, farmScene);
					scene.showScene(TravelLetterScene.this);
				} else {
					Logger.debug("Send a letter to " + current.chara.name_en);
					model.send(current);
					// The shown ruby total is lowered by the cost here, separately from
					// model.send.
					farmScene.mainStatus.addRuby(-model.getCost());
					// Input is blocked for 0.1 seconds. The send layer is then shown, and the
					// block is lifted in the same sequence, right after.
					rootStage.blockLayer.setVisible(true);
					TravelLetterScene.this.addAction(Actions.delay(0.1f, Actions.sequence(Actions.run(new Runnable() {
						@Override
						public void run() {
							showSendLayer(current.chara);
						}
					}), Actions.addAction(Actions.visible(false), rootStage.blockLayer))));
				}
			}
		}
	}
}
