/*
 * Hosts a MeetFragment and, for a logged-in user, shows a label and up to three avatars of recent
 * likers above it. getLikeMeUsers fetches these users on create, and again whenever the login
 * listener fires while logged in. It stores the result in list and shows or hides the label and
 * avatars together through setRightTopIsShow. A red dot appears when the cached "new" like count
 * is positive and is hidden once the likers screen is opened. Tapping the label or the avatars
 * sends VIP users to WhoLikeMeActivity and other users to WhoLikeMeWithNotVIPActivity. The
 * listener registered in monCreate is removed in onFinish.
 */
package com.zalrorel.winkchat.view

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.google.gson.reflect.TypeToken
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.RecentLikers
import com.zalrorel.winkchat.model.http.IPost
import com.zalrorel.winkchat.model.http.startRequest
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.jumpForResult2
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class MeetActivity: BaseActivity() {
    /**
     * Holds the users from the last non-empty fetch and stays null until one succeeds; a later
     * empty response does not clear it.
     */
    var list: ArrayList<RecentLikers.User>? = null

    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        findViewById<TextView>(R.id.tvTitle)
            .setText(R.string.Dynamic_GuessLove.toText())
        val meetFragment = MeetFragment()
        val trans = supportFragmentManager.beginTransaction()
        trans.add(R.id.fl, meetFragment).commit()
        // commit() only schedules the transaction, so onPage2 is called 16 ms later rather than
        // right after adding the fragment.
        HandlerPool.postDelayed(16) {
            meetFragment.onPage2()
        }
        findViewById<View>(R.id.title).background = null
        // Cached unread-like counters, keyed by category
        val countMap: Map<String, Int>? = CacheManager.get(
            "unread_likes",
            TypeToken.getParameterized(Map::class.java, String::class.java, Integer::class.java).type
        ) as Map<String, Int>?
        if ((countMap?.get("new") ?: 0) > 0) {
            // A missing cache entry or a missing "new" key counts as 0, so the dot shows only for
            // a positive count.
            findViewById<ImageView>(R.id.ivRed).setShow(true)
        }
        if (UserManager.getInstance().isLogin()) {
            getLikeMeUsers()
        }
        // Registered whether or not the user is logged in, so a login that happens later still
        // triggers the fetch.
        UserManager.getInstance().registerListener(listener)
        // Shared by the "who likes me" label and the avatar stack
        val clickListener: View.OnClickListener = object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                val userInfo = UserManager.getInstance().getUserInfo()
                // VIP status is read at click time, not fetch time; a null user info counts as
                // non-VIP.
                if (userInfo?.vip == true) {
                    findViewById<ImageView>(R.id.ivRed).setShow(false)
                    val intent = Intent(this@MeetActivity, WhoLikeMeActivity::class.java)
                    startActivity(intent)
                } else {
                    val intent = Intent(this@MeetActivity, WhoLikeMeWithNotVIPActivity::class.java)
                    // Without a successful fetch the non-VIP screen gets no "list" extra at all.
                    if (list != null) intent.putParcelableArrayListExtra("list", list)
                    // On this path the dot is hidden in the result callback, while the VIP path
                    // hides it before launching.
                    this@MeetActivity.jumpForResult2(intent, true) {
                        findViewById<ImageView>(R.id.ivRed).setShow(false)
                    }
                }
            }
        }
        findViewById<TextView>(R.id.tvLikeMe).setOnClickListener(clickListener)
        findViewById<FrameLayout>(R.id.flImages).setOnClickListener(clickListener)
    }

    override fun onFinish() {
        super.onFinish()
        // Undoes the registration made in monCreate.
        UserManager.getInstance().unregisterListener(listener)
    }

    /**
     * Any response with at least one user stores the users and shows the label and avatars. An
     * empty response or a request error hides them. Avatars are loaded blurred unless the current
     * user is VIP.
     */
    private fun getLikeMeUsers() {
        IPost.latelyLikeMe().startRequest(this, {
            val users = it?.users
            if (users.nullSize() > 0) {
                val vip = UserManager.getInstance().getUserInfo()?.vip == true
                list = users
                setRightTopIsShow(true)
                // The dot's background is set on each non-empty fetch, but whether it is visible
                // is still decided by the cached count and the click handlers.
                findViewById<ImageView>(R.id.ivRed).background =
                    ShapeAndSelectUtil.createShape(this, "#FB525B")
                // The count decides how many of iv1 to iv3 are filled. For example, 2 users fill
                // iv1 and iv2 and hide iv3, while 5 users fall through to else and only the first
                // three are shown.
                when (users.nullSize()) {
                    1 -> {
                        findViewById<ImageView>(R.id.iv1).loadUrlNew(
                            users!![0]?.photo?.small_url,
                            false,
                            "true",
                            isBlur = !vip
                        )
                        findViewById<ImageView>(R.id.iv1).background =
                            ShapeAndSelectUtil.createShape(this, "#ffffff")
                        findViewById<ImageView>(R.id.iv2).setShow(false)
                        findViewById<ImageView>(R.id.iv3).setShow(false)
                    }

                    2 -> {
                        findViewById<ImageView>(R.id.iv1).loadUrlNew(
                            users!![0]?.photo?.small_url,
                            false,
                            "true",
                            isBlur = !vip
                        )
                        findViewById<ImageView>(R.id.iv1).background =
                            ShapeAndSelectUtil.createShape(this, "#ffffff")
                        findViewById<ImageView>(R.id.iv2).loadUrlNew(
                            users[1]?.photo?.small_url,
                            false,
                            "true",
                            isBlur = !vip
                        )
                        findViewById<ImageView>(R.id.iv2).background =
                            ShapeAndSelectUtil.createShape(this, "#ffffff")

                        findViewById<ImageView>(R.id.iv3).setShow(false)
                    }

                    else -> {
                        findViewById<ImageView>(R.id.iv1).loadUrlNew(
                            users!![0]?.photo?.small_url,
                            false,
                            "true",
                            isBlur = !vip
                        )
                        findViewById<ImageView>(R.id.iv1).background =
                            ShapeAndSelectUtil.createShape(this, "#ffffff")
                        findViewById<ImageView>(R.id.iv2).loadUrlNew(
                            users[1]?.photo?.small_url,
                            false,
                            "true",
                            isBlur = !vip
                        )
                        findViewById<ImageView>(R.id.iv2).background =
                            ShapeAndSelectUtil.createShape(this, "#ffffff")
                        findViewById<ImageView>(R.id.iv3).loadUrlNew(
                            users[2]?.photo?.small_url,
                            false,
                            "true",
                            isBlur = !vip
                        )
                        findViewById<ImageView>(R.id.iv3).background =
                            ShapeAndSelectUtil.createShape(this, "#ffffff")
                    }
                }
            } else {
                setRightTopIsShow(false)
            }
        }).error { _, _ ->
            setRightTopIsShow(false)
            false
        }
    }

    /**
     * The avatar frame and the label are always shown or hidden as a pair.
     */
    private fun setRightTopIsShow(isShow: Boolean) {
        findViewById<FrameLayout>(R.id.flImages).setShow(isShow)
        findViewById<TextView>(R.id.tvLikeMe).setShow(isShow)
    }

    override fun getLayoutId(): Int = R.layout.activity_meet

    /**
     * Refetches on every login state change that leaves the user logged in; on logout nothing is
     * cleared, so the last avatars remain.
     */
    val listener = object : UserManager.LoginStateListener {
        override fun onLoginStateChange(state: UserManager.LoginState?) {
            if (UserManager.getInstance().isLogin()) {
                getLikeMeUsers()
            }
        }
    }
}
