/*
 * Lets the player page through the land types available to them, see each one's thumbnail and
 * name, and apply one. initLazy loads the thumbnail atlas and builds the name label, a horizontal
 * pane of thumbnails (the current land marked), the arrow buttons and the apply button, then shows
 * the current land. The arrows move showingLandType through the order of landThumbImages, and show
 * scrolls the pane to match. Applying a different land may first ask for confirmation. It then
 * collects decorations that do not suit the new land and changes the land inside a fade. A
 * repeating action closes the menu once isStoringDecos is false and the fade layer is hidden.
 */
package com.quatera.moo.scene.menu.changeland;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.component.ArrowButton;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.ScrollPaneH;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.shader.ShaderProgramHolder;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.SquareExpansion;
import com.quatera.moo.entity.staticdata.SquareExpansionHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ChangeLandManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.SquareDecoManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.farmlayer.deco.EffectDecoObject;
import com.quatera.moo.scene.farm.farmlayer.sdeco.SquareDecoObject;
import com.quatera.moo.scene.menu.MenuItemLayer;
import com.quatera.moo.scene.menu.MenuScene;

public class ChangeLandLayer extends MenuItemLayer {

	/**
	 * Set only at the end of initLazy, so dispose unloads the thumbnail atlas only when that load
	 * has happened.
	 */
	private boolean inited = false;

	/**
	 * Child objects created in the init methods, disposed together in dispose after the layer
	 * itself.
	 */
	private final Array<Disposable> disposables = new Array<>();

	private ScrollPaneH pagingScrollPane;

	private ArrowButton leftArrow;

	private ArrowButton rightArrow;

	private TextObject landName;

	/**
	 * Keys keep the order returned by getAvailableLands, and that order drives paging, arrow
	 * visibility and the scroll position in show.
	 */
	private ArrayMap<ChangeLandManager.LandType, Actor> landThumbImages;


	/**
	 * 地形のプレゼンテーションを担う
	 */
	private enum LandTypePresentation {
		/**
		 * Maps a land type to its atlas region and display name; NORMAL overrides getName with a
		 * localized text, while SNOW uses the name of its privilege item.
		 */
		NORMAL(ChangeLandManager.LandType.NORMAL, "land_thumb1") {
			@Override
			public String getName(Lang lang) {
				return LocalizeHolder.INSTANCE.getText("bg_change6");
			}
		},
		SNOW(ChangeLandManager.LandType.SNOW, "land_thumb2");

		private final ChangeLandManager.LandType type;

		/** 地形のサムネイルのアトラス画像の判定子 */
		private final String thumbImageRegionName;

		LandTypePresentation(ChangeLandManager.LandType type, String thumbImageRegionName) {
			this.type = type;
			this.thumbImageRegionName = thumbImageRegionName;
		}

		/**
		 * Linear search over the constants; returns null when no constant maps the given type.
		 */
		public static LandTypePresentation valueOf(ChangeLandManager.LandType type) {
			for (LandTypePresentation presentation : values()) {
				if (presentation.type == type) {
					return presentation;
				}
			}
			return null;
		}

		/**
		 * 地形のサムネイルの画像を生成する
		 * @param assetManager 画像素材の管理者
		 * @param fillWithSingleColor	単色で塗りつぶすかどうか
		 * @param useShadow		影をつけるかどうか
		 * @return 作られた画像
		 */
		public Actor createThumbImage(AssetManager assetManager, boolean fillWithSingleColor, boolean useShadow) {
			TextureAtlas landatlas = assetManager.get(TextureAtlasConstants.LAND_THUMB, TextureAtlas.class);
			// The shadow is drawn before the sprite so that it ends up underneath; the
			// single-colour shader is reset to null afterwards so that later actors in the batch
			// draw normally.
			AtlasImage image = new AtlasImage(landatlas.findRegion(thumbImageRegionName)) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					if (useShadow) {
						ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 3, -3);
					}

