/*
 * Shows a pulsing countdown balloon above a map spot, counting down the spot's remaining time.
 * After init it re-reads the remaining time once a second, showing a whole-day count when a day or
 * more is left and a formatted clock otherwise, and hides both texts at zero. The stop flag is
 * shared by the one-second timer and the animation pair: prepareAnimate sets it to pause
 * refreshing, and animate clears it when its sequence ends. animate then either fades the balloon
 * out when time is up, or pops it in and restarts the pulse.
 */
package com.quatera.moo.scene.adventure.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.adventure.logic.AdventureLogic;

import java.util.concurrent.TimeUnit;

public class CountDownBalloon extends AbstractComponent {
    private final TextObject label;
    private final BitmapTextObject time;
    private final TextObject days;
    private final RootStage rootStage;
    private final Spot spot;
    /**
     * The pulse currently attached to this actor; it is kept so animate can detach exactly that
     * action before it scales the balloon itself.
     */
    private RepeatAction scaleAction;
    /**
     * While true, the one-second timer skips refresh so the texts stay fixed during
     * prepareAnimate/animate.
     */
    private boolean stop;

    public CountDownBalloon(RootStage rootStage, Spot spot) {
        this.rootStage = rootStage;
        this.spot = spot;
        label = new TextObject(rootStage, 128, 32);
        time = new BitmapTextObject(rootStage, 256, 64);
        days = new TextObject(rootStage, 512, 64);
    }

    @Override
    public void init() {
        // A bottom origin makes the pulse and pop scaling grow upward from the balloon's bottom
        // edge.
        setOrigin(Align.bottom);
        TextureAtlas atlas = rootStage.assetManager.get("image/adventure.txt", TextureAtlas.class);
        AtlasImage img = new AtlasImage(atlas.findRegion("adventure_time_pop"));
        addActor(img);
        img.setScale(img.getScaleX() * 0.6f);
        // The component takes the scaled image size, so the anchors below and the 0.88 width limit
        // in refresh are relative to the visible balloon.
        setSize(img.getWidth() * img.getScaleX(), img.getHeight() * img.getScaleY());
        PositionUtil.setAnchor(img, Align.center, 0, 0);

        {
            addActor(label);
            label.setFont(1);

            String text = LocalizeHolder.INSTANCE.getText("adventure_text1", "");
            label.setText(text, 20, 0, -1);
            label.setColor(Color.BLACK);
            PositionUtil.setAnchor(label, Align.top, 0, -15);
        }

        {
            addActor(time);
            time.setColor(Color.BLACK);
            // time and days share the centre; refresh keeps at most one of them visible.
            PositionUtil.setAnchor(time, Align.center, 0, 0);
        }

        {
            addActor(days);
            days.setFont(1);
            days.setColor(Color.BLACK);
            PositionUtil.setAnchor(days, Align.center, 0, 0);
        }

        addAction(getScaleAction());

        // Fills the texts at once so the first second does not show empty labels.
        refresh();

        addAction(Actions.forever(Actions.delay(1.0f, Actions.run(new Runnable() {
            @Override
            public void run() {
                if (!stop) {
                    refresh();
                }
            }
        }))));
    }

    @Override
    public void dispose() {
        super.dispose();
        label.dispose();
        days.dispose();
    }

    private void refresh() {
        final long now = System.currentTimeMillis();
        // checkComplete runs before getRestTime so the remaining time is read after the model has
        // been updated for the same instant.
        spot.model.checkComplete(now);
        long rest = spot.model.getRestTime(now, 0, 0);
        if (rest == 0) {
            time.setVisible(false);
            days.setVisible(false);
        } else {
            // This local shadows the days field, which is why the field is written as this.days in
            // this branch.
            long days = TimeUnit.MILLISECONDS.toDays(rest);
            if (days > 0) {
                // Partial days round up: 1 day plus 1 ms gives toDays 1 and a non-zero remainder,
                // so 2 is shown, while exactly 2 days shows 2.
                if (rest % TimeUnit.DAYS.toMillis(1) > 0) {
                    days += 1;
                }
                String text = LocalizeHolder.INSTANCE.getText("adventure_text2", days);
                float w = this.days.setText(text, 35, 0, -1)[0];

                // The scale is reset first so a shrink applied for a longer earlier text does not
                // carry over.
                this.days.setScale(1.0f);
                float maxW = getWidth() * 0.88f;
                if (w > maxW) {
                    // Shrinks the text to fit, e.g. balloon width 200 gives maxW 176, and a text
                    // 220 wide gets scale 176/220 = 0.8.
                    this.days.setScale(maxW / w);
                }
                this.days.setVisible(true);

                time.setVisible(false);
            } else {
                String text = AdventureLogic.formatRestTime(rest);
                time.setText(text, 35, 0, -1);
                time.setVisible(true);

                this.days.setVisible(false);
            }
        }
    }

    /**
     * Call before animate: it pauses refreshing and, if the balloon is hidden while time remains,
     * makes it fully transparent so the fade-in starts from zero.
     */
    public void prepareAnimate() {
        stop = true;
        if (!isVisible()) {
            long rest = spot.model.getRestTime(System.currentTimeMillis(), 0, 0);
            if (rest > 0) {
                setColor(1, 1, 1, 0);
            }
        }
    }

    public void animate(final Runnable onFinish) {
        final long now = System.currentTimeMillis();
        long rest = spot.model.getRestTime(now, 0, 0);
        // With no time left the balloon plays the start sound, fades out over 0.2 s and waits 0.2
        // s, then resumes refreshing and runs onFinish.
        if (rest == 0) {
            addAction(Actions.sequence(
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            rootStage.seManager.play("se/game_start.mp3");
                        }
                    }),
                    Actions.fadeOut(0.2f, Interpolation.fade),
                    Actions.delay(0.2f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            stop = false;
                        }
                    }),
                    Actions.run(onFinish)));
        } else {
            // The pulse is removed so it does not fight the 1.25 pop scaling; a fresh pulse is
            // added back once the pop is done.
            removeAction(scaleAction);
            addAction(Actions.sequence(
                    Actions.show(),
                    Actions.fadeIn(0.2f, Interpolation.fade),
                    Actions.scaleTo(1.25f, 1.25f, 0.2f, Interpolation.fade),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            refresh();
                            stop = false;
                            rootStage.seManager.play("se/game_start.mp3");
                        }
                    }),
                    Actions.scaleTo(1, 1, 0.2f, Interpolation.fade),
                    Actions.addAction(getScaleAction()),
                    Actions.run(onFinish)));
        }
    }

    /**
     * Builds a new endless pulse (1 to 1.1 and back, 0.8 s each way, 1.6 s per cycle) and records
     * it in scaleAction so it can be removed later.
     */
    private RepeatAction getScaleAction() {
        scaleAction = Actions.forever(Actions.sequence(
                Actions.scaleTo(1.1f, 1.1f, 0.8f, Interpolation.fade),
                Actions.scaleTo(1f, 1f, 0.8f, Interpolation.fade)));
        return scaleAction;
    }
}
