/*
 * Holds a grade id and name that Gson reads from the JSON keys GradeId and GradeName, plus a list
 * of subjects owned by the grade. Grades compare and hash by gradeId alone, and null ids match
 * each other. Only the id and name are written to a parcel, in that order, and the Parcel
 * constructor reads them back the same way.
 */
package com.dorvivia.drawpanel.modules;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Grade implements Parcelable {
    @SerializedName("GradeId")
    private String gradeId;
    @SerializedName("GradeName")
    private String gradeName;
    /**
     * Final and created empty with every instance, so callers change this one list in place
     * instead of swapping it.
     */
    private final List<Subject> subjects = new ArrayList<>();

    public Grade() {

    }

    public String getGradeId() {
        return gradeId;
    }

    public void setGradeId(String gradeId) {
        this.gradeId = gradeId;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Grade grade = (Grade) o;

        return getGradeId() != null ? getGradeId().equals(grade.getGradeId()) : grade.getGradeId() == null;
    }

    @Override
    public int hashCode() {
        return getGradeId() != null ? getGradeId().hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.gradeId);
        dest.writeString(this.gradeName);
    }

    protected Grade(Parcel in) {
        this.gradeId = in.readString();
        this.gradeName = in.readString();
    }

    public static final Parcelable.Creator<Grade> CREATOR = new Parcelable.Creator<Grade>() {
        @Override
        public Grade createFromParcel(Parcel source) {
            return new Grade(source);
        }

        @Override
        public Grade[] newArray(int size) {
            return new Grade[size];
        }
    };

    public List<Subject> getSubjects() {
        return subjects;
    }
    /**
     * Appends subs to the current list instead of replacing it, so calling it twice with the same
     * two subjects leaves four entries.
     */
    public void setSubjects(List<Subject> subs){
        subjects.addAll(subs);
    }
}
