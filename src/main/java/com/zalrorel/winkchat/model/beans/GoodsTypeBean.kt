/*
 * Parcelable listing-page descriptor with a cover, integer type, title and flag, written and read
 * by the nested Creator in the same field order.
 */
package com.zalrorel.winkchat.model.beans

import android.os.Parcel
import android.os.Parcelable

class GoodsTypeBean(
        val cover: String,      //页面头部图片
        val type: Int,          //1 普通礼物列表页 2  挂件列表页  3 头像框列表页
        val name: String,       //列表页标题
        val isBean: Boolean     //是否富豪专享
)  : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeString(cover)
            writeInt(type)
            writeString(name)
            // isBean is stored as 1 or 0; createFromParcel maps any nonzero value back to true.
            writeInt(if (isBean) 1 else 0)
        }
    }

    class Creator : Parcelable.Creator<GoodsTypeBean> {

        override fun newArray(size: Int): Array<GoodsTypeBean?> = arrayOfNulls(size)

        /**
         * The !! calls throw if cover or name was written as null.
         */
        override fun createFromParcel(source: Parcel): GoodsTypeBean = GoodsTypeBean(
                source.readString()!!,
                source.readInt(),
                source.readString()!!,
                source.readInt().let { if (it != 0) true else false }
        )
    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }
}
