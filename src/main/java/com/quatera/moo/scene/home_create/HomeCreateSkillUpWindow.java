/*
 * Builds a modal window that shows a crafting category's character, its current crafting level in
 * a star badge, and an experience bar that animates from the progress at the current total count
 * to the progress at one count more. The constructor looks up the category data and loads this
 * window's texture atlas set, which dispose unloads again. init lays out every widget inside one
 * window group that is scaled down to fit the screen. Tapping OK closes this window and opens, in
 * order of precedence, a level-up window, a character-unlock window, or the complete window's
 * buttons.
 */
package com.quatera.moo.scene.home_create;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.EdgingTextObject;
import com.quatera.moo.component.ProgressBar;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.HomeCreateData;
import com.quatera.moo.entity.staticdata.CreateType;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.HomeDataManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.collection.layout.Star;
import com.quatera.moo.scene.home_create.layout.CreateLvIcon;
import com.quatera.moo.scene.home_create.layout.HomeCreateButton;
import com.quatera.moo.scene.home_create.layout.HomeCreateRestTime;
import com.quatera.moo.scene.home_create.model.HomeCreateCategoryModel;

public class HomeCreateSkillUpWindow extends SceneObject {

	private HomeCreateData.HomeCreateCategoryData data;
	private CreateType createType;
	private HomeCreateDecoScene decoScene;
	private HomeCreateCompleteWindow completeWindow;
	/**
	 * Counts animation ticks so far; it is added to the starting percent to get the bar's current
	 * percent.
	 */
	private int cnt;

