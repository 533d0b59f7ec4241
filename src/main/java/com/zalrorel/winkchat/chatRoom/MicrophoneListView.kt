/*
 * Shows a room's microphone seats as a four-column grid backed by MicroListAdapter and offers
 * per-seat update calls to the room screen. Callers first push the seat list with setDatas. Later
 * changes either rebind one row through notifyItemChanged, which runs the adapter's convert2
 * again, or patch a row's views directly. Direct patches look the row up with findViewByPosition,
 * which returns null for rows not laid out, so those rows are skipped. Several calls write into
 * the adapter's own bean list (mute state, charm), so a later rebind shows the same state that the
 * direct patch set.
 */
package com.zalrorel.winkchat.chatRoom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cuechat.voice.group.R
import com.zalrorel.winkchat.chatRoom.bean.MicrListBean
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.view.audio.room.BaseAudioRoomActivity
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.iwidget.HeaderView
import com.opensource.svgaplayer.SVGAImageView

class MicrophoneListView(context: Context, attr: AttributeSet) : RecyclerView(context, attr) {
    /**
     * Assigned once in init, so the non-null assertions used by the methods below rely on
     * construction having finished.
     */
    var micAdapter: MicroListAdapter?

    fun setDatas(queueInfoArrayList: List<MicrListBean>) {
        micAdapter?.setNewData(queueInfoArrayList)
    }

    fun setTagId(index: Int, value: Int) {
        // Only positions 0 to 7 are handled: two rows of the four-column grid.
        if (index < 0 || index > 7) return
        val layoutManager = layoutManager
        val view =
            (layoutManager ?: return).findViewByPosition(index) ?: return
        val seatRoundShape = view.findViewById<View>(R.id.seatRoundShape)
        val seatTag = view.findViewById<TextView>(R.id.seatTag)
        val bossSvga = view.findViewById<SVGAImageView>(R.id.bossSvga)
        when (value) {
            1 -> {
                seatRoundShape.setBackgroundResource(R.drawable.room_avatar_shape_ffd642)
                seatTag.text = context.getString(R.string.Live_Boss)
                seatTag.setBackgroundResource(R.mipmap.room_seat_boss_tag)
                seatTag.visibility = VISIBLE
                // The room's seat map is keyed by seat number, so list position index is looked up
                // as index + 1; a locked boss seat keeps the tag but hides the animation.
                if (RoomInfoManager.getInstance()?.getRoomData()?.seats?.get(index + 1)?.locked == true
                ) {
                    bossSvga.visibility = INVISIBLE
                } else {
                    bossSvga.visibility = VISIBLE
                    bossSvga.startAnimation()
                }
            }
            2 -> {
                seatRoundShape.setBackgroundResource(R.drawable.room_avatar_shape_72e0ff)
                seatTag.text = context.getString(R.string.Live_Host)
                seatTag.visibility = VISIBLE
                seatTag.setBackgroundResource(R.mipmap.room_seat_manager_tag)
                bossSvga.visibility = INVISIBLE
            }
            0 -> {
                seatTag.visibility = INVISIBLE
                bossSvga.visibility = INVISIBLE
            }
        }
        val imageView = view.findViewById<HeaderView>(R.id.iv_head)
        // Also updates the avatar's own tag state, matching what relationTagView sets during a
        // full bind.
        imageView.updateTagId(value)
    }

    init {
        layoutManager = GridLayoutManager(context, 4)
        micAdapter = MicroListAdapter(ArrayList<MicrListBean>())
        setAdapter(micAdapter)
    }

