/*
 * Shows a gifted VIP membership that the current user can claim. The gift is read from the
 * launching intent, the sender's avatar and name are filled in, and the server is asked for the
 * claim state. getState passes that state to setPickState, which sets the button label and, for a
 * claimable gift, starts a countdown to pick_expired_time. The receive button acts on currState,
 * so a tap before the query returns shows a loading toast, a tap after a failed query retries it,
 * and a tap on a claimable gift calls pickVip. The countdown is cancelled on destroy and when a
 * claim succeeds.
 */
package com.zalrorel.winkchat.view.user

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Parcelable
import android.text.method.ScrollingMovementMethod
import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.GiveVipMsg
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.model.beans.VipPick
import com.zalrorel.winkchat.model.beans.VipPickState
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.DateUtils
import com.zalrorel.winkchat.utils.ScreenUtil
import com.zalrorel.winkchat.utils.StatusBarUtil
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.dynamic.dialog.ReceiveVipDialog
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.uinfo.UserService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_receive_vip.*

class ReceiveVipActivity : BaseActivity() {

    // Created in startCountTime, and cancelled and cleared both when a claim succeeds and in
    // monDestroy.
    private var countDownTimer: CountDownTimer? = null

    // Limits the entrance animation to the first monResume, so returning from another screen does
    // not replay it.
    private var firstResume = true

    // Null when the extra is missing or is not a GiveVipMsg, in which case initView returns before
    // wiring anything.
    private val giveData: GiveVipMsg? by lazy {
        intent.getParcelableExtra<Parcelable>(GIVE_DATA) as? GiveVipMsg
    }


    // Key under which callers put the GiveVipMsg parcelable in the intent.
    companion object {
        @JvmStatic
        val GIVE_DATA = "give_data"
    }

    override fun getLayoutId() = R.layout.activity_receive_vip

    override fun isUseDefaultTheme(): Boolean {
        return false
    }

    override fun monCreate(savedInstanceState: Bundle?) {
        StatusBarUtil.mergeStatus(this)
        StatusBarUtil.setNavigationColor(this, "#262D3D".toColor())
        super.monCreate(savedInstanceState)

        initView()
    }

