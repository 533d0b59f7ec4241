/*
 * Shows a bottom-anchored popup listing users who wait for a seat in an audio room, with one
 * action button whose label and click result depend on the viewer's role and on whether they are
 * seated or queued. The init block builds the window and list adapter once. Callers then feed rows
 * through setDatas, add, remove and clearMicrListAndWaitList, and sync the button through show or
 * updateState. Button clicks go to applyWait, cancelWait or the activity's downMicr, and tapping a
 * row's accept view calls accept with that user's id.
 */
package com.zalrorel.winkchat.chatRoom

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseViewHolder
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.utils.actionEvent2
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.showVipLevelIcon
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.adapter.BaseQuickAdapter2
import com.zalrorel.winkchat.view.audio.room.AudienceAudioRoomActivity
import com.zalrorel.winkchat.view.audio.room.BaseAudioRoomActivity
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.audio.room.model.RoomUserStyle
import com.zalrorel.winkchat.view.iwidget.face.CircleImageView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * context is cast to BaseActivity for every request, and to AudienceAudioRoomActivity or
 * BaseAudioRoomActivity on some success paths; roomId is sent with each request.
 */
class WaitingMicroPopupWindow(var context: Context, var roomId: String) {
    var pop: PopupWindow? = null
    var view: View? = null
    var myAdapter: MyAdapter? = null
    /**
     * Together with isInMicrList this picks the button label and click action; seated state is
     * checked before waiting state, so it wins when both are true.
     */
    var isInWaittingList = false
    var isInMicrList = false
    var flag = false
    /**
     * OWNER hides the button. HOST gets a three-way label. Other roles get a label that reflects
     * only the waiting state, while the click handler still checks isInMicrList first.
     */
    fun show(activity_view: View, isAdmin: RoomUserStyle, isInWaitting: Boolean, isOnMicr: Boolean = false) {
        isInWaittingList = isInWaitting
        isInMicrList = isOnMicr
        val tv = view?.findViewById<TextView>(com.cuechat.voice.group.R.id.tv)
        if (isAdmin == RoomUserStyle.OWNER) {
            tv?.visibility = View.GONE
            // This only stores the flag, so rows already bound keep their accept visibility until
            // they are rebound.
            myAdapter?.setIsAdmin(true)
        } else if (isAdmin == RoomUserStyle.HOST) {
            if (isInMicrList) {
                tv?.setText(context!!.getString(R.string.Live_DropMic))
            } else if (isInWaittingList) {
                tv?.setText(context!!.getString(R.string.Live_CancelWait))
            } else {
                tv?.setText(context!!.getString(R.string.Live_WaitMicApply))
            }
            myAdapter?.setIsAdmin(true)
        } else {
            if (isInWaittingList) {
                tv?.setText(context!!.getString(R.string.Live_CancelWait))
            } else {
                tv?.setText(context!!.getString(R.string.Live_WaitMicApply))
            }
            myAdapter?.setIsAdmin(false)
        }
        // The listener is set again on each show and reads the fields at click time, so a later
        // updateState changes the action without setting a new listener.
        tv?.setOnClickListener {
            if (isInMicrList) {
                // The popup closes before the activity asks to leave the seat for the current
                // user.
                dismiss()
                (context as BaseAudioRoomActivity).downMicr(UserManager.getInstance().getUserId())
            } else if (isInWaittingList) {
                cancelWait()
            } else {
                applyWait()
            }

        }
        // The window is placed at the bottom with no offset; its size was fixed in init.
        pop?.showAtLocation(activity_view, Gravity.BOTTOM, 0, 0)
    }

    /**
     * Returns 0 when there is no adapter.
     */
    fun getWaittingCount() = myAdapter?.data?.size ?: 0

    fun isShowing() = pop?.isShowing() ?: false

    fun dismiss() {
        pop?.dismiss()
    }

    /**
     * This only notifies the list; the caller must already have removed the entry from the
     * adapter's data at that index.
     */
    fun remove(index: Int) {
        myAdapter?.notifyItemRemoved(index)
    }

