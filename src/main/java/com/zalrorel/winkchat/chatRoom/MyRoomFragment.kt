/*
 * Shows the user's own room card above a two-page pager of recent and followed rooms, and opens or
 * creates the user's room on tap. Both child pages are built once in init and report back through
 * dataCallback. That callback fills or hides the card and ends the pull-to-refresh 500 ms later.
 * Pulling to refresh calls down() on whichever page switchTab last made current. Tapping the card
 * runs goMyRoom, which checks the microphone permission and login, then either re-enters an owned
 * room, opens room creation, or fetches the room and branches on its status.
 */
package com.zalrorel.winkchat.chatRoom

import android.Manifest
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.bean.ChatRoomBean
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.RoomListItem
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.PermissionsUtil
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.loadGq
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.AudioRoomActivity
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.audio.room.model.RoomUserStyle
import com.zalrorel.winkchat.view.audio.room.util.RoomUtils
import com.zalrorel.winkchat.view.fragment.NewBaseFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_my_room.*

const val RECENT = 0
/**
 * RECENT and FOLLOW equal the page indexes in fragments, recent first. switchTab receives the same
 * values as literals.
 */
const val FOLLOW = 1

class MyRoomFragment : NewBaseFragment(), RoomFollowBaseFragment.OnDataCallback {

    /**
     * Lazy because requireContext throws before the fragment is attached. The typeface is first
     * needed in dataCallback.
     */
    private val typeface: Typeface by lazy {
        Typeface.createFromAsset(requireContext().assets, "custom_4_1.ttf")
    }
    lateinit var fragments: List<RoomFollowBaseFragment>

    /**
     * The pages are created with this fragment, so getItem returns the same instances each time.
     * Either page can refresh the card through dataCallback.
     */
    init {
        fragments = listOf(
            RecentRoomListFragment().apply {
                dataCallback = this@MyRoomFragment
            },
            RoomFollowFragment().apply { dataCallback = this@MyRoomFragment },
        )
    }

