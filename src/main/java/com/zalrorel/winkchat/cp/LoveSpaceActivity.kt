/*
 * Shows the couple profile for the user whose id arrives in the "userId" extra. It fetches that
 * user's couple state from the server and fills in both partners' avatars, names, day count,
 * intimacy, declaration date, vows, the current ring animation and a grid of other rings.
 * getCpData is the single refresh path. It runs on every resume, on either ring-change bus event,
 * and after a successful ring swap, which posts a ChangeRingBusBean that this activity also
 * receives. Breaking up goes through two dialogs: the first picks forced or consulted, and the
 * second confirms before the request is sent.
 */
package com.zalrorel.winkchat.cp

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.ChangeRingEvent
import com.zalrorel.winkchat.manager.SvgaCacheManager
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.mall.MallGoodsConfigBean
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.utils.DateUtils
import com.zalrorel.winkchat.utils.ScreenUtil
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.showBottomPayDialog
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.jumpToUserInfoActivity
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.adapter.BaseQuickAdapter2
import com.zalrorel.winkchat.view.audio.room.dialog.RoomConfirmDialog
import com.zalrorel.winkchat.view.user.UserInfoActivity
import com.luck.picture.lib.tools.SPUtils
import com.opensource.svgaplayer.SVGAVideoEntity
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.account_love_space.*
import java.util.Random

/**
 * The fields are filled in at runtime: data holds the last successful getCpState result, and
 * userId is the profile owner taken from the launching intent.
 */
class LoveSpaceActivity : BaseActivity() {
    var myAdapter: MyAdapter? = null
    var data: CPStatesBean? = null
    /**
     * Assigned an empty string in init so the non-null property is set before monCreate reads the
     * real extra.
     */
    var userId: String

    init {
        userId=""
    }

