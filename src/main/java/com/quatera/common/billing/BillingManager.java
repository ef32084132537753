/*
 * Drives Google Play in-app billing (API version 3, "inapp" type) through the launcher's
 * billingService. queryAllProducts caches each product's price micros and currency. buyProduct
 * stores the callback and launches the buy intent, and onResult takes the returned purchase
 * through verifyAndSendServerAndConsume: parse, signature check, save receipt, consume, track and
 * send to the server. consumeAllProducts runs the same pipeline silently over purchases still
 * owned, and isProcessing looks for one product among them.
 */
package com.quatera.common.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.AndroidLauncher;
import com.quatera.moo.IapManagerImpl;
import com.quatera.moo.entity.Receipt;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.iap.IapCallback;
import com.quatera.moo.framework.iap.QueryCallback;
import com.quatera.moo.logic.WelcomePackageManager;

import it.partytrack.sdk.Track;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingManager {
    private final RootStage rootStage;
    private final IapManagerImpl iapManager;
    /**
     * Price of each product ID in micros from getSkuDetails, filled by queryAllProducts and read
     * by trackPurchaseEvent.
     */
    private final ObjectMap<String, Long> priceMap = new ObjectMap<String, Long>();
    /**
     * ISO currency code for each product ID, filled alongside priceMap.
     */
    private final ObjectMap<String, String> currencyMap = new ObjectMap<String, String>();
    /**
     * Set by buyProduct and read by onResult; only the most recent purchase's callback is kept,
     * and it stays null until the first buyProduct.
     */
    private IapCallback callback;

    public BillingManager(RootStage rootStage, IapManagerImpl iapManager) {
        this.rootStage = rootStage;
        this.iapManager = iapManager;
    }

    /** 課金完了した時の挙動 */
    public void onResult(int requestCode, int resultCode, Intent data) {
        if (callback == null) {
            Logger.debug("buy...error/callback is null");
            return;
        }

        // Any result other than RESULT_OK, including a user back-out, is reported as a cancel.
        if (resultCode == Activity.RESULT_OK)
        {
            Logger.debug("buy...scuccess");

            String json = data.getStringExtra("INAPP_PURCHASE_DATA");
            String sign = data.getStringExtra("INAPP_DATA_SIGNATURE");

            // isNotice is true here, so a pipeline failure reaches the callback as code 7.
            verifyAndSendServerAndConsume(json, sign, true, callback);
        }
        else
        {
            Logger.debug("buy...cancel");
            callback.onCancel();
        }
    }

    /**
     * Runs the steps in a fixed order and returns true once the receipt has been handed to
     * iapManager. It returns false on any BillingException, reporting code 7 only when isNotice is
     * set.
     */
    private boolean verifyAndSendServerAndConsume(String json, String sign, boolean isNotice, IapCallback callback) {
        Logger.debug("JSON='" + json + "'");
        Logger.debug("SIGN='" + sign + "'");

        // Starts as "" so a failure before parsing still passes a non-null product ID to
        // onFailure.
        String productId = "";
        try {
            /* json validation */
            if (json == null) {
                Logger.debug("INAPP_PURCHASE_DATA is null");
                throw new BillingException();
            }
            String token;
            try {
                // Both fields must be present; getString throws JSONException otherwise, and it is
                // wrapped as BillingException.
                JSONObject jo = new JSONObject(json);
                productId = jo.getString("productId");
                token = jo.getString("purchaseToken");
            } catch (JSONException e) {
                Logger.debug("json parse error");
                throw new BillingException(e);
            }

            Logger.debug(String.format("productId=%s/token=%s", productId, token));

            /* verify */
            {
                // The signature is checked against the exact JSON string received, so the string
                // must not be re-serialized first.
                boolean result = BillingSecurity.verifyPurchase(json, sign);
                if (!result) {
                    Logger.debug("verify error");
                    throw new BillingException();
                } else {
                    Logger.debug("verify success");
                }
            }

            // Saved before consuming, so a verified purchase is persisted even if consume then
            // fails.
            Receipt receipt = iapManager.saveReceipt(productId, sign, json);

            /* Consume */
            {
                // A consumed purchase no longer shows in getPurchases, so consumeAllProducts will
                // not process it again.
                boolean result = consume(productId, token);
                if (!result) {
                    throw new BillingException();
                }
            }

            /* Partytrack, Apps Flyer Paymentイベント送信 */
            trackPurchaseEvent(productId);

            /* SendServer */
            iapManager.sendReceipt(receipt, callback);
            return true;
        } catch (BillingException e) {
            Logger.debug("verifyAndSendServerAndConsume failure:", e);
            if (isNotice){
                callback.onFailure(productId, 7);
            }
            return false;
        }
    }

    private void trackPurchaseEvent(String productId) {
        AndroidLauncher activity = AndroidLauncher.getMainActivity();
        // Converts micros to currency units, e.g. 1200000000 micros becomes 1200.0; the product
        // must already be cached by queryAllProducts.
        float revenue = priceMap.get(productId) / 1_000_000f;
        String currency = currencyMap.get(productId);
        // Fixed at 1, sent both as the Partytrack order ID and the AppsFlyer quantity.
        int orderId = 1;
        // Partytrack
        Track.payment(productId, revenue, currency, orderId);
        // Apps Flyer
        HashMap<String, Object> eventValues = new HashMap<String, Object>();
        eventValues.put(AFInAppEventParameterName.REVENUE, revenue);
        String contentType = "";
        // Products of type welcome, limited1 or limited2 are tagged "welcome_package"; every other
        // product is tagged "ruby".
        switch (WelcomePackageManager.getType(this.rootStage.gameData, productId)) {
            case welcome:
            case limited1:
            case limited2:
                contentType = "welcome_package";
                break;
            default:
                contentType = "ruby";
        }
        eventValues.put(AFInAppEventParameterName.CONTENT_TYPE, contentType);
        eventValues.put(AFInAppEventParameterName.CONTENT_ID, productId);
        eventValues.put(AFInAppEventParameterName.CURRENCY,  currency);
        eventValues.put(AFInAppEventParameterName.QUANTITY, orderId);
        AppsFlyerLib.getInstance().trackEvent(activity, AFInAppEventType.PURCHASE, eventValues);
    }

    /** InApp消費API */
    private boolean consume(String productId, String token) {
        final AndroidLauncher context = AndroidLauncher.getMainActivity();
        Logger.debug("consume token='" + token + "' productId='" + productId + "'");
        try
        {
            // A response of 0 means success; any other value throws RuntimeException, which is not
            // a BillingException, so it propagates out of the verify pipeline to its caller.
            int response = context.billingService.consumePurchase(3, BillingConfig.getPackage(rootStage), token);
            Logger.debug("consume response=" + response);
            if (response != 0) {
                throw new RuntimeException("consumePurchase失敗:response=" + response);
            }

            Logger.debug("consume complete=" + productId);
            return true;
        }
        catch (RemoteException e)
        {
            // Only a RemoteException from the service call turns into a false return.
            Logger.debug("consume failure", e);
            return false;
        }
    }

    /**
     * @param productIds   ITEM_IDLIST
     */
    public void queryAllProducts(Array<String> productIds, final QueryCallback callback) {
        // Runs on the caller's thread. It copies the IDs into the ITEM_ID_LIST bundle, asks
        // getSkuDetails for them and, on response 0, returns each product ID mapped to its display
        // price string.
        final AndroidLauncher context = AndroidLauncher.getMainActivity();

        Bundle query = new Bundle();
        ArrayList<String> keys = new ArrayList<String>(productIds.size);
        for(String productId : productIds) {
            keys.add(productId);
        }
        query.putStringArrayList("ITEM_ID_LIST", keys);

        try {
            String PACKAGE_NAME = BillingConfig.getPackage(rootStage);
            Logger.debug("package:" + PACKAGE_NAME);
            Bundle result = context.billingService.getSkuDetails(3, PACKAGE_NAME, "inapp", query);
            int response = getResponseCodeFromBundle(result);
            if (response == 0) {
                ObjectMap<String, String> items = new ObjectMap<String, String>();
                Logger.debug("success get item price");
                // A missing DETAILS_LIST makes the loop throw, which the outer catch turns into
                // onFailure.
                ArrayList<String> responseList = result.getStringArrayList("DETAILS_LIST");

                for(String json : responseList)
                {
                    try {
                        JSONObject jo = new JSONObject(json);
                        String id = jo.getString("productId");
                        // "price" is the store's formatted display string; the numeric amount
                        // comes from price_amount_micros.
                        String price = jo.getString("price");
                        priceMap.put(id, jo.getLong("price_amount_micros"));
                        currencyMap.put(id, jo.getString("price_currency_code"));
                        items.put(id, price);
                    } catch (JSONException e) {
                        // A malformed entry is skipped, so onResult can receive fewer items than
                        // were requested.
                        Logger.debug("json invalid");
                    }
                }
                callback.onResult(items);
            } else {
                Logger.debug("failure get item price/response=" + response);
                callback.onFailure();
            }
        } catch (Exception e){
            Logger.debug("failure get item price/" + e.getMessage());
            callback.onFailure();
        }
    }

    private int getResponseCodeFromBundle(Bundle b) {
        // Accepts any Number type for the code. If the key is absent, o is null and getClass
        // throws NullPointerException instead of this message.
        Object o = b.get("RESPONSE_CODE");
        if (o instanceof Number) {
            Number num = (Number) o;
            return num.intValue();
        }
        throw new RuntimeException("Unexpected type for bundle response code: " + o.getClass().getName());
    }

    public void buyProduct(final String productId, final IapCallback callback) {
        // Stored before posting, so onResult can find it once the buy activity returns.
        this.callback = callback;
        final AndroidLauncher context = AndroidLauncher.getMainActivity();
        // The checks and the intent launch run later on the launcher's handler, not on the calling
        // thread.
        context.handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.debug("start billing service check");
                    if (context.billingService == null) {
                        Logger.debug("billing service is null");
                        // Failure codes used here: 1 no service, 2 billing unsupported, 3 intent
                        // send failed, 4 remote error, 9999 anything else.
                        callback.onFailure(productId, 1);
                        return;
                    }

                    Logger.debug("start billing api ver check");
                    int res = context.billingService.isBillingSupported(3, BillingConfig.getPackage(rootStage), "inapp");
                    if (res != 0) {
                        Logger.debug("v3 failure");
                        callback.onFailure(productId, 2);
                        return;
                    }

                    Logger.debug("start billing");
                    // The developer payload is "buy=" plus the product ID. A bundle without
                    // BUY_INTENT leaves intent null, which ends in the catch-all with code 9999.
                    Bundle bundle = context.billingService.getBuyIntent(3, BillingConfig.getPackage(rootStage), productId, "inapp", "buy=" + productId);
                    PendingIntent intent = bundle.getParcelable("BUY_INTENT");
                    try
                    {
                        // Uses an empty fill-in Intent and zero flag masks.
                        context.startIntentSenderForResult(intent.getIntentSender(), BillingConfig.REQUEST_CODE, new Intent(), 0, 0, 0);
                    }
                    catch (IntentSender.SendIntentException e)
                    {
                        Logger.debug(e.getMessage());
                        callback.onFailure(productId, 3);
                    }
                }
                catch (RemoteException e)
                {
                    Logger.debug("failure:" + e.getMessage());
                    callback.onFailure(productId, 4);
                }
                catch (Exception e)
                {
                    Logger.debug("failure");
                    callback.onFailure(productId, 9999);
                }
            }
        });
    }

    /* 未消化の課金アイテムチェック */
    public void consumeAllProducts(IapCallback callback) {
        // Does nothing if the service is not bound. It pages through owned purchases with the
        // continuation token and runs each through the pipeline with isNotice false, so failures
        // are only logged.
        final AndroidLauncher context = AndroidLauncher.getMainActivity();
        Logger.debug("check all consume items");

        if (context.billingService == null) {
            return;
        }

        try {
            String continuationToken = null;
            boolean isShowDialog = false;
            do {
                Logger.debug("check consume items..");
                Bundle bundle = context.billingService.getPurchases(3, BillingConfig.getPackage(rootStage), "inapp", continuationToken);
                int response = getResponseCodeFromBundle(bundle);
                if (response != 0) {
                    Logger.debug("response code = " + response);
                    break;
                }

                ArrayList<String> itemList = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> sigList = bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                if (itemList == null) {
                    Logger.debug("inapp connect fail");
                    break;
                }

                int index = 0;
                for (String json : itemList) {
                    // Relies on the signature list being parallel to the data list, entry for
                    // entry.
                    String sign = sigList.get(index);

                    // Any exception, including one thrown from consume, ends the whole scan
                    // through the outer catch.
                    boolean isSuccess = verifyAndSendServerAndConsume(json, sign, false, callback);
                    if (isSuccess) {
                        isShowDialog = true;
                    }

                    index += 1;
                }

                // A null token means the last page has been read and ends the loop.
                continuationToken = bundle.getString("INAPP_CONTINUATION_TOKEN");
            } while (continuationToken != null);


            // isShowDialog is only used to log when no purchase was processed.
            if (!isShowDialog) {
                Logger.debug("consume item = 0");
            }
        }catch(Exception e)
        {
            Logger.debug("exception", e);
        }

        Logger.debug("check all consume items... end");
    }

    public boolean isProcessing(String productId) {
        // Pages through owned purchases and returns true on the first exact product ID match. It
        // returns false when there is no match, on a non-zero response, on a missing list, or on
        // any Throwable, including an unbound service.
        final AndroidLauncher context = AndroidLauncher.getMainActivity();
        String continuationToken = null;
        boolean result = false;
        try {
            do {
                Bundle bundle = context.billingService.getPurchases(3, BillingConfig.getPackage(rootStage), "inapp", continuationToken);
                int response = getResponseCodeFromBundle(bundle);
                if (response != 0) {
                    Logger.debug("BillingManager#isProcessing failed to get purchases. productId:"+productId);
                    break;
                }

                ArrayList<String> itemList = bundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                if (itemList == null) {
                    Logger.debug("BillingManager#isProcessing failed to get INAPP_PURCHASE_ITEM_LIST. productId:"+productId);
                    break;
                }

                for (String item : itemList) {
                    if (productId.equals(item)) {
                        Logger.debug("BillingManager#isProcessing found productId:"+productId+" in INAPP_PURCHASE_ITEM_LIST.");
                        return true;
                    }
                }

                continuationToken = bundle.getString("INAPP_CONTINUATION_TOKEN");
            } while (continuationToken != null);

        } catch (Throwable e) {
            Logger.debug("Failed to iterate purchases", e);
        }
        return result;
    }

    /**
     * Checked exception used only to abort the verify pipeline, optionally wrapping the underlying
     * cause.
     */
    private class BillingException extends Exception {
        private static final long serialVersionUID = 1L;
        public BillingException(){
            super();
        }
        public BillingException(Exception ex){
            super(ex);
        }
    }
}
