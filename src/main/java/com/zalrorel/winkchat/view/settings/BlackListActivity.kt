/*
 * Lists blocked contacts in rv, whose BlackAdapter reads the shared list field, so every change is
 * a list edit followed by rv.notifyDataSetChanged. The list has two sources: the blacklist held by
 * the NIM FriendService, read once in initData, and server pages from IPost.getBlocked, fetched
 * with offsetId as a cursor. initView starts the first server load before initData runs, and any
 * fetch with offsetId "0" clears the list first.
 */
package com.zalrorel.winkchat.view.settings

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.gson.Gson
import com.zalrorel.winkchat.model.beans.ContactBlocked
import com.zalrorel.winkchat.model.beans.UpLoadPhotoBean
import com.zalrorel.winkchat.model.beans.UserInfoBean
import com.zalrorel.winkchat.model.beans.UserInfoEx
import com.zalrorel.winkchat.model.http.IPost
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.utils.DateUtils
import com.zalrorel.winkchat.utils.extend.addAllNotNull
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.adapter.BlackAdapter
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.friend.FriendService
import com.netease.nimlib.sdk.uinfo.UserService
import kotlinx.android.synthetic.main.activity_black_list.*

class BlackListActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_black_list
    }

    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        initView()
        initData()
    }

    val list = ArrayList<ContactBlocked>()

    private fun initView() {
        (findViewById<View>(R.id.title) as TextView).text = R.string.Privacy_BlackList.toText()
        findViewById<View>(R.id.right_content).visibility = View.GONE
        rv.refreshLayout.isEnabled = false
        rv.adapter = BlackAdapter(list, this, true)
        rv.setOnUpAndDownListener(object : OnUpAndDownListener {
            override fun up() {
                // Loading more uses the id of the last shown entry as the cursor, or "0" when the
                // list is empty, which makes the fetch a fresh first page.
                offsetId = if (list.size == 0) {
                    "0"
                } else {
                    list[list.size - 1].id
                }
                getBlockedData()
            }

            override fun down() {
                offsetId = "0"
                getBlockedData()
            }
        })
        rv.setBottomRefresh(false)
        findViewById<View>(R.id.navi_back).setOnClickListener { finish() }
        rv.onUpAndDownListener?.down() // the server's list on opening, as its reload gets it
    }

    private fun initData() {
        val service = NIMClient.getService(FriendService::class.java)
        val blackList = service.blackList
        // Each non-null account id with cached user info becomes one ContactBlocked; ids without
        // info are skipped, and an empty or null blacklist leaves the list and view untouched.
        if (blackList != null && blackList.size > 0) {
            for (i in blackList) {
                if (i == null) continue
                val userInfo = NIMClient.getService(UserService::class.java)
                    .getUserInfo(i)
                userInfo ?: continue
                val result = ContactBlocked()
                result.id = i
                result.user = UserInfoBean.ResultBean().apply {
                    name = userInfo.name
                    val extEntity = Gson().fromJson(
                        userInfo.extension, UserInfoEx::class.java
                    )
                    // cc is set only when the extension parses to an object; otherwise it keeps
                    // its default.
                    if (extEntity != null) cc = extEntity.cc
                    gender = userInfo.genderEnum.value
                    age = DateUtils.dateFormatToAge(userInfo.birthday)
                    photo = UpLoadPhotoBean().apply {
                        this.small_url = userInfo.avatar
                    }
                }

                list.add(result)
            }
            rv.notifyDataSetChanged()
        }
    }

    var offsetId = ""


    // Unblocks the given id on the server, then reloads from the first page; the reload starts
    // only after the unblock request returns.
    fun cancelBlock(string: String) {
        main(this) {
            IPost.cancelBlock(string).checkAndGet()
            offsetId = "0"
            getBlockedData()
        }
    }

    private fun getBlockedData() {
        main(this) {
            val result = IPost.getBlocked(offsetId, 10).checkAndGet()
            // A first-page fetch clears the list before adding, so its results replace whatever
            // was there, including entries from initData; later pages append after the last entry.
            if (offsetId == "0") list.clear()
            // The second flag is true only for a full page of 10 items; a page of 7 passes false.
            rv.setRefresh(false, (result.nullSize() == 10))
            list.addAllNotNull(result)
            rv.notifyDataSetChanged()
        }
    }
}
