/*
 * Turns an SMS command delivered in an intent into a call on a chain of command handlers. onCreate
 * builds a dispatcher, a PhoneLocker without a SIM validator and the handler chain, then gives the
 * chain to the dispatcher. Every start path funnels into startUp, which reads the command enum,
 * sender, raw text and user text from the extras and hands them to the dispatcher.
 */
package com.quanorix.ems.antitheft.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.quanorix.ems.LogFile;
import com.quanorix.ems.antitheft.core.CommandHandler;
import com.quanorix.ems.antitheft.core.PhoneLocker;
import com.quanorix.ems.antitheft.core.LockController;
import com.quanorix.ems.antitheft.core.SmsCommand;
import com.quanorix.ems.antitheft.core.SmsCommandDispatcher;
import com.quanorix.ems.antitheft.core.SmsLocationHandler;
import com.quanorix.ems.antitheft.core.SmsLockHandler;
import com.quanorix.ems.antitheft.core.SmsResetPasswordHandler;
import com.quanorix.ems.antitheft.core.SmsUnknownHandler;
import com.quanorix.ems.antitheft.core.SmsWipeHandler;
import com.quanorix.ems.library.AntitheftListener;
import com.quanorix.ems.library.LogConstants;
import com.quanorix.ems.library.LogController;

public class CommandHandlerService extends IntentService {
	/**
	 * SMS_BODY carries the SmsCommand constant name, SMS_COMMAND the raw message text, SMS_ADDRESS
	 * the sender and SMS_USER_TEXT the user text. startUp maps these to oCMD, sRawBody, sAddress
	 * and sBody.
	 */
	public static final String SMS_COMMAND = "SMS_COMMAND_COMMANDHANDLER";
	public static final String SMS_ADDRESS = "SMS_TELNUM_COMMANDHANDLER";
	public static final String SMS_USER_TEXT = "SMS_USER_COMMENT_COMMANDHANDLER";
	public static final String SMS_BODY = "SMS_BODY_COMMANDHANDLER";
	private AntitheftListener mySMSHandler;
	private SmsResetPasswordHandler myResetPassSMSCmd;
	private SmsLockHandler myLockSMSCmd;
	private SmsWipeHandler myWipeSMSCmd;
	private SmsLocationHandler myLocationSMSCmd;
	private SmsUnknownHandler myUnknownSMSCmd;
	private LockController myPhoneLocker;

	/**
	 * local debug switch
	 */
	private static final boolean bLocDbgMsg = false;

	public CommandHandlerService() {
		super("CommandHandlerService");
	}

	/**
	 * Built from the tail backwards because each handler takes its successor: reset password, then
	 * lock, wipe, location, and finally the unknown handler. myPhoneLocker must already exist,
	 * since the lock handler receives it.
	 */
	private CommandHandler initSMSCommands() {
		myUnknownSMSCmd = new SmsUnknownHandler();
		myLocationSMSCmd = new SmsLocationHandler(myUnknownSMSCmd,
				this.getApplication());
		myWipeSMSCmd = new SmsWipeHandler(myLocationSMSCmd,
				this.getApplication());
		myLockSMSCmd = new SmsLockHandler(myWipeSMSCmd, myPhoneLocker,
				this.getApplication());
		myResetPassSMSCmd = new SmsResetPasswordHandler(myLockSMSCmd,
				this.getApplication());

		// the reset password handler heads the chain
		return myResetPassSMSCmd;

	}

	private void startUp(Intent intent) {
		String sAddress;
		String sBody;
		String sRawBody;
		SmsCommand oCMD = null;

		if (LogFile.logEnabled) {
			Log.d("Ems",
					"CommandHandlerService: startUp() just been called.");
		}
		if (intent == null) {
			return;
		}

		// An intent without the command extra is ignored.
		if (intent.getCharSequenceExtra(SMS_BODY) == null) {
			return;
		}

		// Enum.valueOf throws IllegalArgumentException unless the text exactly matches a
		// SmsCommand constant name. The other three extras must be present, because a missing one
		// throws NullPointerException on toString.
		oCMD = Enum
				.valueOf(SmsCommand.class, intent.getCharSequenceExtra(SMS_BODY)
						.toString());
		sAddress = intent.getCharSequenceExtra(SMS_ADDRESS).toString();
		sRawBody = intent.getCharSequenceExtra(SMS_COMMAND).toString();
		sBody = intent.getCharSequenceExtra(SMS_USER_TEXT).toString();

		if (oCMD != null) {
			LogController
					.getInstance()
					.logEvent(
							4,
							LogConstants.SOURCE_COMMANDS,
							LogConstants.TYPE_EVENT,
							"CommandHandlerService.startUp()+=OK");

			mySMSHandler.handleCommand(oCMD, sRawBody, sAddress,
					sBody);
		}
	}

	@Override
	public void onCreate() {
		try {
			super.onCreate();
			mySMSHandler = new SmsCommandDispatcher();

			// Created before initSMSCommands so that the lock handler gets a non-null locker. No
			// SIM validator is passed.
			myPhoneLocker = new PhoneLocker(this.getBaseContext(), null);

			mySMSHandler.setHandler(initSMSCommands());
			if (LogFile.logEnabled)
				Log.i("Ems", "CommandHandlerService: onCreate() just been called");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startUp(intent);
		// startUp runs here, on the main thread, whose looper the location listeners need; the
		// service then stops like any finished IntentService.
		stopSelf(startId);

		return START_NOT_STICKY;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// This override bypasses the IntentService queue, so startUp runs directly on the calling
		// thread.
		startUp(intent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Runs startUp on the IntentService worker thread for any intent queued there.
		startUp(intent);
	}
}
