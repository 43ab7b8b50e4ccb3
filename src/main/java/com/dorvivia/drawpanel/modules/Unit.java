package com.dorvivia.drawpanel.modules;

import com.google.gson.annotations.SerializedName;

/**
 * A unit of a subject, chosen when a course is uploaded.
 */
public class Unit {
    @SerializedName("SubjectUnitId")
    private int subjectUnitId;
    @SerializedName("UnitName")
    private String unitName;

    public int getSubjectUnitId() {
        return subjectUnitId;
    }

    public String getUnitName() {
        return unitName;
    }
}
