/*
 * Describes an available app update and can be passed between Android components as a Parcelable.
 * getNewFeature turns the note field, a JSON string array, into one line per entry. The Parcel
 * code writes strings directly and puts a presence byte before each boxed number. Writer and
 * reader must therefore keep the same field order.
 */
package com.weldalin.mogu.data.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.weldalin.mogu.tool.util.JsonUtil;

import java.util.List;

public class NewVersionDto implements Parcelable {
    /** 版本号文本 */
    public String appVersion;
    /** 版本号 */
    public Integer versionCode;
    /** 下载地址 */
    public String downloadUrl;
    /** 安装包MD5 */
    public String md5;
    /** 新特性说明，JSON字符串数组 */
    public String note;
    /**
     * 纯文本说明
     */
    public String brief;
    /** 强制更新状态 */
    public Integer forceStatus;
    /** 更新时间 */
    public Long updateTime;

    /**
     * Parses note with JsonUtil and appends a newline after each entry, so ["Fix", "Speed"] gives
     * "Fix\nSpeed\n"; any exception during parsing or iteration returns an empty string instead.
     */
    public String getNewFeature() {
        try {
            List<String> notes = JsonUtil.getListString(note);
            StringBuilder builder = new StringBuilder();
            for (String text : notes) {
                builder.append(text).append("\n");
            }
            return builder.toString();
        } catch (Exception e) {
            return "";
        }
    }


    public NewVersionDto() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order is appVersion, versionCode, downloadUrl, md5, note, brief, forceStatus,
     * updateTime; a null number writes only a 0 byte, a present one writes 1 and then the value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.appVersion);
        if (this.versionCode == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.versionCode);
        }
        dest.writeString(this.downloadUrl);
        dest.writeString(this.md5);
        dest.writeString(this.note);
        dest.writeString(this.brief);
        if (this.forceStatus == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.forceStatus);
        }
        if (this.updateTime == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.updateTime);
        }
    }

    /**
     * Mirrors writeToParcel field by field; a flag byte of 0 leaves the field null and skips
     * reading a value for it.
     */
    protected NewVersionDto(Parcel in) {
        this.appVersion = in.readString();
        if (in.readByte() == 0) {
            this.versionCode = null;
        } else {
            this.versionCode = in.readInt();
        }
        this.downloadUrl = in.readString();
        this.md5 = in.readString();
        this.note = in.readString();
        this.brief = in.readString();
        if (in.readByte() == 0) {
            this.forceStatus = null;
        } else {
            this.forceStatus = in.readInt();
        }
        if (in.readByte() == 0) {
            this.updateTime = null;
        } else {
            this.updateTime = in.readLong();
        }
    }

    /**
     * Used by Android to recreate instances and arrays of them from a Parcel.
     */
    public static final Parcelable.Creator<NewVersionDto> CREATOR = new Parcelable.Creator<NewVersionDto>() {
        @Override
        public NewVersionDto createFromParcel(Parcel source) {
            return new NewVersionDto(source);
        }

        @Override
        public NewVersionDto[] newArray(int size) {
            return new NewVersionDto[size];
        }
    };
}
