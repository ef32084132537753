/*
 * Button that starts a single roulette spin. Its face shows the cost with a coin icon, a spin
 * label and, during an event, a pulsing balloon with event points. A click passes three gates: it
 * is ignored while the scene reports an error or a running roulette, it opens a shortage dialog
 * when rubies are too few, and otherwise it opens a confirm dialog whose OK forwards to the
 * callback given at construction. In the limited tutorial, the cost text and dialog message
 * change, and story arrows point at this button and at the OK button. Several objects created in
 * init are collected and released together in dispose.
 */
package com.quatera.moo.scene.limited.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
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
import com.quatera.moo.scene.limited.LimitedScene;

public class RouletteButtonSingle extends CommonSmallButton {
    private final LimitedLotScene scene;
    private final LimitedLotScene.RouletteCallback callback;
    private final Array<Disposable> disposables = new Array<Disposable>();

    public RouletteButtonSingle(RootStage stage, LimitedLotScene scene, LimitedLotScene.RouletteCallback callback) {
        super(stage);
        this.scene = scene;
        this.callback = callback;
        super.se = null;
    }

    @Override
    public void onClick() {
        // These checks keep a click from opening dialogs while a spin is running or the scene is
        // in error.
        if (scene.isError() || scene.isRouletteStarted()) {
            return;
        }

        int cost = scene.model.getSingleRouletteCost();
        if (rootStage.gameData.coreData.ruby < cost) {
            // The dialog receives the shortfall; a cost of 50 with 30 rubies passes 20.
            ShortRubyDialog dialog = new ShortRubyDialog(rootStage, scene.farmScene, cost - rootStage.gameData.coreData.ruby);
            dialog.showScene(scene);
            return;
        }
        String title = "";
        String message = LocalizeHolder.INSTANCE.getText("roulette_text3", "");
        if (LimitedScene.isLimitedTutorial(rootStage)) {
            message =  LocalizeHolder.INSTANCE.getText("roulette_text11", "");
        }
        // The spin callback runs only from the dialog's OK, not from this click.
        RouletteConfirmDialog dialog = new RouletteConfirmDialog(rootStage, title, message, new LimitedLotScene.RouletteCallback() {
            @Override
            public void onClick() {
                callback.onClick();
            }
        });
        dialog.showScene(scene);

        if (LimitedScene.isLimitedTutorial(rootStage)){
            // A touch-disabled group, sized to the OK button's scaled size and scaled to 0.8,
            // gives the arrow a target without blocking taps on the button.
            Group g = new Group();
            g.setTouchable(Touchable.disabled);
            g.setSize(dialog.okButton.getWidth() * dialog.okButton.getScaleX(), dialog.okButton.getHeight() * dialog.okButton.getScaleY());
            dialog.okButton.addActor(g);
            PositionUtil.setCenter(g, 0, 0);
            g.setScale(0.8f);
            scene.farmScene.storyManager.addArrow(g);
            // The arrow is positioned through the story manager's current arrow, so this must
            // follow addArrow.
            PositionUtil.setAnchor(scene.farmScene.storyManager.currentArrow, 1, 0, 80);
        }
    }

