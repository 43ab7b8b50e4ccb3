/*
 * Describes one image placed on a layer, stored as an ORMLite row with a generated integer id: its
 * file path and md5, the id it is related to, its type, and the rotation, scale and start position
 * applied to it. Fields without @DatabaseField, such as pathPrefix, isEdit, width and height, live
 * only in memory and are not saved. clone copies the object through the superclass clone.
 */
package com.dorvivia.drawpanel.modules;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class ImageProfile extends BaseLayerModule implements Serializable, Cloneable {
    public static int PDF = 3;
    public static int PRE_DATA = 4;
    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField
    public String relatedId;
    @DatabaseField
    public String name;
    @DatabaseField
    public String path;
    @DatabaseField
    public String md5;
    //图片默认路径，网络图片需要从父级寻找
    public String pathPrefix;
    /**
     * Starts at 1 both in Java and as the column default, so new objects and rows saved without a
     * value agree.
     */
    @DatabaseField(defaultValue = "1")
    public int mode = 1;
    @DatabaseField
    public String sequenceId;
    @DatabaseField
    public int imageType;
    @DatabaseField
    public String classId;
    @DatabaseField
    private int editVersion;
    @DatabaseField(defaultValue = "0")
    public float isDelete;
    @DatabaseField
    public boolean isPdfImage;
    @DatabaseField
    public float rotationDegree;
    @DatabaseField(defaultValue = "1")
    public float scaleX;
    @DatabaseField(defaultValue = "1")
    public float scaleY;
    @DatabaseField
    public float startX;
    @DatabaseField
    public float startY;
    public boolean isEdit;
    public int width;
    public int height;

    public int getEditVersion() {
        return editVersion;
    }

    public void setEditVersion(int editVersion) {
        this.editVersion = editVersion;
    }

    /**
     * Calls the superclass clone; ImageProfile implements Cloneable, which Object.clone requires.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
