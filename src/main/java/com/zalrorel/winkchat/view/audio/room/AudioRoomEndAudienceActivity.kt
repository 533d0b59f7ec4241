/*
 * Shows an audience member the screen for an ended audio room: a two-column grid of recommended
 * rooms under a header card for one user, with a follow button. The companion's start opens it at
 * most once until onFinish clears the shared flag. On create, a main-scope coroutine runs two
 * requests at once, one for recommended rooms and one for the full profile of the userId extra.
 * The loading dialog closes when that coroutine finishes, however it ends. A failed room list is
 * reported and does not stop the header from filling.
 */
package com.zalrorel.winkchat.view.audio.room

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.FollowBean
import com.zalrorel.winkchat.model.beans.RoomListItem
import com.zalrorel.winkchat.model.http.INetDSL
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.private_start
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.utils.StatusBarUtil
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.addAllNotNull
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.setModeColor
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.upload
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.follow.FollowUtil
import kotlinx.android.synthetic.main.activity_audio_room_end.*
import kotlinx.coroutines.async
import kotlinx.coroutines.job
import retrofit2.awaitResponse

/**
 * 直播结束，观察者界面
 */
class AudioRoomEndAudienceActivity : BaseActivity() {
    companion object {
        /**
         * Shared by all instances: start sets it and only onFinish clears it, so until then every
         * later start call returns at once.
         */
        private var isShowed = false
        fun start(context: Context, roomId: Int, userId: String) {
            if (isShowed) return
            isShowed = true
            val intent = Intent(context, AudioRoomEndAudienceActivity::class.java)
            intent.putExtra("roomId", roomId)
            intent.putExtra("userId", userId)
            // NEW_TASK lets start be called from a context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_audio_room_end
    }
    override fun isUseDefaultTheme(): Boolean {
        return false
    }

    override fun monCreate(savedInstanceState: Bundle?) {
        StatusBarUtil.mergeStatus(this)
        super.monCreate(savedInstanceState)
        // If AppManager counts more than one instance of this class, this one finishes; finish
        // does not return, so the setup below still runs for it.
        if (AppManager.getAppManager().findActivityByNumber(AudioRoomEndAudienceActivity::class.java) > 1) {
            finish()
        }
        ivBack.setModeColor(Color.parseColor("#ffffff"))
        // Pull-to-refresh is turned off; the list is loaded only once, below.
        rv.refreshLayout.isEnabled = false
        val listData = mutableListOf<RoomListItem>()
        val headView = View.inflate(this, R.layout.head_audience, null)
        // listData is the list the adapter reads, so adding to it and then calling
        // notifyDataSetChanged fills the grid. headView stays local so the profile step can fill
        // it later.
        val ltAdapter = AudioRoomEndAudienceAdapter(this, listData).addHeadView(headView)
        rv.adapter = ltAdapter
        rv.spanCount = 2
        showLoading()
        main {
            // Runs when this coroutine's job ends: on normal end, on the early return at the
            // profile step, or on an exception.
            coroutineContext.job.invokeOnCompletion { dismissLoading() }
            // Both async blocks start at once. runCatching holds a room-list failure until
            // getOrThrow rethrows it inside the try below; the request asks for offset 0 and 4
            // items.
            val listRes = async { runCatching { iPost.getDiscoverRecommendRoom(0, 4).checkAndGet() } }
            // body() gives null when Retrofit's response was not successful. That null leads to
            // the early return below.
            val audienceRes =
                async { iPost.getUserFull(intent.getStringExtra("userId")).awaitResponse().body() }
            try {
                val list = listRes.await().getOrThrow()
                listData.addAllNotNull(list)
                ltAdapter.notifyDataSetChanged()
            } catch (e: Exception) {
                e.upload()
            }
            try {
                // return@main ends the whole coroutine, so on a null profile the header keeps its
                // layout defaults and no click listener is set.
                val audience = audienceRes.await() ?: return@main
                headView.findViewById<TextView>(R.id.tvName).text = audience.result.name
                headView.findViewById<ImageView>(R.id.ivHead)
                    .loadUrlNew(audience.result.photo?.big_url, false, "true")
                headView.findViewById<TextView>(R.id.tvFollow).apply {
                    FollowUtil.viewState7(this, audience.result.follow_state)
                }
                headView.findViewById<TextView>(R.id.tvFollow)
                    .setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                        override fun onPreventClick(v: View?) {
                            if (v == null) {
                                uploadNullPointerException()
                            }
                            // Only a LOGINED state goes on; for other states the call itself
                            // handles any dialog.
                            if (UserManager.getInstance()
                                    .judgeLoginAndShowDialog(this@AudioRoomEndAudienceActivity).first == UserManager.LoginState.LOGINED
                            ) {
                                headView.findViewById<TextView>(R.id.tvFollow).let {
                                    // The button's current text picks the action. If it reads
                                    // IM_Attention, the user is followed through
                                    // FollowUtil.follow, and its callback redraws the button from
                                    // the new state; any other text leads to unfollow.
                                    if (it.text == toText(R.string.IM_Attention)) {
                                        FollowUtil.follow(
                                            this@AudioRoomEndAudienceActivity,
                                            audience.result.id
                                        ) { state ->
                                            FollowUtil.viewState7(
                                                headView.findViewById<TextView>(R.id.tvFollow),
                                                state
                                            )
                                        }
                                    } else {
                                        // Unfollow path: iPost.follow is called with 1 as its
                                        // second argument. On success it shows a toast and redraws
                                        // the button from the returned follow_state. private_start
                                        // runs the request with this activity passed in.
                                        INetDSL<FollowBean>().run {
                                            function =
                                                iPost.follow(
                                                    audience.result.id,
                                                    1
                                                )
                                            success {
                                                showToast(R.string.Chat_UnfollowSuccess)
                                                headView.findViewById<TextView>(R.id.tvFollow).apply {
                                                    FollowUtil.viewState7(
                                                        this,
                                                        it.follow_state
                                                    )
                                                }
                                            }
                                            private_start(
                                                this,
                                                this@AudioRoomEndAudienceActivity
                                            )
                                        }

                                    }
                                }
                            }
                        }
                    })

            } catch (e: Exception) {
                e.upload()
            }
        }
    }

    override fun onFinish() {
        // Cleared here so that start can open this screen again after it closes.
        isShowed = false
        super.onFinish()
    }
}
