/*
 * Passes drawer row taps on to the drawer's listener and then closes the drawer. Long presses are
 * ignored.
 */
package com.ralvidor.voicechanger;

import android.view.View;

class DrawerItemClickListener implements RecyclerItemListener {
    final FragmentDrawer drawer;

    DrawerItemClickListener(final FragmentDrawer drawer) {
        this.drawer = drawer;
    }

    @Override
    public void onItemClick(View view, int position) {
        // The listener is told about the tap before the drawer starts closing over the container
        // view.
        drawer.listener.onItemClick(view, position);
        drawer.drawerLayout.closeDrawer(drawer.containerView);

    }

    @Override
    public void onItemLongClick(View view, int position) {

    }
}
