/*
 * Draws one tile of the collection grid: an optional background box, a bar with a small pink star,
 * and the decoration image scaled to fit. The constructor only stores state and fixes the unscaled
 * size at 182 × 215. Children and the tap listener are added in init, which must run before the
 * tile is shown.
 */
package com.quatera.moo.scene.collection.component.home;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.home.HomeBgDecoImage;
import com.quatera.moo.component.home.HomeDecoImage;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.collection.layout.Star;

public class HomeDecoItem extends AbstractComponent {
	private final RootStage rootStage;
	private final HomeDecoItemModel model;
	private final int position;
	private Star star;

	public static final float WIDTH = 182;
	public static final float HEIGHT = 215;
	private Actor decoImage;
	private final HomeDecoComponent.HomeDecoItemCallback callback;
	private final Array<Disposable> disposeItems = new Array<>();
	private float barHeight;

	public HomeDecoItem(RootStage rootStage, HomeDecoItemModel model, int position, HomeDecoComponent.HomeDecoItemCallback callback) {
		this.rootStage = rootStage;
		this.model = model;
		this.callback = callback;
		this.position = position;

		this.setSize(WIDTH, HEIGHT);
	}

	@Override
	public void init() {
		TextureAtlas collectionAtlas = rootStage.assetManager.get("image/collection.txt", TextureAtlas.class);

		final AtlasImage bgImage = new AtlasImage(collectionAtlas.findRegion("collection_window_box"));
		// The background box is created even when it is not shown, because its width sets the
		// bar's scale below.
		if (model.isBgFill(position)) {
			addActor(bgImage);
			PositionUtil.setCenter(bgImage, 0, 0);
		}

		final AtlasImage barImage = new AtlasImage(collectionAtlas.findRegion("collection_window_bar"));

		// Stretches the bar to the box's width; barHeight is kept so the image can fit into the
		// space above it.
		float barScale = bgImage.getWidth() / barImage.getWidth();
		barImage.setScale(barScale);
		barHeight = barImage.getHeight() * barImage.getScaleY();

		addActor(barImage);
		PositionUtil.setAnchor(barImage, 2, 0, 0);

		star = Star.smallPink(rootStage);
		addActor(star);
		PositionUtil.setAnchor(star, 2, 0, -5);

		try {
			// Any NullPointerException in this block is swallowed, for example when decoType is
			// neither 1 nor 2 and decoImage stays null. The tile then has no image but still gets
			// its tap listener.
			if (model.decoType == 1) {
				decoImage = HomeDecoImage.createHomeDecoImage(rootStage.assetManager, model.decoId);
			} else if (model.decoType == 2) {
				decoImage = HomeBgDecoImage.createHomeDecoImage(rootStage.assetManager, model.decoId);
			}
			float baseScale = decoImage.getScaleX();
			// Takes the smaller of the two fits, with a 10 px side margin and the bar height
			// removed, and caps it at twice the image's own scale. For example, with a 100 × 100
			// image at scale 1 and a bar 40 high, the width fit is 172/100 = 1.72 and the height
			// fit is 175/100 = 1.75, so the scale is 1.72.
			float scaleW = (getWidth() - 10) / decoImage.getWidth();
			float scaleH = (getHeight() - barHeight) / decoImage.getHeight();
			scaleW = scaleW < scaleH ? scaleW : scaleH;
			scaleW = scaleW > baseScale * 2 ? baseScale * 2 : scaleW;
			decoImage.setScale(scaleW);
			decoImage.setTouchable(Touchable.disabled);
			addActor(decoImage);

			// The x offset is half the unused tile width, which centres the image horizontally.
			PositionUtil.setAnchor(decoImage, 12, Math.abs((WIDTH - decoImage.getWidth() * decoImage.getScaleX()) / 2), 0);
		} catch (NullPointerException e) {
		}

		this.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Only pointer 0 or lower fires the callback, so taps from a second finger are
				// ignored.
				if (event.getPointer() <= 0) {
					callback.onDecoItemTapped(position);
				}
			}
		});
	}

	@Override
	public void dispose() {
		for(Disposable i : disposeItems) i.dispose();
	}
}
