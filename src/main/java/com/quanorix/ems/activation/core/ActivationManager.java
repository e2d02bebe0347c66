package com.quanorix.ems.activation.core;

import android.content.Context;
import android.os.Handler;

import com.quanorix.ems.library.AppUtils;
import com.quanorix.ems.library.LogConstants;
import com.quanorix.ems.library.LogController;

import java.io.IOException;

/**
 * Sends activation requests to the licence server and saves the licence the server grants. The
 * result is 0 for a grant, 500 when the server cannot be reached, otherwise the server's code.
 * activate and activateWithCredentials answer on a worker thread as Message.what on the result
 * handler; performActivation answers directly.
 */
public class ActivationManager {
    private Handler myHandler;
    private final Context myContext;
    private int myKeyType = -1;

    public ActivationManager(Handler handler, Context context) {
        myHandler = handler;
        myContext = context;
    }

    public void setResultHandler(Handler handler) {
        myHandler = handler;
    }

    /**
     * Request type of the last request.
     */
    public int getKeyType() {
        return myKeyType;
    }

    public void activate(final int type, final ActivationRequest request) {
        myKeyType = type;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int result = performActivation(type, request);
                if (myHandler != null) {
                    myHandler.sendEmptyMessage(result);
                }
            }
        }, "Ems-Thread-Activation").start();
    }

    /**
     * Sends a request carrying the licence user name and password.
     */
    public void activateWithCredentials(int type, ActivationRequest request) {
        activate(type, request);
    }

    public int performActivation(int type, ActivationRequest request) {
        myKeyType = type;
        String xml = new RegisteringRequestBuilder(type, request).toXml();
        RegistrationClient client = new RegistrationClient();
        int result = client.send(xml);
        LogController.getInstance().logEvent(32, LogConstants.INFO, LogConstants.ACTIVATION,
                "ActivationManager.performActivation() == type = " + type + " result = " + result);
        if (result == 0) {
            try {
                ActivationState.saveToFile(myContext, AppUtils.getDeviceCode(myContext, false), client.getAnswer());
            } catch (IOException e) {
                LogController.getInstance().logEvent(32, LogConstants.ERROR, LogConstants.ACTIVATION,
                        "ActivationManager.performActivation() == licence not saved: " + e.getMessage());
                result = 504;
            }
        }
        return result;
    }
}
