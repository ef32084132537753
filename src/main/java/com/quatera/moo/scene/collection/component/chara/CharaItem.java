/*
 * Draws one 182x215 cell of the collection grid, with all its actors built in init rather than in
 * the constructor. init layers the following: an optional background box for the checker pattern,
 * a bar scaled to the box width, a star, the zero-padded order number, and the character image.
 * The image is tinted by collection status, and an extra mark appears when the status is null. A
 * click on the first pointer plays a sound and passes the model to the callback given by
 * CharaComponent.
 */
package com.quatera.moo.scene.collection.component.chara;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.scene.collection.layout.Star;

public class CharaItem extends AbstractComponent {
	static final float WIDTH = 182;
	static final float HEIGHT = 215;
	private Star star;
	private Star newStar;
	/**
	 * Only the text object is registered here, so dispose releases that alone.
	 */
	private final Array<Disposable> disposeItems = new Array<>();
	private final RootStage rootStage;
	private final CharaItemModel model;
	private final CharaComponent.CharaCallback callback;
	private final int position;
	private AtlasImage charaImage;
	/**
	 * Set during init before getCharaInfo runs, which uses it to cap the image height.
	 */
	private float barHeight;

	public CharaItem(RootStage rootStage, CharaItemModel model, int position, CharaComponent.CharaCallback callback) {
		this.rootStage = rootStage;
		this.model = model;
		this.callback = callback;
		this.position = position;

		setSize(WIDTH, HEIGHT);
	}

	@Override
	public void init() {
		TextureAtlas collectionAtlas = rootStage.assetManager.get("image/collection.txt", TextureAtlas.class);

		// The box is created even when it isn't added, because its width is needed to scale the
		// bar.
		AtlasImage bgImage = new AtlasImage(collectionAtlas.findRegion("collection_window_box"));
		if(model.isBgFill(position)) {
			addActor(bgImage);
			PositionUtil.setCenter(bgImage, 0, 0);
		}

		AtlasImage barImage = new AtlasImage(collectionAtlas.findRegion("collection_window_bar"));
		// The scale is box width over bar width; for example, a bar of 100 and a box of 200 give
		// 2.
		float scale =  bgImage.getWidth() / barImage.getWidth();
		barImage.setScale(scale);
		barHeight = barImage.getHeight() * barImage.getScaleY();

		addActor(barImage);
		PositionUtil.setAnchor(barImage, 2, 0, 0);

		star = model.getStar(rootStage);
		addActor(star);
		PositionUtil.setAnchor(star, 2, 0, -5);

		BitmapTextObject textObject = new BitmapTextObject(rootStage, 32, 32);
		textObject.setFont(2);
		disposeItems.add(textObject);
		// Pads the order to two digits; for example, 7 becomes "07".
		String number = String.format("%02d", model.chara.orders);
		textObject.setText(number, 25, 0, Color.WHITE, -1);
		addActor(textObject);
		PositionUtil.setAnchor(textObject, 10, 5, -3);

		try {
			CharaInfo info = getCharaInfo();
			charaImage = info.image;
			// A null status draws the image as half-transparent black, FRIEND draws it gray, and
			// any other status leaves it untinted.
			if (model.status == null) {
				Color color = Color.BLACK;
				charaImage.setColor(color.r, color.g, color.b, color.a * 0.5f);
			} else if (model.status == CollectionManager.CharaStatus.FRIEND) {
				charaImage.setColor(Color.GRAY);
			}
			addActor(charaImage);
			PositionUtil.setAnchor(charaImage, 4, 0, -info.offset + 5);
		} catch (NullPointerException e) {
			// the chara image is simply left out when it can't be built
		}
		if (model.status == null) {
			AtlasImage question = new AtlasImage(collectionAtlas.findRegion("collection_font_-"));
			addActor(question);
			PositionUtil.setCenter(question, 0, 0);
		}

		addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Responds only to pointer 0 or lower, so a tap from a second finger does nothing.
				if (event.getPointer() <= 0) {
					rootStage.seManager.play("se/ok_mes.wav");
					callback.onCharaItemTapped(model);
				}
			}
		});
	}

	private class CharaInfo {
		public final AtlasImage image;
		public final float offset;
		public CharaInfo(AtlasImage image, float offset) {
			this.image = image;
			this.offset = offset;
		}
	}
	/**
	 * Looks up the region named "<id>-6-1" and sets the image scale. The region's offsetY is
	 * scaled and returned so init can shift the image by it.
	 */
	private CharaInfo getCharaInfo() {
		TextureAtlas charaAtlas = rootStage.assetManager.get(TextureAtlasConstants.CHARA, TextureAtlas.class);
		String format = String.format("%d-%d-%d", model.chara.id, 6, 1);
		TextureAtlas.AtlasRegion region = charaAtlas.findRegion(format);
		AtlasImage image = new AtlasImage(region);
		float charaScale = 6.0f / TextureAtlasConstants.SCALE_DL1;
		// Leaves 7 units of margin above the bar. With a bar 40 high, the image may be at most 215
		// - 40 - 7 = 168 tall.
		float maxCharaHeight = getHeight() - barHeight - 7;
		float heightScale = charaScale;
		image.setScale(heightScale);
		// If the region at the base scale would be too tall, the height cap sets the scale. For
		// example, a region 200 tall at base scale 1 against a 168 cap gives 0.84.
		if(region.getRegionHeight() * charaScale > maxCharaHeight) {
			heightScale = maxCharaHeight / region.getRegionHeight();
			image.setScale(heightScale);
		}
		float maxCharaWidth = getWidth() - 7;
		// This test also uses the base scale. When the width overflows, its scale replaces
		// whatever the height step set.
		if(region.getRegionWidth() * charaScale > maxCharaWidth) {
			float scale = maxCharaWidth / region.getRegionWidth();
			image.setScale(scale);
		}
		// The offset is scaled by the base scale, not by any capped scale set above.
		float offset = region.offsetY * charaScale;
		return new CharaInfo(image, offset);
	}

	public Chara getChara() {
		return model.chara;
	}

	public Star getStar() {
		return star;
	}

	public Star getNewStar() {
		return newStar;
	}

	public int getPosition() {
		return position;
	}

	public AtlasImage getCharaImage() {
		return charaImage;
	}

	@Override
	public void dispose() {
		for (Disposable item : disposeItems) {
			item.dispose();
		}
	}

	@Override
	public String toString() {
		return model.chara.name_ja;
	}
}
