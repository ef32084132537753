/*
 * A paged grid of recyclable decoration tiles. It builds one tile per model and lays them out six
 * columns by three rows per page, inside a horizontal paging scroll pane with arrow buttons,
 * scaled to fit the list size. Subclasses decide through isIncreasable whether another tile may be
 * selected, and are notified through onChangeSelectedState after each toggle. reloadDecos rebuilds
 * the grid after the models array changes. It reuses tiles per model, disposes tiles that were
 * dropped and swaps the content of the existing scroll pane, so init must run before it.
 */
package com.quatera.moo.scene.purchase.recycle.layout;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup2;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.PagingScrollPaneH;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.purchase.recycle.model.RecyclableDecoModel;

public abstract class RecyclableDecoList extends AbstractComponent {

    /**
     * Horizontal space withheld from the grid for the arrows; the scale and padding are computed
     * from the width minus this value.
     */
    private static final float LEFT_RIGHT_ARROW_SPACE = 30;
    private static final int COLUMN = 6;
    private static final int ROW = 3;
    /**
     * List height; three rows of scaled tiles must fit inside it.
     */
    static final float HEIGHT = RootStage.GAME_HEIGHT - 158;

    private final RootStage rootStage;
    private final float decoScale;
    private Array<RecyclableDecoModel> decoModels;

    PagingScrollPaneH scroll;
    Array<RecyclableDecoComponent> decoComponents;

    public RecyclableDecoList(final RootStage rootStage, final Array<RecyclableDecoModel> models, final float width) {
        this.rootStage = rootStage;
        this.decoModels = models;
        this.decoComponents = new Array<>();
        setSize(width, HEIGHT);
        this.decoScale = calcDecoScale(width - LEFT_RIGHT_ARROW_SPACE);
    }

    /**
     * Picks the scale at which three rows fill the height, unless six columns would then overflow
     * the width, in which case the width decides. For example, if HEIGHT were 645 the height fit
     * is 645/3/215 = 1.0; for a width of 1000, 6*182 = 1092 overflows, giving 1000/6/182 ≈ 0.92.
     */
    private static float calcDecoScale(final float width) {
        // 縦に合わせたスケール
        float heightFitScale = (HEIGHT / ROW) / RecyclableDecoComponent.HEIGHT;
        // 縦に余裕があったとしても、COLUMN列が収まらない場合は横に合わせる
        if ((RecyclableDecoComponent.WIDTH * heightFitScale) * COLUMN > width) {
            heightFitScale = (width / COLUMN) / RecyclableDecoComponent.WIDTH;
        }
        return heightFitScale;
    }

    @Override
    public void init() {
        initDecoComponents();
        initDecoMatrix();
    }

    private void initDecoComponents() {
        int index = 0;
        for (final RecyclableDecoModel decoModel : decoModels) {
            // The background is chosen by position in the full list, so the pattern restarts with
            // each page of 18.
            decoComponents.add(createDecoComponent(decoModel, shouldFillBackgroundOfComponent(index)));
            index++;
        }
    }

    /**
     * クリック時の選択状態の変更をフックし、選択数を増やせない場合は未選択のものを選択させない
     */
    private RecyclableDecoComponent createDecoComponent(final RecyclableDecoModel decoModel,
                                                        final boolean fillBackground) {
        // Deselecting is always allowed, but selecting needs the subclass's permission. The
        // subclass is notified only after an actual toggle, so a refused click changes nothing.
        return new RecyclableDecoComponent(rootStage, decoModel, fillBackground) {
            @Override
            protected void onClicked() {
                if (isSelected() || RecyclableDecoList.this.isIncreasable()) {
                    super.onClicked();
                    RecyclableDecoList.this.onChangeSelectedState(this);
                }
            }
        };
    }

    /**
     * Fills a tile when its row parity differs from its index parity, which matches column parity
     * because COLUMN is even. Index 0 is row 0, even, so unfilled; index 1 is filled; index 6 is
     * row 1, even, so filled; index 7 is unfilled, giving a checkerboard.
     */
    private static boolean shouldFillBackgroundOfComponent(final int index) {
        final int indexInCurrentPage = index % (ROW * COLUMN);
        final int indexInCurrentRow = indexInCurrentPage / COLUMN;
        // 市松模様になるように背景を塗る
        return indexInCurrentRow % 2 != indexInCurrentPage % 2;
    }

