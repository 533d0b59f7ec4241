/*
 * Shows a feed post's media full screen: a ViewPager of photos, or one video fragment, under the
 * author's header and a collapsible text block, with like, comment, share and follow controls. The
 * Feed arrives as a Serializable extra (see jump) and is kept in bean, which refreshFeed replaces
 * when the login state turns LOGINED. Touch events from the pager or the video container pass
 * through handlerTouchEvent, which shares finishAnimatored, vpX and vpY across one gesture to
 * either drag the page down to close or hand the gesture to the pager. Locked photos are drawn
 * blurred, and tapping one leads through unlock or startUnlock; a VIP purchase returns through
 * onResponse, which rebinds the pager. The companion's static position and viewGroup connect this
 * screen to the list that opened it, for the delete notification and the shared-element transition
 * names.
 */
package com.zalrorel.winkchat.module.nearby.item

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.FeedStateBusBean
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.Media
import com.zalrorel.winkchat.model.beans.RCallback
import com.zalrorel.winkchat.model.beans.UserInfoBean
import com.zalrorel.winkchat.chatRoom.ShareRoomDialog
import com.zalrorel.winkchat.model.beans.nearby.Feed
import com.zalrorel.winkchat.model.beans.nearby.FeedTextStatusType
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.model.http.startRequest
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.model.http.retrofit.ResponseType
import com.zalrorel.winkchat.module.nearby.apply.DynamicDetailActivity
import com.zalrorel.winkchat.utils.startAnimator
import com.zalrorel.winkchat.utils.DateUtils
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.showBottomPayDialog
import com.zalrorel.winkchat.utils.ScreenUtil
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.minus
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.toDimen
import com.zalrorel.winkchat.utils.extend.toJson
import com.zalrorel.winkchat.utils.extend.show
import com.zalrorel.winkchat.utils.extend.activity
import com.zalrorel.winkchat.utils.extend.click
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.setModeColor
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.alert.MoreDialog
import com.zalrorel.winkchat.view.audio.room.util.RoomUtils
import com.zalrorel.winkchat.view.follow.FollowUtil
import com.zalrorel.winkchat.view.report.ReportActivity
import com.zalrorel.winkchat.view.toast.IToast
import com.zalrorel.winkchat.view.user.VIPDialog
import com.zalrorel.winkchat.view.video.VideoPlayFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.Serializable

import jp.wasabeef.glide.transformations.BlurTransformation
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

import kotlin.LazyThreadSafetyMode

import kotlinx.android.synthetic.main.activity_active_photos.*

class ActivePhotosActivity : BaseActivity(), PostRequest.onCallbackListener, UserManager.LoginStateListener {

    // Zero-based page being shown; read from the "index" extra, updated in onPageSelected and used
    // to restore the page after the adapter is rebound.
    var index = 0
    // Assigned from the "bean" extra at the start of monCreate, before any view is bound, and
    // replaced wholesale by refreshFeed.
    lateinit var bean: Feed
    // Three-state gesture flag: null after ACTION_DOWN until the direction is known, true once the
    // gesture is a downward drag to close, false once it is a normal swipe that the pager should
    // receive.
    var finishAnimatored: Boolean? = null
    // Raw screen coordinates of the last ACTION_DOWN; every later move and release is measured
    // from them.
    var vpX = 0f
    var vpY = 0f
    private var confirmDialog: Dialog? = null
    var dialog: Dialog? = null
    // Set only when a non-VIP user is sent to the VIP dialog from unlock.
    var media: Media? = null
    // Read from extras and passed on in FeedStateBusBean when the post is deleted; jump does not
    // put them, so they stay false when opened that way.
    var isNear = false
    var isAtten = false
    var aspectRatio = 0f

    // Starts as undef; the first pre-draw measurement sets flow (fits in MAX_LINE_COUNT) or
    // collapsed, and tvOpen toggles between collapsed and expanded.
    internal var textStatusType: FeedTextStatusType = FeedTextStatusType.undef
    internal val MAX_LINE_COUNT = 3

    // dp8 is the tap tolerance and the indicator dot size, dp50 the downward distance that closes
    // the page on release.
    val dp8 = toDimen(R.dimen.dp8)
    val dp50 = toDimen(R.dimen.dp50)
    val dp20 = toDimen(R.dimen.dp20)

