/*
 * Lays out a paged grid of deco collection items, six columns by three rows per page, inside a
 * horizontally paging scroll pane with a left and a right arrow image. The constructor first
 * builds one item per model in model order, each forwarding taps to the scene's callback with its
 * index, then arranges them page by page. Sizes are read from the first item, so the model array
 * needs at least one entry.
 */
package com.quatera.moo.scene.collection.component.deco;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup2;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.PagingScrollPaneH;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.collection.CollectionScene;

public class DecoComponent extends AbstractComponent {
	static final int ROW = 3;
	static final int COLUMN = 6;

	private static final int SPACE = 30;
	/**
	 * Items per page, 3 × 6 = 18; DecoItemModel.isBgFill also uses it to find an item's slot on
	 * its page.
	 */
	static final int ITEMS_PER_PAGE = ROW * COLUMN;

	private final RootStage rootStage;
	private final Array<DecoItem> items = new Array<DecoItem>();

	private AtlasImage[] arrows;
	private PagingScrollPaneH scroll;

	private int maxPage = 0;

	public interface DecoItemCallback extends CollectionScene.CollectionCallback {
		@Override
		void onDecoItemTapped(int position);
	}

	public DecoComponent(RootStage rootStage, Array<DecoItemModel> models, final CollectionScene.CollectionCallback callback) {
		this.rootStage = rootStage;
		this.setupItems(models, callback);

		this.initComponent();
	}

	private void initComponent() {
		this.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT - 158);
		final HorizontalGroup2 outerHg = new HorizontalGroup2();
		Group g = new Group();

		int i = 0;
		float x = 0;
		float y = 0;

		// NOTE 拡縮
		float itemScale = getHeight() / 3 / 215;
		if ((DecoItem.WIDTH * itemScale) * 6 > getWidth()) {
			itemScale = (getWidth() - 200) / COLUMN / DecoItem.WIDTH;
		}

		for (DecoItem item : items) {
			item.setScale(itemScale);

			// 1ページ1行目以外の時の処理
			if (i != 0 && i % COLUMN == 0) {
				y -= (item.getHeight() * item.getScaleY());
				x = 0;

			}

			// This runs after the row step, so on a page's first item (index 0, 18, 36…) it undoes
			// that row drop: x and y go back to zero and a new page group is added. maxPage ends
			// as the page count, e.g. 19 items give 2.
			if (i % ITEMS_PER_PAGE == 0) {
				maxPage++;
				y = 0;
				x = 0;
				g = new Group();
				g.setSize((item.getWidth() * item.getScaleX()) * COLUMN, (item.getHeight() * item.getScaleY()) * 3);
				outerHg.addActor(g);
			}

			g.addActor(item);
			PositionUtil.setAnchor(item, 10, x, y);

			x = x + (item.getWidth() * item.getScaleX());
			i++;
		}

		final float itemWidth = (items.get(0)).getWidth() * (items.get(0)).getScaleX();
		final float itemHeight = (items.get(0)).getHeight() * (items.get(0)).getScaleY();
		// Width left over beside the six columns, split evenly into left and right padding; the
		// arrows are placed inside this margin.
		final float pad = getWidth() - (COLUMN * itemWidth);

		outerHg.padLeft(pad / 2);
		outerHg.padRight(pad / 2);
		outerHg.space(SPACE);
		outerHg.setSize(outerHg.getPrefWidth(), 3 * itemHeight);

		scroll = new PagingScrollPaneH(rootStage, outerHg, maxPage);
		scroll.setSize(getWidth(), getHeight());
		addActor(scroll);

		if (arrows != null) {
			arrows[0].remove();
			arrows[1].remove();
		}
		arrows = scroll.getAtlasImageArrows();
		// The arrows are shrunk to 80%, and the same factor is used below to offset each one
		// outward from the grid's edge.
		arrows[0].setScale(arrows[0].getScaleX() * 0.8f);
		arrows[1].setScale(arrows[1].getScaleX() * 0.8f);

		addActor(arrows[0]);
		addActor(arrows[1]);

		PositionUtil.setAnchor(arrows[0], 8, (pad / 2) - (arrows[0].getWidth() * 0.8f), 0);
		PositionUtil.setCenter(scroll, 0, 0);
		PositionUtil.setAnchor(arrows[1], 16, -(pad / 2) + (arrows[0].getWidth() * 0.8f), 0);

	}

	@Override
	public void init() {

	}

	@Override
	public void dispose() {
		for (DecoItem item : items) {
			item.dispose();
		}
	}

	private void setupItems(Array<DecoItemModel> models, final CollectionScene.CollectionCallback callback) {
		int i = 0;
		for (DecoItemModel model : models) {
			DecoItem item = new DecoItem(rootStage, model, i, new DecoItemCallback() {
				@Override
				public void onDecoItemTapped(int position) {
					callback.onDecoItemTapped(position);
				}
			});
			i++;
			items.add(item);
		}
	}
}
