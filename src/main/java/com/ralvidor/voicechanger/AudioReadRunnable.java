/*
 * Runs the owning HomeRecordFragment's record loop so that it can execute on its own thread.
 */
package com.ralvidor.voicechanger;

class AudioReadRunnable implements Runnable {
    final HomeRecordFragment owner;

    AudioReadRunnable(final HomeRecordFragment owner){
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.recordLoop();
    }
}
