/*
 * Stand-in for the androidleaf audiorecord module (not served): plays one audio file over
 * android.media.MediaPlayer. While playing, the optional seek bar shows the position (scaled to
 * its max) and the optional text view the time left, refreshed every 200 ms.
 */
package com.androidleaf.audiorecord;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.SeekBar;
import android.widget.TextView;

public class Player implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    private static final long UPDATE_INTERVAL = 200;

    public MediaPlayer mediaPlayer;

    private final SeekBar seekBar;
    private final TextView timeView;
    private MyPlayerCallback myPlayerCallback;
    /** A source is loaded; until then play, stop and the views leave the MediaPlayer alone. */
    private boolean prepared;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            showPosition();
            if (mediaPlayer.isPlaying()) {
                handler.postDelayed(this, UPDATE_INTERVAL);
            }
        }
    };

    /**
     * Both views may be null.
     */
    public Player(SeekBar seekBar, TextView timeView) {
        this.seekBar = seekBar;
        this.timeView = timeView;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
    }

    public void setMyPlayerCallback(MyPlayerCallback myPlayerCallback) {
        this.myPlayerCallback = myPlayerCallback;
    }

    /**
     * Loads the file or url and prepares it in the background; onPrepared follows.
     */
    public void playUrl(String url) {
        handler.removeCallbacks(updateRunnable);
        prepared = false;
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.w("Player", "cannot play " + url, e);
        }
    }

    public void play() {
        if (!prepared) {
            return;
        }
        mediaPlayer.start();
        handler.removeCallbacks(updateRunnable);
        handler.post(updateRunnable);
    }

    public void pause() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        handler.removeCallbacks(updateRunnable);
    }

    /**
     * Stops playback and rewinds to the start; the source stays loaded, so play() starts it again.
     */
    public void stop() {
        pause();
        if (!prepared) {
            return;
        }
        mediaPlayer.seekTo(0);
        showPosition();
    }

    /**
     * Length in milliseconds of the prepared source.
     */
    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        showPosition();
        if (myPlayerCallback != null) {
            myPlayerCallback.onPrepared();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(updateRunnable);
        if (seekBar != null) {
            seekBar.setProgress(seekBar.getMax());
        }
        if (timeView != null) {
            timeView.setText(TimeUtils.convertMilliSecondToMinute2(0));
        }
        if (myPlayerCallback != null) {
            myPlayerCallback.onCompletion();
        }
    }

    private void showPosition() {
        int duration = mediaPlayer.getDuration();
        int position = mediaPlayer.getCurrentPosition();
        if (seekBar != null && duration > 0) {
            seekBar.setProgress((int) ((long) position * seekBar.getMax() / duration));
        }
        if (timeView != null) {
            timeView.setText(TimeUtils.convertMilliSecondToMinute2(Math.max(0, duration - position)));
        }
    }
}
