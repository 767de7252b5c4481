/*
 * Renders one effects-list row by putting its label into a built-in one-line list item. It reuses
 * the view the list passes back when there is one.
 */
package com.ralvidor.voicechanger.effects;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * One row of the effects list: the effect's label in a simple list item.
 */
public class EffectRow implements ViewRenderer
{
	private final Context context;
	private final String label;

	public EffectRow(Context context, String label)
	{
		this.context = context;
		this.label = label;
	}

	@Override
	public View render(View convertView, int position)
	{
		View view = convertView;
		if (view == null)
		{
			view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, null);
		}
		((TextView) view.findViewById(android.R.id.text1)).setText(label);
		return view;
	}
}
