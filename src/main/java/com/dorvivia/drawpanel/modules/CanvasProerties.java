package com.dorvivia.drawpanel.modules;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 画布属性
 */
@DatabaseTable
public class CanvasProerties implements Serializable {
    // Declared in name order, the order in which ART lists fields and so the order of this
    // table's columns on a device: CoursesReader reads its joined rows by position.
    @DatabaseField
    private int backgroundColor;

    @DatabaseField
    private String classId;

    @DatabaseField
    private int height;

    @DatabaseField(generatedId = true)
    private long id;

    @DatabaseField
    private int singleHeight, singleWidth;

    @DatabaseField
    private int width;

    public List<Integer> getPageHeights() {
        return pageHeights;
    }

    /**
     * 列表-每页高度
     */
    private final List<Integer> pageHeights = new ArrayList<>();

    /**
     * Appends one page. A page's index equals its insertion order.
     */
    public void addHeight(int height) {
        pageHeights.add(height);
    }

    /**
     * A negative index returns 0. An index at or past pageCount() throws
     * IndexOutOfBoundsException.
     */
    public int getHeight(int pageIndex) {
        if (pageIndex < 0) return 0;
        return pageHeights.get(pageIndex);
    }

    public int pageCount() {
        return pageHeights.size();
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Returns the stored height column, which is kept apart from the per-page heights list.
     */
    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getSingleWidth() {
        return singleWidth;
    }

    public void setSingleWidth(int width) {
        this.singleWidth = width;
    }

    public int getSingleHeight() {
        return singleHeight;
    }

    public void setSingleHeight(int singleHeight) {
        this.singleHeight = singleHeight;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
