/*
 * Callback that receives the clicked view and its position in the list.
 */
package com.ralvidor.voicechanger;

import android.view.View;

public interface ItemClickCallback {
    void onItemClick(View view, int position);
}
