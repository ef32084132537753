/*
 * Shows one material needed to create a home: the item picture, a check mark once enough is owned,
 * the owned count, and a "/required" label. The constructor reads the warehouse to compute the
 * shortage. init() builds the actors from that shortage. refresh() reads the warehouse again and
 * rebuilds only the owned text and the check mark, so init() must run before it. dispose()
 * releases only the two text objects.
 */
package com.quatera.moo.scene.home_create.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.EdgingTextObject;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.scene.home_create.HomeCreateLogic;
import com.quatera.moo.scene.home_create.model.HomeCreateItemModel;

public class HomeCreateItem extends AbstractComponent {
    public AtlasImage itemImage;
    private final HomeCreateItemModel model;
    private EdgingTextObject toOwn;
    /**
     * Holds only the text objects, which dispose() releases; the images are never added here.
     */
    private Array<Disposable> autoDisposables = new Array<>();
    /**
     * Required minus owned. Zero or below means the requirement is met, for example 5 required and
     * 3 owned gives 2, while 6 owned gives -1.
     */
    private int shortItemCnt;
    private AtlasImage check;
    private RootStage rootStage;

    /**
     * The fixed 100x220 size is set here because init() needs it to compute the image scale and
     * the text offsets.
     */
    HomeCreateItem(RootStage rootStage, HomeCreateItemModel model) {
        this.rootStage = rootStage;
        this.model = model;
        shortItemCnt = model.toRequired - WarehouseManager.getWarehouse(rootStage.gameData, model.itemId);
        setSize(100, 220);
    }

    @Override
    public void init() {
        TextureAtlas common = rootStage.assetManager.get("image/common.txt",
            TextureAtlas.class);
        TextureAtlas itemAtlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
        String key = "item" + model.itemId;
        TextureAtlas.AtlasRegion ar = itemAtlas.findRegion(key);
        itemImage = new AtlasImage(ar) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // The shadow is drawn before the image, so the image is painted on top of it.
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.4f, 3, -3);
                super.draw(batch, parentAlpha);
            }
        };
        // The scale comes from this component's size, which the constructor has already set.
        itemImage.setScale(HomeCreateLogic.getItemFitScale(this, itemImage.getWidth(), itemImage.getHeight()));
        this.addActor(itemImage);
        PositionUtil.setAnchor(itemImage, 1, 0, 70);

        // A surplus also counts as met, so a negative shortage shows the check too.
        if (shortItemCnt <= 0) {
            TextureAtlas.AtlasRegion region = common.findRegion("common_icon_ok");
            check = new AtlasImage(region) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.4f, 3, -3);
                    super.draw(batch, parentAlpha);
                }
            };
            check.setScale(0.33f);
            this.addActor(check);
            PositionUtil.setAnchor(check, 1, -20, 30);
        }

        toOwn = new EdgingTextObject(rootStage, 128, 32);
        toOwn.setFont(2);
        toOwn.setEdgeColor(Color.WHITE);

        this.addActor(toOwn);
        // With a width of 100, the owned text is offset by -(50 + 20) = -70, which places it to
        // the left of the "/required" text.
        PositionUtil.setAnchor(toOwn, 1, -(getWidth() / 2f + 20), 0);
        autoDisposables.add(toOwn);
        Color color = Color.BLACK;
        // This is the same test as a positive shortage. With 3 owned of 5 the count is drawn red,
        // and at 5 or more it stays black.
        if (WarehouseManager.getWarehouse(rootStage.gameData, model.itemId) < model.toRequired) {
            color = Color.RED;
        }
        toOwn.setText(String.valueOf(WarehouseManager.getWarehouse(rootStage.gameData, model.itemId)), 28, 8, color, -1);

        final EdgingTextObject toRequired = new EdgingTextObject(rootStage, 128, 32);
        toRequired.setFont(2);
        toRequired.setEdgeColor(Color.WHITE);

        this.addActor(toRequired);
        // With a width of 100 this offset is 50 + 10 = 60.
        PositionUtil.setAnchor(toRequired, 1, getWidth() / 2f + 10, 0);
        autoDisposables.add(toRequired);
        toRequired.setText("/" + String.valueOf(model.toRequired), 28, 4, Color.BLACK, -1);
    }

    /**
     * It reads toOwn, which init() creates, so calling it before init() fails. The required label
     * stays as init() wrote it.
     */
    public void refresh() {
        Color color = Color.BLACK;
        if (WarehouseManager.getWarehouse(rootStage.gameData, model.itemId) < model.toRequired) {
            color = Color.RED;
        }
        toOwn.setText(String.valueOf(WarehouseManager.getWarehouse(rootStage.gameData, model.itemId)), 28, 8, color, -1);
        shortItemCnt = model.toRequired - WarehouseManager.getWarehouse(rootStage.gameData, model.itemId);
        TextureAtlas common = rootStage.assetManager.get("image/common.txt",
            TextureAtlas.class);
        // Any earlier check image is removed; a new one is added only when the requirement is met.
        if (check != null) {
            check.remove();
            check = null;
        }
        if (shortItemCnt <= 0) {
            TextureAtlas.AtlasRegion region = common.findRegion("common_icon_ok");
            check = new AtlasImage(region) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.4f, 3, -3);
                    super.draw(batch, parentAlpha);
                }
            };
            check.setScale(0.33f);
            this.addActor(check);
            PositionUtil.setAnchor(check, 1, -20, 30);
        }
    }

    @Override
    public void dispose() {
        // The item image and check mark are not released here.
        for (Disposable dis : autoDisposables) {
            dis.dispose();
        }
    }
}
