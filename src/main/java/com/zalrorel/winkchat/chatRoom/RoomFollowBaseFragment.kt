/*
 * Base fragment for a paged, pull-to-refresh room list that enters a voice room when a row is
 * tapped. initView wires the adapter, layout and spacing, and registers for login changes. It then
 * resets the list and loads the first page only if the user is logged in, using the getData that
 * subclasses supply. reset() and down() set the shared isFirst flag so the next getData starts
 * from the first page, while up() pages onward. Login changes reload or clear the list, and the
 * login listener is removed in monDestroyView.
 */
package com.zalrorel.winkchat.chatRoom

import android.Manifest
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.RoomListItem
import com.zalrorel.winkchat.utils.PermissionsUtil
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.actionEvent2
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.minus
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.adapter.RoomFollowAdapter
import com.zalrorel.winkchat.view.audio.room.util.RoomUtils
import com.zalrorel.winkchat.view.fragment.NewBaseFragment
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import kotlinx.android.synthetic.main.fragment_room_follow.*

abstract class RoomFollowBaseFragment : NewBaseFragment(), UserManager.LoginStateListener, OnUpAndDownListener {
    // True means the next getData fetches from the start and replaces the list instead of
    // appending to it.
    protected var isFirst = false

    protected val mAdapter: RoomFollowAdapter by lazy {
        RoomFollowAdapter(requireContext())
    }
    // Set by the host to receive a room item after each load, or null when loading fails, as
    // RecentRoomListFragment reports it.
    var dataCallback: OnDataCallback? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_room_follow
    }

    override fun initView(rootView: View) {
        super.initView(rootView)

        UserManager.getInstance().registerListener(this)

        // Scrolling to the end of followList triggers up(), which asks for the next page.
        mAdapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener { up() }, followList)
        followList.layoutManager = LinearLayoutManager(requireContext())
        mAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                // A null item is ignored; otherwise its roomid is passed to enterRoom.
                mAdapter.getItem(position)?.let { obj ->
                    enterRoom(obj.roomid)
                }
            }
        })
        followList.adapter = mAdapter
        followList.setHasFixedSize(true)
        followList.addItemDecoration(object : RecyclerView.ItemDecoration() {
            val dp10 = 10.dp().toInt()
            val dp13 = 13.dp().toInt()
            // Every row gets 10dp above it and 13dp on each side, and only the last adapter
            // position gets a 10dp bottom. With three rooms, the rows are 10dp apart and there is
            // 10dp under the third.
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                outRect.top = dp10
                outRect.left = dp13
                outRect.right = dp13
                outRect.bottom = if (parent.getChildAdapterPosition(view) == mAdapter.itemCount - 1) {
                    dp10
                } else {
                    0
                }
            }
        })
        // reset() must run before the first getData so that isFirst is true and the request starts
        // from the first page. Logged-out users see an empty list until onLoginStateChange reports
        // LOGINED.
        reset()
        if (UserManager.getInstance().isLogin) {
            getData()
        }
    }

    override fun monDestroyView() {
        UserManager.getInstance().unregisterListener(this)
        super.monDestroyView()
    }


    // Clears all rows and marks the next load as a first page.
    open fun reset() {
        isFirst = true
        mAdapter.replaceData(ArrayList())
    }

    open fun showFollow(data: List<RoomListItem>) {
        followList.visibility = View.VISIBLE
        mAdapter.replaceData(data)
        // Fewer than 20 rooms ends paging; a full page or more leaves load-more open.
        if (data.size < 20) mAdapter?.loadMoreEnd(true) else mAdapter?.loadMoreComplete()
    }

    override fun up() {
        getData()
    }

    abstract fun getData()

    override fun down() {
        // A refresh does not clear the current rows. The next first-page result decides what
        // replaces them.
        isFirst = true
        getData()
    }

    protected fun enterRoom(roomId: Int) {
        // Entering a room requires RECORD_AUDIO. Once it is granted, analytics events are sent and
        // RoomUtils.enterRoom opens the room. A plain denial does nothing. A permission the system
        // will no longer ask for shows PermissionsUtil's remind dialog, built from two string
        // resources.
        PermissionsUtil.requestPermission(activity, object : PermissionsUtil.OnRequestPermissionCallBack {
            override fun onPermissionOk() {
                context?.let {
                    actionEvent(it, "btn_enter_voice_room")
                }
                activity?.let {
                    actionEvent2(it, "voice_room")
                }
                context?.let { actionEvent(it, "click_voice_room", "点击对象所在页面".minus("语音房")) }
                RoomUtils.enterRoom(activity!! as BaseActivity, roomId)
            }

            override fun onPermissionError(permission: String) {

            }

            override fun onPermissionNotAsking(permission: String) {
                activity?.let {
                    PermissionsUtil.showRemindDialog(activity, it.getString(R.string.Permission_OpenPermissionGuide, it.getString(R.string.Permission_Micro)))
                }
            }
        }, Manifest.permission.RECORD_AUDIO)
    }

    override fun onLoginStateChange(loginState: UserManager.LoginState) {
        when (loginState) {
            // Logging in loads with whatever isFirst currently holds. After a logout, reset() has
            // already set it, so the reload starts from the first page. A logout clears the list,
            // and other states are ignored.
            UserManager.LoginState.LOGINED -> getData()
            UserManager.LoginState.UNLOGIN -> reset()
            else -> {

            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface OnDataCallback {
        fun dataCallback(itemData: RoomListItem?)
    }
}
