package com.dorvivia.drawpanel.modules;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A store category. The store adds a placeholder with projectId -1 for its recommended tab.
 */
public class Project {
    @SerializedName("ProjectId")
    private int projectId;
    @SerializedName("ProjectName")
    private String projectName;
    /**
     * Filled later from the subjects request; empty until then, never null.
     */
    private List<Subject> subjectList = new ArrayList<>();

    public Project() {
    }

    public int getProjectId() {
        return projectId;
    }

    public void setProjectId(int projectId) {
        this.projectId = projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public List<Subject> getSubjectList() {
        return subjectList;
    }

    public void setSubjectList(List<Subject> subjectList) {
        this.subjectList = subjectList;
    }
}