    fun onItemClick(onItemClick: (MicrListBean,Int)-> Unit) {
        micAdapter?.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, BaseViewHolder>, view: View, position: Int) {
                // A missing bean at that position skips the callback instead of passing null.
                val microListBean = micAdapter?.data?.get(position)
                microListBean?.let { onItemClick.invoke(it,position) }
            }
        })
    }

    /**
     * Volume levels keyed by user id; each visible seat whose user is louder than 5 gets a wave
     * sized by that value, e.g. 8 adds a wave and 5 is ignored.
     */
    fun setSpeakers(speakers: Map<String, Int>) {
        val data = micAdapter?.data!!
        for (i in 0 until data.size) {
            val value = speakers[data[i].user?.id]
            if (value == null || value <= 5  ) continue
            val layoutManager = layoutManager ?: return
            val view =
                (layoutManager ?: return).findViewByPosition(i) ?: continue
            val child = view.findViewById<WaveView2>(R.id.ripple)
            if (child != null) {
                child.addWave(value)
            }
        }
    }

    fun getMicrList(): List<MicrListBean> {
        return micAdapter!!.data
    }

    fun lockUnlockMicr(index: Int) {
        micAdapter!!.notifyItemChanged(index)
    }

    fun muteUnmuteMicr(index: Int, ismute: Int, activity: BaseAudioRoomActivity) {

        val microListBean = micAdapter!!.data[index]
        // Locked or empty seats are left untouched, including their stored muted value.
        if (microListBean.locked || microListBean.user == null) {
            return
        }
        // Written into the shared bean so the next rebind keeps the same mute icon.
        microListBean.muted = ismute
        val layoutManager = layoutManager
        var muteIcon = layoutManager?.findViewByPosition(index)?.findViewById<ImageView>(R.id.iv_no_say)
        // 0 means unmuted; any other code shows the icon and stops the speaking ripple at once.
        if (ismute == 0) {
            muteIcon?.visibility = INVISIBLE
        } else {
            muteIcon?.visibility = VISIBLE
            val view = layoutManager?.findViewByPosition(index)
            val micRipple = view?.findViewById<WaveView2>(R.id.ripple)
            micRipple?.clear()
        }
        // When the seat belongs to the signed-in user, the room screen's mic button is selected
        // for mute codes 1 and 2 and cleared for 0.
        if (microListBean.user?.id == UserManager.getInstance().userId) {
            when (ismute) {
                0 -> activity.findViewById<View>(R.id.micro).isSelected = false
                1 -> activity.findViewById<View>(R.id.micro).isSelected =
                    true
                2 -> activity.findViewById<View>(R.id.micro).isSelected =
                    true
            }
        }
    }

    fun upMicr(index: Int) {
        micAdapter!!.notifyItemChanged(index)
    }

    fun isShowTeamPkOvalBg(isShow: Boolean) {
        micAdapter?.isShowTeamPkOvalBg = isShow
    }

    //获取对应uid麦位上的动画view和文字view
    fun getUidAnimViews(uid: String, isShaiZi: Boolean = false): Pair<SVGAImageView?, TextView?>? {
        // Stays -1 when no seat holds uid; findViewByPosition(-1) then finds no view, and the
        // check below returns null.
        var indextmp = -1
        for ((index, item) in micAdapter!!.data.withIndex()) {
            if (item.user?.id == uid) {
                indextmp = index
                break
            }
        }
        val view = layoutManager?.findViewByPosition(indextmp)
        return if (indextmp != -1 &&
            view != null
        ) {
            // isShaiZi picks the iv_shaizi/tvPluginAnim pair; otherwise the call returns the
            // iv_anim/tv_anim pair.
            if (isShaiZi) {
                view.findViewById<SVGAImageView>(R.id.iv_shaizi) to view.findViewById<TextView>(R.id.tvPluginAnim)
            } else {
                view.findViewById<SVGAImageView>(R.id.iv_anim) to view.findViewById<TextView>(R.id.tv_anim)
            }
        } else {
            null
        }
    }

    /**
     * Rebinds the row and also clears the ripple at once, so a wave still running on that view is
     * stopped.
     */
    fun downMicr(index: Int) {
        micAdapter?.notifyItemChanged(index)
        val layoutManager = layoutManager
        val view = layoutManager?.findViewByPosition(index)
        val child = view?.findViewById<WaveView2>(R.id.ripple)
        if (child != null) {
            child.clear()
        }
    }

    fun clearMicrListAndWaitList() {
        // Rebinds every row from the adapter's current data list.
        micAdapter?.notifyDataSetChanged()
    }

    fun setOpenCharm(isOpen: Boolean) {
        micAdapter?.let {
            it.isShowCharm = isOpen
            // Turning charm off resets every seat's stored charm to 0, so reopening starts from
            // zero until new values arrive.
            if (!isOpen) {
                it.data.forEach {
                    it.charm = 0
                }
            }
            it.notifyDataSetChanged()
        }
    }

    /**
     * no is a 1-based seat number: the bean is read at no - 1 and the cached view is looked up
     * under no, matching the key used by convert2.
     */
    fun setCharm(no: Int, charm: Int) {
        micAdapter?.let {
            it.data[no - 1].charm = charm
            var tvCharm = it.tvCharms.get(no)
            // With no cached view, the view holder at that position is searched, and the result is
            // cached for the next update.
            if (tvCharm == null) {
                tvCharm = findViewHolderForAdapterPosition(no - 1)?.itemView?.findViewById(R.id.tvCharm)
                it.tvCharms.put(no, tvCharm)
            }
            tvCharm?.let { textView ->
                textView.text = it.transformation(charm)
            }
        }
    }

    fun userMute(index: Int) {
    }
}
