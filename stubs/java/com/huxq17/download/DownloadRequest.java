/*
 * Stand-in for the Pump download library (not served): builder for one download, created by
 * Pump.newRequest(url, filePath) and started with submit().
 */
package com.huxq17.download;

import java.io.File;

public class DownloadRequest {

    /**
     * Called on the download thread once the file is complete, after listeners got onSuccess.
     */
    public interface OnDownloadSuccessListener {
        void onDownloadSuccess(File downloadFile, DownloadRequest downloadRequest);
    }

    final String url;
    final String filePath;
    String id;
    String tag;
    boolean forceReDownload;
    OnDownloadSuccessListener onDownloadSuccessListener;

    DownloadRequest(String url, String filePath) {
        this.url = url;
        this.filePath = filePath;
        // Without setId the url identifies the task.
        this.id = url;
    }

    public DownloadRequest setId(String id) {
        this.id = id;
        return this;
    }

    public DownloadRequest tag(String tag) {
        this.tag = tag;
        return this;
    }

    /**
     * When false, a task whose finished file is still on disk is reported done without
     * downloading again.
     */
    public DownloadRequest forceReDownload(boolean forceReDownload) {
        this.forceReDownload = forceReDownload;
        return this;
    }

    public DownloadRequest setOnDownloadSuccessListener(OnDownloadSuccessListener listener) {
        this.onDownloadSuccessListener = listener;
        return this;
    }

    public String getTag() {
        return tag;
    }

    public void submit() {
        Pump.submit(this);
    }
}
