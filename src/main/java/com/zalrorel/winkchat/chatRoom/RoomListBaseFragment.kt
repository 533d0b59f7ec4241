/*
 * Shows voice chat rooms in a two-column grid and opens a room when one is tapped. Subclasses load
 * rooms in getData, which runs on pull-down refresh (with isFirstPage set to true first) and on
 * load-more. A bus subscription removes a room from the adapter when a CloseRoomEvent for its id
 * arrives. A tap may first trigger a login check, then always requests microphone permission, and
 * only once it is granted logs analytics and enters the room.
 */
package com.zalrorel.winkchat.chatRoom

import android.Manifest
import android.graphics.Rect
import android.util.Log
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.CloseRoomEvent
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.manager.UserManagerUtil
import com.zalrorel.winkchat.model.beans.RoomListItem
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.utils.AppUtil
import com.zalrorel.winkchat.utils.PermissionsUtil
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.actionEvent2
import com.zalrorel.winkchat.utils.minus
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.lazyNONE
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.adapter.RoomListAdapter
import com.zalrorel.winkchat.view.audio.room.util.RoomUtils
import com.zalrorel.winkchat.view.fragment.NewBaseFragment
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView

import com.tencent.bugly.crashreport.CrashReport

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import androidx.recyclerview.widget.RecyclerView

abstract class RoomListBaseFragment : NewBaseFragment() {
    /**
     * Set to true only by pull-down refresh; nothing in this class clears it, so getData
     * implementations decide when to reset it.
     */
    protected var isFirstPage = false
    protected val emptyView by lazyNONE {
        View.inflate(activity, R.layout.chat_room_empty, null)
    }

    /**
     * Built lazily through getAdapter(true), so a subclass's getAdapter override is used; the
     * default needs requireContext, so first access must come after the fragment is attached.
     */
    val mAdapter: BaseQuickAdapter<RoomListItem, BaseViewHolder> by lazy { getAdapter(true) }

    /**
     * Looked up again on every access through requireView, so it can only be used while the
     * fragment's view exists.
     */
    private val recyclerView: LTRecyclerView
        get() = requireView().findViewById(R.id.recyclerView)

    protected abstract fun getData()

