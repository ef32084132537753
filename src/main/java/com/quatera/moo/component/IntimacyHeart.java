/*
 * Displays affection progress toward a fixed 100 points as a layered heart whose middle layer is
 * cropped to the current share, with a "current/100" label below, and animates point gains. A gain
 * runs through the private startEffect: a repeating action raises currentPoint by one per update
 * until the target, then schedules a finish action that clears the started flag and runs the
 * caller's callback. Reaching 100 outside the first event step switches to a level-up sequence
 * instead. The event variant chains two such gains with a 1.3 second gap. The started flag, the
 * two stored actions and eventEffectStartMillis are shared across these steps, and init must run
 * before any effect starts.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.IntArray;
import com.quatera.moo.component.effect.FlareEffectObject;
import com.quatera.moo.component.effect.HaloEffectObject;
import com.quatera.moo.component.effect.KiraEffectObject;
import com.quatera.moo.component.effect.KiraKiraEffectObject;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.CollectionManager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 愛情ゲージ表示的なコンポーネント.
 */
public class IntimacyHeart extends AbstractComponent {

    /**
     * Minimum time, counted from when the second event banner starts moving, before the finish
     * callback may run.
     */
    private static final long EVENT_FINISH_WAIT_MILLIS = 2000;
    private static final Color EDGE = Color.WHITE;
    private static final Color BASIC = Color.BLACK;
    private static final Color LEVEL_UP = new Color(0.1764706f, 0.53333336f, 0.9019608f, 1f);

    /**
     * 演出の種類.
     */
    private enum EffectMode {
        /** 通常演出. */
        NORMAL,
        /** イベント演出の1回目. */
        EVENT_FIRST,
        /** イベント演出の2回目. */
        EVENT_SECOND
    }

    private final RootStage rootStage;
    private final int requirePoint;
    /**
     * Raised one point per update during an effect; it may pass 100 during the first event step,
     * so both displays clamp it with Math.min.
     */
    private int currentPoint;

    private EdgingTextObject currentProgress;
    private Group heart;
    private AtlasImageRegionObject progressHeart;
    private Action upAction;
    private Action finishAction;
    /**
     * Guards startEffect: while true, further calls are ignored and their callbacks never run. The
     * finish action clears it before running its callback.
     */
    private boolean started = false;
    /**
     * -1 means no event banner is running; otherwise it holds the time the second-step banner
     * began, which createFinishAction reads.
     */
    private long eventEffectStartMillis = -1;

    private final Array<Disposable> disposeComponent = new Array<>();

    public IntimacyHeart(RootStage rootStage, int currentPoint) {
        this.rootStage = rootStage;
        // Fixed goal; updateHeart divides by it and the label shows it.
        this.requirePoint = 100;
        this.currentPoint = currentPoint;
    }

    public IntimacyHeart(RootStage rootStage) {
        this(rootStage, 0);
    }

    public IntimacyHeart(RootStage rootStage, Chara chara) {
        // The starting points come from the character's saved progress.
        this(rootStage, CollectionManager.getCharaProgressInStatus(rootStage.gameData, chara.id));
    }

    @Override
    public void init() {
        heart = makeHeart();
        setSize(heart.getWidth(), heart.getHeight());
        addActor(heart);
        PositionUtil.setCenter(heart, 0f, 0f);

        currentProgress = new EdgingTextObject(rootStage, 256, 64);
        currentProgress.setFont(2);
        currentProgress.setEdgeColor(EDGE);
        final String format = "%3d/%d";
        // Pads the current value to three characters, e.g. 7 becomes "  7/100"; later updates from
        // updateText use no padding.
        String text = String.format(format, currentPoint, requirePoint);
        currentProgress.setText(text, 60, 0, BASIC, -1);
        currentProgress.setScale(1.2F);
        addActor(currentProgress);
        PositionUtil.setAnchor(currentProgress, 4, 0, -60);
        disposeComponent.add(currentProgress);
    }

