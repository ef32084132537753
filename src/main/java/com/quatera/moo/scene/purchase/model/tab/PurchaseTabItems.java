/*
 * Builds one tab's item models from the IAP manager on each call.
 */
package com.quatera.moo.scene.purchase.model.tab;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.framework.iap.IapManager;

interface PurchaseTabItems {

    Array<PurchaseItemModel> setup(IapManager iapManager);
}
