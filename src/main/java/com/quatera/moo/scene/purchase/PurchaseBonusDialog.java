/*
 * Builds a purchase-bonus announcement with a title banner, the product price, the bonus item
 * icons, a note text and a countdown to the bonus end date, all placed in the content area that
 * the announcement base class supplies. initContent reads the bonus product price from the cached
 * price-string map. For that reason, showQueue and showScene first make sure the map is filled,
 * querying the IAP manager when it is empty and calling the base show method only after the query
 * succeeds. The PURCHASE_BONUS atlas set is loaded synchronously when the content is built and
 * unloaded in dispose. Textures and text objects created here are added to autoDisposables.
 */
package com.quatera.moo.scene.purchase;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.campaign.model.BonusItem;
import com.quatera.moo.api.campaign.model.BonusRes;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.CountDown;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.AbstractAnnouncement;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.iap.IapManager;
import com.quatera.moo.framework.iap.QueryCallback;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.TextureManager;
import com.quatera.moo.logic.WelcomePackageManager;
import com.quatera.moo.scene.purchase.callback.QueryCallbackImpl;
import com.quatera.moo.scene.purchase.layout.BonusIcon;

import java.util.concurrent.TimeUnit;

public class PurchaseBonusDialog extends AbstractAnnouncement {
    private static final float TOP_IMAGE_WIDTH = 420f;
    /**
     * Channel values are written as 0–255 bytes and divided by 255 to get the 0–1 range Color
     * expects, with alpha fully opaque.
     */
    private static final Color TEXT_COLOR = new Color(0xaf / 255f, 0x13 / 255f, 0x1b / 255f, 1);

    public PurchaseBonusDialog(RootStage rootStage) {
        super(rootStage, 3);
    }

    @Override
    protected void initContent(Group contentArea) {
        // finishLoading blocks until the queued atlas set is loaded, so the assetManager.get calls
        // that follow find their atlases instead of failing on assets that are not loaded yet.
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.PURCHASE_BONUS);
        rootStage.assetManager.finishLoading();
        TextureAtlas firstcamp = rootStage.assetManager.get("image/firstcamp.txt", TextureAtlas.class);
        TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        // This session bonus drives three things below: the product id used for the price lookup,
        // the list of reward icons and the end date for the timer.
        BonusRes bonus = rootStage.gameData.sessionData.purchaseBonus;

        //背景
        TextureAtlas bg = rootStage.assetManager.get("image/sale_banner_itemback_bg.txt");
        AtlasImage image = new AtlasImage(bg.findRegion("sale_banner_itemback_bg"));
        contentArea.addActor(image);
        PositionUtil.setAnchor(image, 2, 0, -13);
        image.setScale(0.8f);

