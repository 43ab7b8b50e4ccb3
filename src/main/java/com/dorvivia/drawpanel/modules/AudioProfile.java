/*
 * Describes one audio clip placed on a course page as a play button. It covers the name and order,
 * the stored file name, the owning page, the duration, the button position in both int and float
 * form, the edit version and editor, a deletion flag, the source and an optional link to a
 * recognition region. It is an ORMLite row, inheriting the tag column, and also a Parcelable.
 * Fields marked @DatabaseField persist; width, height and fgColor exist only in memory, and the
 * parcel carries a smaller subset of the fields.
 */
package com.dorvivia.drawpanel.modules;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Objects;

@DatabaseTable
public class AudioProfile extends BaseLayerModule implements Parcelable {

    /**
     * 音频来源-录制
     * @see #source
     */
    public static final int SOURCE_RECORD = 0;
    /**
     * 音频来源-选择音频文件
     * @see #source
     */
    public static final int SOURCE_CHOOSE_FILE = 1;

    /**
     * 显示在按钮上的音频名称
     */
    @DatabaseField
    private String name;

    /**
     * 音频顺序/按钮的显示顺序
     */
    @DatabaseField
    private int order;

    @DatabaseField(generatedIdSequence = "")
    private String id;
    /**
     * 音频文件存储在filePath/{fileName}
     */
    @DatabaseField
    private String fileName;

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    /**
     * 按钮所在的页面ID
     */
    @DatabaseField
    private String pageId;

    public AudioProfile() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @DatabaseField
    private int editVersion;

    @DatabaseField
    private String editUserId;

    public int getEditVersion() {
        return editVersion;
    }

    public void setEditVersion(int editVersion) {
        this.editVersion = editVersion;
    }

    public String getEditUserId() {
        return editUserId;
    }

    public void setEditUserId(String editUserId) {
        this.editUserId = editUserId;
    }

    /**
     * Equality rests on id alone, so two profiles with the same id match even when every other
     * field differs. Two profiles whose ids are both null also match, while instances of a
     * subclass never match this class.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AudioProfile that = (AudioProfile) o;
        return Objects.equals(getId(), that.getId());
    }

    /**
     * Matches equals: the hash comes from id only, and a null id hashes to 0.
     */
    @Override
    public int hashCode() {
        return getId() != null ? getId().hashCode() : 0;
    }

    /**
     * 0,正常/1,删除
     */
    @DatabaseField(defaultValue = "0")
    private float isDelete;

    /**
     * The flag is a float. A row inserted without a value reads back as the column default 0.
     */
    public float getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(float isDelete) {
        this.isDelete = isDelete;
    }

    /**
     * 录音时长/mills
     */
    @DatabaseField
    private long duration;

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * 播放按钮距离左边界的距离
     */
    @DatabaseField
    private int btnLeft;
    /**
     * Top offset of the play button, the int partner of btnLeft.
     */
    @DatabaseField
    private int btnTop;

    public int getBtnLeft() {
        return btnLeft;
    }

    public void setBtnLeft(int btnLeft) {
        this.btnLeft = btnLeft;
    }

    public int getBtnTop() {
        return btnTop;
    }

    public void setBtnTop(int btnTop) {
        this.btnTop = btnTop;
    }

    /**
     * 播放按钮距离左边的距离
     */
    @DatabaseField
    private float btnLeftFloat;

    /**
     * Float partner of btnTop; both float offsets are stored and parceled alongside the int pair.
     */
    @DatabaseField
    private float btnTopFloat;

    public float getBtnLeftFloat() {
        return btnLeftFloat;
    }

    public void setBtnLeftFloat(float btnLeftFloat) {
        this.btnLeftFloat = btnLeftFloat;
    }

    public float getBtnTopFloat() {
        return btnTopFloat;
    }