    override fun getLayoutId(): Int {
        return R.layout.account_love_space
    }

    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        // Stretches the root layout to at least the visible screen below the status bar, e.g. 2340
        // - 80 = 2260 px, so short content still fills the page.
        cl.minHeight = ScreenUtil.getScreenHeight(this) - ScreenUtil.getStatusBarHeight(this)
        // A missing extra leaves userId as "", and that empty value is what getCpData then sends
        // to getCpState.
        userId=intent.getStringExtra("userId") ?: ""
        // Four columns for the ring thumbnails; nested scrolling is off so the grid scrolls with
        // the surrounding page instead of by itself.
        rc.layoutManager = GridLayoutManager(this,4)
        rc.isNestedScrollingEnabled=false
        // Starts empty; getCpData fills it later through setNewData.
        myAdapter = MyAdapter(ArrayList<MallGoodsConfigBean>())
        // Tapping a thumbnail offers to switch to that ring; a null id on the item makes
        // showChangeRingDialog return without showing anything.
        myAdapter?.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            showChangeRingDialog( myAdapter?.data?.get(position)?.id)
        }
        rc.adapter = myAdapter
        // A ring-change notice carries the new ring id. That ring's SVGA animation is started
        // right away if it is a type 1 item with a video URL, and then the full state is reloaded.
        RxBus2.getInstance().toObservable(ChangeRingBusBean::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Any> {
            override fun onSubscribe(d: Disposable) {
                // The subscription's Disposable is registered through add, as in the other
                // subscription in this method.
                add(d)
            }

            override fun onNext(t: Any) {
                try {
                    val ringId = (t as ChangeRingBusBean).ringId
                    val config = Config.getConfig()
                    // Looks the ring up in the cached global config; a missing config or id yields
                    // null and skips the animation, but the reload below still runs.
                    var ringBean: MallGoodsConfigBean? = config?.result?.itemMap?.get(ringId)
                    if (ringBean != null && ringBean.type == 1) {
                        if (!TextUtils.isEmpty(ringBean.video?.url)) {
                            SvgaCacheManager.getVideo(ringBean.video?.url!!, object : SvgaCacheManager.onSvgaListener {
                                override fun onSuccess(entity: SVGAVideoEntity, index: Int) {
                                    iv_ring?.setVideoItem(entity)
                                    iv_ring?.startAnimation()
                                }

                                override fun onFailed() {}
                            })
                        }
                    }
                    getCpData()
                } catch (throwable: Throwable) {
                    // Any failure in the handler, including a failed cast, is routed to onError so
                    // it is reported without leaving onNext by an exception.
                    onError(throwable)
                }
            }

            override fun onError(e: Throwable) {
                CrashReport.postCatchedException(e)
            }

            override fun onComplete() {}
        })
        // A ChangeRingEvent carries nothing this screen reads; it only triggers a reload.
        RxBus2.getInstance().toObservable(ChangeRingEvent::class.java).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {
                    add(d)
                }

                override fun onNext(t: Any) {
                    try {
                        getCpData()
                    } catch (throwable: Throwable) {
                        onError(throwable)
                    }
                }

                override fun onError(e: Throwable) {
                    CrashReport.postCatchedException(e)
                }

                override fun onComplete() {}
            })

        iv_back.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                // A null view only triggers uploadNullPointerException; execution continues and
                // the screen still closes.
                v ?: uploadNullPointerException()

                finish()
            }
        })
        breakUp.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                v ?: uploadNullPointerException()

                // post sends the break-up request. force true ends the relationship at once, and
                // on success the activity returns RESULT_OK and closes. force false only asks the
                // partner, so on success a waiting notice is shown and the screen stays open.
                var post: (force: Boolean) -> Unit = { force ->
                    getIPost().breakUp(force).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : NetResult<Boolean>(this@LoveSpaceActivity) {
                            override fun onSuccess(result: Boolean) {
                                if (result) {
                                    val tips = if (force) {
                                        getString(R.string.CP_ForceRelieveSuccess)
                                    } else {
                                        getString(R.string.CP_WaitingForAgreement)
                                    }
                                    showCustomToast(tips)
                                    if (force) {
                                        setResult(Activity.RESULT_OK)
                                        finish()
                                    }
                                } else {
                                    val tips = getString(R.string.CP_BreakupFailed)
                                    showCustomToast(tips)
                                }
                            }

                            // The base handler always runs first. A 400 whose message is exactly
                            // "COIN_LOW" then opens the payment sheet and returns true; every
                            // other error returns false.
                            override fun onError(code: Int, t: Throwable): Boolean {
                                super.onError(code, t)
                                if (code == 400) {
                                    val message = t.message?:""
                                    when {
                                        message == "COIN_LOW" -> {
                                            showBottomPayDialog(this@LoveSpaceActivity, 39)
                                            return true
                                        }
                                    }
                                }
                                return false
                            }

                            override fun onComplete() {
                                super.onComplete()
                            }
                        })
                }
                // Second-step confirmation that shows the divorce_coin price from config, or 0
                // when config is missing. Only the right-hand button sends the request, and
                // cancelable false keeps back or outside taps from dismissing it.
                val showConfirm = { force: Boolean ->
                    var dialog = RoomConfirmDialog(this@LoveSpaceActivity, getString(R.string.CP_ConfirmOverTitle), getString(R.string.CP_BreakupByOneSideAlert, " " + (Config.getConfigValue()?.cp?.divorce_coin ?: 0)), getString(R.string.Common_Cancel), getString(R.string.Common_SureTitle))
                    dialog.setCancelable(false)
                    dialog.setButtonTextColor(Color.parseColor("#333333"), Color.parseColor("#333333"))
                    dialog.setButtonBg(R.drawable.bt_20_edeef2_selector, R.drawable.bt_20_fff133_selector)
                    dialog.setButtonHeight(40)
                    dialog.setCallback(object : RoomConfirmDialog.ButtonClickCallback {
                        override fun onLeftButtonClick() {
                        }

                        override fun onRightButtonClick() {
                            post(force)
                        }
                    })
                    dialog.show()
                }

                // First-step dialog that shows the divorce cost and day count. Its left button
                // leads to a forced break-up and its right button to a consulted one, and both
                // still pass through showConfirm before anything is sent.
                RoomConfirmDialog(this@LoveSpaceActivity, getString(R.string.CP_RelieveRelationship), getString(R.string.CP_ForceBreakupByOneSideAlert, (Config.getConfigValue()?.cp?.divorce_coin ?: 0).toString() + " ", (Config.getConfigValue()?.cp?.divorce_days ?: 0).toString() + " "), getString(R.string.CP_ForceBreakup), getString(R.string.CP_ConsultRelieve), true).apply {
                    this.setButtonTextColor(Color.parseColor("#333333"), Color.parseColor("#333333"))
                    this.setButtonBg(R.drawable.bt_20_edeef2_selector, R.drawable.bt_20_fff133_selector)
                    this.setButtonHeight(40)
                    this.setCallback(object : RoomConfirmDialog.ButtonClickCallback {
                        override fun onLeftButtonClick() {
                            showConfirm(true)
                        }

                        override fun onRightButtonClick() {
                            showConfirm(false)
                        }
                    })
                    show()
                }
            }
        })
    }
    /**
     * Confirmation before swapping the displayed ring to the tapped one. Unlike the break-up
     * confirm it can be cancelled by back or outside taps.
     */
    private fun showChangeRingDialog( id:Int?){
        id?: return
        val dialog = RoomConfirmDialog(this, getString(R.string.CP_ChangeRing), getString(R.string.CP_ChangeSure), getString(R.string.Common_Cancel), getString(R.string.Common_SureTitle))
        dialog.setCancelable(true)
        dialog.setButtonTextColor(Color.parseColor("#333333"), Color.parseColor("#333333"))
        dialog.setButtonBg(R.drawable.bt_20_edeef2_selector, R.drawable.bt_20_fff133_selector)
        dialog.setButtonHeight(40)
        dialog.setCallback(object : RoomConfirmDialog.ButtonClickCallback {
            override fun onLeftButtonClick() {
                dialog.dismiss()
            }
            override fun onRightButtonClick() {
                changeRing(id)
            }
        })
        dialog.show()
    }

    /**
     * Reloads on every resume, so changes made on other screens, such as in ChangeRingActivity,
     * appear when the user returns.
     */
    override fun monResume() {
        super.monResume()
        getCpData()
    }

    /**
     * Sends the swap with the second argument fixed to false. On a true result it posts
     * ChangeRingBusBean(i), and this activity's own subscription then restarts the ring animation
     * and reloads the state.
     */
    fun changeRing(i: Int){
        // The loading indicator shown here is hidden again only in onComplete.
        showLoading(this)
        val observable  = getIPost().changeRing(i,false)
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : NetResult<Boolean>(this) {
            override fun onSuccess(result: Boolean) {
                if(result){
                    showToast(getString(R.string.CP_ChangeRingSucccess))
                    RxBus2.getInstance().post(ChangeRingBusBean(i))
                }
            }
            override fun onComplete() {
                super.onComplete()
                dismissLoading()
            }
        })
    }
    /**
     * Loads the couple state for userId and rebinds every view. Each call replaces the click
     * listeners instead of stacking them, so repeated refreshes on resume and bus events do not
     * multiply handlers.
     */
    fun getCpData() {
        showLoading(this)
        val observable = getIPost().getCpState(userId)
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : NetResult<CPStatesBean>(this) {
            override fun onSuccess(result: CPStatesBean) {
                // Stored on the activity because the avatar click listeners read data when tapped,
                // so they always use the latest result.
                this@LoveSpaceActivity.data = result

                iv_left_head.loadUrl(data?.user?.photo?.small_url)
                iv_left_head.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                    override fun onPreventClick(v: View?) {
                        v ?: uploadNullPointerException()

                        // From Lollipop on, the profile opens through jumpToUserInfoActivity with
                        // the avatar and name views passed in. Older devices start
                        // UserInfoActivity directly with only the "account_key" extra, and a
                        // missing id becomes "" in the first path but null in the second.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            jumpToUserInfoActivity(data?.user?.id ?: "", iv_left_head, tv_name_man)
                        } else {
                            val intent = Intent(this@LoveSpaceActivity, UserInfoActivity::class.java)
                            intent.putExtra("account_key", data?.user?.id)
                            startActivity(intent)
                        }
                    }
                })
                tv_name_man.text = data?.user?.name
                // gender 1 selects the male ring frame; any other value, including null, gets the
                // female frame.
                oval_left.setBackgroundResource(if (data?.user?.gender == 1) R.drawable.shape_iv_ring_man else R.drawable.shape_iv_ring_woman)


                iv_right_head.loadUrl(data?.peer?.photo?.small_url)
                iv_right_head.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                    override fun onPreventClick(v: View?) {
                        v ?: uploadNullPointerException()

                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            jumpToUserInfoActivity(data?.peer?.id ?: "", iv_right_head, tv_name_woman)
                        } else {
                            val intent = Intent(this@LoveSpaceActivity, UserInfoActivity::class.java)
                            intent.putExtra("account_key", data?.peer?.id)
                            startActivity(intent)
                        }
                    }
                })
                tv_name_woman.text = data?.peer?.name
                oval_right.setBackgroundResource(if (data?.peer?.gender == 1) R.drawable.shape_iv_ring_man else R.drawable.shape_iv_ring_woman)
                //相爱天数
                if (result.days < 10) {
                    tv_day.text = "00" + result.days
                } else if (10 <= result.days &&  result.days> 99) {
                    tv_day.text = result.days.toString()
                } else {
                    tv_day.text = "0" + result.days
                }
                // Only the two members of the couple get the break-up button and the tappable
                // ring. For anyone else viewing the page these views keep their layout defaults
                // and the ring has no listener.
                if(UserManager.getInstance().isMe(data?.user?.id)||UserManager.getInstance().isMe(data?.peer?.id)){
                    breakUp.visibility=View.VISIBLE
                    // The hint under the ring stays visible until the user first taps the ring;
                    // that tap stores the flag, so the hint stays hidden on later visits.
                    if(SPUtils.getInstance().getBoolean("isClickChangeRing")){
                        tv_src.visibility=View.INVISIBLE
                    }else{
                        tv_src.visibility=View.VISIBLE
                    }
                    iv_ring.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                        override fun onPreventClick(v: View?) {
                            v ?: uploadNullPointerException()

                            tv_src.visibility=View.INVISIBLE
                            SPUtils.getInstance().put("isClickChangeRing", true);
                            // The current ring id and the profile's userId are passed on so
                            // ChangeRingActivity knows the starting ring and whose couple it is
                            // editing.
                            startActivity(Intent(this@LoveSpaceActivity, ChangeRingActivity::class.java).putExtra("ringId",result.ring_id).putExtra("userId",userId))
                        }
                    })
                }
                //情蜜度
                tv_qmd.visibility=View.VISIBLE
                // The label and the raw intimacy value are joined with no separator.
                tv_qmd.text=(getString(R.string.CP_Intimacy) + result.intimacy)

                //时间轴
                val s = DateUtils.date2yyyyMMdd3(result.created_at * 1000L)
                tv_time.text=(getString(R.string.CP_DeclarationOfLove, s))

                val config= Config.getConfig()
                // Same lookup rule as the bus handler: only a type 1 config item with a non-empty
                // video URL gets an animation. A failed SVGA load leaves the ring view unchanged.
                var ringBean=config?.result?.itemMap?.get(data?.ring_id)
                if(ringBean!=null&&ringBean.type==1){
                    if (!TextUtils.isEmpty(ringBean.video?.url)){
                        SvgaCacheManager.getVideo(ringBean.video?.url!!,object:SvgaCacheManager.onSvgaListener{
                            override fun onSuccess(entity: SVGAVideoEntity, index: Int) {
                                iv_ring?.setVideoItem(entity)
                                iv_ring?.startAnimation()
                            }
                            override fun onFailed() {
                            }
                        })
                    }
                }
                // The second row of avatars always puts the inviter on the left. When from_id is
                // the peer's id, the user and peer sides swap, including their frame and
                // vow-bubble colours.
                if (result.from_id == result.user.id) {//我是向对方发起邀请者
                    iv_left_head2.loadUrl(data?.user?.photo?.small_url)
                    oval_left2.setBackgroundResource(if (data?.user?.gender == 1) R.drawable.shape_iv_ring_man else R.drawable.shape_iv_ring_woman)
                    tv_xy_left.setBackgroundResource(if (data?.user?.gender == 1) R.drawable.shape_xy_left_man_bg else R.drawable.shape_xy_left_woman_bg)

                    iv_right_head2.loadUrl(data?.peer?.photo?.small_url)
                    oval_right2.setBackgroundResource(if (data?.peer?.gender == 1) R.drawable.shape_iv_ring_man else R.drawable.shape_iv_ring_woman)
                    tv_xy_right.setBackgroundResource(if (data?.peer?.gender == 1) R.drawable.shape_xy_right_man_bg else R.drawable.shape_xy_right_woman_bg)
                } else {
                    //我是对方的被请求着 ，需要交换
                    iv_left_head2.loadUrl(data?.peer?.photo?.small_url)
                    oval_left2.setBackgroundResource(if (data?.peer?.gender == 1) R.drawable.shape_iv_ring_man else R.drawable.shape_iv_ring_woman)
                    tv_xy_left.setBackgroundResource(if (data?.peer?.gender == 1) R.drawable.shape_xy_left_man_bg else R.drawable.shape_xy_left_woman_bg)

                    iv_right_head2.loadUrl(data?.user?.photo?.small_url)
                    oval_right2.setBackgroundResource(if (data?.user?.gender == 1) R.drawable.shape_iv_ring_man else R.drawable.shape_iv_ring_woman)
                    tv_xy_right.setBackgroundResource(if (data?.user?.gender == 1) R.drawable.shape_xy_right_man_bg else R.drawable.shape_xy_right_woman_bg)
                }

                // The vow texts are set the same way whether or not the avatars above were
                // swapped.
                tv_xy_left.text = result.vow
                tv_xy_right.text = result.vow2
                val m_lifeList = ArrayList<MallGoodsConfigBean>()
                // Ring ids are resolved against the config. Those missing from it, not of type 1,
                // or without a cover image are dropped, so the grid can hold fewer entries than
                // rings.
                data?.rings?.forEach {
                    var bean = Config.getConfig()?.result?.itemMap?.get(it)
                    if (bean != null && bean.type == 1) {
                        if (!TextUtils.isEmpty(bean.video?.cover?.small_url)) {
                            m_lifeList.add(bean)
                        }
                    }
                }
                // An empty filtered list leaves the grid's previous contents in place rather than
                // clearing it.
                if (m_lifeList.isNotEmpty()) {
                    myAdapter?.setNewData(m_lifeList)
                }
            }

            // Code -4 is swallowed without the base handler and returns false; every other code is
            // passed to the base class, and its result is returned.
            override fun onError(code: Int, t: Throwable): Boolean {
                when (code) {
                    -4 -> {
                    }
                    else -> return super.onError(code, t)
                }
                return false
            }

            override fun onComplete() {
                super.onComplete()
                dismissLoading()
            }
        })
    }

    /**
     * Grid adapter for ring thumbnails, each shown on one of five background tiles.
     */
    inner class MyAdapter(list: List<MallGoodsConfigBean>) : BaseQuickAdapter2<MallGoodsConfigBean, BaseViewHolder>(R.layout.item_sended_ring, list) {
        var bgs: IntArray
        var random: Random


        /**
         * The background is drawn again on every bind, so a thumbnail can change colour when it
         * scrolls or is refreshed. For example r = 37 gives 37 % 5 = 2, the third drawable.
         */
        override fun convert2(helper: BaseViewHolder, item: MallGoodsConfigBean?) {
            (helper.getView(R.id.iv) as ImageView).loadUrl(item?.video?.cover?.small_url)
            val r = random.nextInt(100)
            helper.setBackgroundRes(R.id.item, bgs[r % bgs.size]);

        }

        /**
         * bgs and random are created here because convert2 needs both and they have no initial
         * values at their declarations.
         */
        init {
            bgs= intArrayOf(R.drawable.shape_ring_bg1, R.drawable.shape_ring_bg2, R.drawable.shape_ring_bg3, R.drawable.shape_ring_bg4, R.drawable.shape_ring_bg5);

            random=Random();
        }
    }

}
