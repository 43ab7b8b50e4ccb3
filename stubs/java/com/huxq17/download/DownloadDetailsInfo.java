/*
 * Stand-in for the Pump download library (not served): the stored record of one download task.
 * The DownloadInfo fields are kept in Pump's record file; the running request and call are not.
 */
package com.huxq17.download;

import okhttp3.Call;

public class DownloadDetailsInfo extends DownloadInfo {

    transient DownloadRequest request;
    transient volatile Call call;
    /**
     * Set when forceReDownload is off and a finished file for this id is already on disk.
     */
    transient boolean reuseFile;

    DownloadDetailsInfo() {
    }

    DownloadDetailsInfo(DownloadRequest request) {
        this.request = request;
        id = request.id;
        url = request.url;
        filePath = request.filePath;
        tag = request.tag;
        status = Status.WAIT;
        progress = 0;
    }

    boolean isActive() {
        return status == Status.WAIT || status == Status.RUNNING;
    }
}
