/*
 * ORMLite row recording an error count for a pair of course id and group id, under its own
 * generated int id.
 */
package com.dorvivia.drawpanel.modules;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class ChoiceItemErrorCount {
    @DatabaseField
    public int errorCount;

    @DatabaseField
    public String courseId;
    @DatabaseField
    public String groupId;
    @DatabaseField(generatedId = true)
    public int id;
}
