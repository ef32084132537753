/*
 * Runs the visual side of a story. A black rectangle's alpha fades between clear and dark, and a
 * single TalkBalloon opens at the speaker and shows text. Everything hangs on the onTap field. It
 * is set only when the balloon finishes showing a line, and every other call clears it. So a tap
 * can advance the story at most once per line.
 */
package com.quatera.moo.scene.farm.farmlayer;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.component.TalkBalloon;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.FarmScene;

/**
 * Full-screen story overlay. It takes every tap while a story shows (taps on a finished talk
 * balloon advance the story), darkens the screen with fadeOut and clears it with fadeIn, and shows
 * the talk balloon of the speaking character.
 */
public class StoryTalkLayer extends Group {
    private static final float FADE_TIME = 0.5f;

    protected final RootStage rootStage;
    protected final FarmScene farmScene;
    private final FillRectObject black;
    private final TalkBalloon balloon;
    private Runnable onTap;

    public StoryTalkLayer(RootStage rootStage, FarmScene farmScene) {
        this.rootStage = rootStage;
        this.farmScene = farmScene;
        setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);

        black = new FillRectObject(0, 0, 0, 1);
        // The black rectangle covers the whole layer, so every tap lands on it and bubbles up to
        // the listener on this group.
        black.setSize(getWidth(), getHeight());
        black.getColor().a = 0f;
        addActor(black);

        balloon = new TalkBalloon(rootStage);
        addActor(balloon);

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // A tap only counts once the text is fully shown, and only once.
                final Runnable tap = onTap;
                if (tap != null) {
                    // The field is cleared before the callback runs. If the callback starts the
                    // next line, the onTap it sets later is therefore not wiped out.
                    onTap = null;
                    tap.run();
                }
            }
        });
    }

    /**
     * A story started from a window over the valley (inbox, adventure...) is added to the valley's content layer;
     * it goes over the windows instead, so that the player sees its talk and can tap it.
     */
    @Override
    protected void setParent(Group parent) {
        super.setParent(parent);
        // After the farmScene null check, addActor moves the layer to the popup layer. That calls
        // setParent again with popupLayer, which no longer matches, so the move happens only once.
        if (farmScene != null && parent == farmScene.contentLayer && rootStage.popupLayer.hasChildren()) {
            rootStage.popupLayer.addActor(this);
        }
    }

    public void close() {
        // Clearing the tap first means a tap during teardown cannot advance the story.
        onTap = null;
        clearActions();
        balloon.dispose();
        remove();
    }

    public void closeBalloon(Runnable onClosed) {
        onTap = null;
        balloon.hide(onClosed);
    }

    public void hideTalkText(Runnable onHidden) {
        onTap = null;
        balloon.hideTalkText(onHidden);
    }

    /**
     * Clears the darkened screen.
     */
    public void fadeIn(Runnable onComplete) {
        black.clearActions();
        // Clearing first makes a fade start from the current alpha. It also drops the other fade's
        // pending callback, so only the latest onComplete runs.
        black.addAction(Actions.sequence(Actions.alpha(0f, FADE_TIME, Interpolation.fade), Actions.run(orNothing(onComplete))));
    }

    /**
     * Darkens the screen.
     */
    public void fadeOut(Runnable onComplete) {
        black.clearActions();
        black.addAction(Actions.sequence(Actions.alpha(1f, FADE_TIME, Interpolation.fade), Actions.run(orNothing(onComplete))));
    }

    public void setBaloonVisible(boolean visible) {
        balloon.setVisible(visible);
    }

    /**
     * Opens the balloon with its tail at (x, y) in this layer's coordinates; a flipped balloon
     * extends to the left of that point.
     */
    public void showBaloon(Actor chara, float x, float y, boolean isFlip, final String name, final String text, final Runnable onTap) {
        // Any tap set for the previous line is dropped until the new text has fully shown.
        this.onTap = null;
        balloon.setFlip(isFlip);
        placeBalloon(x, y, isFlip);
        // The text starts only after the balloon's open animation completes, and taps count only
        // after the text completes.
        balloon.show(new Runnable() {
            @Override
            public void run() {
                showText(name, text, onTap);
            }
        });
    }

    /**
     * Replaces the text of the open balloon of the same speaker.
     */
    public void updateBaloonText(Actor chara, float x, float y, boolean isFlip, String name, String text, Runnable onTap) {
        this.onTap = null;
        showText(name, text, onTap);
    }

    private void showText(String name, String text, final Runnable onTap) {
        balloon.showTalkText(name, text, new Runnable() {
            @Override
            public void run() {
                // The qualified name is needed because the parameter onTap shadows the field.
                StoryTalkLayer.this.onTap = onTap;
            }
        });
    }

    private void placeBalloon(float x, float y, boolean isFlip) {
        // Scaled size is used because the position is set in this layer's units.
        final float w = balloon.getWidth() * balloon.getScaleX();
        final float h = balloon.getHeight() * balloon.getScaleY();
        // Example: in a 1000-wide layer with a 400-wide balloon, flipped at x 300 gives left -100,
        // clamped to 0. Unflipped at x 800 gives 800, clamped to 600.
        float left = isFlip ? x - w : x;
        // The balloon is kept on screen; near an edge its tail may then sit beside the speaker.
        left = Math.max(0, Math.min(left, getWidth() - w));
        // The bottom edge is y itself, clamped between 0 and height minus h, so the balloon grows
        // upward from the tail point.
        final float bottom = Math.max(0, Math.min(y, getHeight() - h));
        balloon.setPosition(left, bottom, Align.bottomLeft);
    }

    private static Runnable orNothing(Runnable runnable) {
        // A no-op runnable stands in for a null callback, so the fade sequence always has a
        // runnable to call.
        return runnable != null ? runnable : new Runnable() {
            @Override
            public void run() {
            }
        };
    }
}
