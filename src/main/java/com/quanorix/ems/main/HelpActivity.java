package com.quanorix.ems.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quanorix.ems.R;

/**
 * Shows the help page from the assets. The int extra HELP_FILE_NAME picks the page's section
 * (for example 2 is antispam); without it the page opens at the top.
 */
public class HelpActivity extends Activity {
	static final String HELP_PAGE = "file:///android_asset/default/help.htm";

	WebView myWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.eula_layout);

		int section = getIntent().getIntExtra("HELP_FILE_NAME", -1);
		myWebView = (WebView) findViewById(R.id.webViewHelp);
		myWebView.setWebViewClient(new WebViewClient());
		myWebView.loadUrl(section < 0 ? HELP_PAGE : HELP_PAGE + "#help" + section);
	}
}
