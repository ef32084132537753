/*
 * Shows a full-screen detail card for one decoration in a list, with one screen-sized slot per
 * model laid side by side in a horizontal scroll pane. init creates all the empty slots, scrolls
 * to the starting index without animation and fills only that slot. setupWindow builds a card,
 * with its ribbon title, fitted image, rarity icon and close button, into the slot for a given
 * index. The DECO_PREVIEW atlas set is loaded in the constructor and unloaded in dispose.
 */
package com.quatera.moo.scene.collection.component.home;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup2;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.ArrowButton;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.ScrollPaneH;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.home.HomeBgDecoImage;
import com.quatera.moo.component.home.HomeDecoImage;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.ShadowUtils;

public class HomeDecoWindow extends SceneObject {
	private final Array<? extends HomeDecoItemModel> models;
	private int position;
	private ScrollPaneH scroll;
	private final Array<Group> wrappers = new Array<>();
	private ArrowButton leftArrow;
	private ArrowButton rightArrow;

	public HomeDecoWindow(RootStage rootStage, Array<? extends HomeDecoItemModel> models, int position) {
		super(rootStage);
		this.models = models;
		this.position = position;
		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.DECO_PREVIEW);
	}

	@Override
	protected void init(Group contentLayer) {
		HorizontalGroup2 hg = new HorizontalGroup2();
		for (HomeDecoItemModel model : models) {
			Group g = new Group();
			g.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
			hg.addActor(g);
			wrappers.add(g);
		}

		hg.setSize(hg.getPrefWidth(), hg.getPrefHeight());

		scroll = new ScrollPaneH(rootStage, hg);
		scroll.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
		// Flick scrolling is off, so pages change only through setScrollX calls.
		scroll.setFlickScroll(false);
		contentLayer.addActor(scroll);
		PositionUtil.setCenter(scroll, 0, 0);
		// layout runs before setScrollX so the scroll range is known when the offset is clamped;
		// updateVisualScroll then jumps straight to index × GAME_WIDTH instead of easing there.
		scroll.layout();
		scroll.setScrollX(RootStage.GAME_WIDTH * position);
		scroll.updateVisualScroll();

		this.setupWindow(position);
	}

	private void setupWindow(int position) {
		// Blocks until every queued asset, including the atlases requested in the constructor, has
		// loaded, so the get calls below succeed. An index out of range returns without building
		// anything.
		rootStage.assetManager.finishLoading();
		if (position > models.size - 1 || position < 0) return;

		final HomeDecoItemModel model = models.get(position);

		Group window = new Group();

		TextureAtlas atlas = rootStage.assetManager.get("image/collection.txt", TextureAtlas.class);
		TextureAtlas.AtlasRegion ar = rootStage.assetManager.get("image/collection_window_detail2.txt", TextureAtlas.class)
				.findRegion("collection_window_detail2");

		final AtlasImage image = new AtlasImage(ar) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.55f, 10, -10);
				super.draw(batch, parentAlpha);
			}
		};

		image.setScale(image.getScaleX() * 0.75f);
		// The group takes the card image's size at 0.75 scale, and everything else is anchored
		// inside that size.
		window.setSize(image.getWidth() * image.getScaleX(), image.getHeight() * image.getScaleY());

		float windowHeight = window.getHeight(); // save
		PositionUtil.setCenter(window, 0, -26);
		window.addActor(image);
		PositionUtil.setCenter(image, 0, 0);

		float maxWindowViewHeight = RootStage.GAME_HEIGHT - 65;
		// Cards too tall for the screen minus 65 px are scaled down as a whole; e.g. a height of
		// 700 against a limit of 655 gives a scale of about 0.94.
		if (window.getHeight() > maxWindowViewHeight) {
			window.setScale(maxWindowViewHeight / window.getHeight());
			Logger.debug("adjusted detail window to wide display, scale = " + window.getScaleX());
		}

		Group g = new Group();
		TextureAtlas.AtlasRegion region = rootStage.assetManager.get("image/common.txt", TextureAtlas.class)
				.findRegion("common_window_ribon");
		final AtlasImage ribbon = new AtlasImage(region) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.55f, 5, -5);
				super.draw(batch, parentAlpha);
			}
		};
		ribbon.setScale(0.3f);
		float ribbonWidth = ribbon.getWidth() * ribbon.getScaleX();
		g.setSize(ribbon.getWidth() * ribbon.getScaleX(), ribbon.getHeight() * ribbon.getScaleY());
		g.addActor(ribbon);
		PositionUtil.setAnchor(ribbon, 1, 0, 0);

		TextObject to = new TextObject(rootStage, 512, 64);
		autoDisposables.add(to);
		to.setFont(1);

		String name = model.getName(rootStage.gameData.sessionData.lang);

		// Text is limited to half the card's displayed width. The first returned size is compared
		// as a width: when it exceeds 70% of the ribbon width, the ribbon is stretched by that
		// ratio. For example, a 200 px ribbon with 175 px of text gets 175/140 = 1.25 times its x
		// scale.
		int[] sizes = to.setText(name, 25, 0, Color.BLACK, (int) (window.getWidth() * window.getScaleX() * 0.5f));
		g.addActor(to);
		PositionUtil.setAnchor(to, 1, 0, 0);
		if (ribbonWidth * 0.7f < sizes[0]) {
			ribbon.setScaleX(ribbon.getScaleX() * (sizes[0] / (ribbonWidth * 0.7f)));
		}

		window.addActor(g);
		PositionUtil.setAnchor(g, 2, 0, 35);

		Actor decoImage = null;
		if (model.decoType == 1) {
			decoImage = HomeDecoImage.createHomeDecoImage(rootStage.assetManager, model.decoId);
		} else if (model.decoType == 2) {
			decoImage = HomeBgDecoImage.createHomeDecoImage(rootStage.assetManager, model.decoId);
		}

		// scale starts at the image's own scale, so the width check below only ever shrinks the
		// image further.
		float scale = decoImage.getScaleX();
		// The image is fitted into 95% of the card's unscaled height less 10 px; e.g. a card 500
		// high allows 465.
		if (windowHeight * 0.95f - 10 < decoImage.getHeight() / this.getScaleY()) {
			scale = (windowHeight * 0.95f - 10) / (decoImage.getHeight() / decoImage.getScaleY());
			decoImage.setScale(scale);
		}

		if (window.getWidth() * 0.95f < decoImage.getWidth() / this.getScaleX()) {
			float s = (window.getWidth() * 0.95f) / (decoImage.getWidth() / decoImage.getScaleX());
			if (s <= scale)
	            decoImage.setScale(s);
        }

		window.addActor(decoImage);
		// The x offset is half the card width the scaled image leaves unused, which centres it.
		PositionUtil.setAnchor(decoImage, 12,
				Math.abs((decoImage.getParent().getWidth() - decoImage.getWidth() * decoImage.getScaleX()) / 2), 10);

		if (model.isRare() || model.isSuperRare()) {
			AtlasImage rareIcon = model.getRareIcon(rootStage);
			rareIcon.setScale(0.7f);
			window.addActor(rareIcon);
	        PositionUtil.setAnchor(rareIcon, 10, 30, 25);
	    }

		closeButton(window);
		// The card goes into the slot matching the index, so the scroll offset index × GAME_WIDTH
		// lands on it.
		Group wrapper = wrappers.get(position);
		wrapper.addActor(window);
		PositionUtil.setCenter(window, 0, 0);
	}

	private void closeButton(Group group) {
		CloseButton btn = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				closeScene();
			}
		};

		// The close button is shrunk to three quarters of its scale, and tapping it closes the
		// whole scene.
		btn.setScale(btn.getScaleX() * 3 / 4f);
		group.addActor(btn);
		PositionUtil.setAnchor(btn, 18, 20, 20);
	}

	private void toRight() {
		// Clears the slot behind the current one, moves forward and fills the slot after the new
		// index. For example, from 3 it clears slot 2, moves to 4 and builds slot 5, then scrolls
		// one screen right.
		if (position < models.size - 1) {
			if (position > 0)
				wrappers.get(position - 1).clear();
	        position++;
	        this.setupWindow(position + 1);
	        scroll.setScrollX(scroll.getScrollX() + RootStage.GAME_WIDTH);
	        this.setVisibleArrows();
	    }
	}

	private void toLeft() {
		// Mirror of toRight: from 3 it clears slot 4, moves to 2, builds slot 1 and scrolls one
		// screen left.
		if (position > 0) {
			if (position < models.size - 1)
				wrappers.get(position + 1).clear();
	        position--;
	        this.setupWindow(position - 1);
	        scroll.setScrollX(scroll.getScrollX() - RootStage.GAME_WIDTH);
	        this.setVisibleArrows();
	    }
	}

	/**
	 * Both arrows are shown by default. The left one is hidden on the first index and the right
	 * one on the last, so a single model hides both.
	 */
	private void setVisibleArrows() {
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
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.DECO_PREVIEW);
	}
}
