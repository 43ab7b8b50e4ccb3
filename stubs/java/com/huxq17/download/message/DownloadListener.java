/*
 * Stand-in for the Pump download library (not served): observer of download events, delivered
 * on the main thread while enabled. enable() watches every task, enable(id) one task.
 */
package com.huxq17.download.message;

import com.huxq17.download.DownloadInfo;
import com.huxq17.download.Pump;

public abstract class DownloadListener {

    public static final int EVENT_PROGRESS = 0;
    public static final int EVENT_SUCCESS = 1;
    public static final int EVENT_FAILED = 2;
    public static final int EVENT_PAUSED = 3;

    private String id;
    private DownloadInfo downloadInfo;

    public void enable() {
        enable(null);
    }

    public void enable(String id) {
        this.id = id;
        Pump.subscribe(this);
    }

    public void disable() {
        Pump.unSubscribe(this);
    }

    /**
     * The task of the event being delivered.
     */
    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    public void onProgress(int progress) {
    }

    public void onSuccess() {
    }

    public void onFailed() {
    }

    public void onPaused() {
    }

    /**
     * Called by Pump on the main thread for every event; passes on those of the watched task.
     */
    public final void deliver(int event, DownloadInfo info, int progress) {
        if (id != null && !id.equals(info.getId())) {
            return;
        }
        downloadInfo = info;
        switch (event) {
            case EVENT_PROGRESS:
                onProgress(progress);
                break;
            case EVENT_SUCCESS:
                onSuccess();
                break;
            case EVENT_FAILED:
                onFailed();
                break;
            case EVENT_PAUSED:
                onPaused();
                break;
        }
    }
}