    @Override
    public void init() {
        super.init();

        final TextureAtlas atlasCommon = rootStage.assetManager.get("image/common.txt");

        AtlasImage spinButtonImage = new AtlasImage(atlasCommon.findRegion("common_icon_base5")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.33f, 3.0f, -3);
                super.draw(batch, parentAlpha);
            }
        };
        imageGroup.addActor(spinButtonImage);
        PositionUtil.setCenter(spinButtonImage, 0, 0);
        spinButtonImage.setScale(0.7f);

        final Actor rubyLabel;
        AtlasImage coinImage = new AtlasImage(atlasCommon.findRegion("common_icon_money2")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.33f, 1.0f, -1);
                super.draw(batch, parentAlpha);
            }
        };
        imageGroup.addActor(coinImage);
        coinImage.setScale(0.35f);

        float uiWidth = 0;

        String rubyLabelText = "";
        // In the tutorial, localized text is drawn in a TextObject at size 24 and an arrow points
        // at this button. Otherwise the cost number is drawn with a bitmap font at size 28. In
        // both cases the first value returned by setText is used as the measured width.
        if (LimitedScene.isLimitedTutorial(rootStage)){
            final TextObject rouletteCostTextObject = new TextObject(rootStage, 128, 32);
            disposables.add(rouletteCostTextObject);
            rubyLabel = rouletteCostTextObject;
            rouletteCostTextObject.setFont(1);
            rubyLabelText = LocalizeHolder.INSTANCE.getText("roulette_text9", "");
            uiWidth = rouletteCostTextObject.setText(rubyLabelText, 24, 4, Color.BLACK, -1)[0];
            scene.farmScene.storyManager.addArrow(this);
            PositionUtil.setAnchor(scene.farmScene.storyManager.currentArrow, 1, 0, 100);

        }else{
            final BitmapTextObject rouletteCostTextObject = new BitmapTextObject(rootStage, 128, 32);
            rubyLabel = rouletteCostTextObject;
            rubyLabelText = Integer.toString(scene.model.getSingleRouletteCost());
            uiWidth = rouletteCostTextObject.setText(rubyLabelText, 28, 4, Color.BLACK, -1)[0];
        }

        imageGroup.addActor(rubyLabel);
        final float intervalWidth = 4;
        // Coin and label are centred as one row: the total is the scaled coin width plus the label
        // width plus a 4 gap, and the row starts at minus half of it. For example, a 40 coin and a
        // 60 label give 104, so the row starts at -52, the coin centre is at -32 and the label
        // starts at -8.
        float allUIWidth = coinImage.getWidth() * coinImage.getScaleX() + uiWidth + intervalWidth;
        final float centerZero = -(allUIWidth) / 2;
        PositionUtil.setCenter(coinImage, centerZero + coinImage.getWidth() * coinImage.getScaleX() / 2, -15);
        PositionUtil.setCenter(rubyLabel, centerZero + coinImage.getWidth() * coinImage.getScaleX() + intervalWidth + rubyLabel.getWidth() * rubyLabel.getScaleX() / 2, -15);

        final TextObject rouletteTextObject = new TextObject(rootStage, 128, 32);
        disposables.add(rouletteTextObject);
        rouletteTextObject.setFont(1);
        String text = LocalizeHolder.INSTANCE.getText("w_spin", 1);
        rouletteTextObject.setText(text, 26, 0, Color.BLACK, -1);
        imageGroup.addActor(rouletteTextObject);
        // The spin text sits 15 above the centre, and the cost row sits 15 below it.
        PositionUtil.setCenter(rouletteTextObject, 0, 15);

        RouletteManager.EventType currentEvent = RouletteManager.getCurrentEvent(rootStage.gameData);
        // イベント中は風船を出す
        if (currentEvent != RouletteManager.EventType.None) {
            // The points shown are the event's value for a single run.
            final EventBalloon eventBalloon = new EventBalloon(rootStage, currentEvent.getEventPointsByRunningSingle(), true);
            eventBalloon.setTouchable(Touchable.disabled);
            disposables.add(eventBalloon);
            addActor(eventBalloon);
            eventBalloon.setScale(0.9f);
            PositionUtil.setAnchor(eventBalloon, 4, 80, 65);
            eventBalloon.setInnerScale(0.9f);
            // Pulses between scales 0.9 and 0.99, taking 0.5 s each way with pow2 easing.
            eventBalloon.updateStretchAction(Actions.forever(Actions.sequence(Actions.scaleTo(0.99f, 0.99f, 0.5f, Interpolation.pow2), Actions.scaleTo(0.9f, 0.9f, 0.5f, Interpolation.pow2))));

            // Created empty first so the runnable can refer to the observer and remove it. Once
            // per second it checks the event; when none is running, it removes the balloon and
            // stops itself.
            final RepeatAction observer = Actions.forever(null);
            observer.setAction(Actions.delay(1, Actions.run(new Runnable() {
                @Override
                public void run() {
                    RouletteManager.EventType event = RouletteManager.getCurrentEvent(rootStage.gameData);
                    if (event == RouletteManager.EventType.None) {
                        eventBalloon.remove();
                        removeAction(observer);
                    }
                }
            })));
            this.addAction(observer);
        }
    }

    @Override
    public void dispose() {
        // Releases every object collected in disposables during init.
        for (Disposable disposable : disposables) {
            disposable.dispose();
        }
    }
}
