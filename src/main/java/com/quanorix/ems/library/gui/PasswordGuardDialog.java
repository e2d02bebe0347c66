package com.quanorix.ems.library.gui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.R;
import com.quanorix.ems.library.PasswordManager;
import com.quanorix.ems.library.ProtectionManager;
import com.quanorix.ems.library.ProtectionModule;
import com.quanorix.ems.main.UninstallWizard;

/**
 * Starts an activity, first asking for the app password when its module is password protected.
 */
public class PasswordGuardDialog extends Dialog
{
	final Context myContext;
	final Button myOkButton;
	final Button buttonSupportRequest;
	final EditText myPasswordEdit;
	final ProtectionModule myModule;
	final Intent myIntent;
	
	public PasswordGuardDialog(Context context, Class target, ProtectionModule module)
	{
		this(context, new Intent(context, target), module);
	}
	
	public PasswordGuardDialog(Context context, Intent target, ProtectionModule module)
	{
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.password_guard_layout);
		
		myContext = context;
		myIntent = target;
		myModule = module;
		
		myPasswordEdit = (EditText)findViewById(R.id.editTextPassword);
		myOkButton = (Button)findViewById(R.id.okButton);
		buttonSupportRequest = (Button)findViewById(R.id.buttonSupportRequest);
		
		myPasswordEdit.setOnEditorActionListener(new PasswordEditorActionListener(this));
		myOkButton.setOnClickListener(new PasswordVerifyClickListener(this));
		buttonSupportRequest.setOnClickListener(new SupportRequestClickListener(this));
	}
	
	/**
	 * Without a protected module the target starts at once and nothing is shown.
	 */
	@Override
	public void show()
	{
		if (myModule == null || myModule == ProtectionModule.None
				|| !ProtectionManager.getInstance(myContext).isProtectionActive()
				|| !ProtectionManager.getInstance(myContext).isModuleEnabled(myModule))
		{
			myContext.startActivity(myIntent);
			return;
		}
		
		myPasswordEdit.setText("");
		super.show();
	}
	
	/**
	 * A right password starts the target; a wrong one shows the wrong-password dialog.
	 */
	void verifyPassword()
	{
		if (!PasswordManager.getInstance(myContext).checkPassword(myPasswordEdit.getText().toString()))
		{
			myPasswordEdit.setText("");
			new LowMemoryDialog(myContext).show();
			return;
		}
		
		// The uninstall wizard removes the device admin on its next resume, and the admin
		// receiver then knows the removal is the user's own.
		if (myModule == ProtectionModule.UninstallProtection)
		{
			((EmsApplication)myContext.getApplicationContext()).getSettings().putBoolean("UNINSTALL_PASSWORD", false);
			UninstallWizard.REMOVE_FROM_WIZARD = true;
		}
		
		dismiss();
		myContext.startActivity(myIntent);
	}
}
