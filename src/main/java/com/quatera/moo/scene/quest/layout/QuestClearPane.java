/*
 * Abstract popup that shows a quest's title and its XP and shell rewards, slides itself in and
 * out, and reports to its owner through onShow and onHide. init builds the pieces and queues a
 * single action sequence: move down 300 in 0.25 s, play the success sound, wait 0.3 s, call
 * onShow, wait 2.7 s, move back up, then detach itself and call onHide. The text objects built in
 * init are collected in autoDisposables and released in dispose.
 */
package com.quatera.moo.scene.quest.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.EdgingTextObject;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.quest.model.QuestDetailModel;

public abstract class QuestClearPane extends AbstractComponent {
	public static final float PANE_WIDTH = 380;
	public static final float PANE_HEIGHT = 300;
	private static final float BACK_WIDTH = 360;
	private static final float BACK_HEIGHT = 280;

	/**
	 * Holds only the text objects created in init. The atlas images are not added here.
	 */
	private final Array<Disposable> autoDisposables = new Array<>(false, 16);
	private final RootStage rootStage;
	private final QuestDetailModel model;

	public QuestClearPane(RootStage rootStage, QuestDetailModel model) {
		this.rootStage = rootStage;
		this.model = model;
	}

	public abstract void onShow(QuestDetailModel model);

	public abstract void onHide(QuestDetailModel model);

	@Override
	public void init() {
		setSize(PANE_WIDTH, PANE_HEIGHT);

		TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		TextureAtlas quest = rootStage.assetManager.get(TextureAtlasConstants.QUEST, TextureAtlas.class);
		AtlasImage back = new AtlasImage(quest.findRegion("quest_window_minipop")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				// The shadow is drawn first so it sits under the sprite, offset 7 right and 7
				// down.
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.625F, 7, -7);
				super.draw(batch, parentAlpha);
			}
		};
		addActor(back);
		back.setScale(0.7F / TextureAtlasConstants.QUEST_SCALE);
		PositionUtil.setAnchor(back, 1, 0, 0);

		EdgingTextObject title = new EdgingTextObject(rootStage, 512, 64);
		autoDisposables.add(title);
		title.setFont(1);
		title.setEdgeColor(Color.WHITE);
		String text = LocalizeHolder.INSTANCE.getText("qu_text1", "");
		title.setText(text, 45.0F, 0, -1);
		title.setColor(new Color(0.24609375f, 0.53515625f, 0.78125f, 1));
		title.setScale(0.72F);
		addActor(title);
		PositionUtil.setCenter(title, 0, 80);

		TextObject obj = new TextObject(rootStage, 512, 128);
		autoDisposables.add(obj);
		addActor(obj);
		obj.setFont(1);
		obj.setText(model.getTitle(), 27.0F, 0, 288);
		obj.setColor(Color.BLACK);
		PositionUtil.setAnchor(obj, 1, 0, 56F / 3);

		AtlasImage image = new AtlasImage(common.findRegion("common_icon_XP"));
		addActor(image);
		// Halves the image's current scale instead of setting 0.5, so any scale it already had is
		// kept.
		image.setScale(image.getScaleX() * 0.5F);
		PositionUtil.setAnchor(image, 1, -90, -45);
		image = new AtlasImage(common.findRegion("common_icon_money1"));
		addActor(image);
		image.setScale(image.getScaleX() * 0.5F);
		PositionUtil.setAnchor(image, 1, 40, -45);

		float maxW = 75;
		BitmapTextObject btmobj = new BitmapTextObject(rootStage, 128, 64);
		autoDisposables.add(btmobj);
		text = Integer.toString(model.getXp());
		addActor(btmobj);
		btmobj.setColor(Color.BLACK);
		// setText returns the measured text size, and b[0] is its width in pixels.
		int[] b = btmobj.setText(text, 40, 0, -1);
		// Numbers wider than maxW are shrunk to fit. A width of 100 gives a scale of 75 / 100 =
		// 0.75, and narrower text keeps its scale.
		if (b[0] > maxW) {
			btmobj.setScale(maxW / b[0]);
		}
		PositionUtil.setAnchor(btmobj, 1, -25, -45);

		btmobj = new BitmapTextObject(rootStage, 128, 64);
		autoDisposables.add(btmobj);
		text = Integer.toString(model.getShell());
		addActor(btmobj);
		btmobj.setColor(Color.BLACK);
		b = btmobj.setText(text, 40, 0, -1);
		if (b[0] > maxW) {
			btmobj.setScale(maxW / b[0]);
		}
		PositionUtil.setAnchor(btmobj, 1, 100, -45);

		final Runnable onEndMove= new Runnable() {
			@Override
			public void run(){
				rootStage.seManager.play("se/success1.mp3");
			}
		};

		// Timeline: onShow fires at 0.55 s, the move back up starts at 3.25 s, and removal and
		// onHide happen at 3.5 s. Both moves are relative, so the pane ends where it was anchored.
		addAction(Actions.sequence(Actions.moveBy(0, -300, 0.25F), Actions.run(onEndMove), Actions.delay(0.30F), Actions.run(new Runnable() {
			@Override
			public void run() {
				onShow(model);
			}
		}), Actions.delay(2.7F), Actions.moveBy(0, 300, 0.25F), Actions.run(new Runnable() {
			@Override
			public void run() {
				// The pane is detached before onHide, so the owner's close runs after the pane is
				// already off the stage. This needs the pane to still have a parent at that point.
				getParent().removeActor(QuestClearPane.this);
				onHide(model);
			}
		})));
	}

	@Override
	public void dispose() {
		// Disposes the component first, then each text object collected in init.
		super.dispose();
		for (Disposable obj : autoDisposables) {
			obj.dispose();
		}
	}
}
