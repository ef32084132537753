/*
 * Builds the paged roulette collection view: a horizontal strip of pages, each a 6-column, 3-row
 * grid, inside a PagingScrollPaneH with two arrow images at its sides. All of the work happens
 * from the constructor through initComponent. It picks one item scale, then fills pages with the
 * opened roulette series, one header per series over its six RouletteItems. It then adds pages of
 * collected decorations under a shared header bar, or a single page with a localized message if
 * nothing is collected. maxPage counts the pages added and is handed to the scroll pane. Created
 * items and text objects go into disposeItems for dispose.
 */
package com.quatera.moo.scene.collection.component.roulette;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.PagingScrollPaneH;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.scene.collection.CollectionScene;
import com.quatera.moo.scene.collection.component.deco.DecoItemModel;
import com.quatera.moo.scene.collection.layout.Star;

public class RouletteComponent extends AbstractComponent {
    private static final int COLUMN = 6;
    private static final int ROW = 3;
    private static final int SPACE = 30;
    /**
     * 18 cells per page; each series fills one 6-cell row, so a page holds three series.
     */
    private static final int ITEMS_PER_PAGE = COLUMN * ROW;

    private final CollectionScene.CollectionCallback callback;
    /**
     * Used by the collected cells, which report their index in collectedModels.
     */
    private final CollectionScene.CollectionCallback collectedCallback;
    private Array<RouletteModel> models = new Array<>();
    private Array<DecoItemModel> collectedModels = new Array<>();
    private final Array<Disposable> disposeItems = new Array<>();
    private final RootStage rootStage;
    private PagingScrollPaneH scroll;
    private AtlasImage[] arrows;
    /**
     * Incremented each time a page group is added to the strip; its final value sets the scroll
     * pane's page count.
     */
    private int maxPage = 0;

    public RouletteComponent(RootStage rootStage,
                             Array<RouletteModel> models,
                             Array<DecoItemModel> collectedModels,
                             CollectionScene.CollectionCallback callback,
                             CollectionScene.CollectionCallback collectedCallback) {
        this.rootStage = rootStage;
        this.models = models;

        this.collectedModels = collectedModels;
        this.callback = callback;
        this.collectedCallback = collectedCallback;

        initComponent();
    }

    private void initComponent() {
        setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT - 158f);
        // scroll用group
        HorizontalGroup2 outerHg = new HorizontalGroup2();
        // scale計算
        float itemScale = getHeight() / ROW / 215f;
        // Fits three rows to the component height first; for example, 562 / 3 / 215 ≈ 0.871. If
        // six cells would then be wider than the component, the width fit leaving 200 units spare
        // is used instead; for example, a width of 900 gives (900 − 200) / 6 / 182 ≈ 0.641.
        if ((182f * itemScale * COLUMN) > getWidth()) {
            itemScale = (getWidth() - 200) / COLUMN / 182f;
        }
        // itemGroupを生成して
        setOpenRouletteGroup(outerHg, itemScale);
        // Collected pages follow the opened pages in the strip.
        if (collectedModels.size > 0) setCollectedRouletteGroup(outerHg, itemScale);
        else {
            // addActor・paddingに必要な maxPage++
            maxPage++;
            // The placeholder page has a full grid's size so it pages like the others.
            Group g = new Group();
            g.setSize(182f * itemScale * COLUMN, 215f * itemScale * ROW);
            TextObject to = new TextObject(rootStage, 512, 64);
            disposeItems.add(to);
            to.setFont(Align.center);
            String text = LocalizeHolder.INSTANCE.getText("co_text12", "");
            to.setText(text, 25f, 0, -1);
            g.addActor(to);
            PositionUtil.setCenter(to, 0, 0);
            outerHg.addActor(g);
        }

        float itemWidth = 182f * itemScale;
        float itemHeight = 215f * itemScale;
        // The space left beside the six cells is split evenly into left and right padding, which
        // centres the grid; the arrows are placed in this margin below.
        float pad = getWidth() - itemWidth * COLUMN;
        outerHg.padLeft(pad / 2f);
        outerHg.padRight(pad / 2f);
        outerHg.setSize(outerHg.getPrefWidth(), ROW * itemHeight);
        outerHg.space(SPACE);
        // maxPage is final at this point and must match the number of page groups added to
        // outerHg.
        scroll = new PagingScrollPaneH(rootStage, outerHg, maxPage);
        scroll.setSize(getWidth(), getHeight());
        addActor(scroll);

