/*
 * Base ORMLite table class whose single persisted column, tag, is inherited by layer models such
 * as AudioProfile and ChoiceItem.
 */
package com.dorvivia.drawpanel.modules;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class BaseLayerModule {

    /**
     * 图层的标识
     */
    @DatabaseField
    public String tag;
}
