/*
 * Formats elapsedSeconds as mm:ss on the timer text. It runs on the UI thread and only while
 * recording.
 */
package com.ralvidor.voicechanger;

class TimerDisplayRunnable implements Runnable {
    final HomeRecordFragment owner;

    TimerDisplayRunnable(final HomeRecordFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.recording) {
            // Example: 75 seconds gives minutes 1 and seconds 15, so "01:15". 5 seconds gives
            // "00:05".
            int minutes = owner.elapsedSeconds / 60;
            int seconds = owner.elapsedSeconds;
            if (minutes > 0) {
                seconds = owner.elapsedSeconds - (minutes * 60);
            }
            String timeString = (minutes < 10 ? "0" : "") + String.valueOf(minutes) + ":" + (seconds < 10 ? "0" : "") + seconds;
            owner.timerText.setText(timeString);
        }
    }
}
