/*
 * Parcelable pair of name and user_id, written as two strings and read back in that order.
 * FamilyInvite embeds it inline twice.
 */
package com.zalrorel.winkchat.family.bean

import android.os.Parcel
import android.os.Parcelable

class TinyFamilyUser(
        val name: String,
        val user_id: String
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(user_id)
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<TinyFamilyUser> {
        override fun createFromParcel(source: Parcel?): TinyFamilyUser {
            // Both strings are asserted non-null, so a missing value throws while reading.
            return TinyFamilyUser(source!!.readString()!!,source!!.readString()!!)
        }

        override fun newArray(size: Int): Array<TinyFamilyUser?> {
            return arrayOfNulls<TinyFamilyUser>(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TinyFamilyUser> = Creator()
    }
}
