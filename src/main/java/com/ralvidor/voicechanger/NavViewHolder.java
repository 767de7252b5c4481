/*
 * Caches one drawer row's title and icon views so that binding a row does not repeat findViewById.
 */
package com.ralvidor.voicechanger;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class NavViewHolder extends RecyclerView.ViewHolder {
    TextView title;
    ImageView icon;
    final NavDrawerAdapter adapter;

    public NavViewHolder(final NavDrawerAdapter adapter, View v){
        super(v);
        this.adapter = adapter;
        title = (TextView) v.findViewById(R.id.title);
        icon = (ImageView) v.findViewById(R.id.rowIcon);
    }
}
