/*
 * Cycles a sort selection shown as a label between two arrow buttons. The left and right arrows
 * step backwards or forwards through the order array, wrapping at both ends, update the label and
 * call onChangeSortType. init creates the label, so it must run before any show call. dispose
 * releases the label and both arrow buttons.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

abstract public class SortTypeComponent<T extends SortTypeComponent.SortType> extends AbstractComponent {
    private TextObject sortName;
    private final RootStage rootStage;
    private T showingType;
    private final Array<Disposable> disposables;
    /**
     * Entries are matched with ==, so the default type and every later type must be these exact
     * instances or navigation throws.
     */
    private final T[] order;
    private final int textSize;

    public SortTypeComponent(final RootStage rootStage, final T defaultSortType, final T[] order) {
        this(rootStage, defaultSortType, order, 20);
    }

    public SortTypeComponent(final RootStage rootStage, final T defaultSortType, final T[] order, final int textSize) {
        this.rootStage = rootStage;
        this.showingType = defaultSortType;
        this.disposables = new Array<>();
        this.order = order;
        this.textSize = textSize;
    }

    @Override
    public void init() {
        TextureAtlas ta = rootStage.assetManager.get("image/event.txt", TextureAtlas.class);
        TextureAtlas commonTa = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        AtlasImage bg = new AtlasImage(ta.findRegion("limiteve_sort_base"));
        bg.setColor(1, 1, 1, 0.7f);
        bg.setScale(0.9f);
        // The component takes the background's scaled size, so the anchors below are relative to
        // it.
        setSize(bg.getWidth() * 0.9f, bg.getHeight() * 0.9f);
        addActor(bg);
        PositionUtil.setCenter(bg, 0, 0);

        AtlasImage nameBg = new AtlasImage(commonTa.findRegion("common_icon_base7"));
        AtlasImage nameBgShadow = new AtlasImage(commonTa.findRegion("common_icon_base7"));
        // The shadow copy is added first so it draws beneath the name plate, offset 3 right and 3
        // down at 50% black.
        addActor(nameBgShadow);
        addActor(nameBg);
        PositionUtil.setCenter(nameBgShadow, 3, -3);
        PositionUtil.setCenter(nameBg, 0, 0);
        nameBgShadow.setColor(0, 0, 0, 0.5f);
        nameBgShadow.setScale(0.9f, 0.4f);
        nameBg.setScale(0.9f, 0.4f);

        sortName = new TextObject(rootStage, 128, 32);
        disposables.add(sortName);
        sortName.setColor(Color.BLACK);
        setSortName(showingType.getSortName());
        addActor(sortName);
        PositionUtil.setCenter(sortName, 0, 0);

        ArrowButton leftButton = new ArrowButton(rootStage) {
            @Override
            public void onClick() {
                showPreviousSortType();
            }
        };
        disposables.add(leftButton);
        leftButton.setScale(0.2f);
        addActor(leftButton);
        PositionUtil.setAnchor(leftButton, Align.left, 5, 0);

        ArrowButton rightButton = new ArrowButton(rootStage) {
            @Override
            public void onClick() {
                showNextSortType();
            }
        };
        disposables.add(rightButton);
        rightButton.setScale(0.2f);
        addActor(rightButton);
        rightButton.setFlip(true);
        PositionUtil.setAnchor(rightButton, Align.right, -5, 0);
    }

    private void setSortName(String name) {
        sortName.setText(name, textSize, 0, -1);
    }

    public T getNextSortType(final T sortType) {
        for (int i = 0; i < order.length; i++) {
            if (order[i] == sortType) {
                // Wraps forwards: with three entries, index 2 goes to index 0.
                int next = (i + 1) % order.length;
                return order[next];
            }
        }
        // Reached only when sortType is not in order.
        throw new IllegalArgumentException("invalid sort type was detected");
    }

    public T getPreviousSortType(final T sortType) {
        for (int i = 0; i < order.length; i++) {
            if (order[i] == sortType) {
                int size = order.length;
                // Adding size keeps the index non-negative: with three entries, index 0 gives (-1
                // + 3) % 3 = 2.
                int next = ((i - 1) + size) % size;
                return order[next];
            }
        }
        throw new IllegalArgumentException("invalid sort type was detected");
    }

    void showPreviousSortType() {
        showSortType(getPreviousSortType(showingType));
    }

    void showNextSortType() {
        showSortType(getNextSortType(showingType));
    }

    private void showSortType(final T sortType) {
        // Skips the label update and callback when the type is unchanged, as with a one-entry
        // order where next returns the same type.
        if (showingType != sortType) {
            setSortName(sortType.getSortName());
            showingType = sortType;
            onChangeSortType(showingType);
        }
    }

    @Override
    public void dispose() {
        // Disposes only the label and arrow buttons registered in init; calling it before init
        // disposes nothing.
        for (Disposable d : disposables) {
            d.dispose();
        }
    }

    public interface SortType {
        public abstract String getSortName();
    }

    public abstract void onChangeSortType(T sortType);
}
