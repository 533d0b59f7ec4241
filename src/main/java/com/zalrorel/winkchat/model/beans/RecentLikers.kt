/*
 * Models a recent-likers result as two integers, total and unread, plus a nullable list of User
 * entries. Each User and its nested Photo can be flattened into an Android Parcel and rebuilt from
 * it. User.writeToParcel writes every field in a fixed order and hands the photo to
 * Photo.writeToParcel behind a presence flag. User.Creator reads that same order back and calls
 * Photo.CREATOR for the nested part. RecentLikers itself is not Parcelable.
 */
package com.zalrorel.winkchat.model.beans

import android.os.Parcel
import android.os.Parcelable

class RecentLikers{
    var total = 0
    var unread = 0
    var users: ArrayList<User>? = null


    data class User(
        var age: Int = 0,
        var cc: String? = null,
        var constellation: Int = 0,
        var distance: Int = 0,
        var fans_num: Int = 0,
        var follow_num: Int = 0,
        var follow_state: Int = 0,
        var gender: Int = 0,
        var height: Int = 0,
        var id: String? = null,
        var is_official: Boolean = false,
        var name: String? = null,
        var od: Int = 0,
        var online: Boolean = false,
        var photo: Photo? = null,
        var tags: List<String?>? = null,
        var vip: Boolean = false,
        var weight: Int = 0
    ) : Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Field order here is the parcel layout: User.Creator reads by position, so adding,
         * removing or reordering a write without the matching read shifts every later field.
         * Booleans go out as 1 or 0 because they are written with writeInt.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(age)
            parcel.writeString(cc)
            parcel.writeInt(constellation)
            parcel.writeInt(distance)
            parcel.writeInt(fans_num)
            parcel.writeInt(follow_num)
            parcel.writeInt(follow_state)
            parcel.writeInt(gender)
            parcel.writeInt(height)
            parcel.writeString(id)
            parcel.writeInt(if (is_official) 1 else 0)
            parcel.writeString(name)
            parcel.writeInt(od)
            parcel.writeInt(if (online) 1 else 0)

            // A leading int marks whether a Photo follows, and the reader checks it before calling
            // Photo.CREATOR, so a null photo costs one int and comes back as null.
            if (photo!=null){
                parcel.writeInt(1)
                photo?.writeToParcel(parcel,0)
            }else{
                parcel.writeInt(0)
            }

            // writeStringList accepts a null list, and createStringArrayList on the read side
            // returns it as null or as an ArrayList.
            parcel.writeStringList(tags)
            parcel.writeInt(if (vip) 1 else 0)
            parcel.writeInt(weight)
        }

        class Creator  : Parcelable.Creator<User>{
            override fun createFromParcel(`in`: Parcel): User {
                // Arguments map by position to the constructor parameters, which follow the order
                // of the writes. Each readInt()!=0 restores a boolean, so any nonzero value reads
                // as true.
                return User(
                    `in`.readInt(),
                    `in`.readString(),
                    `in`.readInt(),
                    `in`.readInt(),
                    `in`.readInt(),
                    `in`.readInt(),
                    `in`.readInt(),
                    `in`.readInt(),
                    `in`.readInt(),
                    `in`.readString(),
                    `in`.readInt()!=0,
                    `in`.readString(),
                    `in`.readInt(),
                    `in`.readInt()!=0,
                    if (`in`.readInt()!=0) Photo.CREATOR.createFromParcel(`in`) else null,
                    `in`.createStringArrayList(),
                    `in`.readInt()!=0,
                    `in`.readInt()
                )
            }

            override fun newArray(size: Int): Array<User?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField val CREATOR: Parcelable.Creator<User> = Creator()
        }

        data class Photo(
            var big_url: String? = null,
            var h: Int = 0,
            var hash: String? = null,
            var id: Int = 0,
            var small_url: String? = null,
            var w: Int = 0
        ) : Parcelable {

            override fun describeContents(): Int {
                return 0
            }

            /**
             * Fields are written in constructor order, matching the single positional read in
             * Photo.Creator below.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(big_url)
                parcel.writeInt(h)
                parcel.writeString(hash)
                parcel.writeInt(id)
                parcel.writeString(small_url)
                parcel.writeInt(w)
            }

            class Creator  : Parcelable.Creator<Photo>{
                override fun createFromParcel(`in`: Parcel): Photo {
                    return Photo(`in`.readString(), `in`.readInt(), `in`.readString(), `in`.readInt(), `in`.readString(), `in`.readInt())
                }

                override fun newArray(size: Int): Array<Photo?> {
                    return arrayOfNulls(size)
                }
            }

            companion object {
                @JvmField val CREATOR: Parcelable.Creator<Photo> = Creator()
            }
        }
    }
}
