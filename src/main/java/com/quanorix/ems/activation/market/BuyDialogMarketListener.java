/*
 * Dialog button handler that opens the Android Market app's asset browser by explicit component
 * name. It ignores dialog and which, and it swallows any exception, for example when that app is
 * not installed; the exception is logged only when bLocDbgMsg is on.
 */
package com.quanorix.ems.activation.market;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

class BuyDialogMarketListener
  implements DialogInterface.OnClickListener
{
  final MarketBuyActivity activity;

  BuyDialogMarketListener(MarketBuyActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    try
    {
      if (this.activity.bLocDbgMsg) {
        Log.i("Ems", " MarketBuyActivity createDialog onClick");
      }
      Intent intent = new Intent();
      intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
      // This flag is needed because the start goes through the application context rather than an
      // activity.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      this.activity.getApplicationContext().startActivity(intent);
    }
    catch (Exception e)
    {
      if (this.activity.bLocDbgMsg) {
        Log.i("Ems", " MarketBuyActivity createDialog onClick catch");
      }
    }
  }
}
