/*
 * Lays out reward cells in a scrolling grid five columns wide with three rows visible, and
 * provides timed actions that scroll that grid by whole pages. The constructor loads the shared
 * tile and edge regions first, because each RewardItem constructor reads them from this component,
 * and then builds one item per model in list order. init places the items into fixed-size row
 * groups stacked in a vertical group, wraps that group in a ScrollPaneV, and collects the items
 * whose model reports a new star. init must run before getScrollAction, getOnePageScrollAction or
 * getScroll are used, because scrollV stays null until then.
 */
package com.quatera.moo.scene.collection.component.reward;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup2;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.ScrollPaneV;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public class RewardComponent extends AbstractComponent {
    /**
     * One page equals COLUMN * ROW cells, which is exactly the viewport that init gives the scroll
     * pane.
     */
    static final int ITEMS_PER_PAGE = 15;
    static final int COLUMN = 5;
    static final int ROW = 3;
    private ScrollPaneV scrollV;
    private final Array<RewardItem> items = new Array<>();
    /**
     * Filled during init in grid order with the items whose model reports a new star; it stays
     * empty until init runs.
     */
    private final Array<RewardItem> animeItems = new Array<>();
    private final RootStage rootStage;
    private final Array<RewardItemModel> models;
    public final TextureAtlas.AtlasRegion baseRegion;
    public final TextureAtlas.AtlasRegion edgeRegion;

    RewardComponent(RootStage rootStage, Array<RewardItemModel> models) {
        this.rootStage = rootStage;
        this.models = models;
        TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        baseRegion = commonAtlas.findRegion("collection_icon_masu1");
        edgeRegion = commonAtlas.findRegion("collection_icon_masu2");

        for(RewardItemModel model : models) {
            RewardItem item = new RewardItem(rootStage, model, this);
            items.add(item);
        }
    }

    @Override
    public void init() {
        VerticalGroup2 outerVg = new VerticalGroup2();
        Group row = new Group();
        float x = 0, y = 0;
        int i = 0;
        for(RewardItem item : items) {
            // start a new row every COLUMN items
            if(i % COLUMN == 0) {
                y -= RewardItem.HEIGHT;
                x = 0;
                row = new Group();
                row.setSize(RewardItem.WIDTH * COLUMN, RewardItem.HEIGHT);
                outerVg.addActor(row);
            }
            row.addActor(item);
            // x grows by WIDTH for each item, so the k-th cell of a row (counting from 0) sits at
            // k * 181 inside its row group.
            PositionUtil.setAnchor(item, 8, x, 0);
            if(item.getModel().isNewStar()) {
                animeItems.add(item);
            }
            x += RewardItem.WIDTH;
            i++;
        }

        scrollV = new ScrollPaneV(rootStage, outerVg);
        // The viewport is 905 by 540, which shows exactly three rows of five cells.
        scrollV.setSize(RewardItem.WIDTH * COLUMN, RewardItem.HEIGHT * ROW);
        addActor(scrollV);
        setSize(scrollV.getWidth(), scrollV.getHeight());

        // The arrows are added only when the items do not fit on one page; 16 items make 4 rows,
        // which is more than the 3 shown.
        if(items.size > ITEMS_PER_PAGE) {
            AtlasImage[] arrows = scrollV.getAtlasImageArrows();
            addActor(arrows[0]);
            PositionUtil.setCenter(arrows[0], 0, scrollV.getHeight() / 2f);
            addActor(arrows[1]);
            PositionUtil.setCenter(arrows[1], 0, - scrollV.getHeight() / 2f);
        }
    }

    @Override
    public void dispose() {
        for(RewardItem item : items) {
            item.dispose();
        }
    }

    /**
     * Treats position as a 1-based index into construction order, so position 1 returns items[0];
     * it matches model.position only when the models were supplied sorted by position.
     */
    public RewardItem getItemWithPosition(int position) {
        return items.get(position - 1);
    }

    public Array<RewardItem> getAnimeItems() {
        return animeItems;
    }

    /**
     * Hides every item whose position differs from the one given and never makes any item visible
     * again, so a later call with another position leaves both items hidden.
     */
    public void setFilter(int position) {
        for(RewardItem item : items) {
            if(item.getPosition() != position) {
                item.setVisible(false);
            }
        }
    }

    public Action getScrollAction(RewardItem item) {
        // Integer division selects the page: position 15 gives (14)/15 = 0, and position 16 gives
        // 15/15 = 1, which scrolls down one viewport height.
        int page = (item.getPosition() - 1) / ITEMS_PER_PAGE;
        // The action waits 1 second, jumps to the page, then waits another second, so a sequence
        // that follows it starts only after the jump has settled.
        return Actions.sequence(
                Actions.delay(1f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        scrollV.setScrollY(scrollV.getHeight() * page);
                    }
                }),
                Actions.delay(1f)
        );
    }

    /**
     * Moves one viewport height further from the current scroll position, unlike getScrollAction,
     * which jumps to an absolute page.
     */
    public Action getOnePageScrollAction() {
        return Actions.sequence(
                Actions.delay(1f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        scrollV.setScrollY(scrollV.getScrollY() + scrollV.getHeight());
                    }
                }),
                Actions.delay(1f)
        );
    }

    public ScrollPaneV getScroll() {
        return scrollV;
    }
}
