/*
 * Shows the reward dialog after a party and hands the rewards to the farm when it closes. The
 * constructor reads shell, XP and item rewards from the model once. init loads the party result
 * atlas and lays out the background, corner decorations and two texts. It then builds a row of
 * reward icons with amounts: shell, XP, each item, and event points when there are any. A receive
 * button ends the scene through closeScene, which plays one get-effect per reward on the farm in
 * the same order as the row. dispose unloads the atlas that init loaded.
 */
package com.quatera.moo.scene.party;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntIntMap;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.shader.ShaderProgramHolder;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.farm.EffectLayer;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.party.model.PartyModel;

class PartyResultScene extends SceneObject {
	static final private float SCALE_BACKGROUND = 0.6f;
	private final FarmScene farm;
	private final PartyModel model;

	/**
	 * Captured at construction so that init and closeScene work from the same reward values.
	 */
	private final int shell;
	private final int xp;
	private final IntIntMap items;

	public PartyResultScene(final RootStage rootStage, final PartyModel model, final FarmScene farm) {
		super(rootStage);
		this.model = model;
		this.shell = model.getRewardShell();
		this.xp = model.getRewardXp();
		this.items = model.getRewardItem();
		this.farm = farm;
	}

	@Override
	protected void init(Group contentLayer) {

		Group dialog = new Group();

		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.PARTY_RESULT);
		// Blocks until the queued atlas is loaded, because AssetManager.get on the next line
		// throws for an asset that is not yet loaded.
		rootStage.assetManager.finishLoading();
		TextureAtlas atlas = rootStage.assetManager.get("image/dinner_illust_back2.txt", TextureAtlas.class);
		TextureAtlas.AtlasRegion region = atlas.findRegion("dinner_illust_back2");
		AtlasImage img = new AtlasImage(region);
		img.setScale(1.2352941f);
		// Sizing the group to the scaled background makes the later corner anchors and center
		// offsets relative to the visible background.
		dialog.setSize(img.getWidth() * img.getScaleX(), img.getHeight() * img.getScaleY());
		contentLayer.addActor(dialog);
		PositionUtil.setCenter(dialog, 0, -20);
		dialog.addActor(img);
		PositionUtil.setCenter(img, 0, 0);

		// A second copy of the background, drawn through the single-color shader at alpha 0.4 over
		// the first. The color is set on every draw so the alpha cannot drift.
		AtlasImage img1 = new AtlasImage(region) {
			private final ShaderProgram shader = ShaderProgramHolder.getSingleColorShader();

			@Override
			public void draw(Batch batch, float parentAlpha) {
				setColor(1f, 1f, 1f, 0.4f);
				batch.setShader(shader);
				super.draw(batch, parentAlpha);
				// Restores the batch's default shader; without this, every actor drawn afterwards
				// would also use the single-color shader.
				batch.setShader(null);
			}
		};
		img1.setScale(1.2352941f);
		dialog.addActor(img1);
		PositionUtil.setCenter(img1, 0, 0);

		TextureAtlas atlas2 = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		region = atlas2.findRegion("LvUP_illust_flower1");
		AtlasImage img2 = new AtlasImage(region);
		img2.setScale(img2.getScaleX() * 0.7f);
		dialog.addActor(img2);
		PositionUtil.setAnchor(img2, Align.left | Align.top, -25, 8);

		AtlasImage img3 = new AtlasImage(region);
		// The flipped copy mirrors the left flower into the top-right corner.
		img3.setFlip(true);
		img3.setScale(img3.getScaleX() * 0.7f);
		dialog.addActor(img3);
		PositionUtil.setAnchor(img3, Align.right | Align.top, 25, 8);

		AtlasImage img4 = new AtlasImage(atlas2.findRegion("LvUP_illust_flower2"));
		img4.setScale(img4.getScaleX() * 0.7f);
		dialog.addActor(img4);
		PositionUtil.setAnchor(img4, Align.right | Align.bottom, 25, -23);

