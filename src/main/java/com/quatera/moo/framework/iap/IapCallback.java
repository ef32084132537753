/*
 * Callbacks for the outcome of a purchase: success with a transaction id and coupons or bonus
 * items, failure with a status code, cancellation, or recovery.
 */
package com.quatera.moo.framework.iap;

import com.quatera.moo.api.campaign.model.BonusItem;
import com.quatera.moo.api.mailbox.model.Coupon;

public interface IapCallback {
	/** 課金成功 */
	void onSuccessWelcomePackage(String transactionId, Coupon[] coupons);
	void onSuccess(String transactionId, Coupon coupon, BonusItem[] bonusItems);
	void onFailure(String transactionId, int status);
	void onCancel();

	/** リカバリー成功 */
	void onRecover();
}
