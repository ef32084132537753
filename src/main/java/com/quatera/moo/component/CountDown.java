/*
 * Builds a countdown badge: a shadowed base image showing a "remaining" label followed by a day
 * count and an hour count, or only hours or minutes when less than a day is left. init() creates
 * every child actor once. A runnable then recomputes the time left until limit and lays the
 * visible pieces out in a centred row; it runs at once and then every 60 seconds through a forever
 * action. A second forever action pulses the scale. TextObjects are collected in autoDisposables
 * and released in dispose() after the parent's dispose.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

import java.util.concurrent.TimeUnit;

public class CountDown extends AbstractComponent {
    /**
     * Holds the TextObject children made in init so dispose() can release them.
     */
    protected Array<Disposable> autoDisposables = new Array<>();
    private final RootStage rootStage;
    /**
     * End time in epoch milliseconds, on the same clock as System.currentTimeMillis.
     */
    private final long limit;

    public CountDown(final RootStage rootStage, final long limit) {
        this.rootStage = rootStage;
        this.limit = limit;
    }

    @Override
    public void init() {
        TextureAtlas.AtlasRegion baseRegion = rootStage.assetManager.get("image/firstcamp.txt", TextureAtlas.class).findRegion("sale_time_base");
        AtlasImage baseImage = new AtlasImage(baseRegion) {
            @Override
            public void draw(final Batch batch, final float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.3f, 2f, -3f);
                super.draw(batch, parentAlpha);
            }
        };
        addActor(baseImage);

        // The component takes the base image's size, and the row layout below measures its offsets
        // from the same centre used for the base image.
        setSize(baseImage.getWidth(), baseImage.getHeight());
        PositionUtil.setCenter(baseImage, 0, 0);
        // A centred origin makes the scale pulse grow around the middle of the badge.
        setOrigin(Align.center);

        // This label's text never changes, so its width is measured once here; setText returns an
        // int array whose first element is used as the rendered width.
        final TextObject remaining = new TextObject(rootStage, 128, 32);
        autoDisposables.add(remaining);
        addActor(remaining);
        remaining.setFont(1);
        remaining.setColor(Color.BLACK);
        //残り
        final int remainingW = remaining.setText(LocalizeHolder.INSTANCE.getText("w_remaining"), 20, 0, -1)[0];

        //日
        final TextObject dayLabel = new TextObject(rootStage, 64, 32);
        autoDisposables.add(dayLabel);
        addActor(dayLabel);
        dayLabel.setFont(1);
        dayLabel.setColor(Color.BLACK);
        // Measured once and reused on every tick, like the remaining label.
        final int dayLabelW = dayLabel.setText(LocalizeHolder.INSTANCE.getText("w_day"), 20, 0, -1)[0];

        //時間単位
        final TextObject timeLabel = new TextObject(rootStage, 64, 32);
        // Its text is set inside the runnable because the unit switches between hours and minutes.
        autoDisposables.add(timeLabel);
        addActor(timeLabel);
        timeLabel.setFont(1);
        timeLabel.setColor(Color.BLACK);

        //数字
        final Color numColor = new Color(0.67843137254901964f, 0.07450980392156649f, 0.12156862745098039f, 1);
        final BitmapTextObject dayCount = new BitmapTextObject(rootStage, 128, 32);
        addActor(dayCount);
        dayCount.setColor(numColor);
        final BitmapTextObject timeCount = new BitmapTextObject(rootStage, 128, 32);
        addActor(timeCount);
        timeCount.setColor(numColor);

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Splits the time left into whole days, hours and minutes. For example, rest
                // 90,061,000 gives days 1, leaves 3,661,000, gives hours 1, leaves 61,000, gives
                // mins 1. Once limit has passed rest is negative; the conversions truncate toward
                // zero, so every part is zero or negative and the minutes branch is taken.
                long rest = (limit - System.currentTimeMillis());
                final long days = TimeUnit.MILLISECONDS.toDays(rest);
                rest = rest - TimeUnit.DAYS.toMillis(days);
                final long hours = TimeUnit.MILLISECONDS.toHours(rest);
                rest = rest - TimeUnit.HOURS.toMillis(hours);
                final long mins = TimeUnit.MILLISECONDS.toMinutes(rest);
                Logger.debug(String.format("countdown %d days %d hours %d mins", days, hours, mins));

                // With at least a day left, days and hours are shown and minutes are dropped.
                if (days > 0) {
                    dayCount.setVisible(true);
                    dayLabel.setVisible(true);
                    //日
                    final int dayCountW = dayCount.setText(Long.toString(days), 20, 0, -1)[0];
                    //時間
                    final int timeCountW = timeCount.setText(Long.toString(hours), 20, 0, -1)[0];
                    final int timeLabelW = timeLabel.setText(LocalizeHolder.INSTANCE.getText("w_hr"), 20, 0, -1)[0];
                    // Each piece is centred at the running left edge plus half its own width,
                    // starting from -totalW/2, so the whole row is centred.
                    final int totalW = remainingW + dayCountW + dayLabelW + timeCountW + timeLabelW;
                    PositionUtil.setCenter(remaining, -totalW / 2f + remainingW / 2f, 0);
                    PositionUtil.setCenter(dayCount, -totalW / 2f + remainingW + dayCountW / 2f, 0);
                    PositionUtil.setCenter(dayLabel, -totalW / 2f + remainingW + dayCountW + dayLabelW / 2f, 0);
                    PositionUtil.setCenter(timeCount, -totalW / 2f + remainingW + dayCountW + dayLabelW + timeCountW / 2f, 0);
                    PositionUtil.setCenter(timeLabel, -totalW / 2f + remainingW + dayCountW + dayLabelW + timeCountW + timeLabelW / 2f, 0);
                } else {
                    dayCount.setVisible(false);
                    dayLabel.setVisible(false);

                    final int timeCountW;
                    final int timeLabelW;
                    if (hours > 0) {
                        timeCountW = timeCount.setText(Long.toString(hours), 20, 0, -1)[0];
                        // Below a day the unit label uses size 18, against 20 in the day branch.
                        timeLabelW = timeLabel.setText(LocalizeHolder.INSTANCE.getText("w_hr"), 18, 0, -1)[0];
                    } else {
                        timeCountW = timeCount.setText(Long.toString(mins), 20, 0, -1)[0];
                        timeLabelW = timeLabel.setText(LocalizeHolder.INSTANCE.getText("w_min"), 18, 0, -1)[0];
                    }
                    // Example: widths remaining 40, count 20, label 30 give totalW 90, so centres
                    // fall at -25, 5 and 30.
                    final int totalW = remainingW + timeCountW + timeLabelW;
                    PositionUtil.setCenter(remaining, -totalW / 2f + remainingW / 2f, 0);
                    PositionUtil.setCenter(timeCount, -totalW / 2f + remainingW + timeCountW / 2f, 0);
                    PositionUtil.setCenter(timeLabel, -totalW / 2f + remainingW + timeCountW + timeLabelW / 2f, 0);
                }
            }
        };
        // Each cycle waits 60 seconds before refreshing, which matches the minute resolution of
        // the display.
        addAction(Actions.forever(Actions.delay(60, Actions.run(runnable))));
        // Runs once now so the text is filled in before the first 60 second delay ends.
        runnable.run();

        // The pulse targets are computed from the X scale at the time init runs and are used for
        // both axes, going up 10% and back over 0.5 seconds each way.
        addAction(Actions.forever(Actions.sequence(
                Actions.scaleTo(getScaleX()*1.1f, getScaleX()*1.1f, 0.5f, Interpolation.pow2), Actions.scaleTo(getScaleX(), getScaleX(), 0.5f, Interpolation.pow2))));
    }

    @Override
    public void dispose() {
        // The parent is disposed first, then each collected TextObject.
        super.dispose();
        for (Disposable d : this.autoDisposables) {
            d.dispose();
        }
    }
}
