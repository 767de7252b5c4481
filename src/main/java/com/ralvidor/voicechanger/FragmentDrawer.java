/*
 * Navigation drawer fragment that shows a RecyclerView of rows built from two string arrays and
 * hands itself to the touch listener, toggle and sync helpers it creates. The host must call setUp
 * after its own layout is inflated. The host also sets listener, which EsasActivity uses to switch
 * screens when a row is tapped.
 */
package com.ralvidor.voicechanger;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentDrawer extends Fragment {
    /**
     * This field and the ones below are package-private, so helpers in this package that are given
     * this fragment can read them. It stays null until the host assigns it.
     */
    ItemClickCallback listener;
    DrawerLayout drawerLayout;
    View containerView;
    ActionBarDrawerToggle drawerToggle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        RecyclerView recyclerView = (RecyclerView) layout.findViewById(R.id.drawerList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new NavDrawerAdapter(getActivity(), navItems()));
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new DrawerItemClickListener(this)));
        return layout;
    }

    private List<NavItem> navItems() {
        String[] titles = getResources().getStringArray(R.array.nav_drawer_labels);
        String[] icons = getResources().getStringArray(R.array.nav_drawer_icons);
        List<NavItem> items = new ArrayList<>();
        // Titles and icons are paired by index, so the icon array needs at least as many entries
        // as the title array.
        for (int i = 0; i < titles.length; i++) {
            NavItem item = new NavItem();
            item.setTitle(titles[i]);
            item.setIconName(icons[i]);
            items.add(item);
        }
        return items;
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        this.containerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        this.drawerToggle = new FragmentDrawerToggle(this, getActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // The post makes DrawerSyncRunnable run on the drawer's queue after the current work
        // rather than inside setUp.
        drawerLayout.post(new DrawerSyncRunnable(this));
    }
}
