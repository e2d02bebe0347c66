/*
 * Gives services one way to enter and leave the foreground across platform levels: onCreate looks
 * up startForeground and stopForeground by reflection and, if they are absent, falls back to
 * setForeground. The compat methods then call whichever was found. On the fallback path they also
 * post or cancel the notification through the NotificationManager. onCreate must run first, so
 * subclasses that override it need to call super.
 */
package com.quanorix.ems.library.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;

import java.lang.reflect.Method;

public abstract class ForegroundCompatService extends Service {
    private NotificationManager _nm;
    
    /**
     * At most one path is set: either the start/stop pair or, when their lookup fails,
     * setForeground.
     */
    private Method _setForeground;
    private Method _startForeground;
    private Method _stopForeground;
    /**
     * These argument arrays are reused across calls and refilled before each invocation.
     */
    private Object[] _setForegroundArgs = new Object[1];
    private Object[] _startForegroundArgs = new Object[2];
    private Object[] _stopForegroundArgs = new Object[1];
    
    private static final Class[] mSetForegroundSignature = new Class[] {
        boolean.class};
    private static final Class[] mStartForegroundSignature = new Class[] {
        int.class, Notification.class};
    private static final Class[] mStopForegroundSignature = new Class[] {
        boolean.class};
    
    /**
     * Any exception from the reflective call is swallowed, so a failed foreground change leaves no
     * trace.
     */
    void invokeMethod(Method method, Object[] args) {
        try {
            method.invoke(this, args);
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate() {
        _nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        try {
            _startForeground = getClass().getMethod("startForeground",
                    mStartForegroundSignature);
            _stopForeground = getClass().getMethod("stopForeground",
                    mStopForegroundSignature);
        } catch (NoSuchMethodException e) {
            _startForeground = _stopForeground = null;
            try {
                _setForeground = getClass().getMethod("setForeground",
                        mSetForegroundSignature);
            } catch (NoSuchMethodException e2) {
            }
        }
    }

    public void startForegroundCompat(int id, Notification notification) {
        if (_startForeground != null) {
            _startForegroundArgs[0] = Integer.valueOf(id);
            _startForegroundArgs[1] = notification;
            invokeMethod(_startForeground, _startForegroundArgs);
        } else {
            _nm.notify(id, notification);
            _setForegroundArgs[0] = Boolean.TRUE;
            invokeMethod(_setForeground, _setForegroundArgs);
        }
    }

    public void stopForegroundCompat(int id) {
        if (_stopForeground != null) {
            // Passing true asks stopForeground to remove the notification as well.
            _stopForegroundArgs[0] = Boolean.TRUE;
            invokeMethod(_stopForeground, _stopForegroundArgs);
        } else {
            // setForeground takes no notification, so the fallback path posts and cancels it by id itself.
            _nm.cancel(id);
            _setForegroundArgs[0] = Boolean.FALSE;
            invokeMethod(_setForeground, _setForegroundArgs);
        }
    }
}
