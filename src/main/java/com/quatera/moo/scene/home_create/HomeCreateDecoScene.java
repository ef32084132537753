/*
 * Runs the decoration step of home creation as a scene layered over HomeCreateScene, whose current
 * category, balloon and story manager it borrows and changes. init builds a dimmed backdrop, a
 * panel showing how many decorations are left, the enlarged character image, and the balloon of
 * items. startCreate animates each balloon item flying into the character and then rebuilds the
 * character image. complete plays the finishing sequence and opens HomeCreateCompleteWindow. While
 * either animation runs, homeCreateScene.isDirecting is true, which blocks onBack.
 */
package com.quatera.moo.scene.home_create;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.EdgingTextObject;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.component.WavyBorderObject;
import com.quatera.moo.component.effect.KiraEffectObject;
import com.quatera.moo.component.effect.KiraKiraEffectObject;
import com.quatera.moo.constant.ColorConstants;
import com.quatera.moo.constant.StoryId;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.HomeDataManager;
import com.quatera.moo.scene.home_create.layout.HomeCreateCharaImage;
import com.quatera.moo.scene.home_create.layout.HomeCreateItem;
import com.quatera.moo.scene.home_create.layout.HomeCreateRestTime;
import com.quatera.moo.scene.home_create.model.HomeCreateDecoModel;

public class HomeCreateDecoScene extends SceneObject {
	/**
	 * Parent scene; its currentCategory must be non-null while this scene is open, since init and
	 * the animations read currentCategory.charaImage.
	 */
	HomeCreateScene homeCreateScene;
	private FillRectObject bg;
	public final HomeCreateDecoModel model;
	private CloseButton closeButton;
	/**
	 * Panel showing the remaining-decoration count; complete hides it.
	 */
	private Group lestGroup;
	/**
	 * Shared by init and the image rebuilt at the end of startCreate, so the new character image
	 * matches the old size.
	 */
	private final float charaImageScale = 1.425f;
	/**
	 * Stays null unless settingTogetherChara runs; complete checks for null before hiding it.
	 */
	private Group together;

	public HomeCreateDecoScene(RootStage rootStage, HomeCreateScene homeCreateScene, HomeCreateDecoModel model) {
		super(rootStage);
		this.homeCreateScene = homeCreateScene;
		this.model = model;
		this.useAnimation = false;
		// When the tutorial story is running and the HOME story progress is recorded and below
		// 100, opening this scene advances it by one step.
		if (homeCreateScene.homeScene.storyManager.isActive()) {
			Integer progress = rootStage.gameData.userData.storyProgress.get(StoryId.HOME);
			if (progress != null && progress < 100) {
				homeCreateScene.homeScene.storyManager.nextAction();
			}
		}
	}

