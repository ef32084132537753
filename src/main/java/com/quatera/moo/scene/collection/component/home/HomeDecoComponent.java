/*
 * Lays out one HomeDecoItem per model in a paged grid of six columns by three rows, and puts the
 * pages in a horizontally paging scroll pane with two arrows. The constructor builds the items
 * first, numbering them in model order, and then sizes the component and places them. That index
 * is passed to each item's tap callback and its checkered background. If there are no models, no
 * scroll pane or arrows are created.
 */
package com.quatera.moo.scene.collection.component.home;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup2;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.PagingScrollPaneH;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.collection.CollectionScene;

public class HomeDecoComponent extends AbstractComponent {
	private final RootStage rootStage;
	private final Array<HomeDecoItem> items = new Array<>();
	private AtlasImage[] arrows;
	private PagingScrollPaneH scroll;
	final static int COLUMN = 6;
	final static int ROW = 3;
	/**
	 * Holds 18 items per page, so 19 models fill two pages.
	 */
	final static int ITEMS_PER_PAGE = COLUMN * ROW;
	private int maxPage = 0;
	private final static int SPACE = 30;

	public HomeDecoComponent(RootStage rootStage, final Array<HomeDecoItemModel> models, final CollectionScene.CollectionCallback callback) {
		this.rootStage = rootStage;
		setupItems(models, callback);
		initComponent();
	}

	private void initComponent() {
		this.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT - 158);

		HorizontalGroup2 outerHg = new HorizontalGroup2();

		int i = 0;
		float x = 0;
		float y = 0;
		Group g = new Group();

		// Fits three rows into the height and falls back to fitting the width when six columns
		// would overflow; e.g. a height of 645 gives 645/3/215 = 1.0, and with a width of 1000 the
		// 1092 px of columns overflow, so the scale becomes 800/6/182 ≈ 0.73.
		float itemScale = getHeight() / ROW / HomeDecoItem.HEIGHT;
		if (COLUMN * HomeDecoItem.WIDTH * itemScale > getWidth()) {
			itemScale = (getWidth() - 200) / COLUMN / HomeDecoItem.WIDTH;
		}
		for (HomeDecoItem item : items) {
			item.setScale(itemScale);
			if (i != 0) {
				// Every sixth item starts a new row one scaled item height lower, at x = 0.
				if (i % COLUMN == 0) {
					y -= item.getHeight() * item.getScaleY();
					x = 0;
				}
			}
			// This runs after the row break, so on the first item of a page it undoes the lowered
			// y; maxPage ends as the page count.
			if (i % ITEMS_PER_PAGE == 0) {
				maxPage++;
				y = 0;
				x = 0;
				g = new Group();
				g.setSize(item.getWidth() * item.getScaleX() * COLUMN, item.getHeight() * item.getScaleY() * ROW);
				outerHg.addActor(g);
			}

			g.addActor(item);
			PositionUtil.setAnchor(item, 10, x, y);
			x += item.getWidth() * item.getScaleX();
			i++;
		}

		//HGにActor追加が終わってからしかサイズが取れないみたいなので、サイズはここで
		if (items.size > 0) {
			float itemWidth = items.get(0).getWidth() * items.get(0).getScaleX();
			float itemHeight = items.get(0).getHeight() * items.get(0).getScaleY();

			// The leftover width is split evenly on both sides, so each page's grid sits centred
			// in the component.
			float pad = getWidth() - COLUMN * itemWidth;
			outerHg.padLeft(pad / 2);
			outerHg.padRight(pad / 2);
			outerHg.space(SPACE);
			outerHg.setSize(outerHg.getPrefWidth(), ROW * itemHeight);

			scroll = new PagingScrollPaneH(rootStage, outerHg, maxPage);
			scroll.setSize(this.getWidth(), this.getHeight());
			this.addActor(scroll);

			if (arrows != null) {
				arrows[0].remove();
				arrows[1].remove();
			}
			// The pane's own arrows are re-parented onto this component so they can sit in the
			// side padding rather than scroll with the content.
			arrows = scroll.getAtlasImageArrows();
			arrows[0].setScale(arrows[0].getScaleX() * 0.8f);
			arrows[1].setScale(arrows[1].getScaleX() * 0.8f);

			this.addActor(arrows[0]);
			this.addActor(arrows[1]);

			// Both offsets use the first arrow's width at 0.8 scale, which places each arrow just
			// inside its side of the padding, next to the grid.
			PositionUtil.setAnchor(arrows[0], 8, pad / 2 - arrows[0].getWidth() * 0.8f, 0);
			PositionUtil.setAnchor(arrows[1], 16, -pad / 2 + arrows[0].getWidth() * 0.8f, 0);
			PositionUtil.setCenter(scroll, 0, 0);
		}
	}

	@Override
	public void init() {
	}

	@Override
	public void dispose() {
		for(HomeDecoItem i : items) i.dispose();
	}

	/**
	 * Each item gets its zero-based index in model order, and the wrapper forwards that index to
	 * the scene callback unchanged.
	 */
	private void setupItems(final Array<HomeDecoItemModel> models, CollectionScene.CollectionCallback callback) {
		int i = 0;
		for (final HomeDecoItemModel model : models) {
			HomeDecoItem item = new HomeDecoItem(rootStage, model, i, new HomeDecoItemCallback() {
				@Override
				public void onDecoItemTapped(int position) {
					callback.onDecoItemTapped(position);
				}
			});
			i++;
			items.add(item);
		}
	}

	public interface HomeDecoItemCallback extends CollectionScene.CollectionCallback {
		void onDecoItemTapped(int position);
	}
}
