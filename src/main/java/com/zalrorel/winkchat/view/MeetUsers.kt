/*
 * Fetches the next page of nearby users and merges them into the meet list, switching the screen
 * from the radar and loading views to the card frame.
 */
package com.zalrorel.winkchat.view

import android.view.View
import com.cuechat.voice.group.R
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.extend.addNotRepeatAt
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.setShow

//更新聊聊用的(获取周边用户)
suspend fun MeetFragment.meetUsers() {
    // Asks for 10 users after everything already seen: with offset 20 and 5 listed users, the
    // request starts at 25. The failure callback only shows the ll view again.
    val bean=iPost.user_getMeetUsers2(10, MeetFragment.offset + meetList.size).checkAndGet { _, _, _ ->
        try {
            //请求失败时重新显示 ll
            if(mView!=null&&mView!!.findViewById<View>(R.id.ll)!=null)mView!!.findViewById<View>(R.id.ll).visibility = View.VISIBLE
        } catch (e: Exception) {
            e.printStackTrace()
        }
        false
    }
    MeetFragment.offset = bean.offset
    if (!this.isDestroy && mView != null&&mView!!.findViewById<View>(R.id.ll)!=null) {
        mView!!.findViewById<View>(R.id.ll).visibility = View.GONE
        mView!!.findViewById<View>(com.zalrorel.winkchat.R.id.llLd).visibility = View.GONE
        mView!!.findViewById<View>(R.id.fl).visibility = View.VISIBLE
        // This is read before adding, so it is true only when the list was empty before this page.
        var isFirstOpen = meetList.size == 0
        bean.users?.filterNotNull()?.let { users ->
            users.forEach {
                it.photoPosition = 0
                val tempMedias = it.medias?.filter { it.photo != null }
                // Users with no media that has a photo are skipped; kept users keep only their
                // photo media and are inserted at the front.
                if (nullSize(tempMedias) > 0) {
                    it.medias = tempMedias
                    meetList.addNotRepeatAt(it, 0)
                }
            }
            mAdatper!!.notifyDataSetChanged()
            tv_content!!.setShow(true)
        }
        if (isFirstOpen && meetList.size > 0) curUser = meetList[meetList.size - 1]
    }
}
