/*
 * Builds one tappable entry of the square decoration shop: a decoration thumbnail, an optional new
 * badge, info buttons, a name label, a currency icon with a price, and an optional rarity icon,
 * all anchored to the item's bottom centre. A tap goes through the click listener to onClick.
 * After two land checks, onClick opens the deploy flow on the owning scene, a buy or shortage
 * dialog, or a debug deploy, depending on the model's type. The info buttons share the given
 * description balloon: showMessage attaches it here and fades the buttons out, and each button's
 * per-frame action brings them back once the balloon is gone. init reads its height from the
 * parent, so the item must already be added to a parent when init runs.
 */
package com.quatera.moo.scene.squareshop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.NewIcon;
import com.quatera.moo.component.RoundButton;
import com.quatera.moo.component.SquareDecoThumbImage;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.NoTitleMessageDialog;
import com.quatera.moo.component.dialog.ShortRubyDialog;
import com.quatera.moo.component.dialog.ShortShellDialog;
import com.quatera.moo.component.effect.KiraEffectObject;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.SquareShop;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.ChangeLandManager;
import com.quatera.moo.logic.DebugLogic;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.squareshop.model.SquareShopItemModel;

class SquareShopItem extends AbstractComponent {
    private final RootStage rootStage;
    private final SquareShopScene scene;
    private final SquareShopItemModel model;
    private final DescriptionBalloon balloon;
    /**
     * Holds the text objects created in init so that dispose can release them. The array is
     * unordered, starts with capacity 8 and is typed to Disposable.
     */
    private final Array<Disposable> disposables = Array.of(false, 8, Disposable.class);

    private TextObject price;
    private HorizontalGroup infoButtons;
    private NewIcon newIcon;

    SquareShopItem(RootStage rootStage, SquareShopScene scene, SquareShopItemModel model, DescriptionBalloon balloon) {
        this.rootStage = rootStage;
        this.scene = scene;
        this.model = model;
        this.balloon = balloon;
    }

