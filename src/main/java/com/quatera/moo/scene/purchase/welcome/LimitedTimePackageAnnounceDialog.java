/*
 * Shows the announcement popup for a server-defined limited-time package and hands off to a
 * purchase dialog or an SP ticket exchange. initContent builds the window in a fixed order:
 * background, title, text, up to four item icons, countdown, purchase button and an optional
 * exchange button. The title comes from downloaded banner bytes when they exist and decode, and
 * otherwise from a bundled atlas region. The purchase button hides this dialog's content and opens
 * a purchase dialog subclass. That subclass borrows this dialog's fill on close and ends this
 * dialog when it is disposed. The "do not show again" state is read and written per package id and
 * per day.
 */
package com.quatera.moo.scene.purchase.welcome;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.limitedpackage.model.LimitedPackage;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.CountDown;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.framework.iap.IapManager;
import com.quatera.moo.logic.DatetimeUtils;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.TextureManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.logic.WelcomePackageManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.purchase.spticket.SPTicketExchangeScene;
import com.quatera.moo.scene.purchase.spticket.model.SPTicketModel;
import com.quatera.moo.scene.purchase.welcome.layout.WelcomePackageItemIcon;
import com.quatera.moo.scene.purchase.welcome.model.LimitedTimePackageAnnounceModel;
import com.quatera.moo.scene.purchase.welcome.model.LimitedTimePackagePurchaseModel;

import java.util.TimeZone;

/**
 * 期間限定パッケージおしらせダイアログ
 */
public class LimitedTimePackageAnnounceDialog extends PackageAnnounceDialog {

    /**
     * Extra packages beyond this count are left out of the icon row.
     */
    private static final int MAX_ITEMS = 4;
    /**
     * These are passed to the purchase dialog and to the SP ticket exchange scene. The exchange
     * scene is shown over baseScene, not over this dialog.
     */
    private final FarmScene farmScene;
    private final SceneObject baseScene;

    /**
     * こコンストラクタは使わない
     */
    public LimitedTimePackageAnnounceDialog(RootStage rootStage, WelcomePackageManager.Type type) {
        // This constructor always throws after super runs. Only the five-argument constructor
        // builds a usable dialog.
        super(rootStage, type);
        throw new UnsupportedOperationException("must use: LimitedTimePackageAnnounceDialog(RootStage, Type, PackageAnnounceModel)");
    }

    public LimitedTimePackageAnnounceDialog(RootStage rootStage, FarmScene farmScene, WelcomePackageManager.Type type,
                                            LimitedTimePackageAnnounceModel model, SceneObject baseScene) {
        super(rootStage, type, model);
        this.farmScene = farmScene;
        this.baseScene = baseScene;
    }

    @Override
    protected void initContent(Group window) {
        // Scene2d draws children in insertion order, so the background goes first and everything
        // after it draws on top.
        initBackgroundImage(window);
        initTitle(window);
        initDisplayText(window);
        initItems(window);
        initRemainingTimeCountDown(window);
        initPurchaseButton(window);
        initSPTicketExchangeButton(window);
    }

