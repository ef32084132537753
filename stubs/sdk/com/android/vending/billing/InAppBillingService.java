/*
 * Stand-in for the Play Store's in-app billing service (the binder behind
 * "com.android.vending.billing.InAppBillingService.BIND"; not served by any registry). It answers
 * unpaid: it lists each product asked for at one placeholder price, but sells nothing (every buy
 * is refused with a RESPONSE_CODE error and no BUY_INTENT) and owns no purchase. Only a test may
 * add an owned purchase, through addOwnedPurchase; consuming removes it.
 */
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class InAppBillingService extends IInAppBillingService.Stub {
    public static final int RESULT_OK = 0;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    private final ArrayList<String> ownedSkus = new ArrayList<>();
    private final ArrayList<String> ownedTokens = new ArrayList<>();
    private final ArrayList<String> ownedData = new ArrayList<>();
    private final ArrayList<String> ownedSignatures = new ArrayList<>();

    /** For tests only: makes the store report one owned (not yet consumed) purchase. */
    public synchronized void addOwnedPurchase(String purchaseData, String signature) throws JSONException {
        final JSONObject jo = new JSONObject(purchaseData);
        ownedSkus.add(jo.getString("productId"));
        ownedTokens.add(jo.getString("purchaseToken"));
        ownedData.add(purchaseData);
        ownedSignatures.add(signature);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // This returns OK for any apiVersion and type, where the Play Store answers other codes
        // for unsupported ones.
        return RESULT_OK;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        final ArrayList<String> details = new ArrayList<>();
        final ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (skus != null) {
            for (String sku : skus) {
                // Every requested id gets an entry, even unknown ones or a subs request, since
                // type is ignored; the Play Store leaves unknown products out.
                details.add("{\"productId\":" + JSONObject.quote(sku) + ",\"type\":\"inapp\",\"price\":\"$0.99\","
                        + "\"price_amount_micros\":990000,\"price_currency_code\":\"USD\"}");
            }
        }
        final Bundle result = response(RESULT_OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        // No payment can be made here.
        return response(RESULT_BILLING_UNAVAILABLE);
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        final Bundle result = response(RESULT_OK);
        // type and continuationToken are ignored, so all owned purchases come in one page with no
        // INAPP_CONTINUATION_TOKEN.
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(ownedSkus));
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(ownedData));
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(ownedSignatures));
        return result;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        final int i = ownedTokens.indexOf(purchaseToken);
        if (i < 0) {
            return RESULT_ITEM_NOT_OWNED;
        }
        ownedSkus.remove(i);
        ownedTokens.remove(i);
        ownedData.remove(i);
        ownedSignatures.remove(i);
        return RESULT_OK;
    }

    private static Bundle response(int code) {
        final Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", code);
        return b;
    }
}
