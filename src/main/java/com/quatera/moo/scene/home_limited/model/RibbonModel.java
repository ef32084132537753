/*
 * Produces up to three ribbon lines for held coordinate packs, in session order. Each line is the
 * pack title in the session language, then the localized event-period label, then the end date
 * text for the given time zone.
 */
package com.quatera.moo.scene.home_limited.model;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.coordinate.model.CoordinatePack;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.scene.home_limited.HomeLimitedLogic;

import java.util.TimeZone;

public class RibbonModel {
    private final GameData gameData;

    public RibbonModel(GameData gameData) {
        this.gameData = gameData;
    }

    public Array<String> createTexts(TimeZone timeZone) {
        final Array<String> texts = new Array<>(true, 3, String.class);
        final Lang lang = gameData.sessionData.lang;
        final String text_event_period = LocalizeHolder.INSTANCE.getText("w_event_period");
        final long now = System.currentTimeMillis();
        for (CoordinatePack pack : gameData.sessionData.coordinatePacks) {
            if (!HomeLimitedLogic.isHeld(pack, now)) {
                continue;
            }
            // This check comes after the held test, so with five held packs the loop stops at the
            // fourth and returns three lines.
            if (texts.size >= 3) {
                break;
            }
            final String text = new StringBuilder(pack.getTitle(lang))
                    .append(" ").append(text_event_period).append(" ")
                    .append(getEndDateText(pack, timeZone)).toString();
            texts.add(text);
        }
        return texts;
    }

    /**
     * Reads the clock again for each pack rather than reusing the loop's now.
     */
    private String getEndDateText(CoordinatePack pack, TimeZone timeZone) {
        return HomeLimitedLogic.getEndDateText(pack, timeZone, System.currentTimeMillis());
    }
}
