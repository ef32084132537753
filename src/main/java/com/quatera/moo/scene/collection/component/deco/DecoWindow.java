/*
 * Shows a full-screen detail window for one deco inside a horizontal scroll pane that has one
 * screen-wide page per model. Windows are built lazily: init fills only the current index and its
 * two neighbours. toRight and toLeft step one deco at a time; each clears the page that ends up
 * two away, builds the new neighbour, and moves the scroll offset together with position. The
 * DECO_PREVIEW atlas is requested in the constructor and released in dispose.
 */
package com.quatera.moo.scene.collection.component.deco;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup2;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.ArrowButton;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.component.ScrollPaneH;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.ShadowUtils;

public class DecoWindow extends SceneObject {
	private final Array<? extends DecoItemModel> models;
	private final Array<Group> wrappers = new Array<Group>();
	private int position;
	private ScrollPaneH scroll;
	private ArrowButton leftArrow, rightArrow;

	public DecoWindow(RootStage rootStage, Array<? extends DecoItemModel> models, int position) {
		super(rootStage);
		this.models = models;
		this.position = position;
		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.DECO_PREVIEW);
	}

	@Override
	protected void init(Group contentLayer) {
		final HorizontalGroup2 hg = new HorizontalGroup2();
		for (DecoItemModel model : models) {
			Group g = new Group();
			g.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
			hg.addActor(g);
			wrappers.add(g);
		}
		// One empty GAME_WIDTH × GAME_HEIGHT wrapper per model, so the content is model count ×
		// GAME_WIDTH wide and page i starts at i × GAME_WIDTH.
		hg.setSize(hg.getPrefWidth(), hg.getPrefHeight());

		scroll = new ScrollPaneH(rootStage, hg);
		scroll.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
		// Flick scrolling is off, so the page changes only through setScrollX.
		scroll.setFlickScroll(false);

		contentLayer.addActor(scroll);
		PositionUtil.setCenter(scroll, 0, 0);
		// layout() runs first so the pane has its content size when the offset is set; e.g.
		// position 3 scrolls to 3 × GAME_WIDTH.
		scroll.layout();
		scroll.setScrollX(RootStage.GAME_WIDTH * position);
		scroll.updateVisualScroll();

		// The neighbours are built before the current window. Out-of-range indices, such as −1 at
		// the first deco, are skipped inside setupWindow.
		setupWindow(position - 1);
		setupWindow(position + 1);
		setupWindow(position);
	}


	private void setupWindow(int position) {
		// Waits for everything the asset manager has queued, so the atlases fetched with get below
		// are available.
		rootStage.assetManager.finishLoading();
		if (position <= models.size - 1 && position >= 0) {
			final DecoItemModel model = models.get(position);
			Group window = new Group();
			AtlasImage image;

			final TextureAtlas.AtlasRegion ar;
			// Water decos use the detail3 frame and all other decos use detail2.
			if (model.isWaterDeco()) {
				ar = rootStage.assetManager.get("image/collection_window_detail3.txt", TextureAtlas.class)
						.findRegion("collection_window_detail3");
			} else {
				ar = rootStage.assetManager.get("image/collection_window_detail2.txt", TextureAtlas.class)
						.findRegion("collection_window_detail2");
			}

			image = new AtlasImage(ar) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 10f, -10f);
					super.draw(batch, parentAlpha);
				}
			};
			image.setScale(image.getScaleX() * 0.75f);
			window.setSize(image.getWidth() * image.getScaleX(), image.getHeight() * image.getScaleY());

			// Taken before any fit-to-screen scale, so the picture is sized from the unscaled
			// window height.
			final float windowHeight = window.getHeight();
			PositionUtil.setCenter(window, 0, -26);

			window.addActor(image);
			PositionUtil.setCenter(image, 0, 0);

			final float maxWindowViewHeight = RootStage.GAME_HEIGHT - 65;
			// A window taller than the screen less 65 is scaled down to fit; e.g. a 700-high
			// window against a 665 limit gets 0.95.
			if (window.getHeight() > maxWindowViewHeight) {
				window.setScale(maxWindowViewHeight / (window.getHeight()));
				Logger.debug("adjusted detail window to wide display, scale = " + window.getScaleX());
			}

			final Group g = new Group();
			final TextureAtlas.AtlasRegion region = rootStage.assetManager.get("image/common.txt", TextureAtlas.class)
					.findRegion("common_window_ribon");
			final AtlasImage ribbon = new AtlasImage(region) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 5f, -5f);
					super.draw(batch, parentAlpha);
				}
			};
			ribbon.setScale(0.3f);
			final float ribbonWidth = (ribbon.getWidth() * ribbon.getScaleX());
			g.setSize(ribbon.getWidth() * ribbon.getScaleX(), ribbon.getHeight() * ribbon.getScaleY());
			g.addActor(ribbon);
			PositionUtil.setAnchor(ribbon, 1, 0, 0);

			final TextObject to = new TextObject(rootStage, 512, 64);
			autoDisposables.add(to);
			to.setFont(1);
			String name = model.shop.getName(rootStage.gameData.sessionData.lang);
			// The name is limited to half the window's drawn width. size[0] is read below as the
			// drawn text width.
			final int[] size = to.setText(name, 25, 0, Color.BLACK, (int) ((window.getWidth() * window.getScaleX()) * 0.5f));
			g.addActor(to);
			PositionUtil.setAnchor(to, 1, 0, 0);

			// NOTE スケールを若干調整（リボンからはみ出る場合）
			if (ribbonWidth * 0.7f < size[0]) {
				// Stretches the ribbon horizontally so the text fills at most 70% of it. A
				// 300-wide ribbon allows 210, so text 252 wide multiplies scaleX by 1.2.
				ribbon.setScaleX(ribbon.getScaleX() * ((float) size[0] / (ribbonWidth * 0.7f)));
			}

			window.addActor(g);
			PositionUtil.setAnchor(g, 2, 0, 35);

			DecoImage image1 = DecoImage.create(rootStage.assetManager, model.shop.id);
			// Scale stays 0 unless the height check fires; the width limit applies when the
			// height limit did not already shrink the image further.
			float scale = 0;
			if (windowHeight * 0.95f - 10 < image1.getHeight() / this.getScaleY()) {
				scale = (windowHeight * 0.95f - 10) / (image1.getHeight() / image1.getScaleY());
				image1.setScale(scale);
			}
			if (window.getWidth() * 0.95f < image1.getWidth() / this.getScaleX()) {
				float local = (window.getWidth() * 0.95f) / (image1.getWidth() / image1.getScaleX());
				if (scale == 0 || local <= scale) {
					image1.setScale(local);
				}
			}

			window.addActor(image1);
			PositionUtil.setAnchor(image1, 4, 0, 10);

			// NOTE レアアイコン表示
			if (model.isRare() || model.isSuperRare()) {
				final AtlasImage rareIcon = model.getRareIcon(rootStage);
				rareIcon.setScale(0.7f);
				window.addActor(rareIcon);
				PositionUtil.setAnchor(rareIcon, 10, 30, 25);
			}

			closeButton(window);

			// The finished window goes into this index's wrapper page and is centred there.
			Group wrapper = wrappers.get(position);
			wrapper.addActor(window);
			PositionUtil.setCenter(window, 0, 0);
		}
	}

	private void closeButton(Group group) {
		final CloseButton btn = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				closeScene();
			}
		};
		// Three quarters of the button's size; clicking it closes the whole scene.
		btn.setScale(btn.getScaleX() * 3f / 4f);

		group.addActor(btn);
		PositionUtil.setAnchor(btn, 18, 20, 20);
	}

	private void toRight() {
		// Steps one deco right. The wrapper at position − 1, which is about to be two away, is
		// emptied, the new right neighbour is built, and the scroll moves one screen; e.g. going
		// from 2 to 3 clears 1 and builds 4.
		if (position < models.size - 1) {

			if (position > 0) {
				wrappers.get(position - 1).clear();
			}
			position++;
			setupWindow(position + 1);
			scroll.setScrollX(scroll.getScrollX() + RootStage.GAME_WIDTH);

			setVisibleArrows();
		}
	}

	private void toLeft() {
		// Mirror of toRight: clears position + 1, steps left, then builds the new left neighbour.
		if (position > 0) {

			if (position < models.size - 1) {
				wrappers.get(position + 1).clear();
			}
			position--;
			setupWindow(position - 1);
			scroll.setScrollX(scroll.getScrollX() - RootStage.GAME_WIDTH);

			setVisibleArrows();
		}
	}

	private void setVisibleArrows() {
		// Both arrows are shown first, then the left one is hidden at the first deco and the right
		// one at the last.
		leftArrow.setVisible(true);
		rightArrow.setVisible(true);
		if (position <= 0) {
			leftArrow.setVisible(false);
		}
		if (position >= models.size - 1) {
			rightArrow.setVisible(false);
		}
	}

	@Override
	public void dispose() {
		// Releases the atlas requested in the constructor.
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.DECO_PREVIEW);
	}
}
