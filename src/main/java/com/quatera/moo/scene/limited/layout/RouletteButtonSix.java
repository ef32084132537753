/*
 * A small button for a six-spin roulette run priced in ruby. Tapping it while the scene is idle
 * compares ruby with the multiple-spin cost: if the player is short, a shortage dialog opens for
 * the difference, and otherwise a confirm dialog opens whose OK forwards to the constructor's
 * callback. init builds the base icon, a price row showing that same cost, and the spin label.
 * During an active roulette event it also adds an always-visible event balloon, which a
 * once-per-second check removes when the event ends. dispose releases the text objects and the
 * balloon collected in disposables.
 */
package com.quatera.moo.scene.limited.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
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

public class RouletteButtonSix extends CommonSmallButton {
    /**
     * Filled in init with the price text, the spin label and the event balloon, when there is one,
     * so dispose can release them.
     */
    private final Array<Disposable> disposables = new Array<>();
    private final LimitedLotScene scene;
    private final LimitedLotScene.RouletteCallback callback;

    public RouletteButtonSix(RootStage rootStage, LimitedLotScene scene, final LimitedLotScene.RouletteCallback callback) {
        super(rootStage);
        this.scene = scene;
        this.callback = callback;

        se = null;
    }

    @Override
    public void onClick() {
        // Taps do nothing while the scene reports an error or a spin is already running.
        if (!scene.isError() && !scene.isRouletteStarted()) {
            final int cost = scene.model.getMultipleRouletteCost();
            // Uses the multiple-spin cost, the same value printed as the price in init; e.g. cost
            // 300 with 250 ruby asks for 50 more.
            if (rootStage.gameData.coreData.ruby < cost) {
                final ShortRubyDialog dialog = new ShortRubyDialog(rootStage,
                        scene.farmScene, cost - rootStage.gameData.coreData.ruby);
                dialog.showScene(scene);
            } else {
                final String title = "";
                final String content = LocalizeHolder.INSTANCE.getText("roulette_text4", "");
                // The wrapper callback only delegates to the constructor's callback, so the run is
                // requested only from the confirm dialog's OK.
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

        {
            TextureAtlas atlas = rootStage.assetManager.get("image/common.txt");
            AtlasImage image = new AtlasImage(atlas.findRegion("common_icon_base6")) {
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
            AtlasImage image = new AtlasImage(atlas.findRegion("common_icon_money2")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.33f, 1, -1);
                    super.draw(batch, parentAlpha);
                }
            };
            imageGroup.addActor(image);
            image.setScale(0.35f);

            BitmapTextObject price = new BitmapTextObject(rootStage, 128, 32);
            disposables.add(price);
            price.setFont(2);
            // Unlike the single-spin button, the price is never scaled down, so the row below uses
            // the raw measured width.
            int[] texts = price.setText(Integer.toString(scene.model.getMultipleRouletteCost()), 28, 4, Color.BLACK, -1);
            float textwidth = texts[0];
            imageGroup.addActor(price);

            float imgwidth = (image.getWidth() * image.getScaleX());

            // Row width is icon + 4-unit gap + text, and the row is centred on x 0 at y -15; e.g.
            // icon 20 and text 60 give w 84 and the icon centre at -32.
            float w = imgwidth + 4 + textwidth;
            PositionUtil.setCenter(image, -w / 2 + imgwidth / 2, -15);
            PositionUtil.setCenter(price, -w / 2 + imgwidth + 4 + price.getWidth() * price.getScaleX() / 2, -15);
        }

        {
            TextObject text = new TextObject(rootStage, 256, 32);
            disposables.add(text);
            text.setFont(1);
            text.setText(LocalizeHolder.INSTANCE.getText("w_spin", 6), 26, 0, Color.BLACK, -1);
            imageGroup.addActor(text);
            PositionUtil.setCenter(text, 0, 15);
        }

        RouletteManager.EventType ev = RouletteManager.getCurrentEvent(rootStage.gameData);
        if (ev != RouletteManager.EventType.None) {
            final EventBalloon eventBalloon = new EventBalloon(rootStage, ev.getEventPointsByRunningMultile(), true);
            eventBalloon.setTouchable(Touchable.disabled);
            disposables.add(eventBalloon);

            addActor(eventBalloon);
            eventBalloon.setScale(0.9f);
            PositionUtil.setAnchor(eventBalloon, Align.bottom, 80, 65);
            eventBalloon.setInnerScale(0.9f);
            // Pulses between 0.9 and 0.99, starting from the 0.9 scale set above.
            eventBalloon.updateStretchAction(
                    Actions.forever(
                            Actions.sequence(
                                    Actions.scaleTo(0.99f, 0.99f, 0.5f, Interpolation.pow2),
                                    Actions.scaleTo(0.9f, 0.9f, 0.5f, Interpolation.pow2)
                            )
                    )
            );
            // Drop the event balloon once the event is over
            final RepeatAction observer = Actions.forever(null);
            // Created with no inner action first so the Runnable can name observer and remove it
            // once it has done its job.
            observer.setAction(Actions.delay(1.0f, Actions.run(new Runnable() {
                @Override
                public void run() {
                    RouletteManager.EventType ev = RouletteManager.getCurrentEvent(rootStage.gameData);
                    // No toggle runs on this button, so the balloon stays visible until this check
                    // sees the event has ended and removes it.
                    if (ev == RouletteManager.EventType.None) {
                        eventBalloon.remove();
                        // Stops the once-per-second check after the balloon has been removed.
                        removeAction(observer);
                    }
                }
            })));
            addAction(observer);
        }
    }

    @Override
    public void dispose() {
        for (Disposable d : disposables) {
            d.dispose();
        }
    }
}
