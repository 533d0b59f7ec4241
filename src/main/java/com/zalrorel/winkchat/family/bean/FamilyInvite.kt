/*
 * Parcelable family invitation that carries two TinyFamilyUser records, the inviter and the
 * invited user. writeToParcel writes the fields in a fixed order, and Creator.createFromParcel
 * reads them back in that same order, so any change to one sequence must be made in the other too.
 */
package com.zalrorel.winkchat.family.bean

import android.os.Parcel
import android.os.Parcelable

class FamilyInvite(
        val invite_id: Int,
        val no: Int,
        val fid: String,
        val inviter: TinyFamilyUser,
        val name: String,
        val be_inviter: TinyFamilyUser,

        var status: Int,
        val action: String,
        var random_id: Int
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(invite_id)
        dest.writeInt(no)
        dest.writeString(fid)
        // Each user is written inline with its own writeToParcel, with no class name stored, so
        // the reader must call TinyFamilyUser.CREATOR directly at the same position.
        inviter.writeToParcel(dest, 0)
        dest.writeString(name)
        be_inviter.writeToParcel(dest, 0)
        dest.writeInt(status)
        dest.writeString(action)
        dest.writeInt(random_id)
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<FamilyInvite> {
        override fun createFromParcel(source: Parcel?): FamilyInvite {
            // Every readString result is asserted non-null, so a null fid, name or action in the
            // parcel throws here.
            return FamilyInvite(
                    source!!.readInt(),
                    source!!.readInt(),
                    source!!.readString()!!,
                    TinyFamilyUser.CREATOR.createFromParcel(source),
                    source!!.readString()!!,
                    TinyFamilyUser.CREATOR.createFromParcel(source),
                    source!!.readInt(),
                    source!!.readString()!!,
                    source!!.readInt()
            )
        }

        override fun newArray(size: Int): Array<FamilyInvite?> {
            return arrayOfNulls<FamilyInvite>(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FamilyInvite> = Creator()

    }
}
