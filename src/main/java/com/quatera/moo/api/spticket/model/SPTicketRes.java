/*
 * Reply to a ticket query: the ticket list plus the session id and crypto key inherited from
 * ApiResponse.
 */
package com.quatera.moo.api.spticket.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SPTicketRes extends ApiResponse {
    public SPTicketData[] spTickets;

    /**
     * Prints the inherited cryptoKey with Arrays.toString, so the key bytes appear in full
     * wherever this is logged.
     */
    @Override
    public String toString() {
        return "SPTicketRes{" +
                "spTickets=" + Arrays.toString(spTickets) +
                ", cryptoKey=" + Arrays.toString(cryptoKey) +
                ", sessionId='" + sessionId + '\'' +
                '}';
    }
}
