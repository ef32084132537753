package com.quatera.moo.api.purchase.model;

/**
 * Holds the fields of a desktop purchase request, serialized by PurchaseDesktop; it names a
 * productId where other platforms send a receipt or signature.
 */
public class PurchaseDesktopReq {
    public String code;
    public String clientVersion;
    public String productId;

    @Override
    public String toString() {
        return "PurchaseDesktopReq{" + "code='" + code + '\'' + ", clientVersion='" + clientVersion + '\''
                + ", productId='" + productId + '\'' + '}';
    }
}
