/*
 * Holds a no string with three long fields and an int price, and makes them Parcelable.
 * writeToParcel writes the fields in declaration order, and CREATOR rebuilds the object from a
 * Parcel so it can travel in intents or bundles.
 */
package com.zalrorel.winkchat.view.user.bean

import android.os.Parcel
import android.os.Parcelable

class UniqueNoBean(
  val no: String,
  val lv: Long,
  val digit: Long,
  val updated: Long,
  val price: Int,
) : Parcelable {
  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(no)
    parcel.writeLong(lv)
    parcel.writeLong(digit)
    parcel.writeLong(updated)
    parcel.writeInt(price)
  }

  companion object CREATOR : Parcelable.Creator<UniqueNoBean> {
    /**
     * Reads the values back in the same order and types that writeToParcel wrote them. The string
     * is asserted non-null, so a parcel with a null string throws here.
     */
    override fun createFromParcel(parcel: Parcel): UniqueNoBean {
      return UniqueNoBean(
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readInt()
      )
    }

    override fun newArray(size: Int): Array<UniqueNoBean?> {
      return arrayOfNulls(size)
    }
  }

}
