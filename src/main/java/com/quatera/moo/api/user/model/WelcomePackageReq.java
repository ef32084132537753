/*
 * Welcome-package request body with a single code, quoted in toString.
 */
package com.quatera.moo.api.user.model;

public class WelcomePackageReq {
    public String code;

    @Override
    public String toString() {
        return "WelcomePackageReq{" +
                "code='" + code + '\'' +
                '}';
    }
}
