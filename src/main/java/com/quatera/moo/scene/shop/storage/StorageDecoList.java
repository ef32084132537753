/*
 * Lays out storage cells in pages of 6 columns by 3 rows inside a horizontally paging scroll pane
 * with left and right arrows. The constructor derives one scale so that a page fits both the list
 * height and the width left after the arrow space. setupDecoListWith then rebuilds the pages,
 * replacing any earlier scroll pane and arrows, and gives the cells a checkerboard of filled
 * backgrounds. showPageOf needs setupDecoListWith to have run first, since the scroll pane and the
 * cell array are only set there.
 */
package com.quatera.moo.scene.shop.storage;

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

public class StorageDecoList extends AbstractComponent {

    private static final int COLUMN = 6;
    private static final int ROW = 3;
    private static final float HEIGHT = RootStage.GAME_HEIGHT - 158;
    private static final float LEFT_RIGHT_ARROW_SPACE = 30;
    private final RootStage rootStage;
    private final float decoScale;
    private AtlasImage[] arrows;
    private PagingScrollPaneH scroll;
    private Array<StorageDecoComponent> decoComponents;

    public StorageDecoList(final RootStage rootStage, final float width) {
        this.rootStage = rootStage;
        setSize(width, HEIGHT);
        this.decoScale = calcDecoScale(width - LEFT_RIGHT_ARROW_SPACE);
    }

    /**
     * Starts from the scale that fits three cell rows into the height. If six columns at that
     * scale are too wide, it fits the columns to the width instead. For example, if the height
     * gave a scale of 1.0, six columns would need 1104 pixels, so with a width of 1000 the scale
     * becomes 1000 / 6 / 184, about 0.906.
     */
    private static float calcDecoScale(final float width) {
        float heightFitScale = (HEIGHT / StorageDecoList.ROW) / StorageDecoComponent.HEIGHT;
        if (StorageDecoComponent.WIDTH * heightFitScale * StorageDecoList.COLUMN > width) {
            heightFitScale = (width / StorageDecoList.COLUMN) / StorageDecoComponent.WIDTH;
        }
        return heightFitScale;
    }

    @Override
    public void init() {
    }

    /**
     * Null until setupDecoListWith has been called.
     */
    public Array<StorageDecoComponent> getDecoComponents() {
        return decoComponents;
    }

    public void setupDecoListWith(Array<StorageDecoComponent> decoComponents) {
        this.decoComponents = decoComponents;
        initDecoMatrix();
        int i = 0;
        for (final StorageDecoComponent decoComponent : decoComponents) {
            decoComponent.setFillBackground(shouldFillBackgroundOfComponent(i++));
        }
    }

    private void initDecoMatrix() {
        final HorizontalGroup2 horizontalGroup = new HorizontalGroup2();
        // The 38 pixel spacing separates pages, while the padding computed next centers one page
        // of scaled cells within the scroll width.
        horizontalGroup.space(38);
        // 矢印の分(LEFT_RIGHT_ARROW_SPACE)をセンタリングのために補填する
        final float padLeftRight = (getWidth() - LEFT_RIGHT_ARROW_SPACE) / 2.f
                - (StorageDecoComponent.WIDTH * COLUMN * decoScale) / 2;
        horizontalGroup.padLeft(padLeftRight);
        horizontalGroup.padRight(padLeftRight);
        int maxPage = calcMaxPage();
        for (int page = 0; page < maxPage; ++page) {
            horizontalGroup.addActor(createDecoMatrix(page));
        }
        horizontalGroup.pack();
        // A repeated setup removes the previous scroll pane and arrows before adding new ones, so
        // they do not stack.
        if (scroll != null) {
            scroll.remove();
        }
        scroll = new PagingScrollPaneH(rootStage, horizontalGroup, maxPage);
        if (arrows != null) {
            arrows[0].remove();
            arrows[1].remove();
        }
        arrows = scroll.getAtlasImageArrows();
        // Shrinks each arrow to 80 percent of the scale it came with.
        arrows[0].setScale(arrows[0].getScaleX() * 0.8f);
        arrows[1].setScale(arrows[1].getScaleX() * 0.8f);
        scroll.setSize(getWidth() - LEFT_RIGHT_ARROW_SPACE, getHeight());
        addActor(scroll);
        addActor(arrows[0]);
        addActor(arrows[1]);
        PositionUtil.setAnchor(scroll, Align.center, 0, 0);
        PositionUtil.setAnchor(arrows[0], Align.left, 8, 0);
        // The right arrow moves further inward by the sensor housing offset from PositionUtil.
        PositionUtil.setAnchor(arrows[1], Align.right, -8 - PositionUtil.IPhoneX.getSensorHousingOffset(), 0);
    }

