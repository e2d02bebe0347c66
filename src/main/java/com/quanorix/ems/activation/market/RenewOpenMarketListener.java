package com.quanorix.ems.activation.market;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.quanorix.ems.LogFile;

/**
 * Opens the Play Store app from the renewal dialog. The button index is ignored.
 */
class RenewOpenMarketListener
  implements DialogInterface.OnClickListener
{
  final MarketRenewActivity activity;

  RenewOpenMarketListener(MarketRenewActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    try
    {
      Intent intent = new Intent();
      intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
      // The new-task flag is needed because the activity is started
      // from the application context rather than from an activity.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      this.activity.getApplicationContext().startActivity(intent);
    }
    catch (Exception e)
    {
      if (LogFile.logEnabled) {
        Log.i("Ems", "Problem with starting android market application");
      }
    }
  }
}
