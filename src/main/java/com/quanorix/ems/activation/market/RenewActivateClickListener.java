/*
 * Validates the renewal form of MarketRenewActivity and sends encrypted credentials to the
 * activator. The checks run in order: username present, password present, username not containing
 * TRIAL in any letter case, and DEXTER_TICKET_EXIST unset. The first failure shows its dialog and
 * stops. On success the username and password become UTF-16 bytes, are encrypted by
 * Native.ScanIceEncrypt, are Base64-encoded and go to activateWithCredentials with code 2. The
 * encrypted arrays stay in _serialFinalUsername and _serialFinalPassword, where
 * RenewPurchaseObserver reads them later.
 */
package com.quanorix.ems.activation.market;

import android.util.Base64;
import android.view.View;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.LogFile;
import com.quanorix.ems.R;
import com.quanorix.ems.activation.core.ActivationRequest;
import com.quanorix.ems.activation.core.ActivationRequestFactory;
import com.quanorix.ems.library.Native;

import java.io.UnsupportedEncodingException;

class RenewActivateClickListener
  implements View.OnClickListener
{
  final MarketRenewActivity activity;

  RenewActivateClickListener(MarketRenewActivity paramMarketRenewActivity)
  {
    this.activity = paramMarketRenewActivity;
  }
  
  @Override
  public void onClick(View paramView)
  {
    if (!this.activity.checkDataUsername())
    {
      this.activity.showErrorDialog(R.string.Activation_Dialog_MissingData_Title, R.string.FeedBack_UserName_Error);
      return;
    }
    if (!this.activity.checkDataPass())
    {
      this.activity.showErrorDialog(R.string.Activation_Dialog_MissingData_Title, R.string.Password_EmptyPassword_Dialog_Title);
      return;
    }
    this.activity.username = this.activity.getUsername();
    // Example: a username of trialUser upper-cases to TRIALUSER and is rejected with error 513.
    if (this.activity.username.toUpperCase().contains("TRIAL"))
    {
      this.activity.showErrorDialog(this.activity.getResources().getString(R.string.Activation_FailedDialog_Title) + " 513", this.activity.getString(R.string.ActivationError_09));
      return;
    }
    if (((EmsApplication)this.activity.getApplicationContext()).getSettings().getBoolean("DEXTER_TICKET_EXIST", false))
    {
      this.activity.showErrorDialog(this.activity.getResources().getString(R.string.Activation_FailedDialog_Title), this.activity.getResources().getString(R.string.ActivationErrorMarket_01));
      return;
    }
    this.activity.password = this.activity.getKeyPass();
    this.activity.showProgressDialog(R.string.Activation_Activate_InProgress);
    ActivationRequest request = ActivationRequestFactory.createRequest(this.activity);
    try
    {
      this.activity.myActivateButton.setEnabled(false);
      // Java's UTF-16 encoder writes a big-endian BOM first, so a 3-character name gives 8 bytes,
      // and 6 remain after the copy below.
      byte[] arrayOfByte2 = this.activity.username.getBytes("UTF-16");
      byte[] arrayOfByte1 = this.activity.password.getBytes("UTF-16");
      // drop the 2-byte UTF-16 byte order mark
      this.activity._serialFinalUsername = new byte[arrayOfByte2.length - 2];
      this.activity._serialFinalPassword = new byte[arrayOfByte1.length - 2];
      System.arraycopy(arrayOfByte2, 2, this.activity._serialFinalUsername, 0, this.activity._serialFinalUsername.length);
      System.arraycopy(arrayOfByte1, 2, this.activity._serialFinalPassword, 0, this.activity._serialFinalPassword.length);
      // The arrays are encrypted in place, so after these calls the activity fields hold the
      // encrypted bytes, not the plain text.
      Native.ScanIceEncrypt(this.activity._serialFinalUsername, 0, this.activity._serialFinalUsername.length);
      Native.ScanIceEncrypt(this.activity._serialFinalPassword, 0, this.activity._serialFinalPassword.length);
      // Flag 2 is Base64.NO_WRAP, so the encoded strings contain no line breaks.
      request.setLicenseUsername(Base64.encodeToString(this.activity._serialFinalUsername, 2));
      request.setLicensePassword(Base64.encodeToString(this.activity._serialFinalPassword, 2));
      this.activity.myActivator.activateWithCredentials(2, request);
    }
    catch (UnsupportedEncodingException localUnsupportedEncodingException)
    {
      if (LogFile.logEnabled) {
        localUnsupportedEncodingException.printStackTrace();
      }
    }
  }
}
