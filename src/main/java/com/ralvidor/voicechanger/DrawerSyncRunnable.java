/*
 * Calls syncState on the drawer's toggle so that its indicator matches the drawer's current open
 * or closed state.
 */
package com.ralvidor.voicechanger;

class DrawerSyncRunnable implements Runnable {
    final FragmentDrawer drawer;

    DrawerSyncRunnable(final FragmentDrawer drawer) {
        this.drawer = drawer;
    }

    @Override
    public void run() {
        drawer.drawerToggle.syncState();
    }
}
