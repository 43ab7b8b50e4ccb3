/*
 * Gson target for an upload response, mapping CoursewareId and Version into private fields that
 * the accessors read and write directly. A missing key leaves its field at 0.
 */
package com.dorvivia.drawpanel.modules;

import com.google.gson.annotations.SerializedName;

public class UploadCourseResult {
    @SerializedName("CoursewareId")
    private int coursewareId;
    @SerializedName("Version")
    private int version;

    public int getCoursewareId() {
        return coursewareId;
    }

    public void setCoursewareId(int coursewareId) {
        this.coursewareId = coursewareId;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
