/*
 * Reply to the receive call: the ApiResponse fields plus a Coupon array.
 */
package com.quatera.moo.api.groke.ranking.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;
import com.quatera.moo.api.mailbox.model.Coupon;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GrokeEventReceiveRes extends ApiResponse {
    /**
     * Defaults to empty when the field is absent, and toString then prints [].
     */
    public Coupon[] coupons = {};

    @Override
    public String toString() {
        return "GrokeEventReceiveRes{" +
                "coupons=" + Arrays.toString(coupons) +
                '}';
    }
}
