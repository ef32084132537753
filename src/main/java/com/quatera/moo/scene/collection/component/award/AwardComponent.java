/*
 * Builds a paged grid of award cards, two rows by three columns per page, inside a horizontal
 * paging scroll pane with arrows at each side. The constructor numbers the cards in model order
 * and lays everything out at once; init does nothing. Each page is a Group placed in a horizontal
 * group, and dispose releases every card.
 */
package com.quatera.moo.scene.collection.component.award;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.PagingScrollPaneH;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public class AwardComponent extends AbstractComponent {
	private final RootStage rootStage;

	private final Array<AwardItem> items = new Array<AwardItem>();
	private PagingScrollPaneH scroll;
	private AtlasImage[] arrows;
	private int maxPage = 0;

	public static final float LEFT_CHARA_Y = 290f;
	private static final int SPACE = 30;
	private static final int ROW = 2;
	private static final int COLUMN = 3;

	public AwardComponent(RootStage rootStage, Array<AwardItemModel> models) {
		this.rootStage = rootStage;

		// Card numbers run from 1 in the order of the given list.
		int i = 1;
		for (AwardItemModel model : models) {
			this.items.add(new AwardItem(rootStage, model, i));
			i ++;
		}

		initComponent();
	}

	private void initComponent() {
		setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT - 158f);

		HorizontalGroup2 outerHg = new HorizontalGroup2();
		{
			Group g = new Group();
			int i = 0;
			float x = 0;
			float y = 0;
			// The scale first fits two rows to the height; for example, a height of 638 gives
			// 638/2/319 = 1.0. If three columns would then be wider than the component, the scale
			// fits three columns into the width minus 100.
			float itemScale = getHeight() / ROW / AwardItem.HEIGTH;
			if(AwardItem.WIDTH * itemScale * COLUMN > getWidth()) {
				itemScale = (getWidth() - 100) / COLUMN / AwardItem.WIDTH;
			}
			for (AwardItem item : items) {
				item.setScale(itemScale);

				// 改行
				if(i != 0 && i % COLUMN == 0) {
					y -= item.getHeight() * item.getScaleY();
					x = 0;
				}

				// ページ繰り替え時（ROW * COLUMN + n * ROW * COLUMNの要素のときに発動）
				if(i % (ROW*COLUMN) == 0) {
					maxPage ++;
					y   = 0;
					x   = 0;
					g   = new Group();
					g.setSize(item.getWidth() * item.getScaleX() * COLUMN, item.getHeight() * item.getScaleY() * ROW);
					outerHg.addActor(g);
				}
				g.addActor(item);
				PositionUtil.setAnchor(item, Align.topLeft, x, y);
				x += item.getWidth() * item.getScaleX();

				i++;
			}

			// At least one model is required, because the first card's scaled size sets the
			// margins.
			float itemWidth = items.get(0).getWidth() * items.get(0).getScaleX();
			float itemHeight = items.get(0).getHeight() * items.get(0).getScaleY();
			// The leftover width is split evenly as left and right padding, so a page's three
			// columns sit centred in the viewport.
			float pad = getWidth() - COLUMN * itemWidth;
			outerHg.padLeft(pad / 2);
			outerHg.padRight(pad / 2);
			outerHg.space(SPACE);
			outerHg.setSize(outerHg.getPrefWidth(), ROW * itemHeight);
			scroll = new PagingScrollPaneH(rootStage, outerHg, maxPage);
			scroll.setSize(getWidth(), getHeight());
			addActor(scroll);

			if (arrows != null) {
				arrows[0].remove();
				arrows[1].remove();
			}
			arrows = scroll.getAtlasImageArrows();
			addActor(arrows[0]);
			addActor(arrows[1]);
			// Each arrow is centred on the edge of the side margin by moving it half an arrow
			// width out from pad/2.
			PositionUtil.setAnchor(arrows[0], Align.left, pad / 2 - arrows[0].getWidth() * 0.5f, 0);
			PositionUtil.setCenter(scroll, 0, 0);
			PositionUtil.setAnchor(arrows[1], Align.right, -pad / 2 + arrows[0].getWidth() * 0.5f, 0);
		}
	}

	@Override
	public void init() {
	}

	@Override
	public void dispose() {
		for(AwardItem item:items){
			item.dispose();
		}
	}
}
