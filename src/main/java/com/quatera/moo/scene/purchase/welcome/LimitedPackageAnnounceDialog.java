/*
 * Builds the content of a limited package announcement dialog: a shadowed banner background, a
 * title logo and description picked by package type, a centered row of package item icons, a
 * countdown to the offer's time limit and a button that opens the purchase dialog. The nested
 * PresentationInfo enum maps the package type to the logo region and localized description text.
 * The texture atlas set loaded in initContent is unloaded in dispose. The purchase dialog it
 * creates hides its own fill, takes over this dialog's fill after its close animation, and closes
 * this announcement when disposed.
 */
package com.quatera.moo.scene.purchase.welcome;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.CountDown;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.WelcomePackageManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.purchase.welcome.layout.WelcomePackageItemIcon;

/**
 * イベント告知ダイアログ 大パッケージ
 *
 *
 */
public class LimitedPackageAnnounceDialog extends PackageAnnounceDialog {

    /**
     * Kept only to hand to the purchase dialog built in createPurchaseDialog.
     */
    private final FarmScene farmScene;
    private final PresentationInfo presentationInfo;

    /**
     * The type is passed to the superclass and also selects the PresentationInfo that drives the
     * logo and description.
     */
    public LimitedPackageAnnounceDialog(final RootStage rootStage, final FarmScene farmScene, WelcomePackageManager.Type type) {
        super(rootStage, type);
        this.farmScene = farmScene;
        this.presentationInfo = PresentationInfo.valueOf(type);
    }

    @Override
    protected void initContent(Group contentLayer) {
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.WELCOME_PACKAGE2_ANNOUNCE);
        // finishLoading blocks until queued assets are loaded, so the get calls below can read the
        // atlases right away.
        rootStage.assetManager.finishLoading();
        final TextureAtlas firstCampAtlas = rootStage.assetManager.get("image/firstcamp.txt", TextureAtlas.class);

