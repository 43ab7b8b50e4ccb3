package com.dorvivia.drawpanel.modules;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A check point placed on a page. Its id is also the course id of the sub-course it opens. The
 * stored position and size are fractions of the page; left, top, width and height are the pixel
 * values on the canvas, and correctRate and completeCount the percentages shown for the
 * sub-course. None of those are stored.
 */
@DatabaseTable
public class CheckPoint {
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String pageId;
    @DatabaseField
    private float leftFloat;
    @DatabaseField
    private float topFloat;
    @DatabaseField
    private float widthFloat;
    @DatabaseField
    private float heightFloat;
    private int left;
    private int top;
    private int width;
    private int height;
    private int correctRate;
    private int completeCount;

    public CheckPoint() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public float getLeftFloat() {
        return leftFloat;
    }

    public void setLeftFloat(float leftFloat) {
        this.leftFloat = leftFloat;
    }

    public float getTopFloat() {
        return topFloat;
    }

    public void setTopFloat(float topFloat) {
        this.topFloat = topFloat;
    }

    public float getWidthFloat() {
        return widthFloat;
    }

    public void setWidthFloat(float widthFloat) {
        this.widthFloat = widthFloat;
    }

    public float getHeightFloat() {
        return heightFloat;
    }

    public void setHeightFloat(float heightFloat) {
        this.heightFloat = heightFloat;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getCorrectRate() {
        return correctRate;
    }

    public void setCorrectRate(int correctRate) {
        this.correctRate = correctRate;
    }

    public int getCompleteCount() {
        return completeCount;
    }

    public void setCompleteCount(int completeCount) {
        this.completeCount = completeCount;
    }
}
