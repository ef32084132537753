/*
 * A side panel for the storage shop that previews one stored decoration and lets the player place
 * it. Selecting a StorageDecoComponent swaps in a scaled preview image and refreshes the name, the
 * price or stored-count row and the new badge in DecoStatus. The same step rebuilds the row of
 * info buttons and enables the deploy button, which starts untouchable and greyed out. Pressing
 * deploy replays a ShopItem click for the selected item, so placement takes the regular shop path.
 * Helper actors are recorded in disposables when created, and dispose releases them in one pass.
 */
package com.quatera.moo.scene.shop.storage;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.component.LandButton;
import com.quatera.moo.component.NewIcon;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.shader.ShaderProgramHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ChangeLandManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.shop.ShopCallback;
import com.quatera.moo.scene.shop.ShopInfoButton;
import com.quatera.moo.scene.shop.ShopInfoWindow;
import com.quatera.moo.scene.shop.ShopItem;
import com.quatera.moo.scene.shop.model.ShopItemModel;

public class SelectingStorageDecoArea extends AbstractComponent {

    private final RootStage rootStage;
    private final FarmScene farmScene;
    private final ShopCallback shopCallback;
    /**
     * Each child that needs releasing is added here when it is created; dispose walks this list.
     */
    private final Array<Disposable> disposables;

    private TextObject noSelectedDecoMessage;
    /**
     * Null until the first selection; deployDeco and the info button read it.
     */
    private StorageDecoComponent selectingStorageDecoComponent;
    private DeployButton deployButton;
    private DecoStatus decoStatus;
    private Actor selectingDecoImage;
    private ShopInfoWindow shopInfoWindow;
    private LandButton snowLandButton;
    private LandButton normalLandButton;
    private HorizontalGroup infoButtons;
    private ShopInfoButton shopInfoButton;

    public SelectingStorageDecoArea(RootStage rootStage, FarmScene farmScene, ShopCallback shopCallback) {
        this.rootStage = rootStage;
        this.farmScene = farmScene;
        this.shopCallback = shopCallback;
        this.disposables = new Array<>();
    }

    public StorageDecoComponent getSelectingStorageDecoComponent() {
        return selectingStorageDecoComponent;
    }

    @Override
    public void init() {
        // Panel height follows the stage but is capped at 500; a stage 600 high gives min(420,
        // 500) = 420.
        float height = Math.min(RootStage.GAME_HEIGHT - 180, 500);
        setSize(250, height);

        // setSize has to run first because these helpers size and place their children from
        // getWidth.
        initNoSelectedDecoMessage();
        initDecoStatus();
        initDeployButton();

        infoButtons = new HorizontalGroup();
        infoButtons.space(18);
        // The group is added to the panel only when a selection needs at least one button; see
        // setupInfoButtons.
        infoButtons.setScale(0.55f);
    }

    private void initNoSelectedDecoMessage() {
        noSelectedDecoMessage = new TextObject(rootStage, 256, 256);
        noSelectedDecoMessage.setFont(1);
        noSelectedDecoMessage.setText(LocalizeHolder.INSTANCE.getText("wh_text1"), 22, 0, (int) getWidth());
        addActor(noSelectedDecoMessage);
        disposables.add(noSelectedDecoMessage);

        PositionUtil.setCenter(noSelectedDecoMessage, 0, 15);
    }

    private void initDecoStatus() {
        decoStatus = new DecoStatus(rootStage, getWidth(), 90);
        addActor(decoStatus);
        disposables.add(decoStatus);

        PositionUtil.setAnchor(decoStatus, Align.bottom, 0, 65);
    }

    private void initDeployButton() {
        deployButton = new DeployButton(rootStage) {
            @Override
            public void onClick() {
                deployDeco();
            }
        };
        addActor(deployButton);
        disposables.add(deployButton);
        // Multiplies the current scale instead of replacing it, so any scale set by the button's
        // own setup is kept.
        deployButton.setScale(deployButton.getScaleX() * 1.2f);

        PositionUtil.setAnchor(deployButton, Align.bottom, 12.5f, 0);
    }

