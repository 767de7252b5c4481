/*
 * Dismisses a SettingsActivity dialog when any of its buttons is pressed. The button index is not
 * checked.
 */
package com.ralvidor.voicechanger;

import android.app.AlertDialog;
import android.content.DialogInterface;

class SettingsDialogDismisser implements DialogInterface.OnClickListener {
    final SettingsActivity settingsActivity;
    private final AlertDialog.Builder builder;

    SettingsDialogDismisser(final SettingsActivity settingsActivity, final AlertDialog.Builder builder) {
        this.settingsActivity = settingsActivity;
        this.builder = builder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Positive, negative and neutral buttons all only close the dialog.
        dialog.dismiss(); // dismiss dialog
    }
}
