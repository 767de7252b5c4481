/*
 * Turns touches on a RecyclerView into row clicks. A GestureDetector fed with
 * GestureLongPressListener decides when a tap is complete and reports long presses itself.
 */
package com.ralvidor.voicechanger;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
    private GestureDetector gestureDetector;
    private RecyclerItemListener listener;

    public RecyclerTouchListener(Context context, RecyclerView recyclerView, RecyclerItemListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureLongPressListener(this,recyclerView, listener));
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        // This is null when the touch lands outside every row.
        View view = recyclerView.findChildViewUnder(e.getX(), e.getY());

        // Because of short-circuit evaluation, the detector only sees events that land on a row
        // while a listener is set. It returns true on a tap-up, which is what triggers the click.
        if(view!=null && listener!=null && gestureDetector.onTouchEvent(e)){
            listener.onItemClick(view, recyclerView.getChildPosition(view));
        }

        // Always returning false means the RecyclerView still receives every event, so scrolling
        // keeps working.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

}
