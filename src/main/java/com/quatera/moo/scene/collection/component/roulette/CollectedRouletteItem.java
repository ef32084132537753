/*
 * Shows one grid cell for an already collected roulette decoration, 182×215 before scaling. It has
 * a background box that starts hidden and that the parent grid can switch on, and a decoration
 * image fitted into the space below a header-bar height. The constructor only stores data and
 * fixes the size. init loads the images and adds a click listener that reports this cell's
 * position to the CollectionCallback. setBgImage needs init to have run because bgImage is created
 * there, and getHeaderHeight returns 0 until then.
 */
package com.quatera.moo.scene.collection.component.roulette;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.collection.CollectionScene;
import com.quatera.moo.scene.collection.component.deco.DecoItemModel;

public class CollectedRouletteItem extends AbstractComponent {
    private final RootStage rootStage;
    private final DecoItemModel model;
    private final CollectionScene.CollectionCallback callback;
    /**
     * Unscaled cell size; RouletteComponent lays out its grid with the same 182 and 215 figures.
     */
    private static final float HEIGHT = 215;
    private static final float WIDTH = 182;
    private final Array<Disposable> disposeItems = new Array<>();
    private boolean emptyItem = false;
    /**
     * Sent to the callback when the cell is tapped; RouletteComponent passes the index in its
     * collected list.
     */
    private int position = 0;
    private AtlasImage bgImage;
    private float barHeight;

    public CollectedRouletteItem(RootStage rootStage, DecoItemModel model, int position, CollectionScene.CollectionCallback callback) {
        this.rootStage = rootStage;
        this.model = model;
        this.position = position;
        this.callback = callback;
        setSize(WIDTH, HEIGHT);
    }

    @Override
    public void init() {
        TextureAtlas collectionAtlas = rootStage.assetManager.get("image/collection.txt", TextureAtlas.class);
        // 背景画像
        bgImage = new AtlasImage(collectionAtlas.findRegion("collection_window_box"));
        addActor(bgImage);
        bgImage.setScaleY(1.03f);
        bgImage.setScaleX(1.01f);
        // Hidden by default; RouletteComponent turns it on for the cells whose background should
        // be filled.
        bgImage.setVisible(false);
        PositionUtil.setCenter(bgImage, 0, 0);
        // header bar
        AtlasImage barImage = new AtlasImage(collectionAtlas.findRegion("collection_window_bar"));
        // Scale that makes the bar exactly as wide as the background box.
        float barScale = bgImage.getWidth() / barImage.getWidth();
        barImage.setScale(barScale);
        // Scaled bar height, kept for getHeaderHeight and subtracted below from the height
        // available to the image.
        barHeight = barImage.getHeight() * barImage.getScaleY();
        PositionUtil.setAnchor(barImage, Align.top, 0, 0);
        try {
            DecoImage image = DecoImage.create(rootStage.assetManager, model.shop.id);
            // Fits the image to the height left under the bar. Dividing by getScaleY recovers the
            // unscaled height; for example, a 30 bar and a 350-tall image give (215 − 30 − 10) /
            // 350 = 0.5.
            float scale = (HEIGHT - barHeight - 10) / (image.getHeight() / image.getScaleY());
            // 幅が収まらない場合は幅に合わせる
            if (image.getWidth() / image.getScaleX() * scale > WIDTH - 10) {
                float scaleW = (WIDTH - 10) / (image.getWidth() / image.getScaleX());
                if (scaleW < scale) {
                    scale = scaleW;
                }
            }
            image.setScale(scale);
            // The image ignores touches, so a tap on it reaches this cell and its ClickListener.
            image.setTouchable(Touchable.disabled);
            addActor(image);
            PositionUtil.setAnchor(image, Align.bottom, 0, 0);
        } catch (Exception e) {
            Logger.debug("デコR画像例外: " + e.getMessage());
        }

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Only pointer 0 or lower reports a tap, so taps from extra fingers are ignored.
                if (event.getPointer() <= 0) {
                    callback.onDecoItemTapped(position);
                }
            }
        });
    }

    @Override
    public void dispose() {
        for (Disposable item : disposeItems) {
            item.dispose();
        }
    }

    public float getHeaderHeight() {
        return barHeight;
    }

    public boolean isEmptyItem() {
        return emptyItem;
    }

    public void setBgImage(boolean isVisible) {
        bgImage.setVisible(isVisible);
    }

}