    private Group makeHeart() {
        Group result = new Group();
        // LinkedHashMap keeps insertion order, so layers A and C are added in that order and the
        // group takes heartA's original size.
        Map<String, Vector2> offsetMap = new LinkedHashMap<>();
        offsetMap.put("common_icon_heartA", new Vector2(0, 0));
        offsetMap.put("common_icon_heartB", new Vector2(-3, 1));
        offsetMap.put("common_icon_heartC", new Vector2(-3, 1));
        TextureAtlas atlas = rootStage.assetManager.get("image/common.txt");
        boolean sizeInitialized = false;
        for (Map.Entry<String, Vector2> e : offsetMap.entrySet()) {
            // Layer B is skipped here because it becomes the cropped progress layer added below.
            if ("common_icon_heartB".equals(e.getKey())) {
                continue;
            }
            TextureAtlas.AtlasRegion region = atlas.findRegion(e.getKey());
            if (!sizeInitialized) {
                result.setSize(region.originalWidth, region.originalHeight);
                sizeInitialized = true;
            }
            AtlasImage image = new AtlasImage(region);
            result.addActor(image);
            PositionUtil.setCenter(image, e.getValue().x, e.getValue().y);
        }
        final TextureAtlas.AtlasRegion ar = atlas.findRegion("common_icon_heartB");
        progressHeart = new AtlasImageRegionObject(ar);
        // Index 1 puts B above A and below C, which shifts from index 1 to 2.
        result.addActorAt(1, progressHeart);
        Vector2 xy = offsetMap.get("common_icon_heartB");
        PositionUtil.setAnchor(progressHeart, 1, xy.x, xy.y);
        // Crops the new layer to the starting points before the heart is first shown.
        updateHeart();
        return result;
    }

    /**
     * 通常の演出を実行する.
     * @param points 上昇値.
     * @param onFinish 終了時に実行する処理.
     */
    public void startEffect(int points, Runnable onFinish) {
        startEffect(EffectMode.NORMAL, points, onFinish);
    }

    /**
     * イベント用の演出を実行する.
     * @param points 上昇値.
     * @param onFinish 終了時に実行する処理.
     */
    public void startEventEffect(IntArray points, Runnable onFinish) {
        startEventEffect(points, new Runnable() {
            @Override
            public void run() {
            }
        }, onFinish);
    }

