/*
 * Shows one required item in the party window: its icon with a shadow, a check mark, and owned and
 * required counts. The owned count turns red and the check mark hides when too few are owned. Both
 * counts are read at construction. update re-reads only the owned count, and setRequiredNumber
 * only stores a value, so a change shows only after update runs decorate. Touching the tile shows
 * item information at its stage position, releasing closes it, and dispose frees the two text
 * objects.
 */
package com.quatera.moo.scene.party.window;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.scene.party.PartyManager;

class PartyItem extends AbstractComponent {
	private final Array<Disposable> disposeItem = new Array<>();

	private final RootStage rootStage;
	final Item item;
	private final PartyWindowBase window;

	private BitmapTextObject toOwn;
	private BitmapTextObject toRequired;
	private AtlasImage checkMark;

	private int nOwn;
	private int nRequired;

	public PartyItem(RootStage rootStage, Item item, PartyWindowBase window) {
		this.rootStage = rootStage;
		this.item = item;

		// Both counts are set here so that the decorate call at the end of init has values.
		nOwn = WarehouseManager.getWarehouse(rootStage.gameData, item.id);
		nRequired = PartyManager.getNumberOfItemRequired(rootStage.gameData, item.id);

		this.window = window;
	}

	@Override
	public void init() {
		// The tile uses a fixed 220x260 size anchored at the bottom-left.
		setSize(220, 260);
		PositionUtil.setAnchor(this, Align.bottomLeft, 0f, 0f);

		TextureAtlas commonAtlas = rootStage.assetManager.get(
				"image/common.txt", TextureAtlas.class);
		TextureAtlas dinnerAtlas = rootStage.assetManager.get(
				"image/dinner.txt", TextureAtlas.class);

		// 升アイコン
		if (item.item_type == Item.ItemType.DINNER) {
			// Only dinner-type items get this background, and it is added first so it draws behind
			// the item image.
			TextureAtlas.AtlasRegion ar = dinnerAtlas.findRegion("dinner_icon_masu");
			AtlasImage image = new AtlasImage(ar);
			image.setTouchable(Touchable.disabled);
			addActor(image);
			PositionUtil.setAnchor(image, Align.bottomLeft, 0f, 0f);
		}

		// アイテム画像
		TextureAtlas itemAtlas = rootStage.assetManager.get(
				TextureAtlasConstants.ITEM, TextureAtlas.class);
		TextureAtlas.AtlasRegion ar = itemAtlas.findRegion("item" + item.id);
		AtlasImage image = new AtlasImage(ar) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				// The shadow is drawn before the sprite so that the sprite covers it.
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 5f, -5f);
				super.draw(batch, parentAlpha);
			}
		};
		image.setScale(0.8f);
		addActor(image);
		PositionUtil.setAnchor(image, Align.bottomLeft, 15, 45);

		// チェックマーク
		ar = commonAtlas.findRegion("common_icon_ok");
		// The check mark is added after the item image so it overlaps it near the same corner.
		checkMark = new AtlasImage(ar);
		checkMark.setScale(0.5f);
		checkMark.setTouchable(Touchable.disabled);
		addActor(checkMark);
		PositionUtil.setAnchor(checkMark, Align.bottomLeft, 18, 45);

		// x/n の表記
		toOwn = new BitmapTextObject(rootStage, 128, 64);
		toOwn.setFont(2);
		addActor(toOwn);
		PositionUtil.setAnchor(toOwn, Align.bottomLeft, -70, -8);
		// Both count texts are registered here so dispose releases them.
		disposeItem.add(toOwn);

		toRequired = new BitmapTextObject(rootStage, 128, 64);
		toRequired.setFont(2);
		addActor(toRequired);
		PositionUtil.setAnchor(toRequired, Align.bottomLeft, 60, -8);
		disposeItem.add(toRequired);

		addListener(new ActorGestureListener(
				15f, 0.2f, 0.1f, 0) {
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				window.closeInformation();
			}
			@Override
			public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// The tile's local origin is converted to stage coordinates, so the information
				// popup is placed relative to the tile's bottom-left on the stage.
				Vector2 v2 = new Vector2(0,0);
				localToStageCoordinates(v2);
				window.showInformation(v2.x, v2.y, item);
			}
		});

		decorate();
	}

	public void setRequiredNumber(int nRequired) {
		// Only the value is stored here; the labels keep the old number until update calls
		// decorate.
		this.nRequired = nRequired;
	}

	public void update() {
		// Only the owned count is re-read; the required count keeps its stored value.
		nOwn = WarehouseManager.getWarehouse(rootStage.gameData, item.id);

		decorate();
	}

	private void decorate() {
		// 数量が足りないか
		Color color = Color.BLACK;
		// An equal count is treated as enough: 3 of 3 shows the check mark with black text, while
		// 2 of 3 hides it and turns the count red.
		if (nOwn < nRequired) {
			checkMark.setVisible(false);
			color = Color.RED;
		} else {
			checkMark.setVisible(true);
		}

		// Owned and required are separate text objects, so 2 of 3 renders as "2" and "/3" side by
		// side. Only the owned number changes colour.
		toOwn.setText(String.valueOf(nOwn), 33, 8, color, -1);
		toRequired.setText("/" + String.valueOf(nRequired), 33, 4, Color.BLACK, -1);
	}

	@Override
	public void dispose() {
		for(Disposable i: disposeItem) {
			i.dispose();
		}
	}
}
