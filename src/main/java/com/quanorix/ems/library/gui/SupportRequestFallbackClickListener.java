/*
 * Handles the fallback support-request button of the password guard dialog. It makes the result
 * view visible, sends a password request through a new FeedbackActivity, and then shows either an
 * error string with contact info or a success message. Here the success path disables the support
 * button and sets the text before it stores SEND_SUPPORT_REQUEST as false.
 */
package com.quanorix.ems.library.gui;

import android.view.View;
import android.widget.TextView;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.R;
import com.quanorix.ems.library.AppUtils;
import com.quanorix.ems.library.BuildFlags;
import com.quanorix.ems.main.FeedbackActivity;

class SupportRequestFallbackClickListener implements View.OnClickListener {
	
	final PasswordGuardDialog dialog;
	
	SupportRequestFallbackClickListener(PasswordGuardDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		FeedbackActivity feedback = new FeedbackActivity();
		TextView textViewRequestResult = (TextView)dialog.findViewById(R.id.textViewRequestResult);		
		textViewRequestResult.setVisibility(TextView.VISIBLE);
				
		if (feedback == null || feedback.sendPasswordRequest(dialog.myContext) == false)
		{
			if (textViewRequestResult != null)
			{
				String errorMessage = null;
			    // BuildFlags flag 2 selects the web error string instead of the market one.
			    if (BuildFlags.isEnabled(2))
			    	errorMessage = dialog.myContext.getString(R.string.Feedback_Server_Error2_Web);
			    else
			    	errorMessage = dialog.myContext.getString(R.string.FeedBack_Server_Error2_Market);
			    
			    errorMessage += " " + AppUtils.getContactInfo(dialog.myContext);
			    textViewRequestResult.setText(errorMessage);
			}
		}
		else
		{
			if (textViewRequestResult != null)
			{
				dialog.buttonSupportRequest.setEnabled(false);
				textViewRequestResult.setText(dialog.myContext.getResources().getString(R.string.FeedBack_Success));
			}
			
			EmsApplication application = (EmsApplication)dialog.myContext.getApplicationContext();
			application.getSettings().putBoolean("SEND_SUPPORT_REQUEST", false);
		}
	}
}
