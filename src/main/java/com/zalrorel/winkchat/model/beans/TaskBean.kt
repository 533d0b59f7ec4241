/*
 * Models a user's task lists (advances, dailys, newbies) and makes each Task parcelable along with
 * its nested prize and gift beans. Every writeToParcel writes its fields in a fixed order, and the
 * matching Creator reads them back in that same order. Nullable lists and objects are written with
 * a leading 1 or 0 flag. Each list entry gets its own flag too, so null elements survive the round
 * trip. Any change to a field's write position must be mirrored in its Creator, or every later
 * read shifts and decodes the wrong values.
 */
package com.zalrorel.winkchat.model.beans

import android.os.Parcel
import android.os.Parcelable

class TaskBean {
    var advances: List<Task>? = null
    var dailys: List<Task>? = null
    var newbie_finish: Boolean = false
    var newbies: List<Task>? = null

    class Task(var dbid: Long = 0, var desc: String? = null, var id: Int = 0, var name: String? = null,
                    var progress: List<Int?>? = null, var state: Int = 0,
                    var target: String? = null,
                    var target_type: Int = 0, var type: Int = 0,
                    var prize: PrizeBean? = null) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }
        /**
         * Order written: dbid, desc, id, name, flagged progress, state, target, target_type, type,
         * flagged prize.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.let {
                it.writeLong(dbid)
                it.writeString(desc)
                it.writeInt(id)
                it.writeString(name)
                // For example, progress [3, null] is written as 1, 2, 1, 3, 0: the list flag, the
                // size, then a flag per element with the value only when it is non-null.
                progress?.run {
                    it.writeInt(1)
                    it.writeInt(size)
                    forEach { i ->
                        if (i != null) {
                            it.writeInt(1)
                            it.writeInt(i)
                        } else it.writeInt(0)
                    }
                } ?: run {
                    it.writeInt(0)
                }
                it.writeInt(state)
                it.writeString(target)
                it.writeInt(target_type)
                it.writeInt(type)
                // The 1 flag goes before the prize's own fields, because the reader checks the
                // flag before it calls PrizeBean.CREATOR.
                prize?.run {
                    it.writeInt(1)
                    writeToParcel(it, 0)
                } ?: run {
                    it.writeInt(0)
                }
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Task> = Creator()
        }

        class Creator : Parcelable.Creator<Task> {
            override fun createFromParcel(parcel: Parcel): Task {
                // Kotlin evaluates these constructor arguments left to right, so the reads run in
                // the same order as writeToParcel.
                return Task(parcel.readLong(), parcel.readString(), parcel.readInt(), parcel.readString(),
                    parcel.run {

                        // Reading [3, null] back: flag 1, then count 2, then element flag 1 gives
                        // 3, then element flag 0 gives null. The loop counts the size down to
                        // zero.
                        if (readInt() != 0) {
                            var readInt = readInt()
                            ArrayList<Int?>(readInt).also {
                                while (readInt != 0) {
                                    if (readInt() != 0)
                                        it.add(readInt())
                                    else it.add(null)
                                    readInt--
                                }
                            }
                        } else null
                    }, parcel.readInt(),
                    parcel.readString(),
                    parcel.readInt(), parcel.readInt(),
                    if (parcel.readInt() != 0) PrizeBean.CREATOR.createFromParcel(parcel) else null)
            }

            override fun newArray(size: Int): Array<Task?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Gifts use the same scheme as progress: a list flag, the size, then a flag per gift
         * followed by that gift's two ints.
         */
        class PrizeBean(
            var coin: Int = 0,
            var gifts: List<GiftBean?>? = null) : Parcelable {
            override fun describeContents(): Int {
                return 0
            }

            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.let {
                    it.writeInt(coin)
                    gifts?.run {
                        it.writeInt(1)
                        it.writeInt(size)
                        forEach { gift ->
                            if (gift != null) {
                                it.writeInt(1)
                                // The gift writes itself straight into dest, so its id and n land
                                // in the stream right after its flag.
                                gift.writeToParcel(dest, 0)
                            } else it.writeInt(0)
                        }
                    } ?: run {
                        it.writeInt(0)
                    }
                }
            }

            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<PrizeBean> = Creator()
            }

            class Creator : Parcelable.Creator<PrizeBean> {
                override fun createFromParcel(parcel: Parcel): PrizeBean {
                    // The coin is read before the list flag, matching the order in writeToParcel.
                    return PrizeBean(parcel.readInt(), parcel.run {
                        if (readInt() != 0) {
                            var readInt1 = readInt()
                            ArrayList<GiftBean?>(readInt1).also {
                                while (readInt1 != 0) {
                                    if (readInt() != 0) {
                                        it.add(GiftBean.CREATOR.createFromParcel(parcel))
                                    } else {
                                        it.add(null)
                                    }
                                    readInt1--
                                }
                            }
                        } else null
                    })
                }

                override fun newArray(size: Int): Array<PrizeBean?> {
                    return arrayOfNulls(size)
                }
            }


            /**
             * Writes only id then n, and the Creator reads them back in that order.
             */
            class GiftBean(var id: Int = 0, var n: Int = 0) : Parcelable {
                override fun describeContents(): Int {
                    return 0
                }

                override fun writeToParcel(dest: Parcel, flags: Int) {
                    dest.let {
                        it.writeInt(id)
                        it.writeInt(n)
                    }
                }

                companion object {
                    @JvmField
                    val CREATOR: Parcelable.Creator<GiftBean> = Creator()
                }

                class Creator : Parcelable.Creator<GiftBean> {
                    override fun createFromParcel(parcel: Parcel): GiftBean {
                        return GiftBean(parcel.readInt(), parcel.readInt())
                    }

                    override fun newArray(size: Int): Array<GiftBean?> {
                        return arrayOfNulls(size)
                    }
                }
            }
        }
    }
}
