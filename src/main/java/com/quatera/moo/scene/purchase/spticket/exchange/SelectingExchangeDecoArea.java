/*
 * A scene2d panel, 250 wide, that shows the exchange item currently picked: a preview image, an
 * amount badge, a name and count status row, optional info or land buttons, and an exchange
 * button. init builds the fixed children first; it must run before any selection, because
 * setSelectingStorageDecoComponent writes to the background, status and button it creates. Each
 * new selection then rebuilds the preview and refreshes every child from the item's
 * SPTicketTradeItemModel, while update refreshes only the status row and button touchability. A
 * click on the exchange button passes the selected trade model to the exchanger. Widgets that hold
 * resources are gathered in disposables and released together in dispose.
 */
package com.quatera.moo.scene.purchase.spticket.exchange;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.component.GeneralItemIcon;
import com.quatera.moo.component.LandButton;
import com.quatera.moo.component.NewIcon;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.shader.ShaderProgramHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ChangeLandManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.scene.purchase.spticket.SPTicketExchangeScene;
import com.quatera.moo.scene.purchase.spticket.model.SPTicketModel;
import com.quatera.moo.scene.purchase.spticket.model.SPTicketTradeItemModel;
import com.quatera.moo.scene.shop.ShopInfoButton;
import com.quatera.moo.scene.shop.ShopInfoWindow;

import java.util.Iterator;

/**
 * 選択中アイテムの情報等を表示する領域
 */
public class SelectingExchangeDecoArea extends AbstractComponent {

    private final RootStage rootStage;
    private final SPTicketModel spTicketModel;
    private final SPTicketExchangeScene.SPTicketExchanger exchanger;
    /**
     * Constructor flag; when false the exchange button stays untouchable whatever the warehouse
     * stock is.
     */
    private final boolean canExchange;

    private DecoStatus decoStatus;
    private AtlasImage decoStatusBg;
    private TextObject noSelectedDecoMessage;
    private Group amountStatus;
    /**
     * Wrapper group around the current preview; it is replaced on every new selection.
     */
    private Actor selectingDecoImage;
    private ExchangeDecoComponent selectingStorageDecoComponent;
    private HorizontalGroup infoButtons;
    private CommonButton exchangeButton;

    private ShopInfoButton shopInfoButton;
    private LandButton snowLandButton;
    private LandButton normalLandButton;
    /**
     * Built lazily on the first showShopInfoWindow call and then reused.
     */
    private ShopInfoWindow shopInfoWindow;

    /**
     * Name given to the amount TextObject so that setupAmountStatus can find it again inside
     * amountStatus.
     */
    private static final String amountObjectName = "amount";
    /**
     * Every child that owns resources is added here once, so dispose can release them all in one
     * loop.
     */
    private final Array<Disposable> disposables;

    public SelectingExchangeDecoArea(RootStage rootStage, SPTicketModel spTicketModel, SPTicketExchangeScene.SPTicketExchanger exchanger, boolean canExchange) {
        this.rootStage = rootStage;
        this.spTicketModel = spTicketModel;
        this.exchanger = exchanger;
        this.canExchange = canExchange;
        disposables = new Array<>();
    }

    public ExchangeDecoComponent getSelectingStorageDecoComponent() {
        return selectingStorageDecoComponent;
    }

    @Override
    public void init() {
        // The height is GAME_HEIGHT minus 180, capped at 500; if GAME_HEIGHT were 640 the panel
        // would be 460 tall, and at 720 the cap gives 500.
        final float height = Math.min(RootStage.GAME_HEIGHT - 180, 500);
        setSize(250, height);

        // scene2d draws children in the order they are added, so the background goes first and
        // sits beneath the status, button and preview.
        initDecoStatusBg();
        initNoSelectedDecoMessage();
        initAmountStatus();
        initDecoStatus();
        initExchangeButton();

        // The group is only configured here; setupInfoButtons attaches it once a selection needs
        // at least one button.
        infoButtons = new HorizontalGroup();
        infoButtons.space(18f);
        infoButtons.setScale(0.55f);
    }

