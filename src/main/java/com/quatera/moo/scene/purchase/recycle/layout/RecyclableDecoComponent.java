/*
 * One selectable tile in the recycle grid. init builds, once, a background box, a decoration image
 * scaled to the tile and a click listener. Each click toggles the selection, and refresh recolours
 * the image and shows or hides a check mark. The owning list can set forceGray so that unselected
 * tiles also turn gray. refresh and setFillBackground rely on init having run first, since that is
 * where decoImage and bgImage are created.
 */
package com.quatera.moo.scene.purchase.recycle.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.purchase.recycle.model.RecyclableDecoModel;
import com.quatera.moo.scene.purchase.recycle.model.RecyclableDecoPresentationLogic;

public class RecyclableDecoComponent extends AbstractComponent {

    // TODO もう少し良い感じに管理する
    public static final float WIDTH = 182;
    /**
     * Fixed tile size, used here to fit the image and by the list to lay out and scale its grid.
     */
    public static final float HEIGHT = 215;

    private final RootStage rootStage;
    private final Array<Disposable> disposables = new Array<>();

    /**
     * Package-visible so the list can match a tile to its model by identity.
     */
    final RecyclableDecoModel model;

    private boolean fillBackground;
    private boolean isAlreadyInited;
    private boolean isSelected;
    private boolean forceGray;
    private Actor decoImage;
    private AtlasImage checkImage;
    private AtlasImage bgImage;

    public RecyclableDecoComponent(final RootStage rootStage, final RecyclableDecoModel model,
                                   final boolean fillBackground) {
        this.rootStage = rootStage;
        this.model = model;
        this.fillBackground = fillBackground;
        setSize(WIDTH, HEIGHT);
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setForceGray(final boolean forceGray) {
        this.forceGray = forceGray;
    }

    @Override
    public void init() {
        // This guard stops repeated init calls from adding a second background, image or click
        // listener.
        if (!isAlreadyInited) {
            final TextureAtlas collectionAtlas = rootStage.assetManager.get("image/collection.txt", TextureAtlas.class);
            bgImage = new AtlasImage(collectionAtlas.findRegion("collection_window_box"));
            addActor(bgImage);
            PositionUtil.setCenter(bgImage, 0, 0);
            bgImage.setVisible(fillBackground);

            try {
                decoImage = RecyclableDecoPresentationLogic.createDecoImageOf(model, rootStage.assetManager);
                // Fits the image inside the tile with a 5-unit margin on each side, capped at 2x.
                // An 86x100 image gets min(2.0, 2.05) = 2.0, and a 344-wide image gets 172/344 =
                // 0.5.
                final float maxScaleFromX = (WIDTH - 10) / decoImage.getWidth();
                final float maxScaleFromY = (HEIGHT - 10) / decoImage.getHeight();
                final float scale = Math.min(Math.min(maxScaleFromX, maxScaleFromY), 2.0f);
                decoImage.setScale(scale);
                decoImage.setTouchable(Touchable.disabled);
                addActor(decoImage);
                PositionUtil.setAnchor(decoImage, Align.bottom, 0, 0);
            } catch (final NullPointerException e) {
                Logger.debug("invalid deco", e);
                if (decoImage == null) decoImage = new Actor();
            }

            addListener(new ClickListener() {
                @Override
                public void clicked(final InputEvent event, final float x, final float y) {
                    // Only pointer 0 or lower toggles the selection, so taps from additional
                    // fingers are ignored.
                    if (event.getPointer() <= 0) {
                        onClicked();
                    }
                }
            });

            isAlreadyInited = true;
        }
    }

    protected void onClicked() {
        isSelected = !isSelected;
        refresh();
    }

    public void refresh() {
        // Selected tiles are always gray with a check mark; the check image is created on the
        // first selection only.
        if (isSelected()) {
            decoImage.setColor(Color.GRAY);
            if (checkImage == null) initCheckImage();
            checkImage.setVisible(true);
        } else {
            // Unselected tiles are gray only while the list forces it and white otherwise, and the
            // check mark is hidden if it exists.
            if (forceGray) decoImage.setColor(Color.GRAY);
            else decoImage.setColor(Color.WHITE);
            if (checkImage != null) checkImage.setVisible(false);
        }
    }

    /** 選択済みのチェックマークを生成する */
    private void initCheckImage() {
        final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        checkImage = new AtlasImage(atlas.findRegion("common_icon_ok"));
        checkImage.setScale(0.8f);
        addActor(checkImage);
        PositionUtil.setAnchor(checkImage, Align.bottomLeft, 10, 10);
    }

    /** 背景の表示を切り替える */
    public void setFillBackground(final boolean fillBackground) {
        // bgImage exists only after init.
        bgImage.setVisible(fillBackground);
    }

    @Override
    public void dispose() {
        for (final Disposable disposable : disposables) {
            disposable.dispose();
        }
    }
}
