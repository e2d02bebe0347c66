package com.quanorix.ems.activation.market.core;

import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;
import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.activation.core.ActivationManager;
import com.quanorix.ems.activation.core.ActivationRequest;
import com.quanorix.ems.activation.core.ActivationRequestFactory;
import com.quanorix.ems.library.AppSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * This class is the hub of all communication with Android Market. It binds to
 * MarketBillingService to send billing requests. It also handles Intents sent from
 * MarketBillingService, which contain information about changes in purchase state or
 * responses to previously made billing requests.
 * 
 * Pending requests are kept in a queue. Once the service is connected to
 * MarketBillingService, requests are pulled out of the queue and run one at a time.
 */

public class BillingService extends Service implements ServiceConnection {

    /**
     * Shared by every instance. Set when the connection to the billing service is made, and
     * cleared on disconnect or unbind.
     */
    static IMarketBillingService mService; // Interface to the Market Billing Service

    /**
     * Static, so one flag covers all instances. When true, new purchases go to the observer; when
     * false, they are activated directly from the signed data.
     */
    static boolean bIsActivityAlive = false;

    // Queue of pending billing requests
    static LinkedList mPendingRequests = new LinkedList();

    // Billing requests already sent, keyed by request id
    static HashMap mSentRequests = new HashMap();

    /**
     * When false, which is its initial value, none of the log calls in this class run.
     */
    boolean bLocDbgMsg = false;

    /**
     * Dialog dismissed when the service is unbound
     */
    Dialog dialog = null;

    /**
     * Notify ids of new purchases are held here for a later confirmation instead of being
     * confirmed at once. Each batch replaces the previous one.
     */
    public String[] Notif_notifyIds = null;
    /**
     * Start id that goes with Notif_notifyIds. It stays -1 until a new purchase has been recorded.
     */
    public int Notif_StartId = -1;

    ActivationManager myActivator = null;
    /**
     * Created at construction because onCreate passes it to the ActivationManager.
     */
    Handler LocHandler = new ServiceHandler(this);

    public BillingService() {
        if (bLocDbgMsg) Log.i("Ems", "+-BillingRequest BillingService");
    }

    /**
     * Returns false if the bind was refused or threw a SecurityException. Success only means a
     * connection is pending; mService is set later in onServiceConnected.
     */
    final boolean bindToMarketBillingService() {
        if (bLocDbgMsg) Log.i("Ems", "+BillingRequest bindToMarketBillingService");
        boolean bindResult = false;

        try {
            Intent intent = new Intent("com.android.vending.billing.MarketBillingService.BIND");
            intent.setPackage("com.android.vending");

            final boolean bindSucceeded = bindService(intent, this,
                    Context.BIND_AUTO_CREATE);

            if (bindSucceeded) {
                if (bLocDbgMsg) Log.i("Ems", " BillingRequest bindToMarketBillingService bindResult");
            }

            bindResult = bindSucceeded;

        } catch (SecurityException e) {
            if (bLocDbgMsg) Log.i("Ems", " BillingRequest bindToMarketBillingService catch");
        }

        if (bLocDbgMsg) Log.i("Ems", "-BillingRequest bindToMarketBillingService");
        return bindResult;
    }

    /**
     * Checks and marks in one step. It scans ORDER_ID_KEY0, ORDER_ID_KEY1, ... until it finds a
     * match or the first key with no value. On a miss it stores the id in that free key, so the
     * next call with the same id returns true. Example: keys 0 and 1 hold "A" and "B". Checking
     * "C" finds key 2 empty, saves "C" there and returns false. Keys are never removed here.
     */
    private boolean checkIfHandled(String strOrderId) {
        if (bLocDbgMsg) Log.i("Ems", "+BillingRequest checkIfHandled strOrderId=" + strOrderId);
        boolean bRet = false;
        final EmsApplication mApplication = (EmsApplication) getApplicationContext();
        AppSettings mSettings = mApplication.getSettings();

        boolean bStopTest = false;

        int iIdx = 0;

        // A null or empty order id returns false and is never stored, so it counts as new on every
        // call.
        if ((strOrderId != null) && (strOrderId.length() != 0)) {

            while (bStopTest == false) {

                String strKeyName = "ORDER_ID_KEY" + iIdx;
                String strSavedId = mSettings.getString(strKeyName);

                if (bLocDbgMsg) Log.i("Ems", "+BillingRequest checkIfHandled strKeyName=" + strKeyName + " strSavedId=" + strSavedId);

                if (strSavedId != null) {

                    if (strOrderId.compareTo(strSavedId) == 0) {
                        // saved id in key strKeyName equal to id to check
                        bRet = true;
                        bStopTest = true; // stop testing id
                    } else {
                        // id to check may be stored under one of the next keys
                        bRet = false;
                        bStopTest = false; // test id with next key
                    }

                } else {
                    // key strKeyName with value null
                    bRet = false;
                    bStopTest = true; // stop testing id
                }

                // Only reached at the first free key, after every stored id failed to match.
                if (bStopTest && bRet == false) {
                    // save id into the first free key
                    mSettings.putString(strKeyName, strOrderId);

                    if (bLocDbgMsg) Log.i("Ems",
                            "+BillingRequest checkIfHandled SAVE strKeyName=" + strKeyName + " strSavedId=" + strSavedId);

                    bStopTest = true; // stop testing id

                }

                iIdx++;
            }
        }

        if (bLocDbgMsg) Log.i("Ems", "-BillingRequest checkIfHandled strOrderId=" + strOrderId);
        return bRet;
    }

