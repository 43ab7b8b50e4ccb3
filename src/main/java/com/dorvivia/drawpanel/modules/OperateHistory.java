/*
 * ORMLite row recording one operation: object and operation type codes, the object as a JSON
 * string, and optional file bytes in a byte-array column, keyed by a generated int id.
 */
package com.dorvivia.drawpanel.modules;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class OperateHistory {
    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField
    public int objectType;
    @DatabaseField
    public int operateType;
    @DatabaseField
    public String operateObjectJson;
    @DatabaseField(dataType = DataType.BYTE_ARRAY)
    public byte[] operateFile;

}
