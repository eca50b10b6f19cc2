/*
 * Phone number with its calling area code, which can be passed between Android components as a
 * Parcelable.
 */
package com.weldalin.mogu.data.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 手机区域
 */
public class MobileArea implements Parcelable {
    public String area;
    public String phone;

    public MobileArea(String area, String phone) {
        this.area = area;
        this.phone = phone;
    }

    @Override
    public String toString() {
        // Formats as a plus sign, area code, space and number, e.g. area 86 and phone 123 give +86
        // 123.
        return "+" + area + " " + phone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor: area first, then
        // phone.
        dest.writeString(this.area);
        dest.writeString(this.phone);
    }

    public MobileArea() {
    }

    protected MobileArea(Parcel in) {
        this.area = in.readString();
        this.phone = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<MobileArea> CREATOR = new Creator<MobileArea>() {
        @Override
        public MobileArea createFromParcel(Parcel source) {
            return new MobileArea(source);
        }

        @Override
        public MobileArea[] newArray(int size) {
            return new MobileArea[size];
        }
    };
}
