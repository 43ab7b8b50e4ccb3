/*
 * Stand-in for the iFlytek speech SDK (not served): an evaluation failure, with its description
 * as the message.
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {
    public SpeechError(String description) {
        super(description);
    }
}
