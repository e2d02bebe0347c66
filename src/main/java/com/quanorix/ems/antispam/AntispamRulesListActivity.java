package com.quanorix.ems.antispam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quanorix.ems.R;
import com.quanorix.ems.library.LogConstants;
import com.quanorix.ems.library.LogController;

/**
 * The antispam rules: a row per rule, long-press to edit or delete one, buttons to add a rule and
 * to delete all. Changes are saved, and the filter told, when the screen is left.
 */
public class AntispamRulesListActivity extends Activity {

	/**
	 * Set by every change of the rules (here and in the rule editors) until they are saved.
	 */
	static boolean ChangesWereMade = false;

	AntispamRulesListAdapter myRulesListAdapter;
	AntispamRulesListManager myCollectionHolder;
	AntispamRulesListManager myCollectionOperations;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.antispam_ruleslist_layout);

		myCollectionHolder = AntispamRulesListManager.getInstance(getApplicationContext());
		myCollectionOperations = myCollectionHolder;
		myCollectionHolder.loadSelection(true);

		myRulesListAdapter = new AntispamRulesListAdapter(this, R.layout.listview_antispam_rule_item);
		ListView rulesListView = (ListView) findViewById(R.id.rulesListView);
		rulesListView.setAdapter(myRulesListAdapter);
		rulesListView.setOnItemClickListener(new RulesListItemClickListener(this));
		rulesListView.setOnItemLongClickListener(new RulesListLongClickListener(this));

		findViewById(R.id.buttonRulesListAdd).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				startActivity(new Intent(AntispamRulesListActivity.this, AntispamRuleAddActivity.class));
			}
		});
		findViewById(R.id.buttonRulesListClear).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				AlertDialog dialog = createDialog(getString(R.string.Antispam_RulesList_Clear), R.string.Antispam_RulesList_ClearQuestion);
				dialog.show();
				setDialogButtons(dialog, new int[] { R.string.Antispam_RulesList_Clear, android.R.string.cancel },
						new RulesListClearListener(AntispamRulesListActivity.this, dialog), new DismissDialogListener(AntispamRulesListActivity.this, dialog));
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		myRulesListAdapter.setItems(myCollectionHolder.getSelectedItems());
	}

	@Override
	public void onPause() {
		super.onPause();
		if (ChangesWereMade) {
			LogController.getInstance().logEvent(2, LogConstants.FLOW, LogConstants.ANTISPAM, "AntispamRulesListActivity.onPause() == saving rules");
			myCollectionHolder.saveSelection();
			ChangesWereMade = false;
			sendBroadcast(new Intent("BROADCAST_ANTISPAM_UPDATE_RULES_LIST").setPackage(getPackageName()));
		}
	}

	private AlertDialog createDialog(String title, int messageId) {
		View view = getLayoutInflater().inflate(R.layout.antispam_ruleslist_dialog, null);
		if (messageId != 0) {
			((TextView) view.findViewById(R.id.textViewDialogMessage)).setText(messageId);
		}
		return new AlertDialog.Builder(this).setTitle(title).setView(view).create();
	}

	/**
	 * Sets the buttons of a shown dialog from createDialog, in order; the buttons left over are
	 * hidden.
	 */
	private void setDialogButtons(AlertDialog dialog, int[] textIds, View.OnClickListener... listeners) {
		int[] ids = { R.id.buttonDialogFirst, R.id.buttonDialogSecond, R.id.buttonDialogThird };
		for (int i = 0; i < ids.length; i++) {
			Button button = (Button) dialog.findViewById(ids[i]);
			if (i < listeners.length) {
				button.setText(textIds[i]);
				button.setOnClickListener(listeners[i]);
			} else {
				button.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Asks what to do with the selected rule: edit, delete or nothing. A message id of 0 shows no
	 * message.
	 */
	void showAskActionDialog(int messageId, String ruleName) {
		AlertDialog dialog = createDialog(ruleName, messageId);
		dialog.show();
		setDialogButtons(dialog, new int[] { R.string.Antispam_RulesList_Edit, R.string.Antispam_RulesList_Delete, R.string.Antispam_RulesList_Close },
				new RulesListEditListener(this, dialog), new RulesListDeleteSelectedListener(this, dialog), new RulesListDoneListener(this, dialog));
	}

	void showDeleteSelectedDialog() {
		AlertDialog dialog = createDialog(getString(R.string.Antispam_RulesList_Delete), R.string.Antispam_RulesList_DeleteQuestion);
		dialog.show();
		setDialogButtons(dialog, new int[] { R.string.Antispam_RulesList_Delete, android.R.string.cancel },
				new RulesListConfirmDeleteListener(this, dialog), new RulesListCancelListener(this, dialog));
	}

	/**
	 * Opens the selected rule in the rule editor.
	 */
	void showEditSelectedDialog() {
		Intent intent = new Intent(this, AntispamRuleEditActivity.class);
		intent.setAction("ANTISPAM_EDIT_RULE");
		intent.putExtra("ANTISPAM_RULE_INDEX", myRulesListAdapter.getSelectedPosition());
		startActivity(intent);
	}
}
