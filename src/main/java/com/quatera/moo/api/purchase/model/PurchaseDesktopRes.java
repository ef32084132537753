/*
 * The decoded reply to a desktop purchase: a result code, granted bonus items and a mail.
 */
package com.quatera.moo.api.purchase.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.campaign.model.BonusItem;
import com.quatera.moo.api.common.model.ApiResponse;
import com.quatera.moo.api.mailbox.model.Mailbox;

import java.util.Arrays;

/**
 * Unknown JSON fields are skipped instead of failing the decode.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PurchaseDesktopRes extends ApiResponse {
    public int resultCode;
    public BonusItem[] bonusItems;
    public Mailbox mail;

    @Override
    public String toString() {
        // Arrays.toString prints "null" for a missing bonusItems array.
        return "PurchaseDesktopRes{" + "resultCode=" + resultCode + ", mail=" + mail + ", bonusItems=" + Arrays.toString(bonusItems) + '}';
    }
}
