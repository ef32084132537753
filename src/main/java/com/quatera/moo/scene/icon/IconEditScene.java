/*
 * Shows the profile icon editing window over the farm scene. init hides the farm buttons and
 * status, loads the ICON_EDIT atlas, then builds the window: a title, the count of owned icons, a
 * preview of the selected icon, an apply button, the icon list with its sort control, and a close
 * button. Picking an icon in the list only updates the preview; apply saves the preview's id
 * through ProfileManager and closes. dispose restores the farm UI and unloads the atlas that init
 * loaded.
 */
package com.quatera.moo.scene.icon;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.ProfileManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.icon.component.AvailableIconList;
import com.quatera.moo.scene.icon.component.IconSortTypeComponent;
import com.quatera.moo.scene.icon.component.SelectingIconDisplay;

public class IconEditScene extends SceneObject {
	public final FarmScene farmScene;
	private Group window;
	AvailableIconList availableIconList;
	SelectingIconDisplay selectingIconDisplay;

	public IconEditScene(RootStage rootStage, FarmScene farmScene) {
		super(rootStage);
		this.farmScene = farmScene;
	}

	@Override
	protected void init(Group contentLayer) {
		farmScene.iconLayer.showButtons(false);
		farmScene.mainStatus.setVisible(false);
		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.ICON_EDIT);
		ProfileManager.init(rootStage.gameData);
		// Blocks until queued assets finish loading, so the assetManager.get calls below find
		// their atlases ready.
		rootStage.assetManager.finishLoading();
		window = new Group();
		contentLayer.addActor(window);

		TextureAtlas atlas = rootStage.assetManager.get("image/event_window.txt");

		AtlasImage image = new AtlasImage(atlas.findRegion("event_window")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				// The shadow is drawn before the image so the image is painted over it.
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 3f, -3f);
				super.draw(batch, parentAlpha);
			}
		};
		image.setScale(1.0f);
		window.addActor(image);
		window.setSize(image.getWidth() * 1.0f, image.getHeight() * 1.0f);
		PositionUtil.setCenter(image, 0, 0);
		PositionUtil.setCenter(window, 0, -20);

		// The window is scaled down when it is taller than the game height minus 50. For example,
		// with a limit of 600 and a height of 700, the scale is about 0.857. The window is then
		// nudged up by 10.
		final float maxWindowViewHeight = RootStage.GAME_HEIGHT - 50;
		if (window.getHeight() > maxWindowViewHeight) {
			window.setScale(maxWindowViewHeight / window.getHeight());
			window.moveBy(0, 10);
			Logger.debug("adjusted detail window to wide display, scale = " + window.getScaleX());
		}

		{ // アイコン変更
			TextObject chooseIconLabel = new TextObject(rootStage, 512, 64);
			autoDisposables.add(chooseIconLabel);
			chooseIconLabel.setFont(1);
			chooseIconLabel.setColor(Color.WHITE);
			chooseIconLabel.setText(LocalizeHolder.INSTANCE.getText("icon_text1"), 32, 4, -1);
			window.addActor(chooseIconLabel);
			PositionUtil.setAnchor(chooseIconLabel, Align.left | Align.top, 45, -20);
		}

		{ // アイコン保持数
			TextObject iconCountLabel = new TextObject(rootStage, 128, 64);
			autoDisposables.add(iconCountLabel);
			iconCountLabel.setFont(1);
			iconCountLabel.setColor(Color.WHITE);
			final String iconCount = String.valueOf(ProfileManager.getCountOfAvailableIcons(rootStage.gameData));
			iconCountLabel.setText(LocalizeHolder.INSTANCE.getText("icon_text2", iconCount), 22, 4, -1);
			window.addActor(iconCountLabel);
			PositionUtil.setAnchor(iconCountLabel, Align.top, 10, -24);
		}

		// 現在選択中のアイコン
		selectingIconDisplay = new SelectingIconDisplay(rootStage);
		window.addActor(selectingIconDisplay);
		PositionUtil.setCenter(selectingIconDisplay, -255, 10);
		autoDisposables.add(selectingIconDisplay);
		// The preview starts on the icon in use, so applying without picking keeps the current
		// icon.
		selectingIconDisplay.updateSelectingIconId(ProfileManager.getUsingIconId(rootStage.gameData));

		{ // 変更ボタン
			final CommonSmallButton applyButton = new CommonSmallButton(rootStage) {
				@Override
				public void onClick() {
					// The preview id is kept current by the list's onSelected callback.
					final int newIconId = selectingIconDisplay.getSelectingIconId();
					ProfileManager.setUsingIconId(rootStage.gameData, newIconId);
					closeScene();
				}
			};
			// Multiplies the button's own scale so the shrink is relative to its default size.
			applyButton.setScale(applyButton.getScaleX() * 0.77f);
			window.addActor(applyButton);
			PositionUtil.setAnchor(applyButton, Align.bottom, -255, 25);
			autoDisposables.add(applyButton);

			final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt");
			final AtlasImage iconBaseImage = new AtlasImage(commonAtlas.findRegion("common_icon_base1"));
			applyButton.imageGroup.addActor(iconBaseImage);
			PositionUtil.setCenter(iconBaseImage, 0, 3);

			final TextObject changeLabel = new TextObject(rootStage, 128, 64);
			changeLabel.setFont(1);
			changeLabel.setColor(Color.BLACK);
			changeLabel.setText(LocalizeHolder.INSTANCE.getText("icon_text4"), 32, 0, -1);
			applyButton.imageGroup.addActor(changeLabel);
			PositionUtil.setCenter(changeLabel, 0, 3);
			autoDisposables.add(changeLabel);
		}

		{ // アイコン選択肢
			// The same default is passed to both the list and the sort control so they start in
			// agreement.
			final IconSortType defaultSortType = IconSortType.NUMBER;
			availableIconList = new AvailableIconList(rootStage, defaultSortType) {
				@Override
				public void onSelected(int iconId) {
					selectingIconDisplay.updateSelectingIconId(iconId);
				}
			};
			window.addActor(availableIconList);
			PositionUtil.setAnchor(availableIconList, Align.right, -22.5f, -37.5f);
			autoDisposables.add(availableIconList);

			IconSortTypeComponent sortTypeComponent = new IconSortTypeComponent(rootStage, defaultSortType) {
				@Override
				public void onChangeSortType(IconSortType newSortType) {
					// Changing the sort only reorders the list; the preview selection is left as
					// it is.
					availableIconList.updateSortType(newSortType);
				}
			};
			window.addActor(sortTypeComponent);
			PositionUtil.setAnchor(sortTypeComponent, Align.topRight, -72.5f, -20);
			autoDisposables.add(sortTypeComponent);
		}

		final CloseButton btn = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				// Closing here discards the previewed choice without saving it.
				closeScene();
			}
		};
		window.addActor(btn);
		btn.setScale(0.4f);
		PositionUtil.setAnchor(btn, Align.topRight, 20, 20);
		autoDisposables.add(btn);

	}

	@Override
	protected void onBack() {
		// The back action is ignored while the block layer is showing.
		if (rootStage.blockLayer.isVisible()) {
			return;
		}
		super.onBack();
	}

	@Override
	protected void dispose() {
		farmScene.iconLayer.showButtons(true);
		farmScene.mainStatus.setVisible(true);
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.ICON_EDIT);
	}

}
