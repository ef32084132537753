/*
 * Builds one storage grid cell for a shop item: a fixed 184 by 217 tile. Its background, deco
 * picture, count badge, new mark and click listener are built only when initImages is called, not
 * in the constructor. initImages runs at most once and does nothing after dispose.
 * setFillBackground and check may be called before or after it: the fill flag is kept so a
 * background created later picks it up, and an existing check overlay is brought to the front.
 * Subclasses decide what a click does through onClicked.
 */
package com.quatera.moo.scene.shop.storage;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.component.NewIcon;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.shop.model.ShopItemModel;

/**
 * 倉庫のデコ表示部分
 */
public abstract class StorageDecoComponent extends AbstractComponent {

    /**
     * Unscaled cell size; StorageDecoList uses it to size grid pages and placeholder cells and to
     * compute the shared scale.
     */
    public static final float WIDTH = 184;
    public static final float HEIGHT = 217;

    private final RootStage rootStage;
    private final ShopItemModel model;
    private AtlasImage bgImage;
    private Actor decoImage;
    private AtlasImage checkImage;
    /**
     * Set once initImages has built the children, so repeated calls add no second set of images
     * and no second click listener.
     */
    private boolean isAlreadyInitedImages;
    /**
     * Set by dispose; initImages checks it so a disposed cell never builds images again.
     */
    private boolean isDisposed;
    /** 背景塗潰し。一覧で交互に背景色を変更するため */
    private boolean fillBackground;
    /**
     * Objects this cell must release in dispose; here only the count text is added.
     */
    private final Array<Disposable> disposables = new Array<>();

    public StorageDecoComponent(RootStage rootStage, ShopItemModel model) {
        this.rootStage = rootStage;
        this.model = model;
        setSize(WIDTH, HEIGHT);
    }

    public ShopItemModel getShopItemModel() {
        return model;
    }

    public String getNameForSort() {
        return model.shop.getNameForSort(rootStage.gameData.sessionData.lang);
    }

    public String getDecoName() {
        return model.shop.getName(rootStage.gameData.sessionData.lang);
    }

    public boolean isAlreadyInitedImages() {
        return isAlreadyInitedImages;
    }

    /**
     * Can run before initImages, while bgImage is still null; the stored flag is then applied when
     * the background is created.
     */
    public void setFillBackground(final boolean fill) {
        if (bgImage != null) {
            bgImage.setVisible(fill);
        }
        this.fillBackground = fill;
    }

    @Override
    public void init() {
    }

    public void initImages() {
        if (!isAlreadyInitedImages && !isDisposed) {
            initBackgroundImage();
            initDecoImage();
            initDecoCount();
            initNewMark();
            addListener(new ClickListener() {
                @Override
                public void clicked(final InputEvent event, float x, float y) {
                    // Pointer 0 is the first touch or the mouse, so clicks from additional fingers
                    // are ignored.
                    if (event.getPointer() <= 0) {
                        onClicked();
                    }
                }
            });
            // check may already have added the overlay before these images existed; bringing it to
            // the front keeps it drawn above them.
            if (checkImage != null) {
                checkImage.toFront();
            }
            isAlreadyInitedImages = true;
        }
    }

    private void initBackgroundImage() {
        final TextureAtlas collectionAtlas = rootStage.assetManager.get("image/collection.txt", TextureAtlas.class);
        bgImage = new AtlasImage(collectionAtlas.findRegion("collection_window_box"));
        addActor(bgImage);
        PositionUtil.setCenter(bgImage, 0, 0);
        bgImage.setVisible(fillBackground);
    }

    private void initDecoImage() {
        decoImage = createDecoImage();
        // Fits the deco into a 174 by 207 box, 10 pixels less than the cell each way, and never
        // enlarges it past 2x. A 100 by 50 deco gets min(1.74, 4.14) = 1.74. A 50 by 50 deco gets
        // 3.48, which is capped to 2.
        final float maxScaleFromX = 174.f / decoImage.getWidth();
        final float maxScaleFromY = 207.f / decoImage.getHeight();
        float scale = Math.min(maxScaleFromX, maxScaleFromY);
        scale = Math.min(scale, 2f);
        decoImage.setScale(scale);
        // Disabled so touches reach the cell's own click listener instead of the picture.
        decoImage.setTouchable(Touchable.disabled);
        addActor(decoImage);
        PositionUtil.setAnchor(decoImage, Align.bottom, 0, 0);
    }

    private Actor createDecoImage() {
        final DecoImage deco = DecoImage.create(rootStage.assetManager, model.shop.id);
        // Forwarding setColor lets a tint set on the wrapper also reach the deco image inside it.
        final Group wrapper = new Group() {
            @Override
            public void setColor(final Color color) {
                super.setColor(color);
                deco.setColor(color);
            }
        };
        wrapper.setSize(deco.getWidth(), deco.getHeight());
        wrapper.addActor(deco);
        PositionUtil.setAnchor(deco, Align.bottom, 0, 0);
        return wrapper;
    }

    private void initDecoCount() {
        final int decoCount = model.getStoragedDecoCount();
        // The badge appears only for two or more stored copies and never for debug items.
        if (!model.isForDebug() && decoCount > 1) {
            final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            final Group decoCountGroup = new Group();
            final AtlasImage background = new AtlasImage(commonAtlas.findRegion("common_icon_base7"));
            decoCountGroup.setSize(background.getWidth(), background.getHeight());
            decoCountGroup.addActor(background);
            PositionUtil.setCenter(background, 0, 0);
            final TextObject countText = new TextObject(rootStage, 256, 256);
            // Registered so that dispose releases the text object.
            disposables.add(countText);
            countText.setFont(1);
            countText.setText(String.valueOf(decoCount), 25, 0, Color.BLACK, -1);
            // The 2.5 text scale combined with the 0.4 group scale below gives the digits a net
            // scale of 1.0, while the badge base shrinks to 0.4.
            countText.setScale(2.5f);
            decoCountGroup.addActor(countText);
            PositionUtil.setCenter(countText, 0, 0);
            addActor(decoCountGroup);
            decoCountGroup.setScale(0.4f);
            PositionUtil.setAnchor(decoCountGroup, Align.topRight, -10, -14);
        }
    }

    private void initNewMark() {
        if (!model.isForDebug() && model.isNew(rootStage.gameData)) {
            final NewIcon newIcon = new NewIcon(rootStage);
            addActor(newIcon);
            newIcon.setScale(0.9f);
            PositionUtil.setAnchor(newIcon, Align.topLeft, 4, -7.5f);
        }
    }

    public void check() {
        // The overlay is created on the first check call only; after that it is just shown or
        // hidden.
        if (checkImage == null) {
            initCheckImage();
        }
        checkImage.setVisible(true);
    }

    private void initCheckImage() {
        final TextureAtlas atlas = rootStage.assetManager.get("image/collection.txt", TextureAtlas.class);
        checkImage = new AtlasImage(atlas.findRegion("collection_choice"));
        addActor(checkImage);
        checkImage.setScale(1.0075f);
        PositionUtil.setCenter(checkImage, 0, -3.2f);
    }

    public void uncheck() {
        // Nothing to hide if check was never called.
        if (checkImage != null) {
            checkImage.setVisible(false);
        }
    }

    abstract void onClicked();

    @Override
    public void dispose() {
        for (Disposable disposable : disposables) {
            disposable.dispose();
        }
        // Marks the cell so that a later initImages does nothing.
        this.isDisposed = true;
    }
}
