/*
 * Singleton holder that loads the square_expansion records and offers only the base holder's
 * lookups.
 */
package com.quatera.moo.entity.staticdata;

public class SquareExpansionHolder extends AbstractHolder<SquareExpansion> {
    public static final SquareExpansionHolder INSTANCE = new SquareExpansionHolder();

    public SquareExpansionHolder() {
        super("square_expansion", SquareExpansion.class);
    }

}
