/*
 * Shows one warehouse item as a 150 by 150 tile: the item icon, a frame image drawn over it with a
 * shadow, and the owned count, which is black, or red when the count is zero. A long press opens
 * the scene's information panel at the tile's stage position, and a touch release or the start of
 * a drag closes it. The count text is the only child registered for disposal.
 */
package com.quatera.moo.scene.warehouse.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.GeneralItemIcon;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.scene.warehouse.WarehouseScene;
import com.quatera.moo.scene.warehouse.model.ItemData;

public class WareHouseItem extends AbstractComponent{

	private final ItemData itemData;
	private final RootStage rootStage;
	private final Array<Disposable> disposeItem = new Array<Disposable>();
	private final WarehouseScene parent;

	public WareHouseItem(final WarehouseScene parent,final RootStage rootStage,final ItemData data){
		this.parent = parent;
		this.rootStage = rootStage;
		this.itemData = data;
	}

	@Override
	public void init() {
		// The size must be set first, because createAtlasImage derives the icon scale from
		// getWidth.
		setSize(150, 150);
		TextureAtlas productAtlas = rootStage.assetManager.get("image/product.txt", TextureAtlas.class);

		Actor image = createAtlasImage();
		addActor(image);
		PositionUtil.setCenter(image, 0, -8);

		AtlasRegion ar = productAtlas.findRegion("product_icon_have");
		AtlasImage backgroud = new AtlasImage(ar){
			@Override
			public void draw(final Batch batch, final float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 4, -4);
				super.draw(batch, parentAlpha);
			}
		};
		// Added after the icon, so scene2d draws the frame on top of it; its draw paints the
		// shadow before the image itself.
		addActor(backgroud);
		PositionUtil.setAnchor(backgroud, Align.bottomLeft, 0, 0);


		// Color.BLACK and Color.RED are shared library constants, so this only picks which one to
		// pass and never changes them.
		Color color = Color.BLACK;
		if(itemData.number == 0)
			color = Color.RED;
		BitmapTextObject numberText = new BitmapTextObject(rootStage, 64, 64);
		numberText.setFont(2);
		numberText.setText(String.valueOf(itemData.number), 23, 0, color, -1);
		numberText.setScale(1.5f);
		addActor(numberText);
		PositionUtil.setAnchor(numberText, Align.bottom, -35, -25);
		disposeItem.add(numberText);


		// The arguments are a tap square half-size of 15, a tap interval of 0.2 s, a long-press
		// delay of 0.1 s and a fling delay of 0.
		addListener(new ActorGestureListener(15f,0.2f,0.1f,0.0f){
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				Logger.debug("touchUp");
				parent.closeInformation();
			}

			@Override
			public boolean longPress(Actor actor, float x, float y) {
				Logger.debug("longPress");
				Vector2 v2 = new Vector2(0, 0);
				// Converts the actor's local origin to stage coordinates; the y value is halved
				// before it goes to showInformation.
				Vector2 res = actor.localToStageCoordinates(v2);
				parent.showInformation(res.x, res.y/2.0f, itemData.item);
				return true;
			}
		});

		this.addListener(new DragListener()
		{
			@Override
			public void dragStart(InputEvent event, float x, float y, int pointer)
			{
				Logger.debug("dragStart");
				parent.closeInformation();
			}
		});
	}

	private Actor createAtlasImage() {
		// For the fixed width of 150 this gives 150 * 0.85 / 64, about 1.99.
		float scale = getWidth() * 0.85f / 64;
		return GeneralItemIcon.create(rootStage.assetManager, itemData.item.id, scale, 0.55f, 2);
	}

	private String getItemNumber() {
		int number = WarehouseManager.getWarehouse(rootStage.gameData, itemData.item.id);
		return String.valueOf(number);
	}

	@Override
	public void dispose() {
		// Disposes only what init registered in disposeItem, which is the count text.
		for(Disposable i : disposeItem)
			i.dispose();
	}

}