	@Override
	protected void init(Group contentLayer) {
		// Blocks until every queued asset is loaded, so the atlas lookups below cannot fail on
		// assets that are still loading.
		rootStage.assetManager.finishLoading();

		initBg(contentLayer);
		TextureAtlas atlas = rootStage.assetManager.get("image/home_create/home_create.txt", TextureAtlas.class);

		lestGroup = new Group();
		AtlasImage base = new AtlasImage(atlas.findRegion("create_remnant_base"));
		// Sizes the group to the scaled base image so the top-left anchor and the centred children
		// line up with it.
		lestGroup.setSize(base.getWidth() * base.getScaleX(), base.getHeight() * base.getScaleY());
		contentLayer.addActor(lestGroup);
		PositionUtil.setAnchor(lestGroup, Align.topLeft, 40, -100);
		lestGroup.addActor(base);
		PositionUtil.setAnchor(base, Align.center, 0, 10);

		// The create level is looked up twice; lestCnt depends on it, and the pair decides which
		// panel is shown.
		int lestCnt = model.lestDecoCount(HomeDataManager.getCreateLv(rootStage.gameData, model.categoryModel.createType.id));
		int createLv = HomeDataManager.getCreateLv(rootStage.gameData, model.categoryModel.createType.id);
		// The per-language "complete" image appears only when nothing is left and the level is 4.
		// At a lower level with zero left, the text branch runs and adds a third line.
		if (lestCnt <= 0 && 4 == createLv) {
			//コンプリートの場合
			AtlasImage cmp = new AtlasImage(atlas.findRegion("create_remnant_tex_" + rootStage.gameData.sessionData.lang.name().toLowerCase()));
			lestGroup.addActor(cmp);
			PositionUtil.setAnchor(cmp, Align.center, 0, 10);
		} else {
			String text = LocalizeHolder.INSTANCE.getText("home_create20");
			EdgingTextObject to = new EdgingTextObject(rootStage, 256, 32);
			to.setFont(1);
			to.setEdgeColor(Color.WHITE);
			autoDisposables.add(to);
			to.setText(text, 20f, 0, HomeCreateRestTime.TIME_COLOR, -1);

			lestGroup.addActor(to);
			PositionUtil.setAnchor(to, Align.center, 0, 25);

			text = LocalizeHolder.INSTANCE.getText("home_create21", lestCnt);
			to = new EdgingTextObject(rootStage, 256, 32);
			to.setFont(1);
			to.setEdgeColor(Color.WHITE);
			autoDisposables.add(to);
			to.setText(text, 24f, 0, HomeCreateRestTime.TIME_COLOR, -1);
			lestGroup.addActor(to);
			PositionUtil.setAnchor(to, Align.center, 0, 0);

			// Reached only below level 4, because zero remaining at level 4 took the branch above.
			if (lestCnt <= 0) {
				text = LocalizeHolder.INSTANCE.getText("home_create22", lestCnt);
				to = new EdgingTextObject(rootStage, 256, 32);
				to.setFont(1);
				to.setEdgeColor(Color.WHITE);
				autoDisposables.add(to);
				to.setText(text, 14f, 0, HomeCreateRestTime.TIME_COLOR, -1);
				lestGroup.addActor(to);
				PositionUtil.setAnchor(to, Align.center, 0, -20);
			}
		}

		// The character image is owned by the parent's current category and moved into this
		// scene's layer.
		homeCreateScene.currentCategory.charaImage.setScale(charaImageScale);
		contentLayer.addActor(homeCreateScene.currentCategory.charaImage);
		PositionUtil.setAnchor(homeCreateScene.currentCategory.charaImage, Align.center, -180, 0);
		// A short bounce: 1.5675 is 1.1 times 1.425, so the image grows 10 percent over 0.1s and
		// returns over 0.1s.
		homeCreateScene.currentCategory.charaImage.addAction(Actions.sequence(
				Actions.scaleTo(1.5675f, 1.5675f, 0.1f, Interpolation.circle),
				Actions.scaleTo(charaImageScale, charaImageScale, 0.1f, Interpolation.circle)

		));

		rootStage.seManager.play("se/dialog2.wav");

		contentLayer.addActor(homeCreateScene.balloon);
		// The negative sensor-housing offset keeps the balloon clear of the notch on the right
		// edge.
		PositionUtil.setAnchor(homeCreateScene.balloon, Align.right, -PositionUtil.IPhoneX.getSensorHousingOffset(), 0);

		homeCreateScene.balloon.show();

		// No close button is added during the story, so the tutorial cannot be left here; onBack
		// is blocked for the same case.
		if (!homeCreateScene.homeScene.storyManager.isActive()) {
			closeButton = new CloseButton(rootStage) {
				@Override
				public void onClick() {
					HomeCreateDecoScene.this.homeCreateScene.refresh();
					HomeCreateDecoScene.this.closeScene();
				}
			};

			closeButton.setScale(closeButton.getScaleX() * 0.79f);
			contentLayer.addActor(closeButton);
			// Pulls the button 5 units in from the top-right corner plus the device's corner
			// inset.
			float xPos = -5 - PositionUtil.IPhoneX.getCornerOffsetX();
			float yPos = -5 - PositionUtil.IPhoneX.getCornerOffsetY();
			PositionUtil.setAnchor(closeButton, Align.topRight, xPos, yPos);
		}
	}

	private void initBg(Group contentLayer) {
		Color bgColor = ColorConstants.HOME_STORAGE_BG;
		bg = new FillRectObject(bgColor.r, bgColor.g, bgColor.b, 1f);
		// Covers the parent's full size, so the scene must already be attached when init runs.
		bg.setSize(getParent().getWidth(), getParent().getHeight());
		contentLayer.addActor(bg);

		// 背景画像
		AtlasImage img = new AtlasImage(rootStage.assetManager.get(
				"image/store_illust_background.txt", TextureAtlas.class).findRegion(
				"store_illust_background"));
		// Scales the illustration so its width matches the game width; with a scale of 1, a
		// 640-wide image and a game width of 1280, bgScale is 2.
		float bgScale = img.getScaleX() * RootStage.GAME_WIDTH / img.getWidth();

		Color color = img.getColor();
		// Keeps the colour and cuts the current alpha to 40 percent.
		img.setColor(color.r, color.g, color.b, color.a * 0.4f);

		img.setScale(bgScale);
		contentLayer.addActor(img);
		PositionUtil.setCenter(img, 0, 0);

		// 背面の波
		WavyBorderObject wbo = new WavyBorderObject(rootStage, RootStage.GAME_WIDTH, 79);
		wbo.setColor(0, 0, 0, 0.2f);
		// Flipped vertically so the wave hangs down from the top edge.
		wbo.setFlip(false, true);
		contentLayer.addActor(wbo);
		PositionUtil.setAnchor(wbo, Align.top, 0, 0);
	}