    private void initDecoStatusBg() {
        final TextureAtlas commonAtlas = rootStage.assetManager.get("image/collection.txt", TextureAtlas.class);
        final TextureAtlas.AtlasRegion region = commonAtlas.findRegion("collection_window_box");
        decoStatusBg = new AtlasImage(region);
        // Kept hidden until the first selection makes it visible.
        decoStatusBg.setVisible(false);
        decoStatusBg.setScaleX(decoStatusBg.getScaleX() * 1.30f);
        decoStatusBg.setScaleY(decoStatusBg.getScaleY() * 0.74f);
        addActor(decoStatusBg);
        PositionUtil.setAnchor(decoStatusBg, 4, 15, -8);
    }

    private void initNoSelectedDecoMessage() {
        noSelectedDecoMessage = new TextObject(rootStage, 256, 256);
        noSelectedDecoMessage.setFont(1);
        // The text wraps to the panel width; it is hidden as soon as an item is selected.
        noSelectedDecoMessage.setText(LocalizeHolder.INSTANCE.getText("wh_text1"), 22, 0, (int) getWidth());
        addActor(noSelectedDecoMessage);
        disposables.add(noSelectedDecoMessage);
        PositionUtil.setCenter(noSelectedDecoMessage, 0, 15);
    }

    private void initAmountStatus() {
        amountStatus = new Group();
        amountStatus.setVisible(false);
        addActor(amountStatus);
        final AtlasImage amountPopImage = getAmountPopImage();
        // The group takes the pop image's scaled size, so children anchored inside it are placed
        // relative to the badge; at scale 0.8 a 100-wide image gives an 80-wide group.
        final float amoutGroupWidth = amountPopImage.getWidth() * amountPopImage.getScaleX();
        final float amoutGroupHeight = amountPopImage.getHeight() * amountPopImage.getScaleY();
        amountStatus.setSize(amoutGroupWidth, amoutGroupHeight);
        amountStatus.addActor(amountPopImage);
        final TextObject amount = new TextObject(rootStage, 128, 64);
        amount.setFont(1);
        amount.setName(amountObjectName);
        amountStatus.addActor(amount);
        disposables.add(amount);
        PositionUtil.setAnchor(amountPopImage, 1, 0, 0);
        // The same anchor with zero offsets puts the amount text at the same spot as the pop image
        // behind it.
        PositionUtil.setAnchor(amount, 1, 0, 0);
        PositionUtil.setAnchor(amountStatus, 20, 0, 150);
    }

    private AtlasImage getAmountPopImage() {
        final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        final AtlasImage image = new AtlasImage(commonAtlas.findRegion("common_minipop"));
        image.setScale(0.8f);

        return image;
    }

    private void initDecoStatus() {
        // The row spans the panel width and is 90 tall.
        decoStatus = new DecoStatus(rootStage, getWidth(), 90);
        addActor(decoStatus);
        disposables.add(decoStatus);
        PositionUtil.setAnchor(decoStatus, 4, 0, 65);
    }

    private void initExchangeButton() {
        // The button is given the ticket's item id to draw its icon, and a click goes to
        // exchangeDeco.
        exchangeButton = new ExchangeButton(rootStage, spTicketModel.itemId) {
            @Override
            public void onClick() {
                exchangeDeco();
            }
        };
        addActor(exchangeButton);
        disposables.add(exchangeButton);
        // Enlarged by 1.2. ExchangeButton.init sets it untouchable, and each selection recomputes
        // that.
        exchangeButton.setScale(exchangeButton.getScaleX()*1.2f);
        PositionUtil.setAnchor(exchangeButton, 4, 12.5f, 0);
    }

    /**
     * Sends the currently selected trade model to the exchanger; a selection must already exist.
     */
    void exchangeDeco() {
        SPTicketTradeItemModel tradeItemModel = selectingStorageDecoComponent.getTradeItemModel();
        exchanger.exchange(tradeItemModel);
    }

