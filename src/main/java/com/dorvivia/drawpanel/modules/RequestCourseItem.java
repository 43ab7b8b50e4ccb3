package com.dorvivia.drawpanel.modules;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A course in the store lists. The server fields use the same keys as CourseDetail. buy, status and
 * hasDownload are list state: status is 0 not bought, 1 downloadable, 2 on the device, 3 update
 * available, 4 not on the device, 5 own or unpacked.
 */
public class RequestCourseItem implements Parcelable {
    @SerializedName("CoursewareId")
    private long courseWareId;
    /**
     * The client id of the course, which is also its local course id, download id and cache folder
     * name.
     */
    @SerializedName("ClientId")
    private String courseCreateId;
    @SerializedName("File")
    private String file;
    @SerializedName("Topic")
    private String topic;
    @SerializedName("Thumbnail")
    private String thumbnail;
    @SerializedName("Price")
    private double price;
    @SerializedName("Version")
    private int version;
    @SerializedName("Nickname")
    private String recorder;
    @SerializedName("UserId")
    private String recorderId;
    @SerializedName("SubjectName")
    private String subjectName;
    @SerializedName("Buy")
    private int buy;
    private int status;
    private boolean hasDownload;

    public RequestCourseItem() {
    }

    public long getCourseWareId() {
        return courseWareId;
    }

    public String getCourseCreateId() {
        return courseCreateId;
    }

    public String getFile() {
        return file;
    }

    public String getTopic() {
        return topic;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public double getPrice() {
        return price;
    }

    public int getVersion() {
        return version;
    }

    public String getRecorder() {
        return recorder;
    }

    public String getRecorderId() {
        return recorderId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public int getBuy() {
        return buy;
    }

    public void setBuy(int buy) {
        this.buy = buy;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setHasDownload(boolean hasDownload) {
        this.hasDownload = hasDownload;
    }

    /**
     * Items are the same course when their courseWareId is equal, so a copy read back from a
     * download tag or an event finds the item in a list.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return courseWareId == ((RequestCourseItem) o).courseWareId;
    }

    @Override
    public int hashCode() {
        return (int) (courseWareId ^ (courseWareId >>> 32));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.courseWareId);
        dest.writeString(this.courseCreateId);
        dest.writeString(this.file);
        dest.writeString(this.topic);
        dest.writeString(this.thumbnail);
        dest.writeDouble(this.price);
        dest.writeInt(this.version);
        dest.writeString(this.recorder);
        dest.writeString(this.recorderId);
        dest.writeString(this.subjectName);
        dest.writeInt(this.buy);
        dest.writeInt(this.status);
        dest.writeByte(this.hasDownload ? (byte) 1 : (byte) 0);
    }

    protected RequestCourseItem(Parcel in) {
        this.courseWareId = in.readLong();
        this.courseCreateId = in.readString();
        this.file = in.readString();
        this.topic = in.readString();
        this.thumbnail = in.readString();
        this.price = in.readDouble();
        this.version = in.readInt();
        this.recorder = in.readString();
        this.recorderId = in.readString();
        this.subjectName = in.readString();
        this.buy = in.readInt();
        this.status = in.readInt();
        this.hasDownload = in.readByte() != 0;
    }

    public static final Creator<RequestCourseItem> CREATOR = new Creator<RequestCourseItem>() {
        @Override
        public RequestCourseItem createFromParcel(Parcel source) {
            return new RequestCourseItem(source);
        }

        @Override
        public RequestCourseItem[] newArray(int size) {
            return new RequestCourseItem[size];
        }
    };
}
