/*
 * Snapshot with an order number and a snap string, read by Gson from OrderNum and Snap and passed
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must use
 * the same field order: the number first, then the string.
 */
package com.dorvivia.drawpanel.modules;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Snap implements Parcelable {
    @SerializedName("OrderNum")
    private Long mOrderNum;
    @SerializedName("Snap")
    private String mSnap;

    public Long getOrderNum() {
        return mOrderNum;
    }

    public void setOrderNum(Long orderNum) {
        mOrderNum = orderNum;
    }

    public String getSnap() {
        return mSnap;
    }

    public void setSnap(String snap) {
        mSnap = snap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue keeps a null Long, which writeLong could not.
        dest.writeValue(this.mOrderNum);
        dest.writeString(this.mSnap);
    }

    public Snap() {
    }

    protected Snap(Parcel in) {
        // Reads back the boxed Long, or null, written first by writeToParcel.
        this.mOrderNum = (Long) in.readValue(Long.class.getClassLoader());
        this.mSnap = in.readString();
    }

    /**
     * Android looks up this static field by name to rebuild instances from a Parcel.
     */
    public static final Creator<Snap> CREATOR = new Creator<Snap>() {
        @Override
        public Snap createFromParcel(Parcel source) {
            return new Snap(source);
        }

        @Override
        public Snap[] newArray(int size) {
            return new Snap[size];
        }
    };
}
