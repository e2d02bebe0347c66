/*
 * Carries one purchase state change, which ResponseHandler.purchaseResponse runs on a new thread,
 * to whatever observer is registered when the thread runs.
 */
package com.quanorix.ems.activation.market.core;

import android.util.Log;

/**
 * Forwards a purchase state change to the observer registered with {@link ResponseHandler}.
 */
final class ObserverPurchaseTask implements Runnable{
	final MarketPurchaseState purchaseState;
	final String productId;
	final long purchaseTime;
	final String developerPayload;

	ObserverPurchaseTask(MarketPurchaseState purchaseState, String productId, long purchaseTime, String developerPayload){
		this.purchaseState = purchaseState;
		this.productId = productId;
		this.purchaseTime = purchaseTime;
		this.developerPayload = developerPayload;
	}

	@Override
	public void run(){
		// Holds the lock that static synchronized register and unregister use, so the observer
		// cannot change between check and call.
		synchronized(ResponseHandler.class){
			// With none registered, the change is dropped.
			if(ResponseHandler.sPurchaseObserver != null){

				if(ResponseHandler.sShowDbgMsgs) Log.i("Ems", " ResponseHandler purchaseResponse sPurchaseObserver" +
						" purchaseState=" + purchaseState +
						" productId=" + productId +
						" purchaseTime= " + purchaseTime +
						" developerPayload=" + developerPayload
				);

				ResponseHandler.sPurchaseObserver.postPurchaseStateChange(purchaseState, productId, purchaseTime, developerPayload);
			}
		}
	}
}