    @Override
    public void init() {
        Actor touchArea = new Actor();
        addActor(touchArea);
        touchArea.addListener(new SquareShopItemClickListener());
        addActor(touchArea);


        // The group wraps the thumbnail so it can be scaled as a unit. Its touch is disabled so
        // that taps fall through to touchArea, which lies beneath it.
        final Group deco = new Group();
        addActor(deco);
        deco.setTouchable(Touchable.disabled);
        Actor decoImg = createSquareDecoImage();
        deco.setSize(decoImg.getWidth(), decoImg.getHeight());
        deco.addActor(decoImg);
        decoImg.setTouchable(Touchable.disabled);
        // Decorations that are already deployed are drawn greyed out.
        if (model.getType() == SquareShopItemModel.Type.DEPLOYED) {
            decoImg.setColor(Color.GRAY);
        }
        PositionUtil.setAnchor(decoImg, Align.bottom, 0, 0);
        if (deco.getHeight() > 320) {
            deco.setScale(320 / deco.getHeight());
        }

        // The badge appears only for decorations the game data marks as new. The listener's
        // touchDown clears it.
        if (model.isNew(rootStage.gameData)) {
            newIcon = new NewIcon(rootStage);
            newIcon.setScale(0.7f);
            addActor(newIcon);
        }

        // Stays 0 when there are no info buttons, so only the name width then counts toward the
        // item width.
        float descButtonW = 0;
        infoButtons = new HorizontalGroup();
        infoButtons.space(4f);
        // Up to three info buttons can be added: description, snow-land-only and normal-land-only.
        // Each one shows its own text in the balloon.
        if (model.hasDescription()) {
            infoButtons.addActor(new DescriptionButton() {
                @Override
                public void onClick() {
                    showMessage(model.getDescription());
                }

                @Override
                protected void initButtonIconImages() {
                    TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
                    AtlasImage img = new AtlasImage(common.findRegion("common_icon_info")) {
                        @Override
                        public void draw(Batch batch, float parentAlpha) {
                            ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 1f, -2f);
                            super.draw(batch, parentAlpha);
                        }
                    };
                    imageGroup.addActor(img);
                    img.setScale(img.getScaleX() * 2f);
                    PositionUtil.setAnchor(img, Align.center, 0f, 0f);

                    AtlasImage img1 = new AtlasImage(common.findRegion("common_icon_i"));
                    imageGroup.addActor(img1);
                    img1.setScale(img1.getScaleX() * 2f);
                    PositionUtil.setAnchor(img1, Align.center, 4, -1);
                }
            });
        }
        if (model.isForOnlySnowLand()) {
            infoButtons.addActor(new DescriptionButton() {
                @Override
                public void onClick() {
                    showMessage(LocalizeHolder.INSTANCE.getText("sh_text23"));
                }

                @Override
                protected void initButtonIconImages() {
                    TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
                    final AtlasImage snowLandButtonIcon = new AtlasImage(commonAtlas.findRegion("common_icon_land2")) {
                        @Override
                        public void draw(Batch batch, float parentAlpha) {
                            ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2f, -2f);
                            super.draw(batch, parentAlpha);
                        }
                    };
                    imageGroup.addActor(snowLandButtonIcon);
                    PositionUtil.setCenter(snowLandButtonIcon, 0, 0);
                }
            });
        }
        if (model.isForOnlyNormalLand()) {
            infoButtons.addActor(new DescriptionButton() {
                @Override
                public void onClick() {
                    showMessage(LocalizeHolder.INSTANCE.getText("sh_text26"));
                }

                @Override
                protected void initButtonIconImages() {
                    TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
                    final AtlasImage normalLandButtonIcon =
                            new AtlasImage(commonAtlas.findRegion("common_icon_land")) {
                                @Override
                                public void draw(Batch batch, float parentAlpha) {
                                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2f, -2f);
                                    super.draw(batch, parentAlpha);
                                }
                            };
                    imageGroup.addActor(normalLandButtonIcon);
                    PositionUtil.setCenter(normalLandButtonIcon, 0, 0);
                }
            });
        }
        // Packing before scaling lets the measured width come from the children. descButtonW is
        // the on-screen width after the 0.33 scale, so a packed width of 90 gives 29.7. The field
        // is set to null when there are no buttons, and later code checks for that.
        if (infoButtons.getChildren().size != 0) {
            infoButtons.pack();
            infoButtons.setScale(infoButtons.getScaleX() * 0.33f);
            addActor(infoButtons);
            descButtonW = infoButtons.getWidth() * infoButtons.getScaleX();
        } else {
            infoButtons = null;
        }

        final TextObject name = new TextObject(rootStage, 256, 64);
        disposables.add(name);
        addActor(name);
        name.setFont(1);
        name.setColor(model.getLabelColor());
        int textSize = 24;
        String labelName = model.getName();
        // Index 0 of the returned array is the rendered text width, which the loop below compares
        // with the 256-wide text box.
        int[] labelNameSize = name.setText(labelName, textSize, 0, -1);
        int nameStr = labelNameSize[0];
        // shrink the font until the name fits
        while (nameStr > name.getWidth() && --textSize > 0) {
            labelNameSize = name.setText(labelName, textSize, 0, -1);
            nameStr = labelNameSize[0];
        }

        String key = model.getIconRegionName();
        final AtlasImage icon;
        // An empty region key means no currency icon. A 0x0 image keeps the layout arithmetic
        // below working with a zero width.
        if (!key.isEmpty()) {
            TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            icon = new AtlasImage(atlas.findRegion(key)) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 1f, -1f);
                    super.draw(batch, parentAlpha);
                }
            };
        } else {
            icon = new AtlasImage(0, 0);
        }
        addActor(icon);
        icon.setScale(icon.getScaleX() * 0.33f);

        price = new TextObject(rootStage, 256, 32);
        disposables.add(price);
        addActor(price);
        price.setFont(1);
        price.setColor(model.getPriceColor());
        labelName = model.getLabel();
        labelNameSize = price.setText(labelName, 24f, 0, -1);
        int costW = labelNameSize[0];

        // The width is the larger of the scaled thumbnail width and the name plus info buttons.
        // The height is the parent's height, capped at 500.
        final float w = Math.max(deco.getWidth() * deco.getScaleX(), nameStr + descButtonW);
        final float h = Math.min(getParent().getHeight(), 500);
        setSize(w, h);
        touchArea.setSize(w, h);
        PositionUtil.setAnchor(touchArea, Align.center, 0, 0); // タッチ範囲
        PositionUtil.setAnchor(deco, Align.bottom, 0, 80);
        if (newIcon != null) {
            PositionUtil.setAnchor(newIcon, Align.bottom, 0, 70);
        }
        if (infoButtons != null) {
            // Places the buttons to the right of the name: their offset from centre is half the
            // combined name and button width, plus 5.
            PositionUtil.setAnchor(infoButtons, Align.bottom, (nameStr + descButtonW) / 2 + 5, 30);
        }
        PositionUtil.setAnchor(name, Align.bottom, 0, 20);
        // The icon and price straddle the centre. The icon moves left by half the price width plus
        // 5, so a 100-wide price puts it 55 left. The price moves right by half the scaled icon
        // width plus 5.
        PositionUtil.setAnchor(icon, Align.bottom, -costW / 2 - 5, 0);
        PositionUtil.setAnchor(price, Align.bottom, icon.getWidth() * icon.getScaleX() / 2 + 5, -5);

        // An empty rarity key means no rarity icon. Otherwise the icon is tilted 15 degrees and
        // anchored by its bottom-left corner high above the name.
        key = model.getRarityIconRegionKey();
        if (!key.isEmpty()) {
            RarityIcon rarityIcon = new RarityIcon(key);
            addActor(rarityIcon);
            rarityIcon.setScale(0.66f);
            rarityIcon.setRotation(15f);
            addActor(rarityIcon);
            PositionUtil.setAnchor(rarityIcon, Align.left | Align.bottom, -30, 350);
        }

        // Runs update on every frame so the price colour can follow changes in the player's funds
        // while the shop is open.
        addAction(Actions.forever(Actions.run(new Runnable() {
            @Override
            public void run() {
                update();
            }
        })));
    }

    /**
     * If the thumbnail cannot be built, it falls back to an empty, zero-sized Actor so the item
     * still lays out. The failure is only logged at debug level.
     */
    private Actor createSquareDecoImage() {
        Actor decoImageActor;
        try {
            decoImageActor = new SquareDecoThumbImage(rootStage.assetManager, model.getSquareShop().id);
        } catch (Exception e) {
            Logger.debug("Failed to set square_shop.", e);
            decoImageActor = new Actor();
        }
        return decoImageActor;
    }

    @Override
    public void dispose() {
        // The parent's disposal runs first, then each collected text object is released.
        super.dispose();
        for (Disposable d : disposables) {
            d.dispose();
        }
    }

    private void update() {
        // Only a price showing the short colour turns white, and only once the model says the item
        // can be bought. Nothing here turns it back.
        if (SquareShopItemModel.SHORT_COLOR.equals(price.getColor()) && model.canBuy()) {
            price.setColor(Color.WHITE);
        }
    }

    private void onClick() {
        // The checks run in order. While the Nyoro island is showing, every tap only gets a
        // message. Next, a decoration that does not suit the current land gets a land message.
        // Only after both checks does the item's type decide the action.
        if (scene.farmScene.isShowingNyoroIsland()) {
            new NoTitleMessageDialog(rootStage, LocalizeHolder.INSTANCE.getText("square_text10"))
                    .showScene(rootStage.popupLayer);
        } else if (!ChangeLandManager.isAppropriateSquareDecoForCurrentLand(rootStage.gameData, model.getSquareShop().id)) {
            new NoTitleMessageDialog(rootStage, getInappropriateDecoMessage(model.getSquareShop()))
                    .showScene(rootStage.popupLayer);
        } else {
            final SquareShopItemModel.Type type = model.getType();
            switch (type) {
                case DEPLOYED:
                    Logger.debug("Already deployed.");
                    break;
                case OWNED:
                    Logger.debug("Start deploying.");
                    // showDeployPopup closes this shop scene, and the deploy popup follows it.
                    scene.showDeployPopup(model.getId());
                    break;
                case RUBY:
                case SHELL:
                    // Both currencies share one dialog builder. Whether the item is affordable
                    // decides between a shortage dialog and a confirmation.
                    SceneObject dialog = createBuyDialog();
                    dialog.showScene(scene);
                    break;
                case DEBUG:
                    DebugLogic.deploySquareDeco(scene, model.getId());
                    break;
                default:
                    Logger.debug("Unknown state. id=" + model.getId());
                    break;
            }
        }
    }

    private String getInappropriateDecoMessage(SquareShop shop) {
        // Any decoration that is not snow-only gets the normal-land text.
        if (shop.isForOnlySnowLand()) {
            return LocalizeHolder.INSTANCE.getText("sh_text22");
        } else {
            return LocalizeHolder.INSTANCE.getText("sh_text25");
        }
    }

    /**
     * When the item cannot be bought, a ruby or shell shortage dialog is returned with the
     * shortfall. Any other type is logged and falls through to the same confirmation dialog an
     * affordable item gets.
     */
    private SceneObject createBuyDialog() {
        if (!model.canBuy()) {
            final int shortCount = model.getShortCount();
            final SquareShopItemModel.Type type = model.getType();
            switch (type) {
                case RUBY:
                    return new ShortRubyDialog(rootStage, scene.farmScene, shortCount);
                case SHELL:
                    // Tags the shell shortage flow with the square shop as its cause and this
                    // item's id.
                    ApiCause cause = new ApiCause(ApiCause.CauseType.SQUARE_SHOP, "id=" + model.getId());
                    return new ShortShellDialog(rootStage, scene.farmScene, shortCount, cause);
                default:
                    Logger.debug("Invalid type " + type + " id=" + model.getId());
                    break;
            }
        }
        return new ConfirmDialog(rootStage, scene, model.createConfirmModel());
    }

    /**
     * Moves the shared balloon onto this item at the thumbnail's anchor height. It then disables
     * and fades the info buttons. Only the info buttons call this, so infoButtons is non-null
     * here. The buttons' per-frame action restores them.
     */
    void showMessage(final String message) {
        balloon.setText(message);
        addActor(balloon);
        PositionUtil.setAnchor(balloon, Align.bottom, 0, 80);

        infoButtons.setTouchable(Touchable.disabled);
        infoButtons.addAction(Actions.fadeOut(0.1f));
    }

    boolean isShowingDescription() {
        // True only while the balloon's parent is this item. Once the balloon is removed or moved
        // to another item, this returns false.
        return this == balloon.getParent();
    }

    boolean isHidingInfoButtons() {
        // False for items without info buttons. Otherwise true while showMessage has left the
        // buttons untouchable.
        return infoButtons != null && infoButtons.getTouchable() == Touchable.disabled;
    }

    private class SquareShopItemClickListener extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            super.clicked(event, x, y);
            // Only pointer 0 (or below) acts, so extra fingers in a multi-touch do not trigger a
            // second purchase flow.
            if (event.getPointer() <= 0) {
                Logger.debug("click:" + model.getName());
                onClick();
            }
        }

        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            // The new badge goes away on touch down, even if the tap never completes, such as when
            // the list scrolls. The flag is also removed from user data so the badge does not come
            // back.
            boolean result = super.touchDown(event, x, y, pointer, button);
            if (event.getPointer() <= 0) {
                Logger.debug("touchDown:" + model.getName());
                if (newIcon != null) {
                    newIcon.remove();
                    newIcon = null;
                    UserDataManager.removeNewSquareDeco(rootStage.gameData, model.getId());
                }
            }
            return result;
        }
    }

    /**
     * A rarity badge that blinks over a sparkle effect. Each blink cycle lasts 2.0 seconds: a 0.8
     * s wait, a 0.4 s fade out, 0.4 s hidden and a 0.4 s fade in.
     */
    private class RarityIcon extends AbstractComponent {
        private final String key;

        public RarityIcon(String key) {
            this.key = key;
        }

        @Override
        public void init() {
            TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.ROULETTE, TextureAtlas.class);
            final AtlasImage icon = new AtlasImage(atlas.findRegion(key));
            addActor(icon);
            setSize(icon.getWidth() * icon.getScaleX(), icon.getHeight() * icon.getScaleY());
            PositionUtil.setCenter(icon, 0, 0);
            icon.addAction(Actions.forever(Actions.sequence(Actions.delay(0.8f),
                    Actions.fadeOut(0.4f),
                    Actions.delay(0.4f),
                    Actions.fadeIn(0.4f))));

            final KiraEffectObject kira = new KiraEffectObject(rootStage.assetManager);
            kira.setScale(0.7f);
            addActor(kira);
            PositionUtil.setCenter(kira, 0, 0);
        }
    }

    /**
     * A round info button whose icon comes from subclasses through initButtonIconImages. That
     * method is called once sizes and anchors are set. Pressing it plays the message sound.
     */
    private abstract class DescriptionButton extends RoundButton {
        DescriptionButton() {
            super(SquareShopItem.this.rootStage);
            se = "se/ok_mes.wav";
        }

        @Override
        public void init() {
            super.init();
            // Resets the scale after super.init, so the size shown comes only from the 0.33 scale
            // on the infoButtons group.
            setScale(1);
            final float w = image.getWidth();
            final float h = image.getHeight();
            setSize(w, h);
            imageGroup.setSize(w, h);
            // The touch area is 30 larger than the image in each dimension, which after centring
            // gives 15 of margin per side.
            touchArea.setSize(w + 30, 30 + h);
            PositionUtil.setAnchor(image, Align.center, 0, 0);
            PositionUtil.setAnchor(shadow, Align.center, 7, -7);
            PositionUtil.setAnchor(touchArea, Align.center, 0, 0);
            PositionUtil.setAnchor(imageGroup, Align.center, 0, 0);
            initButtonIconImages();

            addAction(Actions.forever(Actions.run(new Runnable() {
                @Override
                public void run() {
                    // Each frame, if the balloon has left this item while the buttons are still
                    // hidden, the colour is set back to white. This resets the alpha left by the
                    // fade-out, and touch is re-enabled. Every button runs this check, and
                    // repeating it does no harm.
                    if (!isShowingDescription() && isHidingInfoButtons()) {
                        infoButtons.setColor(Color.WHITE);
                        infoButtons.setTouchable(Touchable.enabled);
                    }
                }
            })));
        }

        protected abstract void initButtonIconImages();
    }
}
