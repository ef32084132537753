/*
 * Plays a staggered pop-in animation over a group of actors: every REPEAT_SEC one randomly chosen
 * remaining actor becomes visible and fades and scales in from zero while hopping up JUMP_HEIGHT
 * and back, with a sound at the top of the hop. The constructor copies the given actors, and
 * startJump attaches a forever-repeating "launch one, then wait" action to targetActor. That
 * action drains the copy one actor per tick, and once the copy is empty it runs onFinish and
 * finishes itself.
 */
package com.quatera.moo.scene.party;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.framework.RootStage;

public class ItemJump {

    private static final int JUMP_HEIGHT = 80;
    private static final float JUMP_UP_SEC = 0.2F;
    private static final float JUMP_DOWN_SEC = 0.2F;
    /**
     * Gap between launches; the scale-in lasts twice this, 0.4s, so consecutive jumps overlap.
     */
    private static final float REPEAT_SEC = 0.2F;

    /**
     * Kept as a field so the runnable inside it can call finish() on the repeat that contains it.
     */
    private RepeatAction itemJump;
    /**
     * Private copy that is drained as actors jump, so the caller's array is not shrunk.
     */
    private final Array<Actor> actors = new Array<>();
    private final RootStage rootStage;
    private final Actor targetActor;
    private final Runnable onFinish;

    public ItemJump(final RootStage rootStage, final Actor targetActor, final Array<Actor> actors, final Runnable onFinish) {
        this.rootStage = rootStage;
        this.targetActor = targetActor;
        for (final Actor actor : actors) {
            this.actors.add(actor);
        }
        this.actors.reverse();
        this.onFinish = onFinish;
    }

    public void startJump() {
        itemJump = Actions.forever(Actions.sequence(Actions.run(new Runnable() {
            @Override
            public void run() {
                // Checked at the start of each tick, so onFinish fires one REPEAT_SEC after the
                // last launch: a last launch at t gives onFinish at t+0.2 while that hop runs
                // until t+0.4.
                if (isEnd()) {
                    onFinish.run();
                    itemJump.finish();
                    return;
                }
                final Actor a = actors.random();
                // Identity removal takes out one occurrence, so each entry in the copy is launched
                // once.
                actors.removeValue(a, true);
                // Read before setScale(0) below, so the actor grows back to the scale it had
                // before the jump.
                final float scale = a.getScaleX();
                final Action jump = Actions.sequence(
                        Actions.parallel(
                                Actions.fadeIn(JUMP_UP_SEC * 0.5F, Interpolation.linear),
                                Actions.scaleTo(scale, scale, REPEAT_SEC * 2, Interpolation.linear),
                                Actions.sequence(
                                        Actions.moveBy(0, JUMP_HEIGHT, JUMP_UP_SEC, Interpolation.exp10Out),
                                        Actions.run(new Runnable() {
                                            @Override
                                            public void run() {
                                                rootStage.seManager.play("se/get.wav");
                                            }
                                        }),
                                        Actions.moveBy(0, -JUMP_HEIGHT, JUMP_DOWN_SEC, Interpolation.exp10In)
                                )
                        )
                );
                // Reset to hidden-looking state before the action starts, so the fade and scale
                // always begin from alpha 0 and scale 0.
                a.setVisible(true);
                a.getColor().a = 0F;
                a.setScale(0);
                a.addAction(jump);
            }
        }), Actions.delay(REPEAT_SEC)));

        // The ticks advance only while targetActor is acted, not the jumping actors.
        targetActor.addAction(itemJump);
    }

    private boolean isEnd() {
        return actors.size == 0;
    }
}