    /**
     * Passes a response code to the sent request with the given id and forgets that request.
     * 
     * @param request the id of the request
     * @param responseCode the server response code
     */
    private void checkResponseCode(long request, MarketResponseCode responseCode) {
        if (bLocDbgMsg) Log.i("Ems", "+BillingRequest checkResponseCode requestId=" + request +
                " responseCode=" + responseCode);

        // The long is boxed to Long, so the lookup only hits if the map is keyed by Long.
        BillingRequest marketBillRequest = (BillingRequest) mSentRequests.get(request);

        if (marketBillRequest != null) {

            if (bLocDbgMsg) Log.i("Ems", "-BillingRequest checkResponseCode request=" + marketBillRequest);

            marketBillRequest.onResponseCode(responseCode);
        }

        // Removed whether or not a request was found, so each request id gets at most one response
        // code.
        mSentRequests.remove(request);

        if (bLocDbgMsg) Log.i("Ems", "-BillingRequest checkResponseCode requestId=" + request +
                " responseCode=" + responseCode);
    }

    /**
     * Requests transaction information for the given notifications.
     * 
     * @param startId an identifier for the invocation instance of this service
     * @param notifyIds identifiers of the notifications to request information for
     * @return boolean indicating whether the request was successfully run
     */
    private boolean getPurchaseInformation(int startId, String[] notifyIds) {
        if (bLocDbgMsg) Log.i("Ems", "+-BillingRequest getPurchaseInformation startId=" + startId +
                " notifyIds=" + notifyIds);
        boolean bRet = new PurchaseInfoRequest(this, startId, notifyIds).runRequest();
        return bRet;
    }

