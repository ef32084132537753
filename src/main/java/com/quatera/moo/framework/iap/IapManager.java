package com.quatera.moo.framework.iap;

import com.badlogic.gdx.utils.Array;

/**
 * Platform purchase operations: separate iOS and Android setup, price queries answered through a
 * QueryCallback, buying a product with results sent to an IapCallback, and sending remaining
 * receipts, optionally with success and failure runnables.
 */
public interface IapManager {
	void initInAppPurchaseIOS();
	void initInAppPurchaseAndroid();

	boolean canMakePayment();
	void queryPriceStrings(Array<String> productIds, QueryCallback callback);
	boolean isProcessing(String productId);
	void buyProduct(String productId, IapCallback listener);
	void checkPurchaseAndroid();
	void sendRemainingReceipts(Runnable success, Runnable failed);
	void sendRemainingReceipts();
}
