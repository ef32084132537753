package com.quatera.moo.api.purchase.model;

import java.util.Arrays;

/**
 * Holds the fields of an iOS welcome package request, serialized by PurchaseIOSWelcomePackage,
 * with the receipt kept as raw bytes.
 */
public class PurchaseIOSWelcomePackageReq {
    public String code;
    public String clientVersion;
    public String transactionId;
    public byte[] receiptData;

    @Override
    public String toString() {
        // Arrays.toString lists each receipt byte as a signed number, so bytes 0x01 and 0xFF print
        // as "[1, -1]".
        return "PurchaseIOSWelcomePackageReq{" + "code='" + code + '\'' + ", clientVersion='" + clientVersion + '\''
                + ", transactionId='" + transactionId + '\'' + ", receiptData=" + Arrays.toString(receiptData) + '}';
    }
}
