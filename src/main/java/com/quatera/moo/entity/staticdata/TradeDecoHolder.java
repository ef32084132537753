/*
 * Singleton holder that loads TradeDeco rows under the key "trade_deco".
 */
package com.quatera.moo.entity.staticdata;

public class TradeDecoHolder extends AbstractHolder<TradeDeco> {
    public static TradeDecoHolder INSTANCE = new TradeDecoHolder();

    private TradeDecoHolder() {
        super("trade_deco", TradeDeco.class);
    }
}
