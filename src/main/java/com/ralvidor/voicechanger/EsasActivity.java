/*
 * Main screen that sets up the toolbar and navigation drawer, registers itself as the drawer's
 * click callback and swaps content by drawer position. Position 0 puts a HomeRecordFragment in
 * container_body, 1 opens SettingsActivity and 2 shows the about dialog; other positions do
 * nothing.
 */
package com.ralvidor.voicechanger;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import ads.InterstitialAd;

public class EsasActivity extends AppCompatActivity implements ItemClickCallback {
    /**
     * The field is static, so it outlives this activity; each onCreate replaces it with a new
     * instance.
     */
    public static InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        interstitialAd = new InterstitialAd();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // setUp looks up views by id, so it must run after setContentView.
        FragmentDrawer drawer = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        drawer.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
        drawer.listener = this;

        // On recreation the fragment manager restores the shown fragment itself, so the home
        // screen is only added on a fresh start.
        if (savedInstanceState == null) {
            displayView(0);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        displayView(position);
    }

    private void displayView(int position) {
        switch (position) {
            case 0:
                getSupportFragmentManager().beginTransaction().replace(R.id.container_body, new HomeRecordFragment()).commit();
                break;
            case 1:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case 2:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.about_title).setMessage(R.string.about_text);
                builder.setPositiveButton(R.string.ok, new EsasDialogDismisser(this, builder));
                builder.show();
                break;
        }
    }
}
