/*
 * The decoded reply to an iOS purchase: a result code, granted bonus items and a mail.
 */
package com.quatera.moo.api.purchase.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.campaign.model.BonusItem;
import com.quatera.moo.api.common.model.ApiResponse;
import com.quatera.moo.api.mailbox.model.Mailbox;

import java.util.Arrays;

/**
 * Unknown JSON fields are skipped rather than failing the decode.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PurchaseIOSRes extends ApiResponse {
    public int resultCode;
    public BonusItem[] bonusItems;
    public Mailbox mail;

    @Override
    public String toString() {
        // Arrays.toString prints "null" when bonusItems is absent.
        return "PurchaseIOSRes{" + "resultCode=" + resultCode + ", mail=" + mail + ", bonusItems=" + Arrays.toString(bonusItems) + '}';
    }
}
