/*
 * One selectable option on a page, stored by ORMLite under a generated int id. It persists a float
 * position and size, the group and page ids, and whether the teacher checked it. The int size and
 * position, the error count, the student selection and the submit state are plain fields that are
 * not persisted.
 */
package com.dorvivia.drawpanel.modules;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class ChoiceItem extends BaseLayerModule {
    @DatabaseField
    public float widthFloat, heightFloat;

    @DatabaseField
    public float leftFloat, topFloat;

    public int width, height;

    @DatabaseField
    public String groupId;

    @DatabaseField(generatedId = true)
    public int id;

    /**
     * 当前选择项是否被老师选中
     */
    @DatabaseField
    public boolean isChecked;

    @DatabaseField
    public String pageId;

    /**
     * 当前选择项是否有误的个数统计
     */
    public int errorCount;

    /**
     * 当前项目是否被学生选中
     */
    public boolean studentSelected;

    public boolean hasSubmit;

    /**
     * int类型
     */
    public int leftInt, topInt;
}
