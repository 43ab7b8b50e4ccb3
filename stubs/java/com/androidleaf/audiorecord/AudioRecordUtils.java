/*
 * Stand-in for the androidleaf audiorecord module (not served): records the microphone over
 * android.media.MediaRecorder as AAC in an MPEG-4 file "<dir>/<name>.m4a".
 * Needs the RECORD_AUDIO permission.
 */
package com.androidleaf.audiorecord;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;

public class AudioRecordUtils {

    private static final String TAG = "AudioRecordUtils";

    private final File outputFile;
    private MediaRecorder mediaRecorder;
    /** Started and not yet stopped, paused or not. */
    private boolean started;
    private boolean paused;

    /**
     * @param context  unused; kept for the callers' signature
     * @param fileName name of the file without its extension
     * @param dirPath  folder of the file, created when missing
     */
    public AudioRecordUtils(Context context, String fileName, String dirPath) {
        this.outputFile = new File(dirPath, fileName + ".m4a");
    }

    public void startRecord() {
        if (started) {
            return;
        }
        File dir = outputFile.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        mediaRecorder = new MediaRecorder();
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(outputFile.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
            started = true;
            paused = false;
        } catch (Exception e) {
            Log.w(TAG, "cannot record to " + outputFile, e);
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    public void pauseRecord() {
        if (started && !paused) {
            mediaRecorder.pause();
            paused = true;
        }
    }

    /**
     * Ends the file. A recording too short to hold any audio is deleted.
     */
    public void stopRecord() {
        if (!started) {
            return;
        }
        started = false;
        paused = false;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            Log.w(TAG, "no audio recorded to " + outputFile, e);
            outputFile.delete();
        }
        mediaRecorder.reset();
    }

    /**
     * True while capturing sound: started, not paused and not stopped.
     */
    public boolean isRecord() {
        return started && !paused;
    }

    public void release() {
        stopRecord();
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }
}
