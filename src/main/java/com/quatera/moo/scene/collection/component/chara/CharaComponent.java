/*
 * Builds a paged character-collection view: one tappable CharaItem per model, laid out in grids of
 * 4 columns by 3 rows, with a larger LeftChara preview beside the grid. The constructor creates
 * the items first and then lays them out. The layout puts each page into a horizontally paging
 * scroll pane and scales the combined wrapper to fit the component. Tapping an item, or calling
 * changeLeftCharaById, swaps the preview through setLeftChara.
 */
package com.quatera.moo.scene.collection.component.chara;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup2;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.PagingScrollPaneH;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public class CharaComponent extends AbstractComponent {
	/**
	 * Holds the scroll pane and its two arrows; it is the first actor added to wrapper.
	 */
	private final Group rightGroup = new Group();
	private final Array<CharaItem> items = new Array<>();
	private PagingScrollPaneH scroll;
	private final RootStage rootStage;
	private final Array<CharaItemModel> models;
	/**
	 * Counted up during layout, one per started page; for example 13 items give 2 pages.
	 */
	private int maxPage = 0;
	private static final int SPACE = 30;
	private final HorizontalGroup2 wrapper = new HorizontalGroup2();
	public LeftChara leftChara;
	private AtlasImage[] arrows;

	static final int COLUMN = 4;
	static final int ROW = 3;
	static final int ITEMS_PER_PAGE = COLUMN * ROW;

	public CharaComponent(RootStage rootStage, Array<CharaItemModel> models) {
		this.rootStage = rootStage;
		this.models = models;
		// setupItems must run first, because initComponent lays out the items it creates.
		setupItems();
		initComponent();
	}

	/**
	 * The models must not be empty, because the first item and first model are read for sizes and
	 * the initial preview.
	 */
	private void initComponent() {
		setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT - 158.0f);

		HorizontalGroup2 hGroup = new HorizontalGroup2();
		Group g = new Group();
		int i = 0;
		float x = 0;
		float y = 0;
		for (CharaItem item : items) {
			// Every fourth item starts a new row one item-height lower. At i = 4, y drops by the
			// item height and x returns to 0.
			if (i != 0 && i % COLUMN == 0) {
				y -= item.getHeight();
				x = 0;
			}
			// At every twelfth item a new page group starts. This check runs after the row check,
			// so at i = 12 it resets the y that the row step had just lowered.
			if (i % ITEMS_PER_PAGE == 0) {
				maxPage++;
				y = 0;
				x = 0;
				g = new Group();
				g.setSize(item.getWidth() * COLUMN, item.getHeight() * ROW);
				hGroup.addActor(g);
			}
			g.addActor(item);
			PositionUtil.setAnchor(item, 10, x, y);
			x += item.getWidth();
			i++;
		}
		hGroup.setSize(hGroup.getPrefWidth(), items.get(0).getHeight() * ROW);
		hGroup.space(SPACE);

		scroll = new PagingScrollPaneH(rootStage, hGroup, maxPage);
		scroll.setSize(items.get(0).getWidth() * COLUMN, hGroup.getHeight());
		rightGroup.addActor(scroll);

		// Removes arrows from an earlier run before fetching the scroll pane's arrows again.
		if (arrows != null) {
			arrows[0].remove();
			arrows[1].remove();
		}
		arrows = scroll.getAtlasImageArrows();
		// The arrows are shown only when the models fill more than one page, but they are still
		// scaled and anchored so the width below counts them either way.
		if (models.size > ITEMS_PER_PAGE) {
			rightGroup.addActor(arrows[0]);
			rightGroup.addActor(arrows[1]);
		}
		// Dividing by 0.8 enlarges each arrow by 1.25 times.
		arrows[0].setScale(arrows[0].getScaleX() / 0.8f);
		arrows[1].setScale(arrows[1].getScaleX() / 0.8f);
		final float arrowWidth = arrows[0].getWidth() * arrows[0].getScaleX();

		rightGroup.setSize(scroll.getWidth() + arrowWidth * 2 + 40, scroll.getHeight());
		PositionUtil.setAnchor(arrows[0], 8, 10, 0);
		PositionUtil.setCenter(scroll, 0, 0);
		PositionUtil.setAnchor(arrows[1], 16, -10, 0);

		wrapper.reverse();
		wrapper.padLeft(20);
		wrapper.addActor(rightGroup);

		// Requires scroll to already exist, because setLeftChara sizes the preview from scroll's
		// height.
		setLeftChara(models.get(0));

		wrapper.setSize(wrapper.getPrefWidth(), wrapper.getPrefHeight());
		// Fits by height first and falls back to width if that overflows. For a 1000x500 component
		// and an 800x250 wrapper, the height scale of 2 gives 1600 > 1000, so the scale becomes
		// 1000/800 = 1.25.
		float scale = getHeight() / wrapper.getHeight();
		if(wrapper.getWidth() * scale > getWidth()) {
			scale = getWidth() / wrapper.getWidth();
		}
		wrapper.setScale(scale);
		addActor(wrapper);
		PositionUtil.setCenter(wrapper, 0, 0);
	}

	@Override
	public void init() {
	}

	@Override
	public void dispose() {
		for (CharaItem item : items) {
			item.dispose();
		}
		leftChara.dispose();
	}

	/**
	 * Disposes and removes any previous preview before building the new one. The new preview's
	 * current scale is then multiplied so its height matches the scroll pane.
	 */
	public void setLeftChara(CharaItemModel model) {
		if (leftChara != null) {
			leftChara.dispose();
			leftChara.remove();
		}

		leftChara = new LeftChara(rootStage, model);
		wrapper.addActor(leftChara);
		float scale = scroll.getHeight() / leftChara.getHeight();
		leftChara.setScale(leftChara.getScaleX() * scale);
	}

	private void setupItems() {
		int i = 0;
		for (CharaItemModel model : models) {
			CharaItem item = new CharaItem(rootStage, model, i, new CharaCallback() {
				@Override
				public void onCharaItemTapped(CharaItemModel model) {
					setLeftChara(model);
				}
			});
			items.add(item);
			i++;
		}
	}

	/**
	 * Uses the first model whose chara id matches; if none matches, the preview stays as it is.
	 */
	public void changeLeftCharaById(int charaId) {
		for (CharaItemModel model : models) {
			if (model.chara.id == charaId) {
				setLeftChara(model);
				break;
			}
		}
	}

	public interface CharaCallback {
		void onCharaItemTapped(CharaItemModel model);
	}
}