    private void initDecoMatrix() {
        final HorizontalGroup2 horizontalGroup = new HorizontalGroup2();
        horizontalGroup.space(38);
        // This side padding centres one page's scaled width within the scroll width;
        // reloadDecoMatrix repeats the same formula.
        final float padLeftRight = (getWidth() - LEFT_RIGHT_ARROW_SPACE) / 2 - ((RecyclableDecoComponent.WIDTH * COLUMN) * decoScale) / 2;
        horizontalGroup.padLeft(padLeftRight);
        horizontalGroup.padRight(padLeftRight);

        final int maxPage = calcMaxPage();
        // One matrix per page, placed side by side; pack then sizes the group to its pages before
        // it goes into the scroll pane.
        for (int i = 0; i < maxPage; i++) {
            horizontalGroup.addActor(createDecoMatrix(i));
        }
        horizontalGroup.pack();


        scroll = new PagingScrollPaneH(rootStage, horizontalGroup, maxPage);
        final AtlasImage[] arrows = scroll.getAtlasImageArrows();
        // The arrows are shrunk to 80% and added to this list rather than the scroll pane. They
        // are anchored at its edges and pushed inward by 1.5 times the sensor housing offset.
        arrows[0].setScale(arrows[0].getScaleX() * 0.8f);
        arrows[1].setScale(arrows[1].getScaleX() * 0.8f);

        scroll.setSize(getWidth() - LEFT_RIGHT_ARROW_SPACE, getHeight());
        addActor(scroll);
        addActor(arrows[0]);
        addActor(arrows[1]);

        PositionUtil.setAnchor(scroll, Align.center, 0, 0);
        final float offsetOfArrow = PositionUtil.IPhoneX.getSensorHousingOffset() * 1.5f;
        PositionUtil.setAnchor(arrows[0], Align.left, offsetOfArrow, 0);
        PositionUtil.setAnchor(arrows[1], Align.right, -offsetOfArrow, 0);
    }

    private int calcMaxPage() {
        // Ceiling of the tile count divided by 18, with at least one page: 0 gives 1, 18 gives 1
        // and 19 gives 2, so an empty list still shows one empty page.
        return Math.max(1, (decoComponents.size + (ROW * COLUMN) - 1) / (ROW * COLUMN));
    }

    private Actor createDecoMatrix(final int page) {
        return createDecoMatrix(decoComponents, page * ROW * COLUMN, ROW, COLUMN, decoScale);
    }

    public static Actor createDecoMatrix(final Array<RecyclableDecoComponent> decoComponents, final int firstIndex,
                                         final int row, final int column, final float decoScale) {
        final VerticalGroup2 verticalGroup = new VerticalGroup2();
        for (int i = 0; i < row; i++) {
            final HorizontalGroup2 rowElements = new HorizontalGroup2();
            for (int j = 0; j < column; j++) {
                // Cells run row by row from firstIndex; on page 1, row 2, column 3 is index 18 +
                // 12 + 3 = 33.
                final int index = (column * i) + firstIndex + j;
                if (index >= decoComponents.size) {
                    // Past the end of the list, an empty actor of tile size keeps the last page's
                    // grid shape.
                    final Actor dummyActor = new Actor();
                    dummyActor.setSize(RecyclableDecoComponent.WIDTH, RecyclableDecoComponent.HEIGHT);
                    rowElements.addActor(dummyActor);
                } else {
                    final RecyclableDecoComponent decoComponent = decoComponents.get(index);
                    rowElements.addActor(decoComponent);
                }
            }
            verticalGroup.addActor(rowElements);
        }

        verticalGroup.setScale(decoScale);
        verticalGroup.setOrigin(Align.center);

        // 縮小後のサイズを持つグループをルートにする
        final Group matrix = new Group();
        matrix.setSize(RecyclableDecoComponent.WIDTH * column * decoScale, RecyclableDecoComponent.HEIGHT * row * decoScale);
        matrix.addActor(verticalGroup);
        PositionUtil.setAnchor(verticalGroup, Align.top, 0, 0);
        return matrix;
    }

