/*
 * Builds one shop tile for a single purchasable product. The constructor loads the product picture
 * from the atlas the model names and makes a scaled-down button whose click goes to click().
 * init() needs a parent already set: it sizes the tile from that parent, lays out the picture,
 * sparkle effect, a name/amount/unit text row, the button with its price, and an optional sale or
 * present badge, then starts repeating actions. click() passes the tile to the PurchaseCallback
 * according to the model type, and dispose() releases the text objects that init() registered.
 */
package com.quatera.moo.scene.purchase.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.effect.KiraEffectObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.purchase.PurchaseCallback;
import com.quatera.moo.scene.purchase.model.tab.PurchaseItemModel;

public class PurchaseItem extends AbstractComponent {
    protected final RootStage rootStage;
    public final PurchaseItemModel model;
    protected final PurchaseCallback purchaseCallback;
    public final TextureAtlas.AtlasRegion imageRegion;
    /**
     * Filled by init() with each text object it creates, and walked by dispose(); anything added
     * here is disposed together with the tile.
     */
    protected final Array<Disposable> autoDisposables = new Array<>();
    public final CommonSmallButton button;

    /**
     * The product atlas must already be loaded in the asset manager, since it is fetched with
     * get() instead of being loaded here.
     */
    PurchaseItem(final RootStage rootStage, final PurchaseItemModel model, final PurchaseCallback purchaseCallback) {
        this.rootStage = rootStage;
        this.model = model;
        this.purchaseCallback = purchaseCallback;

        final TextureAtlas atlas = rootStage.assetManager.get(model.entity.getAtlasName(), TextureAtlas.class);
        imageRegion = atlas.findRegion(model.entity.getImageName());

        button = new CommonSmallButton(rootStage) {
            @Override
            public void onClick() {
                PurchaseItem.this.click();
            }
        };
        // Shrinks the button to two thirds of whatever scale it was created with.
        button.setScale(button.getScaleX() * 0.66f);
    }

    @Override
    public void init() {
        final Group parent = getParent();
        // A parent shorter than 400 shrinks the whole tile but keeps its logical height at 400, so
        // the fixed offsets used below stay valid; a 300-high parent gives scale 0.75 and draws
        // the 400-high tile 300 high.
        if (parent.getHeight() < 400f) {
            setScale(parent.getHeight() / 400f);
            setHeight(400f);
        } else {
            setHeight(parent.getHeight());
        }

        final AtlasImage image = new AtlasImage(imageRegion) {

            @Override
            public void draw(Batch batch, float parentAlpha) {
                // The shadow is drawn before the sprite so it appears underneath.
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 4f, -8f);
                super.draw(batch, parentAlpha);
            }
        };

        image.setScale(image.getScaleX() * 0.7f);

        final TextObject name = new TextObject(rootStage, 128, 32);
        autoDisposables.add(name);
        name.setFont(1);
        // setText returns the rendered size, and index 0 (the width) is kept to lay out the text
        // row.
        int nameW = name.setText(model.type.getName(), 26, 0, Color.WHITE, -1)[0];


        final BitmapTextObject amountText = new BitmapTextObject(rootStage, 256, 64);
        autoDisposables.add(amountText);
        amountText.setFont(2);
        int amountW = amountText.setText(Integer.toString(model.entity.getAmount()), 43, 0, Color.WHITE, -1)[0];

        final TextObject unitText = new TextObject(rootStage, 32, 32);
        autoDisposables.add(unitText);
        unitText.setFont(1);
        final String text = LocalizeHolder.INSTANCE.getText("w_number", "");
        int unitW = unitText.setText(text, 26, 0, Color.WHITE, -1)[0];

        // Total width of the name, amount and unit row, which is centred horizontally on the tile.
        final float totalW = nameW + amountW + unitW;

        // Width is the larger of the scaled picture and the text row, multiplied by the tile
        // scale; a 200-wide picture at 0.7 (140) beside a 180 text row at tile scale 0.75 gives
        // 135.
        this.setWidth(Math.max((image.getWidth() * image.getScaleX()), totalW) * this.getScaleX());
        this.setOrigin(Align.center);