    /**
     * Assumes the new user was already appended to the data, e.g. after appending to three
     * entries, size is 4 and position 3 is notified.
     */
    fun add() {
        myAdapter?.apply {
            notifyItemInserted(data.size - 1)
        }
    }

    /**
     * Replaces the whole list that the adapter shows.
     */
    fun setDatas(waiters: List<UserInfo>?) {
        myAdapter?.setNewData(waiters)
    }


    inner class MyAdapter(datas: MutableList<UserInfo>) :
        BaseQuickAdapter2<UserInfo, BaseViewHolder>(R.layout.item_wait_micr, datas) {
        var isAdmin = false
        override fun convert2(helper: BaseViewHolder, item: UserInfo?) {
            helper.itemView.apply {
                // A missing photo falls back to an empty URL.
                findViewById<CircleImageView>(R.id.iv_head).loadUrl(item?.photo?.small_url ?: "")
                findViewById<TextView>(R.id.tv_name).text = item?.name

                // Only gender 1 gets the male tag; any other value, or a null item, gets the
                // female tag.
                if (item?.gender == 1) {
                    findViewById<LinearLayout>(R.id.nearby_head_sex).background = resources.getDrawable(R.drawable.nearby_tag_man_background)
                    findViewById<ImageView>(R.id.nearby_head_sex_img).setImageResource(R.mipmap.icon_men)
                } else {
                    findViewById<LinearLayout>(R.id.nearby_head_sex).background = resources.getDrawable(R.drawable.nearby_tag_wm_background)
                    findViewById<ImageView>(R.id.nearby_head_sex_img).setImageResource(R.mipmap.icon_women)
                }
                // A null vip flag is styled like a non-VIP name.
                if (item?.vip == true) {
                    findViewById<TextView>(R.id.tv_name)?.setTextColor(resources.getColor(R.color.nearbg_dynamic_title_color))
                } else {
                    findViewById<TextView>(R.id.tv_name)?.setTextColor(resources.getColor(R.color.nearbg_item_title_color))
                }
                findViewById<ImageView>(R.id.nearby_head_vip).showVipLevelIcon(
                    item?.vip,
                    item?.viplvl
                )
            }
            // Registering the accept view routes its taps to the child click listener set in init;
            // it is shown only when isAdmin is set.
            helper.addOnClickListener(com.cuechat.voice.group.R.id.tv_accept)
            helper.setVisible(com.cuechat.voice.group.R.id.tv_accept, isAdmin)
        }

        fun setIsAdmin(admin: Boolean) {
            isAdmin = admin
        }
    }

    /**
     * dis is captured by the dismiss listener and set in onSubscribe, so closing the loading
     * dialog disposes the request that is still running.
     */
    private fun applyWait() {
        actionEvent2(SampleApplicationLike.getApp(), "apply_mic")
        var dis: Disposable? = null

        showLoading(this.context as BaseActivity)?.apply {
            setOnDismissListener {
                dis?.dispose()
            }
        }
        getIPost().applyMicr(roomId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<Boolean>(context as BaseActivity) {
                override fun onSuccess(result: Boolean) {
                    if (result) {
                        (context as BaseActivity).showCustomToast(context!!.getString(R.string.Live_ApplySuccess))
                        (context as AudienceAudioRoomActivity).onApplyMircSucess()
                    }
                    // For roles other than HOST the popup closes after any success response, even
                    // false; a HOST keeps it open and switches to the waiting state only when
                    // result is true.
                    if (RoomInfoManager.getInstance()
                            .getUserStyle() != RoomUserStyle.HOST
                    ) {
                        dismiss()
                    } else if (result) {
                        updateState(true, false)
                    }
                }

                override fun onSubscribe(d: Disposable) {
                    dis = d
                }

                override fun onComplete() {
                    super.onComplete()
                    // The loading dialog closes when the stream completes, after the base
                    // handling.
                    dismissLoading()
                }

            })
    }

