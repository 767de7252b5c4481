/*
 * Ticks elapsedSeconds about once a second while recording is true. Each tick asks the fragment to
 * refresh the timer display.
 */
package com.ralvidor.voicechanger;

import android.util.Log;

class TimerRunnable implements Runnable {
    final HomeRecordFragment owner;

    TimerRunnable(final HomeRecordFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        while (owner.recording) {
            Log.i("recording time: ", String.valueOf(owner.elapsedSeconds));
            // The display is refreshed before the sleep, so 00:00 shows at once and 00:01 after
            // about a second.
            owner.updateTimer();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ++owner.elapsedSeconds;
        }
        // The count is reset once the loop ends, so the next recording starts again from zero.
        owner.elapsedSeconds = 0;
    }
}
