/*
 * Holder that passes the key "dinner" and the Dinner class to AbstractHolder.
 */
package com.quatera.moo.entity.staticdata;

public class DinnerHolder extends AbstractHolder<Dinner> {
    public static final DinnerHolder INSTANCE = new DinnerHolder();

    public DinnerHolder() {
        super("dinner", Dinner.class);
    }
}
