/*
 * Shows a translucent, blurred-background dialog using wrong_password_layout, with title and
 * message text set from resource ids in one constructor and left as the layout defines them in the
 * other. The OK button's click listener is attached in onStart, and show() sizes the window to the
 * screen width less 40 pixels.
 */
package com.quanorix.ems.library.gui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.quanorix.ems.R;

public class LowMemoryDialog extends Dialog
{
	final Button myOkButton;
	final Activity myActivity;
	
	public LowMemoryDialog(final Activity activity, int title, int message) 
	{
		super (activity, android.R.style.Theme_Translucent_NoTitleBar );		
        setContentView(R.layout.wrong_password_layout);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        
        myActivity = activity;
		
		myOkButton = (Button)findViewById(R.id.okButton);
			
		final TextView myTitleLabel = (TextView)findViewById(R.id.textViewDialogTitle);
		// title and message are string resource ids, so setText(int) looks the text up rather than
		// showing the number.
		myTitleLabel.setText(title);
		
		final TextView myMessageLabel = (TextView)findViewById(R.id.textViewMessage);
		myMessageLabel.setText(message);
	}
	
	public LowMemoryDialog(Context context) 
	{
		super (context, android.R.style.Theme_Translucent_NoTitleBar );		
        setContentView(R.layout.wrong_password_layout);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        
        myActivity = null;
		
		myOkButton = (Button)findViewById(R.id.okButton);
	}

	@Override
	public void onStart() 
	{
		// The listener receives this dialog, and a new one is attached each time the dialog
		// starts.
		myOkButton.setOnClickListener(new LowMemoryDialogClickListener(this));
		
	}
	
	@Override
	public void show() 
	{
		super.show();
		
		int screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		// Applied after super.show(); on a 720-pixel-wide screen the window becomes 680 pixels
		// wide, with its height following the content.
		getWindow().setLayout(screenWidth - 40, WindowManager.LayoutParams.WRAP_CONTENT);
	}
}
