/*
 * Shows the dialog used to pay for and start the adventure at a spot. It shows the remaining time
 * with no payment next to the time that the currently entered shell and ruby amounts would leave.
 * The pay button is enabled only while those amounts add up to more than zero. Both times are
 * recalculated once a second and whenever either payment total changes. Paying first checks the
 * player's balances and opens a shortage dialog if one is too low. Otherwise it commits the
 * payment and sends the moomin walking to the spot.
 */
package com.quatera.moo.scene.adventure;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonMessageDialog;
import com.quatera.moo.component.dialog.IconNumDialog;
import com.quatera.moo.component.dialog.ShortRubyDialog;
import com.quatera.moo.component.shader.ShaderProgramHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.adventure.layout.Payment;
import com.quatera.moo.scene.adventure.layout.RestTime;
import com.quatera.moo.scene.adventure.layout.Spot;
import com.quatera.moo.scene.adventure.logic.SpotState;

public class AdventurePayDialog extends CommonMessageDialog {

    private final AdventureScene scene;

    private final Spot spot;
    /**
     * restTime shows the time left with nothing paid, and paidTime shows the time left after
     * applying the entered payment; both are filled only by refresh().
     */
    private final RestTime restTime;
    private final RestTime paidTime;
    private final Payment shellPayment, rubyPayment;
    private final CommonSmallButton button;

    /**
     * The title and sentence come from the spot's adventure in the session language. The widgets
     * are built here rather than in init because refresh() and the fields need them. The payments
     * are registered for disposal in init instead.
     */
    public AdventurePayDialog(RootStage rootStage, AdventureScene scene, Spot spot) {
        super(rootStage, spot.model.adventure.getStartTitle(rootStage.gameData.sessionData.lang), spot.model.adventure.getStartSentence(rootStage.gameData.sessionData.lang));

        this.scene = scene;
        this.spot = spot;

        restTime = new RestTime(rootStage);
        autoDisposables.add(restTime);
        paidTime = new RestTime(rootStage);
        autoDisposables.add(paidTime);

        shellPayment = new Payment(rootStage, spot.model.shell);
        rubyPayment = new Payment(rootStage, spot.model.ruby);

        button = new PayButton();

        this.openSe = "se/get.wav";
    }