    /**
     * Called when this service receives a purchase state changed intent. Each
     * purchase state intent has a signed data and its signature.
     * 
     * Notifications are collected in lists; those that are not purchases and
     * those of purchases already handled are confirmed at the end of processing,
     * those of new purchases are kept for a later confirmation.
     * 
     * @param startId an identifier for the invocation instance of this service
     */
    private void purchaseStateChanged(int startId, String signedData, String signature) {
        if (bLocDbgMsg) Log.i("Ems", "+BillingRequest purchaseStateChanged startId=" + startId +
                " signedData=" + signedData + " signature=" + signature);

        // A null result means the data could not be parsed. In that case nothing is forwarded or
        // confirmed.
        ArrayList<Purchase> purchases = SignedDataParser.parsePurchases(signedData, signature);

        if (purchases != null) {

            if (bLocDbgMsg) Log.i("Ems", " BillingRequest purchaseStateChanged purchases=" + purchases);
            ArrayList<String> notifyList = new ArrayList<String>();
            ArrayList<String> notifyListPurchased = new ArrayList<String>();

            ArrayList<String> notifyListPurchasedDone = new ArrayList<String>();

            for (Purchase vp : purchases) {

                if (bLocDbgMsg) Log.i("Ems", " BillingRequest purchaseStateChanged for vp="
                        + vp);

                // Entries without a notify id are skipped entirely. They are neither forwarded nor
                // confirmed.
                if (vp.notifyId != null) {

                    if (bLocDbgMsg) Log.i("Ems", " BillingRequest purchaseStateChanged for notifyList");

                    if (vp.purchaseState == MarketPurchaseState.PURCHASED) {

                        // This call also records the order id. A later delivery of the same order
                        // therefore lands in notifyListPurchasedDone and is only confirmed.
                        if (checkIfHandled(vp.orderId) == false) {

                            if (bLocDbgMsg) Log
                                    .i("Ems", " BillingRequest purchaseStateChanged for notifyList PURCHASED");

                            notifyListPurchased.add(vp.notifyId);

                            ((EmsApplication) getApplicationContext()).getSettings().putBoolean("DEXTER_TICKET_EXIST",
                                    true);

                            // The flag decides who acts on the new purchase. A live activity gets
                            // it through ResponseHandler; otherwise the service activates on its
                            // own.
                            if (bIsActivityAlive == true) {

                                if (bLocDbgMsg) Log.i("Ems",
                                        " BillingRequest purchaseStateChanged for notifyList PURCHASED bIsActivityAlive");

                                ResponseHandler.purchaseResponse(this, vp.purchaseState, vp.productId,
                                        vp.orderId, vp.purchaseTime, vp.developerPayload);

                            } else {

                                if (bLocDbgMsg) Log.i("Ems",
                                        " BillingRequest purchaseStateChanged for notifyList PURCHASED !bIsActivityAlive");

                                ActivationRequest myCurrentActivationRequest =
                                        ActivationRequestFactory.createRequest(getApplicationContext());

                                myCurrentActivationRequest.setMarketActivation(signedData, signature);
                                ((EmsApplication) getApplicationContext()).getSettings().putInt("TYPE_ACTIVATION", 6);

                                // myActivator is created in onCreate, so this relies on onCreate
                                // having run first.
                                myActivator.activate(6, myCurrentActivationRequest);
                            }
                        } else {
                            notifyListPurchasedDone.add(vp.notifyId);
                            continue;
                        }

                    } else {

                        if (bLocDbgMsg) Log.i("Ems",
                                " BillingRequest purchaseStateChanged for notifyList else PURCHASED");

                        // Purchases that are not in the PURCHASED state are confirmed straight
                        // away and also forwarded.
                        notifyList.add(vp.notifyId);

                        ResponseHandler.purchaseResponse(this, vp.purchaseState, vp.productId, vp.orderId,
                                vp.purchaseTime, vp.developerPayload);

                    }

                }
            }

            if (!notifyList.isEmpty()) {
                String[] notifyIds = notifyList.toArray(new String[notifyList.size()]);

                if (bLocDbgMsg) Log.i("Ems",
                        " BillingRequest purchaseStateChanged !notifyList notifyIds=" + notifyIds);

                confirmNotifications(startId, notifyIds);
            }

            if (!notifyListPurchasedDone.isEmpty()) {
                String[] notifyIds = notifyListPurchasedDone
                        .toArray(new String[notifyListPurchasedDone.size()]);

                if (bLocDbgMsg) Log.i("Ems",
                        " BillingRequest purchaseStateChanged !notifyListPurchasedDone notifyListPurchasedDone="
                                + notifyListPurchasedDone);

                confirmNotifications(startId, notifyIds);
            }

            // New purchases are deliberately left unconfirmed here. Their ids wait for the
            // DEXTER_CONFIRM_NOTIFICATION command.
            if (!notifyListPurchased.isEmpty()) {
                String[] notifyIds = notifyListPurchased.toArray(new String[notifyListPurchased.size()]);

                if (bLocDbgMsg) Log.i("Ems",
                        " BillingRequest purchaseStateChanged !notifyListPurchased notifyListPurchased="
                                + notifyListPurchased);

                // Overwrites any earlier batch that has not been confirmed yet.
                Notif_notifyIds = notifyIds;
                Notif_StartId = startId;
            }
        }

        if (bLocDbgMsg) Log.i("Ems", "-BillingRequest purchaseStateChanged startId=" + startId +
                " signedData=" + signedData + " signature=" + signature);
    }