	public HomeCreateSkillUpWindow(RootStage rootStage, CreateType createType, HomeCreateDecoScene decoScene, HomeCreateCompleteWindow completeWindow) {
		super(rootStage);
		this.createType = createType;
		data = HomeCreateDataManager.getCategoryData(rootStage.gameData, createType.id);
		this.decoScene = decoScene;
		this.completeWindow = completeWindow;

		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.HOME_CREATE_SKILL_UP);
		// Blocks until every queued asset has finished loading, so assets requested by the call
		// above can be fetched with assetManager.get as soon as init runs.
		rootStage.assetManager.finishLoading();
	}

	@Override
	protected void init(com.badlogic.gdx.scenes.scene2d.Group contentLayer) {
		rootStage.seManager.play("se/production_end.wav");

		// ウィンドウ
		Group window = new Group();
		contentLayer.addActor(window);
		initBg(window);
		// Runs after initBg, which gives the window its height. If that height is above the screen
		// height less 120, the window is scaled uniformly to fit; e.g. with a limit of 680, an
		// 850-high window gets scale 0.8.
		float maxHeight = RootStage.GAME_HEIGHT - 120;
		if (window.getHeight() > maxHeight) {
			window.setScale(maxHeight / window.getHeight());
		}

		// リボン
		Group group = new Group();
		window.addActor(group);
		TextureAtlas.AtlasRegion region = rootStage.assetManager.get("image/common.txt", TextureAtlas.class).findRegion("common_window_ribon");
		AtlasImage image = new AtlasImage(region) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.4f, 3, -3);
				super.draw(batch, parentAlpha);
			}
		};
		image.setScale(0.45f);
		// Sizes the group to the ribbon's scaled footprint, so anchoring the group places the
		// ribbon.
		group.setSize(image.getWidth() * image.getScaleX(), image.getHeight() * image.getScaleX());
		window.addActor(group);
		PositionUtil.setAnchor(group, 2, 0, 35);

		// リボン文字
		group.addActor(image);
		PositionUtil.setAnchor(image, 1, 0, 0);

		String localizeKey = "home_create7";
		if (HomeCreateCategoryModel.isSnufkin(createType)) {
			localizeKey = "home_create18";
		}
		String text = LocalizeHolder.INSTANCE.getText(localizeKey);
		TextObject to = new TextObject(rootStage, 256, 32);
		to.setFont(1);
		autoDisposables.add(to);
		int textDefaultSize = 26;
		int[] size = to.setText(text, textDefaultSize, 0, Color.BLACK, -1);
		// Shrinks the font one point at a time until the text width (size[0]) fits the ribbon
		// width less 140, stopping at size 1; e.g. a 400-wide ribbon leaves 260 pixels for the
		// text.
		while (size[0] > group.getWidth() - 140 && --textDefaultSize > 0) {
			size = to.setText(text, textDefaultSize, 0, Color.BLACK, -1);
		}
		group.addActor(to);
		PositionUtil.setAnchor(to, 1, 0, 3);

		// キャラクター
		TextureAtlas atlas = rootStage.assetManager.get("image/home_create/home_create.txt", TextureAtlas.class);
		// fn[0] is used as the region name and fn[1] is parsed as the region index, so a
		// non-numeric index makes parseInt throw NumberFormatException.
		String[] fn = HomeCreateLogic.getFileNameAndIndex(HomeCreateLogic.cutPng(createType.chara_img));
		region = atlas.findRegion(fn[0], Integer.parseInt(fn[1]));
		AtlasImage charaImage = new AtlasImage(region);
		charaImage.setScale(1.2f);
		window.addActor(charaImage);
		PositionUtil.setAnchor(charaImage, 1, 0, 20);

		TextObject to1 = new TextObject(rootStage, 256, 32);
		to1.setFont(1);
		autoDisposables.add(to1);
		text = LocalizeHolder.INSTANCE.getText("home_create11");
		to1.setText(text, 26, 0, Color.WHITE, -1);
		window.addActor(to1);
		PositionUtil.setAnchor(to1, 1, 260, -60);

		// レベル
		Group group1 = new Group();
		Star star = Star.largePink(rootStage);
		group1.setSize(star.getWidth(), star.getHeight());
		window.addActor(group1);
		PositionUtil.setAnchor(group1, 4, 260, 90);
		group1.addActor(star);
		PositionUtil.setAnchor(star, 1, 0, 0);
		star.setScale(star.getScaleX()*1.3f);
		// The badge shows the level stored by HomeDataManager, while the bar below derives its
		// level from data.total_count.
		text = String.valueOf(HomeDataManager.getCreateLv(rootStage.gameData, createType.id));
		EdgingTextObject to2 = new EdgingTextObject(rootStage, 128, 32);
		to2.setFont(2);
		to2.setEdgeColor(HomeCreateRestTime.TIME_COLOR);
		autoDisposables.add(to2);
		to2.setText(text, 32, 0, Color.WHITE, -1);
		to2.setScale(to2.getScaleX()*1.3f);
		group1.addActor(to2);
		PositionUtil.setAnchor(to2, 1, 5, -5);
		CreateLvIcon mark = new CreateLvIcon(rootStage);
		// Scales the icon so its drawn width is 33 pixels, whatever its texture width.
		mark.setScale(33/mark.getWidth());
		group1.addActor(mark);
		PositionUtil.setAnchor(mark, 1, -20, 0);

		// 経験値バー
		Group group2 = new Group();
		// start is the share of the current level already filled. With next = 100 and 30 counts
		// still required, from = 70 and start = 0.7. If nothing more is required, the bar starts
		// full. It is final so the runnable below can capture it.
		int createLv = HomeCreateCategoryModel.getCreateLv(createType, data.total_count);
		float next = HomeCreateCategoryModel.getNextTotalCount(createType, createLv);
		float reqCount = HomeCreateCategoryModel.getNextCount(createType, createLv, data.total_count);
		final Float start;
		if (reqCount <= 0) {
			start = 1f;
		} else {
			float from = next - reqCount;
			start = from == 0 ? 0 : from / next;
		}
		// The same calculation for one count more gives the end point; e.g. 29 still required
		// gives stop = 0.71.
		reqCount = HomeCreateCategoryModel.getNextCount(createType, createLv, data.total_count + 1);
		final Float stop;
		if (reqCount <= 0) {
			stop = 1f;
		} else {
			float to3 = next - reqCount;
			stop = to3 == 0 ? 0 : to3 / next;
		}

		final ProgressBar bar = new ProgressBar(rootStage, start);
		bar.setScale(0.65f);
		bar.setBarColor(new Color(0xE8648BFF));
		group2.setSize(bar.getWidth() * bar.getScaleX(), bar.getHeight() * bar.getScaleX());
		window.addActor(group2);
		PositionUtil.setAnchor(group2, 4, -15, 70);
		group2.addActor(bar);
		PositionUtil.setAnchor(bar, 1, 15, 0);
		final BitmapTextObject bto = new BitmapTextObject(rootStage, 128, 32);
		bto.setFont(2);
		bto.setColor(Color.WHITE);
		group2.addActor(bto);
		PositionUtil.setCenter(bto, 15, 0);
		// After a 0.5 s pause, each tick 0.01 s apart advances the bar one percent from start
		// toward stop and updates the label. Once the percent passes stop, clearActions removes
		// this forever loop. Both fractions are truncated to whole percents: for start 0.7 and
		// stop 0.71, the bar shows 70%, then 71%, and stops on the third tick.
		bar.addAction(Actions.sequence(Actions.delay(0.5f), Actions.forever(Actions.sequence(Actions.delay(0.01f), Actions.run(new Runnable() {
			@Override
			public void run() {
				int startPercent = (int)(start * 100);
				int stopPercent = (int)(stop * 100);
				int percent = startPercent + cnt;
				if (percent <= stopPercent) {
					bar.update(percent / 100f);
					String text = String.format("(%d/100%%)", percent);
					bto.setText(text, 18, 0, -1);
					cnt++;
				} else {
					bar.clearActions();
				}
			}
		})))));

		// OKボタン
		HomeCreateButton button = new HomeCreateButton(rootStage, "button_ok") {
			@Override
			public void onClick() {
				closeScene();

				// Checks for a character unlocked at the total count of all categories plus one;
				// the result can be null, which the second branch tests.
				CreateType unlock = HomeCreateCategoryModel.unlockChara(HomeCreateDataManager.getAllTotalCount(rootStage.gameData) + 1);
				// A level-up takes precedence over an unlock, and the level-up window is also
				// given the unlock result.
				if (HomeCreateCategoryModel.isLevelUp(createType, HomeDataManager.getCreateLv(rootStage.gameData, createType.id), data.total_count + 1)) {
					HomeCreateLevelUpWindow levelUpWindow = new HomeCreateLevelUpWindow(rootStage, createType, decoScene, completeWindow, unlock);
					levelUpWindow.showScene(decoScene);
				} else if (unlock != null && HomeCreateCategoryModel.checkCreateCharaStatus(rootStage.gameData, unlock) && HomeCreateCategoryModel.checkTutorialFinish(rootStage.gameData, unlock)) {
					HomeCreateCharaUnlockWindow window = new HomeCreateCharaUnlockWindow(rootStage, unlock, completeWindow);
					window.showScene(decoScene);
				} else {
					// When there is neither a level-up nor an unlock, control goes back to the
					// complete window.
					completeWindow.showButton(0);
				}
			}
		};
		window.addActor(button);
		PositionUtil.setAnchor(button, 4, 0, -33);
	}

	/**
	 * Sets the window's size from the background image scaled by 0.7 and centres the window 26
	 * pixels below the middle. It then lays a window-sized crop of the illustration texture over
	 * it.
	 */
	private void initBg(Group window) {
		TextureAtlas.AtlasRegion region = rootStage.assetManager.get("image/collection_window_detail4.txt", TextureAtlas.class).findRegion("collection_window_detail4");
		AtlasImage image = new AtlasImage(region) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 10, -10);
				super.draw(batch, parentAlpha);
			}
		};
		image.setScale(image.getScaleX() * 0.7f);
		window.setSize(image.getWidth() * image.getScaleX(), image.getHeight() * image.getScaleY());
		PositionUtil.setCenter(window, 0f, -26f);
		window.addActor(image);
		PositionUtil.setCenter(image, 0f, 0);

		region = rootStage.assetManager.get("image/store_illust_background.txt", TextureAtlas.class).findRegion("store_illust_background");
		// The crop starts at half the source region's x plus 100 and at y 140, and spans the
		// window's size truncated to whole pixels.
		TextureAtlas.AtlasRegion region2 = new TextureAtlas.AtlasRegion(region.getTexture(), region.getRegionX() / 2 + 100, 140, (int) window.getWidth(), (int) window.getHeight());
		Image image1 = new Image(region2);
		Color c = getColor();
		// The overlay's alpha is this object's alpha minus 0.5, so an opaque window gives a
		// half-transparent overlay.
		image1.setColor(c.r, c.g, c.b, c.a - 0.5f);
		window.addActor(image1);
		PositionUtil.setAnchor(image1, 1, 5, -5);
	}

	@Override
	protected void onBack() {
	}

	@Override
	public void dispose() {
		// Unloads the atlas set that the constructor loaded.
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.HOME_CREATE_SKILL_UP);
	}
}