    override fun initView(rootView: View) {
        super.initView(rootView)

        RxBus2.getInstance().toObservable(CloseRoomEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {
                    // The subscription's Disposable is passed to add as soon as it is created.
                    add(d)
                }

                override fun onNext(t: Any) {
                    // A failed cast or removal is routed to onError so the exception is reported
                    // to CrashReport instead of thrown from the bus callback.
                    try {
                        val mCloseRoomEvent = t as CloseRoomEvent
                        removeRoomItem(mCloseRoomEvent.roomId)
                    } catch (e: Throwable) {
                        onError(e)
                    }
                }

                override fun onError(e: Throwable) {
                    CrashReport.postCatchedException(e)
                }

                override fun onComplete() {}
            })
        recyclerView.setSpanCount(2)
        recyclerView.setOnUpAndDownListener(object : OnUpAndDownListener {
            override fun down() {
                isFirstPage = true
                getData()
            }

            override fun up() {
            }
        })
        recyclerView.adapter = mAdapter
        mAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                getData()
            }
        }, recyclerView.recyclerView)
        recyclerView.recyclerView.setHasFixedSize(true)
        recyclerView.setTopRefresh(true)
        // Leaves a 13dp outer margin on each side and a 10dp gap between the columns (5dp from
        // each card), plus 10dp above every row except the first.
        recyclerView.recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            val d10 = dp(10).toInt()
            val d5 = dp(5).toInt()
            val dp13 = dp(13).toInt()

            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                val childAdapterPosition = parent.getChildAdapterPosition(view)
                // Resets all four sides first because only some of them are assigned below.
                outRect.set(0, 0, 0, 0)

                if (mAdapter.headerLayoutCount > 0) {
                    // With a header, position 0 is the header and gets 13dp on both sides with no
                    // top gap; grid items are shifted by one, so position 1 (index 0) is the left
                    // column with left 13 and right 5, and position 2 is the right column with
                    // left 5 and right 13.
                    if (childAdapterPosition == 0) {
                        outRect.left = dp13
                        outRect.right = dp13
                    } else {
                        if ((childAdapterPosition - 1) % 2 == 0) {
                            outRect.right = d5
                            outRect.left = dp13
                        } else {
                            outRect.left = d5
                            outRect.right = dp13
                        }
                        outRect.top = d10
                    }
                } else {
                    if (childAdapterPosition % 2 == 0) {
                        outRect.right = d5
                        outRect.left = dp13
                    } else {
                        outRect.left = d5
                        outRect.right = dp13
                    }
                    // Positions 0 and 1 form the first row, so only items from position 2 onward
                    // get the top gap.
                    if (childAdapterPosition > 1) outRect.top = d10
                }
                // Swap the left and right offsets for right-to-left layouts
                if (parent.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                    // Swaps without a temporary: left 13 and right 5 become left 18, then right
                    // 13, then left 5.
                    outRect.left = outRect.left + outRect.right
                    outRect.right = outRect.left - outRect.right
                    outRect.left = outRect.left - outRect.right
                }
            }
        })
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val item: RoomListItem? = mAdapter.getItem(position)
            if (item != null) {
                Log.i("info", "这里走了吗" + AppUtil.isForceLoginChannel())
                AppUtil.isForceLoginChannel().let {
                    // On a force-login channel with no logged-in user, a block is posted that runs
                    // the login check and then calls enterRoom straight away, without waiting on
                    // any result; the handler returns so enterRoom is not called a second time.
                    if (it == true) {
                        if (!UserManager.getInstance().isLogin) {
                            main {
                                UserManagerUtil.checkLoginWithLoadingDialog( activity
                                        ?: AppManager.getAppManager().currentActivity())
                                enterRoom(item.roomid)
                            }
                            return@setOnItemClickListener
                        }
                    }
                    enterRoom(item.roomid)
                }
            }
        }
    }

    /**
     * The default argument is false, but mAdapter always passes true.
     */
    open fun getAdapter(isShowGameIcon: Boolean? = false): BaseQuickAdapter<RoomListItem, BaseViewHolder> {
        return RoomListAdapter(requireContext(), isShowGameIcon)
    }

    private fun removeRoomItem(roomId: Int) {
        // Only the first item with a matching roomid is removed; nothing happens if the id is not
        // in the list.
        val indexOfFirst = mAdapter.data.indexOfFirst { it.roomid == roomId }
        if (indexOfFirst > -1) {
            mAdapter.remove(indexOfFirst)
        }
    }

    private fun enterRoom(roomId: Int) {
        // Entry is gated on RECORD_AUDIO; the analytics events and the room entry run only after
        // the permission is granted.
        PermissionsUtil.requestPermission(
            activity,
            object : PermissionsUtil.OnRequestPermissionCallBack {
                override fun onPermissionOk() {

                    context?.actionEvent("btn_enter_voice_room")
                    activity?.actionEvent2("voice_room")
                    context?.actionEvent(
                        "click_voice_room",
                        "点击对象所在页面" - "语音房"
                    )

                    // Assumes the host activity is a BaseActivity; the cast throws if it is not,
                    // or if the fragment has been detached and activity is null.
                    RoomUtils.enterRoom(
                        activity!! as BaseActivity, roomId
                    )
                }

                // Called when the user has turned off further permission prompts; shows a reminder
                // dialog built from the guide string, with the microphone permission name
                // inserted.
                override fun onPermissionNotAsking(permission: String) {
                    if (activity != null)
                        PermissionsUtil.showRemindDialog(
                            activity, activity!!.getString(
                                R.string.Permission_OpenPermissionGuide,
                                activity!!.getString(R.string.Permission_Micro)
                            )
                        )
                }

                // A permission error is ignored, so the tap simply has no effect.
                override fun onPermissionError(permission: String) {
                }
            },
            Manifest.permission.RECORD_AUDIO
        )

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
