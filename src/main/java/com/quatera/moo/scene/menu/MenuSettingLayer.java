/*
 * Builds the menu's settings panel. It has toggle buttons for music, sound effects and three
 * notifications, and a row of large buttons that open the ruby confirmation, reward code and
 * credit scenes. Every widget is created in initLazy, and each text label is registered with the
 * scene's auto-disposable list. Each SettingButton keeps its own enable flag, seeded from the
 * saved settings. Each toggle's handler calls super.onClick first, so the flag already holds the
 * new state when it is passed to MenuSettingModel along with the save data manager.
 */
package com.quatera.moo.scene.menu;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.credit.CreditScene;
import com.quatera.moo.scene.menu.model.MenuSettingModel;
import com.quatera.moo.scene.menu.reward.RewardCodeScene;
import com.quatera.moo.scene.ruby.RubyConfirmationScene;

import java.util.Locale;

class MenuSettingLayer extends MenuItemLayer {
	private final MenuSettingModel model;

	MenuSettingLayer(final RootStage rootStage, final MenuScene scene) {
		super(rootStage, scene);
		// One model built from the game data is shared by every toggle's click handler below.
		this.model = new MenuSettingModel(rootStage.gameData);
	}

	@Override
	protected void initLazy() {
		{
			final TextObject label = new TextObject(rootStage, 128, 32);
			scene.getAutoDisposable().add(label);
			label.setFont(1);
			final String text = LocalizeHolder.INSTANCE.getText("op_text1", "") + "…";
			label.setText(text, 30, 8, Color.BLACK, -1);
			this.addActor(label);
			PositionUtil.setAnchor(label, 1, -250, 125);

			final SettingButton button = new SettingButton(
					rootStage.gameData.localSaveData.setting_data.bgm) {
				@Override
				public void onClick() {
					// super.onClick flips enable and swaps the on/off images, so from here on
					// enable is the state the user just chose.
					super.onClick();
					model.updateBgm(enable, rootStage.saveDataManager);
					// Switching music off stops it at once. Switching it on restarts the track
					// that fits the farm scene's current icon-layer mode: "home2" in HOME mode,
					// otherwise whatever playFarmBgm picks from the game data.
					if (!enable) {
						rootStage.bgmManager.stop();
					} else {
						switch (scene.farmScene.iconLayer.getMode()) {
							case HOME:
								rootStage.bgmManager.play("home2");
								break;
							default:
								scene.farmScene.playFarmBgm(rootStage.gameData);
								break;
						}
					}
				}
			};
			this.addActor(button);
			PositionUtil.setAnchor(button, 1, -110, 125);
		}
		{
			final TextObject label = new TextObject(rootStage, 256, 32);
			scene.getAutoDisposable().add(label);
			label.setFont(1);
			final String text = LocalizeHolder.INSTANCE.getText("op_text2", "") + "…";
			label.setText(text, 30, 8, Color.BLACK, -1);
			this.addActor(label);
			PositionUtil.setAnchor(label, 1, 10, 125);

			final SettingButton button = new SettingButton(
					rootStage.gameData.localSaveData.setting_data.se) {
				@Override
				public void onClick() {
					super.onClick();
					model.updateSe(enable, rootStage.saveDataManager);
				}
			};
			this.addActor(button);
			PositionUtil.setAnchor(button, 1, 210, 125);
		}
		{
			// Legend for the notification toggles: a title, a bracket of lines and three item
			// labels. Touch is disabled so the group cannot take touches meant for the toggle
			// buttons, which are added to the layer, not to this group.
			final Group group = new Group();
			this.addActor(group);
			group.setTouchable(Touchable.disabled);
			group.setSize(470, 290);
			PositionUtil.setCenter(group, -70, -40);
			final float fontSize = 30f;
			float maxWidth = 0;
			{
				final TextObject label = new TextObject(rootStage, 256, 32);
				scene.getAutoDisposable().add(label);
				label.setFont(1);
				final String text = LocalizeHolder.INSTANCE.getText("op_text3", "");
				// setText returns sizes whose first element is the rendered width. maxWidth is the
				// title's width, and the bracket and item labels are placed to its right.
				final float width = label.setText(text, fontSize, 4, Color.BLACK, -1)[0];
				group.addActor(label);
				maxWidth = width;
				PositionUtil.setAnchor(label, 10, 0, -35);
			}
			{
				final TextObject label = new TextObject(rootStage, 256, 32);
				scene.getAutoDisposable().add(label);
				label.setFont(1);
				final String text = LocalizeHolder.INSTANCE.getText("op_text4", "");
				label.setText(text, 22, 4, Color.BLACK, -1);
				group.addActor(label);
				// The x offset puts the item labels past the title, the 15-pixel gap and the
				// 90-wide bracket, plus 10 more. For a title 120 wide, the bracket starts at 135
				// and the labels at 235.
				PositionUtil.setAnchor(label, 10,
						maxWidth + 90 + 15 + 10, -39);
			}
			{
				final TextObject label = new TextObject(rootStage, 256, 32);
				scene.getAutoDisposable().add(label);
				label.setFont(1);
				final String text = LocalizeHolder.INSTANCE.getText("op_text5", "");
				label.setText(text, 22, 4, Color.BLACK, -1);
				group.addActor(label);
				// Item label y offsets are -39, -105 and -175, about 70 apart, the same step as
				// the notification toggles at 50, -20 and -90.
				PositionUtil.setAnchor(label, 10,
						maxWidth + 90 + 15 + 10, -70 - 35);
			}
			{
				final TextObject label = new TextObject(rootStage, 256, 32);
				scene.getAutoDisposable().add(label);
				label.setFont(1);
				final String text = LocalizeHolder.INSTANCE.getText("op_text9", "");
				label.setText(text, 22, 4, Color.BLACK, -1);
				group.addActor(label);
				PositionUtil.setAnchor(label, 10,
						maxWidth + 90 + 15 + 10, -140 - 35);
			}
			{
				final Group linegroup = new Group();
				// Height 140 covers two 70-pixel row steps, so the bracket reaches from the first
				// item row to the third.
				linegroup.setSize(90, 140);
				group.addActor(linegroup);
				PositionUtil.setAnchor(linegroup, 10, maxWidth + 15, -51);

				// Each line is a thin FillRectObject. Its length comes from the line group's size,
				// so resizing linegroup resizes the bracket.
				final FillRectObject xaxis = new FillRectObject(0, 0, 0, 1);
				xaxis.setSize(linegroup.getWidth(), 2);
				linegroup.addActor(xaxis);
				PositionUtil.setAnchor(xaxis, 2, 0, 0);

				final FillRectObject yaxis = new FillRectObject(0, 0, 0, 1);
				yaxis.setSize(1.5f, linegroup.getHeight());
				linegroup.addActor(yaxis);
				PositionUtil.setAnchor(yaxis, 1, 0, 0);

				final FillRectObject xaxis1 = new FillRectObject(0, 0, 0, 1);
				xaxis1.setSize(linegroup.getWidth() / 2, 1.5f);
				linegroup.addActor(xaxis1);
				PositionUtil.setAnchor(xaxis1, 16, 0, 0);

				final FillRectObject xaxis2 = new FillRectObject(0, 0, 0, 1);
				xaxis2.setSize(linegroup.getWidth() / 2, 1.5f);
				linegroup.addActor(xaxis2);
				PositionUtil.setAnchor(xaxis2, 20, 0, 0);
			}
		}
		{
			// Notification toggles, one per legend row. Each persists only its own flag through
			// the model.
			final SettingButton button = new SettingButton(
					rootStage.gameData.localSaveData.setting_data.finish_notification) {
				@Override
				public void onClick() {
					super.onClick();
					model.updateFinishNotification(enable, rootStage.saveDataManager);
				}
			};
			this.addActor(button);
			PositionUtil.setAnchor(button, 1, 210, 50);
		}
		{
			final SettingButton button = new SettingButton(
					rootStage.gameData.localSaveData.setting_data.start_notification) {
				@Override
				public void onClick() {
					super.onClick();
					model.updateStartNotification(enable, rootStage.saveDataManager);
				}
			};
			this.addActor(button);
			PositionUtil.setAnchor(button, 1, 210, -20);
		}
		{
			final SettingButton button = new SettingButton(
					rootStage.gameData.localSaveData.setting_data.event_notification) {
				@Override
				public void onClick() {
					super.onClick();
					model.updateEventNotification(enable, rootStage.saveDataManager);
				}
			};
			this.addActor(button);
			PositionUtil.setAnchor(button, 1, 210, -90);
		}

		// Ordered array with room for three. It collects only the large buttons this locale and
		// platform allow, so the layout loop at the end can space whatever count was added.
		final Array<CommonButton> commonButtons = new Array<>(true, 3, CommonButton.class);

		// The ruby confirmation button exists only when the environment locale is exactly
		// Locale.JAPAN.
		if (rootStage.environment.getLocale().equals(Locale.JAPAN)) {
			final CommonButton button = new CommonButton(rootStage) {
				@Override
				public void onClick() {
					final RubyConfirmationScene scene = new RubyConfirmationScene(rootStage, MenuSettingLayer.this.scene);
					// This scene is shown over this layer, while the reward code and credit scenes
					// are shown over MenuScene.
					scene.showScene(MenuSettingLayer.this);
				}
			};
			commonButtons.add(button);
			this.addActor(button);
			{
				final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
				final AtlasImage image = new AtlasImage(atlas.findRegion("common_icon_base3"));
				button.imageGroup.addActor(image);
				PositionUtil.setCenter(image, 0, 0);

				final TextObject text = new TextObject(rootStage, 256, 32);
				scene.getAutoDisposable().add(text);
				text.setFont(1);
				text.setText(LocalizeHolder.INSTANCE.getText("op_text6", ""), 28, 0, Color.BLACK, -1);
				button.imageGroup.addActor(text);
				PositionUtil.setCenter(text, 0, 0);
			}
		}

		// The reward code button is left out on iOS, so the row there has one or two buttons.
		if (Gdx.app.getType() != Application.ApplicationType.iOS) {
			final CommonButton button = new CommonButton(rootStage) {
				@Override
				public void onClick() {
					final RewardCodeScene rewardCodeInput = new RewardCodeScene(rootStage, MenuSettingLayer.this.scene);
					rewardCodeInput.showScene(MenuSettingLayer.this.scene);
				}
			};
			commonButtons.add(button);
			this.addActor(button);
			{
				final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
				final AtlasImage image = new AtlasImage(atlas.findRegion("common_icon_base3"));
				button.imageGroup.addActor(image);
				PositionUtil.setCenter(image, 0, 0);

				final TextObject text = new TextObject(rootStage, 256, 32);
				scene.getAutoDisposable().add(text);
				text.setFont(1);
				text.setText(LocalizeHolder.INSTANCE.getText("pt_code", ""), 28, 0, Color.BLACK, -1);
				button.imageGroup.addActor(text);
				PositionUtil.setCenter(text, 0, 0);
			}
		}

		{
			final CommonButton button = new CommonButton(rootStage) {
				@Override
				public void onClick() {
					// The credit scene hides the whole farm scene once its show animation ends,
					// and brings back the farm scene and its main status as it starts closing.
					final CreditScene creditScene = new CreditScene(rootStage) {
						@Override
						public void onShowAnimationComplete() {
							super.onShowAnimationComplete();
							MenuSettingLayer.this.scene.farmScene.setVisible(false);
						}

						@Override
						public void onCloseAnimation() {
							super.onCloseAnimation();
							MenuSettingLayer.this.scene.farmScene.setVisible(true);
							MenuSettingLayer.this.scene.farmScene.mainStatus.setVisible(true);
						}
					};

					// メインステータス非表示に
					MenuSettingLayer.this.scene.farmScene.mainStatus.setVisible(false);

					// The main status is hidden before showScene, so it is gone while the credit
					// scene animates in.
					creditScene.showScene(MenuSettingLayer.this.scene);
				}
			};
			commonButtons.add(button);
			this.addActor(button);
			{
				final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
				final AtlasImage image = new AtlasImage(atlas.findRegion("common_icon_base3"));
				button.imageGroup.addActor(image);
				PositionUtil.setCenter(image, 0, 0);

				final TextObject text = new TextObject(rootStage, 256, 32);
				scene.getAutoDisposable().add(text);
				text.setFont(1);
				text.setText(LocalizeHolder.INSTANCE.getText("op_text7", ""), 28, 0, Color.BLACK, -1);
				button.imageGroup.addActor(text);
				PositionUtil.setCenter(text, 0, 0);
			}
		}
		// Centres the buttons 200 apart. With size 3, size/2 is 1 and the odd-count term is 0,
		// giving x = -200, 0, 200. With size 2, the term is 0.5, giving -100 and 100. With size 1,
		// the term is 0, giving 0.
		for (int i = 0; i < commonButtons.size; i++) {
			final CommonButton button = commonButtons.get(i);
			button.setDefaultScale(1.25f);
			// The touch area is scaled separately from the 1.25 visual scale, so the hit region
			// ends up slightly larger than the drawn button.
			button.touchArea.setScale(1.3f);
			PositionUtil.setAnchor(button, 4,
					200 * (i - commonButtons.size / 2 + ((1 - commonButtons.size % 2) * 0.5f)), 65);
		}
	}

