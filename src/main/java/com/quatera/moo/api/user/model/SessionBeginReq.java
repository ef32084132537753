/*
 * Session-begin request body that carries only a code string.
 */
package com.quatera.moo.api.user.model;

public class SessionBeginReq {
    public String code;

    @Override
    public String toString() {
        return "SessionBeginReq { code:" + code + " }";
    }
}
