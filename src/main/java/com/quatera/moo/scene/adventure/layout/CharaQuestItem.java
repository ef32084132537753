/*
 * Shows one item a spot needs as a 140-square tile: the item's atlas image with a shadow, shrunk
 * to fit, plus the owned count, red while below the requirement, and a "/required" label beside
 * it. Pressing the tile opens the shared information balloon for the item and releasing closes it,
 * so the owner must assign balloon before touches arrive. dispose releases only the two text
 * labels, which are collected in disposeItem.
 */
package com.quatera.moo.scene.adventure.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.EdgingTextObject;
import com.quatera.moo.component.ItemInformationBalloon;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.adventure.model.CharaQuestItemModel;

/**
 * スポットに必要なアイテム
 */
public class CharaQuestItem extends AbstractComponent {
	private final RootStage rootStage;
	public final CharaQuestItemModel model;
	private final Array<Disposable> disposeItem = new Array<>();

	public ItemInformationBalloon balloon;

	public CharaQuestItem(final RootStage rootStage, final CharaQuestItemModel model) {
		this.rootStage = rootStage;
		this.model = model;
	}

	@Override
	public void init() {

		// Size is set first because getFitScale and the label offsets read getWidth.
		setSize(140, 140);

		TextureAtlas itemAtlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
		// Regions are looked up by "item" plus the item id, e.g. id 12 uses region item12.
		String key = "item" + model.item.id;
		TextureAtlas.AtlasRegion ar = itemAtlas.findRegion(key);

		AtlasImage itemImage = new AtlasImage(ar) {
			@Override
			public void draw(Batch batch, float parentAlpha) {

				ShadowUtils.drawShadow(this,sprite,batch, parentAlpha, 0.55f,4,-4);
				super.draw(batch, parentAlpha);
			}
		};
		addActor(itemImage);

		// Only oversized images shrink: a 200 by 100 image gets 140/200 = 0.7, while one of 140 or
		// less on its larger side keeps scale 1.
		itemImage.setScale(getFitScale(itemImage.getWidth(), itemImage.getHeight()));

		PositionUtil.setAnchor(itemImage, Align.center, 0, 0);

		EdgingTextObject toOwn = new EdgingTextObject(rootStage, 128, 32);
		toOwn.setFont(2);
		toOwn.setEdgeColor(Color.WHITE);
		addActor(toOwn);
		PositionUtil.setAnchor(toOwn, Align.bottom, -getWidth()/2, -35);
		disposeItem.add(toOwn);

		Color color = Color.BLACK;
		if(model.own < model.required) {
			color = Color.RED;
		}
		toOwn.setText(String.valueOf(model.own), 28f, Align.left, color, -1);

		EdgingTextObject toRequired = new EdgingTextObject(rootStage, 128, 32);
		toRequired.setFont(2);
		toRequired.setEdgeColor(Color.WHITE);
		addActor(toRequired);
		PositionUtil.setAnchor(toRequired, Align.bottom, getWidth()/2 - 10, -35);
		disposeItem.add(toRequired);
		toRequired.setText("/" + String.valueOf(model.required), 28f, Align.bottom, Color.BLACK, -1);

		// libGDX reads these as tap square half-size 15, tap interval 0.2 s, long-press 0.1 s and
		// fling delay 0.
		addListener(new ActorGestureListener(15, 0.2f, 0.1f, 0) {
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				closeInformation();
			}

			@Override
			public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
				Vector2 v2 = new Vector2(0, 0);
				Vector2 res = localToStageCoordinates(v2);
				// The balloon is placed at the tile's stage x and at half its stage y plus 40, so
				// a tile at y 300 anchors it at 190.
				showInformation(res.x, res.y / 2 + 40, model.item);
			}
		});
	}

	private void showInformation(float x, float y, Item data) {
		balloon.show(x, y, data, RootStage.GAME_HEIGHT, RootStage.GAME_WIDTH, 200);
	}

	private void closeInformation() {
		balloon.close();
	}

	@Override
	public void dispose() {
		for(Disposable i: disposeItem) {
			i.dispose();
		}
	}

	private float getFitScale (float w, float h) {
		float val = Math.max(w, h);
		return (val <= getWidth())? 1f : getWidth() / val;
	}
}
