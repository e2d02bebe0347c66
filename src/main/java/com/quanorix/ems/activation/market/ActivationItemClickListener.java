/*
 * Starts the activation issue shown in a list row: a tap takes the item at that position in the
 * activity's myItemAdapter and calls its launch with the activity.
 */
package com.quanorix.ems.activation.market;

import android.view.View;
import android.widget.AdapterView;

import com.quanorix.ems.activation.ActivationIssue;

class ActivationItemClickListener
  implements AdapterView.OnItemClickListener
{
  final MarketActivationActivity activity;

  ActivationItemClickListener(MarketActivationActivity activity)
  {
    this.activity = activity;
  }
  
  /**
   * The cast requires every adapter item to be an ActivationIssue; any other type throws
   * ClassCastException here.
   */
  @Override
  public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
  {
    ((ActivationIssue)this.activity.myItemAdapter.getItem(position)).launch(this.activity);
  }
}
