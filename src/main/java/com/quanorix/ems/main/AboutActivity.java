/*
 * Shows an about screen with the app and database versions, the last update time, the license
 * state and the product type. onCreate binds the views and sets a tiled gray background. onStart
 * refills the texts on each start from the application's license state, the update history and the
 * native database query.
 */
package com.quanorix.ems.main;

import android.app.Activity;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.R;
import com.quanorix.ems.activation.core.ActivationState;
import com.quanorix.ems.activation.core.ActivationStatus;
import com.quanorix.ems.activation.core.LicenseStatus;
import com.quanorix.ems.library.AppUtils;
import com.quanorix.ems.library.BuildFlags;
import com.quanorix.ems.library.LicenseException;
import com.quanorix.ems.library.LogConstants;
import com.quanorix.ems.library.LogController;
import com.quanorix.ems.library.Native;
import com.quanorix.ems.update.download.UpdateHistory;

import java.util.Date;

public class AboutActivity extends Activity {
  private TextView myTextViewLastUpdate;
  private TextView myTextViewVersionInfo;
  private TextView myTextViewLicense;
  private TextView myTextViewLicenseType;
  
  /**
   * The application object itself serves as the source of license state.
   */
  ActivationStatus myLicenceState;
  
  /**
   * Called when the activity is first created.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.main_about_dialog);
    
    myTextViewLastUpdate = (TextView) findViewById(R.id.textViewLastUpdate);
    myTextViewVersionInfo = (TextView) findViewById(R.id.textViewVersions);
    myTextViewLicense = (TextView) findViewById(R.id.textViewLicense);
    myTextViewLicenseType = (TextView) findViewById(R.id.textViewLicenseType);
    RelativeLayout lLayout=(RelativeLayout)findViewById(R.id.relativeLayoutBackground); 
    myLicenceState = (EmsApplication) getApplication();
    
    // gray background decoration      
    BitmapDrawable lBckg= (BitmapDrawable) getResources().getDrawable(R.drawable.pattern_gray);
    lBckg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);    
    lLayout.setBackgroundDrawable(lBckg);
  }

  @Override
  public void onStart(){
    super.onStart();

    myTextViewVersionInfo.setText(getVersionInfo());
    myTextViewLastUpdate.setText(getLastUpdateInfo());
    myTextViewLicense.setText(getActivation());
    
    // Build flag 1 wins over flag 2; with neither set, the type text keeps its layout value.
    if(BuildFlags.isEnabled(1))
      myTextViewLicenseType.setText(R.string.ProductType_Market);
    else if(BuildFlags.isEnabled(2))
      myTextViewLicenseType.setText(R.string.ProductType_Web);
  }
  /**
   * Starts from the not-possible text and switches to the activation header once a license state
   * exists. A license that is not active shows the expired text. An active one shows its
   * expiration date in GMT, or the header if no date is known. A LicenseException is logged and
   * the text chosen so far is returned, which is still not-possible when getStateObj throws.
   */
  private String getActivation(){
    String ret = getResources().getString(R.string.Main_About_Dialog_NotPossible);
    if(myLicenceState != null){
      try {
        ActivationState as = myLicenceState.getStateObj();
        ret = getResources().getString(R.string.ActivationTypeActivity_Heaader);
        if(myLicenceState.getState() != LicenseStatus.NotActivated){
          if(myLicenceState.isLicenseActive()){
            if(as != null){
              Date expTime = as.getExpirationDate();
              if(expTime != null)
                ret = expTime.toGMTString();
            }
          } else
            ret = getResources().getString(R.string.GlobalStatus_Expired);
        }
      } catch (LicenseException e) {
        LogController.getInstance().logEvent(256, LogConstants.LOG_UI, LogConstants.LOG_ERROR, "AboutActivity.getActivation().catch+="+e.getMessage());                                  
        LogController.getInstance().logEvent(256, LogConstants.LOG_UI, LogConstants.LOG_ERROR, "AboutActivity.getActivation().printStackTrace+="+LogController.stackTraceToString(e.getStackTrace()));                                  
        Log.e("Ems", " getActivation UninitializedException", e);              
      }
    }
    return ret;     
  }
  /**
   * Shows the update history's last update date in local format, or the not-possible text when
   * none is recorded.
   */
  private String getLastUpdateInfo(){
    String ret =
      getString(R.string.Main_About_Dialog_NotPossible);
    UpdateHistory uh = new UpdateHistory((EmsApplication)getApplication());
    Date lastUpdate = uh.getLastUpdate();
    if(lastUpdate != null)
      ret = lastUpdate.toLocaleString();

    return ret;
    }
  
  private String getVersionInfo(){
    // The native call fills this with two numbers, which are joined by a dot, so values 5 and 12
    // give 5.12.
    int dbVersion[] = new int[2];
    
    String ret = AppUtils.getAppInfo(getApplicationContext()) + " ";
    ret += getResources().getString(R.string.Main_About_Dialog_DB) + " ";
    
    // A return of 1 means the database is open and the array holds its version; any other value
    // shows not-possible.
    if ( Native.ScanIsDbOpened(dbVersion) == 1) {
      ret += dbVersion[0] + "." + dbVersion[1];
    } else {
      ret += getResources().getString(R.string.Main_About_Dialog_NotPossible);
    }
    return ret;
  }
}
