/*
 * Gesture callbacks used by RecyclerTouchListener. A completed single tap is reported as consumed,
 * and a long press is mapped to the list row under the finger.
 */
package com.ralvidor.voicechanger;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class GestureLongPressListener extends GestureDetector.SimpleOnGestureListener {
    final RecyclerTouchListener owner;
    private final RecyclerItemListener listener;
    private final RecyclerView recyclerView;

    GestureLongPressListener(final RecyclerTouchListener owner, final RecyclerView recyclerView, final RecyclerItemListener listener){
        this.owner = owner;
        this.recyclerView = recyclerView;
        this.listener = listener;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e){
        // Returning true makes GestureDetector.onTouchEvent return true on a tap-up, and
        // RecyclerTouchListener uses that to fire onItemClick.
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e){
        // This is null when the press lands between rows or outside every child, and in that case
        // nothing is reported.
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if(child!=null && listener!=null){
            listener.onItemLongClick(child, recyclerView.getChildPosition(child));
        }

    }
}
