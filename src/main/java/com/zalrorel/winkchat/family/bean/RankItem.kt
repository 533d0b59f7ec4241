/*
 * Parcelable ranking page holding cd and a list of RankItemBean entries. The list is written as a
 * count followed by each item, and createFromParcel reads that count and then exactly that many
 * items.
 */
package com.zalrorel.winkchat.family.bean

import android.os.Parcel
import android.os.Parcelable

class RankItem(
        val cd: Int,
        val items: MutableList<RankItemBean>
) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(cd)
        dest.writeInt(items.size)
        items.forEach {
            it.writeToParcel(dest,0)
        }
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<RankItem> {
        override fun createFromParcel(source: Parcel?): RankItem {
            val code = source?.readInt()
            var size = source!!.readInt()
            val items = ArrayList<RankItemBean>(size)
            // The loop counts down from the stored size: a size of 3 reads three beans in order,
            // and a size of 0 gives an empty list.
            while (size!=0){
                items.add(RankItemBean.CREATOR.createFromParcel(source))
                size--
            }
            return RankItem(code!!,items)
        }

        override fun newArray(size: Int): Array<RankItem?> {
            return arrayOfNulls<RankItem>(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RankItem> = Creator()
    }
}
