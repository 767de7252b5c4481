/*
 * Finishes the settings activity when the view it is attached to is clicked.
 */
package com.ralvidor.voicechanger;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final SettingsActivity settingsActivity;

    FinishClickListener(final SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onClick(View v) {
        settingsActivity.finish();
    }
}
