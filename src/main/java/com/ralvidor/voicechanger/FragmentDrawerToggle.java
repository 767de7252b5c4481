/*
 * Drives the toolbar's drawer toggle. It rebuilds the options menu when the drawer opens or
 * closes, and it fades the toolbar while the drawer slides.
 */
package com.ralvidor.voicechanger;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;

class FragmentDrawerToggle extends ActionBarDrawerToggle {
    private final Toolbar toolbar;
    final FragmentDrawer drawer;

    FragmentDrawerToggle(final FragmentDrawer drawer, Activity activity, DrawerLayout drawerLayout, final Toolbar toolbar, 
    int openDrawerContentDescRes, int closeDrawerContentDescRes){
        super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.drawer = drawer;
        this.toolbar = toolbar;
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        // Invalidating the menu makes the activity rebuild it for the closed-drawer state.
        drawer.getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        drawer.getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        super.onDrawerSlide(drawerView, slideOffset);
        // slideOffset goes from 0 (closed) to 1 (open), so alpha goes from 1 down to 0.5. For
        // example, a drawer that is half open (0.5) gives an alpha of 0.75.
        toolbar.setAlpha(1 - slideOffset/2);
    }
}
