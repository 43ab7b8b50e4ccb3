/*
 * Holds one page of a class as an ORMLite row in the classpage table, keyed by pageId, and lets
 * the same object move between Android components through Parcelable or Java serialization. Most
 * members are plain getters and setters over the stored fields. Two pages are equal when their
 * pageId strings match, and hashCode uses only pageId, so pages can act as keys in hash sets and
 * maps. writeToParcel and the Parcel constructor must list fields in the same order, because a
 * Parcel stores values by position with no names.
 */
package com.dorvivia.drawpanel.modules;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "classpage")
public class ClassPage implements Parcelable, Serializable {
    /**
     * Links the page to its class; it is not part of the key, so many pages can share one classId.
     */
    @DatabaseField
    private String classId;
    /**
     * Primary key: id = true makes ORMLite use this caller-set string as the row id, and equals
     * and hashCode depend on it as well.
     */
    @DatabaseField(id = true, generatedIdSequence = "")
    private String pageId;
    @DatabaseField
    private String courseName;
    @DatabaseField
    private long recTime;
    @DatabaseField
    private long createTime;
    @DatabaseField
    private long duration;
    @DatabaseField
    private String note;
    @DatabaseField
    private long order;
    @DatabaseField
    private String filePath;
    @DatabaseField
    private String soundPath;
    @DatabaseField
    private long orderY;
    @DatabaseField
    private boolean isBasePage;
    @DatabaseField
    private int editVersion;
    @DatabaseField
    private String anchor;
    @DatabaseField
    private int orderZ;
    /**
     * Kept as an int rather than a boolean; rows saved without a value get 0 from the column
     * default.
     */
    @DatabaseField(defaultValue = "0")
    private int isSaved;

    /**
     * Kept as a float with a column default of 0; the code here only stores and returns it, so any
     * meaning of nonzero values comes from callers.
     */
    @DatabaseField(defaultValue  = "0")
    private float isDelete;

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public long getOrder() {
        return order;
    }

    public void setOrder(long order) {
        this.order = order;
    }

    public String getSoundPath() {
        return soundPath;
    }

    public void setSoundPath(String soundPath) {
        this.soundPath = soundPath;
    }


    public int getIsSaved() {
        return isSaved;
    }

    public void setIsSaved(int isSaved) {
        this.isSaved = isSaved;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public long getRecTime() {
        return recTime;
    }

    public void setRecTime(long recTime) {
        this.recTime = recTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * No-arg constructor for ORMLite, which creates the object by reflection and then fills the
     * annotated fields.
     */
    public ClassPage() {

    }

    @Override
    public boolean equals(Object o) {
        if(o==this) return true;
        // Any ClassPage passes the instanceof check, subclasses included, so only the two pageId
        // strings decide the result.
        if(o!=null&&o instanceof ClassPage){
            return this.pageId.equals(((ClassPage) o).getPageId());
        }
        return false;
    }

    /**
     * Hash depends on pageId alone, matching equals; a null pageId hashes to 0.
     */
    @Override
    public int hashCode() {
        return this.pageId == null ? 0 : this.pageId.hashCode();
    }

    public long getOrderY() {
        return orderY;
    }

    public void setOrderY(long orderY) {
        this.orderY = orderY;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public boolean isBasePage() {
        return isBasePage;
    }

    public void setBasePage(boolean basePage) {
        isBasePage = basePage;
    }

    public int getEditVersion() {
        return editVersion;
    }

    public void setEditVersion(int editVersion) {
        this.editVersion = editVersion;
    }

    public float getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(float isDelete) {
        this.isDelete = isDelete;
    }

    public String getAnchor() {
        return anchor;
    }

    public void setAnchor(String anchor) {
        this.anchor = anchor;
    }

    /**
     * No file descriptors are written, so the contents flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order of these writes sets the parcel layout; isBasePage is packed as one byte, 1 for
     * true and 0 for false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.classId);
        dest.writeString(this.pageId);
        dest.writeString(this.courseName);
        dest.writeLong(this.recTime);
        dest.writeLong(this.createTime);
        dest.writeLong(this.duration);
        dest.writeString(this.note);
        dest.writeLong(this.order);
        dest.writeString(this.filePath);
        dest.writeString(this.soundPath);
        dest.writeLong(this.orderY);
        dest.writeByte(this.isBasePage ? (byte) 1 : (byte) 0);
        dest.writeInt(this.editVersion);
        dest.writeString(this.anchor);
        dest.writeFloat(this.isDelete);
        dest.writeInt(this.isSaved);
    }

    /**
     * Reads values back in exactly the order writeToParcel wrote them; moving one line on either
     * side shifts every later value, for example making note read the bytes of a long. Any nonzero
     * byte gives isBasePage true.
     */
    protected ClassPage(Parcel in) {
        this.classId = in.readString();
        this.pageId = in.readString();
        this.courseName = in.readString();
        this.recTime = in.readLong();
        this.createTime = in.readLong();
        this.duration = in.readLong();
        this.note = in.readString();
        this.order = in.readLong();
        this.filePath = in.readString();
        this.soundPath = in.readString();
        this.orderY = in.readLong();
        this.isBasePage = in.readByte() != 0;
        this.editVersion = in.readInt();
        this.anchor = in.readString();
        this.isDelete = in.readFloat();
        this.isSaved = in.readInt();
    }

    /**
     * Used by Android to rebuild a ClassPage from a Parcel and to create typed arrays of them.
     */
    public static final Parcelable.Creator<ClassPage> CREATOR = new Parcelable.Creator<ClassPage>() {
        @Override
        public ClassPage createFromParcel(Parcel source) {
            return new ClassPage(source);
        }

        @Override
        public ClassPage[] newArray(int size) {
            return new ClassPage[size];
        }
    };

    public int getOrderZ() {
        return orderZ;
    }

    public void setOrderZ(int orderZ) {
        this.orderZ = orderZ;
    }
}