        // arrows is null on the first build; if it is already set, the old arrow images are
        // detached before being replaced.
        if (arrows != null) {
            arrows[0].remove();
            arrows[1].remove();
        }
        arrows = scroll.getAtlasImageArrows();
        arrows[0].setScale(arrows[0].getScaleX() * 0.8f);
        arrows[1].setScale(arrows[1].getScaleX() * 0.8f);
        addActor(arrows[0]);
        addActor(arrows[1]);
        // Each arrow sits in its side margin, pushed outward by 0.8 of its width.
        PositionUtil.setAnchor(arrows[0], Align.left, pad / 2f - arrows[0].getWidth() * 0.8f, 0);
        PositionUtil.setCenter(scroll, 0, 0);
        PositionUtil.setAnchor(arrows[1], Align.right, -pad / 2f + arrows[1].getWidth() * 0.8f, 0);
    }
    // 開封済みグループ
    private void setOpenRouletteGroup(HorizontalGroup2 outerHg, float itemScale) {
        Group g = new Group();
        float headerHeight = 0;
        int i = 0;
        int position = 0;
        float x = 0;
        float y = 0;
        // Each series adds exactly COLUMN items from itemModels[0..5], so every RouletteModel
        // needs at least six item models.
        for (RouletteModel model : models) {
            for (int j = 0; j < COLUMN; j++) {
                RouletteItem item = new RouletteItem(rootStage, model.itemModels[j], callback, position);
                disposeItems.add(item);
                item.setScale(itemScale);

                // Every sixth item starts a new row: y drops by one scaled cell height and x
                // returns to the left edge.
                if (i != 0 && i % COLUMN == 0) {
                    y -= 215f * item.getScaleY();
                    x = 0;
                }
                // Every 18th item starts a new page group, resets the cursor and counts one more
                // page.
                if (i % ITEMS_PER_PAGE == 0) {
                    maxPage++;
                    y = 0;
                    x = 0;
                    g = new Group();
                    g.setSize(182f * item.getScaleX() * COLUMN, 215f * item.getScaleY() * ROW);
                    outerHg.addActor(g);
                }
                g.addActor(item);
                // The scaled header height is kept for the series header built after the row.
                headerHeight = item.getHeaderHeight() * itemScale;
                PositionUtil.setAnchor(item, Align.topLeft, x, y);
                // 背景色
                int pagePosition = i % ITEMS_PER_PAGE;
                int row = (pagePosition / COLUMN);
                // Checkerboard fill: because COLUMN is even, pagePosition % 2 equals the column
                // parity. For example, pagePosition 1 (row 0, odd) is filled, while pagePosition 7
                // (row 1, odd) is not.
                if (row % 2 != pagePosition % 2)
                    item.setBgImage(true);
                x += 182f * item.getScaleX();
                i++;
                // position advances only for non-empty items, so callbacks receive an index among
                // real items.
                if (!item.isEmptyItem()) position++;
            }
            // After the inner loop, y still holds this series' row, so the header is anchored at
            // the top of that row.
            Group header = makeSeriesHeader(model, 182f * COLUMN * itemScale, headerHeight, itemScale);
            g.addActor(header);
            PositionUtil.setAnchor(header, Align.topLeft, 0, y);
        }
    }
    // 獲得済みグループ
    private void setCollectedRouletteGroup(HorizontalGroup2 outerHg, float itemScale) {
        Group g = new Group();
        int i = 0;
        float x = 0;
        float y = 0;

        for (DecoItemModel model : collectedModels) {
            // i is the index in collectedModels and is what the cell reports when tapped.
            CollectedRouletteItem item = new CollectedRouletteItem(rootStage, model, i, collectedCallback);
            disposeItems.add(item);
            item.setScale(itemScale);

            if (i != 0 && i % COLUMN == 0) {
                y -= 215f * item.getScaleY();
                x = 0;
            }
            if (i % ITEMS_PER_PAGE == 0) {
                maxPage++;
                y = 0;
                x = 0;
                g = new Group();
                g.setSize(182f * itemScale * COLUMN, 215f * itemScale * ROW);
                Group header = makeCollectedHeader(itemScale);
                g.addActor(header);
                PositionUtil.setAnchor(header, Align.topLeft, 0, 0);
                outerHg.addActor(g);
            }
            g.addActor(item);
            PositionUtil.setAnchor(item, Align.topLeft, x, y);
            // 背景色
            if (model.isBgFill(i))
                item.setBgImage(true);
            x += 182f * item.getScaleX();
            i++;
        }
    }

    @Override
    public void init() {

    }

    @Override
    public void dispose() {
        for (Disposable d : disposeItems) {
            d.dispose();
        }
    }

    /**
     * Builds the collected-page header: six bar images in a row, scaled so the row spans 183 ×
     * itemScale per column, with the localized heading near the left.
     */
    private Group makeCollectedHeader(float itemScale) {
        HorizontalGroup2 hg = new HorizontalGroup2();
        TextureAtlas collectionAtlas = rootStage.assetManager.get("image/collection.txt", TextureAtlas.class);
        for (int j = 0; j < COLUMN; j++) {
            AtlasImage barImage = new AtlasImage(collectionAtlas.findRegion("collection_window_bar"));
            hg.addActor(barImage);
        }
        hg.setScale(183f * itemScale * COLUMN / hg.getPrefWidth());
        hg.space(-1);
        Group barGroup = new Group();
        // barGroup takes the scaled row's size, so the heading's left anchor is relative to the
        // visible bars.
        barGroup.setSize(hg.getPrefWidth() * hg.getScaleX(), hg.getPrefHeight() * hg.getScaleY());
        barGroup.addActor(hg);
        PositionUtil.setAnchor(hg, Align.left, 0, 0);
        // 見出しテキスト
        TextObject to = new TextObject(rootStage, 256, 32);
        disposeItems.add(to);
        to.setFont(Align.center);
        String text = LocalizeHolder.INSTANCE.getText("co_text11", "");
        to.setText(text, 18f, 4, -1);
        barGroup.addActor(to);
        PositionUtil.setAnchor(to, Align.left, 10, 0);
        return barGroup;
    }

    /**
     * Builds a w × h series header with the title on the left and the star and count on the right.
     */
    private Group makeSeriesHeader(RouletteModel model, float w, float h, float itemScale) {
        Group headerGroup = new Group();
        headerGroup.setSize(w, h);
        // シリーズ名
        TextObject textObject = new TextObject(rootStage, 512, 32);
        textObject.setScale(itemScale);
        disposeItems.add(textObject);
        textObject.setFont(Align.center);
        headerGroup.addActor(textObject);
        int fontSize = 20;
        float width = textObject.setText(model.getTitle(rootStage), fontSize, 4, Color.WHITE, -1)[0];
        // Shrinks the font one point at a time until the measured title fits the 512-wide text
        // object, stopping at size 0; for example, 20 → 19 → 18 until it fits.
        while (width > textObject.getWidth()) {
            fontSize--;
            if (fontSize <= 0) break;
            width = textObject.setText(model.getTitle(rootStage), fontSize, 4, Color.WHITE, -1)[0];
        }
        PositionUtil.setAnchor(textObject, Align.left, 5, 0);
        // ☆画像
        Star star = getStar(model);
        headerGroup.addActor(star);
        // Scales the star to 88% of the header height.
        float scale = headerGroup.getHeight() / star.getHeight();
        star.setScale(0.88f * scale);
        PositionUtil.setAnchor(star, Align.bottomRight, -5, 2);
        // ☆数テキスト
        textObject = new TextObject(rootStage, 256, 32);
        textObject.setScale(itemScale);
        disposeItems.add(textObject);
        textObject.setText(model.getCountText(rootStage), 19, 8, Color.WHITE, -1);
        headerGroup.addActor(textObject);
        // Places the count to the left of the star: the star's scaled width plus a 15-unit gap
        // from the right edge.
        PositionUtil.setAnchor(textObject, Align.right, -(star.getWidth() * star.getScaleX() + 15), 0);
        return headerGroup;
    }

    /**
     * A completed roulette gets the red star, otherwise the silhouette.
     */
    private Star getStar(RouletteModel model) {
        return CollectionManager.isRouletteComplete(rootStage.gameData, model.roulette.id) ?
                Star.smallRed(rootStage) : Star.smallSilhouette(rootStage);
    }
}
