package com.dorvivia.drawpanel.modules;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * A subject: a local course folder (table row) or a store subject from the server. The home screen
 * uses the ids -1 (未分类), -2 (全部) and -3 (添加) for entries that are never stored. A stored subject
 * gets its id from the database when it is created.
 */
@DatabaseTable
public class Subject implements Parcelable {
    @DatabaseField(generatedId = true)
    @SerializedName("SubjectId")
    private int subjectId;
    @DatabaseField
    @SerializedName("SubjectName")
    private String subjectName;
    @SerializedName("ProjectSubjectId")
    private int projectSubjectId;
    /**
     * Not stored. The live lists are handed out by the getters, so callers change the subject
     * through them.
     */
    private final List<Course> courses = new ArrayList<>();
    private List<Unit> unitList = new ArrayList<>();
    private int count;

    public Subject() {
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public int getProjectSubjectId() {
        return projectSubjectId;
    }

    public List<Course> getCourses() {
        return courses;
    }

    public List<Unit> getUnitList() {
        return unitList;
    }

    public void setUnitList(List<Unit> unitList) {
        this.unitList = unitList;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Equality and hash use subjectId only, so a probe carrying just the id finds the subject.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return subjectId == ((Subject) o).subjectId;
    }

    @Override
    public int hashCode() {
        return subjectId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Courses and units are not parceled.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.subjectId);
        dest.writeString(this.subjectName);
        dest.writeInt(this.projectSubjectId);
        dest.writeInt(this.count);
    }

    protected Subject(Parcel in) {
        this.subjectId = in.readInt();
        this.subjectName = in.readString();
        this.projectSubjectId = in.readInt();
        this.count = in.readInt();
    }

    public static final Creator<Subject> CREATOR = new Creator<Subject>() {
        @Override
        public Subject createFromParcel(Parcel source) {
            return new Subject(source);
        }

        @Override
        public Subject[] newArray(int size) {
            return new Subject[size];
        }
    };
}
