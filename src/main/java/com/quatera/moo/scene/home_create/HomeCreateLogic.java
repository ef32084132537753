/*
 * Static helpers with no shared state: scale factors for fitting actors into a box, splitting
 * image file names into an atlas region name and index, and calendar helpers for a week's Monday
 * and for day changes.
 */
package com.quatera.moo.scene.home_create;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.quatera.moo.logic.DatetimeUtils;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class HomeCreateLogic {

    private static final int ITEM_FIT_SIZE = 90;

    /**
     * Returns a multiplier on top of the current scale: 1 when the scaled size fits w x h, else
     * the smaller ratio, so a 200x100 actor in a 100x100 box gives 0.5.
     */
    public static float getFitScale(Actor actor, float w, float h) {
        float scale = 1.0f;
        if (w < actor.getWidth() * actor.getScaleX() || h < actor.getHeight() * actor.getScaleY()) {
            final float sw = w / (actor.getWidth() * actor.getScaleX());
            final float sh = h / (actor.getHeight() * actor.getScaleY());
            if (sw < sh) {
                scale = sw;
            } else {
                scale = sh;
            }
        }

        return scale;
    }

    /**
     * Returns an absolute scale computed from the unscaled size, defaulting to the current scaleX;
     * a 200x100 actor at scale 2 in a 100x100 box gives 0.5.
     */
    public static float getHomeFitScale(Actor actor, float w, float h) {
        float scale = actor.getScaleX();
        if (w < actor.getWidth() * actor.getScaleX() || h < actor.getHeight() * actor.getScaleY()) {
            final float sw = w / actor.getWidth();
            final float sh = h / actor.getHeight();
            if (sw < sh) {
                scale = sw;
            } else {
                scale = sh;
            }
        }

        return scale;
    }

    /**
     * Compares the larger of w and h with the actor's unscaled width only; w 180, h 120 and width
     * 100 give 90/180 = 0.5.
     */
    public static float getItemFitScale(Actor actor, float w, float h) {
        float max = Math.max(w, h);

        float sizeMax = ITEM_FIT_SIZE;

        if (max <= actor.getWidth()) {
            return 1.0f;
        } else {
            return sizeMax / max;
        }
    }

    public static String cutPng(String fileName) {
        // String.replace removes every ".png" occurrence, not only a trailing one.
        return fileName.replace(".png", "");
    }

    public static String[] getFileNameAndIndex(String name) {
        // Splits at the last underscore: "tree_012" gives ["tree", "12"]. A name with no
        // underscore throws NumberFormatException or StringIndexOutOfBoundsException.
        final int index = Integer.parseInt(name.substring(name.lastIndexOf("_") + 1, name.length()));
        final String fileName = name.substring(0, name.lastIndexOf("_"));

        final String[] array = {fileName, String.valueOf(index)};
        return array;
    }

    /**
     * Returns the same time of day on the Monday of that week. Calendar numbers Sunday as 1 and
     * Monday as 2, so Wednesday (4) steps back 2 days; Sunday ends the week and steps back 6.
     */
    public static long monday(TimeZone timeZone, long dayMillis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(timeZone);
        cal.setTimeInMillis(dayMillis);

        int todayWeek = cal.get(Calendar.DAY_OF_WEEK);
        int diffDay = (todayWeek - Calendar.MONDAY + 7) % 7;
        if (diffDay > 0) {
            // Steps back whole 24-hour spans, so across a daylight-saving change the clock time
            // shifts by that change.
            final long monday = dayMillis - TimeUnit.DAYS.toMillis(diffDay);
            dayMillis = monday;
        }

        return dayMillis;
    }

    public static boolean checkNextDay(TimeZone timeZone, long from, long to) {
        // The two-argument form passes a day count of 1.
        return DatetimeUtils.isDateChanged(timeZone, from, to, 1);
    }

    public static boolean checkNextDay(TimeZone timeZone, long from, long to, int day) {
        return DatetimeUtils.isDateChanged(timeZone, from, to, day);
    }
}
