package com.quanorix.ems.library;

import android.content.Context;

import com.quanorix.ems.EmsApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Sends the reason chosen in the uninstall questionnaire to the support server, off the UI
 * thread. Once the server has taken it, SEND_UNINSTALL_FEEDBACK is set, so the questionnaire is
 * not asked again.
 */
public class FeedbackSender {
	static final String FEEDBACK_URL = "http://suppreq.vendor.example/uninstallfeedback/";

	private final Context myContext;

	public FeedbackSender(Context context) {
		myContext = context.getApplicationContext();
	}

	public void send(final String reason) {
		new Thread(new Runnable() {
			public void run() {
				post(reason);
			}
		}, "Ems-Thread-Feedback").start();
	}

	boolean post(String reason) {
		boolean sent = false;
		try {
			sent = new HttpPoster(FEEDBACK_URL).postAndCheck("reason=" + URLEncoder.encode(reason, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			LogController.getInstance().logEvent(256, LogConstants.LEVEL_ERROR, LogConstants.MODULE_MAIN, "FeedbackSender.post().catch+=" + e.getMessage());
		}
		if (sent) {
			((EmsApplication) myContext).getSettings().putBoolean("SEND_UNINSTALL_FEEDBACK", true);
		}
		LogController.getInstance().logEvent(128, LogConstants.LEVEL_INFO, LogConstants.MODULE_MAIN, "FeedbackSender.post().result+=" + sent);
		return sent;
	}
}
