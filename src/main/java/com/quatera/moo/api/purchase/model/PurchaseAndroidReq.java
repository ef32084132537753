/*
 * Carries the fields of an Android purchase request, which PurchaseAndroid serializes to JSON;
 * lang is JA unless the caller sets it.
 */
package com.quatera.moo.api.purchase.model;

import com.quatera.moo.constant.Lang;

public class PurchaseAndroidReq {
    public String code;
    public Lang lang = Lang.JA;
    public String clientVersion;
    public String signature;
    public String order;

    @Override
    public String toString() {
        return "PurchaseIOSReq { code:" + code + " lang:" + lang + " clientVersion:" + clientVersion
                + " order:" + order + " }";
    }
}
