/*
 * Uninstall button handler. With build flag 6 on and SEND_UNINSTALL_FEEDBACK not stored true, it
 * opens the feedback questionnaire instead; otherwise it requests deletion of this app's package
 * directly.
 */
package com.quanorix.ems.main;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.library.BuildFlags;
import com.quanorix.ems.library.UninstallMarker;

class UninstallButtonListener implements View.OnClickListener
{
    final UninstallWizard wizard;
    
    UninstallButtonListener(UninstallWizard uninstallwizard)
    {
        this.wizard = uninstallwizard;
    }

    public void onClick(View view)
    {
    	if (BuildFlags.isEnabled(6) && !((EmsApplication)wizard.getApplicationContext()).getSettings().getBoolean("SEND_UNINSTALL_FEEDBACK", false))
    	{
    		Intent q = new Intent(wizard, UninstallQuestionActivity.class);
    		// The wizard is finished after this start, unlike the direct branch, which leaves the
    		// wizard open.
    		q.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		wizard.startActivity(q);
    		wizard.finish();
    	}
    	else
    	{
    		UninstallMarker.setUninstallRequested(true);
    		Intent intent = new Intent("android.intent.action.DELETE", Uri.parse("package:" + wizard.getPackageName()));
    		wizard.startActivity(intent);
    	}
    }
}
