/*
 * Holds the fields of an iOS purchase request, serialized by PurchaseIOS; the receipt is carried
 * as raw bytes, and lang is JA unless the caller sets it.
 */
package com.quatera.moo.api.purchase.model;

import com.quatera.moo.constant.Lang;

public class PurchaseIOSReq {
    public String code;
    public Lang lang = Lang.JA;
    public String clientVersion;
    public byte[] receiptData;
    public String transactionId;

    @Override
    public String toString() {
        return "PurchaseIOSReq { code:" + code + " lang:" + lang + " clientVersion:" + clientVersion
                + " receiptData:" + receiptData + " }";
    }

}
