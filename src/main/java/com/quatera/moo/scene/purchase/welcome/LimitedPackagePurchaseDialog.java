/*
 * Builds a one-time purchase popup for the limited1 and limited2 welcome packages on top of the
 * PackagePurchaseDialog base. The package type picks a PresentationInfo constant, which supplies
 * the title banner region and the localized description. init loads the popup's atlas set and
 * blocks until it is ready. It then stacks the background, title, text, the "once" badge, item
 * icons, the price button and the close button inside one window group. The purchase button calls
 * buy() and the close button calls closeScene(). dispose unloads the same atlas set that init
 * loaded.
 */
package com.quatera.moo.scene.purchase.welcome;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.WelcomePackageManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.purchase.welcome.layout.WelcomePackageItemIcon;

public class LimitedPackagePurchaseDialog extends PackagePurchaseDialog {

    public LimitedPackagePurchaseDialog(RootStage rootStage, FarmScene farmScene, WelcomePackageManager.Type type) {
        super(rootStage, farmScene, type);
        // Only limited1 and limited2 map to a constant. Any other type leaves presentationInfo
        // null, and init needs it non-null to get the title and description.
        presentationInfo = PresentationInfo.valueOf(type);
    }

    private final PresentationInfo presentationInfo;
    private static final Color TEXT_COLOR = new Color(0.6862745f, 0.07450981f, 0.105882354f, 1);

    @Override
    protected void init(Group contentLayer) {
        // finishLoading blocks until the queued atlases are loaded. Without it, the
        // assetManager.get calls below would ask for assets that are not loaded yet.
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.WELCOME_PACKAGE2_PURCHASE);
        rootStage.assetManager.finishLoading();
        TextureAtlas atlas = rootStage.assetManager.get("image/firstcamp.txt", TextureAtlas.class);
        // This stays at 1.0 and is only applied to the purchase button itself. The button's image
        // and shadow use scale2 instead.
        float scale = 1.0f;
        Group window = new Group();
        contentLayer.addActor(window);

