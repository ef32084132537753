/*
 * Builds one fixed-size 182 x 215 tile: a hidden background box, a header bar across the top and,
 * when a model is given, that model's decoration image fitted into the space under the bar. Call
 * init before setBgImage or getHeaderHeight, because the background and the bar height are only
 * set there. A tile with a model gets a tap listener that reports its position to the collection
 * callback, but only while the model's status is VISIBLE.
 */
package com.quatera.moo.scene.collection.component.roulette;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.collection.CollectionScene;
import com.quatera.moo.scene.collection.component.deco.DecoItemModel;

public class RouletteItem extends AbstractComponent {
	public final static float WIDTH = 182;
	public final static float HEIGHT = 215;

	private float barHeight;
	private AtlasImage bgImage;

	private final RootStage rootStage;
	private final Array<Disposable> disposeItems = new Array<>();
	private final CollectionScene.CollectionCallback callback;
	private final DecoItemModel model;
	private final int position;
	private boolean emptyItem = false;

	public RouletteItem(RootStage rootStage, DecoItemModel model, CollectionScene.CollectionCallback callback, int position) {
		this.rootStage = rootStage;
		this.callback = callback;
		this.position = position;
		this.model = model;

		// A null model makes an empty tile: init then adds only the hidden background and the
		// header bar, with no image, no dash mark and no tap listener.
		if (model == null) {
			emptyItem = true;
		}

		setSize(WIDTH, HEIGHT);
	}

	@Override
	public void init() {
		TextureAtlas collectionAtlas = rootStage.assetManager.get("image/collection.txt", TextureAtlas.class);

		bgImage = new AtlasImage(collectionAtlas.findRegion("collection_window_box"));
		addActor(bgImage);
		// The box starts hidden; setBgImage shows or hides it later, and calling it before init
		// fails because bgImage is still null.
		bgImage.setVisible(false);
		PositionUtil.setCenter(bgImage, 0, 0);

		final AtlasImage img1 = new AtlasImage(collectionAtlas.findRegion("collection_window_bar"));
		// The bar is scaled so its width matches the background box. barHeight is then its height
		// times that scale, which getHeaderHeight returns and which sets the image space below.
		float scale = bgImage.getWidth() / img1.getWidth();
		img1.setScale(scale);
		barHeight = img1.getHeight() * img1.getScaleY();
		addActor(img1);
		PositionUtil.setAnchor(img1, Align.top, 0, 0);

		if (emptyItem == false) {
			try {
				final DecoImage img2 = DecoImage.create(rootStage.assetManager, model.shop.id);
				final float remainingSpaceHeight = HEIGHT - barHeight - 10;
				// getHeight()/getScaleY() is used as the image's unscaled height. With barHeight
				// 40 the space is 215-40-10 = 165, so a 330-high image gets scale 0.5. If its
				// unscaled width were 400, 400*0.5 = 200 exceeds 172, so the width check below
				// lowers the scale to 172/400 = 0.43.
				scale = remainingSpaceHeight / (img2.getHeight() / img2.getScaleY());

				//reduce image scale if image width out of scope
				if (img2.getWidth() / img2.getScaleX() * scale > WIDTH - 10) {
					float maxWidth = WIDTH - 10;
					float scaleX = maxWidth / (img2.getWidth() / img2.getScaleX());
					if (scaleX < scale) {
						scale = scaleX;
					}
				}

				img2.setScale(scale);
				if (model.status == DecoItemModel.Status.SILHOUETTE) {
					Color color = Color.BLACK;
					// A silhouette is tinted black at half of black's full alpha, giving 0.5.
					img2.setColor(color.r, color.g, color.b, color.a * 0.5f);
				}
				img2.setTouchable(Touchable.disabled);
				addActor(img2);
				PositionUtil.setAnchor(img2, Align.bottom, 0, 0);
			} catch (Exception e) {
				Logger.debug("デコR画像例外: " + e.getMessage());
			}

			if (model.status == DecoItemModel.Status.SILHOUETTE) {
				AtlasImage img3 = new AtlasImage(collectionAtlas.findRegion("collection_font_-"));
				addActor(img3);
				PositionUtil.setCenter(img3, 0, 0);
			}

			addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// Only taps from the first pointer count, so extra fingers in a multi-touch
					// gesture are ignored.
					if (event.getPointer() > 0) {
						return;
					}
					if (model.status == DecoItemModel.Status.VISIBLE) {
						callback.onDecoItemTapped(position);
					}
				}
			});
		}
	}

	@Override
	public void dispose() {
		for (Disposable disposable : disposeItems) {
			disposable.dispose();
		}
	}


	public float getHeaderHeight() {
		return barHeight;
	}

	public boolean isEmptyItem() {
		return emptyItem;
	}

	public void setBgImage(boolean isVisible) {
		bgImage.setVisible(isVisible);
	}
}
