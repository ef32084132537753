/*
 * Singleton holder that loads the square_shop records and adds no lookups beyond the base holder.
 */
package com.quatera.moo.entity.staticdata;

public class SquareShopHolder extends AbstractHolder<SquareShop> {
    public static final SquareShopHolder INSTANCE = new SquareShopHolder();

    public SquareShopHolder() {
        super("square_shop", SquareShop.class);
    }

}
