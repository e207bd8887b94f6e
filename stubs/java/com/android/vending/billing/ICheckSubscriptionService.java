/*
 * Stand-in for the store app's subscription-check interface (an AIDL interface of the billing
 * service), written out as the binder interface that AIDL would give, for callers in this process.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ICheckSubscriptionService extends IInterface {

    void checkSubscription() throws RemoteException;

    abstract class Stub extends Binder implements ICheckSubscriptionService {
        private static final String DESCRIPTOR = "com.android.vending.billing.ICheckSubscriptionService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICheckSubscriptionService asInterface(IBinder obj) {
            // A binder from another process gives null here, where AIDL code returns a proxy.
            return obj == null ? null : (ICheckSubscriptionService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
