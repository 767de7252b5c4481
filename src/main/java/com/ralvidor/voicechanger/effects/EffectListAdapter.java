/*
 * A list adapter whose items also draw themselves. Each row comes from casting the item at that
 * position to ViewRenderer and calling render with the recycled view. Item ids are simply
 * positions, and the view type count is whatever the constructor was given.
 */
package com.ralvidor.voicechanger.effects;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class EffectListAdapter extends BaseAdapter
{

	private int viewTypeCount;

	/**
	 * The constructor replaces this default with the caller's list object itself, so later changes
	 * to that list show up here.
	 */
	private List items = new ArrayList();

	public EffectListAdapter(int viewTypeCount, List items)
	{
		this.viewTypeCount = viewTypeCount;
		this.items = items;
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		return true;
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Any item that does not implement ViewRenderer throws ClassCastException here.
		ViewRenderer renderer = (ViewRenderer) items.get(position);
		return renderer.render(convertView, position);
	}

	@Override
	public int getViewTypeCount()
	{
		return viewTypeCount;
	}
}
