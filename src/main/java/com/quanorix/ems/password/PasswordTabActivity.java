/*
 * Rows of the module list map by position to MODULES. Their check marks are read from
 * ProtectionManager on create and written back for every module on Done. Done first requires the
 * two password fields to be equal. Only then is a non-empty password stored, followed by the
 * module states. On a mismatch nothing is saved and the screen stays open.
 */
package com.quanorix.ems.password;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.R;
import com.quanorix.ems.library.PasswordManager;
import com.quanorix.ems.library.ProtectionManager;
import com.quanorix.ems.library.ProtectionModule;
import com.quanorix.ems.library.gui.NotificationActivity;

/**
 * Password settings: sets the security password and chooses the modules that ask for it. Done
 * saves both; an empty password field keeps the current password.
 */
public class PasswordTabActivity extends NotificationActivity implements View.OnClickListener {
	/** The modules in the order of R.array.protection_modules. */
	static final ProtectionModule[] MODULES = { ProtectionModule.Antivirus, ProtectionModule.Antispam,
			ProtectionModule.Antitheft, ProtectionModule.SecurityAudit, ProtectionModule.PasswordSettings,
			ProtectionModule.UninstallProtection };

	EditText myPassword;
	EditText myPasswordConfirm;
	ListView myModules;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.password_settings_layout);

		myPassword = (EditText) findViewById(R.id.editTextPassword);
		myPasswordConfirm = (EditText) findViewById(R.id.editTextPasswordConfirm);
		myModules = (ListView) findViewById(R.id.listProtectedModules);
		myModules.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// The adapter's row order must match MODULES; otherwise each check mark would read and set
		// a different module.
		myModules.setAdapter(ArrayAdapter.createFromResource(this, R.array.protection_modules, android.R.layout.simple_list_item_multiple_choice));

		ProtectionManager protection = ProtectionManager.getInstance(this);
		for (int i = 0; i < MODULES.length; i++) {
			myModules.setItemChecked(i, protection.isModuleEnabled(MODULES[i]));
		}
		((Button) findViewById(R.id.buttonDone)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String password = myPassword.getText().toString();
		// Compared before the length test, so an empty password with a non-empty confirmation is
		// still a mismatch.
		if (!password.equals(myPasswordConfirm.getText().toString())) {
			Toast.makeText(this, R.string.PasswordSettings_Mismatch, Toast.LENGTH_LONG).show();
			return;
		}
		// Both fields empty passes the match test and skips this step, leaving the stored password
		// as it was.
		if (password.length() > 0) {
			PasswordManager.getInstance(this).setPassword(password);
			// A new password allows a new forgotten-password request to the support.
			((EmsApplication) getApplication()).getSettings().putBoolean("SEND_SUPPORT_REQUEST", true);
		}

		ProtectionManager protection = ProtectionManager.getInstance(this);
		// Writes every module, including unchanged ones.
		for (int i = 0; i < MODULES.length; i++) {
			protection.setModuleEnabled(MODULES[i], myModules.isItemChecked(i));
		}
		Toast.makeText(this, R.string.PasswordSettings_Saved, Toast.LENGTH_SHORT).show();
		finish();
	}
}
