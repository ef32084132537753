/*
 * Builds one category card for the home-create screen: a level strip with a progress bar, the
 * category name, a character picture, a decoration panel with status markers and a remaining-time
 * label, and a tap area. init lays all of this out from the model and the game data, then calls
 * refresh. refresh decides which of the check mark, "making" marker, "complete" marker and rest
 * time are visible from the model's status. Taps either pass the card to the scene's touchCategory
 * or open a status window that explains why the category is locked. Text objects and the rest-time
 * view are collected in autoDisposables and released together by dispose.
 */
package com.quatera.moo.scene.home_create.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.EdgingTextObject;
import com.quatera.moo.component.EmoObject;
import com.quatera.moo.component.NewIcon;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.effect.KiraEffectObject;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.CharaHolder;
import com.quatera.moo.entity.staticdata.CreateDecoHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.HomeDataManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.home_create.HomeCreateDataManager;
import com.quatera.moo.scene.home_create.HomeCreateLogic;
import com.quatera.moo.scene.home_create.HomeCreateScene;
import com.quatera.moo.scene.home_create.model.HomeCreateCategoryModel;
import com.quatera.moo.scene.home_create.model.HomeCreateDecoModel;
import com.quatera.moo.scene.home_create.model.HomeCreateItemModel;

public class HomeCreateCategory extends AbstractComponent {
	private final RootStage rootStage;
	private final HomeCreateScene homeCreateScene;
	/**
	 * refresh reads the model's status and request list, and can move the model to the complete
	 * status.
	 */
	public final HomeCreateCategoryModel model;
	public Actor charaImage;
	public HomeCreateRestTime restTime;
	/**
	 * dispose releases everything added here, including the time2 label built inside the anonymous
	 * HomeCreateRestTime.
	 */
	private Array<Disposable> autoDisposables = new Array<>();
	private AtlasImage checkMark;
	private AtlasImage making;
	private AtlasImage made;
	private Actor touchArea;

	public HomeCreateCategory(RootStage rootStage, HomeCreateScene homeCreateScene, HomeCreateCategoryModel model) {
		this.rootStage = rootStage;
		this.homeCreateScene = homeCreateScene;
		this.model = model;
	}

