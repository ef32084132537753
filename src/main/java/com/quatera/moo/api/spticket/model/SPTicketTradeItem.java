/*
 * One decoration and its amount offered in exchange for a ticket, read from JSON and printed in
 * logs.
 */
package com.quatera.moo.api.spticket.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SPTicketTradeItem {
    public int decoId;
    public int amount;

    @Override
    public String toString() {
        return "SPTicketTradeItem{" +
                "decoId=" + decoId +
                ", amount=" + amount +
                '}';
    }
}
