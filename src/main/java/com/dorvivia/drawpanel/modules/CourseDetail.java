/*
 * Maps a JSON courseware description onto Java fields through Gson, each field bound to the JSON
 * key named in its @SerializedName, such as CoursewareId or Snaps. Number fields use wrapper types
 * (Long, Double), so a key that is missing from the JSON leaves the field null rather than 0, and
 * callers must check before unboxing. Snaps turns into a list of Snap objects built from the JSON
 * array. CreateTime is kept as the string the JSON held, with no date parsing here. The setters
 * let code build or change an instance before Gson writes it out again under the same key names.
 */
package com.dorvivia.drawpanel.modules;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CourseDetail {

    @SerializedName("ClientId")
    private String mClientId;
    @SerializedName("CoursewareId")
    private Long mCoursewareId;
    /**
     * Plain string copied from the JSON; parsing it into a date is left to callers.
     */
    @SerializedName("CreateTime")
    private String mCreateTime;
    @SerializedName("Downloads")
    private Long mDownloads;
    @SerializedName("File")
    private String mFile;
    @SerializedName("Intro")
    private String mIntro;
    @SerializedName("Mins")
    private Long mMins;
    @SerializedName("Nickname")
    private String mNickname;
    @SerializedName("Pages")
    private Long mPages;
    /**
     * A Double, so fractional prices such as 9.5 are kept; a JSON null or an absent key leaves it
     * null.
     */
    @SerializedName("Price")
    private Double mPrice;
    /**
     * Stays null when the JSON has no Snaps key; getSnaps returns this same list object, so
     * changes made through it show up in this instance.
     */
    @SerializedName("Snaps")
    private List<Snap> mSnaps;
    @SerializedName("Source")
    private String mSource;
    @SerializedName("Thumbnail")
    private String mThumbnail;
    @SerializedName("Topic")
    private String mTopic;
    @SerializedName("UserId")
    private Long mUserId;
    @SerializedName("Version")
    private Long mVersion;

    public String getClientId() {
        return mClientId;
    }

    public void setClientId(String clientId) {
        mClientId = clientId;
    }

    public Long getCoursewareId() {
        return mCoursewareId;
    }

    public void setCoursewareId(Long coursewareId) {
        mCoursewareId = coursewareId;
    }

    public String getCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(String createTime) {
        mCreateTime = createTime;
    }

    public Long getDownloads() {
        return mDownloads;
    }

    public void setDownloads(Long downloads) {
        mDownloads = downloads;
    }

    public String getFile() {
        return mFile;
    }

    public void setFile(String file) {
        mFile = file;
    }

    public String getIntro() {
        return mIntro;
    }

    public void setIntro(String intro) {
        mIntro = intro;
    }

    public Long getMins() {
        return mMins;
    }

    public void setMins(Long mins) {
        mMins = mins;
    }

    public String getNickname() {
        return mNickname;
    }

    public void setNickname(String nickname) {
        mNickname = nickname;
    }

    public Long getPages() {
        return mPages;
    }

    public void setPages(Long pages) {
        mPages = pages;
    }

    public Double getPrice() {
        return mPrice;
    }

    public void setPrice(Double price) {
        mPrice = price;
    }

    public List<Snap> getSnaps() {
        return mSnaps;
    }

    public void setSnaps(List<Snap> snaps) {
        mSnaps = snaps;
    }

    public String getSource() {
        return mSource;
    }

    public void setSource(String source) {
        mSource = source;
    }

    public String getThumbnail() {
        return mThumbnail;
    }

    public void setThumbnail(String thumbnail) {
        mThumbnail = thumbnail;
    }

    public String getTopic() {
        return mTopic;
    }

    public void setTopic(String topic) {
        mTopic = topic;
    }

    public Long getUserId() {
        return mUserId;
    }

    public void setUserId(Long userId) {
        mUserId = userId;
    }

    public Long getVersion() {
        return mVersion;
    }

    public void setVersion(Long version) {
        mVersion = version;
    }

}
