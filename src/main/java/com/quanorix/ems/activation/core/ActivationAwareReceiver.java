package com.quanorix.ems.activation.core;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.quanorix.ems.EmsApplication;

/**
 * Receiver whose work is licensed: canContinue is true only in the licensed states.
 */
public abstract class ActivationAwareReceiver extends BroadcastReceiver {

    protected boolean canContinue(Context context) {
        LicenseStatus st = new ActivationChecker((EmsApplication) context.getApplicationContext()).getState();
        return st == LicenseStatus.Active
                || st == LicenseStatus.WillExpire
                || st == LicenseStatus.TrialWillExpire;
    }
}