    private fun initView() {
        // Without gift data, no click listener is set and no state query is made, so the screen
        // stays in its layout defaults.
        val gift = giveData ?: return
        // A sender viewing their own gift starts with a disabled button, and setPickState keeps it
        // disabled for states 1 and 2.
        if (gift.sender) {
            receive.isEnabled = false
            receive.text = getString(R.string.VIP_ReceiveNotYet)
        }

        // Lets a long gift message scroll inside its TextView instead of being cut off.
        desc.movementMethod = ScrollingMovementMethod.getInstance()
        desc.text = gift.message ?: ""
        validity.text = getString(R.string.Mall_UsageDuration, gift.days)
        ivBack.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                // A null view is only reported, and the click action still runs.
                if (v == null) {
                    uploadNullPointerException()
                }
                monBackPressed()
            }
        })

        avatar.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                startActivity(UserInfoActivity.Builder().setAccount(gift.userId).build(this@ReceiveVipActivity))
            }
        })

        receive.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                // States -1 and -2 are set locally. 1 and 2 come from the server or from a
                // successful pickVip. 3 and any other value do nothing.
                when (currState) {
                    -1 -> showCustomToast(getString(R.string.Common_LoadingData))
                    -2 -> getState()
                    1 -> pickVip()
                    2 -> startActivity(Intent(this@ReceiveVipActivity, VIPActivity::class.java))
                }
            }
        })

        getState()
        // Uses the locally cached user info first, and only falls back to a network fetch when the
        // cache has no entry.
        val user = NIMClient.getService(UserService::class.java).getUserInfo(gift.userId)
        if (user == null) {
            iPost.rxGetUserInfo(gift.userId, "").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : NetResult<UserInfo>(this) {
                        override fun onSuccess(result: UserInfo) {
                            avatar.loadUrlNew(result.photo?.small_url, false, "true")
                            nickName.text = result.name ?: ""
                        }
                    })
        } else {
            avatar.loadUrlNew(user.avatar, false, "true")
            nickName.text = user.name ?: ""
        }

    }

    private fun startCountTime() {
        // The expiry is in seconds, hence the times 1000. A missing gift gives 1L, which makes the
        // distance negative.
        val expiration = giveData?.pick_expired_time ?: 1L
        val distance = expiration * 1000 - System.currentTimeMillis()
        val day = distance / 86400L
        val hour = distance % 86400L / 3600
        // Ticks once a minute when either quotient above is large, and once a second otherwise.
        // Both quotients are taken from the millisecond distance.
        val period = if (day > 0 || hour > 1) 60 * 1000L else 1000L
        countDownTimer = object : CountDownTimer(distance, period) {
            override fun onTick(millisUntilFinished: Long) {
                // Under one second left is treated as already expired, showing the same state as
                // the timer's own onFinish.
                if (millisUntilFinished < 1000L) {
                    onFinish()
                } else {
                    // parseTime expects whole seconds.
                    time.text = parseTime(millisUntilFinished / 1000)
                }
            }

            override fun onFinish() {
                receive.isEnabled = false
                receive.text = getString(R.string.VIP_ReceiveExpired)
                time.visibility = View.GONE
            }
        }
        countDownTimer?.start()
    }

    override fun monResume() {
        super.monResume()
        if (firstResume) {
            firstResume = false
            startAnim()
        }
    }

    private fun startAnim() {
        val all = AnimatorSet()

        // The top panel slides up from 130dp below its rest position over 400ms. The content fades
        // in from 200ms to 400ms, so both parts finish together.
        val topAnim = ObjectAnimator.ofFloat(topContainer, "translationY", ScreenUtil.dip2px(this@ReceiveVipActivity, 130f).toFloat(), 0f)
        topAnim.duration = 400

        val contentAnim = AnimatorSet()
        val avatarAnim = ObjectAnimator.ofFloat(avatar, "alpha", 0f, 1f)
        val nickNameAnim = ObjectAnimator.ofFloat(nickName, "alpha", 0f, 1f)
        val temp1Anim = ObjectAnimator.ofFloat(temp1, "alpha", 0f, 1f)
        val temp2Anim = ObjectAnimator.ofFloat(temp2, "alpha", 0f, 1f)
        val descAnim = ObjectAnimator.ofFloat(desc, "alpha", 0f, 1f)
        val receiveAnim = ObjectAnimator.ofFloat(receive, "alpha", 0f, 1f)
        contentAnim.playTogether(avatarAnim, nickNameAnim, temp2Anim, temp1Anim, descAnim, receiveAnim)
        contentAnim.duration = 200
        contentAnim.startDelay = 200

        all.playTogether(topAnim, contentAnim)
        all.start()

    }

    // -1: pick state not loaded yet, -2: loading the pick state failed
    internal var currState = -1
    // Stores the server state so the receive button can act on it. By the labels used, 1 is
    // claimable, 2 is claimed and 3 is expired.
    private fun setPickState(state: VipPickState) {
        currState = state.state
        when (state.state) {
            1 -> {
                receive.text = if (giveData?.sender == true) {
                    getString(R.string.VIP_ReceiveNotYet)
                } else {
                    getString(R.string.VIP_ReceiveNow)
                }
                // Only the receiver can press the button. The sender only sees the status text.
                receive.isEnabled = giveData?.sender != true
                startCountTime()
            }
            2 -> {
                // For the receiver, a claimed gift keeps the button enabled, and a tap then opens
                // VIPActivity through currState 2.
                receive.isEnabled = giveData?.sender != true
                receive.text = if (giveData?.sender == true) {
                    getString(R.string.VIP_Received)
                } else {
                    getString(R.string.IM_OffLineMessageLook)
                }
                // picked_at is in seconds and is converted to milliseconds for formatting.
                time.text = getString(R.string.VIP_ReceiveTime, DateUtils.date2yyyyMMdd3(state.picked_at * 1000L))
            }
            3 -> {
                receive.isEnabled = false
                receive.text = getString(R.string.VIP_ReceiveExpired)
                time.visibility = View.GONE
            }
        }
    }

    // Cancels the countdown so that no tick touches views after the activity is destroyed.
    override fun monDestroy() {
        countDownTimer?.cancel()
        countDownTimer = null
        super.monDestroy()
    }


    // Takes seconds and shows the largest non-zero unit with the units below it. For example,
    // 90061 gives day 1, hour 1, minute 1 and uses the first format, while 3599 gives minute 59
    // and uses the third.
    internal fun parseTime(time: Long): String {
        val day = time / 86400
        val hour = time % 86400 / 3600
        val minute = time % 3600 / 60
        return when {
            day > 0L -> {
                getString(R.string.VIP_ExpiredDateOne, day, hour, minute)
            }
            hour > 0L -> {
                getString(R.string.VIP_ExpiredDateTwo, hour, minute)
            }
            else -> {
                getString(R.string.VIP_ExpiredDateThree, minute)
            }
        }
    }


    internal fun pickVip() {
        iPost.receiveVip(giveData?.record_id ?: 0L)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<VipPick>(this@ReceiveVipActivity) {
                    override fun onSuccess(result: VipPick) {
                        // Stops the countdown first so its onFinish cannot later relabel a claimed
                        // gift as expired.
                        countDownTimer?.cancel()
                        countDownTimer = null
                        // Switches locally to the claimed state without querying again, so the
                        // next tap opens VIPActivity. The current time is shown as the claim time.
                        currState = 2
                        receive.isEnabled = true
                        receive.text = getString(R.string.IM_OffLineMessageLook)
                        time.text = getString(R.string.VIP_ReceiveTime, DateUtils.date2yyyyMMdd3(System.currentTimeMillis()))
                        ReceiveVipDialog().show(supportFragmentManager, "ReceiveVipDialog")
                    }
                })
    }

    // Runs once from initView and again whenever the user taps after a failed load.
    internal fun getState() {
        iPost.queryPickState(giveData?.record_id ?: 0L)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<VipPickState>(this@ReceiveVipActivity) {
                    override fun onSuccess(result: VipPickState) {
                        setPickState(result)
                    }

                    // Marks the failure so the next tap on receive retries the query, and then
                    // leaves error handling to the base NetResult.
                    override fun onError(code: Int, t: Throwable): Boolean {
                        currState = -2
                        return super.onError(code, t)
                    }
                })
    }
}
