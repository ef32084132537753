/*
 * Jackson-mapped trade item row that ignores unknown JSON fields, holding a reward and a separate
 * price field for each weekday; instances sort by id in ascending order.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TradeItem implements Comparable<TradeItem> {
    public int id;
    public int currency_type;
    public int reward_type;
    public int reward_code;
    public int reward_value;
    public int price_mon;
    public int price_tue;
    public int price_wed;
    public int price_thu;
    public int price_fri;
    public int price_sat;
    public int price_sun;

    @Override
    public int compareTo(final TradeItem o) {
        return this.id - o.id;
    }
}
