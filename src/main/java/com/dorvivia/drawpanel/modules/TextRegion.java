/*
 * Persisted text block on a page, with content, color, a size in dp, a left/top position as ratios
 * and a shown flag. The pixel size and position fields are not persisted.
 */
package com.dorvivia.drawpanel.modules;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 文本内容
 */
@DatabaseTable
public class TextRegion {
    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField
    public String pageId;//此文本块输出在哪一页
    @DatabaseField
    public String text;//内容
    @DatabaseField
    public int textColor;//字色
    @DatabaseField
    public int textSizeDp;
    @DatabaseField
    public float topFloat;//这里的left和top是 比率
    @DatabaseField
    public float leftFloat;
    @DatabaseField
    public boolean isShow;//是否已展示，默认false，当上课学生客户端展示时会需要

    /**
     * These three are not persisted, so they stay 0 after a database load until they are assigned.
     */
    public int textSize;
    public int left;//左上角坐标 根据屏幕大小比例得到
    public int top;
}
