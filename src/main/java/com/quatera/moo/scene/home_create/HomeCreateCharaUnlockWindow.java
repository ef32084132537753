/*
 * Shows a notice that a create type has been unlocked. The constructor loads the level-up atlas
 * set and blocks until it is ready, and dispose unloads that set again. init plays a sound, then
 * builds a shadowed background sized from its image, a ribbon title, the character image, a name
 * line and an OK button. OK records the unlock in game data, closes the notice, and then asks the
 * optional complete window to show its button. onBack is empty, so back input does not close this
 * window.
 */
package com.quatera.moo.scene.home_create;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.CharaHolder;
import com.quatera.moo.entity.staticdata.CreateType;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.home_create.layout.HomeCreateButton;

public class HomeCreateCharaUnlockWindow extends SceneObject {

	private CreateType unlockType;
	private HomeCreateCompleteWindow completeWindow;

	public HomeCreateCharaUnlockWindow(RootStage rootStage, CreateType unlockType, HomeCreateCompleteWindow completeWindow) {
		super(rootStage);
		this.unlockType = unlockType;
		this.completeWindow = completeWindow;
		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.HOME_CREATE_LEVEL_UP);
		// finishLoading blocks until the queued atlases are loaded, so the lookups in init find
		// them.
		rootStage.assetManager.finishLoading();
	}

	@Override
	protected void init(Group contentLayer) {
		rootStage.seManager.play("se/success3.mp3");

		Group window = new Group();
		contentLayer.addActor(window);

		{
			// initBg sets the window's size, so the height check below only works after it; e.g.
			// with a max height of 1000, a 1250-tall window is scaled to 0.8.
			initBg(window);
			float maxHeight = RootStage.GAME_HEIGHT - 120;
			if (window.getHeight() > maxHeight) {
				window.setScale(maxHeight / window.getHeight());
			}
		}

		Group group = new Group();
		window.addActor(group);
		{
			TextureAtlas.AtlasRegion ar = rootStage.assetManager.get("image/common.txt", TextureAtlas.class).findRegion("common_window_ribon");
			AtlasImage image = new AtlasImage(ar) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.4f, 3f, -3f);
					super.draw(batch, parentAlpha);
				}
			};
			image.setScale(0.6f, 0.45f);
			// The group takes the ribbon's scaled size, so anchoring it to the window top and
			// centring the title use the ribbon's visible bounds.
			group.setSize(image.getWidth() * image.getScaleX(), image.getHeight() * image.getScaleY());
			window.addActor(group);
			PositionUtil.setAnchor(group, Align.top, 0, 25);
			group.addActor(image);
			PositionUtil.setAnchor(image, Align.center, 0, 0);
		}
		{
			String text = LocalizeHolder.INSTANCE.getText("home_create13", unlockType.getName(rootStage.gameData.sessionData.lang));
			TextObject to = new TextObject(rootStage, 512, 64);
			to.setFont(1);
			int textDefaultSize = 28;
			// shrink the font until the title fits on the ribbon
			int[] size = to.setText(text, textDefaultSize, 0, Color.BLACK, -1);
			// size[0] is the measured text width. The size drops by one per pass until the text is
			// no wider than the ribbon width minus 150. The pre-decrement stops the loop at 0
			// without rendering again, so the smallest size drawn is 1.
			while (size[0] > group.getWidth() - 150 && --textDefaultSize > 0) {
				size = to.setText(text, textDefaultSize, 0, Color.BLACK, -1);
			}
			group.addActor(to);
			PositionUtil.setAnchor(to, Align.center, 0, 5);
			autoDisposables.add(to);
		}
		TextureAtlas atlas = rootStage.assetManager.get("image/home_create/home_create.txt", TextureAtlas.class);
		// The region name and index come from chara_img with the png suffix cut; Integer.parseInt
		// throws NumberFormatException if the index part is not numeric.
		String[] fn = HomeCreateLogic.getFileNameAndIndex(HomeCreateLogic.cutPng(unlockType.chara_img));
		AtlasImage charaImage = new AtlasImage(atlas.findRegion(fn[0], Integer.parseInt(fn[1])));
		charaImage.setScale(1.2f);
		window.addActor(charaImage);
		PositionUtil.setAnchor(charaImage, Align.center, 0, 13);

		{
			String text = LocalizeHolder.INSTANCE.getText("home_create14", CharaHolder.INSTANCE.findById(unlockType.character_id).getName(rootStage.gameData.sessionData.lang));
			TextObject to = new TextObject(rootStage, 1024, 32);
			to.setFont(1);
			autoDisposables.add(to);
			int[] size = to.setText(text, 30, 0, Color.WHITE, -1);
			// The text is only ever shrunk, never enlarged; e.g. a 600-wide window allows 540, so
			// a 675-wide text gets scale 0.8.
			if ((window.getWidth() - 60) < size[0]) {
				to.setScale((window.getWidth() - 60) / size[0]);
			}
			window.addActor(to);
			PositionUtil.setAnchor(to, Align.bottom, 0, 50);

		}

		HomeCreateButton button = new HomeCreateButton(rootStage, "button_ok") {
			@Override
			public void onClick() {
				// The unlock is saved first, then the notice closes, and only then is the complete
				// window told to show button 0; completeWindow may be null, in which case that
				// step is skipped.
				HomeCreateDataManager.updateUnlocked(rootStage.gameData, unlockType, true);
				closeScene();
				if (completeWindow != null) {
					completeWindow.showButton(0);
				}
			}
		};
		window.addActor(button);
		PositionUtil.setAnchor(button, Align.bottom, 0, -33);
	}

	private void initBg(Group window) {
		{
			TextureAtlas.AtlasRegion ar = rootStage.assetManager.get("image/collection_window_detail4.txt", TextureAtlas.class).findRegion("collection_window_detail4");
			AtlasImage image = new AtlasImage(ar){
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 10, -10);
					super.draw(batch, parentAlpha);
				}
			};
			image.setScale(image.getScaleX() * 0.7f);
			// Every later anchor inside the window depends on this size, which is the background
			// image at its 0.7 scale.
			window.setSize(image.getWidth() * image.getScaleX(), image.getHeight() * image.getScaleY());
			PositionUtil.setCenter(window, 0, -26);
			window.addActor(image);
			PositionUtil.setCenter(image, 0, 0);
		}
		TextureAtlas.AtlasRegion ar = rootStage.assetManager.get("image/store_illust_background.txt", TextureAtlas.class).findRegion("store_illust_background");
		// Cuts a window-sized subregion from the background texture at x = regionX/2 + 100 and y =
		// 140, with the width and height truncated to int.
		ar = new TextureAtlas.AtlasRegion(ar.getTexture(),ar.getRegionX() /2 + 100,140, (int) window.getWidth(), (int) window.getHeight());
		Image image1 = new Image(ar);
		Color c = getColor();
		// The illustration's alpha is this object's alpha minus 0.5, e.g. 1 gives 0.5, so it shows
		// faintly over the background.
		image1.setColor(c.r, c.g, c.b, c.a - 0.5f);
		window.addActor(image1);
		PositionUtil.setAnchor(image1, Align.center, 5, -5);

		TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		{
			AtlasImage image = new AtlasImage(common.findRegion("LvUP_illust_flower1"));
			window.addActor(image);
			// A negative x scale mirrors the flower, so each pair faces inward from opposite
			// sides.
			image.setScale(-0.75f, 0.75f);
			PositionUtil.setAnchor(image, Align.center, 314, 190);
		}
		{
			AtlasImage image = new AtlasImage(common.findRegion("LvUP_illust_flower1"));
			window.addActor(image);
			image.setScale(0.75f);
			PositionUtil.setAnchor(image, Align.center, -314, 190);
		}
		{
			AtlasImage image = new AtlasImage(common.findRegion("LvUP_illust_flower2"));
			window.addActor(image);
			image.setScale(0.75f);
			PositionUtil.setAnchor(image, Align.bottom, 285, -20);
		}
		{
			AtlasImage image = new AtlasImage(common.findRegion("LvUP_illust_flower2"));
			window.addActor(image);
			image.setScale(-0.75f, 0.75f);
			PositionUtil.setAnchor(image, Align.bottom, -285, -20);
		}
	}

	@Override
	protected void onBack() {

	}

	@Override
	public void dispose() {
		// Pairs with the load in the constructor, releasing the level-up atlas set when the notice
		// is disposed.
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.HOME_CREATE_LEVEL_UP);
		
	}
}
