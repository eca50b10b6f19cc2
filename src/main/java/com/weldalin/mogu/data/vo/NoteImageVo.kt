/*
 * Pairs an image with its thumbnail and treats two instances as equal when both strings match. It
 * writes both strings to a Parcel in the order the creator reads them back.
 */
package com.weldalin.mogu.data.vo

import android.os.Parcel
import android.os.Parcelable

/**
 * 随记图片
 */
class NoteImageVo(val image: String, val imageThumb:String) : Parcelable {
    override fun equals(other: Any?): Boolean {
        return if (this === other) true else
            if (other !is NoteImageVo) false else
                (image == other.image && imageThumb == other.imageThumb)
    }

    /**
     * Combines both strings with the usual 31 multiplier, so objects that are equal under equals
     * get equal hash codes.
     */
    override fun hashCode(): Int {
        var result = image.hashCode()
        result = 31 * result + imageThumb.hashCode()
        return result
    }

    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(image)
        dest.writeString(imageThumb)
    }

    companion object CREATOR : Parcelable.Creator<NoteImageVo> {
        override fun createFromParcel(parcel: Parcel): NoteImageVo = NoteImageVo(parcel.readString()!!, parcel.readString()!!)
        override fun newArray(size: Int): Array<NoteImageVo?> = arrayOfNulls(size)
    }
}