        {
            TextureAtlas src = rootStage.assetManager.get("image/sale_pop_welcomepack2_bg.txt", TextureAtlas.class);
            AtlasImage image = new AtlasImage(src.getRegions().first()) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    // The shadow is drawn before super.draw, so the image paints over it.
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 3f, -3f);
                    super.draw(batch, parentAlpha);
                }
            };
            // The window takes the scaled size of the background. Every later setAnchor on the
            // window's children is therefore measured against the background's edges.
            window.setSize(image.getWidth() * image.getScaleX(), image.getHeight() * image.getScaleY());
            PositionUtil.setCenter(window, 0, -30);
            window.addActor(image);
            PositionUtil.setCenter(image, 0, 0);
        }

        // タイトル
        {
            AtlasImage image = new AtlasImage(atlas.findRegion(presentationInfo.getTitleLabelImageRegionName(rootStage.gameData)));
            window.addActor(image);
            PositionUtil.setAnchor(image, 2, 0, -25);
        }
        // 説明文
        {
            BoldEdgingTextObject obj = new BoldEdgingTextObject(rootStage, 1024, 32);
            autoDisposables.add(obj);
            window.addActor(obj);
            obj.setFont(1);
            final String text = presentationInfo.getDescriptionText();
            obj.setText(text, 21, 0, -1);
            obj.setColor(new Color(0.2901961f, 0.34901962f, 0.68235296f, 1f));
            obj.setEdgeColor(Color.WHITE);
            PositionUtil.setAnchor(obj, 2, 0, -90);
        }
            // Japanese sessions get the "_ja" badge region, and every other language gets "_en".
            AtlasImage once = new AtlasImage(atlas.findRegion("sale_icon_once_" + getSuffix(rootStage.gameData.sessionData.lang))) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.4f, 2f, -2f);
                    super.draw(batch, parentAlpha);
                }
            };
            once.setScale(0.975f);
            window.addActor(once);
            PositionUtil.setAnchor(once, 10, -5, -5);

        // アイテム欄
        {
            // The icons sit in one row centered on the window. All of them are shown, with no cap
            // on count.
            final Array<WelcomePackageItemIcon.IWelcomePackage> items = model.getPackages();
            final TextureAtlas.AtlasRegion base = atlas.findRegion("sale_banner_welcomepack2_cel");
            int len = items.size;
            for (int i = 0; i< len; i++) {
                final WelcomePackageItemIcon.IWelcomePackage item = items.get(i);
                final WelcomePackageItemIcon icon = new WelcomePackageItemIcon(rootStage, item) {
                    @Override
                    protected AtlasImage createBase() {
                        AtlasImage img = new AtlasImage(base) {
                            @Override
                            public void draw(Batch batch, float parentAlpha) {
                                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.3f, 4, -4);
                                super.draw(batch, parentAlpha);
                            }
                        };
                        // 7/5 × 0.49 works out to 0.686 times the cell image's current scale.
                        img.setScale(img.getScaleX() * 7f / 5f  * 0.49f);
                        return img;
                    }
                };
                autoDisposables.add(icon);
                window.addActor(icon);
                // The 0.8 scale is applied before w is measured. getWidth is unscaled, so
                // multiplying by getScaleX gives the spacing of the drawn size.
                icon.setScale(icon.getScaleX() * 0.8f);
                icon.showAmount();
                icon.showName();
                // Each slot is the icon's width plus a 3-unit gap, all scaled together.
                final float w = (icon.getWidth() + 3) * icon.getScaleX();
                // The offset centers the row whether len is odd or even. For len 3, len/2 is 1 and
                // the odd term is 0, giving -w, 0 and w. For len 4, len/2 is 2 and the term adds
                // 0.5, giving -1.5w, -0.5w, 0.5w and 1.5w.
                PositionUtil.setCenter(icon, (i - len / 2 - 0.5f * (len % 2 - 1)) * w, 30);
            }
        }
        {
            // 説明文2
            BoldEdgingTextObject obj = new BoldEdgingTextObject(rootStage, 1024, 128);
            autoDisposables.add(obj);
            window.addActor(obj);
            obj.setFont(1);
            String text = LocalizeHolder.INSTANCE.getText("ad_text2");
            obj.setText(text, 19, 0, -1);
            obj.setColor(new Color(0.10980392f, 0.47843137f, 0.80784315f, 1f));
            obj.setEdgeColor(Color.WHITE);
            PositionUtil.setAnchor(obj, 1, 0, -115);
        }
        {
            // 購入ボタン
            CommonSmallButton purchaseButton = new CommonSmallButton(rootStage) {
                @Override
                public void onClick() {
                    buy();
                }
            };
            window.addActor(purchaseButton);

            // The visible image and its shadow shrink to 72% while the button group stays at scale
            // 1.
            final float scale2 = 0.72f;
            purchaseButton.setScale(scale);
            purchaseButton.image.setScale(scale2);
            PositionUtil.setAnchor(purchaseButton.image, 1, 0, 0);
            purchaseButton.shadow.setScale(scale2);
            // The shadow offset is scaled with the image, so it sits 5.04 units right and down.
            PositionUtil.setAnchor(purchaseButton.shadow, 1, 7f * scale2, -7f * scale2);
            PositionUtil.setAnchor(purchaseButton, 1, 0, -195);

            {
                // The price plate and the price text are added to imageGroup so they sit on the
                // button image.
                AtlasImage icon = new AtlasImage(atlas.findRegion("sale_icon_base"));
                purchaseButton.imageGroup.addActor(icon);
                PositionUtil.setAnchor(icon, 1, 0, 2);
            }
            {
                TextObject obj = new TextObject(rootStage, 256, 64);
                autoDisposables.add(obj);
                purchaseButton.imageGroup.addActor(obj);
                obj.setFont(0);
                obj.setText(getPriceString(), 28, 0, 128);
                obj.setColor(TEXT_COLOR);
                PositionUtil.setCenter(obj, 0, 0);
            }
        }
        {
            // 閉じるボタン
            CloseButton button = new CloseButton(rootStage) {
                @Override
                public void onClick() {
                    closeScene();
                }
            };
            button.setScale(button.getScaleX() * 0.79f);
            button.se = null;
            window.addActor(button);
            // Anchor code 18 with offsets (7, 10) places the close button relative to the window,
            // after its 0.79 shrink.
            PositionUtil.setAnchor(button, 18, 7, 10);
        }

        // This runs last, once the window holds every child.
        adjustScaleToGameHeight(window);
    }

    /**
     * Lang.JA maps to "ja" and every other language falls back to "en". The enum below uses this
     * too, to build title region names.
     */
    static String getSuffix(Lang lang) {
        return lang == Lang.JA ? "ja" : "en";
    }

    @Override
    public void dispose() {
        // The atlas set is unloaded after the base class disposes, matching the load at the top of
        // init.
        super.dispose();
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.WELCOME_PACKAGE2_PURCHASE);
    }

    /**
     * Each constant pairs a title banner region prefix with a localization key for the description
     * text.
     */
    private enum PresentationInfo {
        LIMITED1 {
            @Override
            public String getTitleLabelImageRegionName(GameData gameData) {
                return "sale_pop_welcomepack2_top_" +
                        getSuffix(gameData.sessionData.lang);
            }

            @Override
            public String getDescriptionText() {
                return LocalizeHolder.INSTANCE.getText("package_text2");
            }
        },
        LIMITED2 {
            @Override
            public String getTitleLabelImageRegionName(GameData gameData) {
                return "sale_pop_welcomepack3_top_" +
                        getSuffix(gameData.sessionData.lang);
            }

            @Override
            public String getDescriptionText() {
                return LocalizeHolder.INSTANCE.getText("package_text4");
            }
        };

        /**
         * This overload takes a package type, not a name. It returns null for any type other than
         * limited1 and limited2.
         */
        public static PresentationInfo valueOf(WelcomePackageManager.Type type) {
            return type == WelcomePackageManager.Type.limited1 ? LIMITED1 : type == WelcomePackageManager.Type.limited2 ? LIMITED2 : null;
        }

        public abstract String getDescriptionText();
        public abstract String getTitleLabelImageRegionName(GameData gameData);

    }
}
