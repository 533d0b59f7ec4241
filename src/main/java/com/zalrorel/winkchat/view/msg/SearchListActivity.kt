/*
 * Search screen that filters the user's friends locally as text is typed and looks up a single
 * account on the server on demand. On create it loads allFriendsList from the cache or the
 * network, then the input listener debounces typing by one second before filtering matches into
 * targetFriends. The adapter is built with targetFriends and showMaxBean; showMaxBean's flag is
 * set by the "show all" tap and cleared on every text change, and its text follows the query.
 * Pressing enter runs both the server lookup and the local filter.
 */
package com.zalrorel.winkchat.view.msg

import android.os.Bundle
import android.os.Handler

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.model.beans.FriendsInfo
import com.zalrorel.winkchat.model.beans.SelectBean
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.utils.DateUtils
import com.zalrorel.winkchat.utils.KeyBoardUtil
import com.zalrorel.winkchat.utils.SPUtil
import com.zalrorel.winkchat.utils.StatusBarUtil
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.minus
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.asArrayList
import com.zalrorel.winkchat.utils.extend.click
import com.zalrorel.winkchat.utils.extend.enter
import com.zalrorel.winkchat.utils.extend.isEmpty
import com.zalrorel.winkchat.utils.extend.post
import com.zalrorel.winkchat.utils.extend.setOrientationAdapter
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.value
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.adapter.SearchListAdapter
import com.zalrorel.winkchat.view.user.UserInfoActivity

import kotlinx.android.synthetic.main.search_user_dialog.*

import retrofit2.awaitResponse

class SearchListActivity : BaseActivity() {
    private val FRIENDS_KEY = "friendsList"

    var targetFriends = arrayListOf<FriendsInfo>()
    private var allFriendsList = arrayListOf<FriendsInfo>()
    val showMaxBean = SelectBean(false, "")
    /**
     * getFriendsData clears and refills targetFriends in place and never reassigns it, so the list
     * passed here stays the one being filled.
     */
    val searchListAdapter = SearchListAdapter(targetFriends, this, showMaxBean)
    /**
     * Built during construction with no looper argument, so it uses the creating thread's looper;
     * it only carries the typing debounce and is emptied in monDestroy.
     */
    val handler = Handler()
    override fun isUseDefaultTheme() = false
    override fun getLayoutId(): Int {
        return R.layout.search_user_dialog
    }



    override fun monCreate(savedInstanceState: Bundle?) {
        StatusBarUtil.darkMode(this, true)
        super.monCreate(savedInstanceState)
        initView()
        post(100) {
            KeyBoardUtil.ShowKeyboard(search_input_text)
        }
        getFriendsMessage()

    }


    //缓存未过期时读取本地好友数据，否则重新请求
    private fun getFriendsMessage() {
        val time = SPUtil.readLong(this, "searchFriends", "time", 0L)
        // The cache is used only when a time was stored (nonzero) and element 0 of getDisTime is
        // at most 0; if the cached array is missing, the list falls back to empty.
        if (time != 0L && DateUtils.getDisTime(time, System.currentTimeMillis())[0] <= 0) {
            allFriendsList = (CacheManager.getArray(FRIENDS_KEY, FriendsInfo::class.java)?.asArrayList() ?: arrayListOf())
        } else {
            main {
                // If checkAndGet gives null, allFriendsList stays as it was and nothing is cached;
                // null entries are dropped before caching.
                getIPost().getWtf().checkAndGet()?.run {
                    allFriendsList = filterNotNull().asArrayList()
                    CacheManager.put(FRIENDS_KEY, allFriendsList)
                }
            }
        }
    }


    private fun initView() {
        search_recyclerview.setOrientationAdapter(searchListAdapter)
        search_close_btn.setOnClickListener {
            finish()
        }
        search_server_user.click {
            actionEvent("btn_search_user", "搜索方式" - search_input_text.value)
            findUser()
        }
        ivClear.click {
            search_input_text.value = ""
        }
        llSearchAll.click {
            llSearchAll.setShow(false)
            showMaxBean.isSelect = true
            // Notifies positions 2 through size-1, matching the more-than-two threshold in
            // getFriendsData; with 5 matches it notifies 2, 3 and 4, then a full refresh follows
            // 100 ms later.
            for (i in 2 until targetFriends.size) {
                searchListAdapter.notifyItemInserted(i)
            }
            post(100){
                searchListAdapter.notifyDataSetChanged()
            }
        }
        search_input_text.enter(inputListener = {
            if (it.isEmpty()) {
                targetFriends.clear()
                searchListAdapter.notifyDataSetChanged()
                llRv.setShow(false)
                ivClear.setShow(false)
                llEmpty.setShow(true)
            } else {
                llRv.setShow(true)
                ivClear.setShow(true)
                llEmpty.setShow(false)
                // Each keystroke cancels the pending filter and schedules a new one, so filtering
                // runs once, 1000 ms after the last change, and is skipped if the screen is
                // finishing.
                handler.removeCallbacksAndMessages(null)
                handler.postDelayed(object : Runnable {
                    override fun run() {
                        if (!isFinishing) {
                            getFriendsData()
                        }
                    }
                }, 1000)
            }
            showMaxBean.isSelect = false
            tvName.text = it
            showMaxBean.t = it
        }, enterListener = {
            findUser()
            getFriendsData()
            KeyBoardUtil.HideKeyboard(search_input_text)
        })
    }

    fun findUser() {
        showLoading()
        main {
            try {
                val getUser = getIPost().findUser(search_input_text.value)
                // A null body (for example a non-success response) shows the not-exists toast;
                // exceptions are ignored, and the finally block dismisses loading in every case.
                val body = getUser.awaitResponse().body()
                if (body?.result != null) {
                    startActivity(
                        UserInfoActivity.Builder()
                            .setAccount(body.result.id).build(this@SearchListActivity)
                    )
                    // Closes the search once the profile screen is opened.
                    finish()
                } else {
                    R.string.Error_UserNotExists.showToast()
                }
            } catch (e: Exception) {
                //请求异常时不做处理
            } finally {
                dismissLoading()
            }
        }
    }

    fun getFriendsData() {
        targetFriends.clear()
        // Matches when the friend's number as text or the name contains the query,
        // case-sensitively; a null name is no match. Query "12" matches number 3120. Via enter, an
        // empty query matches every friend.
        allFriendsList.filter {
            (it.no.toString().contains(search_input_text.value) || it.name?.contains(
                search_input_text.value
            ) ?: false)
        }.run {
            targetFriends.addAll(this.asArrayList())
            searchListAdapter.notifyDataSetChanged()
            // The "show all" bar appears only for three or more matches.
            llSearchAll.setShow(targetFriends.size > 2)
            vLine.setShow(if (targetFriends.size > 0) true else false)
        }
    }

    override fun monDestroy() {
        super.monDestroy()
        // Drops any pending debounced filter so it cannot run after destruction.
        handler.removeCallbacksAndMessages(null)
    }

}
