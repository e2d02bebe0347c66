/*
 * Dialog built on the same about layout as AboutActivity, keeping the context and the last-update
 * and version text views found in it.
 */
package com.quanorix.ems.main;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.quanorix.ems.R;

/**
 * Dialog using the about layout.
 * 
 */
public class AboutDialog extends Dialog {

    final Context myContext;
    final TextView myTextViewLastUpdate;
    final TextView myTextViewVersionInfo;

    /**
     * setContentView must come before findViewById, or the view lookups find nothing.
     */
    public AboutDialog(Context context) {
        super(context);
        setContentView(R.layout.main_about_dialog);
        myContext = context;
        myTextViewLastUpdate = (TextView) findViewById(R.id.textViewLastUpdate);
        myTextViewVersionInfo = (TextView) findViewById(R.id.textViewVersions);
    }

    @Override
    public void onStart() {
        super.onStart();   
    }

}
