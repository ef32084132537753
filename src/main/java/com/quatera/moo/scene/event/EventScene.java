/*
 * Builds and animates an event window: a shadowed frame, a banner taken from downloaded session
 * bytes or from a language-specific default atlas, a description, an end date, and then either
 * heart-event text with a character or a points panel with a progress meter. init picks one branch
 * by model.isHeartEvent(), and the meter and earnedPoints fields exist only on the non-heart
 * branch. init also builds one SequenceAction from model.status and starts it on the scene after
 * 0.2 seconds. During that sequence the meter grows, reward bubbles are highlighted above a dim
 * layer, and a ReceiveDialog may open. While it runs, killBack and the disabled close button block
 * leaving the scene.
 */
package com.quatera.moo.scene.event;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.api.event.model.Goal;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.component.EdgingTextObject;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.component.GeneralIcon;
import com.quatera.moo.component.effect.KiraKiraEffectObject;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.EventManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.TextureManager;
import com.quatera.moo.scene.event.layout.CharaComponent;
import com.quatera.moo.scene.event.layout.EventMeter;
import com.quatera.moo.scene.event.model.EventModel;
import com.quatera.moo.scene.farm.FarmScene;

public class EventScene extends SceneObject {
    /**
     * Scale applied to the EventMeter on the non-heart branch.
     */
    private static final float METER_SCALE = 0.7f;
    public static final Color EVENT_BLUE_TEXT = new Color(0.0f, 0.46666667f, 0.7019608f, 1);
    public final EventModel model;
    private final Group window = new Group();
    public final FarmScene farmScene;
    /**
     * Created only when status is REWARD; foregroundTarget moves actors onto it so they draw above
     * fillLayer.
     */
    private Group effectLayer;
    /**
     * Half-transparent black layer, also created only for REWARD, kept hidden until
     * setupLayerAction shows it.
     */
    private FillRectObject fillLayer;
    private EventMeter meter;
    /**
     * True while the progress or reward animation runs, so onBack does nothing.
     */
    private boolean killBack = false;
    private EarnedPoints earnedPoints;
    /**
     * Holds either the heart event's left text or the EarnedPoints panel; setupLayerAction lifts
     * it above the dim layer.
     */
    private Actor eventName;
    private CloseButton closeButton;

    /**
     * Uses a callback that does nothing and zero points, so increaseMeterAction's start and end
     * meter scales come from the same progress.
     */
    public EventScene(final RootStage rootStage, final FarmScene farmScene) {
        super(rootStage);
        model = new EventModel(rootStage.gameData, new EventManager.EventCallback() {
            @Override
            public void onFinish() {
            }
        }, 0);
        this.farmScene = farmScene;
        useAnimation = false;
    }

    /**
     * point is the amount added to the model's current progress when the meter animates.
     */
    public EventScene(final RootStage rootStage, final FarmScene farmScene, final EventManager.EventCallback callback, final int point) {
        super(rootStage);
        model = new EventModel(rootStage.gameData, callback, point);
        this.farmScene = farmScene;
        useAnimation = false;
    }

    @Override
    public void onShowAnimationComplete() {
        // Sets the inherited fill actor fully opaque once the show animation ends.
        fill.getColor().a = 1;
    }

