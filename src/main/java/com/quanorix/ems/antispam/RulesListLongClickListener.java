/*
 * On a long press, selects the row, then opens the activity's action dialog with 0 and the contact
 * name of that row's rule.
 */
package com.quanorix.ems.antispam;

import android.view.View;
import android.widget.AdapterView;

class RulesListLongClickListener implements AdapterView.OnItemLongClickListener {
  final AntispamRulesListActivity activity;

  RulesListLongClickListener(AntispamRulesListActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
    this.activity.myRulesListAdapter.setSelectedPosition(position);
    String displayName = ((AntispamRule)this.activity.myRulesListAdapter.getItem(position)).getContact().getDisplayName(this.activity);
    this.activity.showAskActionDialog(0, displayName);
    // Returning false leaves the long press unmarked as consumed.
    return false;
  }
}
