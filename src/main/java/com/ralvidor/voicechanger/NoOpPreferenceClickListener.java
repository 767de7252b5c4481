/*
 * Preference click listener that does nothing except return true, so the click counts as handled
 * with no further action.
 */
package com.ralvidor.voicechanger;

import android.preference.Preference;

class NoOpPreferenceClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity settingsActivity;

    NoOpPreferenceClickListener(SettingsActivity settingsActivity){
        this.settingsActivity = settingsActivity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        return true;
    }
}