    /**
     * Builds a throwaway ShopItem for the selected model and fires its click listener with a null
     * event, so deploying runs the same code as clicking an item in the shop list. It needs a
     * selection, and the deploy button becomes touchable only once a selection is made.
     */
    void deployDeco() {
        new ShopItem(rootStage, farmScene, selectingStorageDecoComponent.getShopItemModel(), shopCallback)
                .new ShopItemClickListener().clicked(null, 0, 0);
    }

    public void setSelectingStorageDecoComponent(StorageDecoComponent storageDecoComponent) {
        // Reselecting the current component does nothing, so the image is not rebuilt.
        if (selectingStorageDecoComponent == storageDecoComponent) return;

        if (selectingDecoImage != null) {
            selectingDecoImage.remove();
        }

        // The image area leaves 150 at the bottom for the status row and deploy button, plus 30
        // more; a panel 250 by 500 gives 245 by 320.
        float decoImageWidth = getWidth() - 5;
        float decoImageHeight = getHeight() - (float) 150 - 30;
        selectingDecoImage = createDecoImage(storageDecoComponent.getShopItemModel().shop.id, decoImageWidth, decoImageHeight);
        selectingStorageDecoComponent = storageDecoComponent;
        addActor(selectingDecoImage);
        PositionUtil.setAnchor(selectingDecoImage, Align.bottom, 12.5f, 150);

        ShopItemModel shopItemModel = selectingStorageDecoComponent.getShopItemModel();
        decoStatus.update(shopItemModel);
        decoStatus.toFront();
        setupInfoButtons(shopItemModel);
        // A window left open for the previous item would show stale text, so it is hidden on every
        // change.
        hideShopInfoWindow();

        // Enabling deploy also hides its grey overlay; see DeployButton.setTouchable.
        deployButton.setTouchable(Touchable.enabled);
        noSelectedDecoMessage.setVisible(false);
    }

    /**
     * Wraps the image in a group as wide as the panel, so the anchor applied by the caller places
     * the whole area and not the bare image.
     */
    private Actor createDecoImage(int shopId, float width, float height) {
        Group wrapper = new Group();
        wrapper.setSize(getWidth(), height);
        DecoImage decoImage = DecoImage.create(rootStage.assetManager, shopId);
        // Fits the image inside the area without ever enlarging it: a 400 by 200 image in 245 by
        // 320 gets min(1, 0.6125, 1.6) = 0.6125.
        float scale = Math.min(1, Math.min(width / decoImage.getWidth(), height / decoImage.getHeight()));
        decoImage.setScale(decoImage.getScaleX() * scale);
        decoImage.setTouchable(Touchable.disabled);
        wrapper.addActor(decoImage);

        // Centres the image vertically in the wrapper: (320 - 200 * 0.6125) / 2 = 98.75 for the
        // example above.
        PositionUtil.setAnchor(decoImage, Align.bottom, 0, (wrapper.getHeight() - decoImage.getHeight() * scale) / 2);
        return wrapper;
    }

    /**
     * Rebuilds the row from scratch each time: clear drops the old buttons, and remove detaches
     * the group so it stays hidden when no button applies.
     */
    private void setupInfoButtons(ShopItemModel shopItemModel) {
        infoButtons.clear();
        infoButtons.remove();
        if (shopItemModel.isFunctional()) infoButtons.addActor(getShopInfoButton());
        if (shopItemModel.isForOnlySnowLand()) infoButtons.addActor(getSnowLandButton());
        if (shopItemModel.isForOnlyNormalLand()) infoButtons.addActor(getNormalLandButton());

        // Pack sizes the group to its buttons before it is anchored to the top-right corner.
        if (infoButtons.getChildren().size != 0) {
            infoButtons.pack();
            addActor(infoButtons);
            PositionUtil.setAnchor(infoButtons, Align.topRight, 10, -10);
        }
    }

    /**
     * Created once and reused for later selections; only the first creation registers it, so it is
     * disposed once.
     */
    private ShopInfoButton getShopInfoButton() {
        if (shopInfoButton != null) return shopInfoButton;
        shopInfoButton = createShopInfoButton();
        disposables.add(shopInfoButton);
        return shopInfoButton;
    }

    private LandButton getNormalLandButton() {
        if (normalLandButton != null) return normalLandButton;
        normalLandButton = creataLandButton(ChangeLandManager.LandType.NORMAL, LocalizeHolder.INSTANCE.getText("sh_text26"));
        disposables.add(normalLandButton);
        return normalLandButton;
    }