	//アイテムが"ポン"と出た後、入っていく時
	public void startCreate(final Runnable onFinish) {
		// Marks the scene as directing and hides or disables every control until the last item
		// finishes. homeCreateScene.isDirecting is cleared in the last item's final step.
		homeCreateScene.homeScene.storyManager.removeArrow();
		homeCreateScene.isDirecting = true;
		if (closeButton != null)
			closeButton.setVisible(false);
		homeCreateScene.balloon.button.setEnabled(false);

		for (int i = 0; i < homeCreateScene.balloon.items.size; i++) {
			final HomeCreateItem item = homeCreateScene.balloon.items.get(i);

			item.itemImage.setOrigin(Align.center);

			SequenceAction seq = Actions.sequence();
			item.itemImage.addAction(seq);

			// Staggers the items 0.7s apart, so item 2 starts its pop after 1.4s.
			seq.addAction(Actions.delay(0.7f * i));

			// Stores the scale at call time, so the pop returns to the size the item had before.
			final Vector2 defScale = new Vector2(item.itemImage.getScaleX(), item.itemImage.getScaleY());
			seq.addAction(Actions.sequence(
					Actions.scaleTo(defScale.x * 1.2f, defScale.y * 1.2f, 0.2f, Interpolation.circle),
					Actions.scaleTo(defScale.x, defScale.y, 0.2f, Interpolation.circle)
			));

			// The character and the items sit in different groups. The character's centre goes
			// from its parent's coordinates to stage coordinates, then into the item's parent's
			// coordinates, so the move targets the right spot.
			final Vector2 target = new Vector2(homeCreateScene.currentCategory.charaImage.getX(Align.center),
					homeCreateScene.currentCategory.charaImage.getY(Align.center));
			homeCreateScene.currentCategory.charaImage.getParent().localToStageCoordinates(target);
			item.itemImage.getParent().stageToLocalCoordinates(target);

			Action moveAction = new MaterialItemMoveAction(target.x, target.y);

			seq.addAction(moveAction);
			// Fires when the item reaches the character, before it grows and fades.
			seq.addAction(Actions.run(new Runnable() {
				@Override
				public void run() {
					rootStage.seManager.play("se/production_end.wav");
					KiraKiraEffectObject kirakira = new KiraKiraEffectObject(rootStage);
					kirakira.setPosition(-50, 50, Align.center);
					kirakira.setScale(0.5f);
					contentLayer.addActor(kirakira);
				}
			}));

			// Both axes use scaleX, so the item grows evenly by 1.3 while fading out over 0.5s.
			seq.addAction(Actions.parallel(
					Actions.scaleTo(item.itemImage.getScaleX() * 1.3f, item.itemImage.getScaleX() * 1.3f, 0.5f, Interpolation.pow2),
					Actions.fadeOut(0.5f, Interpolation.fade)
			));
			seq.addAction(Actions.run(new Runnable() {
				@Override
				public void run() {
					rootStage.seManager.play("se/nature_deco.wav");
				}
			}));
			// Only the last item's sequence carries the finishing step, so onFinish runs once,
			// after the last fade; an empty item list never builds this step.
			if (i + 1 == homeCreateScene.balloon.items.size) {
				seq.addAction(Actions.run(new Runnable() {
					@Override
					public void run() {
						homeCreateScene.currentCategory.charaImage.remove();

						// Replaces the character image with a fresh one for the same create type
						// and places it as init did.
						homeCreateScene.currentCategory.charaImage = new HomeCreateCharaImage(rootStage.assetManager,
								homeCreateScene.currentCategory.model.createType);
						homeCreateScene.currentCategory.charaImage.setScale(charaImageScale);
						contentLayer.addActor(homeCreateScene.currentCategory.charaImage);
						PositionUtil.setAnchor(homeCreateScene.currentCategory.charaImage, Align.center, -180, 0);

						if (closeButton != null)
							closeButton.setVisible(true);
						homeCreateScene.balloon.button.setEnabled(true);

						// Runs before isDirecting is cleared, so the callback still sees the scene
						// as directing.
						onFinish.run();
						homeCreateScene.isDirecting = false;
					}
				}));
			}
		}
	}