    private int calcMaxPage() {
        // Ceiling division by 18 cells per page, with at least one page: 0 cells give 1 page, 18
        // give 1, and 19 give (19 + 17) / 18 = 2.
        return Math.max(1, (decoComponents.size + StorageDecoList.ROW * StorageDecoList.COLUMN - 1) / (StorageDecoList.ROW * StorageDecoList.COLUMN));
    }

    private Actor createDecoMatrix(final int page) {
        return createDecoMatrix(page * StorageDecoList.COLUMN * StorageDecoList.ROW, StorageDecoList.ROW, StorageDecoList.COLUMN);
    }

    private Actor createDecoMatrix(final int firstIndex, final int row, final int column) {
        final VerticalGroup2 verticalGroup = new VerticalGroup2();
        // Negative spacing makes neighbouring rows overlap by 2 pixels; the same holds for columns
        // below.
        verticalGroup.space(-2);
        for (int i = 0; i < row; ++i) {
            final HorizontalGroup2 rowElements = new HorizontalGroup2();
            rowElements.space(-2);
            for (int j = 0; j < column; ++j) {
                // Cells fill row by row: on page 1 (firstIndex 18), the cell at row 2, column 3 is
                // index 18 + 2 * 6 + 3 = 33.
                final int index = firstIndex + i * column + j;
                if (index >= decoComponents.size) {
                    // Empty placeholders of cell size keep the last page a full 6 by 3 grid, so
                    // its layout matches the other pages.
                    final Actor dummyActor = new Actor();
                    dummyActor.setSize(StorageDecoComponent.WIDTH, StorageDecoComponent.HEIGHT);
                    rowElements.addActor(dummyActor);
                } else {
                    final StorageDecoComponent decoComponent = decoComponents.get(index);
                    rowElements.addActor(decoComponent);
                }
            }
            verticalGroup.addActor(rowElements);
        }
        verticalGroup.setScale(decoScale);
        verticalGroup.setOrigin(Align.center);
        final Group matrix = new Group();
        // The holder takes the scaled grid size so the page group sees each page at its on-screen
        // size; the scaled grid is then anchored to the holder's top.
        matrix.setSize(StorageDecoComponent.WIDTH * column * decoScale, StorageDecoComponent.HEIGHT * row * decoScale);
        matrix.addActor(verticalGroup);
        PositionUtil.setAnchor(verticalGroup, Align.top, 0, 0);
        return matrix;
    }

    /**
     * With 6 columns, offset parity equals column parity, so a cell is filled when row plus column
     * is odd. Index 0 is not filled, 1 is, 6 (row 1, column 0) is, and 7 is not. The pattern
     * restarts on each page.
     */
    private static boolean shouldFillBackgroundOfComponent(final int index) {
        final int offset = index % (StorageDecoList.COLUMN * StorageDecoList.ROW);
        final int row = offset / StorageDecoList.COLUMN;
        return row % 2 != offset % 2;
    }

    public void showPageOf(StorageDecoComponent component) {
        // Looks the component up by identity; its index divided by 18 is its page, so index 19
        // goes to page 1.
        int pageNumber = decoComponents.indexOf(component, true) / (StorageDecoList.COLUMN * StorageDecoList.ROW);
        scroll.setPage(pageNumber);
    }

    @Override
    public void dispose() {
    }

}
