/*
 * Drives the activation screens under Robolectric against a licence server started for each test.
 * The tests check which rows each menu offers, which missing-data dialogs appear before anything
 * is sent, and which fields the server receives when a submitted form is refused. setUp points
 * ems.activation.url at the server and clears app singletons through FreshApp before writing
 * settings. tearDown removes the property, stops the server and resets the billing answer. The
 * helpers wait by polling while idling the main looper, because the forms answer from background
 * work.
 */
package com.quanorix.ems.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.MarketBillingStandIn;
import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.FreshApp;
import com.quanorix.ems.R;
import com.quanorix.ems.activation.japan.JapanActivationActivity;
import com.quanorix.ems.activation.market.MarketActivationActivity;
import com.quanorix.ems.activation.market.MarketBuyActivity;
import com.quanorix.ems.activation.market.MarketLoadActivity;
import com.quanorix.ems.activation.market.MarketRenewActivity;
import com.quanorix.ems.activation.market.MarketTrialActivity;
import com.quanorix.ems.activation.market.core.BillingService;
import com.quanorix.ems.activation.market.core.MarketPurchaseState;
import com.quanorix.ems.activation.market.core.ResponseHandler;
import com.quanorix.ems.activation.web.ActivateActivation;
import com.quanorix.ems.activation.web.ActivateRegistration;
import com.quanorix.ems.activation.web.ActivateTrial;
import com.quanorix.ems.activation.web.BuyNowActivity;
import com.quanorix.ems.activation.web.RenewActivity;
import com.quanorix.ems.activation.web.WebActivationActivity;
import com.quanorix.ems.library.AppUtils;
import com.quanorix.ems.main.MainActivity;
import com.quanorix.ems.stubs.LicenseServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;
import java.util.concurrent.Callable;