    /**
     * 現在選択中のショップアイテムを更新する & 更新に伴いインフォエリアのUIを更新
     */
    public void setSelectingStorageDecoComponent(final ExchangeDecoComponent storageDecoComponent) {
        // Picking the same instance again is a no-op, so the preview is not rebuilt for nothing.
        if (selectingStorageDecoComponent == storageDecoComponent) return;

        // The old preview is detached first so only one preview is ever shown.
        if (selectingDecoImage != null) {
            selectingDecoImage.remove();
        }
        // The image box is the panel width minus 5 and the height minus the 150 anchor offset and
        // 30 more; a 500-tall panel gives a 245x320 box.
        final float decoImageWidth = getWidth() - 5;
        final float decoImageHeight = getHeight() - 150 - 30;
        selectingDecoImage = createDecoImage(storageDecoComponent.getTradeItemModel().decoId, decoImageWidth, decoImageHeight);
        // Stored before the following steps, which read the selection back from this field.
        selectingStorageDecoComponent = storageDecoComponent;
        addActor(selectingDecoImage);
        PositionUtil.setAnchor(selectingDecoImage, 4, 12.5f, 150);

        final SPTicketTradeItemModel shopItemModel = selectingStorageDecoComponent.getTradeItemModel();
        setupAmountStatus(shopItemModel);
        decoStatusBg.setVisible(true);
        decoStatus.update(shopItemModel);
        // Brings the status row in front of the preview that was just added.
        decoStatus.toFront();
        setupInfoButtons(shopItemModel);
        // Closes any info window left open for the previous selection.
        hideShopInfoWindow();
        // Touchability is recomputed from the flag and the current ticket stock.
        exchangeButton.setTouchable(canExchange() ? Touchable.enabled : Touchable.disabled);

        noSelectedDecoMessage.setVisible(false);
    }

    /**
     * Builds a wrapper of full panel width and the given height and shrinks the image to fit both
     * box sides, never enlarging it past 1.0; a 400x200 image in a 245x320 box gets min(0.6125,
     * 1.6) = 0.6125.
     */
    private Actor createDecoImage(int shopId, float width, float height) {
        final Group wrapper = new Group();
        wrapper.setSize(getWidth(), height);

        final DecoImage decoImage = DecoImage.create(rootStage.assetManager, shopId);
        final float scale = Math.min(1.0f, Math.min(width / decoImage.getWidth(), height / decoImage.getHeight()));
        decoImage.setScale(decoImage.getScaleX() * scale);
        decoImage.setTouchable(Touchable.disabled);
        wrapper.addActor(decoImage);
        // The vertical offset centres the scaled image in the wrapper; with the numbers above it
        // is (320 - 122.5) / 2 = 98.75.
        PositionUtil.setAnchor(decoImage, 4, 0, (wrapper.getHeight() - decoImage.getHeight() * scale) / 2);

        return wrapper;
    }

    /**
     * Finds the amount text by name and returns quietly if it is missing or is not a TextObject;
     * an amount of 3 renders as "x3".
     */
    private void setupAmountStatus(SPTicketTradeItemModel shopItemModel) {
        final Actor actor = getChildByName(amountStatus, amountObjectName);
        if (actor == null || !(actor instanceof TextObject)) return;
        final TextObject amount = (TextObject) actor;
        amount.setText("x" + String.valueOf(shopItemModel.amount), 28, 0, Color.BLACK, -1);
        amountStatus.setVisible(true);

        // 付け直して最前面に移動する
        amountStatus.remove();
        addActor(amountStatus);
        // The badge only shows for amounts above 1, so single items get no badge.
        amountStatus.setVisible(shopItemModel.amount > 1);
    }

    /**
     * A linear scan that returns the first child whose name equals the given one. actor is reset
     * to null after each miss, so a search with no match returns null.
     */
    private Actor getChildByName(Group group, String name) {
        Actor actor = null;

        final Iterator<Actor> iterator = group.getChildren().iterator();
        while (iterator.hasNext()) {
            actor = iterator.next();
            final String actorName = actor.getName();
            if(actorName != null && actorName.equals(name)) {
                break;
            }
            actor = null;
        }

        return actor;
    }

