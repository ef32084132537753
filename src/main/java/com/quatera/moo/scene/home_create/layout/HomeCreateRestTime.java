/*
 * Shows a remaining duration in milliseconds as HH:MM:SS in a fixed dark red bitmap font. init()
 * creates the text object, so it must run before refresh() or dispose().
 */
package com.quatera.moo.scene.home_create.layout;

import com.badlogic.gdx.graphics.Color;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public class HomeCreateRestTime extends AbstractComponent {
    public static final Color TIME_COLOR = new Color(0.6784314f, 0.07450981f, 0.12156863f, 1);
    private BitmapTextObject time;
    private RootStage rootStage;

    public HomeCreateRestTime(RootStage rootStage) {
        this.rootStage = rootStage;
    }

    @Override
    public void init() {
        this.setSize(180, 50);

        this.time = new BitmapTextObject(rootStage, 128, 32);
        time.setFont(2);
        time.setColor(TIME_COLOR);
        this.addActor(time);
        PositionUtil.setAnchor(time, 8, 0, 0);
    }

    /**
     * Expects milliseconds. Each call replaces the shown text.
     */
    public void refresh(long rest) {
        this.time.setText(formatRestTime(rest), 30, 4, -1);
    }

    /**
     * 3,725,000 ms gives h=1, a remainder of 125,000, min=2 and sec=5, so "01:02:05". Hours do not
     * wrap at 24, so 90,000,000 ms gives "25:00:00". Leftover milliseconds are dropped.
     */
    protected String formatRestTime(long rest) {
        long h = rest / (60 * 60 * 1000);
        long l = rest - 60 * 60 * 1000 * h;
        long min = l / (60 * 1000);
        long sec = (l - 60 * min * 1000) / 1000;
        return String.format("%02d:%02d:%02d", h, min, sec);
    }

    @Override
    public void dispose() {
        time.dispose();
    }
}