    // Read only on the main thread by handlerTouchEvent, so no locking is needed; it sets how fast
    // the page shrinks while dragged.
    val displayHeight by lazy(LazyThreadSafetyMode.NONE) { windowManager.defaultDisplay.height }

    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        actionEvent("show_moment_preview",
                "页面名称" minus "动态&邀约图片/视频预览页")
        // Paired with unregisterListener in monDestroy; while registered, a login triggers
        // refreshFeed.
        UserManager.getInstance().registerListener(this)
        index = intent.getIntExtra("index", 0)
        // The cast throws if the extra is missing or is not a Feed.
        bean = intent.getSerializableExtra("bean") as Feed
        isNear = intent.getBooleanExtra("isNear", false)
        isAtten = intent.getBooleanExtra("isAtten", false)
        aspectRatio = intent.getFloatExtra("aspectRatio", 0f)
        ivHead.loadUrl(bean?.user?.photo?.small_url)
        ivHead.click { DynamicItemRouter.nav(this, bean.user) }
        tvName.text = bean.user?.name
        // created_at is in seconds, so it is multiplied by 1000 for milliseconds; the !! throws if
        // it is null.
        tvTime.text = DateUtils.getDateToCurTime(this, bean?.created_at!! * 1000L)
        root.setBackgroundColor(toColor("#000000"))

