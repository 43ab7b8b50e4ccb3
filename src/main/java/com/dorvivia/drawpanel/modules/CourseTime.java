/*
 * ORMLite row holding, for one course id, two int values: a time-left count and a time limit.
 */
package com.dorvivia.drawpanel.modules;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class CourseTime {
    @DatabaseField
    public String courseId;
    @DatabaseField
    public int timeLeft;
    @DatabaseField
    public int timeLimit;
}
