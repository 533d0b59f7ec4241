/*
 * Holds family data and lets it travel through an Android Parcel, with the nested Anno and
 * LevelBean types written inline inside the Family parcel. Each class has a write method, a Parcel
 * constructor that reads the values back, and a CREATOR companion that calls that constructor.
 * Reading only works if the constructor consumes values in exactly the order writeToParcel
 * produced them, so any added or moved field must change both together.
 */
package com.zalrorel.winkchat.model.beans

import android.os.Parcel
import android.os.Parcelable

/**
 *
 * 家族info
 */
data class Family(
    val fid:String?=null,
    val icon:String?=null,

    var join_mode:Int=0, //0不需要审核1需要审核


    val lvl:Int=0,
    val max:Int=0,
    var name:String?=null,


    val anno:Anno?=null,
    val no:Int=0, //申请时候显示的靓号
    val nums:Int=0, //申请时候显示的族员数
    val role:Int=0,//0普通1族员2族长
    val status:Int=0,//申请审核等级0未审核1审核中 2拒绝  3通过  4驳回
    val apply_state:Boolean=false,

    val unread_apply:Boolean=false,
    val family_level:LevelBean?=null,
    val lvl_text:String?=null

): Parcelable {
    /**
     * Reads values in the write order: fid, icon, join_mode, lvl, max, name, the anno flag and
     * body, no, nums, role, status, the two booleans, the family_level flag and body, then
     * lvl_text. A stored 1 becomes true and 0 becomes false, and any nonzero int counts as true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        if (parcel.readInt() != 0) Anno.CREATOR.createFromParcel(parcel) else null,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt()!=0,
        parcel.readInt()!=0,
        if (parcel.readInt() != 0) LevelBean.CREATOR.createFromParcel(parcel) else null,
        parcel.readString()
    )

    /**
     * The flags argument is not used here, and nested objects are always written with flags 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fid)
        parcel.writeString(icon)
        parcel.writeInt(join_mode)
        parcel.writeInt(lvl)
        parcel.writeInt(max)
        parcel.writeString(name)
        // nullable nested parcelables are written as a presence flag followed by their fields
        if (anno != null) {
            parcel.writeInt(1)
            anno.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeInt(no)
        parcel.writeInt(nums)
        parcel.writeInt(role)
        parcel.writeInt(status)
        // Booleans go out as ints, 1 or 0, matching the readInt() != 0 checks in the Parcel
        // constructor.
        parcel.writeInt(if (apply_state) 1 else 0)
        parcel.writeInt(if (unread_apply) 1 else 0)
        if (family_level != null) {
            parcel.writeInt(1)
            family_level.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(lvl_text)
    }

    /**
     * Returning 0 declares that no file descriptors are among the written contents.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Written without a flag of its own, because Family writes the presence flag before calling
     * this class's writeToParcel.
     */
    data class Anno(
        var anno:String?=null,
        val user_name:String?=null,
        val photo_url:String?=null,
        val update_time:Int=0
    ):Parcelable{
        /**
         * The order of reads must match writeToParcel below: three strings, then update_time as an
         * int.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt()
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(anno)
            parcel.writeString(user_name)
            parcel.writeString(photo_url)
            parcel.writeInt(update_time)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Naming the companion CREATOR gives the class the static CREATOR field that Parcel looks
         * up when rebuilding instances.
         */
        companion object CREATOR : Parcelable.Creator<Anno> {
            override fun createFromParcel(parcel: Parcel): Anno {
                return Anno(parcel)
            }

            /**
             * Returns an array of the requested size with every slot null, for the caller to fill.
             */
            override fun newArray(size: Int): Array<Anno?> {
                return arrayOfNulls(size)
            }
        }

    }

    /**
     * Like Anno, it is written inline after a presence flag written by Family, and percent is
     * stored as a Float.
     */
    data class LevelBean(
        val last: String?=null,
        val lvl: Int=0,
        val next: String?=null,
        val percent: Float=0F,
        val score: Int=0
    ):Parcelable{
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readFloat(),
            parcel.readInt()

        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(last)
            parcel.writeInt(lvl)
            parcel.writeString(next)
            parcel.writeFloat(percent)
            parcel.writeInt(score)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<LevelBean> {
            override fun createFromParcel(parcel: Parcel): LevelBean {
                return LevelBean(parcel)
            }

            override fun newArray(size: Int): Array<LevelBean?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Rebuilds a Family by passing the Parcel to the secondary constructor, which also rebuilds
     * the nested objects whose flag is set.
     */
    companion object CREATOR : Parcelable.Creator<Family> {
        override fun createFromParcel(parcel: Parcel): Family {
            return Family(parcel)
        }

        override fun newArray(size: Int): Array<Family?> {
            return arrayOfNulls(size)
        }
    }

}
