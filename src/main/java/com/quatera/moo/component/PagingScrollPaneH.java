/*
 * Horizontal scroll pane that snaps to whole pages. A drag listener moves the pane with the
 * finger. On release it moves one page forward or back when the drag covered at least a tenth of
 * the pane width, then snaps to that page's scroll percentage. The current page and its scroll
 * origin live in the listener, and setPage and later touches clamp the page to maxPage, which can
 * change after construction.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.quatera.moo.framework.RootStage;

public class PagingScrollPaneH extends ScrollPaneH {

    private PagingScrollPaneHDragListener scrollController;
    private int maxPage;

    public PagingScrollPaneH(RootStage root, Actor widget, int maxPage) {
        super(root, widget);
        this.maxPage = maxPage;
        // Flick scrolling is turned off so the listener alone decides where the pane settles.
        setFlickScroll(false);
        scrollController = new PagingScrollPaneHDragListener(this);
        addListener(scrollController);
    }

    public int getMaxPage() {
        return maxPage;
    }

    public void setMaxPage(int maxPage) {
        this.maxPage = maxPage;
    }

    public void setPage(int page) {
        this.scrollController.updatePage(page);
    }

    private static class PagingScrollPaneHDragListener extends DragListener {

        private float downX;
        /**
         * Scroll position of the current page, the base each drag offset is added to.
         */
        private float scrollX = 0;
        private int page = 0;
        private PagingScrollPaneH scroll;

        public PagingScrollPaneHDragListener(PagingScrollPaneH scroll) {
            this.scroll = scroll;
        }

        @Override public boolean touchDown(final InputEvent event, final float x, final float y, final int pointer
                , final int button) {
            downX = x;
            int currentMaxPage = scroll.getMaxPage();
            // If maxPage has shrunk since the last snap, the page is pulled back to the last one
            // and the pane scrolled fully right.
            if (this.page > (currentMaxPage - 1)) {
                this.page = (currentMaxPage - 1);
                this.scroll.setScrollPercentX(1);
                scrollX = scroll.getScrollX();
            }
            return super.touchDown(event, x, y, pointer, button);
        }

        @Override public void drag(final InputEvent event, final float x, final float y, final int pointer) {
            // Moving the finger left (smaller x) scrolls right by the same distance.
            float diff = downX - x;
            scroll.setScrollX(scrollX + diff);
        }

        @Override public void touchUp(final InputEvent event, final float x, final float y, final int pointer
                , final int button) {
            float downUpDiff = downX - x;
            // e.g. with a width of 600 the threshold is 60: releasing 80 left of the press goes
            // forward, 40 stays on the page, 70 right goes back.
            if (downUpDiff >= (scroll.getWidth() / 10f)) {
                page++;
            } else if (downUpDiff <= -(scroll.getWidth() / 10f)) {
                page--;
            }
            updatePage(page);
            super.touchUp(event, x, y, pointer, button);
        }

        public void updatePage(final int newPage) {
            int currentMaxPage = scroll.getMaxPage();
            // With 5 pages, page 2 maps to 2/4 = 0.5 of the scroll range; a single page uses 0 so
            // there is no division by zero.
            page = MathUtils.clamp(newPage, 0, currentMaxPage - 1);
            if (currentMaxPage == 1) {
                scroll.setScrollPercentX(0);
            } else {
                scroll.setScrollPercentX((float) page / (currentMaxPage - 1));
            }
            // Stored so the next drag starts from the snapped page's position.
            scrollX = scroll.getScrollX();
        }
    }
}
