/*
 * Database row linking a recognition region id to a touch option id; no column is unique, so
 * several rows may share a region.
 */
package com.dorvivia.drawpanel.modules;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class RecoRegionAnswerMap {
    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField
    public String recoRegionId;//对应RecognizeRegion 点选题
    @DatabaseField
    public String touchEventOptId;//对应点选题的 正确答案
}
