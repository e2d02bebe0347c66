/*
 * Abstract base screen for activation forms. onCreate inflates activation_layout, binds every
 * field, creates an ActivationManager around a main-thread Handler, prepares an indeterminate
 * progress dialog and pre-fills the email. Subclasses choose which inputs to show through the hide
 * and visibility helpers, can relabel the password field as a key, wire the activate button, and
 * call setActivityHandler so results reach an ActivationHandler. That handler uses the public
 * fields and methods here: it hides the progress dialog, re-enables the button, shows errors or
 * refreshes MainActivity. The getters and check methods read the current EditText contents.
 */
package com.quanorix.ems.activation;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.R;
import com.quanorix.ems.activation.core.ActivationManager;
import com.quanorix.ems.library.AppSettings;
import com.quanorix.ems.library.AppUtils;
import com.quanorix.ems.library.BuildFlags;
import com.quanorix.ems.library.command.CommandRunner;
import com.quanorix.ems.library.gui.RightSpinner;
import com.quanorix.ems.main.MainActivity;

public abstract class ActivationActivity extends Activity {

	protected EditText myUserName;
	protected EditText myPassword;
	public EditText myEmail;

	protected TextView myTextHeader;
	protected TextView myActInfo;
	protected TextView myActProduct;
	protected TextView myUserNameText;
	protected TextView myPasswordText;
	protected TextView myEmailText;

	public Button myActivateButton;
	public RightSpinner countryspinner;

	LinearLayout myUserNameLayout;
	LinearLayout myPasswordLayout;
	LinearLayout myEmailLayout;
	View mySeparator01;
	View mySeparator02;
	View mySeparator03;

	public Handler myResultHandler;
	public ActivationManager myActivator;

	Dialog dialog;
	String[] errorMessages;

	CommandRunner myCommandRunner;

	ProgressDialog myProgressDlg;
	AppSettings mySettings;

	/**
	 * Replaces the whole input type with only the capital-characters flag; called when the field
	 * takes a registration key instead of a password.
	 */
	private void switchPassToKey() {
		myPassword.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
	}

	/**
	 * Validity is decided entirely by AppUtils.isValidEmail on the raw text.
	 */
	public boolean checkDataMail() {
		String email = myEmail.getText().toString();
		return AppUtils.isValidEmail(email);
	}

	public boolean checkDataPass() {
		boolean result = false;
		// Any non-empty text passes, with no trimming, so a single space counts as a password.
		if (myPassword.getText().toString().length() >= 1) {
			result = true;
		}
		return result;
	}

	public boolean checkDataUsername() {
		boolean result = false;
		// Same rule as the password check: one character of any kind is enough.
		if (myUserName.getText().toString().length() >= 1) {
			result = true;
		}
		return result;
	}

	public String getEmail() {
		return myEmail.getText().toString();
	}

	public String getKeyPass() {
		return myPassword.getText().toString();
	}

	public String getUsername() {
		return myUserName.getText().toString();
	}

	/**
	 * mySeparator03 is also toggled by setVisibilitySpinner, so whichever of the two runs last
	 * decides whether that separator shows.
	 */
	protected void hideEmail() {
		myEmailLayout.setVisibility(View.GONE);
		myEmail.setVisibility(View.GONE);
		mySeparator03.setVisibility(View.GONE);
	}

	protected void hideKeyPass() {
		myPasswordLayout.setVisibility(View.GONE);
		mySeparator02.setVisibility(View.GONE);
	}

	public void hideProgressDialog() {
		// The dialog is created in onCreate, so the guard only matters for calls made before that.
		if (myProgressDlg != null) {
			myProgressDlg.dismiss();
		}
	}

