/*
 * Connects the game's purchase interface to the Android in-app billing service and to server-side
 * receipt validation. initInAppPurchaseAndroid binds the billing service and creates the
 * BillingManager once the connection arrives. The query, buy, consume and processing calls hand
 * off to that manager, which is held on the main activity. Each receipt is first stored in local
 * save data by saveReceipt. sendReceipt then posts it to a welcome-package or a standard endpoint,
 * chosen by product type. The local copy is deleted when the server accepts the receipt or reports
 * error code "1"; otherwise it stays queued for sendRemainingReceipts.
 */
package com.quatera.moo;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;
import com.badlogic.gdx.utils.Array;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quatera.common.billing.BillingManager;
import com.quatera.moo.api.ApiConstants;
import com.quatera.moo.api.campaign.model.BonusItem;
import com.quatera.moo.api.common.model.ErrorRes;
import com.quatera.moo.api.mailbox.model.Coupon;
import com.quatera.moo.api.purchase.PurchaseAndroid;
import com.quatera.moo.api.purchase.PurchaseAndroidWelcomePackage;
import com.quatera.moo.api.purchase.model.PurchaseAndroidReq;
import com.quatera.moo.api.purchase.model.PurchaseAndroidRes;
import com.quatera.moo.api.purchase.model.PurchaseAndroidWelcomePackageReq;
import com.quatera.moo.api.purchase.model.PurchaseWelcomePackageRes;
import com.quatera.moo.entity.Receipt;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.iap.IapCallback;
import com.quatera.moo.framework.iap.IapManager;
import com.quatera.moo.framework.iap.QueryCallback;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.logic.WelcomePackageManager;

import java.io.IOException;
import java.util.Arrays;

public class IapManagerImpl implements IapManager {

    /**
     * Source of game data, save manager, environment and connection manager for the billing and
     * receipt calls below.
     */
    private final RootStage rootStage;

    public IapManagerImpl(RootStage rootStage) {
        this.rootStage = rootStage;
    }

    /**
     * Empty here; calling it has no effect.
     */
    @Override
    public void initInAppPurchaseIOS() {

    }

    /**
     * Binding is asynchronous and the BillingManager is created only in onServiceConnected.
     * queryPriceStrings and buyProduct create the manager themselves if it is still missing.
     * checkPurchaseAndroid and isProcessing expect it to exist already.
     */
    @Override
    public void initInAppPurchaseAndroid() {
        AndroidLauncher context = AndroidLauncher.getMainActivity();

        // Kept on the activity, so the connection object outlives this method.
        context.serviceConn = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the binder is cleared; an existing BillingManager is kept.
                context.billingService = null;
                Logger.debug("service disconnect:" + name);
            }

