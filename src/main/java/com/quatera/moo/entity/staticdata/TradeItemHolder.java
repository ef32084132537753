/*
 * Singleton holder that loads TradeItem rows under the key "trade_item".
 */
package com.quatera.moo.entity.staticdata;

public class TradeItemHolder extends AbstractHolder<TradeItem> {
    public static TradeItemHolder INSTANCE = new TradeItemHolder();

    private TradeItemHolder() {
        super("trade_item", TradeItem.class);
    }
}
