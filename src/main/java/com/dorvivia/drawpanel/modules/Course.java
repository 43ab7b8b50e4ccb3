/*
 * Stores one course as an ORMLite row keyed by courseId and moves it between Android components
 * through Parcelable or Java serialization. Most members are plain accessors. equals and hashCode
 * use only courseId, and two null ids count as equal, so courses can be found in sets and maps by
 * id. Two version counters sit beside the data: new rows get localVersion 1 and remoteVersion 0
 * from the column defaults. The parcel writer and the Parcel constructor must keep the same field
 * order, because a Parcel is read back by position.
 */
package com.dorvivia.drawpanel.modules;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class Course implements Parcelable, Serializable {
    @DatabaseField
    private int subjectId;
    /**
     * Primary key: id = true makes ORMLite use this caller-set string as the row id.
     */
    @DatabaseField(id = true, generatedIdSequence = "")
    private String courseId;
    @DatabaseField
    private String courseName;
    @DatabaseField
    private long recTime;
    @DatabaseField
    private long duration;
    @DatabaseField
    private String recorderName;
    @DatabaseField
    private String coverPath;
    @DatabaseField
    private boolean isLandscape;
    @DatabaseField
    private String recorderId;
    @DatabaseField
    private int pageSize;
    //本地版本号
    @DatabaseField(defaultValue = "1")
    private int localVersion;
    //远端版本号
    @DatabaseField(defaultValue = "0")
    private int remoteVersion;
    @DatabaseField
    private String lastTag;
    @DatabaseField
    private String remoteId;
    @DatabaseField
    private String note;
    @DatabaseField
    private String filePath;
    @DatabaseField
    private int timeLimit;
    @DatabaseField
    private boolean isMainCourse;
    private Boolean isNewDownload;

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public int getLocalVersion() {
        return localVersion;
    }

    public void setLocalVersion(int localVersion) {
        this.localVersion = localVersion;
    }

    public int getRemoteVersion() {
        return remoteVersion;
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

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public long getRecTime() {
        return recTime;
    }

    public void setRecTime(long recTime) {
        this.recTime = recTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getRecorderName() {
        return recorderName;
    }

    public void setRecorderName(String recorderName) {
        this.recorderName = recorderName;
    }

    public String getRecorderId() {
        return recorderId;
    }

    public void setRecorderId(String recorderId) {
        this.recorderId = recorderId;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    /**
     * No-arg constructor for ORMLite, which creates the object by reflection and then fills the
     * annotated fields.
     */
    public Course() {

    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass() means a subclass instance never equals a plain Course, which keeps
        // equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;

        Course course = (Course) o;

        // A null id matches only another null id: two courses with null ids are equal, and a
        // course with a null id differs from any course that has an id.
        return getCourseId() != null ? getCourseId().equals(course.getCourseId()) : course.getCourseId() == null;
    }

    @Override
    public int hashCode() {
        // Matches equals: the same courseId gives the same hash, and a null id hashes to 0.
        return getCourseId() != null ? getCourseId().hashCode() : 0;
    }

    public boolean isLandscape() {
        return isLandscape;
    }

    public void setLandscape(boolean landscape) {
        isLandscape = landscape;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order of these writes sets the parcel layout, starting with subjectId and courseId;
     * isLandscape is packed as one byte, 1 for true and 0 for false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.subjectId);
        dest.writeString(this.courseId);
        dest.writeString(this.courseName);
        dest.writeLong(this.recTime);
        dest.writeLong(this.duration);
        dest.writeString(this.recorderName);
        dest.writeString(this.coverPath);
        dest.writeByte(this.isLandscape ? (byte) 1 : (byte) 0);
        dest.writeString(this.recorderId);
        dest.writeInt(this.pageSize);
        dest.writeInt(this.localVersion);
        dest.writeInt(this.remoteVersion);
        dest.writeString(this.lastTag);
        dest.writeString(this.remoteId);
        dest.writeString(this.note);
        dest.writeString(this.filePath);
    }

    /**
     * Mirrors writeToParcel read for read; a byte of 0 gives isLandscape false and any other value
     * gives true.
     */
    protected Course(Parcel in) {
        this.subjectId = in.readInt();
        this.courseId = in.readString();
        this.courseName = in.readString();
        this.recTime = in.readLong();
        this.duration = in.readLong();
        this.recorderName = in.readString();
        this.coverPath = in.readString();
        this.isLandscape = in.readByte() != 0;
        this.recorderId = in.readString();
        this.pageSize = in.readInt();
        this.localVersion = in.readInt();
        this.remoteVersion = in.readInt();
        this.lastTag = in.readString();
        this.remoteId = in.readString();
        this.note = in.readString();
        this.filePath = in.readString();
    }

    /**
     * Used by Android to rebuild a Course from a Parcel and to create typed arrays of them.
     */
    public static final Creator<Course> CREATOR = new Creator<Course>() {
        @Override
        public Course createFromParcel(Parcel source) {
            return new Course(source);
        }

        @Override
        public Course[] newArray(int size) {
            return new Course[size];
        }
    };

    /**
     * Returns the in-memory flag, which may be null when it has never been set.
     */
    public Boolean isNewDownlad() {
        return isNewDownload;
    }

    public void setNewDownload(Boolean newDownload) {
        isNewDownload = newDownload;
    }

    public int getTimeLimit() {
        return timeLimit;
    }

    public void setTimeLimit(int timeLimit) {
        this.timeLimit = timeLimit;
    }

    public Boolean getMainCourse() {
        return isMainCourse;
    }

    public void setMainCourse(Boolean mainCourse) {
        isMainCourse = mainCourse;
    }
}
