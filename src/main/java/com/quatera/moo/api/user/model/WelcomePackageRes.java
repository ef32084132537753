/*
 * Welcome-package response listing package items and purchased-package strings, decoded with
 * unknown JSON fields ignored.
 */
package com.quatera.moo.api.user.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;
import com.quatera.moo.entity.remotedata.WelcomePackage;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WelcomePackageRes extends ApiResponse {
    public WelcomePackage[] welcomePackageItems;
    public String[] purchasedPackages;

    @Override
    public String toString() {
        // Arrays.toString prints each element and turns a null array into the word null, so absent
        // lists do not fail here.
        return "WelcomePackageRes{" +
                "welcomePackageItems=" + Arrays.toString(welcomePackageItems) +
                ", purchasedPackages=" + Arrays.toString(purchasedPackages) +
                '}';
    }
}