    public Array<RecyclableDecoComponent> getRecyclableDecoComponents() {
        return decoComponents;
    }

    public void refreshAppearance() {
        // Once no more tiles can be selected, unselected tiles turn gray too; selected tiles are
        // gray regardless.
        final boolean forceGray = !isIncreasable();
        for (final RecyclableDecoComponent decoComponent : getRecyclableDecoComponents()) {
            decoComponent.setForceGray(forceGray);
            decoComponent.refresh();
        }
    }

    /**
     * Re-reads the same models array given to the constructor, so callers change that array's
     * contents before calling this.
     */
    public void reloadDecos() {
        final Array<RecyclableDecoComponent> newDecoComponents = new Array<>();

        int index = 0;
        for (final RecyclableDecoModel decoModel : decoModels) {
            // Tiles are matched to models by identity, so a kept tile keeps its selection state
            // while its background is recomputed for its new position.
            final RecyclableDecoComponent oldComponent = getDecoComponentOf(decoModel);
            if (oldComponent != null) {
                oldComponent.setFillBackground(shouldFillBackgroundOfComponent(index));
                newDecoComponents.add(oldComponent);
                index++;
            } else {
                newDecoComponents.add(createDecoComponent(decoModel, shouldFillBackgroundOfComponent(index)));
                index++;
            }
        }

        // Only tiles whose model is gone are disposed; kept tiles stay alive in the new array.
        for (final RecyclableDecoComponent oldComponent : decoComponents) {
            if (!newDecoComponents.contains(oldComponent, true)) {
                oldComponent.dispose();
            }
        }

        this.decoComponents = newDecoComponents;
        reloadDecoMatrix();
    }

    private RecyclableDecoComponent getDecoComponentOf(final RecyclableDecoModel decoModel) {
        RecyclableDecoComponent ret = null;
        for (final RecyclableDecoComponent component : decoComponents) {
            if (component.model == decoModel) {
                ret = component;
                break;
            }
        }
        return ret;
    }

    private void reloadDecoMatrix() {
        final HorizontalGroup2 horizontalGroup = new HorizontalGroup2();
        horizontalGroup.space(38);
        final float padLeftRight = (getWidth() - LEFT_RIGHT_ARROW_SPACE) / 2 - ((RecyclableDecoComponent.WIDTH * COLUMN) * decoScale) / 2;
        horizontalGroup.padLeft(padLeftRight);
        horizontalGroup.padRight(padLeftRight);

        final int maxPage = calcMaxPage();
        for (int i = 0; i < maxPage; i++) {
            final Actor decoMatrix = createDecoMatrix(i);
            horizontalGroup.addActor(decoMatrix);
        }
        horizontalGroup.pack();
        scroll.setActor(horizontalGroup);

        // When the page count changed, scrolling on X is forced for one second through a delayed
        // action, which then releases it and applies the new page count; the Y setting is passed
        // through unchanged.
        if (scroll.getMaxPage() != maxPage) {
            scroll.setForceScroll(true, scroll.isForceScrollY());
            final Action changeScrollSizeAction = Actions.run(new Runnable() {
                @Override
                public void run() {
                    scroll.setForceScroll(false, scroll.isForceScrollY());
                    scroll.setMaxPage(maxPage);
                }
            });
            scroll.addAction(Actions.sequence(Actions.delay(1), changeScrollSizeAction));
        }
    }

    @Override
    public void dispose() {
        for (final RecyclableDecoComponent decoComponent : decoComponents) {
            decoComponent.dispose();
        }
    }

    /**
     * Returns true while another tile may still be selected; it gates both clicks and the forced
     * gray look.
     */
    protected abstract boolean isIncreasable();

    /**
     * Called after a tile's selection has actually flipped.
     */
    protected abstract void onChangeSelectedState(final RecyclableDecoComponent component);
}
