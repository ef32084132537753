/*
 * Lays out ExchangeDecoComponent tiles in pages of a 6-column by 3-row grid inside a horizontal
 * paging scroll pane, with left and right arrows. The constructor fixes the width and computes one
 * scale for all tiles, so that a page fits both the height and the width that remains after the
 * arrow space. setupDecoListWith then builds the pages and the scroll pane, and sets alternating
 * background fills that act as dividers. update forwards to each tile.
 */
package com.quatera.moo.scene.purchase.spticket.exchange;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup2;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.PagingScrollPaneH;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public class ExchangeDecoList extends AbstractComponent {
	private final RootStage rootStage;
	/**
	 * This one scale is applied to every page's grid and also sets the side padding in
	 * initDecoMatrix.
	 */
	private final float decoScale;
	private PagingScrollPaneH scroll;
	private AtlasImage[] arrows;
	private Array<ExchangeDecoComponent> decoComponents;

	public ExchangeDecoList(RootStage rootStage, float width) {
		this.rootStage = rootStage;
		setSize(width, HEIGHT);
		this.decoScale = calcDecoScale(width - LEFT_RIGHT_ARROW_SPACE); // 矢印が左右に入るスペースも考慮
	}

	private static final int COLUMN = 6;
	private static final int ROW = 3;
	private static final float HEIGHT = RootStage.GAME_HEIGHT - 158;
	private static final float LEFT_RIGHT_ARROW_SPACE = 30f;

	/**
	 * Starts with the scale that fits three rows into HEIGHT, then shrinks it if six columns at
	 * that scale would be wider than the given width. For example, with HEIGHT 651 the height
	 * scale is 651/3/217 = 1.0, and six columns need 1104 px. For a width of 900 the scale becomes
	 * 900/6/184 ≈ 0.815.
	 */
	private static float calcDecoScale(float width) {
		float heightFitScale = HEIGHT / ROW / ExchangeDecoComponent.HEIGHT;
		if (ExchangeDecoComponent.WIDTH * heightFitScale * COLUMN > width) {
			heightFitScale = width / COLUMN / ExchangeDecoComponent.WIDTH;
		}
		return heightFitScale;
	}

	@Override
	public void init() {
	}

	public Array<ExchangeDecoComponent> getDecoComponents() {
		return decoComponents;
	}

	public void setupDecoListWith(Array<ExchangeDecoComponent> decoComponents) {
		this.decoComponents = decoComponents;
		initDecoMatrix();

		// 背景で区切り線を表現するので、どのデコのところで色塗りするかを決める
		int i = 0;
		for (ExchangeDecoComponent decoComponent : decoComponents) {
			decoComponent.setFillBackground(shouldFillBackgroundOfComponent(i++));
		}
	}

	private void initDecoMatrix() {
		HorizontalGroup2 horizontalGroup = new HorizontalGroup2();
		horizontalGroup.space(38);

		// Pads each side so one scaled page is centered in the scroll area. For width 1000 and
		// scale 0.8: (970/2) − (184×6×0.8/2) = 485 − 441.6 = 43.4.
		float padLeftRight = (getWidth() - LEFT_RIGHT_ARROW_SPACE) / 2 - ExchangeDecoComponent.WIDTH * COLUMN * decoScale / 2;
		horizontalGroup.padLeft(padLeftRight);
		horizontalGroup.padRight(padLeftRight);

		int maxPage = calcMaxPage();
		for (int page = 0; page < maxPage; ++page) {
			horizontalGroup.addActor(createDecoMatrix(page));
		}
		horizontalGroup.pack();

		scroll = new PagingScrollPaneH(rootStage, horizontalGroup, maxPage);
		// Removes the arrows added by an earlier call before the new pane's arrows are added.
		if(this.arrows != null) {
			this.arrows[0].remove();
			this.arrows[1].remove();
		}
		arrows = scroll.getAtlasImageArrows();
		// Shrinks each arrow to 80% of its current scale.
		arrows[0].setScale(arrows[0].getScaleX() * 0.8f);
		arrows[1].setScale(arrows[1].getScaleX() * 0.8f);
		scroll.setSize(getWidth() - LEFT_RIGHT_ARROW_SPACE, getHeight());
		addActor(scroll);
		addActor(arrows[0]);
		addActor(arrows[1]);
		PositionUtil.setAnchor(scroll, Align.center, 0, 0);
		PositionUtil.setAnchor(arrows[0], Align.left, 8, 0);
		// Moves the right arrow further inward by the device's sensor-housing offset.
		PositionUtil.setAnchor(arrows[1], Align.right, -8 - PositionUtil.IPhoneX.getSensorHousingOffset(), 0);
	}

	private int calcMaxPage() {
		// Ceiling division by 18 (ROW × COLUMN). For example, 18 tiles give 1 page, 19 give 2, and
		// 0 tiles still give 1.
		return Math.max(1, (decoComponents.size + 17) / 18); // 最小1ページは保証する
	}

	private Actor createDecoMatrix(int page) {
		return createDecoMatrix(page * ROW * COLUMN, ROW, COLUMN);
	}

	private Actor createDecoMatrix(int first, int row, int column) {
		VerticalGroup2 verticalGroup = new VerticalGroup2();
		// A negative spacing overlaps neighboring tiles by 2 px, horizontally and vertically.
		verticalGroup.space(-2);

		for (int i = 0; i < row; i++) {
			HorizontalGroup2 horizontalGroup = new HorizontalGroup2();
			horizontalGroup.space(-2);
			for (int j = 0; j < column; j++) {
				int base = first + i * column;
				int index = base + j;
				// Slots beyond the last tile get an invisible actor of tile size, so a partial
				// last page keeps its grid shape.
				if (index >= decoComponents.size) {
					// 空きマスにはダミーを置いてレイアウトを保つ
					Actor dummyActor = new Actor();
					dummyActor.setSize(ExchangeDecoComponent.WIDTH, ExchangeDecoComponent.HEIGHT);
					horizontalGroup.addActor(dummyActor);
				} else {
					ExchangeDecoComponent decoComponent = decoComponents.get(index);
					horizontalGroup.addActor(decoComponent);
				}
			}
			verticalGroup.addActor(horizontalGroup);
		}

		verticalGroup.setScale(decoScale);
		verticalGroup.setOrigin(Align.center);

		Group group = new Group();
		// The scale changes how the grid is drawn, not the size it reports, so the wrapper is
		// given the scaled size explicitly for the horizontal group to lay out.
		group.setSize(ExchangeDecoComponent.WIDTH * column * decoScale, ExchangeDecoComponent.HEIGHT * row * decoScale);
		group.addActor(verticalGroup);
		PositionUtil.setAnchor(verticalGroup, Align.top, 0, 0);

		return group;
	}

	/**
	 * Uses the position within the page, so the pattern restarts on each page. With an even
	 * COLUMN, i % 2 is the column parity, which gives a checkerboard. Index 1 (row 0, column 1) is
	 * filled; index 6 (row 1, column 0) is filled; index 7 is not.
	 */
	private static boolean shouldFillBackgroundOfComponent(int index) {
		int i = index % (ROW * COLUMN);
		int row = i / COLUMN;
		return row % 2 != i % 2;
	}

	@Override
	public void dispose() {
	}

	public void update() {
		// Requires setupDecoListWith to have been called first, because decoComponents starts out
		// null.
		for (ExchangeDecoComponent decoComponent : decoComponents) {
			decoComponent.update();
		}
	}

}
