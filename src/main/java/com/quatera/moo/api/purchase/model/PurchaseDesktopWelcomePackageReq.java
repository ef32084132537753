package com.quatera.moo.api.purchase.model;

/**
 * Holds the fields of a desktop welcome package request, serialized by
 * PurchaseDesktopWelcomePackage; it has the same fields as PurchaseDesktopReq.
 */
public class PurchaseDesktopWelcomePackageReq {
    public String code;
    public String clientVersion;
    public String productId;

    @Override
    public String toString() {
        return "PurchaseDesktopWelcomePackageReq{" + "code='" + code + '\'' + ", clientVersion='" + clientVersion + '\''
                + ", product_id='" + productId + '\'' + '}';
    }
}
