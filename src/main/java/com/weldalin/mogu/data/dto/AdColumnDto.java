/*
 * Holds one ad slot's settings, records a user's dismissal of it, and moves between Android
 * components as a Parcelable. getKey groups ads either by type alone or by type plus location.
 * close stores a dismissal under "adClosed_" plus the id in one of two caches, chosen by the close
 * mode. equals and hashCode depend only on id, and writeToParcel and the Parcel constructor must
 * handle the same fields in the same order.
 */
package com.weldalin.mogu.data.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.weldalin.mogu.data.vo.Vo;
import com.weldalin.mogu.mvp.model.cache.AppCache;
import com.weldalin.mogu.mvp.model.cache.UserCache;
import com.weldalin.mogu.tool.util.diff.Differ;
import com.weldalin.mogu.tool.util.diff.Diffs;

/**
 * # 广告模块
 */
public class AdColumnDto implements Vo, Differ<AdColumnDto>, Parcelable {
    /**
     * Sole field used by equals and hashCode; both dereference it, so it needs to be non-null
     * before instances are compared or hashed.
     */
    public String id;
    public Integer type;
    public String location;
    /**
     * Close mode read by canClose and close: 4 means the ad cannot be closed, 2 records the
     * dismissal per user, 3 records it in the app-wide cache, and other values allow closing
     * without recording anything.
     */
    public Integer close;
    public String route;
    public String text;
    /** 素材图片 */
    public String image;
    public Long start, stop;
    public Integer duration;

    public String getKey() {
        return getKey(type, location);
    }

    /**
     * Types 1, 3, 5 and 6 key by type alone, types 2 and 4 add the location, and any other type
     * gives an empty key; type 2 at location "home" gives "2_home", type 3 gives "3".
     */
    public static String getKey(Integer type, String location) {
        switch (type) {
            case 1:
            case 3:
            case 5:
            case 6:
                return type.toString();
            case 2:
            case 4:
                return type + "_" + location;
            default:
                return "";
        }
    }

    public boolean canClose() {
        return close != 4;
    }

    public void close() {
        if (close == 2) {
            // 当前用户不再显示
            UserCache.putBoolean("adClosed_" + id, true);
        } else if (close == 3) {
            // Mode 3 writes the same key to AppCache instead of UserCache.
            AppCache.putBoolean("adClosed_" + id, true);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (!(o instanceof AdColumnDto)) return false;

        AdColumnDto dto = (AdColumnDto) o;
        return id.equals(dto.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public boolean areItemsTheSame(AdColumnDto newItem) {
        return true;
    }

    @Override
    public boolean areContentsTheSame(AdColumnDto newItem) {
        return true;
    }

    @Override
    public Diffs.Payload getChangePayload(AdColumnDto newItem) {
        return null;
    }


    public AdColumnDto() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Strings are written directly; each boxed Integer or Long is preceded by a byte, 0 for null
     * or 1 followed by the value, so the reader can restore nulls.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        if (this.type == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.type);
        }
        dest.writeString(this.location);
        if (this.close == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.close);
        }
        dest.writeString(this.route);
        dest.writeString(this.text);
        dest.writeString(this.image);
        if (this.start == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.start);
        }
        if (this.stop == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.stop);
        }
        if (this.duration == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.duration);
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; a flag byte of 0 restores null,
     * otherwise the int or long that follows is read, and reordering either side shifts every
     * later field.
     */
    protected AdColumnDto(Parcel in) {
        this.id = in.readString();
        if (in.readByte() == 0) {
            this.type = null;
        } else {
            this.type = in.readInt();
        }
        this.location = in.readString();
        if (in.readByte() == 0) {
            this.close = null;
        } else {
            this.close = in.readInt();
        }
        this.route = in.readString();
        this.text = in.readString();
        this.image = in.readString();
        if (in.readByte() == 0) {
            this.start = null;
        } else {
            this.start = in.readLong();
        }
        if (in.readByte() == 0) {
            this.stop = null;
        } else {
            this.stop = in.readLong();
        }
        if (in.readByte() == 0) {
            this.duration = null;
        } else {
            this.duration = in.readInt();
        }
    }

    /**
     * Lets Android rebuild single instances and arrays of them from a Parcel.
     */
    public static final Parcelable.Creator<AdColumnDto> CREATOR = new Parcelable.Creator<AdColumnDto>() {
        @Override
        public AdColumnDto createFromParcel(Parcel source) {
            return new AdColumnDto(source);
        }

        @Override
        public AdColumnDto[] newArray(int size) {
            return new AdColumnDto[size];
        }
    };
}
