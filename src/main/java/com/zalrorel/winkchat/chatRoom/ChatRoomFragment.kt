/*
 * Shows chat-room lists as ViewPager2 pages, one page per room label taken from the app config,
 * with a horizontal strip of label tabs kept in step with the current page. flush builds labels
 * and the parallel fragments list, which must stay index-aligned because tabs, pages and removals
 * all use the same index. RxBus events later add or drop labels, close a room in every page, or
 * jump to a label by name. The companion handles the create/enter-own-room button: microphone
 * permission, login check, then either reopening a room the user already owns or fetching its
 * status from the server to enter it, create it, or report it sealed.
 */
package com.zalrorel.winkchat.chatRoom

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.chad.library.adapter.base.BaseViewHolder
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.CloseRoomEvent
import com.zalrorel.winkchat.bus.busBeans.ConfigUpdatedEvent
import com.zalrorel.winkchat.chatRoom.bean.ChatRoomBean
import com.zalrorel.winkchat.chatRoom.bean.RoomListBean
import com.zalrorel.winkchat.chatRoom.bean.SetCurrentRoomLabelRxBean
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.http.IPost
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.utils.PermissionsUtil
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.asArrayList
import com.zalrorel.winkchat.utils.extend.post
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.adapter.BaseQuickAdapter2
import com.zalrorel.winkchat.view.audio.room.AudioRoomActivity
import com.zalrorel.winkchat.view.audio.room.dialog.RoomConfirmDialog
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.audio.room.model.RoomUserStyle
import com.zalrorel.winkchat.view.audio.room.util.RoomUtils
import com.zalrorel.winkchat.view.fragment.NewBaseFragment
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import com.tencent.bugly.crashreport.CrashReport

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.fragment_chat_room.*

class ChatRoomFragment : NewBaseFragment(), UserManager.LoginStateListener {

    companion object {
        //自己房间为空 需要弹出提醒
        @JvmStatic
        var emptyRoomNeedAlert = false
        /**
         * Reads and clears emptyRoomNeedAlert before asking for RECORD_AUDIO, then restores the
         * read value only after permission is granted and the user is logged in. A denied
         * permission or failed login therefore leaves the flag false. create then reads it again.
         */
        fun createRoom(activity: BaseActivity) {
            val needAlert = emptyRoomNeedAlert
            emptyRoomNeedAlert = false
            PermissionsUtil.requestPermission(activity,
                    object : PermissionsUtil.OnRequestPermissionCallBack {
                        override fun onPermissionOk() {
                            if (UserManager.getInstance().judgeLoginAndShowDialog(activity).first != UserManager.LoginState.LOGINED) {
                                return
                            }
                            emptyRoomNeedAlert = needAlert
                            create(activity)
                        }

                        override fun onPermissionError(permission: String) {

                        }

                        // Shows a reminder dialog naming the microphone permission;
                        // onPermissionError does nothing.
                        override fun onPermissionNotAsking(permission: String) {
                            PermissionsUtil.showRemindDialog(activity, activity.getString(R.string.Permission_OpenPermissionGuide, activity.getString(R.string.Permission_Micro)))
                        }

                    }, Manifest.permission.RECORD_AUDIO)
        }

        /**
         * Copies the alert flag into needAlert and clears the shared field, so the server callback
         * uses this call's value even if the field changes meanwhile. The checks run in order: a
         * cached room the user owns wins with no login check or network call, then login, then a
         * self_roomid of 0 opens room creation.
         */
        internal fun create(activity: BaseActivity) {
            val needAlert = emptyRoomNeedAlert
            emptyRoomNeedAlert = false
            if (RoomInfoManager.getInstance() != null
                    && RoomInfoManager.getInstance().userStyle == RoomUserStyle.OWNER) {
                //原来有进过房间的，并且还是房主，则直接回到自己的房间。
                RoomUtils.enterRoom(activity, RoomInfoManager.getInstance().chatRoomInfo)
                return
            }
            if (UserManager.getInstance().judgeLoginAndShowDialog(activity).first != UserManager.LoginState.LOGINED) {
                return
            }
            if (UserManager.getInstance().userInfo?.self_roomid == 0) {
                //首次进入
                activity.startActivity(Intent(activity, CreateChatRoomActivity::class.java))
                return
            }
            //进入自己的房间
            activity.showLoading()
            // A null user info falls back to room id 0. The request runs on the io thread and its
            // callbacks on the main thread, because they start activities and show dialogs.
            IPost.getRoom(UserManager.getInstance().userInfo?.self_roomid
                    ?: 0).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(object : NetResult<ChatRoomBean>(activity) {
                        override fun onSuccess(result: ChatRoomBean) {
                            // Status 0 enters the room with the fetched bean as roomInfo. Status 1
                            // opens creation with the bean as data, first showing a one-button
                            // dialog when needAlert was set. Status 2 only shows a toast. Any
                            // other status does nothing but hide the loading.
                            if (result.status == 0) {
                                //进入自己的房间
                                emptyRoomNeedAlert = false
                                activity.startActivity(Intent(activity, AudioRoomActivity::class.java).putExtra("roomInfo", result))
                            } else if (result.status == 1) {
                                //跳到直播间创建界面
                                if (needAlert) {
                                    emptyRoomNeedAlert = false
                                    val dialog = RoomConfirmDialog(activity, activity.getString(R.string.Live_ReturnRoom), activity.getString(R.string.Live_RoomClosedTip),
                                            "", activity.getString(R.string.Live_CreatRoom))
                                    // Only the right button is shown, which is why
                                    // onLeftButtonClick is empty.
                                    dialog.hideleftBt()
                                    dialog.setButtonTextColor(Color.parseColor("#333333"), Color.parseColor("#333333"))
                                    dialog.setButtonBg(R.drawable.bt_20_fff133_selector,R.drawable.bt_20_fff133_selector)
                                    dialog.setCallback(object : RoomConfirmDialog.ButtonClickCallback {
                                        override fun onLeftButtonClick() {
                                        }

                                        override fun onRightButtonClick() {
                                            activity.startActivity(Intent(activity, CreateChatRoomActivity::class.java).putExtra("data", result))
                                        }
                                    })
                                    dialog.setButtonHeight(40)
                                    dialog.show()
                                } else {
                                    activity.startActivity(Intent(activity, CreateChatRoomActivity::class.java).putExtra("data", result))
                                }
                            } else if (result.status == 2) {
                                activity.getString(R.string.Live_seal_labe).showToast()
                            }
                        }

                        override fun onComplete() {
                            super.onComplete()
                            // Hides the loading shown before the request once the stream
                            // completes.
                            dismissLoading()
                        }
                    })
        }
    }

