/*
 * Describes one ticket as returned in SPTicketRes: its item, a start and end value, an alert hour,
 * conversion settings and the decorations it can be traded for.
 */
package com.quatera.moo.api.spticket.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SPTicketData {
    public int itemId;
    public long startDate;
    public long endDate;
    public int alertHour;
    public int convertType;
    public String convertCode;
    public int convertValue;
    /**
     * May be null when the JSON omits it; Arrays.toString below then prints "null".
     */
    public SPTicketTradeItem[] tradeItems;

    /**
     * Nested trade items print through their own toString, since Arrays.toString calls it on each
     * element.
     */
    @Override
    public String toString() {
        return "SPTicketData{" +
                "itemId=" + itemId +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", alertHour=" + alertHour +
                ", convertType=" + convertType +
                ", convertCode='" + convertCode + '\'' +
                ", convertValue=" + convertValue +
                ", tradeItems=" + Arrays.toString(tradeItems) +
                '}';
    }
}