	//全て置き終わって完成したとき
	public void complete() {
		// Hides and disables every control at once; isDirecting stays true until the complete
		// window is shown about 9.9s later (0.5 + 1 + 1 + 2 + 1.2 + 4 + 0.2).
		rootStage.bgmManager.play("create_end");
		homeCreateScene.isDirecting = true;
		homeCreateScene.balloon.addAction(Actions.alpha(0f, .3f));
		homeCreateScene.balloon.button.setTouchable(Touchable.disabled);
		lestGroup.setVisible(false);
		if (closeButton != null)
			closeButton.setVisible(false);

		// Attached to the scene itself; the later steps are chained onto the character image.
		SequenceAction seq = Actions.sequence();
		addAction(seq);

		seq.addAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				Color color = bg.getColor();
				// Darkens each channel by 0.4 over 1s; libGDX's Color constructor clamps results
				// below 0 to 0.
				Color toColor = new Color(color.r - 0.4f, color.g - 0.4f, color.b - 0.4f, color.a);
				bg.addAction(Actions.color(toColor, 1));
			}
		}));

		seq.addAction(Actions.delay(0.5f));
		seq.addAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				SequenceAction charaSeq = Actions.sequence();
				// moveTo sets the bottom-left corner, so half the unscaled size is subtracted to
				// centre the image on the screen.
				charaSeq.addAction(Actions.moveTo(
						RootStage.GAME_WIDTH / 2 - homeCreateScene.currentCategory.charaImage.getWidth() / 2,
						RootStage.GAME_HEIGHT / 2 - homeCreateScene.currentCategory.charaImage.getHeight() / 2,
						1f));

				charaSeq.addAction(Actions.delay(1f));
				charaSeq.addAction(Actions.run(new Runnable() {
					@Override
					public void run() {
						SequenceAction tCharaSeq = Actions.sequence();
						final HomeCreateDecoModel.TogetherChara[] togetherChara = model.togetherChara(homeCreateScene.currentCategory.model.createType);

						// Other characters appear only when the model returns a non-empty array.
						if (togetherChara != null && togetherChara.length > 0) {
							tCharaSeq.addAction(Actions.run(new Runnable() {
								@Override
								public void run() {
									settingTogetherChara(togetherChara);
								}
							}));
						}

						tCharaSeq.addAction(Actions.delay(2f));

						// Both sparkles are created ahead of time so the later step can hide them.
						final KiraEffectObject kira = new KiraEffectObject(rootStage.assetManager);
						final KiraEffectObject kira2 = new KiraEffectObject(rootStage.assetManager);
						tCharaSeq.addAction(Actions.run(new Runnable() {
							@Override
							public void run() {
								rootStage.seManager.play("se/shine.mp3");
								kira.setScale(0.4f);
								contentLayer.addActor(kira);
								PositionUtil.setAnchor(kira, Align.center, -30, 0);
								kira.addAction(Actions.moveBy(-100, 0, 1f));
								kira.addAction(Actions.scaleTo(2, 2, 1.2f, Interpolation.fade));

								kira2.setScale(0.4f);
								contentLayer.addActor(kira2);
								PositionUtil.setAnchor(kira2, Align.center, +30, 0);
								kira2.addAction(Actions.moveBy(100, 0, 1f));
								kira2.addAction(Actions.scaleTo(2.5f, 2.5f, 1.2f, Interpolation.fade));
							}
						}));

						tCharaSeq.addAction(Actions.delay(1.2f));

						// Turns the backdrop white while the fade layer fades out, then holds for
						// 4s.
						tCharaSeq.addAction(Actions.run(new Runnable() {
							@Override
							public void run() {
								bg.addAction(Actions.color(Color.WHITE, 1f));
								rootStage.fadeLayer.fadeOut(null);
							}
						}));
						tCharaSeq.addAction(Actions.delay(4f));
						tCharaSeq.addAction(Actions.run(new Runnable() {
							@Override
							public void run() {
								kira.setVisible(false);
								kira2.setVisible(false);
								if (together != null)
									together.setVisible(false);
								rootStage.fadeLayer.fadeIn(null);
							}
						}));
						tCharaSeq.addAction(Actions.delay(0.2f));
						tCharaSeq.addAction(Actions.run(new Runnable() {
							@Override
							public void run() {
								// Opening the window is the last step; directing ends only here.
								HomeCreateCompleteWindow window = new HomeCreateCompleteWindow(
										rootStage,
										HomeCreateDecoScene.this);
								window.showScene(HomeCreateDecoScene.this);
								homeCreateScene.isDirecting = false;
							}
						}));

						homeCreateScene.currentCategory.charaImage.addAction(tCharaSeq);
					}
				}));
				homeCreateScene.currentCategory.charaImage.addAction(charaSeq);
			}
		}));
	}

	//ここでは自分以外のキャラクターがいる場合の処理
	private void settingTogetherChara(final HomeCreateDecoModel.TogetherChara[] togetherChara) {
		// The group fills the content layer, so each character's anchor offsets are measured from
		// the layer's centre.
		together = new Group();
		together.setSize(contentLayer.getWidth(), contentLayer.getHeight());
		contentLayer.addActor(together);

		final TextureAtlas atlas = rootStage.assetManager.get(
				TextureAtlasConstants.CHARA, TextureAtlas.class);

		for (final HomeCreateDecoModel.TogetherChara chara : togetherChara) {
			// Frame names are the character id plus a suffix; -1-1 is the first frame.
			TextureAtlas.AtlasRegion region = atlas.findRegion(chara.chara_id + "-1-1");

			final AtlasImage image = new AtlasImage(region);
			// Characters at position 8 are mirrored for the -1 frames; the -9-1 frame below
			// mirrors at position 16 instead.
			image.setFlip(chara.position == 8);
			// Scale comes from this scene's own scaleX times 10, divided by the atlas scale
			// constant.
			image.setScale(getScaleX() * 10 / TextureAtlasConstants.SCALE);
			together.addActor(image);
			PositionUtil.setAnchor(image, Align.center, chara.initPositionX, chara.initPositionY);

			float delay = 0;
			// Late characters start both of their action chains 1s later.
			if (chara.late)
				delay = 1;

			image.addAction(Actions.delay(delay, Actions.sequence(
					Actions.run(new Runnable() {
						@Override
						public void run() {
							rootStage.seManager.play("se/heart.mp3");
							KiraKiraEffectObject kira = new KiraKiraEffectObject(rootStage);
							kira.setScale(0.4f);
							together.addActor(kira);
							// Puts the sparkle 40 units toward the centre and 80 below the start
							// point; for initPositionX 200 it lands at x 160.
							int tx = 40;
							if (chara.initPositionX > 0) tx *= -1;
							PositionUtil.setAnchor(kira, Align.center, chara.initPositionX + tx, chara.initPositionY - 80);
						}
					}),
					Actions.moveBy(
							chara.targetPositionX - chara.initPositionX,
							chara.targetPositionY - chara.initPositionY,
							0.4f)
			)));
			// A second chain on the same image runs alongside the move. It swaps frames at 0.1,
			// 0.2 and 0.3s after the delay, so all three swaps happen during the 0.4s move.
			SequenceAction charaSeq = Actions.sequence();
			charaSeq.addAction(Actions.delay(delay));
			charaSeq.addAction(Actions.sequence(
					Actions.delay(0.1f),
					Actions.run(new Runnable() {
						@Override
						public void run() {
							TextureAtlas.AtlasRegion region = atlas.findRegion(chara.chara_id + "-1-2");
							image.updateAtlasRegion(region);
							image.setFlip(chara.position == 8);
						}
					})
			));

			charaSeq.addAction(Actions.sequence(
					Actions.delay(0.1f),
					Actions.run(new Runnable() {
						@Override
						public void run() {
							TextureAtlas.AtlasRegion region = atlas.findRegion(chara.chara_id + "-1-3");
							image.updateAtlasRegion(region);
							image.setFlip(chara.position == 8);
						}
					})
			));

			charaSeq.addAction(Actions.sequence(
					Actions.delay(0.1f),
					Actions.run(new Runnable() {
						@Override
						public void run() {
							TextureAtlas.AtlasRegion region = atlas.findRegion(chara.chara_id + "-9-1");
							image.updateAtlasRegion(region);
							image.setFlip(chara.position == 16);
						}
					})
			));

			image.addAction(charaSeq);
		}
	}


	@Override
	public void closeScene() {
		// Clears the parent's current category before the scene closes, so the parent no longer
		// points at the one shown here.
		homeCreateScene.currentCategory = null;
		super.closeScene();
	}


	/**
	 * Nothing extra is released here; the text objects were registered in autoDisposables in init.
	 */
	@Override
	protected void dispose() {
	}

	@Override
	protected void onBack() {
		// Back is ignored during either animation and during the story. Otherwise the scene closes
		// and then the parent refreshes, the reverse of the close button's order.
		if (homeCreateScene.isDirecting || homeCreateScene.homeScene.storyManager.isActive())
			return;

		super.onBack();
		homeCreateScene.refresh();
	}
}
