/*
 * Mutable Parcelable and Serializable set of five int effect values, each starting at 0. Parceling
 * writes a presence marker and then the fields in declaration order; reading checks the marker
 * before filling a new bean.
 */
package com.zalrorel.winkchat.model.beans

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * Serializable lets the same bean also go through Java serialization, with no custom handling for
 * it.
 */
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
        // A marker 1 is written first, followed by every field; createFromParcel reads them back in order.
        writeInt(1)
        writeInt(avatar)
        writeInt(bubble)
        writeInt(mount)
        writeInt(enterroom)
        writeInt(vip_seat)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EffectBean> = object : Parcelable.Creator<EffectBean> {
            override fun createFromParcel(source: Parcel) =
                if (source.readInt() != 0)
                    EffectBean().apply {
                        avatar = source.readInt()
                        bubble = source.readInt()
                        mount = source.readInt()
                        enterroom = source.readInt()
                        vip_seat = source.readInt()
                    }
                else
                    null

            override fun newArray(size: Int) = arrayOfNulls<EffectBean>(size)
        }
    }
}