    private void initBackgroundImage(Group window) {
        TextureAtlas atlas = rootStage.assetManager.get("image/sale_banner_welcomepack2_bg.txt");
        TextureAtlas.AtlasRegion region = atlas.findRegion("sale_banner_welcomepack2_bg");
        AtlasImage img = new AtlasImage(region) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.4f, 3, -3);
                super.draw(batch, parentAlpha);
            }
        };
        window.addActor(img);
        img.setScale(0.8f);
        PositionUtil.setAnchor(img, 2, 0, -13);
    }

    private void initTitle(Group window) {
        AtlasImage img = getTitleImage();
        window.addActor(img);
        PositionUtil.setAnchor(img, 2, 0, -40);
        // The scale is divided by TextureAtlasConstants.LIMITED_PACKAGE_SCALE. The downloaded
        // banner and the fallback region both get this same factor.
        img.setScale(img.getScaleX() * 0.75f / TextureAtlasConstants.LIMITED_PACKAGE_SCALE);
    }

    /**
     * The bundled title is used when no banner bytes are stored for this package id. It is also
     * used when decoding throws anything, since Throwable is caught.
     */
    private AtlasImage getTitleImage() {
        long limitedTimePackageId = ((LimitedTimePackageAnnounceModel) model).getId();
        byte[] bytes = WelcomePackageManager.getLimitedTimePackageBannerImage(rootStage.gameData.sessionData, limitedTimePackageId);
        if (bytes == null) {
            return getDefaultTitleImage();
        }
        try {
            Texture texture = TextureManager.loadBytes(bytes);
            // The decoded texture is tracked in autoDisposables with the dialog's other
            // disposables.
            autoDisposables.add(texture);
            // The region covers the whole downloaded texture.
            TextureAtlas.AtlasRegion region = new TextureAtlas.AtlasRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
            return new AtlasImage(region);
        } catch (Throwable t) {
            Logger.debug("期間限定パッケージタイトルバナー画像テクスチャ読み込み失敗", t);
            return getDefaultTitleImage();
        }
    }

    private AtlasImage getDefaultTitleImage() {
        TextureAtlas firstCamp = rootStage.assetManager.get(TextureAtlasConstants.LIMITED_PACKAGE, TextureAtlas.class);
        String regionName = "limitedpack_title_" + getSuffix(rootStage.gameData.sessionData.lang);
        TextureAtlas.AtlasRegion region = firstCamp.findRegion(regionName);
        return new AtlasImage(region);
    }

    /**
     * Lang.JA maps to "ja" and every other language to "en".
     */
    private String getSuffix(Lang lang) {
        return lang == Lang.JA ? "ja" : "en";
    }

    private void initDisplayText(Group window) {
        BoldEdgingTextObject obj = new BoldEdgingTextObject(rootStage, 1024, 64);
        autoDisposables.add(obj);
        window.addActor(obj);
        obj.setFont(1);
        final String text = getDescriptionText();
        obj.setText(text, 17, 1, -1);
        obj.setColor(new Color(0.10980392f, 0.47843137f, 0.80784315f, 1f));
        obj.setEdgeColor(Color.WHITE);
        PositionUtil.setAnchor(obj, 2, 0, -105);
    }

    private String getDescriptionText() {
        // The text comes from the model in the session's language, not from the localization
        // table.
        return ((LimitedTimePackageAnnounceModel) model).getDisplayText(rootStage.gameData.sessionData.lang);
    }

    private void initItems(Group window) {
        // len becomes min(items.size, MAX_ITEMS). An empty list gives 0, so no icons are added.
        int len = MAX_ITEMS;
        final Array<WelcomePackageItemIcon.IWelcomePackage> items = model.getPackages();
        final TextureAtlas.AtlasRegion base = rootStage.assetManager.get("image/firstcamp.txt", TextureAtlas.class)
                .findRegion("sale_banner_welcomepack2_cel");
        if (items.size < MAX_ITEMS) {
            len = items.size;
        }
        for (int i = 0; i < len; i++) {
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
                    img.setScale(img.getScaleX() * 7f / 5f * 0.49f);
                    return img;
                }
            };
            autoDisposables.add(icon);
            window.addActor(icon);
            icon.setScale(icon.getScaleX() * 0.75f);
            // The amount label only appears for counts above 1, so single items show just the
            // icon.
            if (item.getValue() > 1) {
                icon.showAmount();
            }
            final float w = (icon.getWidth() + 3) * icon.getScaleX();
            // The offset centers the row. For len 2, len/2 is 1 and the even-count term adds 0.5,
            // giving -0.5w and 0.5w. For len 4 the offsets are -1.5w, -0.5w, 0.5w and 1.5w.
            PositionUtil.setCenter(icon, (i - len / 2 - 0.5f * (len % 2 - 1)) * w, -10);
        }
    }

    private void initRemainingTimeCountDown(Group window) {
        long limit = model.getTimeLimit();
        // The countdown runs toward the model's time limit.
        CountDown countDown = new CountDown(rootStage, limit);
        autoDisposables.add(countDown);
        window.addActor(countDown);
        countDown.setScale(countDown.getScaleX() * 0.9f);
        PositionUtil.setCenter(countDown, -250, -145);
    }

    private void initPurchaseButton(Group window) {
        CommonSmallButton btn = new CommonSmallButton(rootStage) {
            @Override
            public void onClick() {
                // A new purchase dialog is built on every click. contentLayer is hidden so that
                // only the purchase dialog's content shows above this dialog.
                SceneObject dialog = createPurchaseDialog();
                contentLayer.setVisible(false);
                dialog.showScene(LimitedTimePackageAnnounceDialog.this);
            }
        };
        window.addActor(btn);
        btn.setScale(1.0f);
        btn.image.setScale(1.0f, 0.9f);
        btn.shadow.setScale(1.0f, 0.9f);
        // imageGroup and the button are resized to the image's scaled size, so the centering calls
        // and touch area follow the 0.9 vertical squash. For example, a 100-unit-tall image
        // becomes a 90-unit group.
        btn.imageGroup.setSize(btn.image.getWidth() * btn.image.getScaleX(), btn.image.getHeight() * btn.image.getScaleY());
        btn.setSize(btn.imageGroup.getWidth(), btn.imageGroup.getHeight());
        PositionUtil.setCenter(btn.image, 0, 0);
        PositionUtil.setCenter(btn.shadow, 3, -3);
        PositionUtil.setCenter(btn.imageGroup, 0, 0);
        PositionUtil.setCenter(btn.touchArea, 0, 0);
        // Anchor code 4 with a 10-unit y offset places the button relative to the window.
        PositionUtil.setAnchor(btn, 4, 0, 10);
        autoDisposables.add(btn);

        {
            TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            AtlasImage img = new AtlasImage(common.findRegion("common_icon_base6"));
            btn.imageGroup.addActor(img);
            img.setScale(img.getScaleX() * 0.7f, img.getScaleY() * 0.65f);
            PositionUtil.setCenter(img, 0, 2);
        }
        {
            TextObject obj = new TextObject(rootStage, 256, 32);
            autoDisposables.add(obj);
            obj.setFont(1);
            obj.setColor(Color.BLACK);
            String text = LocalizeHolder.INSTANCE.getText("ad_text6");
            obj.setText(text, 23, 0, -1);
            btn.imageGroup.addActor(obj);
            PositionUtil.setCenter(obj, 0, 0);
        }
    }

    private void initSPTicketExchangeButton(Group window) {
        int limitedTimePackageId = ((LimitedTimePackageAnnounceModel) model).getId();
        // The exchange button exists only when at least one SP ticket is enabled for this package
        // id.
        Array<SPTicketModel> ticketModels = WelcomePackageManager.getEnabledSPTickets(rootStage.gameData, limitedTimePackageId);
        if (ticketModels.size == 0) {
            // なにもしない
            return;
        }

        CommonSmallButton exchangeButton = new CommonSmallButton(rootStage) {
            @Override
            public void onClick() {
                // Only the first enabled ticket is offered, even when several are returned.
                SPTicketModel ticketModel = ticketModels.first();
                SceneObject dialog = new SPTicketExchangeScene(rootStage, farmScene, ticketModel, false);
                dialog.showScene(baseScene);
            }
        };
        window.addActor(exchangeButton);
        exchangeButton.setScale(1.0f);
        exchangeButton.image.setScale(1.0f, 0.9f);
        exchangeButton.shadow.setScale(1.0f, 0.9f);
        exchangeButton.imageGroup.setSize(exchangeButton.image.getWidth() * exchangeButton.image.getScaleX(),
                exchangeButton.image.getHeight() * exchangeButton.image.getScaleY());
        exchangeButton.setSize(exchangeButton.imageGroup.getWidth(), exchangeButton.imageGroup.getHeight());
        PositionUtil.setCenter(exchangeButton.image, 0, 0);
        PositionUtil.setCenter(exchangeButton.shadow, 3, -3);
        PositionUtil.setCenter(exchangeButton.imageGroup, 0, 0);
        PositionUtil.setCenter(exchangeButton.touchArea, 0, 0);
        // The exchange button goes at anchor code 20 with offsets (-35, 10), apart from the
        // purchase button's anchor 4.
        PositionUtil.setAnchor(exchangeButton, 20, -35, 10);
        autoDisposables.add(exchangeButton);

        {
            TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            // The shadow is drawn before super.draw, so the plate covers it.
            AtlasImage img = new AtlasImage(common.findRegion("common_icon_base7")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.33f, 3, -3);
                    super.draw(batch, parentAlpha);
                }
            };
            exchangeButton.imageGroup.addActor(img);
            img.setScaleX(1.0f);
            img.setScaleY(0.9f);
            PositionUtil.setCenter(img, 0, 2);
        }
        {
            TextObject obj = new TextObject(rootStage, 256, 64);
            autoDisposables.add(obj);
            obj.setFont(1);
            obj.setColor(Color.BLACK);
            String text = LocalizeHolder.INSTANCE.getText("lp_popup_text");
            obj.setText(text, 17, 0, -1);
            exchangeButton.imageGroup.addActor(obj);
            PositionUtil.setCenter(obj, 0, 0);
        }
    }

    @Override
    protected SceneObject createPurchaseDialog() {
        LimitedTimePackagePurchaseModel purchaseModel = newPurchaseModel();
        // The anonymous subclass links the purchase dialog back to this announcement dialog.
        return new LimitedTimePackagePurchaseDialog(rootStage, farmScene, model.getWelcomePackageType(), purchaseModel, baseScene) {

            @Override
            protected void init(Group window) {
                super.init(window);
                // The fill that super.init set up is hidden as soon as it exists.
                fill.setVisible(false);
            }

            @Override
            public void onCloseAnimation() {
                super.onCloseAnimation();
                // After the close animation, the purchase dialog's fill field points at this
                // announcement dialog's fill.
                fill = LimitedTimePackageAnnounceDialog.this.fill;
            }

            @Override
            public void dispose() {
                super.dispose();
                // Disposing the purchase dialog then runs this dialog's
                // closeWithAnnouncementState, so closing the purchase also closes the
                // announcement.
                LimitedTimePackageAnnounceDialog.this.closeWithAnnouncementState();
            }
        };
    }

    private LimitedTimePackagePurchaseModel newPurchaseModel() {
        WelcomePackageManager.Type type = model.getWelcomePackageType();
        IapManager iapManager = rootStage.getEnvironment().getIapManager();
        // The purchase model wraps the same LimitedPackage entity the announcement was built from,
        // together with the platform IapManager.
        LimitedPackage limitedPackage = ((LimitedTimePackageAnnounceModel) model).getEntiry();
        return new LimitedTimePackagePurchaseModel(rootStage.gameData, iapManager, type, limitedPackage);
    }

    @Override
    protected void updateNonAnnouncement() {
        TimeZone timeZone = rootStage.environment.getTimeZone();
        long now = System.currentTimeMillis();
        // The current instant is converted to an int date of the form yyyymmdd in the
        // environment's time zone, not the JVM default.
        int yyyymmdd = DatetimeUtils.formatDateInt(timeZone, now);
        int id = ((LimitedTimePackageAnnounceModel) model).getId();
        // The checkbox state and that date are stored under this package's id.
        UserDataManager.updateLimitedTimePackageAnnouncement(rootStage.gameData, id, check.isSelected(), yyyymmdd);
    }

    @Override
    protected boolean isAnnouncement(int yyyymmddNow) {
        int id = ((LimitedTimePackageAnnounceModel) model).getId();
        // The answer depends on both the package id and the given day, so each limited-time
        // package keeps its own state.
        return UserDataManager.isLimitedTimePackageAnnouncement(rootStage.gameData, id, yyyymmddNow);
    }
}
