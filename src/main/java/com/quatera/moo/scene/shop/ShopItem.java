/*
 * One tile in the shop list. The constructor builds the decoration image, a name shrunk to fit 256
 * units, a cost label coloured by the item's status, and an optional row of small icon buttons.
 * init lays these out against the parent's height, so the item must be added to a parent first. An
 * invisible touch area handles taps. A first touch removes the new-item badge and records that in
 * user data. A click checks layout mode and the target land type, then hands off to the status's
 * onClicked together with the ShopCallback.
 */
package com.quatera.moo.scene.shop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.component.LandButton;
import com.quatera.moo.component.NewIcon;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.NoTitleMessageDialog;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ChangeLandManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.LayoutModeLayer;
import com.quatera.moo.scene.shop.model.ShopItemModel;

public class ShopItem extends AbstractComponent {
    private final RootStage rootStage;
    public final ShopItemModel model;
    private final FarmScene farmScene;
    private final ShopCallback shopCallback;
    private final Group decoGroup;
    private final TextObject name, cost;
    /**
     * This is null when the item is locked or when no icon buttons apply. Layout and width code
     * must check for null.
     */
    final Actor infoIcon;
    private final Actor touchArea;
    /**
     * Stays null unless init adds the badge, and is reset to null once the badge is removed on
     * touch.
     */
    public NewIcon newIcon;

    public ShopItem(final RootStage rootStage, final FarmScene farmScene, final ShopItemModel model, final ShopCallback shopCallback) {
        this.rootStage = rootStage;
        this.farmScene = farmScene;
        this.model = model;
        this.shopCallback = shopCallback;

        DecoImage decoImage;
        // If no image can be built for this shop id, the failure is logged and the image for id
        // 1001 is used instead.
        try {
            decoImage = DecoImage.create(rootStage.assetManager, model.shop.id);
        } catch (Exception ex) {
            Logger.debug(String.format("Failed to create deco image. id:%d name:%s", model.shop.id, model.shop.name_en), ex);
            decoImage = DecoImage.create(rootStage.assetManager, 1001);
        }

        decoGroup = new Group();
        decoGroup.setSize(decoImage.getWidth(), decoImage.getHeight());
        decoGroup.addActor(decoImage);
        PositionUtil.setAnchor(decoImage, Align.bottom, 0, 0);
        decoImage.setTouchable(Touchable.disabled);
        // Both are untouchable, so taps on the picture go to touchArea.
        decoGroup.setTouchable(Touchable.disabled);

        if (isGlay(model)) {
            decoImage.setColor(Color.GRAY);
        }
        // Tall decorations are capped at 320 units. For example, a height of 480 gives a scale of
        // 0.667.
        if (decoGroup.getHeight() > 320) {
            final float scale = 320f / decoGroup.getHeight();
            decoGroup.setScale(scale);
        }

        name = new TextObject(rootStage, 256, 64);
        name.setFont(1);
        int defaultSize = 24;
        Color color = model.status.getNameColor();
        int[] size = name.setText(
                model.shop.getName(rootStage.gameData.sessionData.lang),
                defaultSize,
                0,
                color, -1);

        // shrink the font until the name fits
        int fitWidth = 256;
        // The size drops by one per pass while the rendered width exceeds 256. The loop stops at
        // size 1 even if the name is still too wide.
        while (size[0] > fitWidth && --defaultSize > 0) {
            size =
                    name.setText(
                            model.shop.getName(rootStage.gameData.sessionData.lang),
                            defaultSize,
                            0,
                            color, -1);
        }
        // The name's size is the measured text size, so the layouts below use its real width.
        name.setSize(size[0], size[1]);

        cost = new TextObject(rootStage, 256, 32);
        cost.setFont(1);
        String text = model.status.getLabel(rootStage.gameData, model.shop);

        color = model.status.getLabelColor(rootStage.gameData, model.shop);
        size = cost.setText(text, 24, 0, color, -1);
        cost.setSize(size[0], size[1]);
        // This must run after model, rootStage and shopCallback are assigned, because the buttons
        // capture them.
        infoIcon = createIconButtons();
        touchArea = new Actor();
        touchArea.addListener(new ShopItemClickListener());
    }