/** The activation menus and forms (web, market, japan) against the licence-server and billing stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ActivationScreensTest {
	LicenseServerStandIn server;
	EmsApplication app;

	@Before
	public void setUp() throws Exception {
		server = LicenseServerStandIn.start(0);
		System.setProperty("ems.activation.url", server.getUrl());
		// Runs after the URL property is set and before any settings are written, so the settings
		// go to this test's cleared application.
		app = FreshApp.start();
		// With the EULA marked accepted, the activation menus stay open instead of handing over to
		// the main screen, as the first test shows.
		app.getSettings().putBoolean("MAIN_KEY_SHOW_EULA", false);
	}

	@After
	public void tearDown() {
		System.clearProperty("ems.activation.url");
		server.stop();
		// Resets the static billing answer, so a paid answer set in one test does not carry into
		// the next.
		MarketBillingStandIn.setAnswerPaid(false);
	}

	/**
	 * Polls up to 200 times at 50 ms, about 10 seconds, idling the main looper each round so that
	 * posted callbacks and dialogs run. The final assertTrue fails the test if the condition still
	 * does not hold.
	 */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	/**
	 * Returns the latest AlertDialog Robolectric recorded, which can be null before any dialog has
	 * been shown.
	 */
	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The dialog on top shows this title and message. */
	void assertShown(String title, int message) {
		assertTrue(dialog().isShowing());
		assertEquals(title, shadowOf(dialog()).getTitle().toString());
		assertEquals(app.getString(message), shadowOf(dialog()).getMessage().toString());
	}

	/** Taps the form's button: a missing-data refusal shows at once, and nothing is sent. */
	void assertMissing(ActivationActivity form, int message) {
		int sent = server.getRequests().size();
		form.myActivateButton.performClick();
		// The title is the shared missing-data title; only the message tells which field is
		// missing.
		assertShown(app.getString(R.string.Activation_Dialog_MissingData_Title), message);
		assertEquals(sent, server.getRequests().size());
	}

	/** Taps the form's button and waits for the stand-in's refusal; answers the request it got. */
	Map<String, String> submitRefused(ActivationActivity form, String code, int message) throws Exception {
		final int sent = server.getRequests().size();
		form.myActivateButton.performClick();
		// The failed-dialog title ends in the result code: code "1" gives the failed title
		// followed by " 1".
		final String title = app.getString(R.string.Activation_FailedDialog_Title) + " " + code;
		// Waits for both the re-enabled button and the matching title, so the check does not pass
		// on an earlier dialog.
		waitFor(() -> form.myActivateButton.isEnabled() && dialog() != null
				&& title.equals(String.valueOf(shadowOf(dialog()).getTitle())));
		assertShown(title, message);
		// The request at index sent is the one this click produced. It is null when the refusal
		// came without a request reaching the server, as with no network.
		return server.getRequests().size() > sent ? server.getRequests().get(sent) : null;
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * setup() takes the activity through create, start, resume and visible, so the screen is fully
	 * shown.
	 */
	static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	/** Row titles of a menu, and taps each row checking the screen it opens. */
	static void assertMenu(Activity menu, Class<?>... screens) {
		// The row count must equal the number of screens given, and each row i must start
		// screens[i].
		ListView list = (ListView) menu.findViewById(R.id.listViewItemsToFix);
		assertEquals(screens.length, list.getAdapter().getCount());
		for (int i = 0; i < screens.length; i++) {
			// getNextStartedActivity consumes the intent it returns, so each row is matched only
			// against the screen its own click started.
			shadowOf(list).performItemClick(i);
			assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void webMenuOffersEveryFormWhenNotActivated() {
		WebActivationActivity menu = open(WebActivationActivity.class);
		assertEquals(app.getString(R.string.ActivationHeaderNotAct), ((TextView) menu.findViewById(R.id.activation_Date)).getText().toString());
		assertMenu(menu, ActivateTrial.class, ActivateRegistration.class, ActivateActivation.class, RenewActivity.class, BuyNowActivity.class);
		// before the EULA is accepted the menu hands over to the main screen
		app.getSettings().putBoolean("MAIN_KEY_SHOW_EULA", true);
		// Reopened with the EULA flag set, the screen must finish during its own setup and start
		// MainActivity.
		menu = open(WebActivationActivity.class);
		assertTrue(menu.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void webTrialNeedsEmailAndCountryAndIsRefused() throws Exception {
		ActivateTrial trial = open(ActivateTrial.class);
		trial.myEmail.setText("");
		// An empty email is refused first, before the country is checked.
		assertMissing(trial, R.string.FeedBack_Email_Error);
		trial.myEmail.setText("jane@example.com");
		// the SIM gives no country here: one must be picked
		assertTrue(trial.countryspinner.isShown());
		assertMissing(trial, R.string.FeedBack_Country_Error);
		// Spinner position 3 is expected to reach the server as CountryCode AT.
		trial.countryspinner.setSelection(3);
		Map<String, String> request = submitRefused(trial, "1", R.string.ActivationError_00);
		assertEquals("4", request.get("UidType"));
		assertEquals("jane@example.com", request.get("EmailAddress"));
		assertEquals("AT", request.get("CountryCode"));
	}

	@Test
	public void webRegistrationNeedsKeyAndIsRefused() throws Exception {
		ActivateRegistration registration = open(ActivateRegistration.class);
		registration.myEmail.setText("jane@example.com");
		// The key is checked before the email format: with no key the key refusal shows, and once
		// a key is typed a malformed email is refused.
		assertMissing(registration, R.string.Activation_Dialog_MissingData_Registration_Text);
		type(registration, R.id.edittextPassword, "ABCD-1234-EFGH");
		registration.myEmail.setText("jane@");
		assertMissing(registration, R.string.FeedBack_Email_Error);
		registration.myEmail.setText("jane@example.com");
		Map<String, String> request = submitRefused(registration, "1", R.string.ActivationError_00);
		assertEquals("2", request.get("UidType"));
		assertEquals("ABCD-1234-EFGH", request.get("SerialNumber"));
	}

	@Test
	public void webLoginNeedsUserAndPasswordAndIsRefused() throws Exception {
		ActivateActivation login = open(ActivateActivation.class);
		assertMissing(login, R.string.FeedBack_UserName_Error);
		type(login, R.id.edittextUserName, "USER-12345");
		// The username is checked before the password.
		assertMissing(login, R.string.Password_EmptyPassword_Dialog_Title);
		type(login, R.id.edittextPassword, "secret");
		Map<String, String> request = submitRefused(login, "1", R.string.ActivationError_00);
		assertEquals("8", request.get("UidType"));
		// Only that the sent credentials are non-empty is checked, not their values.
		assertFalse(request.get("LicenseUsername").isEmpty());
		assertFalse(request.get("LicensePassword").isEmpty());
	}

	@Test
	public void webRenewalNeedsKeyAndIsRefused() throws Exception {
		RenewActivity renew = open(RenewActivity.class);
		type(renew, R.id.edittextUserName, "USER-12345");
		type(renew, R.id.edittextPassword, "secret");
		// Renewal reads its key from the email field, so an empty field brings the email error.
		// The field's text is then sent as SerialNumber, while EmailAddress carries the device
		// code.
		assertMissing(renew, R.string.FeedBack_Email_Error);
		renew.myEmail.setText("RENEW-KEY-1");
		Map<String, String> request = submitRefused(renew, "1", R.string.ActivationError_00);
		assertEquals("2", request.get("UidType"));
		assertEquals("RENEW-KEY-1", request.get("SerialNumber"));
		assertEquals(AppUtils.getDeviceCode(app, false), request.get("EmailAddress"));
	}

	@Test
	public void withoutNetworkTheFormShowsTheNoNetworkMessage() throws Exception {
		// The server is started and stopped at once, so its URL is unreachable; the form must then
		// show code 500 with the other-error text.
		LicenseServerStandIn gone = LicenseServerStandIn.start(0);
		System.setProperty("ems.activation.url", gone.getUrl());
		gone.stop();
		ActivateRegistration registration = open(ActivateRegistration.class);
		registration.myEmail.setText("jane@example.com");
		type(registration, R.id.edittextPassword, "ABCD-1234-EFGH");
		submitRefused(registration, "500", R.string.ActivationErrorOther_00);
	}

	@Test
	public void marketMenuByStateAndStoredTicket() {
		// Without a stored ticket, the market menu lists trial, load and buy in that order.
		assertMenu(open(MarketActivationActivity.class), MarketTrialActivity.class, MarketLoadActivity.class, MarketBuyActivity.class);
		// a purchased ticket waiting for the server: only Load
		app.getSettings().putBoolean("DEXTER_TICKET_EXIST", true);
		assertMenu(open(MarketActivationActivity.class), MarketLoadActivity.class);
	}

	@Test
	public void marketTrialAndLoadAreRefused() throws Exception {
		MarketTrialActivity trial = open(MarketTrialActivity.class);
		trial.myEmail.setText("bob@example.com");
		// The market trial form also needs a country; an email alone is refused.
		assertMissing(trial, R.string.FeedBack_Country_Error);
		trial.countryspinner.setSelection(2);
		assertEquals("4", submitRefused(trial, "1", R.string.ActivationError_00).get("UidType"));

		MarketLoadActivity load = open(MarketLoadActivity.class);
		load.myEmail.setText("bob");
		assertMissing(load, R.string.FeedBack_Email_Error);
		load.myEmail.setText("bob@example.com");
		// no ticket stored: a resync with the market
		assertTrue(submitRefused(load, "1", R.string.ActivationError_00).get("AuxilliaryParams").contains("ACTION=\"RESYNC\""));
	}

	@Test
	public void marketBuyWithBillingUnavailableOffersThePlayStore() throws Exception {
		final MarketBuyActivity buy = open(MarketBuyActivity.class);
		buy.myActivateButton.performClick();
		// With billing unavailable, the buy attempt ends in a dialog titled with the install
		// header and code 512.
		final String title = app.getString(R.string.isInstalledHeader) + " 512";
		waitFor(() -> dialog() != null && title.equals(String.valueOf(shadowOf(dialog()).getTitle())));
		assertTrue(dialog().isShowing());
		// The button is enabled again, so the user can retry after the offer.
		assertTrue(buy.myActivateButton.isEnabled());
		// the resync asked first, and the server refused it
		assertTrue(server.getRequests().get(0).get("AuxilliaryParams").contains("ANDROIDMARKET"));
		AlertDialog offer = dialog();
		// The offer's negative button opens the store, and its intent is read from the
		// application's started-activity queue, not the activity's.
		assertEquals(app.getString(R.string.Button_StartMarketApp), offer.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals("com.android.vending", store.getComponent().getPackageName());
		// a stored ticket refuses a second purchase
		app.getSettings().putBoolean("DEXTER_TICKET_EXIST", true);
		// With the ticket stored, the refusal shows at once, without waiting.
		buy.myActivateButton.performClick();
		assertShown(app.getString(R.string.Activation_FailedDialog_Title), R.string.ActivationErrorMarket_01);
	}

	@Test
	public void marketPaidPurchaseSendsTheTicketWhichIsRefused() throws Exception {
		// With the paid answer set, the buy click must send one request before the test plays the
		// purchase response itself.
		MarketBillingStandIn.setAnswerPaid(true);
		MarketBuyActivity buy = open(MarketBuyActivity.class);
		buy.myActivateButton.performClick();
		waitFor(() -> server.getRequests().size() == 1);
		// a verified purchase, as BillingService stores it (the stand-in sends none: test code does)
		app.getSettings().putString("signed_Data", "{\"orders\":[{\"orderId\":\"order-1\"}]}");
		app.getSettings().putString("signature", "c2lnbmF0dXJl");
		app.getSettings().putBoolean("DEXTER_TICKET_EXIST", true);
		// A PURCHASED response must lead to a second request, carrying the stored signed data and
		// signature in AuxilliaryParams.
		ResponseHandler.purchaseResponse(buy, MarketPurchaseState.PURCHASED, "1_year_license_new", "order-1", 1L, null);
		waitFor(() -> server.getRequests().size() == 2);
		String aux = server.getRequests().get(1).get("AuxilliaryParams");
		assertTrue(aux, aux.contains("<ANDROID_MARKET_TICKET>{\"orders\""));
		assertTrue(aux, aux.contains("<FINGERPRINT>c2lnbmF0dXJl"));
		waitFor(() -> buy.myActivateButton.isEnabled() && dialog().isShowing());
		// billing answered "supported": no Play Store dialog
		for (android.app.Dialog shown : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			// Any AlertDialog titled with code 512 would mean the store offer appeared.
			assertFalse(shown instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) shown).getTitle()).endsWith(" 512"));
		}
		// refused: the ticket stays stored for Load
		assertShown(app.getString(R.string.Activation_FailedDialog_Title) + " 1", R.string.ActivationErrorMarket_01);
		// TYPE_ACTIVATION must read 6 after the refusal; the default -1 would show it was never
		// written.
		assertEquals(6, app.getSettings().getInt("TYPE_ACTIVATION", -1));
		assertTrue(app.getSettings().getBoolean("DEXTER_TICKET_EXIST", false));
	}

	@Test
	public void unverifiedPurchaseDataSetsNoTicket() {
		// The intent carries purchase data and a signature that does not verify, so the service
		// must store no ticket and send nothing.
		Intent forged = new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
				.putExtra("inapp_signed_data", "{\"orders\":[{\"notificationId\":\"n1\",\"orderId\":\"o1\",\"productId\":\"1_year_license_new\",\"purchaseState\":0,\"purchaseTime\":1}]}")
				.putExtra("inapp_signature", "c2lnbmF0dXJl");
		// startCommand delivers the intent as a started command with flags 0 and start id 1.
		Robolectric.buildService(BillingService.class, forged).create().startCommand(0, 1);
		assertFalse(app.getSettings().getBoolean("DEXTER_TICKET_EXIST", false));
		assertTrue(server.getRequests().isEmpty());
	}

	@Test
	public void marketRenewRefusesTrialUserThenServerRefuses() throws Exception {
		MarketRenewActivity renew = open(MarketRenewActivity.class);
		// without a saved licence the hidden credentials are empty
		assertMissing(renew, R.string.FeedBack_UserName_Error);
		type(renew, R.id.edittextUserName, "TRIAL-4711");
		type(renew, R.id.edittextPassword, "secret");
		// The username TRIAL-4711 is refused locally with code 513, and no request is sent.
		renew.myActivateButton.performClick();
		assertShown(app.getString(R.string.Activation_FailedDialog_Title) + " 513", R.string.ActivationError_09);
		assertTrue(server.getRequests().isEmpty());
		type(renew, R.id.edittextUserName, "USER-12345");
		// With a regular username the request goes out as UidType 8 and is refused by the server.
		assertEquals("8", submitRefused(renew, "1", R.string.ActivationError_00).get("UidType"));
	}

	@Test
	public void japanMenuLeadsToLoginWhichIsRefused() throws Exception {
		JapanActivationActivity menu = open(JapanActivationActivity.class);
		// The japan menu has a single row, which opens the japan ActivateActivation rather than
		// the web screen of the same name.
		assertMenu(menu, com.quanorix.ems.activation.japan.ActivateActivation.class);
		com.quanorix.ems.activation.japan.ActivateActivation login = open(com.quanorix.ems.activation.japan.ActivateActivation.class);
		type(login, R.id.edittextUserName, "user1");
		// With a username typed but no password, the password refusal shows.
		assertMissing(login, R.string.Password_EmptyPassword_Dialog_Title);
		type(login, R.id.edittextPassword, "pw");
		assertEquals("8", submitRefused(login, "1", R.string.ActivationError_00).get("UidType"));
	}
}