		AtlasImage img5 = new AtlasImage(atlas2.findRegion("LvUP_illust_chara"));
		img5.setScale(img5.getScaleX() * 0.7f);
		dialog.addActor(img5);
		PositionUtil.setAnchor(img5, Align.left | Align.bottom, -45, -23);

		TextObject to = new TextObject(rootStage, 512, 32);
		autoDisposables.add(to);
		to.setFont(1);
		String text = LocalizeHolder.INSTANCE.getText("di_text17", "");
		to.setText(text, 29, 0, Color.BLACK, -1);
		dialog.addActor(to);
		PositionUtil.setAnchor(to, Align.top, 0, -50);

		TextObject to1 = new TextObject(rootStage, 512, 32);
		autoDisposables.add(to1);
		to1.setFont(1);
		text = LocalizeHolder.INSTANCE.getText("di_text18", "");
		to1.setText(text, 24, 0, Color.BLACK, -1);
		dialog.addActor(to1);
		PositionUtil.setAnchor(to1, Align.top, 0, -100);

		// A positive value adds an extra event column to the reward row, so it must be known
		// before the starting x is chosen.
		int eventPoint = PartyLogic.getEventPoint(model.eventState, this.model.getCharas().size);

		// The row starts 40 further left per item and another 50 when the event column is shown,
		// which keeps it roughly centered. With no items and no event, shell sits at -50 and XP at
		// 50. With two items and an event, the columns fall at -180, -80, 10, 100 and 200.
		int x = items.size * -40 - 50 - (eventPoint > 0 ? 50 : 0);
		TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt");
		region = commonAtlas.findRegion("common_icon_money1");
		AtlasImage img6 = new AtlasImage(region);
		img6.setScale(0.7f);
		dialog.addActor(img6);
		PositionUtil.setCenter(img6, x, 0);

		BitmapTextObject to2 = new BitmapTextObject(rootStage, 512, 64);
		autoDisposables.add(to2);
		to2.setFont(2);
		Color color = Color.BLACK;
		// During the shell-up event the shell amount is tinted to stand out; every other amount
		// stays black.
		if(model.eventState == PartyLogic.EventState.SHELL_UP_EVENT) {
			color = new Color(0.05882353f, 0.41960785f, 0.7254902f, 1f); // 青文字
		}
		to2.setText(String.valueOf(shell), 30, 0, color, -1);
		dialog.addActor(to2);
		PositionUtil.setCenter(to2, x, -45);

		x += 100;

		region = commonAtlas.findRegion("common_icon_XP");

		AtlasImage img7 = new AtlasImage(region);
		img7.setScale(0.7f);
		dialog.addActor(img7);
		PositionUtil.setCenter(img7, x, 0);

		BitmapTextObject to3 = new BitmapTextObject(rootStage, 512, 64);
		autoDisposables.add(to3);
		to3.setFont(2);
		to3.setText(String.valueOf(xp), 30, 0, Color.BLACK, -1);
		dialog.addActor(to3);
		PositionUtil.setCenter(to3, x, -45);

