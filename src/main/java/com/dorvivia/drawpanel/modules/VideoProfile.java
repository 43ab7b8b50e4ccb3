package com.dorvivia.drawpanel.modules;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A video placed on a page. The stored position and size are fractions of the page
 * (leftFloat, topFloat, widthFloat, heightFloat); left, top, width and height are the pixel values
 * on the canvas, computed after loading and not stored. path is relative to the course folder.
 */
@DatabaseTable
public class VideoProfile {
    /**
     * Set by the caller (an MD5) before the row is saved.
     */
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String pageId;
    @DatabaseField
    private String path;
    @DatabaseField
    private String editUserId;
    @DatabaseField(defaultValue = "0")
    private int isDelete;
    @DatabaseField
    private float leftFloat;
    @DatabaseField
    private float topFloat;
    @DatabaseField
    private float widthFloat;
    @DatabaseField
    private float heightFloat;
    @DatabaseField(defaultValue = "1")
    private float scaleX = 1;
    @DatabaseField(defaultValue = "1")
    private float scaleY = 1;
    private int left;
    private int top;
    private int width;
    private int height;

    public VideoProfile() {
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

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setEditUserId(String editUserId) {
        this.editUserId = editUserId;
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
}
