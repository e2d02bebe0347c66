/*
 * Tests the app's support requests end to end against a local SupportServer that records what it
 * receives. startServer starts the server and points the standard Java HTTP proxy properties at it
 * before the app starts, so the app's HTTP requests that honour those properties reach it;
 * stopServer undoes both. fillForm fills the feedback form as a user would, and choose opens a
 * RightSpinner's dialog and taps a row. waitFor polls while draining the main looper until the
 * background send has finished. The tests then check the recorded paths and bodies, toasts,
 * dialogs and stored flags.
 */
package com.quanorix.ems.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.FreshApp;
import com.quanorix.ems.R;
import com.quanorix.ems.library.ProtectionModule;
import com.quanorix.ems.library.gui.PasswordGuardDialog;
import com.quanorix.ems.library.gui.RightSpinner;
import com.quanorix.ems.password.PasswordTabActivity;
import com.quanorix.ems.stubs.SupportServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The support requests (feedback form, password request, uninstall reason) against the support-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
	/**
	 * Collects the requests it receives; the tests read them through getPosts, by index.
	 */
	SupportServer server;
	EmsApplication app;

	@Before
	public void startServer() throws Exception {
		// Port 0 is handed to the constructor, and the port actually in use is read back with
		// getPort once the server has started.
		server = new SupportServer(0, null);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		app = FreshApp.start();
	}

	@After
	public void stopServer() {
		// The properties are cleared so that the proxy cannot leak into other tests running in the
		// same JVM.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop();
	}

	/**
	 * Polls up to 100 times, 100 ms apart, which is about 10 seconds in all; each round idles the
	 * main looper so that results posted by the background send get applied.
	 */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The last check runs outside the loop, so a timeout fails the test instead of passing
		// silently.
		assertTrue(done.call());
	}

	/** Picks an entry the way a user does: opens the spinner's dialog and taps the row. */
	static void choose(RightSpinner spinner, int position) {
		spinner.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The spinner's dialog holds its list as the first child of the content view.
		ListView list = (ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		// A new row view is taken from the adapter and its inner tableLayoutDialogItem is clicked;
		// the list itself is never clicked.
		list.getAdapter().getView(position, null, list).findViewById(R.id.tableLayoutDialogItem).performClick();
	}

	/**
	 * Returns the form with every field filled, but the description is taken as given, so an empty
	 * one can be tested.
	 */
	FeedbackActivity fillForm(String description) {
		FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		// the knowledge-base dialog: Continue stays on the form
		Dialog kb = ShadowDialog.getLatestDialog();
		// The knowledge-base dialog opens when the form starts; its negative button is Continue,
		// which closes it and keeps the form open.
		kb.findViewById(R.id.buttonNegative).performClick();
		assertFalse(kb.isShowing());

		((EditText) activity.findViewById(R.id.editTextUserName)).setText("jane.user");
		((EditText) activity.findViewById(R.id.editTextFirstName)).setText("Jane");
		((EditText) activity.findViewById(R.id.editTextLastName)).setText("Doe");
		((EditText) activity.findViewById(R.id.editTextEmail)).setText("jane@example.org");
		((EditText) activity.findViewById(R.id.editTextEmailConfirm)).setText("jane@example.org");
		((EditText) activity.findViewById(R.id.editTextSubject)).setText("Blocked SMS");
		((EditText) activity.findViewById(R.id.editTextDescription)).setText(description);
		choose((RightSpinner) activity.findViewById(R.id.spinnerCountry), 3);
		// The issue spinner stays disabled until a case type has been chosen.
		assertFalse(activity.caseIssue.isEnabled());
		choose(activity.caseTypes, 3);
		assertTrue(activity.caseIssue.isEnabled());
		// Issue 2 under case type 3 is the choice that the first test expects to be sent as
		// CASEISSUE AsSMS.
		choose(activity.caseIssue, 2);
		return activity;
	}

	@Test
	public void filledFormReachesTheSupportServer() throws Exception {
		final FeedbackActivity activity = fillForm("SMS from my bank are blocked.");
		activity.findViewById(R.id.buttonSubmit).performClick();

		// The activity finishes only after the send, so once it is finishing the server already
		// holds the post.
		waitFor(new Callable<Boolean>() { public Boolean call() { return activity.isFinishing(); } });
		// There is exactly one request, and its multipart body holds the form as SupportRequestXML
		// with one node per field.
		assertEquals(1, server.getPosts().size());
		SupportServer.Post post = server.getPosts().get(0);
		assertEquals("/supportrequest/", post.path);
		assertTrue(post.text().contains("name=\"SupportRequestXML\""));
		assertTrue(post.text().contains("<NODE NAME=\"FIRSTNAME\" VALUE=\"Jane\""));
		assertTrue(post.text().contains("<NODE NAME=\"CASEISSUE\" VALUE=\"AsSMS\""));
		assertTrue(post.text().contains("<NODE NAME=\"DESCRIPTION\" VALUE=\"SMS from my bank are blocked.\""));
		assertEquals(app.getString(R.string.FeedBack_Success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void oneCheckedLogIsSentAsItsOwnPart() throws Exception {
		final FeedbackActivity activity = fillForm("SMS from my bank are blocked.");
		activity.attachFileLogging.setChecked(true);
		activity.findViewById(R.id.buttonSubmit).performClick();

		waitFor(new Callable<Boolean>() { public Boolean call() { return activity.isFinishing(); } });
		String text = server.getPosts().get(0).text();
		// With the log box checked, the log follows the closing root tag of the XML as its own
		// part, after a CRLF and the ***** boundary.
		assertTrue(text, text.contains("</ESET>\r\n--*****\r\nContent-Disposition: post-data; name=\"SupportRequestAttachment\""));
	}

	@Test
	public void emptyRequiredFieldIsRefused() throws Exception {
		// An empty description must be refused before anything is sent.
		FeedbackActivity activity = fillForm("");
		activity.findViewById(R.id.buttonSubmit).performClick();
		// The error dialog is posted to the main thread, so it exists only after idling.
		shadowOf(Looper.getMainLooper()).idle();

		TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		assertEquals(app.getString(R.string.FeedBack_Description_Error), message.getText().toString());
		assertFalse(activity.isFinishing());
		assertEquals(0, server.getPosts().size());
	}

	@Test
	public void passwordRequestGetsTheServersAnswerOncePerPassword() throws Exception {
		// The guard is built directly; the result text is checked right after the click, so the
		// request finishes inside that click.
		PasswordGuardDialog guard = new PasswordGuardDialog(app, MainActivity.class, ProtectionModule.PasswordSettings);
		TextView result = (TextView) guard.findViewById(R.id.textViewRequestResult);
		guard.findViewById(R.id.buttonSupportRequest).performClick();

		assertEquals(app.getString(R.string.FeedBack_Success), result.getText().toString());
		assertEquals(1, server.getPosts().size());
		assertTrue(server.getPosts().get(0).text().contains("VALUE=\"SPforgotten\""));
		// The flag is now false, which marks the request for this password as already sent.
		assertFalse(app.getSettings().getBoolean("SEND_SUPPORT_REQUEST", true));

		// a new password allows a new request
		PasswordTabActivity settings = Robolectric.buildActivity(PasswordTabActivity.class).setup().get();
		((EditText) settings.findViewById(R.id.editTextPassword)).setText("4321");
		((EditText) settings.findViewById(R.id.editTextPasswordConfirm)).setText("4321");
		// Saving a new password through the password screen allows one more request, which makes
		// two posts.
		settings.findViewById(R.id.buttonDone).performClick();
		guard = new PasswordGuardDialog(app, MainActivity.class, ProtectionModule.PasswordSettings);
		guard.findViewById(R.id.buttonSupportRequest).performClick();
		assertEquals(2, server.getPosts().size());
	}

	@Test
	public void failedPasswordRequestLeavesNothingOnTheMemoryCard() throws Exception {
		// The card is reported as mounted, so the app could write to it, and the server is stopped
		// so the request fails.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server.stop();
		PasswordGuardDialog guard = new PasswordGuardDialog(app, MainActivity.class, ProtectionModule.PasswordSettings);
		guard.findViewById(R.id.buttonSupportRequest).performClick();

		TextView result = (TextView) guard.findViewById(R.id.textViewRequestResult);
		assertFalse(app.getString(R.string.FeedBack_Success).equals(result.getText().toString()));
		String[] onCard = Environment.getExternalStorageDirectory().list();
		// File.list returns null when the folder does not exist, so both null and an empty array
		// mean nothing was left behind.
		assertTrue(onCard == null || onCard.length == 0);
	}

	@Test
	public void questionnaireReasonReachesTheSupportServer() throws Exception {
		// visible() attaches the window, so the list lays out its rows and getChildAt finds row 1.
		UninstallQuestionActivity activity = Robolectric.buildActivity(UninstallQuestionActivity.class).setup().visible().get();
		View submit = activity.findViewById(R.id.buttonSubmit);
		// Submit stays disabled until a reason has been picked.
		assertFalse(submit.isEnabled());
		ListView reasons = (ListView) activity.findViewById(R.id.listLanguage);
		shadowOf(reasons).performItemClick(1);
		assertTrue("the picked reason shows as picked", ((Checkable) reasons.getChildAt(1)).isChecked());
		assertTrue(submit.isEnabled());
		submit.performClick();

		assertTrue(activity.isFinishing());
		Intent delete = shadowOf(activity).getNextStartedActivity();
		// Uninstall does not wait for the send: the delete intent for this package is started as
		// the activity finishes.
		assertEquals("the reason is sent and uninstall goes on", Intent.ACTION_DELETE, delete.getAction());
		assertEquals(app.getPackageName(), delete.getData().getSchemeSpecificPart());
		// The reason is sent in the background, and the flag turning true marks the send as done,
		// so only then are the posts read.
		waitFor(new Callable<Boolean>() { public Boolean call() { return app.getSettings().getBoolean("SEND_UNINSTALL_FEEDBACK", false); } });
		assertEquals("/uninstallfeedback/", server.getPosts().get(0).path);
		// Row 1's reason arrives form-encoded, with its spaces written as plus signs.
		assertEquals("reason=It+uses+too+much+battery", server.getPosts().get(0).text());
	}
}
