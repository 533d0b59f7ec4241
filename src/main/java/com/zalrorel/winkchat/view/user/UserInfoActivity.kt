/*
 * Shows the profile page of the account named in the launching intent. It has a collapsing header
 * with avatar, counts and a follow button above a two-tab pager that holds a UserInfoFragment and
 * a NearListFragment. init reads the account and builds or reuses the two fragments, then initView
 * wires the pager, the indicator, the title-bar buttons and a bus subscription. Each resume
 * reloads CP data, and it reloads the profile when none is loaded yet or the page is the user's
 * own. curAccount and isSelf are shared by every step and decide which buttons and labels show;
 * onNewIntent switches both to a new account in place.
 */
package com.zalrorel.winkchat.view.user

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter

import com.google.android.material.appbar.AppBarLayout
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.NearbyRefreshListEvent
import com.zalrorel.winkchat.cp.ChangeRingBusBean
import com.zalrorel.winkchat.cp.CPStatesBean
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.model.http.NetObserver
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.module.nearby.NearListFragment
import com.zalrorel.winkchat.utils.LogUtil
import com.zalrorel.winkchat.utils.ScreenUtil
import com.zalrorel.winkchat.utils.StatusBarUtil
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.minus
import com.zalrorel.winkchat.utils.extend.click
import com.zalrorel.winkchat.utils.extend.lazyNONE
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.util.RoomUtils
import com.zalrorel.winkchat.view.dynamic.activity.PublishIn
import com.zalrorel.winkchat.view.dynamic.activity.WriteDynamicActivity
import com.zalrorel.winkchat.view.dynamic.dialog.BottomListDialog
import com.zalrorel.winkchat.view.follow.FollowUtil
import com.zalrorel.winkchat.view.msg.P2PChatActivity
import com.zalrorel.winkchat.view.fragment.UserInfoFragment
import com.zalrorel.winkchat.view.toast.IToast
import com.xuhao.didi.socket.common.interfaces.utils.TextUtils

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_user_info_layout.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

/**
 * The activity is its own AppBarLayout offset listener; initView registers it, and onOffsetChanged
 * restyles the title bar as the header collapses.
 */
class UserInfoActivity : BaseActivity(), AppBarLayout.OnOffsetChangedListener {

    companion object {
        const val ACCOUNT_KEY = "account_key"
        const val REQUEST_LOVE_SPACE = 0x201
    }

    class Builder {
        private var account: String? = null
        private var isFromChat = false
        private var isFromMyAlbum = false
        fun setFromChat(): Builder {
            this.isFromChat = true
            return this
        }

        fun setAccount(account: String?): Builder {
            this.account = account
            return this
        }

        /**
         * A null or empty account becomes an empty string, which init treats as missing, so the
         * page finishes at once. Only the account and the from_chat flag are put into the intent.
         */
        fun build(context: Context): Intent {
            if (android.text.TextUtils.isEmpty(account)) {
                account = ""
            }
            return Intent(context, UserInfoActivity::class.java)
                    .apply {
                        putExtra(ACCOUNT_KEY, account)
                        putExtra("from_chat", isFromChat)
                    }
        }
    }

    /**
     * Stays null until the first successful getUserInfoData. The follow click and moreDialog check
     * it before reading id or follow_state.
     */
    var userInfo: UserInfo? = null

    /**
     * Its size sets both the adapter's page count and offscreenPageLimit, so it must not hold more
     * entries than fragments does; getItem indexes fragments by position.
     */
    val tabLabels by lazyNONE {
        arrayListOf(getString(R.string.Live_InfoUser), getString(R.string.Common_Dynamic))
    }

    /**
     * Order matters: index 0 must be a UserInfoFragment, because getUserInfoData casts it, and
     * index 1 is the dynamic tab that onNewIntent re-arguments and reattaches.
     */
    var fragments = ArrayList<Fragment>()

    var curAccount: String? = null

    /**
     * True when the logged-in user id equals curAccount. It picks the edit or more icon, hides or
     * shows the follow button, and sets the dynamic tab's type.
     */
    var isSelf = false