        final Actor touchArea = new Actor();
        touchArea.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Only the first pointer (index 0, or a mouse at or below 0) triggers a purchase,
                // so extra fingers do not.
                if (event.getPointer() <= 0) {
                    click();
                }
            }
        });
        // Covers the whole tile, and is added first so every later child sits above it.
        touchArea.setSize(getWidth(), getHeight());
        addActor(touchArea);
        addActor(image);
        PositionUtil.setAnchor(image, Align.center, 0f, 15f);

        final KiraEffectObject effect = new KiraEffectObject(rootStage.assetManager);
        this.addActor(effect);
        float scale;
        // Large-effect products get a bigger sparkle, at 0.9 instead of 0.55 of its base scale.
        if (model.isLargeEffect()) {
            scale = 0.9f;
        } else {
            scale = 0.55f;
        }
        effect.setScale(effect.getScaleX() * scale);
        // The effect ignores input, so touches over it fall through to the tile's touch area.
        effect.setTouchable(Touchable.disabled);
        PositionUtil.setCenter(effect, 0f, 15f);

        addActor(name);
        // Each piece is centred at the row's left edge plus the widths before it plus half its own
        // width; widths 60, 40 and 20 (total 120) put name at -30, amount at 20 and unit at 50.
        PositionUtil.setAnchor(name, Align.bottom, -totalW / 2f + nameW / 2, 95f);

        addActor(amountText);
        // The larger amount number sits 15 lower than the name and unit texts.
        PositionUtil.setAnchor(amountText, Align.bottom, -totalW / 2f + nameW + amountW / 2, 80f);

        addActor(unitText);
        PositionUtil.setAnchor(unitText, Align.bottom, -totalW / 2f + nameW + amountW + unitW / 2, 95f);

        addActor(button);
        PositionUtil.setAnchor(button, Align.bottom, 0f, 20f);

        final TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        final AtlasImage img = new AtlasImage(common.findRegion("common_icon_base7")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.6f, 2f, -2f);
                super.draw(batch, parentAlpha);
            }
        };
        // The badge image goes into the button's own image group, so it moves and scales with the
        // button.
        button.imageGroup.addActor(img);
        PositionUtil.setCenter(img, -1.5f, 3f);

        // Ruby tiles check every frame whether the product can be bought, and grey out the button
        // and badge when it cannot.
        if (model.type == PurchaseItemModel.Type.RUBY) {
            button.addAction(Actions.forever(Actions.run(new Runnable() {
                Color prevColor;

                @Override
                public void run() {
                    Color color;
                    if (model.canPurchase()) {
                        color = Color.WHITE;
                    } else {
                        color = Color.LIGHT_GRAY;
                    }

                    // prevColor starts null, which never equals a colour, so the first run always
                    // applies a colour; later runs only recolour on a change.
                    if (!color.equals(prevColor)) {
                        button.image.setColor(color);
                        img.setColor(color);

                        prevColor = color;
                    }
                }
            })));
        }

        final TextObject priceText = new TextObject(rootStage, 256, 64);
        autoDisposables.add(priceText);

        final String priceTextBody = model.entity.getPriceText();
        // The default font is replaced by font 1 only when the price equals the localized
        // sh_text21 text.
        if (priceTextBody.equals(LocalizeHolder.INSTANCE.getText("sh_text21"))) {
            priceText.setFont(1);
        }

        {
            // Size is multiplied by the 1.2 scale so later centring uses the on-screen size.
            int[] size = priceText.setText(priceTextBody, 30, 0, Color.BLACK, 128);
            priceText.setScale(1.2f);
            priceText.setSize(size[0] * priceText.getScaleX(), size[1] * priceText.getScaleY());
        }

        // Non-ruby prices get a money icon to the left: the icon shifts left by half the price
        // width plus 5, and the price shifts right by half the scaled icon width minus 5.
        if (model.type != PurchaseItemModel.Type.RUBY) {
            final AtlasImage icon = new AtlasImage(common.findRegion("common_icon_money2")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2f, -2f);
                    super.draw(batch, parentAlpha);
                }
            };
            icon.setScale(icon.getScaleX() * 0.5f);
            button.imageGroup.addActor(icon);
            PositionUtil.setAnchor(icon, Align.center, -priceText.getWidth() / 2f - 5f, 5f);

            button.imageGroup.addActor(priceText);
            PositionUtil.setAnchor(priceText, Align.center, (icon.getWidth() * icon.getScaleX()) / 2f - 5f, 0f);
        } else {
            button.imageGroup.addActor(priceText);
            PositionUtil.setAnchor(priceText, Align.center, 0f, 0f);

            // Hide the price until the token status is known
            if (rootStage.gameData.sessionData.tokenStatus == -1) {
                priceText.setVisible(false);

                // The action is created with no runnable so the runnable set below can refer to
                // checkAction and remove itself.
                final RunnableAction run = Actions.run(null);
                final RepeatAction checkAction = Actions.forever(run);
                run.setRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (rootStage.gameData.sessionData.tokenStatus != -1) {
                            // Re-reads the price from the entity instead of reusing priceTextBody,
                            // then applies the same sizing as the first layout.
                            int[] size = priceText.setText(model.entity.getPriceText(), 30, 0, Color.BLACK, 128);
                            priceText.setScale(1.2f);
                            priceText.setSize(size[0] * priceText.getScaleX(), size[1] * priceText.getScaleY());
                            priceText.setVisible(true);
                            // 待ち解除
                            button.removeAction(checkAction);
                            Logger.debug("Done checking transfer token status " + model.entity.getProductId());
                        }
                    }
                });
                button.addAction(checkAction);
            }
        }

        // A sale badge takes priority, so a sale item never also gets the present badge.
        if (model.entity.isSale()) {
            final TextureAtlas atlas = rootStage.assetManager.get("image/shop.txt", TextureAtlas.class);
            salePercentageIcon = new AtlasImage(atlas.findRegion("off20_icon"));
            addActor(salePercentageIcon);
            salePercentageIcon.setScale(salePercentageIcon.getScaleX() * 0.55f);
            PositionUtil.setAnchor(salePercentageIcon, Align.center, 80f, 90f);

            // Pulses between scale 0.5 and 0.55, taking 0.8 s per cycle.
            salePercentageIcon.addAction(Actions.forever(Actions.sequence(
                    Actions.scaleTo(0.5f, 0.5f, 0.4f, Interpolation.fade),
                    Actions.scaleTo(0.55f, 0.55f, 0.4f, Interpolation.fade)
            )));
        } else if (model.hasFirstPurchaseCampaign() || model.entity.isPurchaseBonus()) {
            presentIcon = new AtlasImage(common.findRegion("top_icon_present"));
            addActor(presentIcon);
            presentIcon.setScale(presentIcon.getScaleX() * 0.55f);
            presentIcon.setOrigin(0, 3);
            // Positions the icon by hand at 80 right and 90 up from the tile centre, the same spot
            // as the sale badge, using the height plus the 3 pixel origin offset.
            presentIcon.setPosition(getWidth() / 2f + 80f - (presentIcon.getWidth() * presentIcon.getScaleX()) / 2f, getHeight() / 2f + 90 - ((presentIcon.getHeight() + 3) * presentIcon.getScaleY()) / 2f);

            presentIcon.addAction(Actions.forever(Actions.sequence(
                    Actions.scaleTo(0.5f, 0.5f, 0.4f, Interpolation.fade),
                    Actions.scaleTo(0.55f, 0.55f, 0.4f, Interpolation.fade)
            )));
        }
    }

    /**
     * Set only by init() when the matching badge is built; they stay null otherwise, which the
     * remove methods check for.
     */
    private AtlasImage presentIcon;
    private AtlasImage salePercentageIcon;

    public void refresh() {
    }

    @Override
    public void dispose() {
        // Disposes each text object registered in init(); the button and images are not in this
        // list.
        for (Disposable d : autoDisposables) {
            d.dispose();
        }
    }

    protected void click() {
        // Types other than RUBY and SHELL do nothing on click.
        switch (model.type) {
            case RUBY:
                purchaseCallback.onClickRuby(this);
                break;
            case SHELL:
                purchaseCallback.onClickShell(this);
                break;
        }
    }

    public void removePresentIcon() {
        if (presentIcon != null) {
            // Hides the badge rather than removing it; does nothing if the badge was never built.
            presentIcon.setVisible(false);
        }
    }

    public void removeSalePercentageIcon() {
        if (salePercentageIcon != null) {
            salePercentageIcon.setVisible(false);
        }
    }
}
