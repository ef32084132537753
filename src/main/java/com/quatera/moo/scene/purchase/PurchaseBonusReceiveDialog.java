/*
 * Builds the window shown when purchase bonus items are received: a background, flower
 * decorations, a title banner group, one icon per bonus item and, when the purchase scene allows
 * it, a button that opens the inbox. The window keeps the purchase scene it came from and takes
 * that scene's farm scene at construction for use by goToInbox. When the close button is pressed,
 * it also tells the purchase scene to remove its bonus item icons, sale button and sale ribbon.
 * The PURCHASE_BONUS atlas set is loaded synchronously in init and unloaded in dispose.
 */
package com.quatera.moo.scene.purchase;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.moo.api.campaign.model.BonusItem;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.info.InfoScene;
import com.quatera.moo.scene.purchase.layout.BonusIcon;

public class PurchaseBonusReceiveDialog extends CommonWindow {
    private final PurchaseScene purchaseScene;
    private final FarmScene farmScene;
    private final BonusItem[] items;

    /**
     * The farm scene is read from the purchase scene here so goToInbox can hand it to the
     * InfoScene it opens.
     */
    public PurchaseBonusReceiveDialog(RootStage rootStage, PurchaseScene purchaseScene, BonusItem[] bonusItems) {
        super(rootStage, false);
        this.purchaseScene = purchaseScene;
        farmScene = purchaseScene.farmScene;
        items = bonusItems;
    }

    @Override
    protected void init(Group contentLayer) {
        // The atlases are loaded and fetched before super.init runs; finishLoading blocks, so the
        // get calls below find them.
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.PURCHASE_BONUS);
        rootStage.assetManager.finishLoading();
        TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        TextureAtlas firstcamp = rootStage.assetManager.get("image/firstcamp.txt", TextureAtlas.class);
        TextureAtlas roulette = rootStage.assetManager.get(TextureAtlasConstants.ROULETTE, TextureAtlas.class);

        super.init(contentLayer);

        {//背景
            AtlasImage img = new AtlasImage(roulette.findRegion("roulette_popup_bg"));
            {
                img.setScale(img.getScaleX() * 0.758f);
            }
            window.addActor(img);
            PositionUtil.setCenter(img, -4, 20);
        }
        {//左装飾
            AtlasImage img = new AtlasImage(common.findRegion("LvUP_illust_flower1"));
            {
                window.addActor(img);
                img.setScale(img.getScaleX() * 0.67f);
            }
            PositionUtil.setAnchor(img, 10, 58, -40);
        }
        {//右装飾
            AtlasImage img = new AtlasImage(common.findRegion("LvUP_illust_flower1"));
            {
                window.addActor(img);
                // The right decoration reuses the left flower region, mirrored with setFlip and
                // anchored to the opposite side.
                img.setFlip(true);
                img.setScale(img.getScaleX() * 0.67f);
            }
            PositionUtil.setAnchor(img, 18, -64, -40);
        }

