/*
 * Handles the finish of the license resync command that EmsPeriodicService starts.
 */
package com.quanorix.ems.library.services;

import android.util.Log;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.activation.core.ActivationState;
import com.quanorix.ems.library.command.CommandCallback;

class ResyncCallback implements CommandCallback {  
final EmsPeriodicService service;

  ResyncCallback(EmsPeriodicService service) {
    this.service = service;
  }
  
  @Override
  public void onCommandFinished(int cmdId, Object result, int error) { 
    if (service.bLocDbgMsg)
      Log.i("Ems", "  EmsPeriodicService setCallbacks result");
    // Only the tracked resync id counts; a result other than 0 or -1 deletes the stored license
    // and refreshes the application.
    if (service.myResyncCmdId== cmdId)
      if (((Integer) result) != 0 && ((Integer) result) != -1) {
        ActivationState.deleteLicense(service);
        ((EmsApplication) service.getApplication()).refresh();
      }
  }
}