    /**
     * The group is emptied and detached on every call. Buttons are added in the fixed order info,
     * snow, normal, and the cached instances are reused.
     */
    private void setupInfoButtons(SPTicketTradeItemModel shopItemModel) {
        infoButtons.clear();
        infoButtons.remove();

        if (shopItemModel.isFunctional()) {
            infoButtons.addActor(getShopInfoButton());
        }
        if (shopItemModel.isForOnlySnowLand()) {
            infoButtons.addActor(getSnowLandButton());
        }
        if (shopItemModel.isForOnlyNormalLand()) {
            infoButtons.addActor(getNormalLandButton());
        }

        // With no matching buttons the group stays detached, so nothing shows for plain items.
        if (infoButtons.getChildren().size != 0) {
            infoButtons.pack();
            addActor(infoButtons);
            PositionUtil.setAnchor(infoButtons, 18, 10f, -10f);
        }
    }

    /**
     * Built on first use and registered in disposables only that once.
     */
    private ShopInfoButton getShopInfoButton() {
        if (shopInfoButton != null) {
            return shopInfoButton;
        }

        shopInfoButton = createShopInfoButton();
        disposables.add(shopInfoButton);

        return shopInfoButton;
    }
    private LandButton getNormalLandButton() {
        if (normalLandButton != null) {
            return normalLandButton;
        }

        // The message given here is captured by the button and shown in the info window when it is
        // clicked.
        normalLandButton = creataLandButton(ChangeLandManager.LandType.NORMAL, LocalizeHolder.INSTANCE.getText("sh_text26"));
        disposables.add(normalLandButton);

        return normalLandButton;
    }

    private LandButton getSnowLandButton() {
        if (snowLandButton != null) {
            return snowLandButton;
        }

        snowLandButton = creataLandButton(ChangeLandManager.LandType.SNOW, LocalizeHolder.INSTANCE.getText("sh_text23"));
        disposables.add(snowLandButton);

        return snowLandButton;
    }

    /**
     * Makes a land button whose click opens the shared info window with the given message.
     */
    private LandButton creataLandButton(ChangeLandManager.LandType landType, final String message) {
        return new LandButton(rootStage, landType) {
            private boolean inited = false;

            @Override
            public void init() {
                // The flag turns any second init call into a no-op, so the cached button is built
                // once even though it is re-added on later selections.
                if (inited) return;
                super.init();
                inited = true;
            }

            @Override
            public void onClick() {
                showShopInfoWindow(message);
            }
        };
    }

    private ShopInfoButton createShopInfoButton() {
        return new ShopInfoButton(rootStage) {
            private boolean inited = false;

            @Override
            public void init() {
                if (inited) return;
                super.init();
                inited = true;
            }

            @Override
            public void onClick() {
                // The selection is read at click time, so the popup text always follows the latest
                // selection, in the session language.
                final ExchangeDecoComponent selectingDecoComponent = getSelectingStorageDecoComponent();
                if (selectingDecoComponent == null) {
                    hideShopInfoWindow();
                } else {
                    String message = selectingDecoComponent.getTradeItemModel().getPopupText(rootStage.gameData.sessionData.lang);
                    showShopInfoWindow(message);
                }
            }
        };
    }

    /**
     * On first use the window is created, scaled to 0.7 and anchored, and its close callback hides
     * it again. Each call then updates the text and brings the window to the front.
     */
    void showShopInfoWindow(final String message) {
        if (shopInfoWindow == null) {
            shopInfoWindow = new ShopInfoWindow(rootStage, new Runnable() {
                @Override
                public void run() {
                    hideShopInfoWindow();
                }
            });
            addActor(shopInfoWindow);
            shopInfoWindow.setScale(0.7f);
            disposables.add(shopInfoWindow);
            PositionUtil.setAnchor(shopInfoWindow, 1, 10, 20);
        }
        shopInfoWindow.updateText(message);
        shopInfoWindow.setVisible(true);
        shopInfoWindow.toFront();
    }

    /**
     * Does nothing if the window was never created.
     */
    void hideShopInfoWindow() {
        if (shopInfoWindow != null) {
            shopInfoWindow.setVisible(false);
        }
    }

