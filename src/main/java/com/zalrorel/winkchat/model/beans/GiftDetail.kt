/*
 * Immutable gift description, with price, size, status and a nested Video, passed between Android
 * components as a Parcelable. writeToParcel flattens the fields in a fixed sequence and the nested
 * Creator reads them back in that sequence, so both must change together.
 */
package com.zalrorel.winkchat.model.beans

import android.os.Parcel
import android.os.Parcelable

class GiftDetail(
        val id: Int,                // 礼物id
        val name: String,           // 名称
        val des: String,            // 描述
        val video: Video,           // 跑动地址
        val coin: Int,              // 价格
        val diamond: Int,           // 钻石
        val charm: Int,             // 魅力值
        val hot: Boolean,           // 是否热门
        val width: Int,             // 礼物宽度
        val height: Int,            // 礼物高度
        val status: Int,            // 礼物状态
        val statxt: String,         // 状态信息
        val animated: Boolean,      // 是否是动态礼物
        val sounded: Boolean        // 是否配有音乐
) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * Booleans travel as 1 or 0 because the parcel holds positional ints, not named fields.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeInt(id)
            writeString(name)
            writeString(des)
            // Also records Video's class name, resolved on read through GiftDetail's class loader.
            writeParcelable(video, flags)
            writeInt(coin)
            writeInt(diamond)
            writeInt(charm)
            writeInt(if (hot) 1 else 0)
            writeInt(width)
            writeInt(height)
            writeInt(status)
            writeString(statxt)
            writeInt(if (animated) 1 else 0)
            writeInt(if (sounded) 1 else 0)
        }
    }

    class Creator : Parcelable.Creator<GiftDetail> {

        override fun newArray(size: Int): Array<GiftDetail?> = arrayOfNulls(size)

        /**
         * Reads mirror the write order; !! throws if a string or the Video reads back null, and
         * any nonzero int becomes true.
         */
        override fun createFromParcel(source: Parcel): GiftDetail = GiftDetail(
                source.readInt(),
                source.readString()!!,
                source.readString()!!,
                source.readParcelable<Video>(GiftDetail::class.java.classLoader)!!,
                source.readInt(),
                source.readInt(),
                source.readInt(),
                source.readInt().let { if (it != 0) true else false },
                source.readInt(),
                source.readInt(),
                source.readInt(),
                source.readString()!!,
                source.readInt().let { if (it != 0) true else false },
                source.readInt().let { if (it != 0) true else false }
        )
    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }

}
