/*
 * Closes the dialog it was built with and does nothing more.
 */
package com.quanorix.ems.antispam;

import android.app.AlertDialog;
import android.view.View;

class RulesListDoneListener implements View.OnClickListener {
  final AntispamRulesListActivity activity;
  final AlertDialog dialog;

  RulesListDoneListener(AntispamRulesListActivity activity, AlertDialog dialog) {
    this.activity = activity;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View view) {
    this.dialog.dismiss();
  }
}