    @Override
    public void dispose() {
        // DecoStatus, the buttons and the info window are all in disposables, so this loop
        // disposes them too.
        super.dispose();
        for (Disposable disposable : disposables) {
            disposable.dispose();
        }
    }

    /**
     * インフォエリアにぶら下がってるUI達を中の状態も含めて全て更新する
     */
    public void update() {
        // Expects a current selection. Refreshes the status and touchability, for example after
        // the ticket count changes.
        final SPTicketTradeItemModel shopItemModel = selectingStorageDecoComponent.getTradeItemModel();
        decoStatus.update(shopItemModel);

        exchangeButton.setTouchable(canExchange() ? Touchable.enabled : Touchable.disabled);
    }

    private boolean canExchange() {
        // Both the constructor flag and a warehouse count above zero are required; with the flag
        // true and a count of 0 the result is false.
        if (!canExchange) return false;

        final int count = WarehouseManager.getWarehouse(rootStage.gameData, spTicketModel.itemId);
        return count > 0;
    }

    /**
     * Builds a new copy of the preview with the same sizing rather than returning the attached
     * actor.
     */
    Actor getSelectingDecoImage() {
        final float decoImageWidth = getWidth() - 5;
        final float decoImageHeight = getHeight() - 150 - 30;
        return createDecoImage(selectingStorageDecoComponent.getTradeItemModel().decoId, decoImageWidth, decoImageHeight);
    }

    /**
     * The name line, a price group (icon plus count text) and a NEW icon that is created on
     * demand.
     */
    private static class DecoStatus extends AbstractComponent {
        private final RootStage rootStage;

        private TextObject decoName;
        private Group priceStatus;
        private AtlasImage showingIconImage;
        private TextObject priceOrStoragedCount;
        private NewIcon newIcon;

        public DecoStatus(RootStage rootStage, float width, float height) {
            this.rootStage = rootStage;
            setSize(width, height);
        }

        @Override
        public void init() {
            decoName = new TextObject(rootStage, 256, 64);
            decoName.setFont(1);
            addActor(decoName);
            PositionUtil.setAnchor(decoName, 2, 13, -5);

            // Not added here; updatePriceStatus puts it inside priceStatus on each refresh.
            priceOrStoragedCount = new TextObject(rootStage, 128, 64);
            priceOrStoragedCount.setFont(1);

            priceStatus = new Group();
            addActor(priceStatus);
        }

        public void update(SPTicketTradeItemModel shopItemModel) {
            // The name wraps at 95 percent of the width, so a 250-wide row wraps at 237.
            final int wrapWidth = (int) (getWidth() * 0.95f);

            decoName.setText(shopItemModel.getName(rootStage.gameData.sessionData.lang), 22, 0, wrapWidth);

            updatePriceStatus(shopItemModel);
            updateNewIcon(shopItemModel);
        }

        private void updatePriceStatus(SPTicketTradeItemModel shopItemModel) {
            if (showingIconImage != null) {
                showingIconImage.setVisible(false);
            }

            // After the first call getIconImage returns the same instance, so the hide above and
            // the show here leave exactly one icon visible.
            showingIconImage = getIconImage();
            showingIconImage.setVisible(true);

            final int count = shopItemModel.getCount(rootStage);
            // The returned array's first element is used as the rendered text width.
            final int[] textSize = priceOrStoragedCount.setText(String.valueOf(count), 25, 8, -1);

            priceStatus.clearChildren();
            // The group width is the scaled icon width plus a 10 gap plus the text width; a
            // 100-wide icon at 0.33 with 30-wide text gives 33 + 10 + 30 = 73.
            final float priceStatusWidth = (showingIconImage.getWidth() * showingIconImage.getScaleX() + 10) + textSize[0];
            final float priceStatusHeight = showingIconImage.getHeight() * showingIconImage.getScaleY();
            priceStatus.setSize(priceStatusWidth, priceStatusHeight);
            priceStatus.addActor(showingIconImage);
            priceStatus.addActor(priceOrStoragedCount);

            PositionUtil.setAnchor(showingIconImage, 8, 0, 0);
            PositionUtil.setAnchor(priceOrStoragedCount, 16, 0, 0);
            PositionUtil.setAnchor(priceStatus, 4, 9f, -1.5f);
        }

