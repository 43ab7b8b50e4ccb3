/*
 * Stand-in for the androidleaf audiorecord module (not served): Player's callbacks, called on the
 * main thread.
 */
package com.androidleaf.audiorecord;

public interface MyPlayerCallback {

    /**
     * The source given to playUrl is ready; playback starts only with play().
     */
    void onPrepared();

    void onCompletion();
}