    // Replaced on each flush that finds labels; null until then.
    var indiCatorAdapter: IndiCatorAdapter? = null
    // Index i here matches page i in fragments and tab i in the indicator. dealAddOrDelete casts
    // this to ArrayList and edits it in place.
    var labels: List<Config.result.RoomBean.RoomLabelBean>? = null



    // Each bus subscription hands its Disposable to add. The first flush(false) runs only when
    // config is already loaded; otherwise the first page set comes from a ConfigUpdatedEvent.
    override fun initView(root: View) {
        super.initView(root)
        RxBus2.getInstance().toObservable(ConfigUpdatedEvent::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<ConfigUpdatedEvent> {
            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {
                add(d)
            }

            override fun onNext(t: ConfigUpdatedEvent) {
                try {
                    // flag becomes true after a flush from this event that found labels. From then
                    // on, later config updates are ignored.
                    if (flag) return
                    flush()
                } catch (error: Throwable) {
                    // Exceptions are caught and passed to onError, which reports them to Bugly
                    // instead of throwing them out of onNext.
                    onError(error)
                }
            }

            override fun onError(e: Throwable) {
                CrashReport.postCatchedException(e)
            }
        })

        RxBus2.getInstance().toObservable(CloseRoomEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<CloseRoomEvent> {
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                        add(d)
                    }

                    override fun onNext(t: CloseRoomEvent) {
                        try {
                            // Every page gets the closed room id, not only the visible one.
                            for (fragment in fragments) {
                                fragment.removeRoom(t.roomId)
                            }
                        } catch (error: Throwable) {
                            onError(error)
                        }
                    }

                    override fun onError(e: Throwable) {
                        CrashReport.postCatchedException(e)
                    }
                })
        if (Config.getConfig()?.result != null) {
            flush(false)
        }

