/*
 * Stand-in for the iFlytek speech SDK (not served): callbacks of SpeechEvaluator, all made on the
 * main thread.
 */
package com.iflytek.cloud;

import android.os.Bundle;

public interface EvaluatorListener {
    /** volume runs from 0 (silence) to 30 (full scale); data is the 16-bit PCM just recorded. */
    void onVolumeChanged(int volume, byte[] data);

    void onBeginOfSpeech();

    void onEndOfSpeech();

    /** isLast is true for the final result, which carries the score. */
    void onResult(EvaluatorResult result, boolean isLast);

    void onError(SpeechError error);

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
