/*
 * Value object for one activation issue entry: a name, a description and a single action run by
 * launch. launch checks its possible actions in a fixed order: reminder callback, activity class,
 * title-and-message dialog, URI, then click listener, and the first one present wins. Each public
 * constructor sets either an activity class or a reminder callback and leaves the other action
 * fields null. The dialog path inflates a custom layout into an AlertDialog and attaches a
 * DismissClickListener to its OK button.
 */
package com.quanorix.ems.activation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.quanorix.ems.R;
import com.quanorix.ems.activation.core.ExpireReminder;

/**
 * Class models activation issue object - name, description. Also contains
 * reference to activity which should be launched when the issue is activated.
 * 
 */
public class ActivationIssue {

	private final String name;
	private final String dialogMessage;
	private final String dialogTitle;
	private final String description;
	private final Uri uri;
	private final View.OnClickListener clickListener;
	private final Class activityClass;
	private final ExpireReminder callback;

	/**
	 * Constructor sets name and description of Activation Issue
	 * 
	 * @param name
	 * @param description
	 * @param activityClass
	 */
	public ActivationIssue(String name, String description, Class activityClass) {
		super();
		this.name = name;
		this.description = description;
		this.activityClass = activityClass;
		this.dialogMessage = null;
		this.dialogTitle = null;
		this.clickListener = null;
		this.uri = null;
		this.callback = null;
	}

	public ActivationIssue(String name, String description,
			ExpireReminder callback) {
		super();
		this.name = name;
		this.description = description;
		this.activityClass = null;
		this.dialogMessage = null;
		this.dialogTitle = null;
		this.clickListener = null;
		this.uri = null;
		this.callback = callback;
	}

	/**
	 * Method displays dialog with specified title and message
	 * inside provided activity's Window.
	 */
	private void showDialog(String title, String message, Activity activity) {

		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.default_dialog1_layout,
				(ViewGroup) activity.findViewById(R.id.layoutDefaultDialog2));

		Button buttonPositive = (Button) dialogView
				.findViewById(R.id.buttonPositive);
		buttonPositive.setText(R.string.Button_Ok);

		TextView textViewDialogTitle = (TextView) dialogView
				.findViewById(R.id.textViewDialogTitle);
		textViewDialogTitle.setText(title);

		TextView textViewMessage = (TextView) dialogView
				.findViewById(R.id.textViewMessage);
		textViewMessage.setText(message);

		// The dialog is shown first and only then gets the custom view as its content.
		AlertDialog alertDialog = new AlertDialog.Builder(activity).show();
		alertDialog.setContentView(dialogView);

		Window window = activity.getWindow();

		// Width is the display width minus 40 pixels; for example, a 480-pixel display gives 440.
		// The OK listener is attached only in this branch, when the activity has a window.
		if (window != null) {
			alertDialog.getWindow().setLayout(
					window.getWindowManager().getDefaultDisplay().getWidth()
							- 40, ViewGroup.LayoutParams.WRAP_CONTENT);

			buttonPositive.setOnClickListener(new DismissClickListener(
					this, alertDialog));
		}
	}

	/**
	 * Hands the stored URI to whatever activity handles ACTION_VIEW for it.
	 */
	private void openUri(Activity activity){
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
    	activity.startActivity(i);

	}

	/**
	 * Method returns name of Activation Issue
	 * 
	 * @return
	 */
	public String getName() {
		return name;
	}

	/**
	 * Method launches Activity inside provided parent Activity, or starts
	 * OnClickListener
	 */
	public void launch(Activity activity) {

		// A reminder issue only calls remind() and skips every other action.
		if (callback != null) {
			callback.remind();
			return;
		}
		if (activityClass != null) {
			Intent intent = new Intent(activity, activityClass);
			activity.startActivity(intent);
			return;
		}

		// The dialog needs both a title and a message; if either is missing, the URI and listener
		// checks run next.
		if (dialogTitle != null && dialogMessage != null) {
			showDialog(dialogTitle, dialogMessage, activity);
			return;
		}
		if(uri != null){
			openUri(activity);
			return;
		}
		// The listener is invoked with a null view, so it must not depend on its argument.
		if (clickListener != null)
			clickListener.onClick(null);
	}

	/**
	 * Method returns description of Activation Issue
	 * 
	 * @return
	 */
	public String getDescription() {
		return description;
	}
}
