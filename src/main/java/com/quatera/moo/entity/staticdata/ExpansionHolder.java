/*
 * Holder that passes the key "expansion" and the Expansion class to AbstractHolder.
 */
package com.quatera.moo.entity.staticdata;

public class ExpansionHolder extends AbstractHolder<Expansion> {
    public static final ExpansionHolder INSTANCE = new ExpansionHolder();
    public ExpansionHolder() {
        super("expansion", Expansion.class);
    }
}
