// Stand-in for Android Market's billing interface com.android.vending.billing.IMarketBillingService
// (in-app billing v1), which the Market app's AIDL file would generate. Only the members the app's
// billing requests use. asInterface answers with MarketBillingStandIn (billing unavailable, so
// nothing is paid) for any binder that is not a local IMarketBillingService, as no Market app is
// present here.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMarketBillingService extends IInterface {

	Bundle sendBillingRequest(Bundle request) throws RemoteException;

	abstract class Stub extends Binder implements IMarketBillingService {
		static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IMarketBillingService asInterface(IBinder binder) {
			IInterface local = (binder != null) ? binder.queryLocalInterface(DESCRIPTOR) : null;
			if (local instanceof IMarketBillingService) {
				return (IMarketBillingService) local;
			}
			return new MarketBillingStandIn();
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
