/*
 * A horizontally scrolling shop strip that builds one SquareShopItem per model. init sizes the
 * component to the game width by the game height minus 176, creates the first five items at once,
 * then schedules an action sequence that creates the rest five at a time with short delays. The
 * final step shows every item and sets the inner width so the scroll pane can lay out. The balloon
 * and every item go into disposables for dispose(); the debug lineup swaps the model list and
 * rebuilds.
 */
package com.quatera.moo.scene.squareshop;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.ScrollPaneH;
import com.quatera.moo.framework.PackageType;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.squareshop.model.SquareShopItemModel;

class ScrollContainer extends AbstractComponent {
    private final Group scrollInner = new Group();
    /**
     * Items in creation order; disposables holds the shared balloon plus every item.
     */
    private final Array<SquareShopItem> items = Array.of(true, 512, SquareShopItem.class);
    private final Array<Disposable> disposables = Array.of(false, 512, Disposable.class);
    private final RootStage rootStage;
    private final SquareShopScene scene;
    private final Array<SquareShopItemModel> models;
    private final ScrollPaneH scroll;
    private final DescriptionBalloon balloon;

    ScrollContainer(RootStage rootStage, SquareShopScene scene, Array<SquareShopItemModel> models) {
        this.rootStage = rootStage;
        this.scene = scene;
        this.models = models;
        this.scroll = new ScrollPaneH(rootStage, scrollInner);
        this.balloon = new DescriptionBalloon(rootStage);
        disposables.add(this.balloon);
    }

    @Override
    public void init() {
        int w = RootStage.GAME_WIDTH;
        int h = RootStage.GAME_HEIGHT - 158 - 18;
        setSize(w, h);
        scrollInner.setSize(w, h);
        scroll.setSize(w, h);
        addActor(scroll);
        startShowingItems();
        addArrowsToScroll();
    }

    private void startShowingItems() {
        // A new initializer per call restarts offset at 0 and the running width at 40.
        final ItemInitializer builder = new ItemInitializer(models);
        builder.initializeChunk();
        addAction(builder.getAction());
    }

    private void addArrowsToScroll() {
        scroll.addArrows();
        AtlasImage[] arrows = scroll.getAtlasImageArrows();
        float offset = PositionUtil.IPhoneX.getSensorHousingOffset();
        // The arrows are inset 10 from each side, plus the sensor housing offset.
        PositionUtil.setAnchor(arrows[0], Align.left, 10 + offset, 0);
        PositionUtil.setAnchor(arrows[1], Align.right, -10 - offset, 0);
    }

    @Override
    public void dispose() {
        super.dispose();
        for (final Disposable d : disposables) {
            d.dispose();
        }
        clear();
    }

    public void showDebugLineUp(final Array<SquareShopItemModel> models) {
        if (PackageType.isDebugModePackage()) {
            scrollInner.clear();
            scrollInner.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT - 158 - 18);
            for (SquareShopItem item : items) {
                // Removal is by identity; only items still tracked are disposed, and the balloon
                // stays registered.
                if (disposables.removeValue(item, true)) {
                    item.dispose();
                }
            }
            items.clear();
            // The array given to the constructor is emptied and refilled in place.
            this.models.clear();
            this.models.addAll(models);

            startShowingItems();
        }
    }

    // アイテムを数件ずつ分けて生成する
    private class ItemInitializer {
        private final int limit = 5;
        private int offset = 0;
        /**
         * Starts at 40 as a left margin; the final step subtracts 40 from the total.
         */
        private float accumulatedWidth = 40;
        private final Array<SquareShopItemModel> itemModels;

        ItemInitializer(final Array<SquareShopItemModel> itemModels) {
            this.itemModels = itemModels;
        }

        void initializeChunk() {
            // Stops at the chunk's end or at the last model, whichever comes first.
            for (int i = offset; i < offset + limit && i < itemModels.size; i++) {
                final SquareShopItemModel itemModel = itemModels.get(i);
                SquareShopItem item = new SquareShopItem(rootStage, scene, itemModel, balloon);
                disposables.add(item);
                items.add(item);
                scrollInner.addActor(item);
                item.setVisible(false);
                // Items shrink when the inner height is below 440 and never enlarge; for example,
                // a height of 352 gives scale 0.8.
                float scale = Math.min(1, scrollInner.getHeight() / 440f);
                item.setScale(scale);
                // The running width is advanced by the scaled width first, so x equals the old
                // running width; for example, a first item 300 wide at scale 1 moves the total
                // from 40 to 340 and gets x 40 (plus twice the offset), then 80 of spacing makes
                // 420.
                accumulatedWidth += (item.getWidth() * scale);
                item.setX(accumulatedWidth - (item.getWidth() * scale) + 2 * PositionUtil.IPhoneX.getSensorHousingOffset());
                // Centers the item's unscaled height within the inner group.
                item.setY(scrollInner.getHeight() / 2 - item.getHeight() / 2);
                accumulatedWidth += 80;
            }
            // Advances by a full chunk even when the last chunk is short; the size check in the
            // loop prevents reads past the end.
            offset += limit;
        }

        public Action getAction() {
            SequenceAction seq = Actions.sequence();
            // Counts the remaining chunks from the current offset, so it must run after the first
            // initializeChunk; with 12 models, the first chunk covers 0–4 and this loop adds two
            // steps covering 5–9 and 10–11.
            for (int i = offset; i < itemModels.size; i += limit) {
                // In the sequence, each chunk runs 0.002 s after the previous one.
                Action initAction = Actions.delay(0.002f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        initializeChunk();
                    }
                }));

                seq.addAction(initAction);
            }

            seq.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    // Items stay hidden until every chunk exists.
                    for (final SquareShopItem item : items) {
                        item.setVisible(true);
                    }

                    // The total is 40 plus each scaled width plus 80 per item; removing 40 leaves
                    // a 40 right margin, so two 300-wide items give 800 and then 760.
                    accumulatedWidth = accumulatedWidth - 40;
                    scrollInner.setWidth(accumulatedWidth + (4 * PositionUtil.IPhoneX.getSensorHousingOffset()));
                    // Relayout so the scroll pane picks up the new inner width.
                    scroll.layout();
                }
            }));

            return seq;
        }
    }
}