        private AtlasImage getIconImage() {
            if (showingIconImage != null) {
                return showingIconImage;
            } else {
                final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
                AtlasImage icon = new AtlasImage(atlas.findRegion("shop_icon_box"));
                icon.setScale(0.33f);
                return icon;
            }
        }

        /**
         * Creates the NEW icon lazily the first time the count is zero, then toggles its
         * visibility on later refreshes.
         */
        private void updateNewIcon(SPTicketTradeItemModel shopItemModel) {
            // アイテム在庫数が0のときのみNEWアイコンを表示する
            final int count = shopItemModel.getCount(rootStage);
            if (count > 0) {
                if (newIcon != null) {
                    newIcon.setVisible(false);
                }
            } else {
                if (newIcon == null) {
                    newIcon = new NewIcon(rootStage);
                    addActor(newIcon);
                    newIcon.setScale(0.65f);
                    PositionUtil.setAnchor(newIcon, 10, 20, 0);
                }

                newIcon.setVisible(true);
            }
        }

        @Override
        public void dispose() {
            super.dispose();
            decoName.dispose();
            // These two text objects are not in the outer disposables list, so they are released
            // here.
            priceOrStoragedCount.dispose();
        }
    }

    /**
     * A button carrying the item icon, a shadowed base, a label and a grey overlay that shows
     * while the button is untouchable.
     */
    private static abstract class ExchangeButton extends CommonButton {
        public ExchangeButton(RootStage rootStage, int itemId) {
            super(rootStage);
            this.itemId = itemId;
        }

        private AtlasImage white;
        private final int itemId;

        private TextObject buttonLabel;

        @Override
        public void init() {
            super.init();

            // Scales the 64-unit icon to 80 percent of the button height; an 80-tall button gives
            // 1.0.
            final float scale = getHeight() * 0.8f / 64;
            final Actor img = GeneralItemIcon.create(rootStage.assetManager, itemId, scale, 0.55f, 2.0f);
            imageGroup.addActor(img);
            PositionUtil.setAnchor(img, 8, 8, 0);

            final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            final AtlasImage img2 = new AtlasImage(commonAtlas.findRegion("common_icon_base1")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    // The shadow is drawn before the image so it lies underneath it.
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.6f, 2, -2);
                    super.draw(batch, parentAlpha);
                }
            };
            img2.setScaleX(img2.getScaleX() * 1.2f);
            imageGroup.addActor(img2);
            PositionUtil.setCenter(img2, 36.0f, 1);

            buttonLabel = new TextObject(rootStage, 128, 64);
            buttonLabel.setFont(1);
            final String text = LocalizeHolder.INSTANCE.getText("spticket_trade6");
            buttonLabel.setText(text, 30, 0, Color.BLACK, -1);
            imageGroup.addActor(buttonLabel);
            PositionUtil.setCenter(buttonLabel, 36.0f, 0);

            final TextureAtlas commonAtlas2 = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            white = new AtlasImage(commonAtlas2.findRegion("common_button_halfsquare2")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    // The single-colour shader applies only to this draw; resetting it to null
                    // leaves later draws on the default shader.
                    batch.setShader(ShaderProgramHolder.getSingleColorShader());
                    super.draw(batch, parentAlpha);
                    batch.setShader(null);
                }
            };
            // Grey at 0.7 with 66 percent alpha dims the button while it is disabled.
            white.setColor(0.7f, 0.7f, 0.7f, 0.66f);
            imageGroup.addActor(white);
            PositionUtil.setCenter(white, 0.0f, 0);

            // The button starts disabled, so the overlay is visible until a selection enables it.
            setTouchable(Touchable.disabled);
        }

        @Override
        public void setTouchable(Touchable touchable) {
            super.setTouchable(touchable);
            // Overlay visibility tracks touchability on every change.
            white.setVisible(touchable == Touchable.disabled);
        }

        @Override
        public void dispose() {
            super.dispose();
            buttonLabel.dispose();
        }
    }
}
