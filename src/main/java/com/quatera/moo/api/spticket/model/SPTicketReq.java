/*
 * Body of a ticket query: a code, the client version and the item ids being asked about.
 */
package com.quatera.moo.api.spticket.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SPTicketReq {

    public String code;
    public String clientVersion;
    /**
     * Printed with Arrays.toString so the ids appear in the debug log.
     */
    public int[] itemIds;

    @Override
    public String toString() {
        return "SPTicketReq{" +
                "code='" + code + '\'' +
                ", clientVersion='" + clientVersion + '\'' +
                ", itemIds=" + Arrays.toString(itemIds) +
                '}';
    }
}
