/*
 * Confirms deleting the selected rule. It removes the rule at the adapter's selected position from
 * the activity's collection. Only when that succeeds does it remove the same row from the adapter,
 * set ChangesWereMade and close the dialog; otherwise the dialog stays open.
 */
package com.quanorix.ems.antispam;

import android.app.AlertDialog;
import android.view.View;

class RulesListConfirmDeleteListener implements View.OnClickListener {
  final AntispamRulesListActivity activity;
  final AlertDialog dialog;

  RulesListConfirmDeleteListener(AntispamRulesListActivity activity, AlertDialog dialog) {
    this.activity = activity;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View view) {
    // The position must be read before removeSelected, which resets it to -1.
    boolean removed = this.activity.myCollectionOperations.removeAt(this.activity.myRulesListAdapter.getSelectedPosition());
    if(removed) {
      this.activity.myRulesListAdapter.removeSelected();
      AntispamRulesListActivity.ChangesWereMade = true;
      this.dialog.dismiss();
    }

  }
}
