/*
 * Runs the owning RecordFragment's record loop so that it can execute on its own background
 * thread.
 */
package com.ralvidor.voicechanger;

class AudioWriteRunnable implements Runnable {
    final RecordFragment owner;

    AudioWriteRunnable(RecordFragment ownerFragment){
        this.owner = ownerFragment;
    }

    @Override
    public void run() {
        owner.recordLoop();
    }
}
