/*
 * Builds a purchase confirmation dialog with the square deco thumbnail, a buy button showing an
 * optional price icon and number above a label, and a close button. Clicking buy sets the
 * confirmed flag, calls the model's buy, deducts the price from the farm scene's displayed ruby or
 * shell count, and closes the dialog. When the dialog is disposed after a purchase, the parent
 * scene is asked to show the deploy popup for the model's id.
 */
package com.quatera.moo.scene.squareshop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.SquareDecoThumbImage;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonMessageDialog;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.squareshop.model.ConfirmModel;

// ポップアップを開いた時に本当に購入するか聞くUI
class ConfirmDialog extends CommonMessageDialog {
    private final SquareShopScene parent;
    private final ConfirmModel model;
    /**
     * Set only in buy() and read in dispose(), so the deploy popup appears only after a purchase,
     * never after a plain close.
     */
    private boolean confirmed;

    public ConfirmDialog(final RootStage rootStage, final SquareShopScene parent, final ConfirmModel model) {
        // The message body is empty because all content is built in init.
        super(rootStage, model.getDialogTitle(), "");
        this.parent = parent;
        this.model = model;
    }

    @Override
    protected void init(final Group contentLayer) {
        super.init(contentLayer);
        Group wrapper = new Group();
        window.addActor(wrapper);
        SquareDecoThumbImage img = new SquareDecoThumbImage(rootStage.assetManager, model.getSquareShop().id);
        wrapper.addActor(img);

        // Only thumbnails taller than 270 are scaled, uniformly, to 270 high; for example, a
        // 540-high image gets scale 0.5. Shorter images keep scale 1.
        if (img.getHeight() > 270) {
            img.setScale(270f / img.getHeight());
        }

        // setScale does not change getWidth/getHeight, so the wrapper is sized to the scaled
        // bounds for the center anchor (25 above center) to place the visible image.
        wrapper.setSize(img.getWidth() * img.getScaleX(), img.getHeight() * img.getScaleY());
        PositionUtil.setAnchor(wrapper, Align.center, 0, 25);

        CommonSmallButton button = new CommonSmallButton(rootStage) {
            @Override
            public void onClick() {
                buy();
            }
        };
        window.addActor(button);
        // The button is reset to scale 1, then only its image and shadow are stretched, 1.05 wide
        // and 0.9 high.
        button.setScale(1);
        // scaleY=0.9
        button.image.setScale(button.image.getScaleX() * 1.05f, button.image.getScaleY() * 0.9f);
        button.shadow.setScale(button.shadow.getScaleX() * 1.05f, button.shadow.getScaleY() * 0.9f);
        // The bounds use the image's unscaled size times the imageGroup scale; the image's own
        // 1.05/0.9 factors are not included.
        float w = button.image.getWidth() * button.imageGroup.getScaleX();
        float h = button.image.getHeight() * button.imageGroup.getScaleY();
        button.setSize(w, h);
        button.imageGroup.setSize(w, h);
        // Once centered, the touch area reaches 15 beyond each edge of the button.
        button.touchArea.setSize(w + 30, h + 30);
        button.se = model.getConfirmSe();

        PositionUtil.setAnchor(button.image, Align.center, 0, 0);
        // The shadow sits 7 right and 7 below the image it doubles.
        PositionUtil.setAnchor(button.shadow, Align.center, 7, -7);
        PositionUtil.setAnchor(button.imageGroup, Align.center, 0, 0);
        PositionUtil.setAnchor(button.touchArea, Align.center, 0, 0);
        PositionUtil.setAnchor(button, Align.bottom, 0, 50);

        TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        AtlasImage baseIcon = new AtlasImage(common.findRegion("common_icon_base6")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66f, 2, -2);
                super.draw(batch, parentAlpha);
            }
        };
        button.imageGroup.addActor(baseIcon);
        // The base icon is shrunk to 70% and centered 2 above the group's center.
        baseIcon.setScale(baseIcon.getScaleX() * 0.7f);
        PositionUtil.setCenter(baseIcon, 0, 2);

        {
            // 価格表示用アイコン
            final String key = model.getConfirmIconRegionKey();
            // An empty key means no price row: neither the icon nor the number is added, only the
            // label below.
            if (!key.isEmpty()) {
                AtlasImage icon = new AtlasImage(common.findRegion(key)) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -2);
                        super.draw(batch, parentAlpha);
                    }
                };
                button.imageGroup.addActor(icon);
                icon.setScale(icon.getScaleX() * 0.33f);

                BitmapTextObject bto = new BitmapTextObject(rootStage, 128, 32);
                button.imageGroup.addActor(bto);
                bto.setColor(Color.BLACK);
                // Element 0 of setText's return is used as the drawn width of the price text.
                final int textW = bto.setText(Integer.toString(model.getPrice()), 30, 0, -1)[0];
                final float iconW = icon.getWidth() * icon.getScaleX();
                final float totalW = textW + iconW;
                // The icon and number are centered as one row with 3 of padding on each side; for
                // example, textW 40 and iconW 30 give totalW 70, an icon center of -23 (spanning
                // -38..-8) and a text center of 18 (spanning -2..38).
                PositionUtil.setAnchor(icon, Align.center, -totalW / 2 + iconW / 2 - 3, 20);
                PositionUtil.setAnchor(bto, Align.center, -totalW / 2 + iconW + textW / 2 + 3, 20);
            }
        }

        TextObject to = new TextObject(rootStage, 128, 32);
        // Only the TextObject is registered for automatic disposal; the BitmapTextObject is not
        // added here.
        autoDisposables.add(to);
        button.imageGroup.addActor(to);
        to.setFont(1);
        to.setColor(Color.BLACK);
        final String text = LocalizeHolder.INSTANCE.getText("square_text3");
        to.setText(text, 28, 0, -1);
        // The label sits 10 below center, under the price row at 20 above.
        PositionUtil.setAnchor(to, Align.center, 0, -10);

        CloseButton btn = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                closeScene();
            }
        };
        btn.setScale(btn.getScaleX() * 0.79f);
        // The close button plays no sound effect.
        btn.se = null;
        window.addActor(btn);
        PositionUtil.setAnchor(btn, Align.topRight, 5, 5);
    }

    @Override
    public void dispose() {
        super.dispose();
        if (confirmed) {
            // Runs after super.dispose(), so the deploy popup is requested once this dialog has
            // torn itself down.
            parent.showDeployPopup(model.getId());
        }
    }

    /**
     * The flag is set before closeScene so dispose() sees it. Only RUBY and SHELL prices are
     * subtracted from the displayed status; any other type deducts nothing here.
     */
    private void buy() {
        confirmed = true;
        model.buy();
        switch (model.getType()) {
            case RUBY:
                parent.farmScene.mainStatus.addRuby(-model.getPrice());
                break;
            case SHELL:
                parent.farmScene.mainStatus.addShell(-model.getPrice());
                break;
            default:
                break;
        }
        closeScene();
    }
}