    /**
     * Runs any pending requests that are waiting for a connection to the
     * service to be established.
     */
    private void runPendingRequests() {
        if (bLocDbgMsg) Log.i("Ems", "+BillingRequest runPendingRequests");

        int maxStartId = -1;
        for (;;) {
            // The request is peeked, not polled. It leaves the queue only after it has actually
            // run, so a failed run keeps it for the next connection.
            BillingRequest request = (BillingRequest) mPendingRequests.peek();
            // Run until there are no more requests in the queue.
            if (request == null) {
                break;
            }

            if (bLocDbgMsg) Log.i("Ems", " BillingRequest runPendingRequests while");

            if (request.runIfConnected()) {

                if (bLocDbgMsg) Log.i("Ems", " BillingRequest runPendingRequests request");

                // Remove the request
                mPendingRequests.remove();
                // Tracks the highest start id among the requests that ran, so the service stops
                // only once for all of them.
                if (maxStartId < request.getStartId()) {
                    if (bLocDbgMsg) Log.i("Ems", " BillingRequest runPendingRequests maxStartId=" +
                            maxStartId);

                    maxStartId = request.getStartId();

                    if (bLocDbgMsg) Log.i("Ems", " BillingRequest runPendingRequests maxStartId=" +
                            maxStartId);
                }
            } else {
                // The request could not be run yet. Keep it in the queue
                // and attempt to bind to MarketBillingService.

                bindToMarketBillingService();

                if (bLocDbgMsg) Log.i("Ems",
                        "-BillingRequest runPendingRequests bindToMarketBillingService");

                // Stops here and leaves the rest of the queue. onServiceConnected calls this
                // method again once the bind completes.
                return;
            }
        }
        // A value of -1 means no request ran, so the service is not stopped.
        if (maxStartId >= 0) {

            if (bLocDbgMsg) Log.i("Ems",
                    " BillingRequest runPendingRequests maxStartId >= 0 =" + maxStartId);

            // There are no more requests in the queue, so stop ourself.
            stopSelf(maxStartId);
        }

        if (bLocDbgMsg) Log.i("Ems", "-BillingRequest runPendingRequests");
    }

    public void SetActivityAlive(boolean bAlive) {
        bIsActivityAlive = bAlive;
        if (bLocDbgMsg) Log.i("Ems", "+-BillingRequest SetActivityAlive bIsActivityAlive=" +
                bIsActivityAlive);
    }

    /**
     * Check if billing is supported.
     * 
     * @return boolean indicating whether the request was successfully run
     */
    public boolean checkBillingSupported() {
        if (bLocDbgMsg) Log.i("Ems", "+-BillingRequest checkBillingSupported");
        boolean bRet = new BillingSupportedRequest(this).runRequest();
        return bRet;
    }

    /**
     * Confirms receipt of a purchase state change. Each {@code notifyId} is
     * an opaque identifier that came from the server.
     * 
     * @param startId an identifier for the invocation instance of this service
     * @param notifyIds a list of opaque identifiers identifying items whose
     *        purchase state has been updated
     * @return boolean indicating whether the request was successfully run
     */
    public boolean confirmNotifications(int startId, String[] notifyIds) {
        if (bLocDbgMsg) Log.i("Ems", "+-BillingRequest confirmNotifications startId=" + startId +
                " notifyIds=" + notifyIds);
        boolean bRet = new NotificationConfirmRequest(this, startId, notifyIds).runRequest();
        return bRet;
    }

    /**
     * Handles a command sent to the service using {@link #onStart(Intent, int)}.
     * 
     * @param intent the intent containing the command
     * @param startId an identifier for the invocation instance of this service
     */
    public void handleCommand(Intent intent, int startId) {
        if (bLocDbgMsg) Log.i("Ems", "+BillingRequest handleCommand");
        // A null intent or an intent with no action is ignored.
        if (intent == null || intent.getAction() == null) {
            if (bLocDbgMsg) Log.i("Ems", "-BillingRequest handleCommand");
            return;
        }

        String action = intent.getAction();

        if (bLocDbgMsg) Log.i("Ems", " BillingRequest handleCommand action=" + action +
                " startId=" + startId);

        if ("com.quanorix.ems.market.CONFIRM_NOTIFICATION".equals(action)) {
            // If the extra is missing, null is passed on as the id array.
            String[] notifyIds = intent.getStringArrayExtra("notification_id");

            if (bLocDbgMsg) Log.i("Ems", " BillingRequest handleCommand notifyIds=" + notifyIds);

            confirmNotifications(startId, notifyIds);
        } else if ("com.quanorix.ems.market.GET_PURCHASE_INFORMATION".equals(action)) {
            String notifyId = intent.getStringExtra("notification_id");

            if (bLocDbgMsg) Log.i("Ems", " BillingRequest handleCommand notifyId=" + notifyId);

            getPurchaseInformation(startId, new String[] { notifyId });
        } else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
            String signedData = intent.getStringExtra("inapp_signed_data");
            String signature = intent.getStringExtra("inapp_signature");

            // The raw signed data and signature are stored before parsing, so they stay available
            // even if parsing returns null.
            AppSettings mSettings = ((EmsApplication) getApplication()).getSettings();

            mSettings.putString("signed_Data", signedData);
            mSettings.putString("signature", signature);

            if (bLocDbgMsg) Log.i("Ems", " BillingRequest handleCommand signedData=" +
                    signedData + " signature=" + signature);

            purchaseStateChanged(startId, signedData, signature);
        } else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
            // A missing request id becomes -1, which matches no sent request. A missing response
            // code becomes RESULT_ERROR.
            long request = intent.getLongExtra("request_id", -1L);
            int responseCodeIndex = intent.getIntExtra("response_code",
                    MarketResponseCode.RESULT_ERROR.ordinal());

