/*
 * Pairs each ticket kind with an API detail type and a numeric id, and looks a kind up from its
 * id.
 */
package com.quatera.moo.constant;

import com.quatera.moo.entity.ApiDetail;

public enum TicketType {
    roulette(ApiDetail.Type.ROULETTE_TICKET, 1);

    private final int id;

    public final ApiDetail.Type api;


    TicketType(ApiDetail.Type api, int id) {
        this.api = api;
        this.id = id;
    }

    /**
     * Linear scan that returns the constant with a matching id, or null when none matches:
     * valueOf(1) gives roulette, valueOf(2) gives null.
     */
    public static TicketType valueOf(int id) {
        TicketType[] values = TicketType.values();
        for (TicketType type : values) {
            if (type.id == id) {
                return type;
            }
        }
        return null;
    }

}