    public void setBtnTopFloat(float btnTopFloat) {
        this.btnTopFloat = btnTopFloat;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes exactly 13 fields in a fixed order that the Parcel constructor must read back
     * identically. The inherited tag, audioType, relatedRecoRegionId, source, isRecorded, the size
     * fields, bgColor, playBtnResId and fgColor are not written, so a copy taken from a parcel
     * holds 0, false or null for them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.order);
        dest.writeString(this.id);
        dest.writeString(this.fileName);
        dest.writeString(this.pageId);
        dest.writeString(this.name);
        dest.writeLong(this.duration);
        dest.writeString(this.editUserId);
        dest.writeFloat(this.isDelete);
        dest.writeInt(this.editVersion);
        dest.writeInt(this.btnLeft);
        dest.writeFloat(this.btnLeftFloat);
        dest.writeFloat(this.btnTopFloat);
        dest.writeInt(this.btnTop);
    }

    /**
     * Reads in the same order that writeToParcel writes. A field added to one method has to go
     * into the other at the same position, or every value after it shifts.
     */
    public AudioProfile(Parcel in) {
        this.order = in.readInt();
        this.id = in.readString();
        this.fileName = in.readString();
        this.pageId = in.readString();
        this.name = in.readString();
        this.duration = in.readLong();
        this.editUserId = in.readString();
        this.isDelete = in.readFloat();
        this.editVersion = in.readInt();
        this.btnLeft = in.readInt();
        this.btnLeftFloat = in.readFloat();
        this.btnTopFloat = in.readFloat();
        this.btnTop = in.readInt();
    }

    /**
     * Lets Android rebuild profiles and profile arrays from a parcel through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<AudioProfile> CREATOR = new Parcelable.Creator<AudioProfile>() {
        @Override
        public AudioProfile createFromParcel(Parcel source) {
            return new AudioProfile(source);
        }

        @Override
        public AudioProfile[] newArray(int size) {
            return new AudioProfile[size];
        }
    };

    /**
     * 音频的关联类型:1.关联其他录屏非热区得视频文件,2.关联热区的音频介词,-1表示正常的音频片段
     */
    @DatabaseField
    private int audioType;

    /**
     * 关联热区的ID时,声音播放的时候可能需要与之对应的热区匹配,播放情况：
     * 1. 播放高亮:在高亮区域播放关联的音频
     * 2. 不播放音频的情况是待定
     */
    @DatabaseField
    private String relatedRecoRegionId;

    /**
     * 声音来源:0:自己录音,1：选择音频文件
     */
    @DatabaseField
    private int source;

    /**
     * 录制完成后为true,手动创建的时候为false
     */
    @DatabaseField
    private boolean isRecorded;

    /**
     * These float sizes are persisted, unlike the int width and height further down.
     */
    @DatabaseField
    private float widthFloat,heightFloat;

    public int getAudioType() {
        return audioType;
    }

    public void setAudioType(int audioType) {
        this.audioType = audioType;
    }

    public String getRelatedRecoRegionId() {
        return relatedRecoRegionId;
    }

    public void setRelatedRecoRegionId(String relatedRecoRegionId) {
        this.relatedRecoRegionId = relatedRecoRegionId;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public boolean isRecorded() {
        return isRecorded;
    }

    public void setRecorded(boolean recorded) {
        isRecorded = recorded;
    }

    public float getWidthFloat() {
        return widthFloat;
    }

    public void setWidthFloat(float widthFloat) {
        this.widthFloat = widthFloat;
    }

    public float getHeightFloat() {
        return heightFloat;
    }

    public void setHeightFloat(float heightFloat) {
        this.heightFloat = heightFloat;
    }

    private int width;
    private int height;

    @DatabaseField
    private int bgColor;

    @DatabaseField
    private int playBtnResId;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    /**
     * Has a setter but no getter and is neither persisted nor parceled.
     */
    private int fgColor;

    public void setFgColor(int fgColor) {
        this.fgColor = fgColor;
    }

    public int getPlayBtnResId() {
        return playBtnResId;
    }

    public void setPlayBtnResId(int playBtnResId) {
        this.playBtnResId = playBtnResId;
    }
}