	/**
	 * Toggle button with on and off icons from the menu atlas. Only one icon is visible at a time,
	 * chosen by enable.
	 */
	private class SettingButton extends CommonSmallButton {
		public SettingButton(final boolean enable) {
			super(MenuSettingLayer.this.rootStage);
			this.setScale(1);
			this.enable = enable;
			final TextureAtlas atlas = rootStage.assetManager.get("image/menu.txt", TextureAtlas.class);
			onImage = new AtlasImage(atlas.findRegion("menu_icon_on"));
			offImage = new AtlasImage(atlas.findRegion("menu_icon_off"));
		}

		protected boolean enable;
		private final AtlasImage onImage;
		private final AtlasImage offImage;

		@Override
		public void init() {
			super.init();
			image.setScale(0.65f);
			shadow.setScale(0.65f);
			touchArea.setScale(1, 0.65f); //タッチ領域はy方向のみ縮める

			// imageGroup and the button take the scaled image size, so the centring calls below
			// line everything up on the visible 0.65-scaled icon.
			imageGroup.setSize(image.getWidth() * image.getScaleX(),
					image.getHeight() * image.getScaleY());
			setSize(imageGroup.getWidth(), imageGroup.getHeight());

			PositionUtil.setCenter(image, 0, 0);
			PositionUtil.setCenter(shadow, 0, 0);
			PositionUtil.setCenter(imageGroup, 0, 0);
			PositionUtil.setCenter(touchArea, 0, 0);

			// The on and off icons are added after the base image, so they draw above it at the
			// same scale and centre.
			imageGroup.addActor(onImage);
			onImage.setScale(0.65f);
			PositionUtil.setCenter(onImage, 0, 0);

			imageGroup.addActor(offImage);
			offImage.setScale(0.65f);
			PositionUtil.setCenter(offImage, 0, 0);
			// Applies the initial saved state before the first frame.
			refresh();
		}

		@Override
		public void onClick() {
			// Subclass handlers depend on this flip running before they read enable.
			enable = !enable;
			refresh();
		}

		private void refresh() {
			// The base image is tinted light gray while the setting is off.
			image.setColor(enable ? Color.WHITE : Color.LIGHT_GRAY);
			onImage.setVisible(enable);
			offImage.setVisible(!enable);
		}
	}
}
