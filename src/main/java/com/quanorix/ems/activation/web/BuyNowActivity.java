/*
 * Shows the purchase screen without a title bar and makes links inside its info text respond to
 * taps.
 */
package com.quanorix.ems.activation.web;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.Window;
import android.widget.TextView;

import com.quanorix.ems.R;

public class BuyNowActivity extends Activity
{
	@Override
	public void onCreate (Bundle savedInstanceState)
	{
        super.onCreate (savedInstanceState);

		// Activate window style
        requestWindowFeature (Window.FEATURE_NO_TITLE);
		// The no-title feature must be requested before content is set, which is why that call
		// comes first.
		setContentView (R.layout.buynow_layout);

		//set click-able links
		((TextView)findViewById (R.id.textViewInfoBuy)).setMovementMethod (LinkMovementMethod.getInstance());
	}
}
