/*
 * Ruby-info request body, identified by a code and a uuid.
 */
package com.quatera.moo.api.user.model;

public class RubyInfoReq {
    public String code;
    public String uuid;

    @Override
    public String toString() {
        return "RubyInfoReq { code:" + code + " uuid:" + uuid + " }";
    }
}
