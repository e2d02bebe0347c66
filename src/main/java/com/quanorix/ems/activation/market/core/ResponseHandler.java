package com.quanorix.ems.activation.market.core;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * This class contains the methods that handle responses from Android Market. This class
 * forwards the responses to a single registered {@link MarketPurchaseObserver}, if any.
 */
public class ResponseHandler {
	/**
	 * Only one observer is kept. Registering a new one replaces the old one, and a null value
	 * means responses are dropped.
	 */
	static MarketPurchaseObserver sPurchaseObserver;

	/**
	 * When false, which is its initial value, these log calls are skipped here and in
	 * ObserverPurchaseTask.
	 */
	static boolean sShowDbgMsgs = false;

	/**
	 * Forwards a buy page intent to the registered observer.
	 * 
	 * @param pendingIntent a PendingIntent that points to Android Market's
	 *            checkout page
	 * @param intent an Intent to use to start the PendingIntent
	 */
	public static void buyPageIntentResponse(PendingIntent pendingIntent, Intent intent){
		if(sShowDbgMsgs) Log.i("Ems", "+ResponseHandler buyPageIntentResponse");

		// Responses that arrive while no observer is registered are discarded, not queued.
		if(sPurchaseObserver != null){

			if(sShowDbgMsgs) Log.i("Ems", " ResponseHandler buyPageIntentResponse sPurchaseObserver");

			sPurchaseObserver.onBuyPageIntent(pendingIntent, intent);
		}

		if(sShowDbgMsgs) Log.i("Ems", "-ResponseHandler buyPageIntentResponse");
	}

	/**
	 * Forwards the response code for a requested transaction to the registered observer.
	 * 
	 * @param request the request that we received a response for
	 * @param responseCode the result from Android Market
	 */
	public static void responseCodeReceived(Context context, MarketPurchaseRequest request, MarketResponseCode responseCode){
		if(sShowDbgMsgs) Log.i("Ems", "+ResponseHandler responseCodeReceived");

		if(sPurchaseObserver != null){

			if(sShowDbgMsgs) Log.i("Ems", " ResponseHandler responseCodeReceived sPurchaseObserver" + " request=" + request + " responseCode=" + responseCode);

			sPurchaseObserver.onRequestPurchaseResponse(request, responseCode);
		}

		if(sShowDbgMsgs) Log.i("Ems", "-ResponseHandler responseCodeReceived");
	}

	/**
	 * Forwards a purchase state change to the registered observer on a new thread.
	 */
	public static void purchaseResponse(final Context context,	final MarketPurchaseState purchaseState,
			final String productId, final String orderId, final long purchaseTime, final String developerPayload){
		if(sShowDbgMsgs) Log.i("Ems", "+ResponseHandler purchaseResponse");

		// context and orderId are not passed on. A new thread is started for every call, and the
		// observer is looked up on that thread, not at call time.
		new Thread(new ObserverPurchaseTask(purchaseState, productId, purchaseTime, developerPayload)).start();

		if(sShowDbgMsgs) Log.i("Ems", "-ResponseHandler purchaseResponse");

	}

	/**
	 * Registers a {@link MarketPurchaseObserver} with the ResponseHandler. Its
	 * handlers are called when responses are received.
	 * 
	 * @param inputObserver
	 */
	public static synchronized void register(MarketPurchaseObserver inputObserver){
		if(sShowDbgMsgs) Log.i("Ems", "+-ResponseHandler register observer=" + inputObserver);
		// Synchronized on the class, the same lock ObserverPurchaseTask holds, so the observer
		// cannot be replaced in the middle of a delivery.
		sPurchaseObserver = inputObserver;
	}

	/**
	 * Forwards whether billing is supported to the registered observer.
	 * 
	 * @param supported True if in-app billing is supported.
	 */
	public static void checkBillingSupportedResponse(boolean supported){

		if(sShowDbgMsgs) Log.i("Ems", "+ResponseHandler checkBillingSupportedResponse");

		if(sPurchaseObserver != null){

			if(sShowDbgMsgs) Log.i("Ems", " ResponseHandler checkBillingSupportedResponse sPurchaseObserver");

			sPurchaseObserver.onBillingSupported(supported);
		}

		if(sShowDbgMsgs) Log.i("Ems", "-ResponseHandler checkBillingSupportedResponse");

	}

	/**
	 * Unregisters the current observer from the ResponseHandler.
	 * 
	 * @param inputObserver
	 */
	public static synchronized void unregister(MarketPurchaseObserver inputObserver){
		if(sShowDbgMsgs) Log.i("Ems", "+-ResponseHandler unregister");
		// Clears the observer whatever the argument is, even if a different observer is
		// registered.
		sPurchaseObserver = null;
	}

}
