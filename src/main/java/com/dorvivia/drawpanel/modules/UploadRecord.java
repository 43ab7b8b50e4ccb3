/*
 * This is an ORMLite entity with one row per link between a local course and its server copy.
 * localVersion and remoteVersion have setters but no getters here, so this class only writes them.
 */
package com.dorvivia.drawpanel.modules;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Links a local course (localId) to its uploaded copy on the server (remoteId), with the versions
 * and the package tag of the last upload.
 */
@DatabaseTable
public class UploadRecord {
    /**
     * Generated by the database, it stays 0 on a new object until the insert fills it in.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String localId;
    @DatabaseField
    private int localVersion;
    @DatabaseField
    private String remoteId;
    @DatabaseField
    private int remoteVersion;
    @DatabaseField
    private String lastTag;

    public UploadRecord() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public void setLocalVersion(int localVersion) {
        this.localVersion = localVersion;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public void setRemoteVersion(int remoteVersion) {
        this.remoteVersion = remoteVersion;
    }

    public String getLastTag() {
        return lastTag;
    }

    public void setLastTag(String lastTag) {
        this.lastTag = lastTag;
    }
}