        // The line count is unknown before layout, so a one-shot pre-draw listener measures the
        // full text and then decides whether to collapse it.
        if (textStatusType == FeedTextStatusType.undef) {
            var listener = object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    // Removed first so the measurement runs once, not on every frame.
                    tvContent?.viewTreeObserver?.removeOnPreDrawListener(this)
                    // Example: 5 measured lines is more than 3, so the text is cut to 3 lines and
                    // tvOpen offers expanding; 3 lines stays flow with tvOpen hidden.
                    if (tvContent?.lineCount!!.toInt() > MAX_LINE_COUNT) {
                        tvContent?.maxLines = MAX_LINE_COUNT

                        tvOpen?.visibility = View.VISIBLE
                        tvOpen?.text = getString(R.string.Dynamic_Expand)

                        textStatusType = FeedTextStatusType.collapsed

                    } else {
                        tvOpen?.visibility = View.GONE

                        textStatusType = FeedTextStatusType.flow
                    }
                    // Returning true lets this frame draw.
                    return true
                }
            }

            tvContent?.viewTreeObserver?.addOnPreDrawListener(listener)
            // Unlimited lines are set before the text so that lineCount reports the full count at
            // pre-draw.
            tvContent?.maxLines = Int.MAX_VALUE
            tvContent?.text = bean.text
        } else {
            // Re-applies a state already known instead of measuring again.
            when (textStatusType) {
                FeedTextStatusType.flow -> {
                    tvOpen.visibility = View.GONE
                }
                FeedTextStatusType.collapsed -> {
                    tvContent.maxLines = MAX_LINE_COUNT
                    tvOpen.visibility = View.VISIBLE
                    tvOpen.text = getString(R.string.Dynamic_Expand)
                }
                FeedTextStatusType.expanded -> {
                    tvContent.maxLines = Int.MAX_VALUE
                    tvOpen.visibility = View.VISIBLE
                    tvOpen.text = getString(R.string.Dynamic_Unexpand)
                }
                else -> {
                }
            }
            tvContent?.text = bean.text
        }

        // A zero like count leaves the label empty rather than showing 0.
        if (bean.likes > 0) {
            tvGood.text = bean?.likes.toString()
        } else {
            tvGood.text = ""
        }
        if (bean.liked) {
            ivGood.setImageResource(R.mipmap.icon_zan_s1)
        }

        // The dot row is hidden; tvIndex shows position and total instead, e.g. index 0 with 4
        // medias gives "1/4".
        layoutHide.show = false
        tvIndex.text = (index + 1).toString() + "/" + bean.medias.nullSize()

        // A video post shows one page: the counter is forced to "1/1" and the player fragment goes
        // into fl instead of the pager.
        if (bean.video != null) {
            fl.show = true
            tvIndex.text = "1/1"
            val fragment = VideoPlayFragment.newInstance(bean.video.url, bean.video.duration * 1000L, bean.video.cover?.small_url)
            // ivTransition holds a still image that monBackPressed swaps in for the closing
            // transition.
            Glide.with(this).load(bean.video.cover?.small_url).into(ivTransition)
            // The touch listeners are installed from the fragment's InitView callback. There, a
            // tap calls fragment.playVideo().
            fragment.initView = InitView {
                vp.setOnTouchListener { _, m ->
                    handlerTouchEvent(m) {
                        fragment.playVideo()
                    }
                    true
                }
                fl.setOnTouchListener { _, m ->
                    handlerTouchEvent(m) {
                        fragment.playVideo()
                    }
                    true
                }
            }
            supportFragmentManager.beginTransaction().add(com.cuechat.voice.group.R.id.fl, fragment).commit()
        } else {
            // getOrNull means an out-of-range index loads null rather than throwing.
            Glide.with(this).load((bean?.medias?.getOrNull(index))?.photo?.small_url).into(ivTransition)
            // handlerTouchEvent sees every event first; the pager's own handling runs only once
            // the gesture is decided as a swipe. The ACTION_DOWN itself is not forwarded, since
            // handlerTouchEvent has just reset the flag to null.
            vp.setOnTouchListener { v, m ->
                handlerTouchEvent(m)
                if (finishAnimatored == false) {
                    v.onTouchEvent(m)
                }
                true
            }
            // One inflated page per media; each page view is also its key object, hence the
            // identity check in isViewFromObject.
            vp.adapter = object : PagerAdapter() {
                override fun isViewFromObject(view: View, item: Any): Boolean {
                    return view == item
                }

                override fun getCount(): Int {
                    return bean.medias.nullSize()
                }

                override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                    container.removeView(`object` as View)
                }

                override fun instantiateItem(container: ViewGroup, position: Int): Any {
                    var view = View.inflate(baseContext, R.layout.item_photoview_ben, null)
                    // The !! throws if medias is null.
                    var video = bean.medias?.get(position)!!
                    reloadImage(view.findViewById<ImageView>(R.id.ivPhoto), video)

                    // A locked photo opens the two-choice unlock dialog on tap, unless the viewer
                    // is its author; the chosen option and the media at the pager's current item
                    // go to unlock.
                    if (bean.medias?.get(position)?.locked == true) {
                        view.findViewById<ImageView>(R.id.ivPhoto).setOnClickListener {
                            if (bean.user_id == UserManager.getInstance().userId) return@setOnClickListener
                            FeedUnlockView.showTwoSelectDialog(this@ActivePhotosActivity) {
                                unlock(it, bean!!.medias.getOrNull(vp.currentItem)!!)
                            }
                        }
                    }
                    container.addView(view)
                    return view
                }
            }
        }

        // One 8dp dot per media, each with an 8dp right margin; setTabIndex marks the current one
        // selected.
        for (i in 0 until bean.medias.nullSize()) {
            layoutHide.addView(View(this).apply {
                layoutParams = LinearLayout.LayoutParams(dp8.toInt(), dp8.toInt()).apply {
                    rightMargin = dp8.toInt()
                }
                background = ShapeAndSelectUtil.createSelect(
                        this@ActivePhotosActivity, this,
                        ShapeAndSelectUtil.createShape(this@ActivePhotosActivity, "#888888"), "#ffffff;0")
            })
        }
        setTabIndex(index)
        // Set after the adapter is attached so the starting page is the requested one.
        vp.currentItem = index
        ivEnum.setModeColor(toColor(R.color.white))

        vp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Keeps ivTransition, index, dots and counter in step with the visible page. On API 21
            // and up, only the child of the shared viewGroup at this position keeps the name
            // "photo", so the return transition targets the matching list image.
            override fun onPageSelected(position: Int) {
                Glide.with(this@ActivePhotosActivity).load(bean.medias[position].photo?.small_url).into(ivTransition)
                index = position
                setTabIndex(index)
                tvIndex.text = "${index + 1}/${bean.medias.nullSize()}"
                if (android.os.Build.VERSION.SDK_INT >= 21) {
                    for (i in 0 until (viewGroup?.childCount ?: 0)) {
                        viewGroup?.getChildAt(i)?.transitionName = if (i == position) "photo" else ""
                    }
                    viewGroup?.postInvalidate()
                }
            }
        })

        // Click listeners make these bars clickable, so taps on them are consumed rather than
        // reaching the views behind.
        rlTop.setOnClickListener {
        }

        clBottom.setOnClickListener {
        }

        tvOpen.click {
            if (textStatusType == FeedTextStatusType.collapsed) {
                tvContent?.maxLines = Int.MAX_VALUE
                tvOpen.text = getString(R.string.Dynamic_Unexpand)
                textStatusType = FeedTextStatusType.expanded
            } else if (textStatusType == FeedTextStatusType.expanded) {
                // Collapsing is posted through ll with zero delay, so it runs on a later main-loop
                // pass; if ll is null nothing changes.
                ll?.postDelayed({
                    tvContent?.maxLines = MAX_LINE_COUNT
                    tvOpen.text = getString(R.string.Dynamic_Expand)
                    textStatusType = FeedTextStatusType.collapsed
                }, 0)
            }
        }

        ivBack.click { finish() }
        ivEnum.click {
            showMore(bean)
        }

        // The ?: applies to userId, so a null user id is compared as an empty string; the author
        // sees no follow button.
        if (bean?.user_id == UserManager.getInstance().userId ?: "") {
            ivAdd.visibility = View.GONE
        } else {
            FollowUtil.viewState1(ivAdd, bean?.user?.follow_state)
        }
        ivAdd.click {
            // The follow state chosen in the dialog is written back into bean so later reads
            // match.
            FollowUtil.showFollowDialog(ivAdd, bean.user_id, then = {
                bean.user?.follow_state = it
            })
        }
        // Icon and count share one listener instance so both behave the same.
        val likeListener = LikeClickListener(this, 1000)
        ivGood.setOnClickListener(likeListener)
        tvGood.setOnClickListener(likeListener)

        val commentListener = object : OnPreventRepeatedClickListener(1000) {
            override fun onPreventClick(v: View?) {
                if (bean != null) {
                    val intent = Intent(this@ActivePhotosActivity, DynamicDetailActivity::class.java)
                    // The detail screen gets the whole feed under "data".
                    intent.putExtra("data", bean as Serializable)
                    startActivity(intent)
                }
            }
        }
        ivComment.setOnClickListener(commentListener)
        tvComment.setOnClickListener(commentListener)
        if (bean.comments > 0) {
            tvComment.text = bean.comments.toString()
        } else {
            tvComment.text = ""
        }

        iv_share.click {
            ShareRoomDialog.showMessageDialog(this, bean.id, bean.user.name, bean.text)
        }
    }

    override fun getLayoutId() = R.layout.activity_active_photos

    override fun isUseDefaultTheme() = false

    override fun monPause() {
        RoomUtils.usedAnim = true
        super.monPause()
        if(isFinishing) return
        // Paused while still shrunk from a drag (scaleY not 1): the screen is closed rather than
        // resumed in that state.
        if (root.scaleY != 1f) {
            finish()
        }
    }

    override fun monResume() {
        super.monResume()
        // Re-fetches the follow state on every resume for other users' posts, so ivAdd reflects
        // changes made on other screens.
        if (bean.user_id != UserManager.getInstance().userId ?: "") {
            startRequest(getIPost().getFollowPeerState(listOf(bean.user_id.toString()).toJson())) {
                // The answer may arrive after the screen started finishing; it is then ignored,
                // and only the first entry is used.
                if (isFinishing) return@startRequest
                if (it.nullSize() > 0) {
                    FollowUtil.viewState1(ivAdd, it[0]?.follow_state)
                }
            }
        }
    }

    // Dragging downwards moves and shrinks the page and closes it past dp50; a short tap calls function
    private fun handlerTouchEvent(m: MotionEvent, function: () -> Unit = {}) {
        when (m.action) {
            MotionEvent.ACTION_MOVE -> {

                // Once a gesture counts as a swipe, the rest of it is left to the pager.
                if (finishAnimatored == false) {
                    return
                }

                // Starts or continues the drag when the finger moves down more than sideways: down
                // at (100,200) and move to (130,300) gives 30 < 100, so the page follows the
                // finger. With a 2000 px display the scale is 1 - 100/2000 = 0.95.
                if (finishAnimatored == true || m.rawY > vpY && Math.abs(vpX - m.rawX) < m.rawY - vpY) {
                    finishAnimatored = true
                    root.translationY = m.rawY - vpY
                    root.translationX = m.rawX - vpX

                    val ff = 1f - Math.abs(m.rawY - vpY) / displayHeight
                    root.scaleX = ff
                    root.scaleY = ff
                } else if (finishAnimatored == null && m.rawY == vpY && Math.abs(vpX - m.rawX) == m.rawY - vpY) {

                } else if (finishAnimatored == null) {
                    // Any other first movement, such as sideways or upward, makes the gesture a
                    // swipe.
                    finishAnimatored = false
                }

                // While dragging, the overlay is hidden and the black background cleared so the
                // screen behind shows.
                if (finishAnimatored == true) {
                    flLayoutRoot.show = false
                    root.setBackgroundColor(toColor(R.color.transparent))
                }
            }
            MotionEvent.ACTION_POINTER_2_DOWN,
            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_UP -> {
                // A release within dp8 on both axes that was not a drag counts as a tap and runs
                // function.
                if (Math.abs(vpX - m.rawX) < dp8 && Math.abs(vpY - m.rawY) < dp8 && finishAnimatored != true) {
                    function()
                } else {
                    // A drag released more than dp50 below its start closes the page; anything
                    // shorter springs back over 100 ms, restoring the overlay and black
                    // background.
                    if (finishAnimatored == true && m.rawY - vpY > dp50) {
                        monBackPressed()
                    } else {
                        root.startAnimator("translationY", 100L, root.translationY, 0f)
                        root.startAnimator("translationX", 100L, root.translationX, 0f)
                        root.startAnimator("scaleX", 100L, root.scaleX, 1f)
                        root.startAnimator("scaleY", 100L, root.scaleY, 1f)
                        flLayoutRoot.show = true
                        root.setBackgroundColor(toColor("#000000"))
                    }
                }
            }
            MotionEvent.ACTION_DOWN -> {
                // Each gesture records its origin and returns to the undecided state.
                vpX = m.rawX
                vpY = m.rawY
                finishAnimatored = null
            }
        }
    }

    companion object {
        var outBean: Feed? = null
        /**
         * Shared static list position for MoreDialog and the delete notice; onDelete posts only
         * when it is 0 or more.
         */
        var position = -1
        /**
         * Static view group holding the list images, used for transition names; cleared in
         * monDestroy so it does not keep the list's views after this screen closes.
         */
        var viewGroup: ViewGroup? = null

        /**
         * @param index 要展示的图片序号
         */
        fun jump(context: Context, feed: Feed, aspectRatio: Float, index: Int = 0) {
            var intent = Intent(context@ context, ActivePhotosActivity::class.java)
            // Only bean, index and aspectRatio are put; isNear and isAtten are not.
            intent.putExtra("bean", feed as Serializable).putExtra("index", index).putExtra("aspectRatio", aspectRatio)
            context.startActivity(intent)
        }
    }

    fun reloadImage(imageView: ImageView, info: Media) {
        // Both requests center-crop with 4dp rounded corners; the second adds a blur for locked
        // media shown to someone other than the author.
        var cornersTransform1 = MultiTransformation(CenterCrop(), RoundedCornersTransformation(ScreenUtil.dip2px(this, 4f), 0, RoundedCornersTransformation.CornerType.ALL))
        var cornersTransform2 = MultiTransformation(CenterCrop()
                , RoundedCornersTransformation(ScreenUtil.dip2px(this, 4f), 0, RoundedCornersTransformation.CornerType.ALL)
                , BlurTransformation(50, 2))
        // The ?: applies to userId, so a null id compares as an empty string; the author always
        // sees the plain image.
        if (bean.user_id != UserManager.getInstance().userId ?: "" && info.locked == true) {
            Glide.with(this)
                    .load(info.photo?.big_url)
                    .error(R.drawable.ic_default_color)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .apply(RequestOptions.bitmapTransform(cornersTransform2))
                    .into(imageView)
        } else {
            Glide.with(this)
                    .load(info.photo?.big_url)
                    .error(R.drawable.ic_default_color)
                    .apply(RequestOptions.bitmapTransform(cornersTransform1))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView)
        }
    }

    private fun setTabIndex(index: Int) {
        if (layoutHide != null) {
            // Relies on layoutHide holding one dot per media, as built in monCreate; only the dot
            // at index is selected.
            for (i in 0 until bean.medias.nullSize()) {
                val childAt = layoutHide!!.getChildAt(i)
                childAt.isSelected = i == index
            }
        }
    }

    override fun monDestroy() {
        UserManager.getInstance().unregisterListener(this)
        super.monDestroy()
        // Cleared after super so the static field does not outlive this screen.
        ActivePhotosActivity.viewGroup = null
    }

    override fun monBackPressed() {
        // The live pager and video are hidden and the still ivTransition shown, carrying "photo"
        // or "video" as its name, so the return transition animates that image.
        vp.show = false
        fl.show = false
        ivTransition.show = true
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            vp.transitionName = ""
            fl.transitionName = ""
            ivTransition!!.transitionName = if (bean.video == null) "photo" else "video"
        }
        super.monBackPressed()
    }

    override fun onResponse(type1: ResponseType.type?, simpleData: String?, callback: RCallback?) {
        dismissLoading()
        // Only the user-info answer requested after a VIP purchase is handled here.
        if (type1 == ResponseType.type.GET_USER_INFO) {
            val bean = callback as UserInfoBean
            if (isFinishing) return
            // Setting the same adapter again makes the pager rebuild its pages, so reloadImage
            // runs again with the updated VIP state; the page is then restored.
            vp.adapter = vp.adapter
            vp.currentItem = index
            var vipDialog: Dialog? = null
            vipDialog = DialogUtil.showCenterDialog(this, R.layout.dialog_vip_opened, InitView {
                // The VIP dialog closes when its root view is tapped.
                it.setOnClickListener { vipDialog?.dismiss() }
            })
        }
    }

    override fun onLoginStateChange(loginState: UserManager.LoginState) {
        if (loginState == UserManager.LoginState.LOGINED) {
            refreshFeed()
        }
    }

    private fun refreshFeed() {
        // Loads on the IO scheduler and handles the result on the main thread.
        val feedGet = getIPost().feedGet(bean.id)
        feedGet.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : NetResult<Feed>(this) {
            override fun onSuccess(result: Feed) {
                this@ActivePhotosActivity.bean = result
                // A video post has no pager pages to update.
                if (this@ActivePhotosActivity.bean.video == null) {
                    vp?.adapter?.notifyDataSetChanged()
                }
                if (this@ActivePhotosActivity.bean!!.liked) {
                    ivGood.setImageResource(R.mipmap.icon_zan_s1)
                }
            }
        })
    }

    internal fun showMore(feed: Feed) {
        val userManager = UserManager.getInstance()
        // A logged-out user gets a toast instead of the dialog; judgeLoginAndShowDialog then
        // rejects any other state that is not LOGINED.
        if (userManager.loginState == UserManager.LoginState.UNLOGIN) {
            IToast.show(this, getString(R.string.Login_NeedLogin))
            return
        }
        if (UserManager.getInstance().judgeLoginAndShowDialog(this).first != UserManager.LoginState.LOGINED) return

        MoreDialog(activity as BaseActivity, feed, position, MoreDialog.State.other, object : MoreDialog.MoreListener {
            override fun onReportClick() {
                showReportDialog("feed", feed.user_id, feed.id)
            }

            override fun onUnLike(positio: Int?) {

            }

            override fun onDelete(positio: Int?) {
                // With a list position known, the screen closes and a FeedStateBusBean with that
                // position, feed id and isAtten is posted for other screens to react.
                if (ActivePhotosActivity.position >= 0) {
                    finish()
                    RxBus2.getInstance().post(FeedStateBusBean(ActivePhotosActivity.position, isNear, true).apply { feedId = feed.id }.setisAtten(isAtten))
                }

            }
        })
    }

    fun showReportDialog(s: String, curUserId: String, mid: Long) {
        startActivity(ReportActivity.Builder().setAccount(curUserId).setScene(s).setSceneId(mid).build(this))
    }

    // i is the option chosen in the two-choice dialog: 0 takes the VIP path, any other value the
    // coin path.
    internal fun unlock(i: Int, media: Media) {
        if (UserManager.getInstance().judgeLoginAndShowDialog(this).first != UserManager.LoginState.LOGINED) return

        if (i == 0) {
            // A VIP user unlocks directly; a non-VIP user is sent to the VIP dialog, with a scene
            // code picked by media type.
            if (UserManager.getInstance().userInfo.vip) {
                getIPost().unlock(media.id, false, 2).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(UnlockResult(this, media, this))
            } else {
                this.media = media
                VIPDialog.show(this, when {
                    media.type == 1 -> 26
                    else -> 25
                }) {
                    if (it) {
                        // After a purchase, loading is shown and user info requested; onResponse
                        // answers and rebinds the pager.
                        showLoading(this); UserManager.getInstance().refreshUserInfo(); PostRequest.getUserInfo("", this)
                    }
                }
            }
        } else {
            // Fewer coins than the configured coin1 opens the payment dialog instead of unlocking.
            if (UserManager.getInstance().userInfo.coin.toInt() < Config.getConfig().result.media.coin1) {
                showBottomPayDialog(this, 26)
            } else {
                startUnlock(25, media)
            }
        }
    }

    private fun startUnlock(scene: Int, media: Media) {
        // The last argument is 2 for scene 27 and 1 otherwise, so the call from unlock with 25
        // passes 1.
        getIPost().unlock(media.id, true, if (scene == 27) 2 else 1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(StartUnlockResult(this, media, this))
    }
}
