/*
 * Builds the welcome package announcement. It loads its atlas and lays out a shadowed background,
 * then heading and info images chosen by language. Below those it places a centered row of package
 * item icons, a countdown to the model's time limit, and a button that calls `showPurchaseDialog`.
 * `createPurchaseDialog` supplies a `WelcomePackagePurchaseDialog` that hides its own fill and
 * closes this announcement when disposed. `dispose` unloads the welcome atlas after the superclass
 * teardown.
 */
package com.quatera.moo.scene.purchase.welcome;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.CountDown;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.WelcomePackageManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.purchase.welcome.layout.WelcomePackageItemIcon;

public class WelcomePackageAnnounceDialog extends PackageAnnounceDialog {
    private final FarmScene farmScene;

    public WelcomePackageAnnounceDialog(RootStage rootStage, FarmScene farmScene) {
        super(rootStage, WelcomePackageManager.Type.welcome);
        this.farmScene = farmScene;
    }

    @Override
    protected void initContent(Group contentArea) {
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.WELCOME_PACKAGE_ANNOUNCE);
        // Blocks until the welcome atlas is loaded, so the `get` calls below succeed.
        rootStage.assetManager.finishLoading();
        TextureAtlas firstCamp = rootStage.assetManager.get("image/firstcamp.txt", TextureAtlas.class);

        // background
        {
            TextureAtlas atlas = rootStage.assetManager.get("image/sale_banner_welcomepack_bg.txt");
            AtlasImage img = new AtlasImage(atlas.findRegion("sale_banner_welcomepack_bg")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    // The shadow is drawn first so it sits under the image, offset by 3 right and
                    // 3 down with 0.4 alpha.
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.4f, 3f, -3f);
                    super.draw(batch, parentAlpha);
                }
            };
            contentArea.addActor(img);
            img.setScale(0.8f);
            PositionUtil.setAnchor(img, Align.top, 0, -13);
        }

        // heading
        {
            TextureAtlas.AtlasRegion region;
            // Japanese sessions get the `_ja` heading; every other language uses the `_en` one.
            if (rootStage.gameData.sessionData.lang == Lang.JA) {
                region = firstCamp.findRegion("sale_banner_welcomepack_top_ja");
            } else {
                region = firstCamp.findRegion("sale_banner_welcomepack_top_en");
            }
            AtlasImage img = new AtlasImage(region);
            contentArea.addActor(img);
            PositionUtil.setAnchor(img, Align.top, 0, -20);
            img.setScale(img.getScaleX() * 0.91f);
        }

        // information
        {
            TextureAtlas.AtlasRegion region;
            if (rootStage.gameData.sessionData.lang == Lang.JA) {
                region = firstCamp.findRegion("sale_banner_welcomepack_info_ja");
            } else {
                region = firstCamp.findRegion("sale_banner_welcomepack_info_en");
            }
            AtlasImage img = new AtlasImage(region);
            contentArea.addActor(img);
            PositionUtil.setAnchor(img, Align.top, 0, -125);
            img.setScale(img.getScaleX() * 0.91f);
        }

        // package items
        {
            Array<WelcomePackageItemIcon.IWelcomePackage> packages = model.getPackages();
            for (int i = 0, len = packages.size; i < len; i++) {
                WelcomePackageItemIcon.IWelcomePackage item = packages.get(i);
                WelcomePackageItemIcon icon = new WelcomePackageItemIcon(rootStage, item);
                // Registering the icon in `autoDisposables` ties its cleanup to this dialog's
                // disposal, as with the countdown and text below.
                autoDisposables.add(icon);
                contentArea.addActor(icon);
                icon.setScale(icon.getScaleX() * 0.75f);
                // Horizontal step between icons: the icon width plus a 3-unit gap, both scaled.
                float w = (icon.getWidth() + 3) * icon.getScaleX();
                // Centers the row on x = 0, with `len / 2` as integer division. With 3 icons the
                // factors are -1, 0 and 1; with 4 icons, `0.5 * ((4 % 2) - 1)` is -0.5, giving
                // -1.5, -0.5, 0.5 and 1.5.
                PositionUtil.setCenter(icon, (i - len / 2 - 0.5f * ((len % 2) - 1)) * w, -25);
            }
        }

        // time limit
        {
            long limit = model.getTimeLimit();
            CountDown countDown = new CountDown(rootStage, limit);
            autoDisposables.add(countDown);
            contentArea.addActor(countDown);
            countDown.setScale(countDown.getScaleX() * 0.9f);
            PositionUtil.setCenter(countDown, 0, -145);
        }

        // button
        {
            final CommonSmallButton btn = new CommonSmallButton(rootStage) {
                @Override
                public void onClick() {
                    showPurchaseDialog();
                }
            };
            contentArea.addActor(btn);
            btn.setScale(1);
            // The image and shadow are squashed to 90 % height. The image group and the button are
            // then resized to the squashed image, so layout and touch bounds match what is drawn.
            btn.image.setScale(1, 0.9f);
            btn.shadow.setScale(1, 0.9f);
            btn.imageGroup.setSize(btn.image.getWidth() * btn.image.getScaleX(), btn.image.getHeight() * btn.image.getScaleY());
            btn.setSize(btn.imageGroup.getWidth(), btn.imageGroup.getHeight());
            PositionUtil.setCenter(btn.image, 0, 0);
            // The shadow sits 3 right and 3 down, matching the background shadow offset.
            PositionUtil.setCenter(btn.shadow, 3, -3);
            PositionUtil.setCenter(btn.imageGroup, 0, 0);
            PositionUtil.setCenter(btn.touchArea, 0, 0);
            // Pins the button to the bottom-right corner, 35 in from the right and 10 up from the
            // bottom.
            PositionUtil.setAnchor(btn, Align.bottomRight, -35, 10);

            TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            TextureAtlas.AtlasRegion region = common.findRegion("common_icon_base6");
            AtlasImage img = new AtlasImage(region);
            btn.imageGroup.addActor(img);
            // The base plate behind the label is shrunk unevenly, to 70 % width and 65 % height.
            img.setScale(img.getScaleX() * 0.7f, img.getScaleY() * 0.65f);
            PositionUtil.setCenter(img, 0, 2);

            TextObject to = new TextObject(rootStage, 256, 32);
            autoDisposables.add(to);
            to.setFont(1);
            to.setColor(Color.BLACK);
            String text = LocalizeHolder.INSTANCE.getText("ad_text6");
            to.setText(text, 23, 0, -1);
            btn.imageGroup.addActor(to);
            PositionUtil.setCenter(to, 0, 0);
        }
    }

    @Override
    protected SceneObject createPurchaseDialog() {
        return new WelcomePackagePurchaseDialog(rootStage, farmScene) {
            @Override
            protected void init(Group contentLayer) {
                super.init(contentLayer);
                // Same fill handling as the under-transfer notice in `PackageAnnounceDialog`. The
                // purchase dialog hides its own fill and, after closing, points its fill field at
                // this announcement's fill.
                fill.setVisible(false);
            }

            @Override
            public void onCloseAnimation() {
                super.onCloseAnimation();
                this.fill = WelcomePackageAnnounceDialog.this.fill;
            }

            @Override
            public void dispose() {
                super.dispose();
                // Disposing the purchase dialog also closes this announcement.
                closeWithAnnouncementState();
            }
        };
    }

    @Override
    protected void dispose() {
        // The superclass teardown runs before the welcome atlas is unloaded.
        super.dispose();
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.WELCOME_PACKAGE_ANNOUNCE);
    }
}