    /**
     * init must run before initView, because the adapter reads fragments and the button setup
     * reads isSelf. Each ChangeRingBusBean event reloads the CP card, and errors on that stream
     * are ignored.
     */
    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        init()
        initView()
        RxBus2.getInstance().toObservable(ChangeRingBusBean::class.java)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<ChangeRingBusBean> {

                    override fun onError(e: Throwable) {
                    }

                    override fun onSubscribe(d: Disposable) {
                        add(d)
                    }

                    override fun onNext(t: ChangeRingBusBean) {
                        getCpData()
                    }

                    override fun onComplete() {
                    }

                })
    }

    private fun init() {
        curAccount = intent.getStringExtra(ACCOUNT_KEY)
        val account_url = intent.getStringExtra("account_url")
        // The optional avatar URL extra lets the avatar and header image appear before the profile
        // request returns.
        if (null != account_url) {
            avatar.setHeadUrl(account_url)
            topImageView.loadUrlNew(account_url)
        }
        val userManager = UserManager.getInstance()
        isSelf = userManager.userId == curAccount
        if (TextUtils.isEmpty(curAccount)) {
            finish()
            return
        }
        fragments.clear()
        //已有恢复的Fragment时直接复用
        val fragmentList = supportFragmentManager.fragments
        // On a fresh start the fragment manager holds no fragments, so both tabs are created.
        // After recreation it already holds the restored pair, and adding new ones would put
        // duplicate pages on top of them.
        if (fragmentList.nullSize() < 2) {
            fragments.add(UserInfoFragment.newInstance())
            // The first argument is the type: 1 for the user's own page, 0 for anyone else.
            // onNewIntent later writes the same value under the "type" argument key.
            dynamicFragment = NearListFragment.create(
                if (isSelf) 1 else 0,
                0,
                false,
                curAccount!!,
                false,
                0,
                false
            )
            dynamicFragment.setUseTopRefresh(false)
            fragments.add(dynamicFragment)
        } else {
            fragments.add(fragmentList[0])
            fragments.add(fragmentList[1])
        }

        actionEvent("show_homepage", "页面名称" - "个人主页")
    }

    private lateinit var dynamicFragment: NearListFragment

    private fun initView() {
        // With this behavior only the visible page is resumed, and the other stays capped at
        // STARTED.
        userInfoVp.adapter = object : FragmentPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int) = fragments[position]
            override fun getCount() = tabLabels.size
        }
        avatar.setHeadViewTransitionName("userAvatarTransform")

        // With a limit equal to the tab count, neither page is destroyed when the user swipes
        // between them.
        userInfoVp.offscreenPageLimit = tabLabels.size
        val userManager = UserManager.getInstance()
        // On their own page the user gets the edit button, with login required first, and a
        // publish label, and the follow button and desc are hidden. On anyone else's page the user
        // gets the more menu and a send-message label.
        if (isSelf) {
            titleRight.setImageResource(R.mipmap.icon_bianji_yy)
            if (isFromMyAlbum) {
                titleRight.setShow(false)
            }
            desc.setVisibility(View.GONE)
            titleRight.click {
                if (!judgeLogin()) return@click
                UserInfoEditClickListener(titleRight, 500, 500, this@UserInfoActivity).onPreventClick(titleRight)
            }
            WriteDynamicActivity.publishIn = PublishIn.myInfo
            llAttention.setVisibility(View.GONE)
            ivLeftImg.visibility = View.GONE
            info_msg_label.text = getString(R.string.Publish_publish)
        } else {
            titleRight.setImageResource(R.mipmap.icon_more_yy)
            ivLeftImg.visibility = View.VISIBLE
            info_msg_label.text = getString(R.string.CardInformation_SendMessage)
            desc.setVisibility(View.VISIBLE)
            titleRight.click {
                moreDialog()
            }
        }

        info_friend_msg.setOnClickListener(UserInfoFriendMsgClickListener(info_friend_msg, 500, 500, userManager, this))
        ivBack.click {
            finish()
        }
        // Following needs a login and a loaded profile. The callback value decides the selected
        // state, so the button reflects what FollowUtil returns rather than a local toggle.
        llAttention.click {
            if (judgeLogin()) {
                if (userInfo != null) FollowUtil.follow(this, userInfo!!.id) { llAttention.isSelected = FollowUtil.isFollow("$it") }
            }
        }
        app_bar.addOnOffsetChangedListener(this)
        // Each NearbyRefreshListEvent reloads the profile unless isDestroy is set. The
        // subscription is handed to add, like the ring-change one.
        RxBus2.getInstance().toObservable(NearbyRefreshListEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<NearbyRefreshListEvent> {

                override fun onError(e: Throwable) {
                }

                override fun onSubscribe(d: Disposable) {
                    add(d)
                }

                override fun onNext(t: NearbyRefreshListEvent) {
                    if (isDestroy) {
                        return
                    }
                    LogUtil.e("UserInfoActivity", "nearbyRefreshList")
                    getUserInfoData()
                }

                override fun onComplete() {
                }

            })
        //标题栏下移状态栏的高度
        with(titleLayout.layoutParams as FrameLayout.LayoutParams) {
            setMargins(leftMargin, topMargin + ScreenUtil.getStatusBarHeight(this@UserInfoActivity), rightMargin, bottomMargin)
        }

        StatusBarUtil.mergeStatus(this@UserInfoActivity, false)

        CommonNavigator(this@UserInfoActivity).apply {
            scrollPivotX = 0.25f
            adapter = UserInfoNavigatorAdapter(this@UserInfoActivity)
            userInfoIndicator.navigator = this
        }

        // Binds the indicator to the pager in both directions, so tapping a title switches pages
        // and swiping moves the indicator.
        ViewPagerHelper.bind(userInfoIndicator, userInfoVp)
    }

    /**
     * Returns true only when the first element of the returned pair is LOGINED; any other state
     * gives false.
     */
    fun judgeLogin(): Boolean {
        val judgeLoginAndShowDialog = UserManager.getInstance().judgeLoginAndShowDialog(this)
        return (judgeLoginAndShowDialog.first == UserManager.LoginState.LOGINED)
    }

    /**
     * Logged-out users get a toast and no menu. The callback index follows the item order: 0
     * blocks, 1 reports and 2 unfollows. Index 2 exists only when userInfo is loaded and followed,
     * so the userInfo!! in that branch is reached only in that case.
     */
    fun moreDialog() {
        val userManager = UserManager.getInstance()
        if (userManager.loginState == UserManager.LoginState.UNLOGIN) {
            IToast.show(this, this.getString(R.string.Login_NeedLogin))
            return
        }
        val dialog = BottomListDialog(this).apply {
            if (userInfo != null) {
                if (FollowUtil.isFollow(this@UserInfoActivity.userInfo!!.follow_state)) {
                    setItemList(
                        R.string.Privacy_BlockUser,
                        R.string.Dynamic_Report,
                        R.string.IM_UnFollow
                    )
                } else {
                    setItemList(R.string.Privacy_BlockUser, R.string.Dynamic_Report)
                }
            } else {
                setItemList(R.string.Privacy_BlockUser, R.string.Dynamic_Report)
            }
        }
        dialog.setCallback { index ->
            when (index) {
                0 -> {//不想看他
                    actionEvent("block_anyone", "页面名称" - "个人主页")
                    // The page closes only after the block callback runs, and then the dialog is
                    // dismissed first.
                    FollowUtil.block(curAccount!!) {
                        dialog.dismiss()
                        finish()
                    }
                }
                //举报
                1 -> with(dialog) {
                    actionEvent("report_anyone", "页面名称" - "个人主页")
                    // First fetches the feedback types for category 2. When one is picked, its
                    // title and id are sent with the viewed account, and the dialog closes after
                    // the send.
                    HttpUtil.getFeedbackTypes(this@UserInfoActivity, 2) { title, id ->
                        HttpUtil.feedback(curAccount!!, id, title, null) {
                            dismiss()
                        }
                    }
                }

                //取关
                2 -> {
                    actionEvent("unfollow_clk", "页面名称" - "个人主页", "被关注用户标识" - curAccount!!)
                    FollowUtil.unFollow(this@UserInfoActivity, userInfo!!.id) {
                        dialog.dismiss()
                    }
                }
            }
        }
        dialog.show()
    }

    private var isFromMyAlbum = false

    private var isDestroy = false

    override fun monPause() {
        RoomUtils.setUsedAnim(true)
        super.monPause()
    }

    /**
     * CP data reloads on every resume. The profile reloads only on the first resume or on the
     * user's own page, so edits made elsewhere show on return.
     */
    override fun monResume() {
        super.monResume()
        getCpData()

        if (userInfo == null || isSelf) {
            getUserInfoData()
        }
    }

    /**
     * Failures are only printed and leave the views as they were. On success decode runs before
     * userInfo is read, then every header view, the title-bar copies and the profile tab are
     * filled from that one object.
     */
    private fun getUserInfoData() {
        main {
            getUserInfoFun(curAccount).doOnFail {
                it?.printStackTrace()
            }.doOnSuccess {
                it.decode()
                this@UserInfoActivity.userInfo = it.userInfo
                this@UserInfoActivity.userInfo!!.run {
                    avatar.setHeadUrl(user_url)
                    nickname.text = username?.nicknameNotNull()
                    content.text = character

                    info_friend_num.text = "$follow_num"
                    info_fans_num.text = "$fan_num"
                    // The counts show only when is_show_follow is 2; any other value hides both.
                    info_friend_num.setShow(it.is_show_follow == 2)
                    info_fans_num.setShow(it.is_show_follow == 2)


                    info_age.text = "$age"
                    user_auth.text = school
                    topImageView.loadUrlNew(user_url)

                    desc.text = propagand
                    (fragments[0] as UserInfoFragment).refreshUserInfo(this) // the profile tab: number, bio
                    //将自己的头像同步
                    if (isSelf) {
                        UserManager.getInstance().updateMySelf(it) {
                        }
                    }
                    title_nickname.text = username?.nicknameNotNull()
                    title_avatar.loadUrlNew(user_url)

                    // For another user the follow button is shown, and its selected state comes
                    // from follow_state.
                    if (!isSelf) {
                        title_desc.text = propagand

                        llAttention.setVisibility(View.VISIBLE)
                        llAttention.isSelected = FollowUtil.isFollow(it.userInfo!!.follow_state)
                    } else {
                        llAttention.setShow(!isSelf)
                    }

                    // The call button shows only on another user's page with call_voice_state 0 or
                    // 1; for example, 2 hides it.
                    opencall_audio_btn.setShow(
                        (it.userInfo!!.call_voice_state == 1
                                || it.userInfo!!.call_voice_state == 0)
                                && !isSelf
                    )
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_user_info_layout

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            setIntent(intent)
        }
        // Reads this.intent, so a null new intent falls back to the current one. An empty account
        // throws IllegalStateException. Data reloads only when the account actually changes; then
        // isSelf, the views that init and initView set by it and the dynamic tab follow it too.
        val account = this.intent.getStringExtra(ACCOUNT_KEY)
        if (TextUtils.isEmpty(account)) {
            error("当前账号传入为空，不能为空,请使用Builder构造Intent")
        }
        if (account != curAccount) {
            curAccount = account
            isSelf = UserManager.getInstance().userId == curAccount
            if (isSelf) WriteDynamicActivity.publishIn = PublishIn.myInfo
            titleRight.setImageResource(if (isSelf) R.mipmap.icon_bianji_yy else R.mipmap.icon_more_yy)
            // The listener is replaced so that it reads isSelf at click time; the one set in
            // initView kept the branch chosen for the first account.
            titleRight.click {
                if (!isSelf) moreDialog()
                else if (judgeLogin()) UserInfoEditClickListener(titleRight, 500, 500, this@UserInfoActivity).onPreventClick(titleRight)
            }
            desc.setShow(!isSelf)
            ivLeftImg.setShow(!isSelf)
            info_msg_label.text = getString(if (isSelf) R.string.Publish_publish else R.string.CardInformation_SendMessage)
            // The dynamic tab reads its account and type from its arguments when its view is made,
            // so its view is made again on the new ones.
            fragments[1].arguments?.run {
                putInt("type", if (isSelf) 1 else 0)
                putString("user_id", account)
            }
            // Detach and then attach, each committed with commitNow, so the tab's view is rebuilt
            // synchronously before the profile reload starts.
            supportFragmentManager.beginTransaction().detach(fragments[1]).commitNow()
            supportFragmentManager.beginTransaction().attach(fragments[1]).commitNow()
            getUserInfoData()
        }
    }


    /**
     * 监听AppBarLayout的滑动事件
     */
    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        // verticalOffset is 0 when the header is fully expanded and grows negative as it
        // collapses. Past 300dp the bar turns white with dark icons and the compact title. Between
        // 200dp and 300dp the bar is transparent again. At 200dp or less nothing changes. For
        // example, -350dp gives white, -250dp gives transparent, and -100dp keeps the last style.
        if (Math.abs(verticalOffset) > ScreenUtil.dip2px(
                this, 300f
            )
        ) {

            title_avatar.visibility = View.VISIBLE
            title_nickname.visibility = View.VISIBLE
            title_desc.visibility = if (!isSelf) View.VISIBLE else View.GONE

            titleLayout.setBackgroundColor(R.color.color_ffffff.toColor())
            ivBack.setImageResource(R.mipmap.f_back_b)
            titleRight.setImageResource(if (isSelf) R.mipmap.icon_bianji_me else R.mipmap.icon_more_vert)

            StatusBarUtil.mergeStatus(
                this, ContextCompat.getColor(
                    this,
                    R.color.color_ffffff
                )
            )
        } else if (Math.abs(verticalOffset) > ScreenUtil.dip2px(this, 200f)) {
            title_avatar.visibility = View.GONE
            title_nickname.visibility = View.GONE
            title_desc.visibility = View.GONE

            titleLayout.setBackgroundColor(R.color.transparent.toColor())
            StatusBarUtil.mergeStatus(this@UserInfoActivity)

            ivBack.setImageResource(R.drawable.icon_back)
            titleRight.setImageResource(if (isSelf) R.mipmap.icon_bianji_yy else R.mipmap.icon_more_yy)
        }
        // Runs on every offset, because either branch may have set a new back image whose drawable
        // would not yet be auto-mirrored.
        ivBack.drawable.isAutoMirrored = true
    }

    /**
     * The request runs on the io scheduler and is observed on the main thread; CpDataResult fills
     * the CP card from the result.
     */
    private fun getCpData() {
        getIPost()
            .getCpState(curAccount)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(CpDataResult(this, this))
    }
}