    /**
     * Stays null until switchTab first runs in initView. While it is null, a pull-to-refresh calls
     * nothing.
     */
    var currentFragment: RoomFollowBaseFragment? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_my_room
    }

    override fun initView(rootView: View) {
        super.initView(rootView)
        // The refresh indicator is closed by dataCallback, not by this listener.
        refreshLayout.setOnRefreshListener { currentFragment?.down() }
        refreshLayout.setEnableLoadMore(false)
        myRoom.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(vIew: View?) {
                // A null view is passed to uploadNullPointerException; a non-null view goes
                // straight to goMyRoom.
                vIew ?: uploadNullPointerException()
                goMyRoom()}
        })
        myRoomLayout.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(vIew: View?) {
                vIew ?: uploadNullPointerException()
                goMyRoom()
            }
        })
        // The follow tab selects page 1 and the recent tab page 0. currentFragment changes only
        // through these two taps and the call in initView.
        tvFollow.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(vIew: View?) {
                vIew ?: uploadNullPointerException()
                switchTab(1)
            }
        })
        tvRecently.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(vIew: View?) {
                vIew ?: uploadNullPointerException()
                switchTab(0)
            }
        })
        // Runs before the adapter exists; it sets the tab colours and currentFragment, and the
        // pager starts on page 0 regardless.
        switchTab(0)
        // With this behaviour only the visible page reaches the resumed state; the other page
        // stays started.
        viewPager.adapter = object : FragmentPagerAdapter(childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount(): Int {
                return fragments.size
            }
            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }
        }
    }



    /**
     * Called by either child page after it loads. The delayed finishRefresh is posted on every
     * call, including null, which hides the card.
     */
    override fun dataCallback(itemData: RoomListItem?) {
        myRoomLayout.postDelayed({
            refreshLayout.finishRefresh()
        }, 500)
        if (null == itemData) {
            myRoomLayout.setShow(false)
            return
        }
        myRoomLayout.setShow(true)
        // Status 0 gives a white background, the real heat and the recommend icon. Any other
        // status gives grey, heat "0" and the other icon. For example, status 1 with heats 250
        // shows "0".
        myRoomLayout.setBackgroundResource(
            if (itemData.status == 0) R.drawable.shape_white_6 else R.drawable.shape_f2f2f2_6
        )

        Glide.with(this)
            .load(itemData.cover)
            .error(R.drawable.nim_default_img_failed)
            .apply(
                RequestOptions.bitmapTransform(
                    MultiTransformation(
                        CenterCrop(),
                        RoundedCorners(10.dp().toInt())
                    )
                )
            )
            .into(
                myRoomLayout.findViewById<ImageView>(R.id.cover)
            )
        myRoomLayout.findViewById<ImageView>(com.cuechat.voice.group.R.id.countryImg).loadGq(itemData.user_cc, false)
        myRoomLayout.findViewById<TextView>(R.id.label).apply {
            // A new drawable is built on each call so the label takes that item's colour with 3 dp
            // corners.
            val bg = GradientDrawable()
            bg.setColor(itemData.label.color)
            bg.cornerRadius =  3.dp()
            background = bg
            typeface = this@MyRoomFragment.typeface
            text = itemData.label.name
        }
        //房间名，有密码时显示锁图标
        myRoomLayout.findViewById<TextView>(com.cuechat.voice.group.R.id.roomName).apply {
            text = itemData.name
            // The lock goes in the end slot and is cleared to null otherwise, so a card refilled
            // for a room without a password drops an earlier lock.
            setCompoundDrawablesRelativeWithIntrinsicBounds(
                null,
                null, if (itemData.password.isNullOrEmpty()) null else
                    ContextCompat.getDrawable(requireContext(), R.mipmap.img_room_lock),
                null
            )
        }
        myRoomLayout.findViewById<TextView>(com.cuechat.voice.group.R.id.userName).text =
            itemData.user_name
        myRoomLayout.findViewById<TextView>(R.id.heat).apply {
            text = if (itemData.status == 0) "${itemData.heats}" else "0"
        }
        Glide.with(this)
            .load(if (itemData.status == 0) R.mipmap.home_recomment_room else R.mipmap.icon_yy_n)
            .into(
                myRoomLayout.findViewById<ImageView>(R.id.yb)
            )
        myRoomLayout.findViewById<ImageView>(R.id.gameIcon).apply {
            // INVISIBLE keeps the icon's space in the layout.
            this.visibility = View.INVISIBLE
        }
        myRoomLayout.findViewById<ImageView>(com.cuechat.voice.group.R.id.activityImg)
            .apply {
                // game 1 shows plate_game_icon and game 2 shows icon_pk2. Any other value hides
                // the image but keeps its space.
                if (itemData.game in 1..2) {
                    this.visibility = View.VISIBLE
                    this.setImageResource(
                        when (itemData.game) {
                            1 -> R.mipmap.plate_game_icon
                            2 -> R.mipmap.icon_pk2
                            else -> R.mipmap.plate_game_icon
                        }
                    )
                } else this.visibility = View.INVISIBLE
            }
    }

    private fun switchTab(index: Int) {
        viewPager.setCurrentItem(index, true)
        tvRecently.isSelected = index == 0
        tvFollow.isSelected = index == 1
        tvRecently.setTextColor(ContextCompat.getColor(requireContext(), if (index == 0) R.color.color_333 else R.color.color_999))
        tvFollow.setTextColor(ContextCompat.getColor(requireContext(), if (index == 1) R.color.color_333 else R.color.color_999))
        currentFragment = fragments[index]
    }

    /**
     * Asks for RECORD_AUDIO, and the room logic runs only in onPermissionOk.
     */
    private fun goMyRoom() {
        //检测权限
        PermissionsUtil.requestPermission(activity, object : PermissionsUtil.OnRequestPermissionCallBack {
            override fun onPermissionOk() {
                // 检测登录
                if (UserManager.getInstance().judgeLoginAndShowDialog(activity!!)
                        .first != UserManager.LoginState.LOGINED
                ) return
                // An owner already in a room re-enters that room's chatRoomInfo instead of
                // creating or fetching a room.
                if (RoomInfoManager.getInstance() != null && RoomInfoManager.getInstance().userStyle == RoomUserStyle.OWNER) {
                    // 如果是房主， 直接跳转至房间内，不创建房间
                    RoomUtils.enterRoom(activity as BaseActivity, RoomInfoManager.getInstance().chatRoomInfo)
                    return
                }
                val userInfo = UserManager.getInstance().userInfo
                // If userInfo is null, this branch is skipped and getRoom below is called with
                // room id 0 through the ?: 0 default.
                if (userInfo != null && userInfo.self_roomid == 0) {
                    activity?.let {
                        it.startActivity(
                            Intent(it, CreateChatRoomActivity::class.java)
                        )
                    }
                    return
                }

                activity?.let {
                    // The loading dialog cannot be cancelled by the user. dismissLoading is called
                    // from onComplete.
                    showLoading(it)?.setCancelable(false)
                }

                // The request runs on the io scheduler, and its result is handled on the main
                // thread, where starting activities is allowed.
                iPost.getRoom(UserManager.getInstance().userInfo?.self_roomid ?: 0)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        object : NetResult<ChatRoomBean>(this@MyRoomFragment) {
                            override fun onSuccess(result: ChatRoomBean) {
                                val bean = result as ChatRoomBean
                                // Status 0 opens the room with the bean as "roomInfo". Status 1
                                // reopens room creation with the bean as "data". Any status other
                                // than 0, 1 or 2 does nothing.
                                when (bean.status) {
                                    0 -> {
                                        startActivity(
                                            Intent(
                                                context,
                                                AudioRoomActivity::class.java
                                            ).apply {
                                                putExtra("roomInfo", bean)
                                            }
                                        )
                                    }
                                    1 -> {
                                        startActivity(
                                            Intent(
                                                activity,
                                                CreateChatRoomActivity::class.java
                                            ).apply {
                                                putExtra("data", bean)
                                            }
                                        )
                                    }
                                    2 -> {//封号
                                        activity?.getString(R.string.Live_seal_labe).showToast()
                                    }
                                }
                            }

                            // The base handler runs first, and then false is returned to the
                            // caller.
                            override fun onError(code: Int, t: Throwable): Boolean {
                                super.onError(code, t)
                                return false
                            }

                            override fun onComplete() {
                                super.onComplete()
                                dismissLoading()
                            }
                        }
                    )
            }

            // Shows a dialog whose text is Permission_OpenPermissionGuide filled with the
            // microphone permission name.
            override fun onPermissionNotAsking(permission: String) {
                PermissionsUtil.showRemindDialog(
                    activity,
                    getString(
                        R.string.Permission_OpenPermissionGuide,
                        getString(R.string.Permission_Micro)
                    )
                )
            }

            // A denied permission ends the flow with no message.
            override fun onPermissionError(permission: String) {
            }
        }, Manifest.permission.RECORD_AUDIO)

    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
