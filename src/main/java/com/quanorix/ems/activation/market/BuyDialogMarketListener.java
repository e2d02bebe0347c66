package com.quanorix.ems.activation.market;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

/**
 * Launches the Play Store app from the buy dialog. The button index is ignored.
 */
class BuyDialogMarketListener
  implements DialogInterface.OnClickListener
{
  final MarketBuyActivity activity;

  BuyDialogMarketListener(MarketBuyActivity paramMarketBuyActivity)
  {
    this.activity = paramMarketBuyActivity;
  }
  
  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    try
    {
      if (this.activity.bLocDbgMsg) {
        Log.i("Ems", " MarketBuyActivity createDialog onClick");
      }
      Intent intent = new Intent();
      intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
      // Intent.FLAG_ACTIVITY_NEW_TASK is required when starting from the application context.
      intent.setFlags(268435456);
      this.activity.getApplicationContext().startActivity(intent);
    }
    catch (Exception localException)
    {
      if (this.activity.bLocDbgMsg) {
        Log.i("Ems", " MarketBuyActivity createDialog onClick catch");
      }
    }
  }
}