    private boolean isGlay(final ShopItemModel model) {
        // Outside normal layout mode, only items in storage stay in colour. This matches the rule
        // the click listener uses to reject clicks.
        return model.isGrayOut()
                || (farmScene.layoutModeLayer.getMode() != LayoutModeLayer.Mode.NORMAL && model.status != ShopItemModel.Status.storage);
    }

    @Override
    public void dispose() {
        name.dispose();
        cost.dispose();
    }

    @Override
    public void init() {
        final Group parent = getParent();
        float scale = 1;
        // For a parent 300 units high, the scale is 0.75 and the height is set to 300. Parents 400
        // or taller leave the scale at 1.
        if (parent.getHeight() < 400) {
            scale = parent.getHeight() / 400;
        }
        setScale(scale);
        setHeight(400 * scale);
        setWidth(calcWidth());
        setOrigin(Align.bottom);

        // The touch area is sized in unscaled local units, covering the whole 400 unit tile. It is
        // added first, so it sits behind everything else.
        touchArea.setSize(getWidth(), 400);
        addActor(touchArea);
        addActor(decoGroup);
        // Vertical stacking from the bottom: the cost at -5, the name at 20, the new badge at 70
        // and the decoration at 80.
        PositionUtil.setAnchor(decoGroup, Align.bottom, 0, 80);
        if (model.isNew(rootStage.gameData)) {
            newIcon = new NewIcon(rootStage);
            newIcon.setScale(0.7f);
            addActor(newIcon);
            PositionUtil.setAnchor(newIcon, Align.bottom, 0, 70);
        }

        if (infoIcon != null) {
            addActor(infoIcon);
            // The icon row sits to the right of the name. With a name 200 wide and an icon row 60
            // wide at scale 0.66, the x offset is 100 + 19.8 + 5 = 124.8.
            PositionUtil.setAnchor(infoIcon, Align.bottom, name.getWidth() / 2 + infoIcon.getWidth() * infoIcon.getScaleX() / 2 + 5, 30);
        }

        addActor(name);
        PositionUtil.setAnchor(name, Align.bottom, 0, 20);

        AtlasImage icon = null;
        // A null region means the status has no icon, and the cost is then centered on its own.
        final TextureAtlas.AtlasRegion region = model.status.getIconRegion(rootStage.assetManager);
        if (region != null) {
            icon = new AtlasImage(region) {
                @Override
                public void draw(final Batch batch, final float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 1, -1);
                    super.draw(batch, parentAlpha);
                }
            };
            float iconScale;
            // Egg statuses get a smaller icon scale than every other status.
            switch (model.status) {
                case egg:
                case goldenEgg:
                    iconScale = 0.21f;
                    break;
                default:
                    iconScale = 0.33f;
            }
            icon.setOrigin(Align.bottomLeft);
            icon.setScale(icon.getScaleX() * iconScale);
            addActor(icon);
            PositionUtil.setAnchor(icon, Align.bottom, -cost.getWidth() / 2 - 5, 0);
        }

