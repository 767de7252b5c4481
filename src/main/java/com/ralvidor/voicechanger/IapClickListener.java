/*
 * Opens the remove-ads dialog when its preference is clicked, using the context it was given when
 * it was built.
 */
package com.ralvidor.voicechanger;

import android.content.Context;
import android.preference.Preference;
import android.util.Log;

class IapClickListener implements Preference.OnPreferenceClickListener {
    private final Context context;
    final SettingsActivity settingsActivity;

    IapClickListener(SettingsActivity settingsActivity, final Context context) {
        this.settingsActivity = settingsActivity;
        this.context = context;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Log.i("", "iap button clicked");

        settingsActivity.showRemoveAdsDialog(this.context);
        // Returning true marks the click as handled, so the preference does no default action.
        return true;
    }
}
