/*
 * Handles antispam broadcasts, but only after canContinue allows it. An incoming SMS is either
 * turned into an anti-theft command for CommandHandlerService or checked against the rule list and
 * aborted as spam. An incoming MMS wakes a shared background thread, ringing calls from blocked or
 * hidden numbers are silenced and ended, and blocked outgoing calls are cancelled. Init, boot and
 * run-services broadcasts start the MMS thread and load the filter once, guarded by static state,
 * and update broadcasts refresh the filter's rules or settings. Settings, audio and telephony
 * handles are fetched lazily per receiver instance, and call-log edits are serialized on a shared
 * lock.
 */
package com.quanorix.ems.antispam;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.telecom.TelecomManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.LogFile;
import com.quanorix.ems.activation.core.ActivationAwareReceiver;
import com.quanorix.ems.antitheft.core.CommandHandler;
import com.quanorix.ems.antitheft.core.SmsCommand;
import com.quanorix.ems.antitheft.services.CommandHandlerService;
import com.quanorix.ems.library.AppSettings;
import com.quanorix.ems.library.LogApiAntispam;
import com.quanorix.ems.library.LogApiCall;
import com.quanorix.ems.library.LogConstants;
import com.quanorix.ems.library.LogController;

public class AntispamIntentReceiver extends ActivationAwareReceiver {
// List of Intent.getAction() values

    public final static String ACTION_SMS_RECEIVED  = "android.provider.Telephony.SMS_RECEIVED";
    public final static String ACTION_MMS_RECEIVED  = "android.provider.Telephony.WAP_PUSH_RECEIVED";
    public final static String MMS_DATA_TYPE        = "application/vnd.wap.mms-message";

    /**
     * Static, so the one-time setup in the init branch of onReceive runs once across all receiver
     * instances.
     */
    static boolean              bInitialized     = false;
    /**
     * Lock shared by CleanupLogs and clearCallLog, so their call-log queries and deletions do not
     * interleave.
     */
    static Object               SyncObj         = new Object();
    /**
     * Null until an init broadcast has been handled. MMS broadcasts that arrive before that are
     * ignored.
     */
    static AntispamMmsThread    _AntispamThread  = null;

    /**
     * Filled lazily in onReceive. ProcessIncomming and CleanupLogs rely on onReceive having set it
     * first.
     */
    AudioManager                myAudioManager = null;
    /**
     * Also set in onReceive before any branch that reads it.
     */
    AppSettings                 mySettings = null;

    /**
     * Both telephony handles are fetched on first use in ProcessIncomming.
     */
    TelephonyManager            myTelephonyManager = null;
    TelecomManager              myTelephonyService = null;

