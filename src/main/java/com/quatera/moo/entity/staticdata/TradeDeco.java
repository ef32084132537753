/*
 * Jackson-mapped trade deco row that skips unknown JSON fields; instances sort by slot in
 * ascending order.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TradeDeco implements Comparable<TradeDeco> {
    public int id;
    public int currency_type;
    public int price;
    public int reward_type;
    public int reward_code;
    public int reward_value;
    public int slot_amount;
    public int slot;

    @Override
    public int compareTo(final TradeDeco o) {
        // Slot 2 compared with slot 5 gives -3, so lower slots sort first.
        return this.slot - o.slot;
    }
}