    /**
     * イベント用の演出を実行する.
     * @param points 上昇値.
     * @param onFirstFinish 最初の演出が終了した時に実行する処理.
     * @param onFinish 最後の演出が終了した時に実行する処理.
     */
    public void startEventEffect(final IntArray points, final Runnable onFirstFinish, final Runnable onFinish) {
        // Reversing lets pop return the first element first, e.g. [3, 5] yields 3 for the first
        // step and 5 for the second; the caller's array is changed and must hold at least two
        // values.
        points.reverse();
        startEffect(EffectMode.EVENT_FIRST, points.pop(), new Runnable() {
            @Override
            public void run() {
                onFirstFinish.run();
                // The finish action has already cleared started before this callback runs, so the
                // delayed second startEffect is not ignored.
                IntimacyHeart.this.addAction(Actions.delay(1.3f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        startEffect(EffectMode.EVENT_SECOND, points.pop(), onFinish);
                    }
                })));
            }
        });
    }

    /**
     * 演出を実行する.
     * @param mode 演出の種類
     * @param addPoint 上昇値
     * @param onFinish 終了時に実行する処理.
     */
    private void startEffect(final EffectMode mode, int addPoint, final Runnable onFinish) {
        if (!started) {
            started = true;
            rootStage.seManager.play("se/heart.mp3");
            // Target total, e.g. currentPoint 95 plus 10 gives 105.
            final int addedPoint = currentPoint + addPoint;
            // forever over a one-step sequence runs the body once per update, so the count climbs
            // by one point per frame.
            upAction = Actions.forever(new SequenceAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    if (currentPoint < addedPoint) {
                        currentPoint++;
                    } else {
                        // Target reached: counting stops and the normal finish is queued.
                        IntimacyHeart.this.removeAction(upAction);
                        finishAction = createFinishAction(onFinish);
                        addAction(finishAction);
                    }
                    Color textColor = BASIC;
                    // The check runs after the increment, so with 95 + 10 it fires at 100.
                    // Counting stops there, and any finish action queued in the same update is
                    // replaced by the level-up sequence, so 105 is never reached. EVENT_FIRST
                    // skips this, so the first event gain may carry currentPoint past 100 and the
                    // level-up then fires on the second step's first update.
                    if (mode != EffectMode.EVENT_FIRST && isLevelUp()) {
                        textColor = LEVEL_UP;
                        IntimacyHeart.this.removeAction(upAction);
                        IntimacyHeart.this.removeAction(finishAction);
                        rootStage.seManager.play("se/success3.mp3");
                        finishAction = createLevelUpAction(onFinish);
                        addAction(finishAction);
                    }
                    updateHeart();
                    updateText(textColor);
                }
            })));
            addAction(upAction);
            // Starts the floating value display at the same time as the counting.
            showUpValueEffect(addPoint, mode);
        }
    }

    /**
     * 上昇値の演出を実行する.
     * @param addPoint 上昇値
     * @param mode 演出の種類
     */
    private void showUpValueEffect(int addPoint, EffectMode mode) {
        switch (mode) {
            case NORMAL:
            // The first event step shows the same plain "+N" as a normal gain; only the second
            // step shows the event banner.
            case EVENT_FIRST:
                showNormalUpValueEffect(addPoint);
                break;
            case EVENT_SECOND:
                showEventUpValueEffect(addPoint);
                break;
            default:
                break;
        }
    }

    /**
     * 通常演出(+4のような表示).
     * @param addPoint 上昇値.
     */
    private void showNormalUpValueEffect(int addPoint) {
        EdgingTextObject to = new EdgingTextObject(rootStage, 256, 128);
        to.setFont(2);
        to.setEdgeColor(Color.WHITE);
        to.setText("+" + String.valueOf(addPoint), 85, 0, Color.BLACK, -1);
        to.setScale(0.7F);
        addActor(to);
        PositionUtil.setAnchor(to, 2, 0, 0);
        // The text drifts 35 units upward while fading over 2 seconds.
        to.addAction(Actions.parallel(
                Actions.moveBy(0, 35, 2f),
                Actions.fadeOut(2f)));
        disposeComponent.add(to);

        // Quick pulse: the heart grows by 0.2 and back, taking 0.4 seconds in total.
        heart.addAction(Actions.sequence(
                Actions.scaleBy(0.2f, 0.2f, 0.2f),
                Actions.scaleBy(-0.2f, -0.2f, 0.2f)));

        KiraKiraFlareEffectObject effect = new KiraKiraFlareEffectObject(rootStage);
        addActor(effect);
        PositionUtil.setCenter(effect, 0, 0);
    }

    /**
     * イベント演出(イベント文言と上昇値の表示).
     * @param addPoint 上昇値.
     */
    private void showEventUpValueEffect(int addPoint) {
        Group g = new Group();
        g.setSize(256, 256);
        addActor(g);
        PositionUtil.setCenter(g, 0, 0);
        // Records the banner's start on its first update so createFinishAction can hold the
        // callback until 2 seconds after that moment.
        g.addAction(Actions.parallel(Actions.run(new Runnable() {

            @Override
            public void run() {
                eventEffectStartMillis = System.currentTimeMillis();
            }
        }), Actions.moveBy(0, 80, 2f), Actions.fadeOut(2f)));

        BoldEdgingTextObject to = new BoldEdgingTextObject(rootStage, 256, 256);
        disposeComponent.add(to);
        to.setScale(1.2f);
        to.setFont(1);
        to.setEdgeColor(Color.WHITE);
        // The banner shows the localized "limited_event10" string with "+N" on the next line.
        final String text = LocalizeHolder.INSTANCE.getText("limited_event10");
        final String requirePointText = "+" + String.valueOf(addPoint);
        to.setText(text + "\n" + requirePointText, 50, 0, new Color(0.05882353f, 0.41960785f, 0.7254902f, 1), 500);
        g.addActor(to);
        PositionUtil.setAnchor(to, 2, 0, 0);

        KiraKiraFlareEffectObject effect = new KiraKiraFlareEffectObject(rootStage);
        g.addActor(effect);
        PositionUtil.setCenter(effect, 0, 0);

        heart.addAction(Actions.sequence(
                Actions.scaleBy(0.2f, 0.2f, 0.2f),
                Actions.scaleBy(-0.2f, -0.2f, 0.2f)));
    }

    private Action createLevelUpAction(final Runnable onFinish) {
        // The finish action is built here, so its event delay is measured when the level-up
        // begins, not after the 2 second pause.
        return Actions.sequence(
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        showLevelUpEffect();
                    }
                }),
                Actions.delay(2f),
                createFinishAction(onFinish));
    }

    private Action createFinishAction(final Runnable onFinish) {
        // Normal gains wait 1 second. During an event the wait is what remains of 2000 ms since
        // the banner started, e.g. 1500 ms elapsed gives 0.5 seconds, and anything past 2000 ms
        // gives 0.
        float delay = 1f;
        if (eventEffectStartMillis != -1) {
            long millis = System.currentTimeMillis() - eventEffectStartMillis;
            delay = Math.max(0, EVENT_FINISH_WAIT_MILLIS - millis) / 1000f;
        }
        return Actions.sequence(Actions.delay(delay), Actions.run(new Runnable() {
            @Override
            public void run() {
                // State is reset before the callback so the callback can start another effect at
                // once.
                started = false;
                eventEffectStartMillis = -1;
                if (onFinish != null) {
                    onFinish.run();
                }
            }
        }));
    }

    @Override
    public void dispose() {
        // Stops any counting or finish still queued so the stored callbacks are not run after
        // disposal.
        removeAction(upAction);
        removeAction(finishAction);
        for (Disposable target : disposeComponent) {
            target.dispose();
        }
    }

    private void updateText(Color textColor) {
        final String format = "%d/%d";
        // The display is capped at 100 even when currentPoint has passed it.
        String text = String.format(format, Math.min(100, currentPoint), requirePoint);
        currentProgress.setText(text, 60, 0, textColor, -1);
    }

    private void updateHeart() {
        // Share given to the middle layer, e.g. 40 points gives 0.4 and anything from 100 up gives
        // 1.
        progressHeart.setTextureRegionSize(1, Math.min(100, currentPoint) * 1f / requirePoint);
    }

    /**
     * Sparkle with a flare scaled to the same width, added as a burst on each gain; touch input is
     * disabled on it.
     */
    private static class KiraKiraFlareEffectObject extends AbstractComponent {
        private final RootStage rootStage;

        public KiraKiraFlareEffectObject(RootStage rootStage) {
            this.rootStage = rootStage;
        }

        @Override
        public void init() {
            final KiraKiraEffectObject kirakira = new KiraKiraEffectObject(rootStage);
            setSize(kirakira.getWidth(), kirakira.getHeight());
            setOrigin(1);
            setTouchable(Touchable.disabled);
            kirakira.setOrigin(12);
            addActor(kirakira);
            PositionUtil.setCenter(kirakira, 0, 0);

            final FlareEffectObject flare = new FlareEffectObject(rootStage);
            addActor(flare);
            // e.g. a 200-wide sparkle and a 100-wide flare give scale 2.
            flare.setScale(kirakira.getWidth() / flare.getWidth());
            PositionUtil.setCenter(flare, 0, 0);
        }
    }

    private boolean isLevelUp() {
        // True from 100 points up.
        return requirePoint <= currentPoint;
    }

    private void showLevelUpEffect() {
        final KiraKiraEffectObject effect = new KiraKiraEffectObject(rootStage);
        effect.setScale(1f);
        addActor(effect);
        PositionUtil.setCenter(effect, 0, 0);

        // After a level-up the heart keeps pulsing by 0.1, one cycle per second, with no end.
        heart.addAction(Actions.forever(Actions.sequence(
                Actions.scaleBy(0.1f, 0.1f, 0.5f),
                Actions.scaleBy(-0.1f, -0.1f, 0.5f))));

        final HaloEffectObject effect1 = new HaloEffectObject(rootStage);
        effect1.setScale(0.9f);
        // The halo goes to index 0 and the kira effect to index 1, so both draw behind the heart,
        // which init added first and which now moves to index 2.
        addActorAt(0, effect1);
        PositionUtil.setCenter(effect1, 0, 0);

        final KiraEffectObject effect2 = new KiraEffectObject(rootStage.assetManager);
        effect2.setScale(1f);
        addActorAt(1, effect2);
        PositionUtil.setCenter(effect2, 0, 0);
    }
}