    private LandButton getSnowLandButton() {
        if (snowLandButton != null) return snowLandButton;
        snowLandButton = creataLandButton(ChangeLandManager.LandType.SNOW, LocalizeHolder.INSTANCE.getText("sh_text23"));
        disposables.add(snowLandButton);
        return snowLandButton;
    }

    /**
     * The inited flag makes the parent's init run once, since the same cached button is put back
     * into the row for each selection.
     */
    private LandButton creataLandButton(ChangeLandManager.LandType landType, final String message) {
        return new LandButton(rootStage, landType) {

            private boolean inited = false;

            @Override
            public void init() {
                if (!inited) {
                    super.init();
                    inited = true;
                }
            }

            @Override
            public void onClick() {
                // Each land button shows the fixed localized message chosen when the button was
                // created.
                showShopInfoWindow(message);
            }
        };
    }

    private ShopInfoButton createShopInfoButton() {
        return new ShopInfoButton(rootStage) {

            private boolean inited = false;

            @Override
            public void init() {
                if (!inited) {
                    super.init();
                    inited = true;
                }
            }

            @Override
            public void onClick() {
                // Reads the selection at click time, so the popup text matches the item shown now.
                StorageDecoComponent selectingDecoComponent = getSelectingStorageDecoComponent();
                if (selectingDecoComponent == null) {
                    hideShopInfoWindow();
                    return;
                }

                String text = selectingDecoComponent.getShopItemModel().shop.getPopupText(rootStage.gameData.sessionData.lang);
                showShopInfoWindow(text);
            }
        };
    }

