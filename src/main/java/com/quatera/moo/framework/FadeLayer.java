/*
 * Covers the whole game screen with a filled rectangle whose alpha is animated to hide scene
 * changes, and shows narration text with a drop shadow on top. Each fade is a scene2d action
 * sequence added to this component, so the alpha change applies to the whole layer, including the
 * text group. fadeOut makes the layer opaque, and fadeIn makes it transparent and hides it again;
 * each runs its callback after a 0.3 s hold. init must run before any fade, because it creates the
 * rectangle. FadeTimingManager pairs these fades with RootStage.setRootScene, so the scene is
 * swapped only while the screen is covered.
 */
package com.quatera.moo.framework;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.scene.movie.OpeningMovieScene;
import com.quatera.moo.scene.title.TitleScene;

public class FadeLayer extends AbstractComponent {
    /**
     * Colour the rectangle is reset to after every fade-in, which undoes the black set for the
     * movie transition.
     */
    private static final Color COLOR_DEFAULT = Color.WHITE;
    private FillRectObject layer;
    private final Group textGroup = new Group();
    private final TextObject narration;
    private final TextObject shadow;

    public FadeLayer(RootStage rootStage) {
        narration = new TextObject(rootStage, 1024, 64);
        narration.setFont(1);
        shadow = new TextObject(rootStage, 1024, 64);
        shadow.setFont(1);
    }

    @Override
    public void init() {
        setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        addListener(new InputListener() {
        });
        layer = new FillRectObject(1f, 1f, 1f, 1f);
        layer.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        addActor(layer);
        PositionUtil.setCenter(layer, 0, 0);

        // 空の文字表示
        textGroup.setSize(getWidth(), getHeight());
        addActor(textGroup);
        PositionUtil.setCenter(textGroup, 0, 0);
        // Stays hidden until the sequence from narrateTextAction reaches its visible(true) step.
        textGroup.setVisible(false);

        // 濃さ1のものと、色を変えたものを用意。ドロップシャドウを表現したかったため。
        textGroup.addActor(shadow);
        // The shadow is added before the narration so it draws underneath, offset 3 px right and 3
        // px down.
        PositionUtil.setCenter(shadow, 3f, -3f);
        textGroup.addActor(narration);
        PositionUtil.setCenter(narration, 0, 0);
    }

    public void fade(final Runnable onFadeOutFinish, final Runnable onFadeInFinish) {
        // Both steps share one sequence, so the fade-in (with no delay) starts only after the
        // fade-out callback has run.
        addAction(Actions.sequence(fadeOutAction(onFadeOutFinish), fadeInAction(0, onFadeInFinish)));
    }

    public void fadeOut(final Runnable onFinish) {
        addAction(fadeOutAction(onFinish));
    }

    private Action fadeOutAction(final Runnable onFinish) {
        // alpha(0) makes every fade-out start from fully transparent even if the layer is already
        // opaque, and visible(true) undoes the hide left by a previous fade-in. The callback fires
        // about 1.3 s after the call: a 1 s fade plus a 0.3 s hold.
        return Actions.sequence(Actions.alpha(0), Actions.visible(true), Actions.fadeIn(1, Interpolation.fade),
                Actions.alpha(1), Actions.delay(0.3f), Actions.run(new Runnable() {
            @Override
            public void run() {
                if (onFinish != null) {
                    onFinish.run();
                }
            }
        }));
    }

    public void fadeIn(final Runnable onFinish) {
        addAction(fadeInAction(0f, onFinish));
    }

    // ちょっとディレイを入れたい場合に
    public void fadeIn(float delay, final Runnable onFinish) {
        addAction(fadeInAction(delay, onFinish));
    }

    private Action fadeInAction(float delay, final Runnable onFinish) {
        // Mirrors fadeOutAction: it snaps to opaque, fades to transparent over 1 s, then hides the
        // layer so it stops drawing. The callback runs at delay + 1.3 s, for example 1.8 s for
        // fadeIn(0.5f, r).
        return Actions.sequence(Actions.delay(delay), Actions.alpha(1), Actions.visible(true),
                Actions.fadeOut(1, Interpolation.fade), Actions.visible(false), Actions.delay(0.3f), Actions.run(new Runnable() {
            @Override
            public void run() {
                // Runs before the callback, so a callback that sets a colour for its own next fade
                // keeps that colour.
                layer.setColor(COLOR_DEFAULT);
                if (onFinish != null) {
                    onFinish.run();
                }
            }
        }));
    }

