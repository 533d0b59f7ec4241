/*
 * Carries a list of BackReceiveGiftItemBean entries across Android components as a Parcelable.
 * Writing stores the entry count and then each entry in turn. Creator reads that count and
 * rebuilds exactly that many entries through BackReceiveGiftItemBean.CREATOR, so both sides must
 * keep the same order.
 */
package com.zalrorel.winkchat.model.beans

import android.os.Parcel
import android.os.Parcelable

class BackReceiveGiftItem(val items: List<BackReceiveGiftItemBean>):
    Parcelable{
    companion object {
        @JvmField val CREATOR: Parcelable.Creator<BackReceiveGiftItem> = Creator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The count goes first so createFromParcel knows how many entries follow. For example, two
        // items write 2, then each item's id, num and icon, which is six values in all.
        dest.writeInt(items.size);
        for (i in items)
        i.writeToParcel(dest,0)
    }

    class Creator : Parcelable.Creator<BackReceiveGiftItem> {
        override fun createFromParcel(source: Parcel): BackReceiveGiftItem {
            var size=source.readInt()
            val backReceiveGiftItemList=ArrayList<BackReceiveGiftItemBean>(size)
            var c=0
            while (c<size)
            {
                backReceiveGiftItemList.add(BackReceiveGiftItemBean.CREATOR.createFromParcel(source))
                c++
            }

            return BackReceiveGiftItem(backReceiveGiftItemList)
        }

        override fun newArray(size: Int): Array<BackReceiveGiftItem?> {
           return arrayOfNulls(size)
        }

    }
}
