/*
 * A small button for one roulette spin paid with a roulette ticket. Tapping it while the scene is
 * idle compares the player's roulette tickets with the roulette's ticket price: if the player is
 * short, a ticket shortage dialog opens for the difference. Otherwise it opens a confirm dialog,
 * adjusted here with a lower OK button and an extra appeal line, whose OK forwards to the
 * constructor's callback. init lays out the base icon, the ticket icon with its price, and the
 * spin label.
 */
package com.quatera.moo.scene.limited.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.ShortTicketDialog;
import com.quatera.moo.constant.TicketType;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.limited.LimitedLotScene;

public class RouletteButtonTicket extends CommonSmallButton {
    private final Array<Disposable> disposables = new Array<>();
    private final LimitedLotScene scene;
    private final LimitedLotScene.RouletteCallback callback;

    public RouletteButtonTicket(RootStage rootStage, LimitedLotScene scene, final LimitedLotScene.RouletteCallback callback) {
        super(rootStage);
        this.scene = scene;
        this.callback = callback;

        se = null;
    }

    @Override
    public void onClick() {
        if (!scene.isError() && !scene.isRouletteStarted()) {
            // Example: 1 ticket held and a price of 3 opens the shortage dialog for 2; holding
            // exactly the price counts as enough.
            final int ticket = UserDataManager.getTicket(rootStage.gameData, TicketType.roulette);
            final int cost = scene.model.getRoulette().ticket;
            if (ticket < cost) {
                final ShortTicketDialog dialog = new ShortTicketDialog(rootStage,
                        TicketType.roulette, cost - ticket);
                dialog.showScene(scene);
            } else {
                final String title = LocalizeHolder.INSTANCE.getText("roulette_text13");
                final String content = LocalizeHolder.INSTANCE.getText("roulette_text3");
                // An anonymous subclass of the shared confirm dialog gives it a ticket-specific
                // layout while keeping its OK behaviour.
                final RouletteConfirmDialog dialog = new RouletteConfirmDialog(rootStage, title, content, new LimitedLotScene.RouletteCallback() {
                    @Override
                    public void onClick() {
                        callback.onClick();
                    }
                }) {
                    @Override
                    public void init(Group contentLayer) {
                        super.init(contentLayer);

                        // Runs after the base layout so that it overrides where the base class
                        // placed the OK button.
                        PositionUtil.setAnchor(okButton, Align.bottom, 0, 60);
                    }

                    @Override
                    protected void showContent(String text) {
                        // The base call places the main text 40 above centre, and the appeal line
                        // added here sits 25 below centre in the same window.
                        super.showContent(text);

                        final TextObject sub2 = new TextObject(rootStage, 512, 64);
                        // Registered in the dialog's autoDisposables, the same list the base
                        // content text is added to.
                        autoDisposables.add(sub2);
                        sub2.setFont(1);
                        final String appealText = LocalizeHolder.INSTANCE.getText("roulette_text15");
                        sub2.setText(appealText, 20, 0, 490);
                        // The colour comes from a packed RGBA int, and the fade-in below animates
                        // its alpha to full.
                        sub2.setColor(new Color(0xc0272400));
                        window.addActor(sub2);
                        PositionUtil.setAnchor(sub2, Align.center, 0, -25);
                        sub2.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
                    }
                };
                dialog.showScene(scene);
            }
        }
    }

    @Override
    public void init() {
        super.init();

        {
            TextureAtlas atlas = rootStage.assetManager.get("image/common.txt");
            AtlasImage image = new AtlasImage(atlas.findRegion("common_icon_base9")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.33f, 3, -3);
                    super.draw(batch, parentAlpha);
                }
            };
            imageGroup.addActor(image);
            PositionUtil.setCenter(image, 0, 0);
            image.setScale(0.7f);
        }

        {
            TextureAtlas atlas = rootStage.assetManager.get("image/common.txt");
            AtlasImage image = new AtlasImage(atlas.findRegion("common_icon_ticket")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.33f, 1.5f, -1.5f);
                    super.draw(batch, parentAlpha);
                }
            };
            imageGroup.addActor(image);
            image.setScale(0.25f);

            BitmapTextObject price = new BitmapTextObject(rootStage, 128, 32);
            // This overload takes no colour, so black is applied to the actor afterwards.
            int[] texts = price.setText(Integer.toString(scene.model.getRoulette().ticket), 28, 4, -1);
            price.setColor(Color.BLACK);
            float textwidth = texts[0];
            imageGroup.addActor(price);
            PositionUtil.setCenter(price, 60, 14);

            float imgwidth = (image.getWidth() * image.getScaleX());

            // Same icon, 4-unit gap and text centring as the ruby buttons, shifted 5 units left;
            // e.g. icon 20 and text 30 give w 54 and the icon centre at -22.
            float w = imgwidth + 4 + textwidth;
            PositionUtil.setCenter(image, -w / 2 + imgwidth / 2 - 5, -15);
            PositionUtil.setCenter(price, -w / 2 + imgwidth + 4 + price.getWidth() * price.getScaleX() / 2 - 5, -15);
        }

        {
            TextObject text = new TextObject(rootStage, 128, 32);
            disposables.add(text);
            text.setFont(1);
            text.setText(LocalizeHolder.INSTANCE.getText("w_spin", 1), 26, 0, -1);
            text.setColor(Color.BLACK);
            imageGroup.addActor(text);
            PositionUtil.setCenter(text, 0, 14);
        }
    }

    @Override
    public void dispose() {
        for (Disposable d : disposables) {
            d.dispose();
        }
    }
}
