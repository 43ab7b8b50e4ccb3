/*
 * ORMLite row pairing a course id with the version number recorded as sent for it.
 */
package com.dorvivia.drawpanel.modules;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class CooperSendHistory {
    @DatabaseField(generatedIdSequence = "")
    public String courseId;
    @DatabaseField
    public int sentVersion;
}
