/*
 * Singleton holder that registers the character table with Chara as its row type.
 */
package com.quatera.moo.entity.staticdata;

public class CharaHolder extends AbstractHolder<Chara> {
    public static final CharaHolder INSTANCE = new CharaHolder();

    public CharaHolder() {
        super("character", Chara.class);
    }
}