            @Override
            public void onServiceConnected(ComponentName name,
                                           IBinder service) {
                // asInterface wraps the raw binder in the AIDL proxy for the billing service.
                context.billingService = IInAppBillingService.Stub
                        .asInterface(service);
                Logger.debug("service connect:" + name);
                // A manager that already exists, whether from an earlier connection or from
                // queryPriceStrings or buyProduct, is reused, so a reconnect does not replace it.
                if(context.billingManager != null) {
                    Logger.debug("setupBillingManager billingManager exits");
                    return;
                }
                if(context.billingService != null) {
                    Logger.debug("create billing manager");
                    // IapManagerImpl.this is the outer manager instance, not the anonymous
                    // ServiceConnection.
                    context.billingManager = new BillingManager(rootStage, IapManagerImpl.this);
                } else {
                    Logger.debug("setupBillingManager billingService is null");
                }
            }
        };
        // Pairing the action with setPackage makes this an explicit intent aimed only at the store
        // app's billing service; newer Android releases reject implicit service intents.
        Intent intent = new Intent(
                "com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // BIND_AUTO_CREATE starts the service if it is not already running.
        context.bindService(intent, context.serviceConn,
                Context.BIND_AUTO_CREATE);
        Logger.debug("serviceConn bind");
    }

    /**
     * Retries every stored receipt, and each outcome is only logged. Receipts that the server
     * accepts, or rejects with code "1", leave local data through the send paths.
     */
    @Override
    public void sendRemainingReceipts() {
        for(final Receipt r : rootStage.gameData.localSaveData.receipts) {
            sendReceipt(r, new IapCallback() {

                @Override
                public void onSuccess(String productId, Coupon coupon, BonusItem[] bonusItem) {
                    Logger.debug("Resend success id:" + productId + " value:" + coupon.value);
                }

                @Override
                public void onSuccessWelcomePackage(String productId, Coupon[] coupons) {
                    Logger.debug("Resend success id:" + productId + " " + Arrays.toString(coupons));
                }

                @Override
                public void onCancel() {
                    Logger.debug("Resend cancel");
                }

                @Override
                public void onFailure(String productId, int code) {
                    Logger.debug("Resend failed productId:" + productId + " code:" + code);
                }

                @Override
                public void onRecover() {
                    Logger.debug("Resend recover");
                }
            });
        }
    }

    /**
     * Posts every stored receipt and reports one overall result, running onSuccess or onFailure
     * through runGameThread. Only the callback for the last receipt in the list decides. On
     * success it runs onSuccess if the list is now empty and onFailure otherwise. Cancel, failure
     * and recover on the last receipt always run onFailure. Results for earlier receipts are only
     * logged.
     */
    @Override
    public void sendRemainingReceipts(final Runnable onSuccess, final Runnable onFailure) {
        // A null or empty list runs onSuccess straight away on the caller's thread, without
        // runGameThread.
        if(rootStage.gameData.localSaveData.receipts == null || rootStage.gameData.localSaveData.receipts.isEmpty()) {
            Logger.debug("未送信レシート無し");
            onSuccess.run();
            return ;
        }

        // Size is read once before sending. With 3 receipts, only the callback for i == 2 has
        // isLastReceipt set and can run onSuccess or onFailure.
        final int size = rootStage.gameData.localSaveData.receipts.size();
        for(int i=0;i<size;i++) {
            final Receipt r = rootStage.gameData.localSaveData.receipts.get(i);
            final boolean isLastReceipt = (i == size-1);
            sendReceipt(r, new IapCallback() {

                @Override
                public void onSuccess(String productId, Coupon coupon, BonusItem[] bonusItem) {
                    Logger.debug("Resend success id:" + productId + " value:" + coupon.value);
                    if(isLastReceipt) {
                        // The list contents decide, not this response alone. If an earlier receipt
                        // is still stored when this reply arrives, onFailure runs even though this
                        // send succeeded.
                        if(rootStage.gameData.localSaveData.receipts.isEmpty()) {
                            // The caller's runnables go through runGameThread instead of running
                            // on the thread that delivers this response.
                            rootStage.environment.runGameThread(new Runnable() {

                                @Override
                                public void run() {
                                    Logger.debug("レシート送信して空になった");
                                    onSuccess.run();
                                }
                            });
                        } else {
                            rootStage.environment.runGameThread(new Runnable() {

                                @Override
                                public void run() {
                                    Logger.debug("レシート送信したが、未だ残っている");
                                    onFailure.run();
                                }
                            });
                        }
                    }
                }

                @Override
                public void onSuccessWelcomePackage(String productId, Coupon[] coupons) {
                    Logger.debug("Resend success id:" + productId + " " + Arrays.toString(coupons));
                    if(isLastReceipt) {
                        if(rootStage.gameData.localSaveData.receipts.isEmpty()) {
                            rootStage.environment.runGameThread(new Runnable() {

                                @Override
                                public void run() {
                                    Logger.debug("レシート送信して空になった");
                                    onSuccess.run();
                                }
                            });
                        } else {
                            rootStage.environment.runGameThread(new Runnable() {

                                @Override
                                public void run() {
                                    Logger.debug("レシート送信したが、未だ残っている");
                                    onFailure.run();
                                }
                            });
                        }
                    }
                }

                // Any non-success result on the last receipt counts as overall failure, whatever
                // is left in the list.
                @Override
                public void onCancel() {
                    Logger.debug("Resend cancel");
                    if(isLastReceipt) {
                        rootStage.environment.runGameThread(new Runnable() {

                            @Override
                            public void run() {
                                onFailure.run();
                            }
                        });
                    }
                }

                @Override
                public void onFailure(String productId, int code) {
                    Logger.debug("Resend failed productId:" + productId + " code:" + code);
                    if(isLastReceipt) {
                        rootStage.environment.runGameThread(new Runnable() {

                            @Override
                            public void run() {
                                onFailure.run();
                            }
                        });
                    }
                }

                @Override
                public void onRecover() {
                    Logger.debug("Resend recover");
                    if(isLastReceipt) {
                        rootStage.environment.runGameThread(new Runnable() {

                            @Override
                            public void run() {
                                onFailure.run();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Creates the BillingManager if the service connection has not yet done so, then asks it for
     * the listed products; results arrive via callback.
     */
    @Override
    public void queryPriceStrings(Array<String> products, QueryCallback callback) {
        AndroidLauncher context = AndroidLauncher.getMainActivity();
        if(context.billingManager == null) {
            context.billingManager = new BillingManager(rootStage, this);
        }
        context.billingManager.queryAllProducts(products, callback);
    }

    /**
     * Always reports that payment is possible; no device or account check happens here.
     */
    @Override
    public boolean canMakePayment() {
        return true;
    }

    /**
     * Uses the same lazy creation as queryPriceStrings, so a purchase can start before
     * onServiceConnected fires.
     */
    @Override
    public void buyProduct(String productCode, IapCallback callback) {
        AndroidLauncher context = AndroidLauncher.getMainActivity();
        if(context.billingManager == null) {
            context.billingManager = new BillingManager(rootStage, this);
        }
        context.billingManager.buyProduct(productCode, callback);
    }

    /**
     * Consumes all products with a callback that ignores every outcome. Unlike buyProduct, this
     * does not create the manager.
     */
    @Override
    public void checkPurchaseAndroid() {
        AndroidLauncher context = AndroidLauncher.getMainActivity();
        context.billingManager.consumeAllProducts(new IapCallback() {
            @Override public void onSuccess(String productId, Coupon coupon, BonusItem[] bonusItem) {}
            @Override public void onSuccessWelcomePackage(String productId, Coupon[] coupons) {}
            @Override public void onFailure(String productId, int code) {}
            @Override public void onCancel() {}
            @Override public void onRecover() {}
        });
    }

    /**
     * Delegates to the manager, which must already have been created.
     */
    @Override
    public boolean isProcessing(String productId) {
        AndroidLauncher context = AndroidLauncher.getMainActivity();
        return context.billingManager.isProcessing(productId);
    }

    /**
     * Builds a type 0 receipt and appends it to local save data before any server call, so a
     * failed validation leaves it queued for sendRemainingReceipts. The add is synchronized on
     * this, the same monitor removeReceipt uses, so adds and removes through this instance do not
     * run at the same time.
     */
    public Receipt saveReceipt(String productId, String signature, String order) {
        Receipt receipt = new Receipt();
        receipt.type = 0;
        receipt.productId = productId;
        receipt.signature = signature;
        receipt.order = order;
        Logger.debug("Save this receipt to local");
        synchronized (this) {
            UserDataManager.addReceipt(rootStage.gameData, rootStage.saveDataManager, receipt);
        }
        return receipt;
    }

    /**
     * Routes by WelcomePackageManager type: welcome, limited1 and limited2 go to the
     * welcome-package endpoint, every other type to the standard one. Both paths report through
     * callback from their response handlers.
     */
    public void sendReceipt(final Receipt receipt, final IapCallback callback) {
        WelcomePackageManager.Type type = WelcomePackageManager.getType(rootStage.gameData, receipt.productId);
        switch(type) {
            case welcome:
            case limited1:
            case limited2:
                sendWelcomePackageReceipt(receipt, callback);
                break;
            default:
                sendRubyReceipt(receipt, callback);
                break;
        }
    }

    /**
     * The request carries user code, app version, signature and order; unlike the standard
     * request, it has no language field.
     */
    private void sendWelcomePackageReceipt(final Receipt receipt, final IapCallback callback) {
        final PurchaseAndroidWelcomePackageReq req = new PurchaseAndroidWelcomePackageReq();

        req.code = rootStage.gameData.coreData.code;
        req.clientVersion = rootStage.environment.getAppVersion();
        req.signature = receipt.signature;
        req.order = receipt.order;

        final String url = "https://api.example/c/purchase/welcome_package/android";
        // Each override calls super first, so the base request class still runs its own handling.
        final PurchaseAndroidWelcomePackage api = new PurchaseAndroidWelcomePackage(url, req, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(PurchaseWelcomePackageRes response) {
                super.onSuccess(response);
                Logger.debug("Receipt validation success");
                removeReceipt(receipt);
                // Builds one coupon per returned mail, in the same order: 3 mails give a 3-element
                // array, and an empty mails array gives an empty one.
                final Coupon[] coupons = new Coupon[response.mails.length];
                for(int i=0;i<response.mails.length;i++) {
                    coupons[i] = response.mails[i].coupon;
                }
                callback.onSuccessWelcomePackage(receipt.productId, coupons);
            }

            @Override
            public void onFailure(int status, byte[] responseBody) {
                super.onFailure(status, responseBody);

                String json = "";
                if (responseBody != null) {
                    json = new String(responseBody, ApiConstants.UTF8);
                }

                // If parsing fails, the error is only logged and errorRes keeps its freshly
                // constructed value.
                ObjectMapper mapper = new ObjectMapper();
                ErrorRes errorRes = new ErrorRes();
                try {
                    errorRes = mapper.readValue(json, ErrorRes.class);
                } catch (IOException e) {
                    Logger.debug("Json parse error. json[" + json + "]");
                }

                // Only server error code "1" deletes the local receipt; any other error keeps it
                // for a later retry. Either way the caller's onFailure receives code 4.
                if ("1".equals(errorRes.code)) {
                    Logger.debug("Invalid receipt. Remove this receipt from local");
                    removeReceipt(receipt);
                }
                callback.onFailure(receipt.productId, 4);
            }
        };
        rootStage.connectionManager.post(api);
    }

    /**
     * Standard validation path. It also sends the session language, and on success passes the
     * single mail's coupon plus the bonus items to callback.onSuccess.
     */
    public void sendRubyReceipt(final Receipt receipt, final IapCallback callback) {
        final PurchaseAndroidReq req = new PurchaseAndroidReq();

        req.code = rootStage.gameData.coreData.code;
        req.lang = rootStage.gameData.sessionData.lang;
        req.clientVersion = rootStage.environment.getAppVersion();
        req.signature = receipt.signature;
        req.order = receipt.order;

        final String url = "https://api.example/c/purchase/android";
        final PurchaseAndroid receiptApi = new PurchaseAndroid(url, req, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(PurchaseAndroidRes response) {
                super.onSuccess(response);
                Logger.debug("Receipt validation success");
                removeReceipt(receipt);
                callback.onSuccess(receipt.productId, response.mail.coupon, response.bonusItems);
            }

            @Override
            public void onFailure(int status, byte[] responseBody) {
                super.onFailure(status, responseBody);

                String json = "";
                if (responseBody != null) {
                    json = new String(responseBody, ApiConstants.UTF8);
                }

                ObjectMapper mapper = new ObjectMapper();
                ErrorRes errorRes = new ErrorRes();
                try {
                    errorRes = mapper.readValue(json, ErrorRes.class);
                } catch (IOException e) {
                    Logger.debug("Json parse error. json[" + json + "]");
                }

                // Same deletion rule as the welcome-package path; the failure code passed to the
                // caller here is 11.
                if ("1".equals(errorRes.code)) {
                    Logger.debug("Invalid receipt. Remove this receipt from local");
                    removeReceipt(receipt);
                }
                callback.onFailure(receipt.productId, 11);
            }
        };
        rootStage.connectionManager.post(receiptApi);
    }

    /**
     * Synchronized on this instance, the same monitor saveReceipt uses, so removals from response
     * handlers and additions from new purchases happen one at a time.
     */
    private synchronized void removeReceipt(final Receipt receipt) {
        UserDataManager.removeReceipt(rootStage.gameData, rootStage.saveDataManager, receipt);
    }
}
