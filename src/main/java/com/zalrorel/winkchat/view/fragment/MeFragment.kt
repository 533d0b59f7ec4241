/*
 * Builds and fills the signed-in user's profile page. When logged in, it first shows any MeInfo
 * cached under the user id, then fetches fresh data, shows it and writes it back to that cache
 * key. A login-state listener repeats this load when the state becomes LOGINED, and it also
 * fetches the album if AlbumManager has not loaded it from the network. Event-bus subscriptions
 * deliver refresh, coin, pack, user-info and task-red-dot events on the main thread to observer
 * classes that receive this fragment. Taps go to listener classes built with the view and two 500
 * values, and each resume refetches the profile.
 */
package com.zalrorel.winkchat.view.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.manager.AlbumManager
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.ThisUserRefreshBean
import com.zalrorel.winkchat.model.beans.CoinBean
import com.zalrorel.winkchat.model.beans.MeInfo
import com.zalrorel.winkchat.model.beans.MediaSlice
import com.zalrorel.winkchat.model.beans.TaskRedBean
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.utils.SPFileName
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.minus
import com.zalrorel.winkchat.utils.readSP
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.hide
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.setBackgroundEx
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.showSvga
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.upload
import com.zalrorel.winkchat.view.audio.room.PPackDialogUtil
import com.zalrorel.winkchat.view.iwidget.UserInfoView
import com.zalrorel.winkchat.view.msg.P2PChatActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_me.*

class MeFragment : NewBaseFragment(), UserManager.LoginStateListener {

    // 个人信息
    var info: MeInfo? = null

    // 缓存到本地的key后缀
    private val cachePostfix = "_me_info"

