package com.zalrorel.winkchat.model.beans

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

class EffectBean : Parcelable, Serializable {
    /**
     * 头像框
     */
    var avatar: Int = 0
    /**
     * 气泡
     */
    var bubble: Int = 0
    /**
     * 坐骑
     */
    var mount: Int = 0
    /**
     * 进场特效
     */
    var enterroom: Int = 0
    /**
     * VIP座位
     */
    var vip_seat: Int = 0

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        // Only a marker 1 is written; createFromParcel builds a fresh EffectBean from it, so every
        // field reads back as its default 0.
        writeInt(1)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EffectBean> = object : Parcelable.Creator<EffectBean> {
            override fun createFromParcel(source: Parcel) =
                if (source.readInt() != 0)
                    EffectBean()
                else
                    null

            override fun newArray(size: Int) = arrayOfNulls<EffectBean>(size)
        }
    }
}
