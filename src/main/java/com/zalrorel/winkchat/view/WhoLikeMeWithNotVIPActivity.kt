/*
 * Shows a user without VIP who has liked them: a title, a greeting with the user's name, a
 * highlighted like count and up to three circular liker avatars. initData first runs with the
 * likers passed in the intent under "list" and no server data. It runs again from the latelyLikeMe
 * request callback with the server's users and counts, unless the activity is already finishing.
 * The open-VIP button shows VIPDialog. When the dialog reports true, the activity opens
 * WhoLikeMeActivity, returns RESULT_OK to its caller and closes.
 */
package com.zalrorel.winkchat.view

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.RecentLikers
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.model.http.startRequest
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.toColorSpan
import com.zalrorel.winkchat.utils.extend.toSizeSpan
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.view.user.VIPDialog
import kotlinx.android.synthetic.main.activity_who_like_me_with_not_vip.*
import kotlin.text.indexOf
import kotlin.ranges.IntRange

class WhoLikeMeWithNotVIPActivity : BaseActivity() {
    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        tvTitle.text = toText(R.string.UserInfo_WhoLike)
        tvName.text = "Hello," + (UserManager.getInstance()?.userInfo?.name ?: "")
        tvOpenVip.background=ShapeAndSelectUtil.createShape(this,"#FF7086-20.5")
        // The listener takes 500 as its argument, which is meant to keep fast repeated taps from
        // opening several dialogs.
        tvOpenVip.setOnClickListener(object :OnPreventRepeatedClickListener(500){
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                VIPDialog.show(this@WhoLikeMeWithNotVIPActivity,30){
                    if (it){
                        startActivity(Intent(this@WhoLikeMeWithNotVIPActivity, WhoLikeMeActivity::class.java))
                        // RESULT_OK is set before finish so the caller knows VIP was obtained and
                        // the full list was opened.
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }
            }
        })
        val list = intent.getParcelableArrayListExtra<RecentLikers.User>("list")
        getIPost().latelyLikeMe().startRequest(this){
            if (!isFinishing)
                initData(it?.users,it)
        }
        initData(list,null)
    }

    /**
     * When likeMeData is non-null, its unread and total counts fill both texts; otherwise only the
     * first text is filled, using the size of list. The avatar block always works from list.
     */
    private fun initData(list: List<RecentLikers.User>?, likeMeData: RecentLikers?) {
        val keyword = getString(R.string.UserInfo_RepeatCount)
        val keyword2 = getString(R.string.UserInfo_SomeBodyLikeYou)
        // The span ranges assume the number lands where "%s" sits in the raw template. For
        // example, "%s" at index 9 with unread 12 gives 9..11 for the colour and 1.3x size spans.
        val index: Int = keyword.indexOf("%s")
        likeMeData?.let {
            // The tvLeft view is shown only when the server reports a nonzero unread count.
            tvLeft.setShow(it.unread != 0)
            tvLike.text =
                String.format(keyword,likeMeData?.unread)
                    .toColorSpan(IntRange(index,index+ likeMeData?.unread.toString().length),Color.parseColor("#FF7086"))
                    .toSizeSpan(IntRange(index,index+ likeMeData?.unread.toString().length),1.3f)
            val index2: Int =keyword2.indexOf("%d")
            // The second argument picks the Female string when the user's gender is 1 and the Male
            // string for any other value, including null.
            tvLike2.text =
                        getString(R.string.UserInfo_SomeBodyLikeYou,
                            it.total,
                            getString((if (UserManager.getInstance()?.userInfo?.gender==1) R.string.UserInfo_Female else R.string.UserInfo_Male)))
                    .toColorSpan(IntRange(index2,index2+ likeMeData?.total.toString().length),Color.parseColor("#FF7086"))
                    .toSizeSpan(IntRange(index2,index2+ likeMeData?.total.toString().length),1.3f)
        }?:also {
            // No server data yet: count the likers passed in with the intent
            if (list.nullSize() == 0){
                // The tvLeft view is hidden only when there are no likers; otherwise its
                // visibility is left as it was.
                tvLeft.setShow(false)
            }
            tvLike.text =
                String.format(keyword,list.nullSize())
                    .toColorSpan(IntRange(index,index+list.nullSize().toString().length),Color.parseColor("#FF7086"))
                    .toSizeSpan(IntRange(index,index+list.nullSize().toString().length),1.3f)
        }
        // Visibility follows the server's unread count only. On the pass with intent data alone,
        // likeMeData is null, so the text is set but stays INVISIBLE, which keeps its layout
        // space.
        if ((likeMeData?.unread?:0) == 0){
            tvLike.visibility = View.INVISIBLE
        }else{
            tvLike.visibility = View.VISIBLE
        }
        // Show up to three liker avatars
        if (list.nullSize()>0){
            // Counts of three or more fall to the else branch, which shows only the first three
            // likers.
            when(list.nullSize()){
                1 -> {
                    iv1.loadUrlNew(list?.get(0)?.photo?.small_url, tag = "true", isCircle = true)
                    // A white shape is set as the avatar background behind the circular image.
                    iv1.background=ShapeAndSelectUtil.createShape(this,"#ffffff")
                    iv2.setShow(false)
                    iv3.setShow(false)
                }
                2 -> {
                    iv2.setShow(true)
                    iv1.loadUrlNew(list?.get(0)?.photo?.small_url, tag = "true", isCircle = true)
                    iv1.background=ShapeAndSelectUtil.createShape(this,"#ffffff")
                    iv2.loadUrlNew(list?.get(1)?.photo?.small_url, tag = "true", isCircle = true)
                    iv2.background=ShapeAndSelectUtil.createShape(this,"#ffffff")
                    // With two likers the third slot is hidden, so a third avatar from an earlier
                    // pass does not stay on screen.
                    iv3.setShow(false)                }
                else ->{
                    iv1.loadUrlNew(list?.get(0)?.photo?.small_url, tag = "true", isCircle = true)
                    iv1.background=ShapeAndSelectUtil.createShape(this,"#ffffff")
                    iv2.loadUrlNew(list?.get(1)?.photo?.small_url, tag = "true", isCircle = true)
                    iv2.background=ShapeAndSelectUtil.createShape(this,"#ffffff")
                    // Both slots are shown again here because an earlier pass with fewer likers
                    // may have hidden them.
                    iv2.setShow(true)
                    iv3.setShow(true)
                    iv3.loadUrlNew(list?.get(2)?.photo?.small_url, tag = "true", isCircle = true)
                    iv3.background=ShapeAndSelectUtil.createShape(this,"#ffffff")
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        // This layout supplies the views used above, such as tvTitle, tvLike and iv1.
        return R.layout.activity_who_like_me_with_not_vip
    }
}
