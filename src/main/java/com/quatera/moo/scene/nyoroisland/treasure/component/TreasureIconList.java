/*
 * Abstract scrolling grid of all island treasures. init creates one TreasureIconComponent per
 * treasure from IslandTreasureHolder, keyed by treasure, each forwarding its clicks to onSelected.
 * It then builds the framed background and the scroll pane and lays out the grid through
 * updateIconList. It adds the up and down arrows only if the grid is taller than the pane.
 * updateIconList sorts by treasure number, fills rows of four and pads them with empty actors,
 * scales the grid to the pane width and records the order that getCurrentListOrder returns.
 * dispose disposes every cell.
 */
package com.quatera.moo.scene.nyoroisland.treasure.component;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.ScrollPaneV;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.IslandTreasure;
import com.quatera.moo.entity.staticdata.IslandTreasureHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

import java.util.Comparator;

/**
 * 宝アイコンのList
 * 宝アイコン自体とそのList表示に関するコンポーネントは
 * この中に内包される
 */
public abstract class TreasureIconList extends AbstractComponent {
	private final RootStage rootStage;

	private Group treasureList;
	/**
	 * Null until init; afterwards it holds the treasures in the displayed, number-sorted order.
	 */
	private Array<IslandTreasure> currentOrder;
	private ScrollPaneV scrollPaneV;
	/**
	 * Keyed by IslandTreasure through ObjectMap, so two treasures that are equal as keys would
	 * leave only the later one's cell.
	 */
	private final ObjectMap<IslandTreasure, TreasureIconComponent> treasureComponents;

	public TreasureIconList(final RootStage rootStage) {
		this.rootStage = rootStage;
		this.treasureComponents  = new ObjectMap<IslandTreasure, TreasureIconComponent>();
	}

	@Override
	public void init() {
		//アイランド宝の数だけTreasureIconを生成しTreasureIconListに表記
		for (IslandTreasure islandTreasure : IslandTreasureHolder.INSTANCE.findAll()) {
			// The anonymous subclass passes its own treasure, so each cell reports the treasure it
			// was built for.
			treasureComponents.put(islandTreasure, new TreasureIconComponent(rootStage, islandTreasure) {
				@Override
				protected void onClicked() {
					onSelected(this.islandTreasure);
				}
			});
		}

		final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.ICON_EDIT, TextureAtlas.class);
		final AtlasImage bg = new AtlasImage(atlas.findRegion("icon_window"));
		final float scale = 0.75f / TextureAtlasConstants.ICON_EDIT_SCALE;
		bg.setScale(scale);
		setSize(bg.getWidth() * scale, bg.getHeight() * scale);
		addActor(bg);
		PositionUtil.setCenter(bg, 0, 0);

		// TreasureIconListの外枠を作ってその中にTreasureIconを足すだけです
		treasureList = new Group();
		scrollPaneV = new ScrollPaneV(rootStage, treasureList);
		// The pane is 35 narrower and 25 shorter than the frame, and it is anchored 16 below the
		// top so it sits inside the border.
		float w = getWidth() - 35;
		float h = getHeight() - 25;
		scrollPaneV.setSize(w, h);
		addActor(scrollPaneV);
		PositionUtil.setAnchor(scrollPaneV, Align.top, 0, -16);

		// Must run after the pane is sized, because the grid's fill scale is taken from the pane
		// width.
		updateIconList();

