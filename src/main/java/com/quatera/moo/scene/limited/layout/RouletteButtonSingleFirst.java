/*
 * A small button for one roulette spin that shows the first-spin price and a pulsing discount
 * balloon. Tapping it while the scene is idle compares the player's ruby with the single-spin
 * cost: if the player is short, a shortage dialog opens for the difference, and otherwise a
 * confirm dialog opens whose OK forwards to the callback given at construction. init builds the
 * base icon, the price row, the spin label and the discount balloon. While a roulette event is
 * active, init also adds an event balloon that swaps visibility with the discount balloon every
 * 3.05 s, and a once-per-second check removes it when the event ends.
 */
package com.quatera.moo.scene.limited.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.EventBalloon;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.ShortRubyDialog;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.RouletteManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.limited.LimitedLotScene;

public class RouletteButtonSingleFirst extends CommonSmallButton {
    /**
     * Collects the text objects and the event balloon created in init so dispose can release them;
     * the atlas images are not added.
     */
    private final Array<Disposable> disposables = new Array<>();
    private final LimitedLotScene scene;
    private final LimitedLotScene.RouletteCallback callback;
    /**
     * Kept as a field so the event timers set up in init can show or hide it; it stays null until
     * init runs.
     */
    private Group firstDiscountBalloon;

    public RouletteButtonSingleFirst(RootStage rootStage, LimitedLotScene scene, final LimitedLotScene.RouletteCallback callback) {
        super(rootStage);
        this.scene = scene;
        this.callback = callback;

        se = null;
    }

    @Override
    public void onClick() {
        // Taps do nothing while the scene reports an error or a spin is already running.
        if (!scene.isError() && !scene.isRouletteStarted()) {
            final int cost = scene.model.getSingleRouletteCost();
            // Example: cost 50 with 30 ruby opens the shortage dialog asking for 20 more; ruby
            // equal to the cost counts as enough.
            if (rootStage.gameData.coreData.ruby < cost) {
                final ShortRubyDialog dialog = new ShortRubyDialog(rootStage,
                        scene.farmScene, cost - rootStage.gameData.coreData.ruby);
                dialog.showScene(scene);
            } else {
                final String title = "";
                final String content = LocalizeHolder.INSTANCE.getText("roulette_text3", "");
                // The wrapper callback only delegates to the constructor's callback, so the spin
                // is requested only from the confirm dialog's OK.
                final RouletteConfirmDialog dialog = new RouletteConfirmDialog(rootStage, title, content, new LimitedLotScene.RouletteCallback() {
                    @Override
                    public void onClick() {
                        callback.onClick();
                    }
                });
                dialog.showScene(scene);
            }
        }
    }