            MarketResponseCode responseCode = MarketResponseCode.fromOrdinal(responseCodeIndex);
            checkResponseCode(request, responseCode);
        } else if ("com.quanorix.ems.market.DEXTER_CONFIRM_NOTIFICATION".equals(action)) {
            if (bLocDbgMsg) Log.i("Ems", " BillingRequest handleCommand Notif_notifyIds=" +
                    Notif_notifyIds);
            // This is an instance field. It is null unless purchaseStateChanged recorded new
            // purchases on this same instance.
            confirmNotifications(startId, Notif_notifyIds);
        }

        if (bLocDbgMsg) Log.i("Ems", "-BillingRequest handleCommand");

    }

    @Override
    public IBinder onBind(Intent arg0) {
        if (bLocDbgMsg) Log.i("Ems", "+-BillingRequest onBind");
        // Returns null, so clients cannot bind to this service. Commands arrive only as start
        // intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (bLocDbgMsg) Log.i("Ems", "+-BillingRequest onCreate");

        myActivator = new ActivationManager(LocHandler, this);
    }

    /**
     * This is called when the service successfully connects to
     * MarketBillingService as the result of a previous call to
     * bindToMarketBillingService.
     * The {@link IMarketBillingService} object representing the service
     * connection is created and any requests that are waiting in the queue
     * are run.
     * 
     * @see android.content.ServiceConnection#onServiceConnected(ComponentName,
     *      IBinder)
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {

        if (bLocDbgMsg) Log.i("Ems", "+BillingRequest onServiceConnected");

        mService = IMarketBillingService.Stub.asInterface(service);

        // The queue is drained only once the connection exists.
        runPendingRequests();

        if (bLocDbgMsg) Log.i("Ems", "-BillingRequest onServiceConnected");
    }

    /**
     * This is called when the service disconnects from MarketBillingService.
     * 
     * @see android.content.ServiceConnection#onServiceDisconnected(ComponentName)
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {

        if (bLocDbgMsg) Log.i("Ems", "+-BillingRequest onServiceDisconnected");

        // onServiceConnected sets it again if the connection is restored.
        mService = null;
    }

    @Override
    public void onStart(Intent intent, int startId) {

        if (bLocDbgMsg) Log.i("Ems", "+BillingRequest onStart");

        handleCommand(intent, startId);

        if (bLocDbgMsg) Log.i("Ems", "-BillingRequest onStart");

    }

    /**
     * Requests the purchase of the product with the given id.
     * 
     * @param productId An identifier for the product that is being requested
     * @return boolean indicating whether the request was successfully run
     */
    public boolean requestPurchase(String productId) {
        if (bLocDbgMsg) Log.i("Ems", "+-BillingRequest requestPurchase productId=" + productId);
        boolean bRet = new MarketPurchaseRequest(this, productId).runRequest();
        return bRet;
    }

    /**
     * Attaches the given context as the base context of this service.
     */
    public void setContext(Context ctx) {
        // A context wrapper accepts only one base context, so this can succeed once per object. It
        // also must come before any call that needs a context.
        attachBaseContext(ctx);
        if (bLocDbgMsg) Log.i("Ems", "+-BillingRequest setContext");
    }

    /**
     * Releases the connection to MarketBillingService and dismisses the dialog,
     * if any.
     */
    public void unbind() {
        if (bLocDbgMsg) Log.i("Ems", "+BillingRequest unbind");
        try {

            // Throws IllegalArgumentException when not bound. In that case mService is not cleared
            // and the dialog is not dismissed.
            unbindService(this);

            mService = null;

            if (dialog != null) {

                if (bLocDbgMsg) Log.i("Ems", " BillingRequest unbind dialog");
                dialog.dismiss();
                dialog = null;
            }
        } catch (IllegalArgumentException e) {
            if (bLocDbgMsg) Log.i("Ems", " BillingRequest unbind catch");
        }
        if (bLocDbgMsg) Log.i("Ems", "-BillingRequest unbind");
    }

}