        tv_create.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                // activity!! throws if the fragment is detached when the click arrives. Login is
                // checked here and again in createRoom after permission.
                if (UserManager.getInstance().judgeLoginAndShowDialog(activity!!).first != UserManager.LoginState.LOGINED) {
                    return
                }
                createRoom(activity as BaseActivity)
            }
        })

        ll_search.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                SearchChatroomDialog(activity as BaseActivity)

            }
        })

        //当前房间忽略 直接进
        goRoom.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                // Makes create() show the closed-room dialog if the room status is 1. The flag
                // is cleared once this tap has been handled.
                emptyRoomNeedAlert = true
                tv_create.performClick()
                emptyRoomNeedAlert = false
            }
        })

        RxBus2.getInstance().toObservable(SetCurrentRoomLabelRxBean::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<SetCurrentRoomLabelRxBean> {
            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {
                add(d)
            }

            override fun onNext(t: SetCurrentRoomLabelRxBean) {
                try {
                    // With an empty label or no label list yet, nothing is selected. The loop does
                    // not break, so if several labels share the name, the last one with a page is
                    // selected. index<fragments.size guards against a page list shorter than
                    // labels.
                    if (TextUtils.isEmpty(t.label)) return
                    labels?:return
                    for (index in 0 until labels!!.size){
                        if(labels!![index].name==t.label&&index<fragments.size){
                            vp?.currentItem=index
                        }
                    }
                } catch (error: Throwable) {
                    onError(error)
                }
            }

            override fun onError(e: Throwable) {
                CrashReport.postCatchedException(e)
            }
        })
        initBus()
    }


    // Room-tag updates are delayed 300 ms, then handled on the main thread. Each tag is applied in
    // order by dealAddOrDelete. After that, isClearTag hides the tab strip with INVISIBLE, which
    // keeps its space, or shows it again.
    private fun initBus() {
        val register = RxBus2.getInstance()
                .toObservable(RoomListBean.RoomRxBean::class.java).delay(300L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { t ->
                    t.labelexs.forEach {
                        dealAddOrDelete(it)
                    }
                    if (t.isClearTag) {
                        indicator.visibility = View.INVISIBLE
                    } else {
                        indicator.visibility = View.VISIBLE

                    }
                })
        add(register)
    }
    // Parallel to labels: page i is built for labels[i]. flush replaces the whole list, while
    // dealAddOrDelete edits it in place.
    var fragments=ArrayList<BaseRoomListFragment>()
    // Removes the label and page of a tag whose room_num is 0, or appends a label and page for a
    // tag whose id is not yet in labels. A known tag with rooms changes nothing. Tags with id 0
    // and calls before the first flush are ignored. Example: with label ids [1,4,7] and pages
    // aligned, tag 4 with room_num 0 removes index 1 from both, leaving [1,7]. Then tag 9 with
    // room_num 3 appends at index 2 and notifies that insertion.
    private fun dealAddOrDelete(roomTagBean: RoomListBean.RoomTagBean) {
        if (labels == null || roomTagBean.label.id == 0) return
        var index = -1
        //标签房间空先删除
        if (roomTagBean.room_num == 0) {
            for (i in 0 until labels!!.size) {
                if (labels!![i].id == roomTagBean.label.id) {
                    index = i
                    break
                }
            }
            // Returns unless the index exists in both labels and fragments, so the two lists never
            // lose an item at different positions.
            if (index < 0 || index >= (labels as ArrayList<Config.result.RoomBean.RoomLabelBean>).size||index >= fragments.size) return
            (labels as ArrayList<Config.result.RoomBean.RoomLabelBean>).removeAt(index)
            fragments.removeAt(index)
            // The pager gets a full notifyDataSetChanged; MyAdapter's id-based getItemId and
            // containsItem let it drop only the removed page.
            vp?.adapter?.notifyDataSetChanged()
            indiCatorAdapter?.notifyItemRemoved(index)
            return
        }
        for (i in 0 until labels!!.size) {
            if (labels!![i].id == roomTagBean.label.id) {
                index = i
                break
            }
        }
        if (index < 0) {
            if (index >= (labels as ArrayList<Config.result.RoomBean.RoomLabelBean>).size||index >= fragments.size) return
            (labels as ArrayList<Config.result.RoomBean.RoomLabelBean>).add(roomTagBean.label)
            // Added pages are always ChatRoomListFragment; the hot list page is created only for
            // the first label in flush.
            fragments.add(ChatRoomListFragment().apply { arguments = bundleOf("id" to roomTagBean.label.id) })
            indiCatorAdapter?.notifyItemInserted((labels as ArrayList<Config.result.RoomBean.RoomLabelBean>).size - 1)
            vp?.apply {
                adapter?.notifyDataSetChanged()
            }

        }

    }

    // Set by flush to its fromRx argument; read by the ConfigUpdatedEvent handler.
    var flag = false
    // fromRx false is the initial call from initView. If pages exist and the pager already has an
    // adapter, it returns without rebuilding. If pages exist but there is no adapter, it schedules
    // a top refresh of each page's rc list after 100 ms and still rebuilds. The lambda reads the
    // fragments field when it runs, so it sees the list built below.
    private fun flush(fromRx: Boolean = true) {
        if (!fromRx && fragments.isNotEmpty()) {
            if (vp.adapter != null) return
            post(100) {
                fragments.forEach {
                    try {
                        // An exception from one page is printed and skipped, so the remaining
                        // pages still refresh.
                        it.findViewById<LTRecyclerView>(com.cuechat.voice.group.R.id.rc).setTopRefresh(true)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        // Copies only id and name of each config label into new beans, so later additions and
        // removals edit this list and not the config.
        labels =
                Config.getConfig()?.result?.room?.labels?.map { t ->
                    Config.result.RoomBean.RoomLabelBean().apply {
                        id = t.id
                        name=t.name
                    }
                }.asArrayList()
        // With no labels, the pages, tabs and flag stay as they were.
        if (labels.isNullOrEmpty()) return
        //服务器刷新
        flag = fromRx
        fragments = java.util.ArrayList()
        for (i in labels!!.indices) {
            // The first label gets the hot list page and every other label gets a
            // ChatRoomListFragment. Each page gets the label id as its "id" argument, which
            // MyAdapter turns into item ids.
            if (i == 0) {
                val hotChatRoomListFragment = HotChatRoomListFragment()
                hotChatRoomListFragment.arguments = bundleOf("id" to labels!![i].id)
                fragments.add(hotChatRoomListFragment)
            } else {
                val chatRoomListFragment = ChatRoomListFragment()
                chatRoomListFragment.arguments = bundleOf("id" to labels!![i].id)
                fragments.add(chatRoomListFragment)
            }
        }

        val indicator = findViewById<RecyclerView>(com.cuechat.voice.group.R.id.indicator)
        indicator.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        indiCatorAdapter = IndiCatorAdapter(labels!!)
        // A new tab adapter starts on tab 0, matching the pager's first page. Tapping a tab moves
        // the pager, and the page callback below moves the tab selection to match.
        indiCatorAdapter?.selectPosi = 0
        indicator.adapter = indiCatorAdapter
        indiCatorAdapter?.setOnItemClickListener { adapter, view1, position ->
            vp.currentItem = position
        }
        vp.apply {
            // Keeps every label's page alive offscreen instead of recreating it on swipe.
            offscreenPageLimit = labels?.size ?: 5
            (parent as? ViewGroup)?.layoutTransition?.setAnimateParentHierarchy(false)
            adapter = MyAdapter()
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                // Selects the matching tab and scrolls the strip so it is visible.
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    indiCatorAdapter?.selectPosi = position
                    indicator.smoothScrollToPosition(position)
                }
            })
        }
    }

    // Item ids are the label id plus 1000: label id 12 gives 1012, and a page with no id argument
    // gives 1000. containsItem is true when any current page has that id. This lets
    // FragmentStateAdapter keep the state of pages that are still present after labels change and
    // drop the rest. Two pages with the same label id would share one item id.
    inner class MyAdapter : FragmentStateAdapter(this@ChatRoomFragment) {
        override fun getItemCount(): Int = fragments.size
        override fun getItemId(position: Int): Long {
            return (fragments[position].arguments?.getInt("id") ?: 0) + 1000L
        }

        override fun containsItem(itemId: Long): Boolean {
            return fragments.filter {
                itemId == (it.arguments?.getInt("id") ?: 0) + 1000L
            }.isNotEmpty()
        }

        /**
         * Returns the instance already built in fragments rather than a new one.
         */
        override fun createFragment(position: Int): Fragment = fragments[position]
    }

    override fun getLayoutId(): Int =R.layout.fragment_chat_room

    inner class IndiCatorAdapter(datas: List<Config.result.RoomBean.RoomLabelBean>) : BaseQuickAdapter2<Config.result.RoomBean.RoomLabelBean, BaseViewHolder>(R.layout.item_chatroom_indicator, datas) {
        /**
         * -1 selects no tab. Every assignment redraws all tabs, so the old selection is cleared.
         */
        var selectPosi = -1
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun convert2(helper: BaseViewHolder, item: Config.result.RoomBean.RoomLabelBean?) {
            val tv = helper.getView<TextView>(com.cuechat.voice.group.R.id.tv)
            // A tab is marked selected when its adapter position equals selectPosi.
            tv.isSelected = helper.layoutPosition == selectPosi
            tv.text = item?.name
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Empty: login is checked on each create click instead of here.
    override fun onLoginStateChange(loginState: UserManager.LoginState?) {
    }
}
