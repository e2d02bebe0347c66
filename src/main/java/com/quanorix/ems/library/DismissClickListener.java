/*
 * Dialog button listener that runs an optional Command and then dismisses the dialog; a null
 * command just dismisses.
 */
package com.quanorix.ems.library;

import android.content.DialogInterface;

import com.quanorix.ems.library.command.Command;

final class DismissClickListener implements DialogInterface.OnClickListener {
    final Command listener;

    DismissClickListener(Command listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if(listener != null) {
            listener.execute();
        }
        // Dismiss comes after execute, so a command that throws leaves the dialog open.
        dialogInterface.dismiss();
    }
}
