// Stand-in for the AIDL-generated interface of the app store's in-app billing service
// (billing API version 3), with a Stub for a service in the same process.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {
   int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

   Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
         throws RemoteException;

   Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
         String developerPayload) throws RemoteException;

   Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
         throws RemoteException;

   int consumePurchase(int apiVersion, String packageName, String purchaseToken)
         throws RemoteException;

   /** Base of a service implementation, bound as a local binder. */
   public static abstract class Stub extends Binder implements IInAppBillingService {
      /**
       * No onTransact override, unlike AIDL-generated stubs, so calls arriving through a remote
       * transaction reach none of these methods.
       */
      public static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

      public Stub() {
         attachInterface(this, DESCRIPTOR);
      }

      /** The service behind a binder. The store runs in the same process here, so only a
       *  local binder is understood; no proxy for other processes (null then). */
      public static IInAppBillingService asInterface(IBinder obj) {
         if (obj == null) {
            return null;
         }
         IInterface local = obj.queryLocalInterface(DESCRIPTOR);
         if (local instanceof IInAppBillingService) {
            return (IInAppBillingService) local;
         }
         return null;
      }

      @Override
      public IBinder asBinder() {
         return this;
      }
   }
}
