/*
 * ORMLite row recording the outcome for one choice item, linked through that item's int id. It
 * holds the checked state, an error count, the submit state and the group it belongs to.
 */
package com.dorvivia.drawpanel.modules;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 选择题项处理结果
 */
@DatabaseTable
public class ChoiceItemResult {
    /**
     * 主键
     */
    @DatabaseField(generatedId = true)
    public int id;
    /**
     * 对应题项ID
     */
    @DatabaseField
    public int choiceItemId;

    /**
     * 学生/老师选择的结果
     */
    @DatabaseField
    public boolean isChecked;

    /**
     * 对一个题目有误的次数
     */
    @DatabaseField
    public int errorCount;

    /**
     * 是否已经提交:老师版本
     */
    @DatabaseField
    public boolean hasSubmit;

    /**
     * 所属题目ID
     */
    @DatabaseField
    public String groupId;
    /**
     * The course this result belongs to. No column here is declared unique, so one choice item can
     * have several result rows.
     */
    @DatabaseField
    public String courseId;
}