    @Override
    public void init() {
        super.init();

        TextureAtlas atlas = rootStage.assetManager.get("image/common.txt");
        AtlasImage baseImage = new AtlasImage(atlas.findRegion("common_icon_base7")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.33f, 3, -3);
                super.draw(batch, parentAlpha);
            }
        };
        imageGroup.addActor(baseImage);
        PositionUtil.setCenter(baseImage, 0, 2);

        // firstUnit is the number printed as the price, and both values feed the discount
        // percentage computed for the balloon below.
        int unit = scene.model.getUnit();
        int firstUnit = scene.model.getFirstUnit();
        {
            AtlasImage image = new AtlasImage(atlas.findRegion("common_icon_money2")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.33f, 1, -1);
                    super.draw(batch, parentAlpha);
                }
            };
            imageGroup.addActor(image);
            image.setScale(0.35f);

            BitmapTextObject price = new BitmapTextObject(rootStage, 256, 32);
            disposables.add(price);
            price.setFont(1);
            // setText returns measurements whose first entry is used here as the drawn text width.
            int[] texts = price.setText(Integer.toString(firstUnit), 28, 4, Color.BLACK, -1);
            float textwidth = texts[0];
            float areawidth = getWidth() * 0.60f;
            // Shrinks the price only when it is wider than 60% of the button; e.g. area 120 and
            // text 150 gives scale 0.8, while narrower text keeps scale 1.
            if (areawidth / textwidth < 1f) {
                price.setScale(areawidth / textwidth);
            }
            imageGroup.addActor(price);

            // Uses the width after scaling so the icon-plus-price row is centred on what is
            // actually drawn.
            textwidth = textwidth * price.getScaleX();
            float imgwidth = (image.getWidth() * image.getScaleX());

            // Row width is icon + 4-unit gap + text, and the row is centred on x 0 at y -15; e.g.
            // icon 20 and text 40 give w 64, the icon centre at -22 and the price object's left
            // edge at -8.
            float w = imgwidth + 4 + textwidth;
            PositionUtil.setCenter(image, -w / 2 + imgwidth / 2, -15);
            PositionUtil.setCenter(price, -w / 2 + imgwidth + 4 + price.getWidth() * price.getScaleX() / 2, -15);
        }

        {
            TextObject text = new TextObject(rootStage, 256, 32);
            disposables.add(text);
            text.setFont(1);
            text.setText(LocalizeHolder.INSTANCE.getText("w_spin", 1), 26, 0, Color.BLACK, -1);
            imageGroup.addActor(text);
            PositionUtil.setCenter(text, 0, 15);
        }

        firstDiscountBalloon = new Group();
        // With touch disabled the balloon, which overlaps the button, never takes taps.
        firstDiscountBalloon.setTouchable(Touchable.disabled);
        addActor(firstDiscountBalloon);
        {
            AtlasImage bg = new AtlasImage(atlas.findRegion("common_window_info"));
            firstDiscountBalloon.addActor(bg);
            bg.setScale(0.35f);
            // The group is sized to the scaled background so the bottom anchor below places the
            // balloon by its visible size.
            firstDiscountBalloon.setSize(bg.getWidth() * bg.getScaleX(), bg.getHeight() * bg.getScaleY());
            PositionUtil.setCenter(bg, 0, 0);

            TextObject to = new TextObject(rootStage, 256, 64);
            disposables.add(to);
            firstDiscountBalloon.addActor(to);
            to.setFont(1);
            to.setColor(Color.BLACK);
            // Discount is (1 - firstUnit/unit) × 100, rounded; e.g. firstUnit 30 and unit 50 give
            // 0.4, which shows as 40. The float casts avoid integer division, and a unit of 0
            // gives a non-finite ratio.
            float radio = 1f - ((float) firstUnit / (float) unit);
            float discount = radio * 100;
            to.setText(LocalizeHolder.INSTANCE.getText("roulette_text5", Math.round(discount)), 22, 0, -1);
            PositionUtil.setCenter(to, 0, 10);
        }
        PositionUtil.setAnchor(firstDiscountBalloon, Align.bottom, 50, 55);
        // Pulses between 110% and 100% scale, one second per cycle, for as long as the balloon
        // exists.
        firstDiscountBalloon.addAction(
                Actions.forever(
                        Actions.sequence(
                                Actions.scaleTo(1.1f, 1.1f, 0.5f, Interpolation.pow2),
                                Actions.scaleTo(1.0f, 1.0f, 0.5f, Interpolation.pow2)
                        )
                )
        );

        // The event is read once here, and the observer below re-checks it every second.
        RouletteManager.EventType ev = RouletteManager.getCurrentEvent(rootStage.gameData);
        if (ev != RouletteManager.EventType.None) {
            final EventBalloon eventBalloon = new EventBalloon(rootStage, ev.getEventPointsByRunningSingle(), true);
            eventBalloon.setTouchable(Touchable.disabled);
            disposables.add(eventBalloon);

            addActor(eventBalloon);
            eventBalloon.setScale(0.9f);
            PositionUtil.setAnchor(eventBalloon, Align.bottom, 80, 65);
            // Its own stretch loop pulses between 0.9 and 0.99, starting from the 0.9 scale set
            // above.
            eventBalloon.updateStretchAction(
                    Actions.forever(
                            Actions.sequence(
                                    Actions.scaleTo(0.99f, 0.99f, 0.5f, Interpolation.pow2),
                                    Actions.scaleTo(0.9f, 0.9f, 0.5f, Interpolation.pow2)
                            )
                    )
            );
            // Alternate between the event balloon and the discount balloon
            eventBalloon.addAction(
                    Actions.forever(
                            Actions.delay(3.05f,
                                    Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Each run flips both balloons, so exactly one is
                                            // visible at a time; from the initial state set below,
                                            // the discount balloon shows first and the event
                                            // balloon takes over after 3.05 s.
                                            final boolean flag = !eventBalloon.isVisible();
                                            eventBalloon.setVisible(flag);
                                            firstDiscountBalloon.setVisible(!flag);
                                        }
                                    })
                            )
                    )
            );

            firstDiscountBalloon.setVisible(true);
            eventBalloon.setVisible(false);
            // Drop the event balloon once the event is over
            final RepeatAction observer = Actions.forever(null);
            observer.setAction(Actions.delay(1.0f, Actions.run(new Runnable() {
                @Override
                public void run() {
                    RouletteManager.EventType ev = RouletteManager.getCurrentEvent(rootStage.gameData);
                    // When the event is over, the discount balloon is forced visible because the
                    // toggle may have left it hidden, and the event balloon is removed along with
                    // the toggle action it carries.
                    if (ev == RouletteManager.EventType.None) {
                        firstDiscountBalloon.setVisible(true);
                        eventBalloon.remove();
                        // Stops the once-per-second check the first time the event is seen as
                        // ended.
                        removeAction(observer);
                    }
                }
            })));
            addAction(observer);
        }
    }

    @Override
    public void dispose() {
        // Releases each object collected in init; before init runs the list is empty.
        for (Disposable d : disposables) {
            d.dispose();
        }
    }
}
