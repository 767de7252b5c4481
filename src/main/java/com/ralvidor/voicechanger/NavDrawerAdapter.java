/*
 * Binds NavItem entries to drawer rows. Each row gets its title text and an icon that is found by
 * resource name. Both the row count and the binding come from items.
 */
package com.ralvidor.voicechanger;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

public class NavDrawerAdapter  extends RecyclerView.Adapter<NavViewHolder> {
    List<NavItem> items = Collections.emptyList();
    List<NavItem> secondaryItems = Collections.emptyList();
    private Context context;
    private LayoutInflater inflater;

    public NavDrawerAdapter(Context context, List<NavItem> data){
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = data;
    }

    @Override
    public NavViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Each row is inflated from nav_drawer_row, and the holder looks up its title and icon
        // views once.
        View view = inflater.inflate(R.layout.nav_drawer_row, viewGroup, false);
        NavViewHolder holder = new NavViewHolder(this, view);
        return holder;
    }

    @Override
    public void onBindViewHolder(NavViewHolder navViewHolder, int i) {
        NavItem current = items.get(i);
        navViewHolder.title.setText(current.getTitle());
        // Looks up the icon name as a drawable in the app package. getIdentifier returns 0 when no
        // resource has that name, and getDrawable(0) then throws, so every icon name must match an
        // existing drawable.
        int id = this.context.getResources().getIdentifier(current.getIconName(),"drawable", "com.ralvidor.voicechanger");
        navViewHolder.icon.setImageDrawable(context.getResources().getDrawable(id));

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
