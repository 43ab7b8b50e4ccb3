/*
 * Maps one stored drawing point to the drawpath table through ORMLite annotations. The constructor
 * marks the object as a TOUCH_EVENT layer item of LayerProfile. Besides the stroke data, each row
 * carries the page, course and audio it belongs to, plus the edit version and user of the change,
 * so rows can be selected by any of those columns.
 */
package com.dorvivia.drawpanel.modules;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One recorded point of a pen stroke; all points of a stroke share its operateId. x and y are
 * stored as fractions of the page, time is the position on the audio timeline in ms, color is the
 * decimal ARGB int as text ("0" marks an eraser stroke) and pointType is the draw mode 0 to 7.
 * type is the code of DrawPanelView.OperatorType the point belongs to.
 */
@DatabaseTable(tableName = "drawpath")
public class TouchEvent extends LayerProfile {
    /**
     * Filled in by the database on insert, and no getter exposes it, so rows are reached through
     * their other columns.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String operateId;
    @DatabaseField
    private String pageId;
    @DatabaseField
    private String courseId;
    @DatabaseField
    private String audioId;
    @DatabaseField
    private int type;
    @DatabaseField
    private int editVersion;
    @DatabaseField
    private String editUserId;
    /**
     * Declared with a database default of 0, which applies when a row is inserted without this
     * column.
     */
    @DatabaseField(defaultValue = "0")
    private int isDelete;
    /**
     * A fraction of the page rather than pixels. For example, 0.25 on a page drawn 800 px wide is
     * 200 px.
     */
    @DatabaseField
    private float x;
    @DatabaseField
    private float y;
    @DatabaseField
    private int action;
    @DatabaseField
    private long downTime;
    @DatabaseField
    private long eventTime;
    /**
     * This is the audio timeline position, unlike eventTime, which is kept separately.
     */
    @DatabaseField
    private long time;
    @DatabaseField
    private float width;
    /**
     * ARGB ints with full alpha are negative, so opaque black is stored as "-16777216". Only "0"
     * means eraser.
     */
    @DatabaseField
    private String color;
    @DatabaseField
    private int pointType;

    /**
     * ORMLite needs this no-argument constructor to build rows. It also fixes the layer kind, so
     * every loaded point is tagged TOUCH_EVENT.
     */
    public TouchEvent() {
        super(TOUCH_EVENT);
    }

    public String getOperateId() {
        return operateId;
    }

    public void setOperateId(String operateId) {
        this.operateId = operateId;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getAudioId() {
        return audioId;
    }

    public void setAudioId(String audioId) {
        this.audioId = audioId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getEditVersion() {
        return editVersion;
    }

    public void setEditVersion(int editVersion) {
        this.editVersion = editVersion;
    }

    public String getEditUserId() {
        return editUserId;
    }

    public void setEditUserId(String editUserId) {
        this.editUserId = editUserId;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public long getDownTime() {
        return downTime;
    }

    public void setDownTime(long downTime) {
        this.downTime = downTime;
    }

    public long getEventTime() {
        return eventTime;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getPointType() {
        return pointType;
    }

    public void setPointType(int pointType) {
        this.pointType = pointType;
    }
}
