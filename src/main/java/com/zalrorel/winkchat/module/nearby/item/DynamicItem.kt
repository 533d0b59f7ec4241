/*
 * Binds one nearby feed entry onto a list row, running the parent NearbyListViewHolder binding
 * first and then filling the row's own views. It builds a distance prefix and a time label from
 * the Feed and writes them into a single text view. It hides the place, address and video
 * sections, and attaches click listeners with a 1000 ms repeat guard that open a city feed screen,
 * show feed details or check login state.
 */
package com.zalrorel.winkchat.module.nearby.item

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.OnBindingItemClickListenerNew
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.nearby.Feed
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.utils.DateUtils
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.dynamic.activity.CityFeedActivity
import com.lt.ltviewsx.lt_recyclerview.LtAdapter

/**
 * desc: 附近feed
 */
class DynamicItem(
    context: Context,
    itemView: View,
    onItemClickListener: OnBindingItemClickListenerNew,
    positionTag: String = "",
    isShowDistance: Boolean = true
) : NearbyListViewHolder(
    context, itemView,
    onItemClickListener,
    positionTag,
    isShowDistance,

    ) {

    /**
     * 设置动态条目的数据；
     * @param msgList MutableList<Feed>
     * @param position Int
     * @param adapter LtAdapter<*>?
     */
    override fun setData(msgList: List<Feed>, position: Int, adapter: LtAdapter<*>?) {
        // The parent binding runs first, so the views and listeners set below override anything it
        // put on the same views.
        super.setData(msgList, position, adapter)
        val feed = msgList?.get(position)
        val place = feed?.place
        if (place != null && !TextUtils.isEmpty(place.address)) {
            itemView.findViewById<LinearLayout>(R.id.nearby_dynamic_palce_layout).visibility =
                View.GONE
            itemView.findViewById<TextView>(R.id.nearby_dynamic_palce_text).text = place.address
        } else {
            itemView.findViewById<LinearLayout>(R.id.nearby_dynamic_palce_layout).visibility =
                View.GONE
        }
        // The prefix starts from the user's virtual_distance, with a trailing separator so the
        // time can be appended; for example "1.2km" becomes "1.2km · ". A null or empty value
        // gives "".
        var distancePrefix: String = feed?.user?.virtual_distance?.let {
            if (it.isNullOrEmpty()) {
                ""
            } else {
                "$it · "
            }
        } ?: run {
            ""
        }
        // A non-empty distance_str replaces the prefix, so "300m" yields "300m · " even when
        // virtual_distance was set.
        feed?.distance_str?.let {
            if (!it.isNullOrEmpty()) {
                distancePrefix = "$it · "
            }
        }
        // virtual_create_at is used as-is when non-empty; otherwise created_at, which is in
        // seconds, is multiplied by 1000 to milliseconds for DateUtils. The !! throws if
        // created_at is null in that case.
        var time: String? = feed?.virtual_create_at
        time?.let {
            if (it.isNullOrEmpty()) {
                time =
                    DateUtils.getDateToCurTime(context, feed?.created_at!! * 1000L)
            }
        } ?: run {
            time =
                DateUtils.getDateToCurTime(context, feed?.created_at!! * 1000L)
        }

        // The distance is shown only when isShowDistance is true and the prefix is not exactly "0m
        // · "; an empty prefix leaves the plain time.
        if (isShowDistance && distancePrefix != "0m · ") {
            itemView.findViewById<TextView>(R.id.nearby_dynamic_time_info1)
                .setText(distancePrefix + "" + time)
        } else {
            itemView.findViewById<TextView>(R.id.nearby_dynamic_time_info1)
                .setText(time)
        }

        //隐藏地址栏
        itemView.findViewById<LinearLayout>(R.id.ll_address).visibility = View.GONE

        //点击查看地点的动态
        itemView.findViewById<LinearLayout>(R.id.nearby_dynamic_palce_layout).setOnClickListener(
            object : OnPreventRepeatedClickListener(1000) {
                // When a null view is delivered, uploadNullPointerException is called, and the
                // handler still goes on.
                override fun onPreventClick(view: View?) {
                    view?.let {

                    } ?: run {
                        uploadNullPointerException()
                    }
                    // feed.place must be non-null here or the !! throws; the city screen opens
                    // only for a non-empty city, passing the city as "code" and the address as
                    // "name".
                    if (!TextUtils.isEmpty(feed?.place!!.city)) {
                        context.startActivity(
                            Intent(context, CityFeedActivity::class.java)
                                .putExtra(
                                    "code",
                                    feed?.place?.city
                                )
                                .putExtra("name", feed?.place?.address)
                        )
                    }
                }
            })


        // 查看详情。
        if (isDumpInfo) {
            // This detail listener is attached only when isDumpInfo is set, and it calls
            // dumpFeedInfo with false.
            itemView.findViewById<LinearLayout>(R.id.nearby_dynamic_layout).setOnClickListener(
                object : OnPreventRepeatedClickListener(1000) {
                    override fun onPreventClick(view: View?) {
                        view?.let {

                        } ?: run {
                            uploadNullPointerException()
                        }
                        dumpFeedInfo(false)
                    }
                })
        }

        // 他人的动态：隐藏视频聊天，点击时仅检查登录状态。
        if (feed?.user_id != (UserManager.getInstance().userId ?: "")) {
            itemView.findViewById<LinearLayout>(R.id.nearby_video_layout).visibility = View.GONE
            itemView.findViewById<LinearLayout>(R.id.nearby_video_layout)
                .setOnClickListener(object : OnPreventRepeatedClickListener(1000) {
                    override fun onPreventClick(view: View?) {
                        view?.let {

                        } ?: run {
                            uploadNullPointerException()
                        }
                        // judgeLoginAndShowDialog is given the current foreground activity from
                        // AppManager, and its result's first element holds the login state.
                        val userLoginState =
                            UserManager.getInstance()
                                .judgeLoginAndShowDialog(AppManager.getAppManager().currentActivity())
                        when (userLoginState.first) {
                            UserManager.LoginState.LOGINED -> {
                            }
                            else -> {
                            }
                        }

                    }
                })
        } else {
            // 隐藏視頻聊天。
            itemView.findViewById<LinearLayout>(R.id.nearby_video_layout).visibility = View.GONE
        }


    }

}