        // Holds the title base, the title effect and the title image; its size is set from the
        // scaled base, so the other two, centred at 0, 0 inside it, sit over the base.
        Group g = new Group();
        {
            window.addActor(g);
            AtlasImage img = new AtlasImage(firstcamp.findRegion("firstcamp_pop_base")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.32f, 5, -5);
                    super.draw(batch, parentAlpha);
                }
            };
            {
                g.addActor(img);
                // The base is squashed non-uniformly, to 0.85 horizontally and 0.65 vertically.
                img.setScale(img.getScaleX() * 0.85f, img.getScaleY() * 0.65f);
                g.setSize(img.getWidth() * img.getScaleX(), img.getHeight() * img.getScaleY());
            }
            PositionUtil.setAnchor(img, 1, 0, 0);
            PositionUtil.setAnchor(g, 2, -4, 17);
        }
        {
            AtlasImage img = new AtlasImage(firstcamp.findRegion("itemback_get_title_effe"));
            {
                g.addActor(img);
            }
            PositionUtil.setCenter(img, 0, 0);
        }
        {//タイトル
            String key;
            // Japanese uses the plain title key and every other language uses the _en variant.
            switch (rootStage.gameData.sessionData.lang){
                case JA:
                    key = "itemback_get_title";
                    break;
                default:
                    key = "itemback_get_title_en";
                    break;
            }
            AtlasImage img = new AtlasImage(firstcamp.findRegion(key)) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.6f, 3, -2);
                    super.draw(batch, parentAlpha);
                }
            };
            {
                g.addActor(img);
            }
            PositionUtil.setCenter(img, 0, 0);
        }

        //アイテムアイコン表示
        int len = items.length;
        float scale;
        // Several items shrink to 0.8, while a single item is drawn slightly enlarged at 1.05.
        if (len > 1) {
            scale = 0.8f;
        } else {
            scale = 1.05f;
        }
        for (int i = 0; i < len; i++) {
            BonusIcon icon = new BonusIcon(rootStage, items[i]);
            autoDisposables.add(icon);
            window.addActor(icon);
            icon.setScale(icon.getScaleX() * scale);

            float w = (icon.getWidth() + 25) * icon.getScaleX();
            // Uses the same centring factor as the announcement dialog, giving -0.5 and 0.5 for
            // two items and -1, 0 and 1 for three; the whole row is then shifted 4 units left.
            PositionUtil.setCenter(icon, (i - len / 2 - 0.5f * (len % 2 - 1)) * w - 4, -10);
        }

        // The inbox button and its label are added only when the purchase scene's flag allows it.
        if (purchaseScene.canShowGotoInboxButton) {//受け取りボタン
            CommonButton btn = new CommonButton(rootStage) {
                @Override
                public void onClick() {
                    goToInbox();
                }
            };
            {
                window.addActor(btn);
                btn.setScale(1f);
                // Shrinks the button to 65% width and 80% height by resizing the button and its
                // image group and rescaling the image, shadow and touch area one by one. Each part
                // is then recentred so they stay aligned, with the shadow kept at its 5, -5
                // offset.
                float scaleX = 0.65f;
                float scaleY = 0.8f;
                btn.setSize(btn.getWidth() * scaleX, btn.getHeight() * scaleY);
                btn.imageGroup.setSize(btn.imageGroup.getWidth() * scaleX, btn.imageGroup.getHeight() * scaleY);
                btn.image.setScale(btn.image.getScaleX() * scaleX, btn.image.getScaleY() * scaleY);
                btn.shadow.setScale(btn.shadow.getScaleX() * scaleX, btn.shadow.getScaleY() * scaleY);
                btn.touchArea.setScale(btn.touchArea.getScaleX() * scaleX, btn.touchArea.getScaleY() * scaleY);
                PositionUtil.setCenter(btn.imageGroup, 0, 0);
                PositionUtil.setCenter(btn.image, 0, 0);
                PositionUtil.setCenter(btn.shadow, 5, -5);
                PositionUtil.setCenter(btn.touchArea, 0, 0);
            }
            PositionUtil.setAnchor(btn, 4, -4, 65);
            AtlasImage bg = new AtlasImage(common.findRegion("common_icon_base6")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66f, 2, -1);
                    super.draw(batch, parentAlpha);
                }
            };
            {
                btn.imageGroup.addActor(bg);
                bg.setScale(bg.getScaleX() * 0.63f);
            }
            //大きさ調整
            float w = bg.getWidth() * bg.getScaleX() - 20;
            PositionUtil.setCenter(bg, 0, 3);

            TextObject to = new TextObject(rootStage, 256, 32);
            {
                autoDisposables.add(to);
                btn.imageGroup.addActor(to);
                to.setFont(1);
                to.setColor(Color.BLACK);
                String text = LocalizeHolder.INSTANCE.getText("co_text6", "");
                int[] size = to.setText(text, 27, 0, -1);

                // setText returns the drawn size with the width first. When that width exceeds w,
                // the scaled badge width minus 20, the label scale is multiplied by w / width; for
                // example, a width of 125 against a w of 100 multiplies the scale by 0.8.
                if (size[0] > w) {
                    to.setScale(to.getScaleX() / size[0] * w);
                }
            }
            PositionUtil.setCenter(to, 0, 3);
        }
        {//閉じるボタン
            CloseButton btn = new CloseButton(rootStage) {
                @Override
                public void onClick() {
                    // Closing also clears the bonus icons, sale button and sale ribbon from the
                    // purchase scene, so the bonus offer is no longer shown there.
                    PurchaseBonusReceiveDialog.this.closeScene();
                    purchaseScene.removeIconsOfItem();
                    purchaseScene.removeSaleButton();
                    purchaseScene.removeSaleRibbon();
                }
            };
            {
                btn.setScale(btn.getScaleX() * 0.79f);
                btn.se = null;
            }
            window.addActor(btn);
            PositionUtil.setAnchor(btn, 18, 5, 5);
        }
    }

    @Override
    protected void onBack() {
    }

    /**
     * Queues the inbox scene for the farm scene, then closes this window without animation. If the
     * window sits inside another SceneObject, that parent is closed the same way so both disappear
     * together.
     */
    public void goToInbox() {
        new InfoScene(rootStage, farmScene).showQueue();
        // The parent is read before closeScene runs, so it is still at hand once this window is
        // closed.
        Group parent = getParent();
        useAnimation = false;
        closeScene();
        if (parent instanceof SceneObject) {
            SceneObject scene = (SceneObject) parent;
            scene.useAnimation = false;
            scene.closeScene();
        }
    }

    @Override
    public void dispose() {
        // Unloads the atlas set loaded in init once the base class has disposed its own resources.
        super.dispose();

        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.PURCHASE_BONUS);
    }
}
