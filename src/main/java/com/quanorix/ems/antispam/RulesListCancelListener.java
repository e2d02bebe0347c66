/*
 * Closes the dialog it was built with, without touching any rule or list state.
 */
package com.quanorix.ems.antispam;

import android.app.AlertDialog;
import android.view.View;

class RulesListCancelListener implements View.OnClickListener {
  final AntispamRulesListActivity activity;
  final AlertDialog dialog;

  RulesListCancelListener(AntispamRulesListActivity activity, AlertDialog dialog) {
    this.activity = activity;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View view) {
    this.dialog.dismiss();
  }
}