        final TextureAtlas atlas = rootStage.assetManager.get("image/sale_banner_welcomepack2_bg.txt");
        final AtlasImage bg = new AtlasImage(atlas.findRegion("sale_banner_welcomepack2_bg")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // The shadow is drawn before the image so the banner is rendered on top of it.
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.4f, 3, -3);
                super.draw(batch, parentAlpha);
            }
        };
        contentLayer.addActor(bg);
        bg.setScale(0.8f);
        // アンカー 2: 上
        PositionUtil.setAnchor(bg, 2, 0, -13);

        // The region name depends on both the package type and the session language; see
        // PresentationInfo.
        final TextureAtlas.AtlasRegion logoRegion = firstCampAtlas.findRegion(presentationInfo.getTitleLabelImageRegionName(rootStage.gameData));
        AtlasImage logo = new AtlasImage(logoRegion);
        contentLayer.addActor(logo);
        PositionUtil.setAnchor(logo, 2, 0, -20);
        logo.setScale(logo.getScaleX() * 0.91f);

        BoldEdgingTextObject packageDescriptionText = new BoldEdgingTextObject(rootStage, 1024, 64);
        // Text objects, icons and the countdown are registered in autoDisposables so they are
        // released along with the dialog.
        autoDisposables.add(packageDescriptionText);
        contentLayer.addActor(packageDescriptionText);
        packageDescriptionText.setFont(1);
        packageDescriptionText.setText(presentationInfo.getDescriptionText(), 17, 1, -1);
        packageDescriptionText.setColor(new Color(0.10980392f, 0.47843137f, 0.80784315f, 1));
        packageDescriptionText.setEdgeColor(Color.WHITE);
        PositionUtil.setAnchor(packageDescriptionText, 2, 0, -125);

        /*
         * アイテム切り抜き画像配置エリア
         */
        final Array<WelcomePackageItemIcon.IWelcomePackage> items = model.getPackages();
        final TextureAtlas.AtlasRegion base = firstCampAtlas.findRegion("sale_banner_welcomepack2_cel");
        final int len = items.size;
        for (int i = 0; i < len; i++) {
            final WelcomePackageItemIcon.IWelcomePackage item = items.get(i);
            WelcomePackageItemIcon itemIcon = new WelcomePackageItemIcon(rootStage, item) {
                @Override
                protected AtlasImage createBase() {
                    AtlasImage img = new AtlasImage(base) {
                        @Override
                        public void draw(Batch batch, float parentAlpha) {
                            ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.3f, 4, -4);
                            super.draw(batch, parentAlpha);
                        }
                    };
                    // Float arithmetic: an unscaled base ends up at 1 × 7 / 5 × 0.49 = 0.686.
                    img.setScale(img.getScaleX() * 7 / 5 * 0.49f);
                    return img;
                }
            };
            autoDisposables.add(itemIcon);
            contentLayer.addActor(itemIcon);
            itemIcon.setScale(itemIcon.getScaleX() * 0.75f);
            // The step between icons is the icon width plus a 3 unit gap, times the icon's scale.
            float w = (itemIcon.getWidth() + 3) * itemIcon.getScaleX();
            // Centers the row around 0: len / 2 is integer division and the last term adds 0.5
            // only for an even count. Example: 3 icons get offsets of −1, 0 and 1 steps; 4 icons
            // get −1.5, −0.5, 0.5 and 1.5.
            PositionUtil.setCenter(itemIcon, w * (i - (len / 2) - (0.5f * ((len % 2) - 1))), -25);
        }

        long timeLimit = model.getTimeLimit();
        CountDown countDown = new CountDown(rootStage, timeLimit);
        autoDisposables.add(countDown);
        contentLayer.addActor(countDown);
        countDown.setScale(countDown.getScaleX() * 0.9f);
        PositionUtil.setCenter(countDown, 0, -145);

        CommonSmallButton button = new CommonSmallButton(rootStage) {
            @Override
            public void onClick() {
                showPurchaseDialog();
            }
        };
        contentLayer.addActor(button);
        button.setScale(1);
        button.image.setScale(1, 0.9f);
        button.shadow.setScale(1, 0.9f);
        // After the image and shadow are squashed to 0.9 height, the group and button are resized
        // to the scaled image so their bounds, and the recentered touch area, match what is drawn.
        button.imageGroup.setSize(button.image.getWidth() * button.image.getScaleX(), button.image.getHeight() * button.image.getScaleY());
        button.setSize(button.imageGroup.getWidth(), button.imageGroup.getHeight());
        PositionUtil.setCenter(button.image, 0, 0);
        PositionUtil.setCenter(button.shadow, 3, -3);
        PositionUtil.setCenter(button.imageGroup, 0, 0);
        PositionUtil.setCenter(button.touchArea, 0, 0);
        // アンカー 20: 右下
        PositionUtil.setAnchor(button, 20, -35, 10);

        TextureAtlas atlas2 = rootStage.assetManager.get("image/common.txt",
                TextureAtlas.class);
        AtlasImage icon = new AtlasImage(atlas2.findRegion("common_icon_base6"));
        // The icon and label are added to imageGroup, so they sit inside the resized button image.
        button.imageGroup.addActor(icon);
        icon.setScale(icon.getScaleX() * 0.7f, icon.getScaleY() * 0.65f);
        PositionUtil.setCenter(icon, 0, 2);

        TextObject textObject = new TextObject(rootStage, 256, 32);
        autoDisposables.add(textObject);
        textObject.setFont(1);
        textObject.setColor(Color.BLACK);
        String text = LocalizeHolder.INSTANCE.getText("ad_text6");
        textObject.setText(text, 23, 0, -1);
        button.imageGroup.addActor(textObject);
        PositionUtil.setCenter(textObject, 0, 0);
    }

    @Override
    protected void dispose() {
        super.dispose();
        // Releases the atlas set loaded at the start of initContent.
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.WELCOME_PACKAGE2_ANNOUNCE);
    }

    @Override
    protected SceneObject createPurchaseDialog() {
        return new LimitedPackagePurchaseDialog(rootStage, farmScene, this.model.getWelcomePackageType()) {

            @Override
            protected void init(Group contentLayer) {
                super.init(contentLayer);
                // Hides the purchase dialog's own fill while it is open.
                fill.setVisible(false);
            }

            @Override
            public void onCloseAnimation() {
                super.onCloseAnimation();
                // After its close animation, the purchase dialog's fill field refers to this
                // announcement's fill.
                fill = LimitedPackageAnnounceDialog.this.fill;
            }

            @Override
            public void dispose() {
                super.dispose();
                // Disposing the purchase dialog also closes this announcement through
                // closeWithAnnouncementState.
                LimitedPackageAnnounceDialog.this.closeWithAnnouncementState();
            }
        };
    }

    private enum PresentationInfo {

        LIMITED1 {
            @Override
            public String getTitleLabelImageRegionName(GameData gameData) {
                // Example: LIMITED1 with a non-Japanese language gives
                // sale_banner_welcomepack2_top_en.
                return "sale_banner_welcomepack2_top_" + getSuffix(gameData.sessionData.lang);
            }

            @Override
            public String getDescriptionText() {
                return LocalizeHolder.INSTANCE.getText("package_text1");
            }
        },
        LIMITED2 {
            @Override
            public String getTitleLabelImageRegionName(GameData gameData) {
                return "sale_banner_welcomepack3_top_" + getSuffix(gameData.sessionData.lang);
            }

            @Override
            public String getDescriptionText() {
                return LocalizeHolder.INSTANCE.getText("package_text3");
            }
        };

        public abstract String getTitleLabelImageRegionName(GameData gameData);

        public abstract String getDescriptionText();

        static String getSuffix(Lang lang) {
            // Only Japanese gets ja; every other language uses the en images.
            return (lang == Lang.JA) ? "ja" : "en";
        }

        public static PresentationInfo valueOf(WelcomePackageManager.Type type) {
            // limited1 maps to LIMITED1 and limited2 to LIMITED2.
            return (type == WelcomePackageManager.Type.limited1) ? LIMITED1
                    : ((type == WelcomePackageManager.Type.limited2) ? LIMITED2 : null);
        }
    }

}