					if (fillWithSingleColor) {
						batch.setShader(ShaderProgramHolder.getSingleColorShader());
						super.draw(batch, parentAlpha);
						batch.setShader(null);
					} else {
						super.draw(batch, parentAlpha);
					}
				}
			};
			Actor returnActor = image;

			// In single-colour mode the shader paints the region in this tint, which is how
			// decorateForCurrentLand makes its frame.
			if (fillWithSingleColor) {
				image.setColor(new Color(0x108DFFFF));
			}

			// The atlas holds images at LAND_THUMB_SCALE times display size. When the factor is
			// not 1, the image is wrapped in a Group sized to the scaled dimensions, because
			// scene2d layout groups use an actor's width and height, not its scale.
			float scale = 1.0f / TextureAtlasConstants.LAND_THUMB_SCALE;
			if (scale != 1.0f) {
				image.setScale(scale);

				final Group thumbImageWrapper = new Group();
				thumbImageWrapper.addActor(returnActor);
				thumbImageWrapper.setSize(image.getWidth() * scale, image.getHeight() * scale);
				PositionUtil.setCenter(returnActor, 0, 0);
				returnActor = thumbImageWrapper;
			}

			return returnActor;
		}

		public String getName(Lang lang) {
			Item privilegeItem = ItemHolder.INSTANCE.findById(type.privilegeItemId);
			return privilegeItem.getName(lang);
		}
	}

	/**
	 * Land type whose thumbnail is centred in the pane; written only by show, and read by the
	 * arrows and the apply button.
	 */
	private ChangeLandManager.LandType showingLandType;

	ChangeLandManager.LandType getShowingLandType() {
		return showingLandType;
	}

	public ChangeLandLayer(final RootStage rootStage, MenuScene menuScene) {
		super(rootStage, menuScene);
	}


	@Override
	protected void initLazy() {
		//------------------------------------------------
		// サムネイル画像
		//------------------------------------------------
		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.LAND_THUMB);
		// 土地名
		initLandName();
		// Blocks until the queued atlas is loaded; initLandThumbs calls assetManager.get, which
		// fails for an asset that is not yet loaded.
		rootStage.assetManager.finishLoading();

		// サムネイル
		initLandThumbs();

		//------------------------------------------------
		// 左右矢印
		//------------------------------------------------
		initArrow();

		// 適用ボタン
		initApplyButton();

		//------------------------------------------------
		// デフォルト表示
		//------------------------------------------------
		show(ChangeLandManager.getCurrentLandType(rootStage.gameData));
		// Snaps the visible scroll to the position show just set, so the first view does not
		// animate in from the left edge.
		pagingScrollPane.updateVisualScroll();

		inited = true;
	}

	/**
	 * 現在の土地の名前を表示する領域を初期化する
	 */
	private void initLandName() {
		// The label is anchored 55 units below the layer's top; show fills in its text.
		landName = new TextObject(rootStage, 512, 64);
		disposables.add(landName);
		landName.setFont(1);
		landName.setColor(Color.BLACK);
		addActor(landName);
		PositionUtil.setAnchor(landName, Align.top, 0, -55);
	}

	/**
	 * 地形のサムネイルを初期化する
	 */
	private void initLandThumbs() {
		// Must run first, because the loop below and the padding calculation read landThumbImages.
		initAvailableLandTypeThumbImages();

		final HorizontalGroup thumbImagesGroup = new HorizontalGroup();
		for (ObjectMap.Entry<ChangeLandManager.LandType, Actor> entry : landThumbImages.entries()) {
			thumbImagesGroup.addActor(entry.value);
		}
		thumbImagesGroup.space(25);
		thumbImagesGroup.pack();

		pagingScrollPane = new ScrollPaneH(rootStage, thumbImagesGroup);
		pagingScrollPane.setupFadeScrollBars(0, 0);

		float w = getWidth() * 0.78f;
		float h = thumbImagesGroup.getHeight() + 10;
		pagingScrollPane.setSize(w, h);
		// Dragging is disabled, so only the arrow buttons change the page.
		pagingScrollPane.setTouchable(Touchable.disabled);
		addActor(pagingScrollPane);
		PositionUtil.setCenter(pagingScrollPane, 0, 5);

		// Pads both ends by half of the free width so that the first and last thumbnails can also
		// sit in the centre. For example, a 600-wide pane and a 300-wide thumbnail give 150 on
		// each side. The padding assumes every thumbnail is as wide as the first one.
		float paddingX = (pagingScrollPane.getWidth() - landThumbImages.getValueAt(0).getWidth()) / 2;
		thumbImagesGroup.pad(0, paddingX, 0, paddingX);
		thumbImagesGroup.invalidate();
		// The group is laid out again after padding so that its new width reaches the scroll
		// pane's layout.
		thumbImagesGroup.pack();

		pagingScrollPane.layout();
	}

	/**
	 * 適用可能なサムネイル画像を初期化する
	 */
	private void initAvailableLandTypeThumbImages() {
		landThumbImages = new ArrayMap<>();
		Array<ChangeLandManager.LandType> availableLandTypes = ChangeLandManager.getAvailableLands(rootStage.gameData);
		// Only the current land gets no shadow; it gets the check icon and coloured frame from
		// decorateForCurrentLand instead.
		for (ChangeLandManager.LandType availableLandType : availableLandTypes) {
			// 現在適用中の地形か
			boolean isCurrentLandType = ChangeLandManager.getCurrentLandType(rootStage.gameData) == availableLandType;
			// サムネイルに影をつけるか (適用中ならば影をつけない。他のものになら影をつける)
			boolean useShadow = !isCurrentLandType;

			Actor thumbImage = LandTypePresentation.valueOf(availableLandType).createThumbImage(rootStage.assetManager, false, useShadow);
			thumbImage.setScale(0.78f);

			// As in createThumbImage, the 0.78 scale is carried by a wrapper sized to the scaled
			// size, so HorizontalGroup spaces the thumbnails by what is actually drawn.
			final Group wrapper = new Group();
			wrapper.setSize(thumbImage.getWidth() * 0.78f, thumbImage.getHeight() * 0.78f);
			wrapper.addActor(thumbImage);
			PositionUtil.setCenter(thumbImage, 0, 0);

			if (isCurrentLandType) {
				decorateForCurrentLand(wrapper, availableLandType, thumbImage);
			}

			landThumbImages.put(availableLandType, wrapper);
		}
	}

	/**
	 * Adds a check icon over the lower-right corner of the thumbnail and a tinted, slightly larger
	 * copy of it behind, which acts as a frame.
	 */
	private void decorateForCurrentLand(final Group wrapper, ChangeLandManager.LandType availableLandType, Actor thumbImage) {
		// 選択中
		TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		AtlasImage image = new AtlasImage(commonAtlas.findRegion("common_icon_ok")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 3, -3);
				super.draw(batch, parentAlpha);
			}
		};
		image.setScale(0.65f);
		wrapper.addActor(image);
		// Offsets from the centre. x is half the scaled thumbnail width minus half the scaled icon
		// width, less 15; y is the mirror value below the centre. This keeps the icon 15 units
		// inside the thumbnail's corner.
		float x = (thumbImage.getWidth() * thumbImage.getScaleX()) / 2
				- (image.getWidth() * image.getScaleX()) / 2 - 15;
		float y = -(thumbImage.getHeight() * thumbImage.getScaleY()) / 2
				+ (image.getHeight() * image.getScaleY()) / 2 + 15;
		PositionUtil.setCenter(image, x, y);

		Actor frame = LandTypePresentation.valueOf(availableLandType).createThumbImage(rootStage.assetManager, true, true);
		// Adding 10/width to the scale makes the frame 10 units wider than the thumbnail, 5 on
		// each side. With width 400 and scale 0.78, the scale becomes 0.805, so the frame is 322
		// units wide against 312.
		float scaleX = thumbImage.getScaleX() + (10.0f / thumbImage.getWidth());
		float scaleY = thumbImage.getScaleY() + (10.0f / thumbImage.getHeight());
		frame.setScale(scaleX, scaleY);
		// Inserted at index 0 so that it draws behind the thumbnail and the icon.
		wrapper.addActorAt(0, frame);
		PositionUtil.setCenter(frame, 0, 0);
	}

	/**
	 * 左矢印・右矢印を初期化する
	 */
	private void initArrow() {
		// 左矢印
		leftArrow = new ArrowButton(rootStage) {
			@Override public void onClick() { showPreviousLand(); }
		};
		disposables.add(leftArrow);
		leftArrow.setScale(0.25f);
		addActor(leftArrow);
		PositionUtil.setAnchor(leftArrow, Align.left, 60, 0);

		// 右矢印
		rightArrow = new ArrowButton(rootStage) {
			@Override public void onClick() { showNextLand(); }
		};
		disposables.add(rightArrow);
		rightArrow.setScale(0.25f);
		addActor(rightArrow);
		rightArrow.setFlip(true);
		PositionUtil.setAnchor(rightArrow, Align.right, -60, 0);
	}

	/**
	 * 適用ボタンを初期化する
	 */
	private void initApplyButton() {
		TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		CommonSmallButton applyButton = new CommonSmallButton(rootStage) {
			@Override public void onClick() {
				onClickApplyButton();
			}
		};
		disposables.add(applyButton);
		addActor(applyButton);
		applyButton.setScale(0.75f);
		PositionUtil.setAnchor(applyButton, Align.bottom, 0, 35);

		AtlasImage image = new AtlasImage(atlas.findRegion("common_icon_base6"));
		image.setScale(0.75f);
		applyButton.imageGroup.addActor(image);
		PositionUtil.setCenter(image, 0, 2);

		TextObject applyText = new TextObject(rootStage, 256, 64);
		disposables.add(applyText);
		applyText.setColor(Color.BLACK);
		applyText.setFont(1);
		applyText.setText(LocalizeHolder.INSTANCE.getText("bg_change2"), 27, 0, -1);
		applyButton.imageGroup.addActor(applyText);
		PositionUtil.setCenter(applyText, 0, 1);
	}

	void showPreviousLand() {
		// A -1 from indexOfKey gives -2 here, so nothing happens; at the first entry the call is
		// also a no-op.
		int prevIndex = landThumbImages.indexOfKey(showingLandType) - 1;
		if (prevIndex >= 0) {
			show(landThumbImages.getKeyAt(prevIndex));
		}
	}

	void showNextLand() {
		// At the last entry nothing happens; if showingLandType is not in the map, the index
		// becomes 0 and the first entry is shown.
		int nextIndex = landThumbImages.indexOfKey(showingLandType) + 1;
		if (nextIndex < landThumbImages.size) {
			show(landThumbImages.getKeyAt(nextIndex));
		}
	}

	/**
	 * A type missing from the map leaves every field unchanged.
	 */
	private void show(ChangeLandManager.LandType type) {
		int index = landThumbImages.indexOfKey(type);
		if (index != -1) {
			// 地形が1つしかない場合は0除算を避ける
			float scrollX = landThumbImages.size > 1 ? index / (float) (landThumbImages.size - 1) : 0;
			pagingScrollPane.setScrollPercentX(scrollX);
			String name = LandTypePresentation.valueOf(type).getName(rootStage.gameData.sessionData.lang);
			landName.setText(name, 24, 0, -1);
			// The arrows are hidden at the ends, which matches the bounds checks in
			// showPreviousLand and showNextLand.
			leftArrow.setVisible(index > 0);
			rightArrow.setVisible(index < (landThumbImages.size - 1));
			showingLandType = type;
		}
	}

	//---------------------------------------------------
	// クリックメソッド
	//---------------------------------------------------

	/**
	 * 地面の適用ボタンが押されたときの処理
	 */
	void onClickApplyButton() {
		// Captured in a final local so that the dialog callback applies the land shown at the time
		// of the click.
		final ChangeLandManager.LandType targetLandType = showingLandType;

		// 現在の適用種に確定ならメニュー画面を閉じるだけ。
		if (ChangeLandManager.getCurrentLandType(rootStage.gameData) == targetLandType) {
			getMenuScene().closeScene();
		} else {
			// 地面が変更されてしまったとき、配置できなくなる建物の有無
			boolean existsInappropriateDeco = ChangeLandManager.existsInappropriateDecoToChange(rootStage.gameData, scene.farmScene.farmLogic, showingLandType);
			// 地面の変更で、適切でないマス目装飾があるかどうか
			boolean existsInappropriateSquareDeco = ChangeLandManager.existsInappropriateSquareDecoToChange(rootStage.gameData, showingLandType);
			// Confirmation is asked only when some decoration or square decoration would be unfit;
			// cancelling leaves everything as it was.
			if (existsInappropriateDeco || existsInappropriateSquareDeco) {
				new StoreConfirmationDialog(rootStage) {
					@Override protected void onClickCancelButton() {
						// do nothing.
					}
					@Override protected void onClickApplyButton() {
						applyAndClose(targetLandType);
					}
				}.showScene(rootStage.popupLayer);
			} else {
				applyAndClose(targetLandType);
			}
		}
	}

	/**
	 * 地形の適用を行い画面を閉じる
	 * @param landType 適用する地形の種類
	 */
	void applyAndClose(ChangeLandManager.LandType landType) {
		// The collection animation plays only while the valley is on screen. Otherwise the land
		// change runs with its deco effect hidden, and no collection or BGM restart happens.
		final MenuScene menuScene = getMenuScene();

		// フェードアウトした後に、地面の変更を反映する
		final boolean isShowingFarm = menuScene.farmScene.isShowingMoominValley();
		if (isShowingFarm) {
			startDecoStoreAction(landType, menuScene.farmScene);
		}
		rootStage.fadeLayer.fade(new Runnable() {
			@Override public void run() {
				boolean hideDecoEffect = !isShowingFarm;
				ChangeLandManager.changeLand(menuScene.rootStage.gameData, menuScene.farmScene, landType, hideDecoEffect);
				if (isShowingFarm) {
					menuScene.farmScene.playFarmBgm(menuScene.rootStage.gameData);
				}
			}
		}, null);

		// フェードを表示し、フェードが終了するのを待ってからメニュー画面を閉じる。
		rootStage.fadeLayer.setVisible(true);
		// The fade layer is made visible at alpha 0 and the menu content and background are
		// hidden, so the farm stays visible behind the fade.
		rootStage.fadeLayer.getColor().a = 0;
		menuScene.contentLayer.setVisible(false);
		menuScene.hideBackground();
		// Runs every frame and closes the menu only after the collection callback has cleared
		// isStoringDecos and the fade layer has turned invisible.
		menuScene.addAction(Actions.forever(Actions.run(new Runnable() {
			@Override
			public void run() {
				if ((isStoringDecos || menuScene.rootStage.fadeLayer.isVisible()) == false) {
					menuScene.closeScene();
				}
			} })));
	}

	// 建物が自動回収された後の次の処理を開始してもよいかどうかのフラグ。
	// 建物が回収される場合は、回収アニメが終わるまで遷移のアクションを待つ。
	boolean isStoringDecos;

	/** マス目装飾を含む、建物・オブジェクトの自動回収アクションを開始する */
	private void startDecoStoreAction(final ChangeLandManager.LandType landType, final FarmScene farmScene) {
		// Returns at once when nothing needs collecting, leaving isStoringDecos false so that the
		// close poll waits only for the fade.
		final GameData gameData = rootStage.gameData;

		// 変更されると配置できなくなるオブジェクト
		Array<TileData> inappropriateDecos = ChangeLandManager.getInappropriateDecoToChange(gameData, farmScene.farmLogic, landType);
		// 地面の変更で、適切でないマス目装飾があるかどうか
		boolean existsInappropriateSquareDeco = ChangeLandManager.existsInappropriateSquareDecoToChange(gameData, landType);
		if ((inappropriateDecos.size == 0) && existsInappropriateSquareDeco == false) {
			return;
		}

		// Save sending stays suspended from here until the delayed callback below clears it, so no
		// save goes out halfway through the change.
		gameData.sessionData.isSuspensionSaveData = true;
		Logger.debug("地面切り替えが完了するまでセーブデータ送信停止");
		// 実際のDecoの回収はインジケータが終わった後
		isStoringDecos = true;
		cancelDecoAnimation(inappropriateDecos);
		// storeDeco returns how long its indicator is shown; square decorations are handled 0.2
		// seconds after that, and the flags are released at the same point.
		float showIndicatorTime = farmScene.farmLayer.storeDeco(inappropriateDecos);
		farmScene.addAction(Actions.delay(showIndicatorTime + 0.2f, Actions.run(new Runnable() {
			@Override
			public void run() {
				// マス目装飾の回収
				for (SquareExpansion squareExpanstion : SquareExpansionHolder.INSTANCE.findAll()) {
					int puttingSquareDecoId = SquareDecoManager.getSquareDeco(gameData, squareExpanstion.id);
					// -1 means no square decoration is placed on this expansion.
					if (puttingSquareDecoId == -1) continue;

					// 現在、この場所に配置されている装飾が、地面として適切でないかをチェック
					if (ChangeLandManager.isAppropriateSquareDeco(landType, puttingSquareDecoId) == false) {
						SquareDecoObject squareDecoObject = getSquareDecoObject(squareExpanstion);
						if (squareDecoObject != null) {
							squareDecoObject.cancelImmediateAnimation();

							// The effect point is half the object's width and 160 units up in its
							// local space. It is converted to stage coordinates and then into the
							// effect layer's own space, and the collect effect is shown there.
							Vector2 v2 = new Vector2(squareDecoObject.getWidth() / 2.0f, 160);
							squareDecoObject.localToStageCoordinates(v2);
							farmScene.rootStage.effectLayer.stageToLocalCoordinates(v2);
							farmScene.rootStage.effectLayer.showStoreSquareDeco(farmScene.iconLayer, puttingSquareDecoId, v2.x, v2.y, 0.0f);
						}

						// The unfit decoration is replaced with id 101 and the square deco layer
						// is refreshed. This happens even when no on-screen object was found.
						SquareDecoManager.setSquareDeco(gameData, squareExpanstion.id, 101);
						farmScene.farmLayer.squareDecoLayer.refresh(gameData);
					}
				}

				gameData.sessionData.isSuspensionSaveData = false;
				Logger.debug("地面切り替え中セーブデータ送信停止解除");

				isStoringDecos = false;
			}

			// SquareExpansion に紐づくマス目装飾オブジェクトを取得する
			private SquareDecoObject getSquareDecoObject(SquareExpansion squareExpanstion) {
				// Returns null when the layer has no object array or no object belongs to this
				// expansion.
				SquareDecoObject[] squareDecoObjects = farmScene.farmLayer.squareDecoLayer.getSquareDecoObjects();
				if (squareDecoObjects != null) {
					for (SquareDecoObject squareDecoObject : squareDecoObjects) {
						if (squareDecoObject.getSquareExpansion().id == squareExpanstion.id) {
							return squareDecoObject;
						}
					}
				}
				return null;
			}
		})));
	}

	/**
	 * アニメーション中のデコを、確実に停止させる。
	 */
	private static void cancelDecoAnimation(Array<TileData> inappropriateDecos) {
		for (TileData tileData : inappropriateDecos) {
			// Only EffectDecoObject instances are stopped; other tile decos are left as they are.
			if (tileData.deco instanceof EffectDecoObject) {
				EffectDecoObject decoObject = (EffectDecoObject)tileData.deco;
				decoObject.cancelAnimation();
			}
		}
	}

	//---------------------------------------------------
	// Disposable
	//---------------------------------------------------

	@Override
	public void dispose() {
		super.dispose();
		for (Disposable disposable : disposables) {
			disposable.dispose();
		}

		// Unloads only after initLazy has completed; the atlas is loaded there.
		if (inited) {
			ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.LAND_THUMB);
		}
	}
}