    /**
     * Same loading and disposal pattern as applyWait; on a true result it shows a toast, tells the
     * activity and closes the popup, while false leaves everything as it was.
     */
    fun cancelWait() {
        var dis: Disposable? = null
        showLoading(this.context as BaseActivity)?.apply {
            setOnDismissListener {
                dis?.dispose()
            }
        }
        getIPost().cancelApplyMicr(roomId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<Boolean>(context as BaseActivity) {
                override fun onSubscribe(d: Disposable) {
                    dis = d
                }

                override fun onSuccess(result: Boolean) {
                    if (result) {
                        (context as BaseActivity).showCustomToast(context!!.getString(R.string.Live_CancelSuccess))
                        (context as AudienceAudioRoomActivity).onCancelApplyMircSucess()
                        dismiss()
                    }
                }

                override fun onComplete() {
                    super.onComplete()
                    dismissLoading()
                }

            })
    }

    /**
     * uid!! throws if the tapped row has no id. Loading is closed in onSuccess and in onError
     * instead of onComplete.
     */
    private fun accept(uid: String?) {
        var dis: Disposable? = null
        showLoading(this.context as BaseActivity)?.apply {
            setOnDismissListener {
                dis?.dispose()
            }
        }
        getIPost().acceptApplyMicr(roomId, uid!!).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<Int>(context as BaseActivity) {
                override fun onSubscribe(d: Disposable) {
                    dis = d
                }

                override fun onSuccess(result: Int) {
                    dismissLoading()
                }

                override fun onError(code: Int, t: Throwable): Boolean {
                    super.onError(code, t)
                    dismissLoading()
                    // A SEATS_FULL error closes the popup, shows the no-seat toast and returns
                    // true; any other error returns false after the base handling.
                    if (t.message.equals("SEATS_FULL")) {
                        dismiss()
                        (context as BaseActivity).showCustomToast(context!!.getString(R.string.Live_WaitMicNoSeat))
                        return true
                    }
                    return false
                }

            })
    }

    init {
        // Inflated without a parent, so the popup's own size below applies.
        view = View.inflate(context, R.layout.pop_waiting_micro, null)
        val width = ViewGroup.LayoutParams.MATCH_PARENT
        // Full width, fixed height taken from the dp400 dimension.
        val height = context!!.resources.getDimension(R.dimen.dp400).toInt()
        pop = PopupWindow(width, height)
        pop?.setContentView(view)
        pop?.isOutsideTouchable = true
        pop?.isFocusable = true
        // A background drawable is set so that an outside-touchable, focusable popup can be
        // dismissed by a tap outside it.
        pop?.setBackgroundDrawable(BitmapDrawable())
        pop?.setAnimationStyle(R.style.wait_micr_anim)
        val rc: RecyclerView? = view?.findViewById(com.cuechat.voice.group.R.id.rc)
        rc?.layoutManager = LinearLayoutManager(context)

        myAdapter = MyAdapter(ArrayList())
        rc?.adapter = myAdapter
        // position indexes the adapter's current data, so the id belongs to the row that was
        // tapped.
        myAdapter?.setOnItemChildClickListener { adapter, view, position ->
            val uid = myAdapter?.data?.get(position)?.id
            accept(uid)
        }

    }

    /**
     * Only redraws the list; the caller must change the data first.
     */
    fun clearMicrListAndWaitList() {
        myAdapter?.notifyDataSetChanged()
    }

    /**
     * Applies the same three-way label as the HOST branch of show, without changing the button's
     * visibility or the adapter's admin flag.
     */
    fun updateState(isInWaitting: Boolean, isInMicr: Boolean) {
        isInWaittingList = isInWaitting
        isInMicrList = isInMicr
        val tv = view?.findViewById<TextView>(com.cuechat.voice.group.R.id.tv)
        if (isInMicrList) {
            tv?.setText(context!!.getString(R.string.Live_DropMic))
        } else if (isInWaittingList) {
            tv?.setText(context!!.getString(R.string.Live_CancelWait))
        } else {
            tv?.setText(context!!.getString(R.string.Live_WaitMicApply))
        }
    }
}