    /**
     * Built on first use, kept as a child and reused; its close action only hides it.
     */
    void showShopInfoWindow(String text) {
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
            PositionUtil.setAnchor(shopInfoWindow, Align.center, 10, 20);
        }
        shopInfoWindow.updateText(text);
        shopInfoWindow.setVisible(true);
        // Brought to the front so it draws above the panel's other children.
        shopInfoWindow.toFront();
    }

    void hideShopInfoWindow() {
        if (shopInfoWindow != null) {
            shopInfoWindow.setVisible(false);
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        // Releases every helper in disposables, including the buttons and the info window created
        // lazily.
        for (Disposable disposable : disposables) {
            disposable.dispose();
        }
    }

    /**
     * Shows the selected item's name, a status icon with its price or stored count, and a new
     * badge.
     */
    private static class DecoStatus extends AbstractComponent {

        private final RootStage rootStage;

        private TextObject decoName;
        /**
         * One icon per item status, built on first use and reused across selections.
         */
        private ObjectMap<ShopItemModel.Status, AtlasImage> iconImageCache;
        private TextObject priceOrStoragedCount;
        private AtlasImage showingIconImage;
        private Group priceStatus;
        private NewIcon newIcon;

        public DecoStatus(RootStage rootStage, float width, float height) {
            this.rootStage = rootStage;
            setSize(width, height);
            iconImageCache = new ObjectMap<>();
        }

        @Override
        public void init() {
            decoName = new TextObject(rootStage, 256, 64);
            decoName.setFont(1);
            addActor(decoName);
            PositionUtil.setAnchor(decoName, Align.top, 12.5f, 0);

            priceOrStoragedCount = new TextObject(rootStage, 128, 64);
            priceOrStoragedCount.setFont(1);
            priceStatus = new Group();
            addActor(priceStatus);
        }

        /**
         * Called on each selection; init must have run first, since it creates decoName and
         * priceOrStoragedCount.
         */
        public void update(ShopItemModel shopItemModel) {
            decoName.setText(shopItemModel.getShopName(), 25, 0, 256);
            updatePriceStatus(shopItemModel);
            updateNewIcon(shopItemModel);
        }

        private void updatePriceStatus(ShopItemModel shopItemModel) {
            // Only the icon for the current status stays visible; the previous one is hidden
            // before the switch.
            if (showingIconImage != null) {
                showingIconImage.setVisible(false);
            }
            showingIconImage = getIconImage(shopItemModel.status);
            showingIconImage.setVisible(true);

            // setText returns the rendered size, and textSize[0] is the text width used to size
            // the row.
            int[] textSize = priceOrStoragedCount.setText(shopItemModel.getLabel(), 30, Align.left, -1);
            priceStatus.clearChildren();
            // Row width is the scaled icon width plus a gap of 10 plus the text width: an icon 120
            // wide at scale 0.33 with 80 of text gives 39.6 + 10 + 80 = 129.6.
            float priceStatusWidth = showingIconImage.getWidth() * showingIconImage.getScaleX() + 10 + textSize[0];
            float priceStatusHeight = showingIconImage.getHeight() * showingIconImage.getScaleY();
            priceStatus.setSize(priceStatusWidth, priceStatusHeight);

            priceStatus.addActor(showingIconImage);
            priceStatus.addActor(priceOrStoragedCount);
            // The icon sits at the row's left edge and the text at its right edge; the row itself
            // is then anchored to the bottom.
            PositionUtil.setAnchor(showingIconImage, Align.left, 0, 0);
            PositionUtil.setAnchor(priceOrStoragedCount, Align.right, 0, 0);
            PositionUtil.setAnchor(priceStatus, Align.bottom, 9, -1.5f);
        }

        private AtlasImage getIconImage(ShopItemModel.Status status) {
            AtlasImage cachedIconImage = iconImageCache.get(status);
            if (cachedIconImage == null) {
                AtlasImage iconImage = new AtlasImage(status.getIconRegion(rootStage.assetManager));
                iconImage.setScale(0.33f);
                iconImageCache.put(status, iconImage);
                cachedIconImage = iconImage;
            }
            return cachedIconImage;
        }

        private void updateNewIcon(ShopItemModel shopItemModel) {
            // Debug items never show the badge; the badge is created the first time it is needed
            // and afterwards only shown or hidden.
            if (!shopItemModel.isForDebug() && shopItemModel.isNew(rootStage.gameData)) {
                if (newIcon == null) {
                    newIcon = new NewIcon(rootStage);
                    addActor(newIcon);
                    newIcon.setScale(0.65f);
                    PositionUtil.setAnchor(newIcon, Align.topLeft, 20, 0);
                }
                newIcon.setVisible(true);
            } else {
                if (newIcon != null) newIcon.setVisible(false);
            }
        }

        @Override
        public void dispose() {
            super.dispose();
            decoName.dispose();
            priceOrStoragedCount.dispose();
        }
    }

    /**
     * A shadowed base, a localized label and a grey overlay that shows while the button is
     * untouchable.
     */
    private static abstract class DeployButton extends CommonButton {

        private TextObject buttonLabel;
        private AtlasImage white;

        public DeployButton(RootStage rootStage) {
            super(rootStage);
        }

        @Override
        public void init() {
            super.init();

            TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            AtlasImage baseImage = new AtlasImage(commonAtlas.findRegion("common_icon_base4")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    // Draws the drop shadow first so the base image renders on top of it.
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.75f, 2, -2f);
                    super.draw(batch, parentAlpha);
                }
            };
            imageGroup.addActor(baseImage);
            PositionUtil.setCenter(baseImage, 0, 1);

            buttonLabel = new TextObject(rootStage, 256, 64);
            buttonLabel.setFont(1);
            buttonLabel.setText(LocalizeHolder.INSTANCE.getText("wh_text2"), 35, 0, Color.BLACK, -1);
            imageGroup.addActor(buttonLabel);
            PositionUtil.setCenter(buttonLabel, 0, 0);

            white = new AtlasImage(commonAtlas.findRegion("common_button_halfsquare2")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    // Draws the overlay with the single-colour shader, then resets the batch to
                    // its default shader so later actors are unaffected.
                    batch.setShader(ShaderProgramHolder.getSingleColorShader());
                    super.draw(batch, parentAlpha);
                    batch.setShader(null);
                }
            };
            // Semi-transparent grey that dims the button beneath it.
            white.setColor(0.7f, 0.7f, 0.7f, 0.66f);
            imageGroup.addActor(white);
            PositionUtil.setCenter(white, 0, 0);

            // Starts disabled, which also shows the overlay; a selection enables the button.
            setTouchable(Touchable.disabled);
        }

        @Override
        public void setTouchable(Touchable touchable) {
            super.setTouchable(touchable);
            // white is created in init, so this override depends on init having run before any
            // call.
            white.setVisible(touchable == Touchable.disabled);
        }

        @Override
        public void dispose() {
            super.dispose();
            buttonLabel.dispose();
        }
    }
}
