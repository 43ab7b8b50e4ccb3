/*
 * Stand-in for the Pump download library (not served): the view of one download task that
 * listeners and lists get. Two infos are equal when their task ids are equal.
 */
package com.huxq17.download;

import java.io.File;

public class DownloadInfo {

    public enum Status {
        WAIT, RUNNING, PAUSED, FAILED, FINISHED
    }

    String id;
    String url;
    String filePath;
    String tag;
    volatile Status status;
    volatile int progress;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getTag() {
        return tag;
    }

    public File getDownloadFile() {
        return new File(filePath);
    }

    /**
     * Percent of the file written, 0 to 100.
     */
    public int getProgress() {
        return progress;
    }

    public Status getStatus() {
        return status;
    }

    public boolean isFinished() {
        return status == Status.FINISHED;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DownloadInfo)) return false;
        return id != null && id.equals(((DownloadInfo) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