        if (icon != null) {
            addActor(cost);
            // The cost and the icon are pushed apart around the center line: the icon sits left of
            // the cost's half width and the cost sits right of the icon's half width.
            PositionUtil.setAnchor(cost, Align.bottom, icon.getWidth() * icon.getScaleX() / 2 + 5, -5);
        } else {
            addActor(cost);
            PositionUtil.setAnchor(cost, Align.bottom, 0, -5);
        }
    }

    private float calcWidth() {
        final float infoIconWidth = infoIcon != null ? infoIcon.getWidth() : 0;
        // The width is the wider of the scaled decoration and the name plus the icon row's
        // unscaled width.
        return Math.max(decoGroup.getWidth() * decoGroup.getScaleX(), name.getWidth() + infoIconWidth);
    }

    private Actor createIconButtons() {
        final Actor res;
        // Locked items never get icon buttons.
        if (model.status == ShopItemModel.Status.locked) {
            res = null;
        } else {
            final HorizontalGroup iconButtons = new HorizontalGroup();
            iconButtons.space(4);

            if (model.isFunctional()) {
                final ShopInfoButton shopInfoButton = new ShopInfoButton(rootStage) {
                    @Override
                    public void onClick() {
                        shopCallback.onClickInfoIcon(ShopItem.this);
                    }
                };
                iconButtons.addActor(shopInfoButton);
            }

            if (model.isForOnlySnowLand()) {
                final String message = LocalizeHolder.INSTANCE.getText("sh_text23");
                final LandButton snowLandButton = new LandButton(rootStage, ChangeLandManager.LandType.SNOW) {
                    @Override
                    public void onClick() {
                        shopCallback.onClickButtonForShowingMessageOnBalloon(ShopItem.this, message);
                    }
                };
                iconButtons.addActor(snowLandButton);
            }

            if (model.isForOnlyNormalLand()) {
                final String message = LocalizeHolder.INSTANCE.getText("sh_text26");
                final LandButton normalLandButton = new LandButton(rootStage, ChangeLandManager.LandType.NORMAL) {
                    @Override
                    public void onClick() {
                        shopCallback.onClickButtonForShowingMessageOnBalloon(ShopItem.this, message);
                    }
                };
                iconButtons.addActor(normalLandButton);
            }

            // An empty row gives null, so init adds nothing. Otherwise the row is packed to its
            // content size before being scaled to 0.66.
            if (iconButtons.getChildren().size == 0) {
                res = null;
            } else {
                iconButtons.pack();
                iconButtons.setScale(0.66f);
                res = iconButtons;
            }
        }
        return res;
    }

    void refresh() {
        // Only the colour is refreshed. The label text set in the constructor stays as it was.
        cost.setColor(model.status.getLabelColor(rootStage.gameData, model.shop));
    }

    public class ShopItemClickListener extends ClickListener {

        @Override
        public void clicked(final InputEvent event, final float x, final float y) {
            // Clicks from any pointer other than the first are ignored.
            if (event != null && event.getPointer() > 0) {
                return;
            }
            if (farmScene.layoutModeLayer.getMode() != LayoutModeLayer.Mode.NORMAL
                    && model.status != ShopItemModel.Status.storage) {
                Logger.debug("not storage");
            } else {
                Logger.debug("click:" + model.shop.name_en);
                // For shop id 10001 while the island is showing, a message dialog is opened
                // instead of the normal click handling.
                if (farmScene.isShowingNyoroIsland() && model.shop.id == 10001) {
                    new NoTitleMessageDialog(rootStage, LocalizeHolder.INSTANCE.getText("wh_text3"))
                            .showScene(rootStage.popupLayer);
                } else {
                    // The target is the normal land whenever the island is showing; otherwise it
                    // is the current land from the game data.
                    final ChangeLandManager.LandType deployTargetLandType = getDeployTargetLandType();
                    if (ChangeLandManager.isAppropriateDeco(deployTargetLandType, model.shop.id)) {
                        // What happens next depends on the status, which calls back through
                        // shopCallback.
                        model.status.onClicked(rootStage.gameData, ShopItem.this, shopCallback);
                    } else {
                        final String inappropriateDecoMessage = getInappropriateDecoMessage(model.shop);
                        new NoTitleMessageDialog(rootStage, inappropriateDecoMessage)
                                .showScene(rootStage.popupLayer);
                    }
                }
            }
        }

        private ChangeLandManager.LandType getDeployTargetLandType() {
            return farmScene.isShowingNyoroIsland()
                    ? ChangeLandManager.LandType.NORMAL
                    : ChangeLandManager.getCurrentLandType(rootStage.gameData);
        }

        private String getInappropriateDecoMessage(final Shop shop) {
            // Snow-only decorations get one message; every other inappropriate decoration gets the
            // second.
            return shop.isForOnlySnowLand()
                    ? LocalizeHolder.INSTANCE.getText("sh_text22")
                    : LocalizeHolder.INSTANCE.getText("sh_text25");
        }

        @Override
        public boolean touchDown(final InputEvent event, final float x, final float y, final int pointer, final int button) {
            // The base touchDown runs first, and its result is returned unchanged so click
            // tracking keeps working.
            final boolean result = super.touchDown(event, x, y, pointer, button);
            if (event.getPointer() <= 0) {
                Logger.debug("touchDown:" + model.shop.name_en);
                // The badge goes on the first touch down, before any click is decided. Id 10001
                // keeps its badge. Both the stored user data and the model are updated.
                if (newIcon != null && model.shop.id != 10001) {
                    newIcon.remove();
                    newIcon = null;
                    UserDataManager.removeNewDeco(rootStage.gameData, model.shop.id);
                    model.onRemoveNewIcon();
                }
            }
            return result;
        }
    }
}
