/*
 * Checks a purchase record's SHA1withRSA signature against the billing public key in
 * BillingConfig. It holds no state: the key and the Signature object are built again on every
 * call, and any failure comes back as false.
 */
package com.quatera.common.billing;

import android.util.Base64;

import com.quatera.moo.framework.Logger;

import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * 購入データの署名検証
 */
public class BillingSecurity {
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * True only when signature (Base64) is a SHA1withRSA signature of signedData (the
     * INAPP_PURCHASE_DATA json) made with the key of BillingConfig.BILLING_PUBLIC_KEY (Base64
     * X.509). Missing data, a key or signature that cannot be read, or any other failure counts as
     * not verified.
     */
    public static boolean verifyPurchase(String signedData, String signature) {
        // Checked before any decoding, so missing input is logged apart from a decoding or crypto
        // failure.
        if (signedData == null || signature == null || signedData.isEmpty() || signature.isEmpty()) {
            Logger.debug("verifyPurchase: missing data");
            return false;
        }
        try {
            // BILLING_PUBLIC_KEY must be Base64 of an X.509-encoded RSA key; otherwise decode or
            // generatePublic throws, and the catch below turns that into false.
            final byte[] keyBytes = Base64.decode(BillingConfig.BILLING_PUBLIC_KEY, Base64.DEFAULT);
            final PublicKey key = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generatePublic(new X509EncodedKeySpec(keyBytes));
            final Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(key);
            // The signature covers the exact UTF-8 bytes of the json string, so it must be passed
            // on unchanged, with no reformatting.
            sig.update(signedData.getBytes(Charset.forName("UTF-8")));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Logger.debug("verifyPurchase: failure", e);
            return false;
        }
    }
}
