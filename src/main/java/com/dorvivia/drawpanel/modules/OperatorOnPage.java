/*
 * Database row for one text item placed on a page, holding its content, color, size, integer
 * position and size, and a separate float left/top pair.
 */
package com.dorvivia.drawpanel.modules;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class OperatorOnPage {
    /**
     * Generated by the database on insert, so it stays 0 on a new object until the row is created.
     */
    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField
    public String pageId;
    @DatabaseField
    public int type;//0课程，作业
    @DatabaseField
    public String strId;
    @DatabaseField
    public String text;//内容
    @DatabaseField
    public int textColor;//字色
    @DatabaseField
    public int textSize;
    @DatabaseField
    public int left;
    @DatabaseField
    public int top;
    @DatabaseField
    public int width;
    @DatabaseField
    public int height;
    /**
     * Stored next to the int left and top, and nothing in this class keeps the two pairs in step.
     */
    @DatabaseField
    public float leftFloat;
    @DatabaseField
    public float topFloat;
}
