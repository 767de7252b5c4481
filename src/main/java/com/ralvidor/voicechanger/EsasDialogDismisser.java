/*
 * Dismisses an EsasActivity dialog when any of its buttons is pressed.
 */
package com.ralvidor.voicechanger;

import android.app.AlertDialog;
import android.content.DialogInterface;

class EsasDialogDismisser implements DialogInterface.OnClickListener {
    final EsasActivity activity;
    private final AlertDialog.Builder builder;

    EsasDialogDismisser(final EsasActivity activity, final AlertDialog.Builder builder) {
        this.activity = activity;
        this.builder = builder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which argument is ignored, so positive, negative and neutral buttons all just close
        // the dialog.
        dialog.dismiss(); // dismiss dialog
    }
}