		TextureAtlas itemAtlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM);
		// closeScene walks this same unchanged map, so the effects play in the order the icons
		// appear here.
		for (IntIntMap.Entry item : items) {
			x += 90;

			// Item icons are looked up by the name "item" plus the item id in the item atlas.
			region = itemAtlas.findRegion("item" + item.key);
			AtlasImage itemImg = new AtlasImage(region);
			itemImg.setScale(0.45f);
			dialog.addActor(itemImg);
			PositionUtil.setCenter(itemImg, x, 0);

			BitmapTextObject to4 = new BitmapTextObject(rootStage, 512, 64);
			autoDisposables.add(to4);
			to4.setFont(2);
			to4.setText(String.valueOf(item.value), 30, 0, Color.BLACK, -1);
			dialog.addActor(to4);
			PositionUtil.setCenter(to4, x, -45);
		}

		if(eventPoint > 0) {
			x += 100;
			region = commonAtlas.findRegion("top_button_event");
			AtlasImage img8 = new AtlasImage(region);
			img8.setScale(0.7f);
			dialog.addActor(img8);
			PositionUtil.setCenter(img8, x, 0);
			BitmapTextObject to4 = new BitmapTextObject(rootStage, 512, 64);
			autoDisposables.add(to4);
			to4.setFont(2);
			to4.setText(String.valueOf(eventPoint), 30, 0, Color.BLACK, -1);
			dialog.addActor(to4);
			PositionUtil.setCenter(to4, x, -45);
		}

		// The button is stretched to 1.2 times its width, and the image and shadow are re-centered
		// after scaling. The shadow keeps a 7,-7 offset.
		CommonSmallButton btn = new CommonSmallButton(rootStage) {
			@Override
			public void init() {
				super.init();
				image.setScaleX(image.getScaleX() * 1.2f);
				shadow.setScaleX(shadow.getScaleX() * 1.2f);
				PositionUtil.setCenter(image, 0, 0);
				PositionUtil.setCenter(shadow, 7, -7);
			}
			@Override
			public void onClick() {
				Logger.debug("Receive");
				// Closing the scene is the only path that delivers the reward effects.
				PartyResultScene.this.closeScene();
			}
		};
		dialog.addActor(btn);
		btn.setDefaultScale(0.9f);

		final TextureAtlas atlas3 = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

		// The base icon draws its shadow first and then itself, so the shadow sits underneath.
		AtlasImage img8 = new AtlasImage(atlas3.findRegion("common_icon_base6")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2.f, -2.f);
				super.draw(batch, parentAlpha);
			}
		};
		btn.imageGroup.addActor(img8);
		PositionUtil.setCenter(img8, 0.f, 4.f);
		img8.setScale(img8.getScaleX() * 0.77f);

		TextObject receiveText = new TextObject(rootStage, 256, 64);
		autoDisposables.add(receiveText);
		receiveText.setFont(1);
		text = LocalizeHolder.INSTANCE.getText("w_receive", "");
		receiveText.setText(text, 36, 0, Color.BLACK, -1);
		btn.imageGroup.addActor(receiveText);
		PositionUtil.setCenter(receiveText, 0.f, 0.f);

		PositionUtil.setCenter(btn, 0, -158);

		// When the dialog is taller than the game height minus a 60 margin, it is scaled down to
		// fit and nudged up 15.
		float maxDialogViewHeight = (float)(RootStage.GAME_HEIGHT - 60);
		if (dialog.getHeight() > maxDialogViewHeight) {
			float dialogScale = maxDialogViewHeight / dialog.getHeight();
			dialog.setScale(dialogScale);
			dialog.moveBy(0, 15);
		}

		rootStage.seManager.play("se/success1.mp3");
	}

	@Override
	public void closeScene() {
		// Each effect starts one second after the previous one, all from screen center. With two
		// items and an event, shell starts at 0, XP at 1, the items at 2 and 3, and the event
		// points at 4.
		super.closeScene();
		int x = RootStage.GAME_WIDTH / 2;
		int y = RootStage.GAME_HEIGHT / 2 - 10;
		float delay = 0f;
		rootStage.effectLayer.showGetShell(farm, shell, x, y, delay); delay += 1F;
		rootStage.effectLayer.showGetXp(farm, xp, x, y, delay); delay += 1F;
		for (IntIntMap.Entry item : items) {
			rootStage.effectLayer.showGetItem(farm, item.key, item.value, x, y, delay); delay += 1F;
		}
		// Recomputed from the same model state and character count as in init, so the event effect
		// matches the column that was shown.
		int eventPoint = PartyLogic.getEventPoint(model.eventState, this.model.getCharas().size);
		if(eventPoint > 0) {
			rootStage.effectLayer.showGetEventPoint(farm, eventPoint, x, y, delay); delay += 1F;
		}
	}

	@Override
	protected void dispose() {
		// Pairs with the load in init; the atlas set stays loaded until the scene is disposed.
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.PARTY_RESULT);
	}
}