		// treasureList holds the scaled grid height, so the arrows appear only when the content
		// overflows; this is decided once, at init.
		if (treasureList.getHeight() > scrollPaneV.getHeight()) {
			AtlasImage[] imgArray = scrollPaneV.getAtlasImageArrows();
			addActor(imgArray[0]);
			PositionUtil.setAnchor(imgArray[0], Align.top, 0, 0);
			addActor(imgArray[1]);
			PositionUtil.setAnchor(imgArray[1], Align.bottom, 0, 0);
			imgArray[0].setOrigin(Align.center);
			imgArray[1].setOrigin(Align.center);
		}
	}

	/**
	 * IslandTreasureListをScrollPane内のセンターに配置
	 * iconMatrixを生成するもう一層外側の枠をscrollPaneにセット
	 */
	private void updateIconList() {

		//整理のために一旦clear
		treasureList.clear();

		//宝の配列を生成後、宝番号でソート
		Array<IslandTreasure> islandTreasuresOrder = treasureComponents.keys().toArray();
		// Ascending by treasure_number, so the order does not depend on how the map iterates its
		// keys.
		islandTreasuresOrder.sort(new Comparator<IslandTreasure>() {
			@Override
			public int compare(final IslandTreasure o1, final IslandTreasure o2) {
				return o1.treasure_number < o2.treasure_number ? -1 : o1.treasure_number > o2.treasure_number ? 1 : 0;
			}
		});

		// For example, 10 treasures give 3 rows of 4, which is 12 slots, 2 of them placeholders.
		int rowCount = getRowCount();
		int columnCount = getColumnCount();
		VerticalGroup treasureIconMatrix = new VerticalGroup();

		//n☓4マトリックスを作成
		for (int row = 0; row < rowCount; row++) {
			HorizontalGroup horizontalGroup = new HorizontalGroup();
			for (int column = 0; column < columnCount; column++) {
				int number = row * columnCount + column;
				// Placeholders have a cell's size, so the last row is as wide as the others and
				// the grid's width stays at 4 cells.
				if (islandTreasuresOrder.size <= number) { //宝の個数以上なら空きを埋める
					Actor mock = new Actor();
					mock.setSize(TreasureIconComponent.WIDTH, TreasureIconComponent.HEIGHT);
					horizontalGroup.addActor(mock);
				} else {
					TreasureIconComponent treasureIconComponent = treasureComponents.get(islandTreasuresOrder.get(number));
					horizontalGroup.addActor(treasureIconComponent);
					// The background box shows only where both the row and the column are even,
					// for example at row 0 in columns 0 and 2.
					treasureIconComponent.setBgFillVisible(row % 2 == 0 && column % 2 == 0);
				}
			}
			horizontalGroup.pack();
			treasureIconMatrix.addActor(horizontalGroup);
		}

		treasureIconMatrix.pack();
		//横幅に合わせたスケール
		float fillScale = scrollPaneV.getWidth() / treasureIconMatrix.getWidth();
		treasureIconMatrix.setScale(fillScale);
		// The group's own size is unscaled, so it is multiplied by the scale to give treasureList
		// the size that is actually drawn.
		float w = treasureIconMatrix.getWidth() * fillScale;
		float h = treasureIconMatrix.getHeight() * fillScale;
		treasureList.setSize(w, h);
		treasureList.addActor(treasureIconMatrix);
		// h is the height the pane has to spare beyond the scaled grid, or 0 when the grid is
		// taller; for example, a pane 300 high and a grid 200 high give 100. It becomes the
		// vertical offset of the top anchor.
		h = Math.max(scrollPaneV.getHeight() - treasureList.getHeight(), 0);
		PositionUtil.setAnchor(treasureIconMatrix, Align.top, 0, h);
		PositionUtil.setAnchor(treasureList, Align.center, 0, 0);
		currentOrder = islandTreasuresOrder;
	}

	/**
	 * 行数
	 * @return 行数
	 */
	private int getRowCount() {
		int treasuresCount = treasureComponents.size;
		// Rounds up: 9 treasures give (8 / 4) + 1 = 3 rows, and an empty holder gives 0 rows
		// rather than 1.
		return treasuresCount == 0 ? 0 : ((treasuresCount - 1) / getColumnCount()) + 1;
	}

	/**
	 * 列数
	 * @return 列数
	 */
	private int getColumnCount() {
		return 4;
	}

	public Array<IslandTreasure> getCurrentListOrder() {
		return currentOrder;
	}

	/**
	 *　子要素のTreasureIconComponentをDispose
	 */
	@Override
	public void dispose() {
		super.dispose();
		// Every cell in the map is disposed, including any cell no longer attached to the grid.
		for (TreasureIconComponent treasureIconComponent : treasureComponents.values()) {
			treasureIconComponent.dispose();
		}
	}

	/**
	 * 宝のアイコンが選択された時に呼ばれる
	 *
	 * @param islandTreasure 選択された宝
	 */
	public abstract void onSelected(IslandTreasure islandTreasure);
}