	protected void hideUsername() {
		myUserNameLayout.setVisibility(View.GONE);
		mySeparator01.setVisibility(View.GONE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android rejects window features requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activation_layout);

		// The cast requires the app's Application class to be EmsApplication.
		mySettings = ((EmsApplication) getApplication()).getSettings();
		myCommandRunner = ((EmsApplication) getApplication()).getCommandRunner();

		myUserName = (EditText) findViewById(R.id.edittextUserName);
		myEmail = (EditText) findViewById(R.id.edittextEmail);
		myPassword = (EditText) findViewById(R.id.edittextPassword);

		myUserNameText = (TextView) findViewById(R.id.textViewUserName);
		myPasswordText = (TextView) findViewById(R.id.textViewActivationPassTitle);
		myEmailText = (TextView) findViewById(R.id.textViewEmail);

		myActInfo = (TextView) findViewById(R.id.activation_Info);
		myActProduct = (TextView) findViewById(R.id.activation_product);

		myTextHeader = (TextView) findViewById(R.id.textViewHeader);

		myUserNameLayout = (LinearLayout) findViewById(R.id.linearLayoutUsername);
		myPasswordLayout = (LinearLayout) findViewById(R.id.linearLayoutPassword);
		myEmailLayout = (LinearLayout) findViewById(R.id.linearLayoutEmail);
		mySeparator01 = (View) findViewById(R.id.viewSeparator01);
		mySeparator02 = (View) findViewById(R.id.viewSeparator02);
		mySeparator03 = (View) findViewById(R.id.viewSeparator03);
		countryspinner = (RightSpinner) findViewById(R.id.spinnerCountry);
		myActivateButton = (Button) findViewById(R.id.buttonActivateNow);

		// Created on the main thread, so it is bound to the main Looper and its work runs on the
		// UI thread.
		myResultHandler = new Handler();
		// The manager starts with this plain handler; setActivityHandler later swaps in an
		// ActivationHandler.
		myActivator = new ActivationManager(myResultHandler, this);

		myProgressDlg = new ProgressDialog(this);
		myProgressDlg.setIndeterminate(true);

		// getButton returns null for a button that has not been set, so each hide step is guarded.
		if (myProgressDlg.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
			myProgressDlg.getButton(DialogInterface.BUTTON_POSITIVE)
					.setVisibility(View.GONE);
		}
		if (myProgressDlg.getButton(DialogInterface.BUTTON_NEGATIVE) != null) {
			myProgressDlg.getButton(DialogInterface.BUTTON_NEGATIVE)
					.setVisibility(View.GONE);
		}

		// With an empty lookup and build flag 1 on, the field shows a placeholder string resource;
		// with flag 1 off, it gets the empty value unchanged.
		String tmp = AppUtils.getEmailAddress(getApplicationContext());
		if (AppUtils.isEmpty(tmp)) {
			if (BuildFlags.isEnabled(1)) {
				myEmail.setText(R.string.Activation_Empty_Email);
			} else {
				myEmail.setText(tmp);
			}
		} else {
			myEmail.setText(tmp);
		}
		// With flag 1 on, the field is also locked, so the user cannot type another address.
		if (BuildFlags.isEnabled(1)) {
			myEmail.setEnabled(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the progress dialog so it does not stay attached to the destroyed activity's
		// window.
		hideProgressDialog();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Starts MainActivity with the RECHECK_ACTIVATION action set on the intent.
	 */
	public void refreshMainActivity() {
		Intent myIntent = new Intent(this, MainActivity.class);
		myIntent.setAction("RECHECK_ACTIVATION");
		startActivity(myIntent);
	}

	protected void setActivateButtonClickListener(View.OnClickListener listener) {
		myActivateButton.setOnClickListener(listener);
	}

	/**
	 * successMessageId is the string resource shown in the success toast.
	 */
	public void setActivityHandler(int successMessageId) {

		// Replaces the manager's result handler with one bound to this activity and the toast
		// message id.
		myActivator.setResultHandler(new ActivationHandler(this, successMessageId));
	}

	protected void setHeader(int msgid) {
		// Looks up textViewMenuHeader on every call; it is a different view from myTextHeader,
		// which is bound to textViewHeader.
		TextView tv = (TextView) findViewById(R.id.textViewMenuHeader);
		tv.setText(msgid);
	}

	/**
	 * Html.fromHtml lets the string resource carry simple markup into the title.
	 */
	protected void setKeyPassToRegKey() {
		((TextView) findViewById(R.id.textViewActivationPassTitle))
				.setText(Html.fromHtml(getString(R.string.Activation_Key)));
		switchPassToKey();
	}

	/**
	 * Separator 03 is shown exactly when the spinner is hidden, and hidden when it is shown.
	 */
	protected void setVisibilitySpinner(boolean visible) {
		if (visible) {
			countryspinner.setVisibility(View.VISIBLE);
			mySeparator03.setVisibility(View.GONE);
		} else {
			countryspinner.setVisibility(View.GONE);
			mySeparator03.setVisibility(View.VISIBLE);
		}
	}

	public void showErrorDialog(int titleid, int errorid) {
		AppUtils.showMessageDialog(this, getString(titleid),
				getString(errorid));
	}

	/**
	 * The three overloads differ only in whether the title and message come as resource ids or as
	 * ready strings.
	 */
	protected void showErrorDialog(int titleid, String error) {
		AppUtils.showMessageDialog(this, getString(titleid),
				error);
	}

	public void showErrorDialog(String title, String error) {
		AppUtils.showMessageDialog(this, title, error);
	}

	/**
	 * messageId is a string resource id for the progress message.
	 */
	public void showProgressDialog(int messageId) {
		// Resolves the message on every call and reuses the same dialog object, so only the latest
		// message is shown.
		myProgressDlg.setMessage(getResources().getString(messageId));
		myProgressDlg.show();
	}
}