	@Override
	public void init() {
		float maxHeight = RootStage.GAME_HEIGHT - 150;			// 画面の高さに収まるよう縮小
		// The card is designed as a 390 square. When the available height is smaller, it is scaled
		// around its centre; for example, maxHeight 312 gives scale 0.8 and a 312x312 size.
		if(maxHeight < 390) {
			float scale = maxHeight / 390f;
			setScale(scale);
			setSize(390 * scale, 390 * scale);
			setOrigin(Align.center);
		} else {
			setSize(390, 390);
		}

		TextureAtlas atlas = rootStage.assetManager.get("image/home_create/home_create.txt", TextureAtlas.class);

		Group lvGroup = new Group();
		lvGroup.setSize(195, 25);
		CreateLvIcon mark = new CreateLvIcon(rootStage);
		// Scales the badge so its width becomes 30; a badge 60 wide gets scale 0.5.
		mark.setScale(30f / mark.getWidth());
		lvGroup.addActor(mark);
		PositionUtil.setAnchor(mark, Align.bottomLeft, 0 , 0);

		// w is the running x offset inside lvGroup: the level number goes at 25 and the progress
		// bar at 55.
		int w = 25;
		int createLv = HomeDataManager.getCreateLv(rootStage.gameData, model.createType.id);
		EdgingTextObject to = new EdgingTextObject(rootStage, 32, 32);
		to.setFont(2);
		to.setEdgeColor(CreateLvIcon.CREATE_LV_ICON_COLOR);
		to.setText(String.valueOf(createLv), 26, 0, Color.WHITE, -1);
		lvGroup.addActor(to);
		PositionUtil.setAnchor(to, Align.left, w, -3);
		autoDisposables.add(to);
		w += 30;

		// reqCount is how many more makes the next level needs. A value of zero or less means the
		// maximum level is reached, so the bar starts full.
		float reqCount = HomeCreateCategoryModel.getNextCount(model.createType, createLv, model.data.total_count);
		float start;
		// 最大まで作り終わっている
		if(reqCount <= 0) {
			start = 1f;
		}
		else {
			// The fill is the share of the level step already done. For example, next 10 and
			// reqCount 4 give from 6 and start 0.6.
			float next = HomeCreateCategoryModel.getNextTotalCount(model.createType, createLv);
			float from = next - reqCount;
			if(from == 0) start = 0;
			else start = from / next;
		}

		HomeCreateProgressBar bar = new HomeCreateProgressBar(rootStage, start);
		// The bar's own scale is multiplied, widening it by 1.4 and heightening it by 1.2.
		bar.setScale(bar.getScaleX()*1.4f, bar.getScaleY()*1.2f);
		lvGroup.addActor(bar);
		PositionUtil.setAnchor(bar, Align.left, w, 0);

		lvGroup.setScale(lvGroup.getScaleX() * 0.9f);
		addActor(lvGroup);

		PositionUtil.setAnchor(lvGroup, Align.bottom, 0, 0);

		TextObject title = new TextObject(rootStage, 512, 32);
		title.setFont(1);
		title.setText(model.createType.getName(rootStage.gameData.sessionData.lang), 24, 0, Color.WHITE, -1);
		// Text objects go into autoDisposables so that dispose on this card releases them.
		autoDisposables.add(title);
		addActor(title);
		PositionUtil.setAnchor(title, Align.bottom, 0, 23);

		// Categories that are making or complete show the animated HomeCreateCharaImage. Any other
		// status uses a still atlas region, whose name and index come from chara_img, and the
		// index text must parse as an int.
		if(model.data.status == HomeCreateCategoryModel.HomeCreateCategoryStatus.MAKING.value || model.data.status == HomeCreateCategoryModel.HomeCreateCategoryStatus.COMPLETE.value) {
			charaImage = new HomeCreateCharaImage(rootStage.assetManager, model.createType);
		} else {
			String[] fn = HomeCreateLogic.getFileNameAndIndex(HomeCreateLogic.cutPng(model.createType.chara_img));
			charaImage = new AtlasImage(atlas.findRegion(fn[0], Integer.parseInt(fn[1])));
		}
		// The fit scale is the smaller of the width and height ratios, with 40 units kept free at
		// the bottom for the title and level strip, and then reduced to 0.85. For example, a 390
		// card and a 300x400 image give ws 1.3, hs 0.875 and a scale of about 0.744.
		float ws = getWidth()/charaImage.getWidth();
		float hs = (getHeight() - 40)/charaImage.getHeight();
		charaImage.setScale(0.85f * (hs < ws ? hs : ws));
		addActor(charaImage);
		PositionUtil.setAnchor(charaImage, Align.bottom, 0, 40);
		charaImage.setTouchable(Touchable.disabled);
		// When the unlock count is reached and the tutorial check passes, characters below the
		// VISITOR threshold are darkened by 0.4 on each channel. Otherwise the character is shown
		// as a black silhouette.
		if(HomeCreateDataManager.getAllTotalCount(rootStage.gameData) >= model.createType.unlock_number
				&& HomeCreateCategoryModel.checkTutorialFinish(rootStage.gameData, model.createType)) {
			if(model.charaStatus < CollectionManager.CharaStatus.VISITOR.threshold) {		// VISITOR未満は暗くする
				Color c = charaImage.getColor();
				charaImage.setColor(c.r - 0.4f, c.g - 0.4f, c.b - 0.4f, c.a);
			}
		} else {
			charaImage.setColor(Color.BLACK);
		}

		// The decoration panel is 125x110, pinned to the card's top and shifted right by half the
		// unscaled character width minus half its own width.
		Group decoGroup = new Group();
		decoGroup.setSize(125, 110);
		addActor(decoGroup);
		PositionUtil.setAnchor(decoGroup, Align.top
				, charaImage.getWidth()/2 - decoGroup.getWidth()/2
				, -3);

		AtlasImage base = null;
		Actor deco = null;
		// Type 1 shows the category's own image at 0.63 on create_base. Type 2 shows the
		// decoration chosen by create_deco_id, fitted into the panel with a 10-unit margin, adds a
		// sparkle effect, and moves the panel a further 30 right when the animated character image
		// is used.
		if(1 == model.createType.type) {
			base = new AtlasImage(atlas.findRegion("create_base")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.4f, 3, -3);
					super.draw(batch, parentAlpha);
				}
			};
			deco  = new AtlasImage(atlas.findRegion(HomeCreateLogic.cutPng(model.createType.img))) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.4f, 3, -3);
					super.draw(batch, parentAlpha);
				}
			};
			deco.setScale(0.63f);
		} else if(2 == model.createType.type) {
			base = new AtlasImage(atlas.findRegion("create_base_confirm")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.4f, 3, -3);
					super.draw(batch, parentAlpha);
				}
			};
			deco  = HomeCreateScene.getDecoImage(rootStage, model.data.create_deco_id);
			deco.setScale(HomeCreateLogic.getHomeFitScale(deco, decoGroup.getWidth() - 10, decoGroup.getHeight() - 10));

			KiraEffectObject kira = new KiraEffectObject(rootStage.assetManager);
			kira.setScale(0.7f);
			decoGroup.addActor(kira);
			PositionUtil.setAnchor(kira, Align.center, 0, 10);

			if(charaImage instanceof HomeCreateCharaImage) {
				PositionUtil.setAnchor(decoGroup, Align.top, charaImage.getWidth()/2 + 30, -3);
			}
		}
		// The base is stretched on each axis to exactly fill the panel.
		base.setScale(decoGroup.getWidth()/base.getWidth(), decoGroup.getHeight()/base.getHeight());
		decoGroup.addActor(base);
		PositionUtil.setAnchor(base, Align.center, 0, 0);

		base.setOrigin(Align.center);
		// Pulse loop: each 0.6 s step with pow2 easing first scales both axes to baseScale.x, then
		// to 0.95 of baseScale.y. The centred origin keeps the pulse around the middle.
		final Vector2 baseScale = new Vector2(base.getScaleX(), base.getScaleY());
		base.addAction(Actions.forever(
				Actions.sequence(
						Actions.scaleTo(baseScale.x, baseScale.x, 0.6f, Interpolation.pow2),
						Actions.scaleTo(baseScale.y*0.95f, baseScale.y*0.95f, 0.6f, Interpolation.pow2)
				))
		);

		// Children draw in the order they were added, so the decoration is painted over the base.
		decoGroup.addActor(deco);
		PositionUtil.setAnchor(deco, Align.center, 0, 0);

		if(2 == model.createType.type) {
			// The "new" icon appears only for type 2, and only when this decoration counts as a
			// first get.
			if(HomeCreateDecoModel.isFirstGetDeco(rootStage.gameData, CreateDecoHolder.INSTANCE.findById(model.data.create_deco_id))) {
				NewIcon newIcon = new NewIcon(rootStage);
				newIcon.setScale(0.7f);
				decoGroup.addActor(newIcon);
				PositionUtil.setAnchor(newIcon, Align.center, 0, -30);
			}
		}

		TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		// checkMark, making and made are all created here, and refresh sets which of them are
		// visible.
		checkMark = new AtlasImage(commonAtlas.findRegion("common_icon_ok")){
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.4f, 3, -3);
				super.draw(batch, parentAlpha);
			}
		};
		checkMark.setScale(0.3f);
		decoGroup.addActor(checkMark);
		PositionUtil.setAnchor(checkMark, Align.center, -20, -30);

		// The region name ends with the session language enum's name in lower case, so each
		// language selects its own "making" and "complete" artwork.
		making = new AtlasImage(atlas.findRegion("create_making_" + rootStage.gameData.sessionData.lang.name().toLowerCase())){
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.4f, 3, -3);
				super.draw(batch, parentAlpha);
			}
		};
		making.setScale(1);
		decoGroup.addActor(making);
		PositionUtil.setAnchor(making, Align.center, 0, 0);

		made = new AtlasImage(atlas.findRegion("create_complete1_" + rootStage.gameData.sessionData.lang.name().toLowerCase())){
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.4f, 3, -3);
				super.draw(batch, parentAlpha);
			}
		};
		made.setScale(1);
		decoGroup.addActor(made);
		PositionUtil.setAnchor(made, Align.right, 20, -35);

		// The anonymous rest-time view builds a blue label with a white edge in init. Its
		// refresh(long) writes formatRestTime(rest) into that label.
		restTime = new HomeCreateRestTime(rootStage) {
			private BoldEdgingTextObject time2;

			@Override
			public void init() {
				time2 = new BoldEdgingTextObject(HomeCreateCategory.this.rootStage, 128, 32);
				time2.setFont(2);
				time2.setColor(new Color(0.24313726f, 0.53333336f, 0.7764706f, 1));
				time2.setEdgeColor(Color.WHITE);
				addActor(time2);
				PositionUtil.setAnchor(time2, Align.left, 0, 0);
				HomeCreateCategory.this.autoDisposables.add(time2);
			}

			@Override
			public void refresh(long rest) {
				time2.setText(formatRestTime(rest), 22, 4, -1);
			}

			@Override
			public void dispose() {
				time2.dispose();
			}
		};
		decoGroup.addActor(restTime);
		PositionUtil.setAnchor(restTime, Align.center, -35, -35);
		autoDisposables.add(restTime);
		// The label shows the time left as computed from the current clock at build time. It
		// changes only when refresh(long) is called again.
		long rest = HomeCreateDataManager.getRestTime(rootStage.gameData, model.createType, System.currentTimeMillis());
		restTime.refresh(rest);

		// The bonus marker is matched by create type id. It sits above the character's scaled top
		// and is shifted left by half the character's scaled width.
		if(homeCreateScene.bonusCategoryModel != null && homeCreateScene.bonusCategoryModel.createType.id == model.createType.id) {
			EmoObject emo = new EmoObject(rootStage, EmoObject.EmoType.LIGHT, true);
			emo.setScale(0.5f);
			addActor(emo);
			PositionUtil.setAnchor(emo, Align.bottom
					, -charaImage.getWidth() * charaImage.getScaleX()/2
					, charaImage.getHeight() * charaImage.getScaleY());
		}

		// A plain Actor the size of the unscaled character image, centred on the card, takes the
		// taps, because charaImage itself is made untouchable.
		touchArea = new Actor();
		touchArea.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Only the first pointer is handled, so a second finger touching the card does
				// nothing.
				if(event.getPointer() > 0) {
					return;
				}
				Logger.debug("click:" + model.createType.getName(rootStage.gameData.sessionData.lang));
				// For a locked card, if the total made is still short, the message gets the
				// shortfall, for example unlock_number 50 and total 42 give 8. Otherwise the count
				// is met and the message names the category's character.
				if(HomeCreateCategoryModel.isUnlockCategory(rootStage.gameData, model.createType)) {
					homeCreateScene.touchCategory(HomeCreateCategory.this);
				} else {
					if(HomeCreateDataManager.getAllTotalCount(rootStage.gameData) < model.createType.unlock_number) {
						homeCreateScene.showStatusWindow(HomeCreateCategory.this
								, LocalizeHolder.INSTANCE.getText("home_create23", model.createType.unlock_number - HomeCreateDataManager.getAllTotalCount(rootStage.gameData)));
					} else {
						Chara chara = CharaHolder.INSTANCE.findById(model.createType.character_id);
						homeCreateScene.showStatusWindow(HomeCreateCategory.this
								, LocalizeHolder.INSTANCE.getText("home_create9", chara.getName(rootStage.gameData.sessionData.lang)));
					}
				}
			}
		});
		touchArea.setSize(charaImage.getWidth(), charaImage.getHeight());
		addActor(touchArea);
		PositionUtil.setAnchor(touchArea, Align.center, 0, 0);

		// Called last, because refresh needs checkMark, making, made and restTime to exist
		// already.
		refresh();
	}

	public void refresh() {
		// When the data reports the item as made, the model switches to complete. The scene
		// balloon is refreshed only while a category is selected and no directing is running.
		if(HomeCreateDataManager.isMade(rootStage.gameData, model.createType)) {
			model.toStatusComplete();

			if(homeCreateScene.currentCategory != null && !homeCreateScene.isDirecting) {
				homeCreateScene.balloon.refresh();
			}
		}
		// All markers are hidden first, and at most one status group is shown again. Locked
		// categories show none.
		checkMark.setVisible(false);
		making.setVisible(false);
		made.setVisible(false);
		restTime.setVisible(false);
		if(HomeCreateCategoryModel.isUnlockCategory(rootStage.gameData, model.createType)) {
			switch(HomeCreateCategoryModel.HomeCreateCategoryStatus.valueOf(model.data.status)) {
				case READY:
					// 必要素材がすべて揃っていればチェックマークを表示
					for (HomeCreateItemModel itemModel : model.request) {
						if(itemModel.checkEnough() > 0) {
							return;
						}
					}
					checkMark.setVisible(true);
					break;
				case MAKING:
					making.setVisible(true);
					restTime.setVisible(true);
					break;
				case COMPLETE:
					made.setVisible(true);
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void dispose() {
		// Releases each registered object. That includes the rest-time view and its label, which
		// were added separately.
		for(Disposable dis : autoDisposables) {
			dis.dispose();
		}
	}
}
