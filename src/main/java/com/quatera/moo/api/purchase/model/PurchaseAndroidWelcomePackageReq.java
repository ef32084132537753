package com.quatera.moo.api.purchase.model;

/**
 * Holds the fields of an Android welcome package request; PurchaseAndroidWelcomePackage serializes
 * it to JSON, and unlike PurchaseAndroidReq it has no lang.
 */
public class PurchaseAndroidWelcomePackageReq {
    public String code;
    public String clientVersion;
    public String signature;
    public String order;

    @Override
    public String toString() {
        return "PurchaseAndroidWelcomePackageReq{" + "code='" + code + '\'' + ", clientVersion='" + clientVersion + '\''
                + ", signature='" + signature + '\'' + ", order='" + order + '\'' + '}';
    }
}
