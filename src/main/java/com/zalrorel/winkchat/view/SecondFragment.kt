package com.zalrorel.winkchat.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.TypedValue
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.gson.reflect.TypeToken
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.RecentLikers
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.startRequest
import com.zalrorel.winkchat.utils.LanguageManager
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.StatusBarUtil
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.minus
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.isShow
import com.zalrorel.winkchat.utils.extend.jumpForResult2
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.fragment.NewBaseFragment
import com.zalrorel.winkchat.view.user.VIPDialog
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_second.*

class SecondFragment :NewBaseFragment(),UserManager.LoginStateListener{


    private var meetFragment: MeetFragment? = null
    override fun initView(rootView: View) {
        tvTitle.layoutParams = (tvTitle.layoutParams as ConstraintLayout.LayoutParams).apply {

                // Pushes the title below the status bar, with a 10dp gap.
                topMargin = (10.dp() + StatusBarUtil.getStatusBarHeight()).toInt()

        }
        if (LanguageManager.isIndonesia()){
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18f)
        }

        meetFragment = MeetFragment()
        childFragmentManager.beginTransaction().add(com.cuechat.voice.group.R.id.fl,meetFragment!!).commit()
        // Gson needs the full generic type here. The map values are boxed Integer, hence
        // javaObjectType.
        val mapType = TypeToken.getParameterized(MutableMap::class.java,String::class.java,Int::class.javaObjectType).type
        val map = CacheManager.get<Map<String,Int>?>("unread_likes",mapType)
        // A missing cache entry or a missing "new" key counts as 0 and leaves the red dot hidden.
        val likeNum = map?.get("new") ?:0
        if (likeNum>0){
            ivRed.isShow = true
        }
        // Taps within 500 ms of the last are ignored, so a double tap opens only one screen.
        val likeClick = object :OnPreventRepeatedClickListener(500){
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                context?.actionEvent("click_like_me", "点击对象所在页面" - "猜你喜欢")
                context?.actionEvent("show_likes_me", "页面名称" - "谁喜欢我")

                // VIP users go straight to the full list and the dot clears at once. For others it
                // clears only when the result comes back.
                if (UserManager.getInstance().userInfo?.vip == true){
                    ivRed.isShow = false
                    val context: Context = activity!!
                    context.startActivity(Intent(context,WhoLikeMeActivity::class.java))
                }else{
                    // Falls back from the activity to the fragment context and then the
                    // application. A non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
                    // startActivity throws.
                    var context: Context = activity ?: this@SecondFragment.context ?: SampleApplicationLike.getApp()
                    var intent = Intent(context,WhoLikeMeWithNotVIPActivity::class.java)
                    if (context !is Activity){
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    // The list stays null until setImagesData has delivered a result, so the extra
                    // is only sometimes present.
                    if (list != null) {
                        intent.putParcelableArrayListExtra("list",list)
                    }
                    jumpForResult2<SecondFragment>(intent, true) {
                        ivRed.isShow = false
                    }
                }
            }

        }

        tvLikeMe.setOnClickListener(likeClick)
        flImages.setOnClickListener(likeClick)
        UserManager.getInstance().registerListener(this)
        // Every VIPDialog event re-fetches the likers, so the blur follows the current vip flag.
        RxBus2.getInstance().toObservable(VIPDialog::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {
                        // Registers the subscription with the fragment through add.
                        add(d)
                    }

                    override fun onNext(t: Any) {
                        try {
                            val dialog = t as VIPDialog
                            setImagesData { list ->
                                this@SecondFragment.list = list
                            }
                        } catch (th: Throwable) {
                            // Failures while handling an event are reported to the crash reporter
                            // instead of propagating.
                            onError(th)
                        }
                    }

                    override fun onError(e: Throwable) {
                        CrashReport.postCatchedException(e)
                    }

                    override fun onComplete() {

                    }
                })
        if (UserManager.getInstance().loginState == UserManager.LoginState.LOGINED){
            setImagesData { list ->
                this.list = list
            }
        }
        context?.actionEvent("show_find", "页面名称" - "发现")
    }
    var list:ArrayList<RecentLikers.User>?=null
    fun setImagesData(listener :(ArrayList<RecentLikers.User>?)->Unit){
        // When logged out the block is hidden and listener is not called, so list keeps its
        // previous value.
        if (!UserManager.getInstance().isLogin){
            setRightTopIsShow(false)
            return
        }
        iPost.latelyLikeMe().startRequest(this,{r:RecentLikers?->
            ivRed.isShow = (r?.unread ?: 0) >0
            if (r?.users?.nullSize()?:0>0){
                val userInfo = UserManager.getInstance().userInfo
                val isVIP = userInfo?.vip ?: false
                val list = r?.users
                listener(list)
                setRightTopIsShow(true)
                ivRed.background = ShapeAndSelectUtil.createShape(context!!,"#FB525B")
                // Only non-empty lists reach here. A size of 1 or 2 shows that many avatars; any
                // other size shows the first three.
                when(list!!.nullSize()){
                    2->{
                        iv1.isShow = true
                        iv2.isShow = true
                        iv3.isShow = false

                        // Avatars are blurred unless the user is VIP, as read at response time.
                        iv1.loadUrlNew(list[0]?.photo?.small_url, canUse = "true",isBlur = !isVIP)
                        iv1.background = ShapeAndSelectUtil.createShape(context!!,"#ffffff")
                        iv2.loadUrlNew(list[1]?.photo?.small_url, canUse = "true",isBlur = !isVIP)
                        iv2.background = ShapeAndSelectUtil.createShape(context!!,"#ffffff")
                    }
                    1->{
                        iv1.isShow = true
                        iv2.isShow = false
                        iv3.isShow = false

                        iv1.loadUrlNew(list[0]?.photo?.small_url, canUse = "true",isBlur = !isVIP)
                        iv1.background = ShapeAndSelectUtil.createShape(context!!,"#ffffff")
                    }
                    else->{
                        iv1.isShow = true
                        iv2.isShow = true
                        iv3.isShow = true

                        iv1.loadUrlNew(list[0]?.photo?.small_url, canUse = "true",isBlur = !isVIP)
                        iv1.background = ShapeAndSelectUtil.createShape(context!!,"#ffffff")
                        iv2.loadUrlNew(list[1]?.photo?.small_url, canUse = "true",isBlur = !isVIP)
                        iv2.background = ShapeAndSelectUtil.createShape(context!!,"#ffffff")
                        iv3.loadUrlNew(list[2]?.photo?.small_url, canUse = "true",isBlur = !isVIP)
                        iv3.background = ShapeAndSelectUtil.createShape(context!!,"#ffffff")
                    }
                }
            }else{
                setRightTopIsShow(false)
            }

        }).error{
                code, t->
            setRightTopIsShow(false)
            false
        }

    }
    private fun setRightTopIsShow(isShow:Boolean){
        flImages.isShow = isShow
        tvLikeMe.isShow = isShow
    }

    override fun monDestroyView() {
        // Pairs with registerListener in initView, so a destroyed view gets no login callbacks.
        UserManager.getInstance().unregisterListener(this)
        super.monDestroyView()
    }

    override fun onLoginStateChange(loginState: UserManager.LoginState?) {
        // Both login and logout clear and reload the meet list and the likers. Other states are
        // ignored.
        if (loginState == UserManager.LoginState.LOGINED || loginState == UserManager.LoginState.UNLOGIN) {
            meetFragment?.meetList?.clear()
            meetFragment?.getMeetUsers()
            setImagesData { list ->
                this.list = list
            }
        }
    }
    override fun getLayoutId(): Int =R.layout.fragment_second

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
