/*
 * Stores one path record as an ORMLite row keyed by pathId: the path and paint as strings, width,
 * color, type, time, the course and page ids it belongs to, and edit details. Equality and hashing
 * use pathId alone through java.util.Objects, so two records with null ids are equal and share a
 * hash.
 */
package com.dorvivia.drawpanel.modules;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Objects;

@DatabaseTable
public class NotePath {
    /**
     * Primary key set by the caller; equals and hashCode depend on it.
     */
    @DatabaseField(id = true, generatedIdSequence = "")
    public String pathId;
    @DatabaseField
    public String courseId;
    @DatabaseField
    public String pageId;
    @DatabaseField
    public String pathString;
    @DatabaseField
    public float width;
    @DatabaseField
    public long time;
    @DatabaseField
    public int color;
    @DatabaseField
    public int type;
    @DatabaseField
    public String paintString;
    @DatabaseField
    public String audioId;

    @DatabaseField
    public int editVersion;

    @DatabaseField
    public String editUserId;

    @DatabaseField(defaultValue = "0")
    public boolean isDelete;


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NotePath notePath = (NotePath) o;

        return Objects.equals(pathId, notePath.pathId);
    }

    @Override
    public int hashCode() {

        return Objects.hash(pathId);
    }
}
