/*
 * Plain request body that Event turns into JSON with asJson.
 */
package com.quatera.moo.api.event.model;

public class EventReq {

    public String clientVersion;
    public String uuid;
    public String code;
    public int targetType;
}