    @Override
    protected void init(final Group contentLayer) {
        // finishLoading blocks until the queued EVENT atlas set is loaded, so the assetManager.get
        // calls below can succeed.
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.EVENT);
        rootStage.assetManager.finishLoading();
        EventManager.setEventDisplayed(rootStage.gameData);
        final TextureAtlas atlas = rootStage.assetManager.get("image/event_window.txt", TextureAtlas.class);
        final AtlasImage image = new AtlasImage(atlas.findRegion("event_window")) {
            @Override
            public void draw(final Batch batch, final float parentAlpha) {
                // Draws a 0.55-alpha shadow offset by (3, -3) before the frame itself, so the
                // shadow sits underneath.
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 3, -3);
                super.draw(batch, parentAlpha);
            }
        };
        // Multiplies the current scale by about 0.888 (0.75 × 0.58 / 0.49).
        image.setScale(image.getScaleX() * 0.75f * 0.58f / 0.49f);
        // The window takes the frame's on-screen size, so every later anchor is measured against
        // the visible frame.
        window.setSize(image.getWidth() * image.getScaleX(), image.getHeight() * image.getScaleY());
        contentLayer.addActor(window);
        PositionUtil.setCenter(window, 0, -26);
        window.addActor(image);
        PositionUtil.setCenter(image, 0, 0);

        // LvUP画像
        final TextureAtlas lvupAtlas = rootStage.assetManager.get("image/lvup.txt", TextureAtlas.class);
        final AtlasImage white = new AtlasImage(lvupAtlas.findRegion("LvUP_window_base"));
        // Stretches the white base to exactly the window width.
        float scale = window.getWidth() / white.getWidth();
        white.setScale(scale);
        window.addActor(white);
        PositionUtil.setAnchor(white, 4, 1, -2);

        // イベントバナー
        final Group imgGroup = new Group();
        imgGroup.setSize(window.getWidth() * 0.95f, window.getHeight() * 0.55f);
        window.addActor(imgGroup);
        PositionUtil.setAnchor(imgGroup, 2, 0, -20);
        AtlasImage img = new AtlasImage(0, 0);
        // A null texture sends the code to the bundled default banner instead.
        final Texture tex = TextureManager.loadBytes(rootStage.gameData.sessionData.eventImage);
        if (tex != null) {
            // The texture is registered for automatic disposal with the scene.
            autoDisposables.add(tex);
            final TextureAtlas.AtlasRegion region = new TextureAtlas.AtlasRegion(tex, 0, 0, tex.getWidth(), tex.getHeight());
            img.updateAtlasRegion(region);
        } else {
            // Clears the stored image bytes, then loads the default banner atlas synchronously; JA
            // gets the Japanese region and every other language gets the _en region.
            rootStage.gameData.sessionData.eventImage = null;
            rootStage.assetManager.load("image/event_banner_default.txt", TextureAtlas.class);
            rootStage.assetManager.finishLoading();
            final TextureAtlas defaultAtlas = rootStage.assetManager.get("image/event_banner_default.txt", TextureAtlas.class);
            String key;
            switch(rootStage.gameData.sessionData.lang) {
                case JA:
                    key = "event_banner_default";
                    break;
                default:
                    key = "event_banner_default_en";
                    break;
            }
            img.updateAtlasRegion(defaultAtlas.findRegion(key));
        }
        // Fits the banner to the group width first, then shrinks it if it is too tall. Example:
        // group 400×220 and image 500×300 give scale 0.8 and a height of 240, which is over 220,
        // so the scale becomes 0.8 × 220/240 ≈ 0.733.
        scale = imgGroup.getWidth() / img.getWidth();
        img.setScale(scale);
        if(img.getHeight() * img.getScaleY() > imgGroup.getHeight()) {
            img.setScale(img.getScaleY() * (imgGroup.getHeight() / (img.getHeight() * img.getScaleY())));
        }
        imgGroup.addActor(img);
        PositionUtil.setAnchor(img, 1, 0, 0);

        // メッセージ
        BoldEdgingTextObject description = new BoldEdgingTextObject(rootStage, 1024, 128);
        autoDisposables.add(description);
        description.setFont(1);
        description.setEdgeColor(Color.WHITE);
        String text = model.getEventDescription();
        // Wraps the text at 95% of the banner's displayed width.
        description.setText(text, 21, 1, Color.BLACK, (int)(img.getWidth() * img.getScaleX() * 0.95f));
        imgGroup.addActor(description);
        // Places the text half the banner group's height plus 35 below the group's top anchor.
        PositionUtil.setAnchor(description, 2, 0, -imgGroup.getHeight() / 2 - 35);

        // 日付
        BoldEdgingTextObject dateText = new BoldEdgingTextObject(rootStage, 256, 64);
        autoDisposables.add(dateText);
        dateText.setFont(1);
        dateText.setEdgeColor(Color.WHITE);
        // Formats the end date in the device environment's time zone.
        text = model.getEventEndDate(rootStage.environment.getTimeZone());
        dateText.setText(text, 20, 0, EVENT_BLUE_TEXT, -1);
        window.addActor(dateText);
        PositionUtil.setCenter(dateText, 0, -65);

        // 左側のテキスト
        if (model.isHeartEvent()) {
            final BoldEdgingTextObject leftText = new BoldEdgingTextObject(rootStage, 256, 64);
            autoDisposables.add(leftText);
            eventName = leftText;
            leftText.setFont(1);
            leftText.setEdgeColor(Color.WHITE);
            text = model.getLeftText();
            leftText.setText(text, 18, 0, Color.BLACK, -1);
            window.addActor(leftText);
            PositionUtil.setAnchor(leftText, 12, -40, 25);

            // Same condition as the enclosing branch, so the heart-up label appears whenever the
            // left text does.
            if (model.isHeartEvent()) {
                final BoldEdgingTextObject etoType = new BoldEdgingTextObject(rootStage, 128, 32);
                autoDisposables.add(etoType);
                etoType.setFont(1);
                etoType.setEdgeColor(Color.WHITE);
                final String textType = model.getHeartUpEventText();
                etoType.setText(textType, 15, 0, Color.BLACK, -1);
                window.addActor(etoType);
                PositionUtil.setAnchor(etoType, 12, 20, 5);
            }
        } else {
            // Non-heart events show the points panel in place of the left text.
            earnedPoints = new EarnedPoints();
            window.addActor(earnedPoints);
            eventName = earnedPoints;
            PositionUtil.setAnchor(earnedPoints, 12, 30, 15);
        }

        // キャラクター＆メーター
        if (model.isHeartEvent()) {
            final CharaComponent compo = new CharaComponent(rootStage, model);
            autoDisposables.add(compo);
            window.addActor(compo);
            PositionUtil.setAnchor(compo, 20, -15, 10);
        } else {
            // The meter gets this scene so it can work with the scene's model.
            meter = new EventMeter(rootStage, this);
            autoDisposables.add(meter);
            meter.setScale(METER_SCALE);
            window.addActor(meter);
            PositionUtil.setAnchor(meter, 4, 60, 30);
        }

        closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                EventScene.this.closeScene();
            }
        };
        // Reduces the button to 79% of its current scale.
        closeButton.setScale(closeButton.getScaleX() * 0.79f);
        window.addActor(closeButton);
        PositionUtil.setAnchor(closeButton, 18, 5, 5);

        // Must run before the REWARD layers below, because they read the scene scale this call may
        // set.
        adjustScaleToGameHeight();

        if (model.status == EventModel.Status.REWARD) {
            fillLayer = new FillRectObject(0, 0, 0, 0.5f);
            fillLayer.setSize(getParent().getWidth(), getParent().getHeight());
            contentLayer.addActor(fillLayer);
            // Inverse scale cancels the scene's own scale so the dim layer covers the whole
            // parent. Example: scene scale 0.8 gives a layer scale of 1.25.
            fillLayer.setScale(1f / getScaleX(), 1f / getScaleY());
            PositionUtil.setCenter(fillLayer, 0, 0);
            fillLayer.setVisible(false);

            effectLayer = new Group();
            effectLayer.setSize(getParent().getWidth(), getParent().getHeight());
            contentLayer.addActor(effectLayer);
            PositionUtil.setCenter(effectLayer, 0, 0);

        }

        // NONE only fades in. ONLY_PROGRESS fades, waits 1.5 s, grows the meter, refreshes it,
        // then re-enables closing. REWARD adds the dim layer, one highlight per target bubble and
        // the dialog, but no afterAction, so closing stays disabled within this sequence.
        final SequenceAction seq = new SequenceAction();
        switch (model.status) {
            case NONE:
                seq.addAction(fadeInAction());
                break;
            case ONLY_PROGRESS:
                closeButton.setTouchable(Touchable.disabled);
                killBack = true;

                seq.addAction(fadeInAction());
                seq.addAction(Actions.delay(1.5f));
                seq.addAction(increaseMeterAction());
                seq.addAction(updateMeterAction());
                seq.addAction(afterAction());
                break;
            case REWARD:
                closeButton.setTouchable(Touchable.disabled);
                killBack = true;

                seq.addAction(fadeInAction());
                seq.addAction(setupLayerAction());
                seq.addAction(increaseMeterAction());
                seq.addAction(updateMeterAction());
                // The bubble list is read once here, while the sequence is built.
                for (final Group bubble : meter.getTargetBubbles()) {
                    seq.addAction(getRewardAction(bubble));
                    seq.addAction(Actions.delay(0.1f));
                }
                seq.addAction(showDialogAction());
                break;
            default:
                break;
        }
        // The window starts transparent and becomes visible only through fadeInAction.
        window.setColor(new Color(1, 1, 1, 0));
        // The sequence starts 0.2 s after init, not immediately.
        addAction(Actions.delay(0.2f, Actions.run(new Runnable() {
            @Override
            public void run() {
                EventScene.this.addAction(seq);

            }
        })));
    }

    /**
     * Treats the window as 500 units tall times the accumulated parent scale. If that exceeds
     * GAME_HEIGHT minus 70, the whole scene is scaled down around its center. Example: a view
     * height of 600 against a limit of 530 gives scale ≈ 0.883. In that case every listener on the
     * inherited fill actor is also removed.
     */
    private void adjustScaleToGameHeight() {
        final float parentTotalScale = calcParentTotalScale();
        final float windowViewHeight = 500.0f * parentTotalScale;
        final float maxViewWindowHeight = RootStage.GAME_HEIGHT - 70;
        if (windowViewHeight > maxViewWindowHeight) {
            final float scale = maxViewWindowHeight / windowViewHeight;
            setScale(scale);
            setOrigin(Align.center);
            fill.clearListeners();
            Logger.debug("ワイド画面のためにイベント画面のスケール調整 scale = " + scale);
        }
    }

    private Action fadeInAction() {
        // The action runs on the scene's sequence but tweens the window's alpha.
        return Actions.addAction(Actions.fadeIn(0.3f, Interpolation.fade), window);
    }

    /**
     * After 1.5 s, shows the dim layer and moves the meter bar and target bubbles (at scale 0.7)
     * and the event name (at scale 1) onto effectLayer. This relies on fillLayer and effectLayer,
     * which exist only for REWARD.
     */
    private Action setupLayerAction() {
        return Actions.delay(1.5f, Actions.run(new Runnable() {
            @Override
            public void run() {
                fillLayer.setVisible(true);
                foregroundTarget(meter.getMeter(), 0.7f);
                for (final Group bubble : meter.getTargetBubbles()) {
                    foregroundTarget(bubble, 0.7f);
                }
                foregroundTarget(eventName, 1);
            }
        }));
    }

    /**
     * Start and end scales are fixed when the action is built, from the progress then and that
     * progress plus point. The RepeatAction reruns the runnable once per act call, adding 0.05
     * each time and clamping at endScale. Example: from 0.2 to 0.35 takes three runs (0.25, 0.30,
     * 0.35); with zero points the first run already reaches endScale and finishes.
     */
    private Action increaseMeterAction() {
        final float startScale = meter.calcMeterScale(model.getCurrentProgress());
        final float endScale = meter.calcMeterScale(model.getCurrentProgress() + model.point);

        final RepeatAction repeat = new RepeatAction();
        repeat.setCount(RepeatAction.FOREVER);
        repeat.setAction(Actions.run(new Runnable() {
            // These fields keep their values across repeats because the same runnable instance is
            // reused.
            public float scale = startScale;
            public boolean sePlayed = false;

            @Override
            public void run() {
                if (!sePlayed) {
                    rootStage.seManager.play("se/heart.mp3");
                    sePlayed = true;
                }
                scale += 0.05f;
                meter.setMeterScale(Math.min(endScale, scale));
                if (scale >= endScale) {
                    repeat.finish();
                }
            }
        }));
        return repeat;
    }

    /**
     * After 0.5 s, refreshes the meter and the points text. It depends on earnedPoints, which
     * exists only on the non-heart branch.
     */
    private Action updateMeterAction() {
        return Actions.delay(0.5f, Actions.run(new Runnable() {
            @Override
            public void run() {
                meter.updateMeter();
                EventScene.this.earnedPoints.update();
            }
        }));
    }

    private Action getRewardAction(final Group bubble) {
        // The sparkle is created when the sequence is built and attached only when the runnable
        // fires.
        final KiraKiraEffectObject kira = new KiraKiraEffectObject(rootStage);
        kira.setScale(0.3f);
        // The three actions run in parallel: the bubble moves 10 px right and scales to 1.01 over
        // 0.5 s, while the run plays the hit sound and centers the sparkle on the bubble at once.
        return Actions.parallel(Actions.addAction(Actions.moveBy(10, 0, 0.5f, Interpolation.fade), bubble), Actions
                .addAction(Actions.scaleTo(1.01f, 1.01f, 0.5f, Interpolation.fade), bubble), Actions.run(new Runnable() {
            @Override
            public void run() {
                rootStage.seManager.play("se/hit.wav");
                bubble.addActor(kira);
                PositionUtil.setAnchor(kira, 1, 0, 0);
            }
        }));
    }

    private Action showDialogAction() {
        // Waits 1.8 s so the last highlight can settle, then opens the dialog over this scene with
        // the model's achieved goals.
        return Actions.delay(1.8f, Actions.run(new Runnable() {
            @Override
            public void run() {
                final ReceiveDialog dialog = new ReceiveDialog(rootStage, EventScene.this, model.achievedGoals);
                dialog.showScene(EventScene.this);
            }
        }));
    }

    /**
     * Used only by ONLY_PROGRESS to let the player leave again 0.3 s after the meter update.
     */
    private Action afterAction() {
        return Actions.delay(0.3f, Actions.run(new Runnable() {
            @Override
            public void run() {
                closeButton.setTouchable(Touchable.enabled);
                killBack = false;
            }
        }));
    }

    /**
     * Takes the target's bottom-center in stage coordinates and converts it into effectLayer
     * space. It then reparents the target and sets its bottom-center at that point, so the target
     * stays in place on screen. A bottom origin makes later scaling grow upward.
     */
    private void foregroundTarget(final Actor target, final float targetScale) {
        final Vector2 v1 = new Vector2(target.getWidth() / 2, 0);
        v1.set(target.localToStageCoordinates(v1));
        effectLayer.stageToLocalCoordinates(v1);

        target.setScale(targetScale);
        effectLayer.addActor(target);
        target.setPosition(v1.x, v1.y, Align.bottom);
        target.setOrigin(Align.bottom);
    }

    @Override
    public void dispose() {
        // Releases the EVENT atlas set, and the default banner atlas only if the fallback path
        // loaded it.
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.EVENT);
        if (rootStage.assetManager.isLoaded("image/event_banner_default.txt")) {
            rootStage.assetManager.unload("image/event_banner_default.txt");
        }
    }

    @Override
    public void onBack() {
        if (!killBack) { // イベントが終わってなければbackを殺す
            super.onBack();
        }
    }

    @Override
    public void closeScene() {
        super.closeScene();
        farmScene.iconLayer.showShopBadge(); // ヘッダバッチ表示
    }

    /**
     * Builds the reward icon by type. Type 2 is a decoration image with a 0.5-alpha black copy
     * offset (5, -5), in a group scaled by 6 / SCALE_DL1. Type 7 is a GeneralIcon. Any other type
     * uses an atlas region named by the model, with a drop shadow.
     */
    public Actor getRewardIcon(Goal goal) {
        Actor actor;
        try {
            if( goal.rewardType == 2 ) {
                Group group = new Group();
                actor = group;

                Actor icon = DecoImage.create(rootStage.assetManager, model.getItemId(goal));
                group.setSize(icon.getWidth() * icon.getScaleX(), icon.getHeight() * icon.getScaleY());
                group.addActor(icon);
                group.setScale(6.0f / TextureAtlasConstants.SCALE_DL1);
                PositionUtil.setCenter(icon, 0, 0);
                Actor shadow = DecoImage.create(rootStage.assetManager, model.getItemId(goal));
                shadow.setColor(0,0,0,0.5f);
                // Inserted before the icon so the shadow draws beneath it.
                group.addActorBefore(icon, shadow);
                PositionUtil.setCenter(shadow, 5, -5);
            } else if(goal.rewardType == 7) {
                actor = new GeneralIcon(rootStage, GeneralIcon.IconType.ICON, model.getItemId(goal), 1.1f, true);
            } else {
                TextureAtlas atlas = rootStage.assetManager.get(model.getAtlasName(goal), TextureAtlas.class);
                actor = new AtlasImage(atlas.findRegion(model.getRegionName(goal))) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 3, -3);
                        super.draw(batch, parentAlpha);
                    }
                };
            }
        } catch(Exception e) {
            // Any failure yields an empty Actor, so callers always receive a non-null actor.
            actor = new Actor();
        }
        return actor;
    }

    /**
     * Points panel made of a label image, a base plate, an event button image and the current
     * progress number.
     */
    private class EarnedPoints extends AbstractComponent {
        private final EdgingTextObject points = new BoldEdgingTextObject(EventScene.this.rootStage, 256, 32);
        private boolean inited = false;

        @Override
        public void init() {
            // The inited flag makes repeated init calls add no second set of children.
            if (inited) {
                return;
            }
            // Fixed 154×84 size that the anchors below are placed against.
            setSize(154, 84);

            TextureAtlas event = EventScene.this.rootStage.assetManager.get("image/event.txt", TextureAtlas.class);
            // Japanese sessions use the _ja region; every other language uses _en.
            String s = EventScene.this.rootStage.gameData.sessionData.lang == Lang.JA ? "ja" : "en";
            AtlasImage img = new AtlasImage(event.findRegion("event_pt_tex_" + s)) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -2);
                    super.draw(batch, parentAlpha);
                }
            };
            addActor(img);
            img.setScale(img.getScaleX() * 0.85f);
            PositionUtil.setAnchor(img, 2, 0, 0);

            AtlasImage baseImg = new AtlasImage(event.findRegion("event_pt_base")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -2);
                    super.draw(batch, parentAlpha);
                }
            };
            addActor(baseImg);
            baseImg.setScale(baseImg.getScaleX() * 0.8f);
            PositionUtil.setAnchor(baseImg, 4, 15, 0);

            TextureAtlas common = EventScene.this.rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            AtlasImage buttonImg = new AtlasImage(common.findRegion("top_button_event")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 1, -1);
                    super.draw(batch, parentAlpha);
                }
            };
            addActor(buttonImg);
            buttonImg.setScale(buttonImg.getScaleX() * 0.45f);
            PositionUtil.setAnchor(buttonImg, 12, 0, 3);

            // The text object is handed to the scene's automatic disposal.
            EventScene.this.autoDisposables.add(points);
            addActor(points);
            points.setFont(2);
            // Dark red numbers with a white edge.
            points.setColor(new Color(0.6784314f, 0.07450981f, 0.12156863f, 1));
            points.setEdgeColor(Color.WHITE);
            String text = Integer.toString(EventScene.this.model.getCurrentProgress());
            points.setText(text, 24, 0, -1);
            PositionUtil.setAnchor(points, 12, -30, 7);
            inited = true;
        }

        public void update() {
            // Rewrites the number from the model's current progress; updateMeterAction calls this
            // after the meter refresh.
            String text = Integer.toString(EventScene.this.model.getCurrentProgress());
            points.setText(text, 24, 0, -1);
        }
    }
}
