/*
 * A full-screen lock that shows the stored ANTITHEFT_USER_MESSAGE. It closes only when the typed
 * text passes PasswordManager.checkPassword or when an intent with action LOCKING_CLOSE arrives,
 * either at creation or later through onNewIntent. Both exits go through unlock, which writes 0 to
 * ANTITHEFT_ISLOCKED before finishing, so the stored lock is cleared however the screen closes.
 * The back key is swallowed.
 */
package com.quanorix.ems.antitheft;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.R;
import com.quanorix.ems.library.AppSettings;
import com.quanorix.ems.library.PasswordManager;

/**
 * The lock screen: shows the owner's message and stays until the app password is entered
 * (or the action LOCKING_CLOSE closes it); then the stored lock is cleared.
 */
public class LockActivity extends Activity implements View.OnClickListener {
	AppSettings mySettings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mySettings = ((EmsApplication) getApplication()).getSettings();
		// This check comes before setContentView, so a LOCKING_CLOSE start finishes at once
		// without building the screen.
		if (closeIfAsked(getIntent())) {
			return;
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.antitheft_lock_layout);
		findViewById(R.id.buttonUnlock).setOnClickListener(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		closeIfAsked(intent);
	}

	@Override
	public void onResume() {
		// The message is read again on each resume, so a changed message shows when the lock comes
		// back to the front. An unset key shows empty text.
		super.onResume();
		((TextView) findViewById(R.id.textViewLockMessage)).setText(mySettings.getString("ANTITHEFT_USER_MESSAGE", ""));
	}

	private boolean closeIfAsked(Intent intent) {
		if (intent != null && "LOCKING_CLOSE".equals(intent.getAction())) {
			unlock();
			return true;
		}
		return false;
	}

	private void unlock() {
		mySettings.putInt("ANTITHEFT_ISLOCKED", 0);
		finish();
	}

	@Override
	public void onClick(View view) {
		EditText password = (EditText) findViewById(R.id.editTextLockPassword);
		if (PasswordManager.getInstance(this).checkPassword(password.getText().toString())) {
			unlock();
		} else {
			// A wrong password clears the field and shows an error on it, and the stored lock
			// state is left unchanged.
			password.setText("");
			password.setError(getString(R.string.Antitheft_Lock_WrongPassword));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The lock screen cannot be left with the back key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
