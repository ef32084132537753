/*
 * A horizontal-only scroll pane whose knob is drawn from the common atlas with a drop shadow. It
 * can also show bobbing arrow icons that hide at the ends of the scroll range. The arrows are
 * built lazily once and cached: addArrows places them in the pane's parent, removeArrows detaches
 * them, and replaceTo moves them to a replacement pane in the same slot. The pane must already
 * have a parent before addArrows or replaceTo is called.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

public class ScrollPaneH extends ScrollPane {

	private final RootStage root;
	private final Sprite sprite;
	private Image[] arrows;
	private AtlasImage[] arrows2;

	/**
	 * 横スクロールスクロールをセットアップします
	 * @param root
	 * @param list
	 */
	public ScrollPaneH(RootStage root, Actor list) {
		super(list);
		this.root = root;
		// Horizontal scrolling stays enabled and vertical scrolling is disabled; the bars are
		// drawn over the content and fade out over 1 s after a 0.2 s delay.
		setScrollingDisabled(false, true);
		setFadeScrollBars(true);
		setScrollBarPositions(false, true);
		setScrollbarsOnTop(true);
		setVariableSizeKnobs(false);
		setupFadeScrollBars(1f, 0.2f);

		final ScrollPane.ScrollPaneStyle style = new ScrollPane.ScrollPaneStyle();
		final TextureAtlas atlas = root.assetManager.get("image/common.txt", TextureAtlas.class);
		final TextureAtlas.AtlasRegion region = atlas.findRegion("common_bar_scroll");
		sprite = new Sprite(region);
		// The knob sprite is the region at 77%; with fixed-size knobs and getMinWidth returning
		// this width, the knob keeps that size whatever the content width.
		final float scale = 0.77f;
		sprite.setSize(region.getRegionWidth() * scale, region.getRegionHeight() * scale);
		style.hScrollKnob = new BaseDrawable() {
			@Override public float getMinWidth() {
				return sprite.getWidth();
			}

			// Draws the sprite twice: first a black copy at 0.6 alpha, multiplied by the batch
			// colour and offset by (3, -2) as a shadow, then the sprite itself in the batch colour
			// at the knob position.
			@Override public void draw(final Batch batch, final float x, final float y, final float width, final float height) {
				final Color color = batch.getColor();

				/* 灰色の影 */
				sprite.setColor(new Color(0, 0, 0, 0.6f).mul(color));
				sprite.setPosition(x + 3, y - 2);
				sprite.draw(batch);

				/* 本体 */
				sprite.setColor(color);
				sprite.setPosition(x, y);
				sprite.draw(batch);
			}
		};
		setStyle(style);
	}
	
	/**
	 * <p>AtlasImageに移行</p>
	 */
	@Deprecated
	public Image[] getArrows() {
		// Built once and cached, so later calls return the same two images.
		if (arrows != null) {
			return arrows;
		}

		arrows = new Image[2];
		final TextureAtlas atlas = root.assetManager.get("image/common.txt", TextureAtlas.class);
		final TextureAtlas.AtlasRegion region = atlas.findRegion("common_icon_scroll");

		arrows[0] = new Image(region) {
			@Override public void act(final float delta) {
				super.act(delta);
				final float percent = getScrollPercentX();
				// The left arrow hides at the start of the range, and it also hides when the
				// percentage is NaN.
				if (percent == 0 || Float.isNaN(percent)) {
					setVisible(false);
				} else {
					setVisible(true);
				}
			}

			@Override public void draw(final Batch e, final float parentAlpha) {
				ShadowUtils.drawShadow(this, e, parentAlpha, 0.55f, 2, -2);
				super.draw(e, parentAlpha);
			}
		};
		arrows[0].setSize(arrows[0].getWidth() * 0.8f, arrows[0].getHeight() * 0.8f);
		// Bobs 8 units right and back each second with pow2 easing; the right arrow runs the
		// mirror motion.
		arrows[0].addAction(Actions.forever(Actions.sequence(Actions.moveBy(8, 0, 0.5f, Interpolation.pow2), Actions.moveBy(-8, 0, 0.5f, Interpolation.pow2))));

		// Flipping a copy leaves the atlas's own common_icon_scroll region unflipped for its other
		// users.
		final TextureAtlas.AtlasRegion flippedRegion = new TextureAtlas.AtlasRegion(region);
		flippedRegion.flip(true, false);
		arrows[1] = new Image(flippedRegion) {
			@Override public void act(final float delta) {
				super.act(delta);
				final float percent = getScrollPercentX();
				if (percent == 1 || Float.isNaN(percent)) {
					setVisible(false);
				} else {
					setVisible(true);
				}
			}

			@Override public void draw(final Batch e, final float parentAlpha) {
				ShadowUtils.drawShadow(this, e, parentAlpha, 0.55f, 2, -2);
				super.draw(e, parentAlpha);
			}
		};
		arrows[1].setSize(arrows[1].getWidth() * 0.8f, arrows[1].getHeight() * 0.8f);
		arrows[1].addAction(Actions.forever(Actions.sequence(Actions.moveBy(-8, 0, 0.5f, Interpolation.pow2), Actions.moveBy(8, 0, 0.5f, Interpolation.pow2))));

		return arrows;
	}
	
	/**
	 * The AtlasImage counterpart of getArrows; it scales with setScale(0.8) instead of resizing
	 * and is likewise created once and cached.
	 */
	public AtlasImage[] getAtlasImageArrows() {
		if (arrows2 != null) {
			return arrows2;
		}

		arrows2 = new AtlasImage[2];
		final float scale = 0.8f;
		final TextureAtlas atlas = root.assetManager.get("image/common.txt", TextureAtlas.class);
		final TextureAtlas.AtlasRegion region = atlas.findRegion("common_icon_scroll");

		arrows2[0] = new AtlasImage(region) {
			@Override public void act(final float delta) {
				super.act(delta);
				final float percent = getScrollPercentX();
				if (percent == 0 || Float.isNaN(percent)) {
					setVisible(false);
				} else {
					setVisible(true);
				}
			}

			@Override public void draw(final Batch e, final float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite ,e, parentAlpha, 0.55f, 2, -2);
				super.draw(e, parentAlpha);
			}
		};
		arrows2[0].setScale(scale);
		arrows2[0].addAction(Actions.forever(Actions.sequence(Actions.moveBy(8, 0, 0.5f, Interpolation.pow2), Actions.moveBy(-8, 0, 0.5f, Interpolation.pow2))));

		final TextureAtlas.AtlasRegion flippedRegion = new TextureAtlas.AtlasRegion(region);
		flippedRegion.flip(true, false);
		arrows2[1] = new AtlasImage(flippedRegion) {
			@Override public void act(final float delta) {
				super.act(delta);
				final float percent = getScrollPercentX();
				// The right arrow hides once the pane is scrolled fully to the end (percent 1) or
				// the percentage is NaN.
				if (percent == 1 || Float.isNaN(percent)) {
					setVisible(false);
				} else {
					setVisible(true);
				}
			}

			@Override public void draw(final Batch e, final float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, e, parentAlpha, 0.55f, 2, -2);
				super.draw(e, parentAlpha);
			}
		};
		arrows2[1].setScale(scale);
		arrows2[1].addAction(Actions.forever(Actions.sequence(Actions.moveBy(-8, 0, 0.5f, Interpolation.pow2), Actions.moveBy(8, 0, 0.5f, Interpolation.pow2))));

		return arrows2;
	}

	/**
	 * スクロール用の矢印アイコンを登録します。
	 * 基本的にこのメソッドを実行すれば、矢印アイコンは適切な場所に配置されます。
	 */
	public void addArrows() {
		// The arrows go into the pane's parent rather than the pane itself, so they sit over it
		// and do not scroll with the content.
		final Group scrollLayer = getParent();
		final AtlasImage[] a = getAtlasImageArrows();
		scrollLayer.addActor(a[0]);
		scrollLayer.addActor(a[1]);

		PositionUtil.setAnchor(a[0], 8, 5, 0);
		PositionUtil.setAnchor(a[1], 16, -5, 0);
	}

	/**
	 * If addArrows has not run yet, this builds the arrows only to detach them; remove() on an
	 * actor with no parent does nothing.
	 */
	public void removeArrows() {
		final AtlasImage[] a = getAtlasImageArrows();
		a[0].remove();
		a[1].remove();
	}

	/**
	 * 新しいScrollPaneHに差し替えます。 矢印アイコンはこのインスタンスから削除され、新しいScrollPaneHに配置されます。
	 *
	 * @param newScroll
	 * @return newScroll
	 */
	public ScrollPaneH replaceTo(final ScrollPaneH newScroll) {
		// The order matters: the arrows are detached first, then newScroll takes this pane's place
		// in the parent's child order, and only then can newScroll.addArrows find that parent.
		removeArrows();
		final Group scrollLayer = getParent();
		scrollLayer.addActorBefore(this, newScroll);
		remove();
		newScroll.addArrows();
		return newScroll;
	}
}
