/*
 * Carries one exchange choice and writes it to a Parcel field by field, so it can pass between
 * Android components. The creator rebuilds it by reading the same fields in the same order.
 */
package com.weldalin.mogu.data.vo

import android.os.Parcel
import android.os.Parcelable

/**
 * 兑换的数据
 */
class ExchangeData(val mode:Int, val goodsId:String, val name:String, val usageDuration:String, val costIntegral:Int, val count:Int) : Parcelable {
    /**
     * Multiplies the count passed in, not the stored one, by costIntegral. For example, 3 × 50
     * gives 150.
     */
    fun calcMoney(count:Int):Int = count * costIntegral

    override fun describeContents(): Int = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(mode)
        parcel.writeString(goodsId)
        parcel.writeString(name)
        parcel.writeString(usageDuration)
        parcel.writeInt(costIntegral)
        parcel.writeInt(count)
    }
    companion object CREATOR : Parcelable.Creator<ExchangeData> {
        override fun createFromParcel(parcel:Parcel):ExchangeData = ExchangeData(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt())
        override fun newArray(size:Int):Array<ExchangeData?> = arrayOfNulls(size)
    }
}
