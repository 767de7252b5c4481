/*
 * Lets each list item build its own row view. EffectListAdapter passes in the recycled view and
 * the position.
 */
package com.ralvidor.voicechanger.effects;

import android.view.View;

public interface ViewRenderer
{
	View render(View convertView, int position);
}