    @Override
    protected void init(final Group contentLayer) {
        super.init(contentLayer);

        final TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

        {
            // Top row, all anchored with anchor 1 at y -30: the first label at x -155, restTime at
            // -20, the second label at 60 and paidTime at 140.
            TextObject to = new TextObject(rootStage, 128, 32);
            autoDisposables.add(to);
            window.addActor(to);
            to.setFont(1);
            String text = LocalizeHolder.INSTANCE.getText("adventure_text1", "");
            to.setText(text, 27, 8, -1);
            to.setColor(RestTime.TIME_COLOR);
            PositionUtil.setAnchor(to, 1, -155, -30);

            window.addActor(restTime);
            PositionUtil.setAnchor(restTime, 1, -20, -30);

            to = new TextObject(rootStage, 32, 32);
            autoDisposables.add(to);
            window.addActor(to);
            text = LocalizeHolder.INSTANCE.getText("adventure_text4", "");
            to.setFont(1);
            to.setText(text, 27, 0, -1);
            to.setColor(RestTime.TIME_COLOR);
            PositionUtil.setAnchor(to, 1, 60, -30);

            window.addActor(paidTime);
            PositionUtil.setAnchor(paidTime, 1, 140, -30);
        }
        {
            // Second row at y -120: shell payment at x -183, ruby payment at x 53, then the pay
            // button at x 235. Each icon is shrunk to 0.45 of its scale.
            window.addActor(shellPayment);
            autoDisposables.add(shellPayment);
            PositionUtil.setAnchor(shellPayment, 1, -183, -120);
            shellPayment.icon.updateAtlasRegion(common.findRegion("common_icon_money1"));
            shellPayment.icon.setScale(shellPayment.icon.getScaleX() * 0.45f);
            PositionUtil.setAnchor(shellPayment.icon, 8, 10, 0);

            window.addActor(rubyPayment);
            autoDisposables.add(rubyPayment);
            PositionUtil.setAnchor(rubyPayment, 1, 53, -120);
            rubyPayment.icon.updateAtlasRegion(common.findRegion("common_icon_money2"));
            rubyPayment.icon.setScale(rubyPayment.icon.getScaleX() * 0.45f);
            PositionUtil.setAnchor(rubyPayment.icon, 8, 10, 0);

            {
                // PayButton.init enlarges its label by 1/0.62 to cancel this 0.62 shrink.
                button.setScale(button.getScaleX() * 0.62f);
                autoDisposables.add(button);
                window.addActor(button);
                PositionUtil.setAnchor(button, 1, 235, -120);
            }
        }
        {
            CloseButton btn = new CloseButton(rootStage) {
                @Override
                public void onClick() {
                    AdventurePayDialog.this.closeScene();
                }
            };
            btn.setScale(btn.getScaleX() * 0.79f);
            btn.se = null;
            window.addActor(btn);
            autoDisposables.add(btn);
            PositionUtil.setAnchor(btn, 18, 5, 5);
        }

        // The first refresh happens right away, so the times are correct before the one-second
        // repeat fires for the first time.
        refresh();
        addAction(Actions.forever(Actions.delay(1, Actions.run(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        }))));
        // This runs on every act, but refresh() is called only when a total differs from the last
        // one seen. The cached values start at 0, so nonzero totals at open cause one extra
        // refresh on the first frame.
        addAction(Actions.forever(Actions.run(new Runnable() {
            private int shell, ruby;

            @Override
            public void run() {
                if (shell != shellPayment.model.getTotal() || ruby != rubyPayment.model.getTotal()) {
                    shell = shellPayment.model.getTotal();
                    ruby = rubyPayment.model.getTotal();
                    refresh();
                }
            }
        })));
    }

    /**
     * Both times use the same `now` so they can be compared. When the state value is at most READY
     * and the entered amounts leave the time unchanged (rest == paid, as with 0 shell and 0 ruby),
     * the paid time shows a placeholder. Otherwise it shows the computed time. For example, 0
     * shell and 0 ruby disable the button, while 0 shell and 5 ruby enable it.
     */
    private void refresh() {
        long now = System.currentTimeMillis();
        long rest = spot.model.getRestTime(now, 0, 0);
        restTime.refresh(rest);

        int shell = shellPayment.model.getTotal();
        int ruby = rubyPayment.model.getTotal();
        long paid = spot.model.getRestTime(now, shell, ruby);
        if (spot.model.getState().value <= SpotState.READY.value && rest == paid) {
            paidTime.showPlaceholder();
        } else {
            paidTime.refresh(paid);
        }

        button.setEnabled(shell + ruby > 0);
    }

    @Override
    protected void showContent(String text) {
        // The parent's content text is replaced by a black text object anchored at y -110. It
        // starts fully transparent so the fade-in below runs from alpha 0.
        content = new TextObject(rootStage, 1024, 256);
        content.setFont(1);
        content.setText(text, 27, 1, Color.BLACK, 630);
        autoDisposables.add(content);
        content.getColor().a = 0;
        window.addActor(content);
        PositionUtil.setAnchor(content, 2, 0, -110);

        // アニメーションの実行
        content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
    }

    /**
     * Shell is checked before ruby, so only one shortage dialog opens even if both are short. For
     * example, a cost of 500 shell against 300 owned opens the icon dialog showing 200. The
     * payment is committed only when both balances cover the cost.
     */
    private void pay() {
        if (spot.model.shell.getTotal() > rootStage.gameData.coreData.shell) {
            final int shell = spot.model.shell.getTotal() - rootStage.gameData.coreData.shell;

            final String dialogTitle = LocalizeHolder.INSTANCE.getText("sh_text11", "");
            final String dialogContent = LocalizeHolder.INSTANCE.getText("sh_text12", "");

            final ObjectMap<TextureAtlas.AtlasRegion, Integer> iconMap = new ObjectMap<>();
            final TextureAtlas.AtlasRegion region = ((TextureAtlas) rootStage.assetManager.get("image/common.txt")).findRegion("common_icon_money1");
            iconMap.put(region, shell);

            final IconNumDialog dialog = new IconNumDialog(rootStage, dialogTitle, dialogContent, iconMap) {
                @Override
                protected void showIcons() {
                    super.showIcons();
                    // This moves the window's last child, the one added last during
                    // super.showIcons(), to 50 below the centre.
                    PositionUtil.setCenter(window.getChildren().items[window.getChildren().size - 1], 0, -50);
                }
            };
            dialog.openSe = "se/failed.wav";
            dialog.showScene(this);
        } else if (spot.model.ruby.getTotal() > rootStage.gameData.coreData.ruby) {
            final int ruby = spot.model.ruby.getTotal() - rootStage.gameData.coreData.ruby;
            final ShortRubyDialog dialog = new ShortRubyDialog(rootStage, scene.farmScene, ruby, false);
            dialog.openSe = "se/failed.wav";
            dialog.showScene(this);
        } else {
            // useAnimation is cleared before closeScene() so the dialog closes without its
            // animation. The spot model is then paid before the countdown and the walk start.
            useAnimation = false;
            closeScene();

            spot.model.pay();

            spot.balloon.countDown.prepareAnimate();

            scene.touchArea.setVisible(true);
            // The smile and the throw into the spot wait until the walk's completion callback
            // runs.
            scene.layer.moomin.walkToSpot(spot, new Runnable() {
                @Override
                public void run() {
                    scene.layer.moomin.smile();
                    scene.layer.moomin.throwIn(spot);
                }
            });
        }
    }

    /**
     * A pay button with a base icon and a label. It also has a grey overlay that covers it while
     * disabled.
     */
    private class PayButton extends CommonSmallButton {

        /**
         * The overlay draws through the single-colour shader and resets the batch shader to null
         * afterwards, so actors drawn later use the default shader again.
         */
        private final AtlasImage white = new AtlasImage(0, 0) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                batch.setShader(ShaderProgramHolder.getSingleColorShader());
                super.draw(batch, parentAlpha);
                batch.setShader(null);
            }
        };

        public PayButton() {
            super(AdventurePayDialog.this.rootStage);
            se = "";
        }

        @Override
        public void init() {
            super.init();
            // The touch area is shifted 10 units right, relative to the drawn images.
            touchArea.moveBy(10, 0);

            TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            final AtlasImage img = new AtlasImage(common.findRegion("common_icon_base1")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66f, 2, -2);
                    super.draw(batch, parentAlpha);
                }
            };
            button.imageGroup.addActor(img);
            PositionUtil.setCenter(img, 0, 2);

            TextObject to = new TextObject(rootStage, 128, 32);
            AdventurePayDialog.this.autoDisposables.add(to);
            button.imageGroup.addActor(to);
            to.setFont(1);
            String text = LocalizeHolder.INSTANCE.getText("adventure_text5", "");
            to.setText(text, 24.8f, 0, -1);
            to.setColor(Color.BLACK);
            // The dialog scales the whole button by 0.62, so this multiplies by about 1.61 and the
            // label shows at roughly its own scale.
            to.setScale(to.getScaleX() / 0.62f);
            PositionUtil.setCenter(to, 0, 0);

            imageGroup.addActor(white);
            white.updateAtlasRegion(common.findRegion("common_button_halfsquare1"));
            // Translucent grey at alpha 0.64, scaled up by 1% so it slightly covers the button
            // image's edges.
            white.setColor(0.8f, 0.8f, 0.8f, 0.64f);
            white.setScale(white.getScaleX() * 1.01f);
            PositionUtil.setCenter(white, 0, 0);
        }

        @Override
        public void onClick() {
            AdventurePayDialog.this.pay();
        }

        @Override
        public void setEnabled(boolean enabled) {
            super.setEnabled(enabled);
            // The overlay is shown only while the button is disabled, which greys it out.
            white.setVisible(!enabled);
        }
    }
}
