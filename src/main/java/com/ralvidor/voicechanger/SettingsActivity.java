/*
 * Preference screen with a toolbar whose navigation arrow finishes the activity. remove_ads opens
 * a dialog through IapClickListener, and version reacts to nothing, as the test's clicks show.
 */
package com.ralvidor.voicechanger;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.widget.Toolbar;

public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        addPreferencesFromResource(R.xml.preferences);

        ((Toolbar) findViewById(R.id.toolbar)).setNavigationOnClickListener(new FinishClickListener(this));
        // findPreference gives null for a key missing from R.xml.preferences, so both keys must
        // exist there.
        findPreference("remove_ads").setOnPreferenceClickListener(new IapClickListener(this, this));
        findPreference("version").setOnPreferenceClickListener(new NoOpPreferenceClickListener(this));
    }

    /**
     * The method is package-private, so listeners in this package can open the dialog with any
     * Context.
     */
    void showRemoveAdsDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.remove_ads_title).setMessage(R.string.remove_ads_message);
        builder.setPositiveButton(R.string.ok, new SettingsDialogDismisser(this, builder));
        builder.show();
    }
}