    // Cached data is shown before the network call so the page is filled at once, and getData
    // replaces it later. The listener is registered whether or not the user is logged in, so a
    // later login still reaches onLoginStateChange.
    override fun initView(rootView: View) {
        super.initView(rootView)
        initClick()

        // Nothing is loaded while logged out; the views stay empty until a login event arrives.
        if (UserManager.getInstance().loginState == UserManager.LoginState.LOGINED) {
            info = CacheManager.get(
                UserManager.getInstance().userId + cachePostfix, MeInfo::class.java
            )
            info?.let {
                showData(it)
            }
            getData()
            getMyPackage()
        }
        UserManager.getInstance().registerListener(this)

        // 接收刷新事件
        RxBus2.getInstance().toObservable(ThisUserRefreshBean::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(MeThisUserRefreshObserver(this, this))

        // 更新币
        RxBus2.getInstance().toObservable(CoinBean::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(MeCoinObserver(this, this))

        // 更新
        RxBus2.getInstance().toObservable(PPackDialogUtil::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(MePackObserver(this, this))

        // 更新用户信息
        RxBus2.getInstance().toObservable(UserInfo::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(MeUserInfoObserver(this, this))

        // The debug row is hidden, but its text and click listener are still set.
        debug.hide()
        debug.setRightText("08-18 11:10:17")
        debug.setOnClickListener(MeDebugClickListener(debug, 500, 500, this))
    }

    override fun monViewCreated(view: View, savedInstanceState: Bundle?) {
        super.monViewCreated(view, savedInstanceState)
        // 任务红点
        vTaskRed.setBackgroundEx("#FF7086")
        // Reads three flags from the RED preference file, each defaulting to false. Each stored
        // value must be a Boolean, or the cast on the next lines throws.
        val (newbieFinish, dailyFinish, advanceFinish) = SPFileName.RED.let {
            listOf(
                it.readSP("newbie" to false),
                it.readSP("daily" to false),
                it.readSP("advance" to false)
            )
        }.map {
            it as Boolean
        }.let {
            // The order newbie, daily, advance must match the listOf above, because the
            // destructuring takes values by position.
            Triple(it[0], it[1], it[2])
        }
        // The dot shows if any flag is true. For example, only daily true shows it, and all three
        // false hide it.
        vTaskRed.setShow(newbieFinish || dailyFinish || advanceFinish)

        // 任务红点
        RxBus2.getInstance().toObservable(TaskRedBean::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(MeTaskRedObserver(this, this))

        // 统计
        context?.let {
            // Sends the show_my statistics event. It is skipped when the fragment has no context.
            it.actionEvent("show_my", "页面名称".minus("我的"))
        }
    }

    override fun monDestroyView() {
        // Undoes the registration from initView so that UserManager stops calling back into a
        // destroyed view.
        UserManager.getInstance().unregisterListener(this)
        super.monDestroyView()
    }

    override fun monResume() {
        super.monResume()
        // Refetching on every resume makes changes made on other screens, such as coins or
        // follows, appear when the user returns.
        getData()
    }

    private fun initClick() {

        // One listener instance serves both the avatar and the nickname, so both lead to the same
        // action.
        val avatarClickListener = MeFragmentOpenUserInfoClick(avatar_small, 500, 500, this)
        avatar_small.setOnClickListener(avatarClickListener)
        nick_name.setOnClickListener(avatarClickListener)

        // compoundDrawablesRelative has four slots, and empty ones are null, so filterNotNull
        // skips them. Auto-mirroring flips the icons in right-to-left layouts.
        edit_info.compoundDrawablesRelative.filterNotNull().forEach {
            it.isAutoMirrored = true
        }
        edit_info.setOnClickListener(MeFragmentEditUserInfoClick(edit_info, 500, 500, this))

        vip_item.setOnClickListener(MeVipClickListener(vip_item, 500, 500, this))

        family_item.setOnClickListener(MeFamilyClickListener(family_item, 500, 500, this))

        wallet_item.setOnClickListener(MeWalletClickListener(wallet_item, 500, 500, this))

        profit_item.setOnClickListener(MeProfitClickListener(profit_item, 500, 500, this))

        mall_item.setOnClickListener(MeMallClickListener(mall_item, 500, 500, this))

        invite_item.setOnClickListener(MeInviteClickListener(invite_item, 500, 500, this))

        certification_item.setOnClickListener(MeCertificationClickListener(certification_item, 500, 500, this))

        setting_item.setOnClickListener(MeFragmentSettingClick(setting_item, 500, 500, this))

        service_item.setOnClickListener(MeFragmentJumpServiceClick(service_item, 500, 500, this))

        faq_item.setOnClickListener(MeFragmentFaqClick(faq_item, 500, 500, this))

        feedback_item.setOnClickListener(MeFragmentFeedbackClick(feedback_item, 500, 500, this))

        us_item.setOnClickListener(MeFragmentAboutClick(us_item, 500, 500, this))

        llWealthLayout.setOnClickListener(MeFragmentWealthLevelClick(llWealthLayout, 500, 500, this))

        llCharmLayout.setOnClickListener(MeFragmentCharmLevelClick(llCharmLayout, 500, 500, this))

        task.setOnClickListener(MeFragmentTaskCenterClick(task, 500, 500, this))

        numbers.setOnClickListener(MeFragmentFollowFansClick(numbers, 500, 500, this))

        // Unlike the others, this listener gets the view twice plus true instead of the fragment.
        vPackage.setOnClickListener(MePackageClickJumpListener(vPackage, 500, 500, vPackage, true))

    }

    /**
     * 联系客服
     */
    fun jumpService() {
        // The loading dialog stays up until onComplete dismisses it.
        activity?.showLoading(getString(R.string.Settings_GetOnlineService))
        getIPost().rxGetCS().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<UserInfo>(this) {
                override fun onSuccess(info: UserInfo) {
                    activity!!.run {
                        val intent = Intent(this, P2PChatActivity::class.java)
                        // Opens a one-to-one chat with the returned service account, using its id
                        // and name, and sets the IS_CS flag.
                        intent.putExtra("sessionId", info.id)
                            .putExtra("sessionName", info.name).putExtra("IS_CS", true)
                        startActivity(intent)
                    }
                }

                override fun onComplete() {
                    super.onComplete()
                    dismissLoading()
                }
            })
    }

    fun getData() {
        // When logged out, no request is made and the current info stays unchanged.
        if (UserManager.getInstance().isLogin())
            getIPost().getMeInfo().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(object : NetResult<MeInfo>(this) {
                    override fun onSuccess(info: MeInfo) {
                        this@MeFragment.info = info
                        showData(info)
                        // The key is the user id plus "_me_info", so user id "123" uses
                        // "123_me_info", which is the same key initView and onLoginStateChange
                        // read.
                        CacheManager.put(UserManager.getInstance().userId + cachePostfix, info)
                    }
                })
    }

    private fun showData(info: MeInfo) {
        // Network callbacks can arrive after the view is gone, so views are touched only while the
        // fragment is alive.
        if (!isAlive()) return
        val userInfo = UserManager.getInstance()?.userInfo
        // The three level numbers are passed as zero. The VIP flag comes from UserManager's user
        // info and is false when that info is absent.
        nick_name.setUserNameAndLevel(
            info.name,
            0L,
            0,
            0,
            userInfo?.vip ?: false,
            false
        )
        // 财富等级
        val flLevelCoin = nick_name.flLevelCoin
        // The wealth and charm badge listeners are rebuilt on every call, so each holds the
        // userInfo current at that call.
        flLevelCoin.setOnClickListener(
            WealthLevelClickListener(flLevelCoin, 500, 500, flLevelCoin, true, this, userInfo)
        )
        // 魅力等级
        val flLevelCharm = nick_name.flLevelCharm
        flLevelCharm.setOnClickListener(
            CharmLevelClickListener(flLevelCharm, 500, 500, flLevelCharm, true, this, userInfo)
        )
        // When uno is 1, the animated label shows and the room-ID prefix is dropped. For example,
        // no 888 shows "888" with uno 1, and the prefix followed by 888 otherwise.
        ivUniqueIdLabel.setShow(info.uno == 1)
        if (info.uno == 1) {
            ivUniqueIdLabel.showSvga("unique_id", -1)
        }
        user_id.text =
            "${(if (info.uno == 1) "" else getString(R.string.Live_RoomID))}${info.no}"
        // One CopyIdAction is shared by the copy button tap and the long-press on the id text.
        val copyIdAction = CopyIdAction(this, info)
        ivCopyId.setOnClickListener(MeCopyIdClickListener(ivCopyId, 500, 500, copyIdAction))
        user_id.setOnLongClickListener(CopyIdLongClickListener(copyIdAction))
        numbers.text =
            "${getString(R.string.IM_Attention)}:${info.follow_num}     ${getString(R.string.IM_Fans)}:${info.fans_num}"
        // A missing photo gives an empty URL, and a missing effect map gives frame 0.
        avatar_small.setHeadUrl(info.photo?.small_url.orEmpty())
            .setFrameUrl(info.effect_map?.avatar ?: 0)
        wallet_item.setRightText("${info.coin}${R.string.Common_Coin.toText()}")
        // Writes the new coin balance into UserManager's user info as a string, so other readers
        // of that object see the updated value.
        UserManager.getInstance().userInfo?.coin = info.coin.toString()
        profit_item.setRightText("${info.diamond}${R.string.Common_Diamond.toText()}")
        tvWealthLevel.text = info.coinlv.toString()
        tvCharmLevel.text = info.charmlv.toString()
        // When no level entry is found, the icon and background are left unchanged.
        UserInfoView.getCoinLevelIcon(info.coinlv)?.let { wealthLevel ->
            ivWealthLevel.loadUrlNew(wealthLevel.icon.small_url)
            // The color string is "#" plus bgc plus "-1". If setBackgroundEx throws, the exception
            // is uploaded rather than stopping the rest of showData.
            try {
                tvWealthLevel.setBackgroundEx("#${wealthLevel.bgc}-1")
            } catch (e: Exception) {
                e.upload()
            }
        }
        UserInfoView.getCharmLevelIcon(info.charmlv)?.let { charmLevel ->
            ivCharmLevel.loadUrlNew(charmLevel.icon.small_url)
            try {
                tvCharmLevel.setBackgroundEx("#${charmLevel.bgc}-1")
            } catch (e: Exception) {
                e.upload()
            }
        }
        // Any nonzero task count uses the highlight color, and zero uses the plain dark gray.
        task_value.setTextColor(if (info.task_num != 0) Color.parseColor("#FF7086") else Color.parseColor("#333333"))
        // Once newbie tasks are finished, the row switches to daily tasks and their unfinished
        // count. For example, newbie_finish false and unfinish_newbie_num 3 shows the user-tasks
        // label with "3".
        info.task_redtip_data?.let { data ->
            tvTask.setText(
                if (data.newbie_finish) R.string.Task_DailyTasks else R.string.Task_UserTasks
            )
            task_value.text =
                if (data.newbie_finish) data.unfinish_daily_num.toString() else data.unfinish_newbie_num.toString()
        }
    }

    /**
     * 获取我的礼包数据
     */
    fun getMyPackage() {
        // The result is handled by MeFragmentMyPackageResult, which receives this fragment in all
        // three arguments.
        getIPost().account_minePayPack().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(MeFragmentMyPackageResult(this, this, this))
    }

    override fun onLoginStateChange(loginState: UserManager.LoginState) {
        if (loginState == UserManager.LoginState.LOGINED) {
            // Repeats the logged-in load from initView: cached data first, then fresh profile and
            // package data.
            info = CacheManager.get(
                UserManager.getInstance().userId + cachePostfix, MeInfo::class.java
            )
            info?.let { showData(it) }
            getData()
            getMyPackage()

            // The album is requested only while AlbumManager's isGetForNet is false. On success,
            // its albums are set to the returned medias.
            if (AlbumManager.getInstance().isGetForNet.not()) {
                getIPost().getAlbum(UserManager.getInstance().userId).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(
                        object : NetResult<MediaSlice>(this) {
                            override fun onSuccess(slice: MediaSlice) {
                                AlbumManager.getInstance().setAlbums(slice.medias)
                            }
                        })
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_me
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
