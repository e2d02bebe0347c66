/*
 * Maps a cached license record to a LicenseStatus. The ActivationState is loaded lazily from a
 * file through the application context and initialised with the device code before any flag is
 * read. It is then kept in the state field, which getState, isTrialLicense and refresh all share.
 * refresh always reloads the record and then pushes the recomputed status to a listener.
 */
package com.quanorix.ems.activation.core;

import android.content.Context;

import com.quanorix.ems.BuildConfig;
import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.library.AppUtils;
import com.quanorix.ems.library.LogConstants;
import com.quanorix.ems.library.LogController;
import com.quanorix.ems.library.Native;

public class ActivationChecker {
    /**
     * Stays null until the first load succeeds; while it is null, each getState or isTrialLicense
     * call retries the file load.
     */
    protected ActivationState state = null;
    /**
     * Decides whether an expiry warning is due; getState consults it only for an active license
     * that will expire soon.
     */
    protected ExpireReminder expiryHelper = null;
    private final Context appContext;

    public ActivationChecker(EmsApplication context) {
        expiryHelper = new ExpireReminder(context);
        appContext = context;
    }

    public LicenseStatus getState() {
        LicenseStatus _state = LicenseStatus.NotActivated;
        LogController.getInstance().logEvent(32, LogConstants.TRACE, LogConstants.ACTIVATION,
                "ActivationChecker.getState() += entering method ...");
        try {
            // load cached status
            if (state == null) {
                state = ActivationState.loadFromFile(appContext);
            }

            if (state != null) {
                // make sure it is inited
                if (!state.isInited()) {
                    // The record must be initialised with the device code before isActive or the
                    // trial flag are read; a record that is already inited is not re-initialised
                    // here.
                    state.init(AppUtils.getDeviceCode(appContext, false));
                }
            }

            if (state == null) // failed to load from file
            {
                _state = LicenseStatus.NotActivated;
                LogController.getInstance().logEvent(32, LogConstants.INFO, LogConstants.ACTIVATION,
                        "ActivationChecker.getState() == _state = " + _state.name());
            } else if (state.isActive()) {
                // Both conditions are needed. A license near its expiry whose reminder is not due
                // still reports Active, so the warning status appears only when the reminder is
                // due.
                if (state.willExpireSoon() && expiryHelper.isReminderDue()) {
                    if (state.isTrialLicense()) {
                        _state = LicenseStatus.TrialWillExpire;
                        LogController.getInstance().logEvent(32, LogConstants.INFO, LogConstants.ACTIVATION,
                                "ActivationChecker.getState() == _state = " + _state.name());
                    } else {
                        _state = LicenseStatus.WillExpire;
                        LogController.getInstance().logEvent(32, LogConstants.INFO, LogConstants.ACTIVATION,
                                "ActivationChecker.getState() == _state = " + _state.name());
                    }
                } else {
                    _state = LicenseStatus.Active;
                    LogController.getInstance().logEvent(32, LogConstants.INFO, LogConstants.ACTIVATION,
                            "ActivationChecker.getState() == _state = " + _state.name());
                }
            } else if (state.isTrialLicense()) {
                _state = LicenseStatus.TrialExpired;
                LogController.getInstance().logEvent(32, LogConstants.INFO, LogConstants.ACTIVATION,
                        "ActivationChecker.getState() == _state = " + _state.name());
            } else {
                // An inactive, non-trial license counts as Expired only once the native layer is
                // initialised; before that it is reported as NotActivated.
                if (!Native.isInitialized) {
                    _state = LicenseStatus.NotActivated;
                    LogController.getInstance().logEvent(32, LogConstants.INFO, LogConstants.ACTIVATION,
                            "ActivationChecker.getState() == _state = " + _state.name());
                } else {
                    _state = LicenseStatus.Expired;
                    LogController.getInstance().logEvent(32, LogConstants.INFO, LogConstants.ACTIVATION,
                            "ActivationChecker.getState() == _state = " + _state.name());
                }
            }
            return _state;
        } catch (Exception e) {
            // On any exception the value assigned so far is returned, which is NotActivated if the
            // failure happened before a branch set it.
            return _state;
        } finally {
            LogController.getInstance().logEvent(32, LogConstants.TRACE, LogConstants.ACTIVATION,
                    "ActivationChecker.getState() -= leaving method ...");
        }
    }

    public void refresh(ActivationListener listener) {
        // Unlike the lazy path, this discards the cached record and always reloads and
        // re-initialises it, so file changes become visible.
        state = ActivationState.loadFromFile(appContext);

        if (state != null) {
            state.init(AppUtils.getDeviceCode(appContext, false));
        }
        if (listener != null)
            listener.update(getState());
    }

    /**
     * Uses the same lazy load and init as getState; returns false when no record could be loaded
     * or when the trial query throws.
     */
    public boolean isTrialLicense() {
        if (state == null) {
            state = ActivationState.loadFromFile(appContext);
        }

        if (state != null) {
            // make sure it is inited
            if (!state.isInited()) {
                state.init(AppUtils.getDeviceCode(appContext, false));
            }
        }

        try {
            return (state != null && state.isTrialLicense());
        } catch (Exception e) {
            if (BuildConfig.DEBUG)
                e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the cached record without loading it, so this is null before the first getState,
     * isTrialLicense or refresh call, or when the load failed.
     */
    public ActivationState getStateObj() {
        return state;
    }
}
