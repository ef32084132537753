/*
 * Home-data request body, identified only by its code string.
 */
package com.quatera.moo.api.user.model;

public class HomeDataReq {
    public String code;

    @Override
    public String toString() {
        return "HomeDataReq { code:" + code + " }";
    }
}
