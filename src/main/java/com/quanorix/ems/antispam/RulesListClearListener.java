/*
 * Confirms clearing all rules. It empties the activity's rule collection and the list adapter,
 * sets the shared ChangesWereMade flag, then closes the dialog.
 */
package com.quanorix.ems.antispam;

import android.app.AlertDialog;
import android.view.View;

class RulesListClearListener implements View.OnClickListener {
  final AntispamRulesListActivity activity;
  final AlertDialog dialog;

  RulesListClearListener(AntispamRulesListActivity activity, AlertDialog dialog) {
    this.activity = activity;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View view) {
    this.activity.myCollectionHolder.clearSelection();
    this.activity.myRulesListAdapter.clear();
    AntispamRulesListActivity.ChangesWereMade = true;
    this.dialog.dismiss();
  }
}
