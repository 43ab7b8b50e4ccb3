package com.dorvivia.drawpanel.modules;

import java.util.List;

/**
 * Request body for submitting or updating a course. fastjson fills it from the upload parameter
 * map through the setters, so each field is named like its map key; Gson then writes the body with
 * those same names, which are also the keys the request is signed with.
 */
public class UploadCourse {
    private int projectSubjectId;
    private int subjectUnitId;
    private String topic;
    private String clientId;
    private String intro;
    private int pages;
    private long mins;
    private String difficulty;
    private List<Integer> academyId;
    /**
     * Formatted with two decimals, for example "0.00".
     */
    private String price;
    /**
     * Set only when the course was uploaded before, which makes the request an update.
     */
    private String coursewareId;
    private String file;
    private String thumbnail;
    private List<String> snap;

    public void setProjectSubjectId(int projectSubjectId) {
        this.projectSubjectId = projectSubjectId;
    }

    public void setSubjectUnitId(int subjectUnitId) {
        this.subjectUnitId = subjectUnitId;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public void setMins(long mins) {
        this.mins = mins;
    }

    public void setDifficulty(String difficulty) {
        this.difficulty = difficulty;
    }

    public void setAcademyId(List<Integer> academyId) {
        this.academyId = academyId;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setCoursewareId(String coursewareId) {
        this.coursewareId = coursewareId;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setSnap(List<String> snap) {
        this.snap = snap;
    }
}