    /**
     * Restores the ringer mode and both vibrate settings that were captured before a call was
     * blocked, then removes every call-log row whose number exactly equals addr. The audio restore
     * runs first and outside the try, so it happens even when the deletion fails. An
     * IllegalArgumentException from the string-URI delete falls back to clearCallLog; other
     * exceptions are only logged.
     */
    final void CleanupLogs(String addr, Context context, int oldRingerMode, int iOldVibrateSettingRinger, int iOldVibrateSettingNotifications) {
        LogController.getInstance().logEvent(2, LogConstants.FLOW, LogConstants.ANTISPAM, "AntispamIntentReceiver.CleanupLogs() += entering method ...");

        myAudioManager.setRingerMode(oldRingerMode);
        myAudioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, iOldVibrateSettingRinger);
        myAudioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, iOldVibrateSettingNotifications);

        try {
            synchronized(SyncObj) {
                Uri callLog = Uri.parse("content://call_log/calls");
                context.getContentResolver().cancelSync( callLog );
                context.getContentResolver().delete(callLog, "number=?", new String[] {addr});
                context.getContentResolver().cancelSync( callLog );
            }
        } catch ( IllegalArgumentException e ) {
            if (LogFile.logEnabled) e.printStackTrace();

            // The fallback uses the CallLog.Calls content URI instead of the parsed string URI.
            clearCallLog(addr, context);
        }
        catch ( Exception e ) {
            LogController.getInstance().logEvent(2, LogConstants.ERROR, LogConstants.ANTISPAM, "AntispamIntentReceiver.CleanupLogs() == Exception:message = " + e.getMessage());
        }

        LogController.getInstance().logEvent(2, LogConstants.FLOW, LogConstants.ANTISPAM, "AntispamIntentReceiver.CleanupLogs() -= leaving method ...");

    }


    /**
     * Reacts to phone-state broadcasts, and only the RINGING state can lead to action. The call is
     * blocked when the incoming-call rule list returns 1 for the caller's number, or when no
     * usable number is present and the AntispamBlockCLIR setting is on (its default is false).
     * Expects onReceive to have set mySettings, myAudioManager and AntispamFilter.rulesList. Every
     * exception is caught and logged.
     */
    private void ProcessIncomming(Context context, Intent intent)
    {
        int l;
        String _incommingNumber;

        LogApiCall logEntry = new LogApiCall();;

        LogController.getInstance().logEvent(2, LogConstants.FLOW, LogConstants.ANTISPAM, "AntispamIntentReceiver.ProcessIncomming() += entering method ...");

        if (myTelephonyManager == null) {
            myTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }

        try {
            if (myTelephonyService == null) {
                myTelephonyService = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            }

            if ((intent != null) && (intent.getExtras() != null)) {
                String _state = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
                _incommingNumber = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);

                LogController.getInstance().logEvent(2, LogConstants.DETAIL, LogConstants.ANTISPAM, "AntispamIntentReceiver.ProcessIncomming() == addr = " + _incommingNumber);
                LogController.getInstance().logEvent(2, LogConstants.DETAIL, LogConstants.ANTISPAM, "AntispamIntentReceiver.ProcessIncomming() == _state = " + _state);

                // Digits are collected only to decide whether the number is usable; the rule check
                // still gets the raw string. For example, "+1 555-0100" yields "15550100" and is
                // kept, while a value with no digit at all, such as "Private", is replaced by null
                // and treated as a hidden caller.
                String digits = "";
                if (_incommingNumber != null)
                {
                    for (l = 0; l < _incommingNumber.length(); l++)
                    {
                        if ((_incommingNumber.charAt(l) >= '0') && (_incommingNumber.charAt(l) <= '9'))
                            digits += _incommingNumber.charAt(l);
                    }
                }
                if (digits.length() == 0)
                    _incommingNumber = null;

                // Other states fall through to the exit log without touching the audio settings or
                // the call.
                if ((_state != null) && (_state.equals(TelephonyManager.EXTRA_STATE_RINGING)))
                {
                    LogController.getInstance().logEvent(2, LogConstants.DETAIL, LogConstants.ANTISPAM, "AntispamIntentReceiver.ProcessIncomming() == ( _state != null ) && ( _state.equals( TelephonyManager.EXTRA_STATE_RINGING )");

                    // incoming-call rule list (2), result 1 means block
                    if ( ( ( _incommingNumber != null) && ( AntispamFilter.rulesList.checkNumber(2, _incommingNumber) == 1 ) ) ||
                            ( (  _incommingNumber == null ) && ( mySettings.getBoolean( "AntispamBlockCLIR", false ) ) ) ){
                        LogController.getInstance()
                                .logEvent(2, LogConstants.DETAIL, LogConstants.ANTISPAM, "AntispamIntentReceiver.ProcessIncomming() == ( _incommingNumber != null ) && ( AntispamFilter._RulesList.AntispamRulesListCheck( AntispamRulesList.ANTISPAM_RULES_LIST_TYPE_IN_CALL, _incommingNumber ) == AntispamRulesList.ANTISPAM_RULES_LIST_BLOCK ) ) || ( ( _incommingNumber == null ) && ( mySettings.getBoolean( Settings.SETTINGS_KEY_ANTISPAM_BLOCK_CLIR, Settings.SETTINGS_DEFAULT_ANTISPAM_BLOCK_CLIR ) ) )");
                        int oldRingerMode;
                        int iOldVibrateSettingNotifications;
                        int iOldVibrateSettingRinger;

                        // The current ringer and vibrate values are saved before silencing so they
                        // can be put back later. They are passed to the cleanup thread below.
                        oldRingerMode = myAudioManager.getRingerMode();
                        iOldVibrateSettingRinger = myAudioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
                        iOldVibrateSettingNotifications = myAudioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION);

                        // Silencing first means the phone stops ringing and vibrating before the
                        // call is ended.
                        myAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                        myAudioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
                        myAudioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_OFF);

                        // Ends the ringing call through TelecomManager. If this throws, the catch
                        // below logs it and the cleanup thread is not started.
                        myTelephonyService.endCall();


                        // Runs on its own thread and receives the number and the saved audio
                        // values. CleanupLogs takes exactly these arguments to restore the audio
                        // settings and delete the number's call-log rows.
                        Thread myCleanupThread = new Thread(new LogCleanupSleeper(this, context, _incommingNumber, oldRingerMode, iOldVibrateSettingRinger, iOldVibrateSettingNotifications), "AntispamDelayThread");
                        myCleanupThread.start();

                        // Store call into logs
                        logEntry.iBlocked = LogApiCall.BLOCKED_YES;
                        // A blocked incoming call is logged with zero duration. For a hidden
                        // caller, the contact-name lookup receives null.
                        logEntry.iDuration = 0;
                        logEntry.iCallType = LogApiCall.CALL_TYPE_INCOMING;
                        logEntry.strPhoneNumber = AntispamFilter.rulesList.getContactName(_incommingNumber);

                        LogConstants.logCall(logEntry);
                    }
                }

                LogController.getInstance().logEvent(2, LogConstants.FLOW , LogConstants.ANTISPAM, "AntispamIntentReceiver.ProcessIncomming() -= leaving method ...");

            }
        } catch (Exception e) {
            LogController.getInstance().logEvent(2, LogConstants.ERROR, LogConstants.ANTISPAM, "AntispamIntentReceiver.ProcessIncomming() == an Exception was thrown");
            LogController.getInstance().logEvent(2, LogConstants.ERROR, LogConstants.ANTISPAM, "AntispamIntentReceiver.ProcessIncomming() == Exception:message = " + e.getMessage());
            LogController.getInstance().logEvent(2, LogConstants.ERROR, LogConstants.ANTISPAM, "AntispamIntentReceiver.ProcessIncomming() == Exception:stackTrace = " + LogController.stackTraceToString(e.getStackTrace()));
            Log.e("Ems", "-AntispamIntentReceiver ProcessIncomming catch");

            LogController.getInstance().logEvent(2, LogConstants.FLOW , LogConstants.ANTISPAM, "AntispamIntentReceiver.ProcessIncomming() -= leaving method ...");
        }
    }

    /**
     * Fallback cleanup. It finds the newest call-log row whose number equals addr (rows are
     * ordered by date, newest first), then deletes every row that carries that stored number; if
     * no row matches, nothing is deleted. String.valueOf turns a null addr into the text "null",
     * so a null number matches only rows holding that literal text. The cursor is closed on both
     * the normal path and the exception path.
     */
    private void clearCallLog(String addr, Context context)
    {
        Cursor localCursor = null;
        try {
            synchronized(SyncObj) {
                localCursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, "number=?", new String[] {String.valueOf(addr)}, "date DESC");
                context.getContentResolver().cancelSync( CallLog.Calls.CONTENT_URI );
                if (localCursor != null)
                {
                    int i = localCursor.getColumnIndex("number");
                    if (localCursor.moveToFirst())
                    {
                        String number = localCursor.getString(i);
                        context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, "number=?", new String[] {String.valueOf(number)});
                    }
                    localCursor.close();
                }
            }
        }
        catch (Exception ex)
        {
            if (LogFile.logEnabled) ex.printStackTrace();
            if (localCursor != null) localCursor.close();
        }
    }

    @Override
    public void onReceive( Context context, Intent intent) {
        if ( intent == null )
        {
            return;
        }

        if ( context == null )
        {
            return;
        }

        LogController.getInstance().logEvent(2, LogConstants.FLOW , LogConstants.ANTISPAM, "AntispamIntentReceiver.onReceive() += entering method...");

        if ( !canContinue(context) ) {
            return;
        }

        LogController.getInstance().logEvent(2, LogConstants.FLOW , LogConstants.ANTISPAM, "AntispamIntentReceiver.onReceive() == continuing because EMS is activated");

        if ( mySettings == null )
        {
            mySettings = ((EmsApplication)context.getApplicationContext()).getSettings();
        }

        if (myAudioManager == null)
        {
            myAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        }

        // Builds the filter lazily when no init broadcast has done so yet, so the SMS and call
        // branches do not find a null rules list.
        if ( AntispamFilter.rulesList == null )
        {
            LogController.getInstance().logEvent(2, LogConstants.DETAIL , LogConstants.ANTISPAM, "AntispamIntentReceiver.onReceive() == AntispamFilter._RulesList = null");

            AntispamFilter.initAntispamFilter( context.getContentResolver() , context  );
            AntispamFilter.rulesList.loadSettings();
            AntispamFilter.rulesList.loadRules();

        }

        String strAction = intent.getAction();

        if ( strAction == null )
        {
            LogController.getInstance().logEvent(2, LogConstants.DETAIL , LogConstants.ANTISPAM, "AntispamIntentReceiver.onReceive() == theIntent.getAction() = null");
            LogController.getInstance().logEvent(2, LogConstants.FLOW , LogConstants.ANTISPAM, "AntispamIntentReceiver.onReceive() -= leaving method ...");
            return;
        }

        /* SMS is received */
        if ( strAction.equals( ACTION_SMS_RECEIVED ) )
        {
            LogController.getInstance().logEvent(2, LogConstants.DETAIL , LogConstants.ANTISPAM, "AntispamIntentReceiver.onReceive() == strAction.equals( ACTION_SMS_RECEIVED ) = true");

            String addr;
            Object[] SMS_pdus;
            SmsMessage[] messages;

            Bundle _bundle = intent.getExtras();
            // Without extras, or without a pdus entry, there is no message to inspect, so the
            // method returns early.
            if ( _bundle == null )
            {
                LogController.getInstance().logEvent(2, LogConstants.DETAIL , LogConstants.ANTISPAM, "AntispamIntentReceiver.onReceive() == _bundle = null");
                LogController.getInstance().logEvent(2, LogConstants.FLOW , LogConstants.ANTISPAM, "AntispamIntentReceiver.onReceive() -= leaving method ...");
                return;
            }
            // Each entry of the pdus extra holds the raw bytes of one SMS part, and a long message
            // arrives as several parts.
            SMS_pdus = (Object[])_bundle.get("pdus");
            if ( SMS_pdus == null )
            {
                LogController.getInstance().logEvent(2, LogConstants.FLOW , LogConstants.ANTISPAM, "AntispamIntentReceiver.onReceive() -= leaving method...");
                return;
            }

            messages = new SmsMessage[SMS_pdus.length];
            for (int i = 0; i < messages.length; i++)
            {
                messages[i] = SmsMessage.createFromPdu( (byte[])SMS_pdus[i] );
            }

            SmsCommand SMSCommand = SmsCommand.Unknown;
            StringBuilder userComment = new StringBuilder();

            // The sender is taken from the first part only. The bodies of all parts are joined in
            // PDU order, so parts "Hel" and "lo" give "Hello".
            addr = messages[0].getDisplayOriginatingAddress();

            String _SMSMsgBody = messages[0].getDisplayMessageBody();
            for (int i = 1; i < messages.length; i++)
            {
                _SMSMsgBody += messages[i].getDisplayMessageBody();
            }
            // parseCommand gets the full body, the sender and an empty string. It may append text
            // to userComment, which is later forwarded to the service.
            SMSCommand = CommandHandler.parseCommand( _SMSMsgBody, addr, "", userComment, context );

            String commentStr = userComment.toString();

            // Both switches default to true when unset. With SMS commands off, Location, Lock and
            // Wipe are downgraded to Unknown; with reset commands off, ResetPwd is downgraded as
            // well. A downgraded message then goes through the spam check like any other SMS.
            boolean _enabledSMSCommands = mySettings.getBoolean( "SETTINGS_KEY_ANTITHEFT_ENABLE_SMS_CMD" , true );
            LogController.getInstance().logEvent(2, LogConstants.DETAIL , LogConstants.ANTISPAM, "AntispamIntentReceiver.onReceive() == _enabledSMSCommands = " + String.valueOf(_enabledSMSCommands));

            boolean _enabledSMSRstCommands = mySettings.getBoolean( "SETTINGS_KEY_ANTITHEFT_ENABLE_SMS_RST_CMD" , true );
            LogController.getInstance().logEvent(2, LogConstants.DETAIL , LogConstants.ANTISPAM, "AntispamIntentReceiver.onReceive() == _enabledSMSRstCommands = " + String.valueOf( _enabledSMSRstCommands ));

            if ( !_enabledSMSCommands ) {
                if ( ( SMSCommand == SmsCommand.Location ) || ( SMSCommand == SmsCommand.Lock ) || ( SMSCommand == SmsCommand.Wipe ) ) {
                    SMSCommand = SmsCommand.Unknown;
                }
            }

            if ( !_enabledSMSRstCommands ) {
                if ( SMSCommand == SmsCommand.ResetPwd ) {
                    SMSCommand = SmsCommand.Unknown;
                }
            }


            // A recognized command is handed to CommandHandlerService. The body extra carries the
            // command's name, not the message text.
            if ( SMSCommand != SmsCommand.Unknown )
            {

                LogController.getInstance().logEvent(2, LogConstants.DETAIL , LogConstants.ANTISPAM, "AntispamIntentReceiver.onReceive() == SMSCommand = " + SMSCommand.name());
                LogController.getInstance().logEvent(2, LogConstants.FLOW , LogConstants.ANTISPAM, "AntispamIntentReceiver.onReceive() -= starting SMS COMMAND SERVICE... leaving method");

                Intent intSMSCommand = new Intent( context, CommandHandlerService.class );

                intSMSCommand.putExtra( "SMS_BODY_COMMANDHANDLER" , SMSCommand.toString() );
                intSMSCommand.putExtra( "SMS_TELNUM_COMMANDHANDLER" , addr );
                intSMSCommand.putExtra( "SMS_COMMAND_COMMANDHANDLER" , "" );
                intSMSCommand.putExtra( "SMS_USER_COMMENT_COMMANDHANDLER" , commentStr );

                context.startService( intSMSCommand );

                //don't allow any other aplications hear the SMS
                abortBroadcast();

            }
            else
            {
                // Only messages that are not commands reach this check. A result of 1 from this
                // check marks the sender as spam: the message and its body are logged and the
                // broadcast is aborted. Any other result lets the SMS pass untouched.
                int ret = AntispamFilter.rulesList.checkNumber(0 , addr);

                if ( ret == 1 )
                {
                    AntispamFilter.logAntispamMessage(addr, _SMSMsgBody , LogApiAntispam.MESSAGE_TYPE_SMS , LogApiAntispam.SPAM_YES);

                    LogController.getInstance().logEvent(2, LogConstants.FLOW , LogConstants.ANTISPAM, "AntispamIntentReceiver.onReceive() -= Received SMS message is spam... leaving method");

                    //don't allow any other aplications hear the SMS
                    abortBroadcast();
                }
            }
        } else if ( strAction.equals( ACTION_MMS_RECEIVED ) ) {

            LogController.getInstance().logEvent(2, LogConstants.DETAIL , LogConstants.ANTISPAM, "AntispamIntentReceiver.onReceive() == strAction.equals( ACTION_MMS_RECEIVED ) = true");

            // MMS handling is left to the background thread: a bit is set in pendingFlags,
            // mmsDeleteRemaining is incremented, and the thread is woken. notify must be called
            // while holding the thread's monitor, which is why it sits inside the synchronized
            // block.
            if ( _AntispamThread != null )
            {
                _AntispamThread.pendingFlags |= 2;
                _AntispamThread.mmsDeleteRemaining++;
                synchronized(_AntispamThread)
                {
                    _AntispamThread.notify();
                }
            }
        } else if ( strAction.equals( "android.intent.action.PHONE_STATE" ) )
        {

            LogController.getInstance().logEvent(2, LogConstants.DETAIL , LogConstants.ANTISPAM, "AntispamIntentReceiver.onReceive() == strAction.equals( android.intent.action.PHONE_STATE ) = true");

            // Phone-state changes go to ProcessIncomming, which acts only on ringing.
            ProcessIncomming(context, intent);
        } else if ( strAction.equals( "android.intent.action.NEW_OUTGOING_CALL" ) )
        {

            LogController.getInstance().logEvent(2, LogConstants.DETAIL , LogConstants.ANTISPAM, "AntispamIntentReceiver.onReceive() == strAction.equals( android.intent.action.NEW_OUTGOING_CALL ) = true");

            String addr;

            LogApiCall logEntry = new LogApiCall();
            if ( intent != null )
            {
                Bundle bundle = intent.getExtras();
                if ( bundle != null )
                {
                    // EXTRA_PHONE_NUMBER holds the number being dialled.
                    addr = bundle.getString(Intent.EXTRA_PHONE_NUMBER);

                    LogController.getInstance().logEvent(2, LogConstants.DETAIL , LogConstants.ANTISPAM, "AntispamIntentReceiver.onReceive() == NEW_OUTGOING_CALL addr = " + addr);

                    try{
                        // A result of 1 from rule list 3 blocks the call: clearing the result data
                        // of this ordered broadcast cancels the outgoing call. Both allowed and
                        // blocked calls are logged as outgoing with zero duration.
                        if (AntispamFilter.rulesList.checkNumber(3 , addr) == 1 )
                        {

                            setResultData(null);

                            logEntry.iBlocked = LogApiCall.BLOCKED_YES;
                            logEntry.iDuration = 0;

                        }else
                        {
                            logEntry.iBlocked = LogApiCall.BLOCKED_NO;
                            logEntry.iDuration = 0;
                        }

                        logEntry.iCallType = LogApiCall.CALL_TYPE_OUTGOING;
                        logEntry.strPhoneNumber = AntispamFilter.rulesList.getContactName(addr);

                        LogConstants.logCall(logEntry);
                    } catch (Exception e) {
                        LogController.getInstance().logEvent(2, LogConstants.ERROR, LogConstants.ANTISPAM, "AntispamIntentReceiver.onReceive() == an Exception was thrown");
                        LogController.getInstance().logEvent(2, LogConstants.ERROR, LogConstants.ANTISPAM, "AntispamIntentReceiver.onReceive() == Exception:message = " + e.getMessage());
                        LogController.getInstance().logEvent(2, LogConstants.ERROR, LogConstants.ANTISPAM, "AntispamIntentReceiver.onReceive() == Exception:stackTrace = " + LogController.stackTraceToString(e.getStackTrace()));
                        Log.e("Ems", "-AntispamIntentReceiver NEW_OUTGOING_CALL catch");
                    }
                }
            }
        } else if ( strAction.equals( "BROADCAST_ANTISPAM_INIT") || strAction.equals("android.intent.action.BOOT_COMPLETED") || strAction.equals("BROADCAST_RUN_EMS_SERVICES")) {

            LogController.getInstance().logEvent(2, LogConstants.FLOW , LogConstants.ANTISPAM, "AntispamIntentReceiver.onReceive() == ANTISPAM_INIT");

            // The static flag makes this setup run once, even though three different actions lead
            // here. The thread's resolver and context are set before start so the thread sees
            // them. The filter is built with the same resolver, and the rules are loaded after the
            // thread has started.
            if ( !bInitialized ) {

                _AntispamThread = new AntispamMmsThread();
                _AntispamThread.contentResolver = context.getContentResolver();
                _AntispamThread.context = context;

                AntispamFilter.initAntispamFilter( _AntispamThread.contentResolver, context  );
                _AntispamThread.start();
                AntispamFilter.rulesList.loadSettings();
                AntispamFilter.rulesList.loadRules();

                bInitialized = true;

            }
        } else if ( strAction.equals( "BROADCAST_ANTISPAM_UPDATE_RULES_LIST" ) ) {

            // Each update broadcast calls one AntispamFilter method with the context; the receiver
            // itself keeps no rule data.
            LogController.getInstance().logEvent(2, LogConstants.FLOW , LogConstants.ANTISPAM, "AntispamIntentReceiver.onReceive() == BROADCAST_ANTISPAM_UPDATE_RULES_LIST");

            AntispamFilter.updateAntispamFilter(context);

        } else if ( strAction.equals( "BROADCAST_ANTISPAM_UPDATE_SETTINGS" ) ) {

            LogController.getInstance().logEvent(2, LogConstants.FLOW , LogConstants.ANTISPAM, "AntispamIntentReceiver.onReceive() == BROADCAST_ANTISPAM_UPDATE_SETTINGS");

            AntispamFilter.updateAntispamSettings(context);

        }

        LogController.getInstance().logEvent(2, LogConstants.FLOW , LogConstants.ANTISPAM, "AntispamIntentReceiver.onReceive() -= leaving method...");

    }
}
