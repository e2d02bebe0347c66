/*
 * Marks the tapped row as selected in the activity's rules adapter, which redraws the list. The
 * delete confirmation later acts on that position.
 */
package com.quanorix.ems.antispam;

import android.view.View;
import android.widget.AdapterView;

class RulesListItemClickListener implements AdapterView.OnItemClickListener {
  final AntispamRulesListActivity activity;

  RulesListItemClickListener(AntispamRulesListActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id) {
    this.activity.myRulesListAdapter.setSelectedPosition(position);
  }
}
