/*
 * Immutable snapshot of a user's coin, diamond, money and withdrawal figures plus an optional list
 * of DiamondDetail items, made Parcelable. writeToParcel flattens the fields positionally and the
 * nested Creator reads them back in the same order, so any added field must go into both at the
 * same position.
 */
package com.zalrorel.winkchat.model.beans

import android.os.Parcel
import android.os.Parcelable

class MyCoinBean(
        val user_id: String?,   // 用户id
        val coin: Int,          // 金币数
        val diamond: Int,       // 钻石数
        val money: Int,         // 人民币
        val diamond_in: Int,    // 钻石收入总收益
        val gift_in: Int,       // 礼物收益
        val diamond_out: Int,   // 已提现
        val min_drawmoney: Int, // 最小提现金额
        val bonus_num: Int,     // 红包数
        val encrypted: String?, // 是否加密
        val diamond_in_details: List<DiamondDetail>?,   // 钻石类目
        val en_drawal: Int      // 是否提现，1可以提现，其他不可以
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeString(user_id)
            writeInt(coin)
            writeInt(diamond)
            writeInt(money)
            writeInt(diamond_in)
            writeInt(gift_in)
            writeInt(diamond_out)
            writeInt(min_drawmoney)
            writeInt(bonus_num)
            writeString(encrypted)

            // The leading 1 or 0 lets the reader tell a null list from an empty one; a list of 2
            // writes 1, 2, then each item's own fields.
            if (diamond_in_details != null) {
                writeInt(1)
                writeInt(diamond_in_details.size)
                diamond_in_details.forEach {
                    it.writeToParcel(dest, 0)
                }
            } else {
                writeInt(0)
            }

            // Written after the list, so the reader must consume every list item before reading
            // en_drawal, or it picks up a misaligned value.
            writeInt(en_drawal)
        }
    }

    class Creator : Parcelable.Creator<MyCoinBean> {
        override fun newArray(size: Int): Array<MyCoinBean?> = arrayOfNulls(size)

        override fun createFromParcel(source: Parcel): MyCoinBean = MyCoinBean(
                source.readString(),
                source.readInt(),
                source.readInt(),
                source.readInt(),
                source.readInt(),
                source.readInt(),
                source.readInt(),
                source.readInt(),
                source.readInt(),
                source.readString(),
                if (source.readInt() != 0) {
                    // Reading that example back: flag 1, size 2, then DiamondDetail.CREATOR is
                    // called twice to rebuild each item.
                    val size = source.readInt()

                    val dataList = arrayListOf<DiamondDetail>()
                    repeat(size) {
                        dataList.add(DiamondDetail.CREATOR.createFromParcel(source))
                    }
                    dataList
                } else null,
                source.readInt()

        )
    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }

}