        //タイトル画像
        AtlasImage img = new AtlasImage(0, 0) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -6);
                super.draw(batch, parentAlpha);
            }
        };
        contentArea.addActor(img);
        Texture tex = TextureManager.loadBytes(rootStage.gameData.sessionData.purchaceBonusImage);
        if (tex != null) {
            // The texture was created here rather than through the asset manager, so it is
            // registered in autoDisposables to be released together with the dialog.
            autoDisposables.add(tex);
            img.updateAtlasRegion(new TextureAtlas.AtlasRegion(tex, 0, 0, tex.getWidth(), tex.getHeight()));
        } else {
            TextureAtlas atlas = rootStage.assetManager.get("image/itemback_banner_default.txt", TextureAtlas.class);
            String key;
            // With no downloaded image, Japanese sessions use the plain default key and every
            // other language uses the _en variant.
            switch (rootStage.gameData.sessionData.lang) {
                case JA:
                    key = "itemback_banner_default";
                    break;
                default:
                    key = "itemback_banner_default_en";
                    break;
            }
            img.updateAtlasRegion(atlas.findRegion(key));
            img.setScale(TOP_IMAGE_WIDTH / img.getWidth());
        }
        // Scales uniformly so the banner is drawn TOP_IMAGE_WIDTH wide whatever its source size;
        // for example, an image 840 units wide gets scale 0.5.
        img.setScale(TOP_IMAGE_WIDTH / img.getWidth());
        PositionUtil.setAnchor(img, 2, 0, -20);

        //タイトル装飾
        img = new AtlasImage(findLangRegion(firstcamp, "sale_banner_itemback_icon")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 3, -2);
                super.draw(batch, parentAlpha);
            }
        };
        contentArea.addActor(img);
        img.setScale(img.getScaleX() * 0.75f);
        PositionUtil.setCenter(img, -330, 180);

        // Groups the price badge and the top banner so they move together; the group's size ends
        // up as the scaled size of the last image added to it, which is what setCenter on the
        // group works from.
        Group g = new Group();
        contentArea.addActor(g);

        //価格
        AtlasImage img2 = new AtlasImage(common.findRegion("common_icon_base8")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 3, -2);
                super.draw(batch, parentAlpha);
            }
        };
        g.addActor(img2);
        img2.setScale(img2.getScaleX() * 0.7f);
        g.setSize(img2.getWidth() * img2.getScaleX(), img2.getHeight() * img2.getScaleY());
        PositionUtil.setCenter(img2, -50, -10);

        TextObject to = new TextObject(rootStage, 256, 64);
        autoDisposables.add(to);
        g.addActor(to);
        to.setFont(0);
        // The price is looked up by the bonus product id in the map that showQueue or showScene
        // fills before the dialog is shown.
        String text = rootStage.gameData.sessionData.priceStrings.get(bonus.productId);
        to.setText(text, 34, 0, -1);
        to.setColor(TEXT_COLOR);
        PositionUtil.setCenter(to, -50, -10);

        img = new AtlasImage(findLangRegion(firstcamp, "sale_banner_itemback_top")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 3, -2);
                super.draw(batch, parentAlpha);
            }
        };
        g.addActor(img);
        img.setScale(img.getScaleX() * 0.9f);
        g.setSize(img.getWidth() * img.getScaleX(), img.getHeight() * img.getScaleY());
        PositionUtil.setCenter(img, 130, 10);

        PositionUtil.setCenter(g, -40, 80);

        //報酬
        int len = bonus.bonusItems.length;
        float scale;
        // Several rewards share the row at 0.8 with labels on top, while a single reward is drawn
        // at 1.6 with its label mode RIGHT.
        if (len > 1) {
            scale = 0.8f;
        } else {
            scale = 1.6f;
        }
        for (int i = 0; i < len; i++) {
            BonusItem item = bonus.bonusItems[i];
            BonusIcon icon = new BonusIcon(rootStage, item, len == 1 ? BonusIcon.Mode.RIGHT : BonusIcon.Mode.TOP);
            autoDisposables.add(icon);
            contentArea.addActor(icon);
            icon.setScale(icon.getScaleX() * scale);

            // Step between icon centres: the unscaled icon width plus a 25-unit gap, multiplied by
            // the icon's scale.
            float w = (icon.getWidth() + 25) * icon.getScaleX();
            // The factor centres the row on zero. For len 3 it gives -1, 0 and 1. For len 2 the
            // last term adds half a step, giving -0.5 and 0.5, because len % 2 - 1 is -1 only when
            // len is even.
            PositionUtil.setCenter(icon, (i - len / 2 - 0.5f * (len % 2 - 1)) * w, -30);
        }

        //注意書き
        BoldEdgingTextObject to1 = new BoldEdgingTextObject(rootStage, 512, 64);
        to1.setEdgeColor(Color.WHITE);
        autoDisposables.add(to1);
        contentArea.addActor(to1);
        String text1 = LocalizeHolder.INSTANCE.getText("ad_text4", "");
        to1.setFont(1);
        to1.setText(text1, 14, 5, 290);
        to1.setColor(Color.BLACK);
        to1.setPosition(contentArea.getWidth() - 300, 105, 10);

        //タイマー
        long limit = TimeUnit.SECONDS.toMillis(bonus.endDate) + 1000 * 60;
        CountDown countDown = new CountDown(rootStage, limit);
        autoDisposables.add(countDown);
        contentArea.addActor(countDown);
        countDown.setScale(countDown.getScaleX() * 0.9f);
        PositionUtil.setCenter(countDown, -5, -145);
    }

    @Override
    public void dispose() {
        super.dispose();

        // Releases the atlas set loaded in initContent after the base class has disposed its own
        // resources.
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.PURCHASE_BONUS);
    }

    @Override
    public void showQueue() {
        // Shows the dialog at once when prices are already cached; otherwise the loading layer is
        // shown and the base showQueue runs only from the success callback.
        if (rootStage.gameData.sessionData.priceStrings.size > 0) {
            super.showQueue();
            return;
        }
        rootStage.loadingLayer.setVisible(true);

        IapManager iapManger = rootStage.environment.getIapManager();
        QueryCallback callback = new QueryCallbackImpl(rootStage) {
            @Override
            protected void afterSuccess() {
                PurchaseBonusDialog.super.showQueue();
            }

            @Override
            protected void afterFail(NetworkErrorDialog dialog) {
                // On failure only a debug line is logged and the base showQueue is not called, so
                // the dialog is not queued.
                Logger.debug("Failed to query price strings in PurchaseBonusDialog");
            }
        };
        // Queries every ruby product id plus the welcome package ids in one request; the price map
        // read in initContent is filled from this query.
        Array<String> productIds = rootStage.gameData.sessionData.rubyHolder.findAllProductIds();
        productIds.addAll(WelcomePackageManager.getProductIds(rootStage.gameData));
        iapManger.queryPriceStrings(productIds, callback);
    }

    @Override
    public void showScene(Group parent) {
        // Uses the same price check and query as showQueue, but on success the dialog is attached
        // to the given parent through the base showScene.
        if (rootStage.gameData.sessionData.priceStrings.size > 0) {
            super.showScene(parent);
            return;
        }
        rootStage.loadingLayer.setVisible(true);

        IapManager iapManger = rootStage.environment.getIapManager();
        QueryCallback callback = new QueryCallbackImpl(rootStage) {
            @Override
            protected void afterSuccess() {
                PurchaseBonusDialog.super.showScene(parent);
            }

            @Override
            protected void afterFail(NetworkErrorDialog dialog) {
                Logger.debug("Failed to query price strings in PurchaseBonusDialog");
            }
        };
        Array<String> productIds = rootStage.gameData.sessionData.rubyHolder.findAllProductIds();
        productIds.addAll(WelcomePackageManager.getProductIds(rootStage.gameData));
        iapManger.queryPriceStrings(productIds, callback);
    }

    private TextureAtlas.AtlasRegion findLangRegion(TextureAtlas atlas, String key) {
        String langExt = "_en";
        // Every language other than Japanese falls back to _en, so regions are looked up as key_ja
        // or key_en.
        if (rootStage.gameData.sessionData.lang == Lang.JA) {
            langExt = "_ja";
        }
        return atlas.findRegion(key + langExt);
    }
}
