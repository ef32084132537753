/*
 * Stand-in for the Play Store in-app billing v3 AIDL interface (com.android.vending.billing,
 * generated from IInAppBillingService.aidl; not served by any registry): the five calls the app
 * makes, and Stub.asInterface, which only finds a billing service living in this process (there is
 * no Play Store to proxy to). The stand-in store is InAppBillingService.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    /**
     * This Stub has no onTransact, unlike the AIDL-generated one, so its calls reach it only
     * in-process through asInterface.
     */
    abstract class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            final IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return (iin instanceof IInAppBillingService) ? (IInAppBillingService) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
