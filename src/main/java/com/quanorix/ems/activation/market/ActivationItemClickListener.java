package com.quanorix.ems.activation.market;

import android.view.View;
import android.widget.AdapterView;

import com.quanorix.ems.activation.ActivationIssue;

/**
 * Launches the activation issue for the tapped row.
 */
class ActivationItemClickListener
  implements AdapterView.OnItemClickListener
{
  final MarketActivationActivity activity;

  ActivationItemClickListener(MarketActivationActivity paramMarketActivationActivity)
  {
    this.activity = paramMarketActivationActivity;
  }
  
  @Override
  public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    ((ActivationIssue)this.activity.myItemAdapter.getItem(paramInt)).launch(this.activity);
  }
}