    /**
     * Makes the layer opaque at once, with no fade and without setting it visible; the 0.3 s hold
     * and the callback are added only when onFinish is non-null.
     */
    public void white(Runnable onFinish) {
        SequenceAction seq = Actions.sequence();
        seq.addAction(Actions.alpha(1));
        if (onFinish != null) {
            seq.addAction(Actions.delay(0.3f));
            seq.addAction(Actions.run(onFinish));
            Actions.sequence();
        }
        addAction(seq);
    }

    public Action narrateTextAction(float duration, String[] texts) {
        float each = duration / texts.length;
        // Typed backing array, so toArray() returns Action[] for the varargs sequence.
        Array<Action> actions = Array.of(true, 64, Action.class);
        actions.add(Actions.alpha(0));
        actions.add(Actions.visible(true));

        for (String text : texts) {
            actions.add(changeTextAction(text));
            actions.add(Actions.fadeIn(each * 0.25f, Interpolation.fade));
            actions.add(Actions.delay(each * 0.5f));
            actions.add(Actions.fadeOut(each * 0.25f, Interpolation.fade));
        }

        // The returned action does nothing until the caller adds it to some actor. When it runs,
        // it hands the sequence to textGroup, so the alpha and visibility steps act on the text
        // group, not on the fade rectangle.
        return Actions.addAction(Actions.sequence(actions.toArray()), textGroup);
    }

    private Action changeTextAction(final String text) {
        return Actions.run(new Runnable() {
            @Override
            public void run() {
                // The text is replaced when the action runs, not when the sequence is built, so
                // each line appears right before its fade-in.
                narration.setText(text, 30f, 0, Color.BLACK, -1);
                // The shadow gets the same text in black at 0.48 alpha, which gives the drop
                // shadow drawn behind the narration.
                shadow.setText(text, 30f, 0, new Color(0, 0, 0, 0.48f), -1);
            }
        });
    }

    public void goToTitleScene(RootStage rootStage) {
        // A new manager is created per call, so its act counter starts at zero.
        FadeTimingManager m = new FadeTimingManager(rootStage);
        m.goToTitleScene();

    }

    public void goToMovieScene(RootStage rootStage) {
        FadeTimingManager m = new FadeTimingManager(rootStage);
        m.goToMovieScene();
    }

    private class FadeTimingManager {
        private static final int FADE_TIMING = 2; //タイトルシーンの2frame目
        /**
         * Counts act() calls of the title scene; the equality test below fires once, when the
         * count reaches 2.
         */
        private int nAct = 0;
        private final RootStage rootStage;

        public FadeTimingManager(RootStage rootStage) {
            this.rootStage = rootStage;
        }

        public void goToTitleScene() {
            // The scene is built before the fade starts and is installed only once the screen is
            // fully covered.
            final TitleScene nextScene = new TitleScene(rootStage) {
                @Override
                public void act(float delta) {
                    super.act(delta);
                    nAct++;
                    if (nAct == FADE_TIMING) {
                        // The fade-in is queued as an action on the scene's contentLayer rather
                        // than started inside act() itself.
                        contentLayer.addAction(Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                FadeLayer.this.fadeIn(null);
                            }
                        }));
                    }
                }
            };

            fadeOut(new Runnable() {
                @Override
                public void run() {
                    rootStage.setRootScene(nextScene);
                }
            });
        }

        private void goToMovieScene() {
            final OpeningMovieScene movieScene = new OpeningMovieScene(rootStage);
            // Uses black instead of white for this transition; fadeInAction restores COLOR_DEFAULT
            // before playMovie runs.
            layer.setColor(Color.BLACK);
            // The movie becomes root while the screen is covered, and it starts playing only after
            // the fade-in and its 0.3 s hold have finished.
            rootStage.fadeLayer.fade(new Runnable() {
                @Override
                public void run() {
                    rootStage.setRootScene(movieScene);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    movieScene.playMovie();
                }
            });
        }
    }
}
