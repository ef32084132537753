/*
 * One cell of the deco grid, a fixed 182×215 actor. When init runs it stacks an optional
 * background box, a bar, a star for purchase state, the deco picture and, for silhouettes, an
 * extra mark image. Its look follows the model's status and purchase state. Taps reach the
 * callback with the item's index only while the model is VISIBLE.
 */
package com.quatera.moo.scene.collection.component.deco;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.scene.collection.layout.Star;

public class DecoItem extends AbstractComponent {
	public static final float WIDTH = 182;
	public static final float HEIGHT = 215;

	private final RootStage rootStage;
	private final DecoItemModel model;
	private final DecoComponent.DecoItemCallback callback;
	private final int position;
	private final Array<Disposable> disposeItems = new Array<Disposable>();

	private Star star;
	private Star newStar;
	private float barHeight;
	private DecoImage decoImage;

	public DecoItem(RootStage rootStage, DecoItemModel model, int position, DecoComponent.DecoItemCallback callback) {
		this.rootStage = rootStage;
		this.model = model;
		this.callback = callback;
		this.position = position;
		// The size is set here, before init builds any children, because DecoComponent reads it
		// while laying out the grid.
		setSize(WIDTH, HEIGHT);
	}

	@Override
	public void init() {
		final TextureAtlas collectionAtlas = rootStage.assetManager.get("image/collection.txt", TextureAtlas.class);

		final AtlasImage bgImage = new AtlasImage(collectionAtlas.findRegion("collection_window_box"));
		// The background box is added only on the checkerboard cells picked by isBgFill. The image
		// is built either way because its width sets the bar's scale.
		if (model.isBgFill(position)) {
			this.addActor(bgImage);
			PositionUtil.setCenter(bgImage, 0, 0);
		}

		final AtlasImage barImage = new AtlasImage(collectionAtlas.findRegion("collection_window_bar"));
		final float barScale = bgImage.getWidth() / barImage.getWidth();
		barImage.setScale(barScale);
		// Scaled bar height, subtracted below from the height the picture may use.
		barHeight = barImage.getHeight() * barImage.getScaleY();
		this.addActor(barImage);
		PositionUtil.setAnchor(barImage, 2, 0, 0);

		if (CollectionManager.isDecoPurchased(rootStage.gameData, model.shop)) {
			star = Star.smallBlue(rootStage);
		} else {
			star = Star.smallSilhouette(rootStage);
		}
		this.addActor(star);
		PositionUtil.setAnchor(star, 2, 0, -5);

		final float maxItemWidth = WIDTH - 10;
		float scale;
		// If creating or placing the picture throws NullPointerException, init carries on without
		// the picture (or with it partly set up), and the mark image and click listener are still
		// added.
		try {
			decoImage = DecoImage.create(rootStage.assetManager, model.shop.id);

			// Dividing by the current scale gives the picture's unscaled height. The scale fits
			// that height into 215 less the bar and a 10 margin, then is lowered if the width
			// would exceed WIDTH − 10. E.g. with a 40 bar and a 330×400 picture: 165 / 330 = 0.5,
			// the width of 200 is over 172, so the scale becomes 172 / 400 = 0.43.
			scale = (215 - barHeight - 10) / (decoImage.getHeight() / decoImage.getScaleY());
			if (decoImage.getWidth() / decoImage.getScaleX() * scale > maxItemWidth) {
				float localScale = maxItemWidth / (decoImage.getWidth() / decoImage.getScaleX());
				if (localScale < scale) {
					scale = localScale;
				}
			}

			decoImage.setScale(scale);
			if (model.status == DecoItemModel.Status.GRAY_OUT) {
				decoImage.setColor(Color.GRAY);
		}else if (model.status == DecoItemModel.Status.SILHOUETTE) {
				final Color color = Color.BLACK;
				decoImage.setColor(color.r, color.g, color.b, color.a * 0.5f);
			}

			// The picture takes no hits, so a touch over it lands on this item and its click
			// listener.
			decoImage.setTouchable(Touchable.disabled);
			addActor(decoImage);
			PositionUtil.setAnchor(decoImage, 4, 0, 0);
		} catch (NullPointerException ignored) {
		}

		if (model.status == DecoItemModel.Status.SILHOUETTE) {
			final AtlasImage question = new AtlasImage(collectionAtlas.findRegion("collection_font_-"));
			addActor(question);
			PositionUtil.setCenter(question, 0, 0);
		}

		addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Only pointer 0 or lower counts, and gray-out or silhouette items ignore taps.
				if (event.getPointer() <= 0 && model.status == DecoItemModel.Status.VISIBLE) {
					callback.onDecoItemTapped(position);
				}
			}
		});
	}

	@Override
	public void dispose() {
		for (Disposable item : disposeItems) {
			item.dispose();
		}
	}

	public int getPosition() {
		return position;
	}

	public Star getStar() {
		return star;
	}

	public Star getNewStar() {
		return newStar;
	}

	public DecoImage getDecoImage() {
		return decoImage;
	}
}
