/*
 * The decoded reply shared by the Android, desktop and iOS welcome package calls: an array of
 * mails plus the session fields inherited from ApiResponse.
 */
package com.quatera.moo.api.purchase.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;
import com.quatera.moo.api.mailbox.model.Mailbox;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PurchaseWelcomePackageRes extends ApiResponse {
    public Mailbox[] mails;

    @Override
    public String toString() {
        // Arrays.toString prints "null" when mails is absent.
        return "PurchaseWelcomePackageRes{" + "mails=" + Arrays.toString(mails) + '}';
    }
}
