/*
 * Singleton holder that gives AbstractHolder the "icon" key and the Icon class.
 */
package com.quatera.moo.entity.staticdata;

public class IconHolder extends AbstractHolder<com.quatera.moo.entity.staticdata.Icon> {
    public static final IconHolder INSTANCE = new IconHolder();

    private IconHolder() {
        super("icon", Icon.class);
    }
}
