/*
 * Static colour constants shared by event text, with a private constructor so the class only holds
 * constants.
 */
package com.quatera.moo.scene.grokeevent;

import com.badlogic.gdx.graphics.Color;

/**
 * すべての定数
 */
public class GrokeEventConstants {
    private GrokeEventConstants() { }

    public static final Color TEXT_RED_COLOR = new Color(0xc0 / 255f, 0x27 / 255f, 0x24 / 255f, 1);
    public static final Color TEXT_BLUE_COLOR = new Color(0x3e / 255f, 0x88 / 255f, 0xc6 / 255f, 1);
    /**
     * Packed as RGBA8888, so the final ff is full opacity like the other colours.
     */
    public static final Color ITEM_COUNT_TEXT_COLOR = new Color(0x3f4982ff);
    public static final Color HELP_EVENT_POINT_COLOR = new Color(0x16 / 255f, 0x69 / 255f, 0xb0 / 255f, 1);
}
