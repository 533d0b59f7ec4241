/*
 * Handles custom socket notifications, and for rid -322 parses recommended users and shows a
 * dialog over the current activity. Each row shows a user's avatar, name and signature, and
 * tapping a row opens that user's profile. The OK button sends one batch greeting to all listed
 * users. The dialog closes from its close icon or once the greeting request succeeds or fails, and
 * touching outside does not cancel it.
 */
@file:JvmName("YxUtilExKt")

package com.zalrorel.winkchat.utils

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.gson.Gson
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.VIEW_CLICK_INTERVAL_TIME
import com.zalrorel.winkchat.utils.extend.e
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.setOrientationAdapter
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.toJson
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.user.UserInfoActivity
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import com.xuhao.didi.socket.common.interfaces.utils.TextUtils as SocketTextUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.extensions.LayoutContainer
import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf

fun socketNotification(rid: Int, dataStr: String) {
    "自定义通知Ex rid=$rid  dataStr=$dataStr".e()
    //-322  系统推荐的粉丝
    when (rid) {
        -322 -> {
            // An empty dataStr skips parsing; otherwise the JSON is read into FansRecommendPayload
            // using the reflected Java type of that class.
            val list = if(TextUtils.isEmpty(dataStr)) null else Gson().fromJson<FansRecommendPayload>(dataStr, typeOf<FansRecommendPayload>().javaType)
            // With no payload or no users list nothing is shown, but null entries inside the list
            // still pass and are handled row by row.
            if(list==null ||  list.users == null ) return
            // Without a current activity the notification is only logged and then dropped.
            AppManager.getAppManager()?.currentActivity()?.let { activity ->
                val size = list?.users?.size
                val s = "$size  ${activity.javaClass.simpleName}  ${Thread.currentThread().name}"
                s.e()
                // Dialog creation runs inside HandlerPool.post, and the log above records the
                // thread the notification arrived on.
                HandlerPool.post {
                    DialogUtil.showCenterDialog4(
                        activity,
                        R.layout.dialog_fans_recommend
                    ) { v, dialog ->
                        //显示粉丝推荐界面 调用打招呼接口 打招呼
                        v.findViewById<ImageView>(R.id.ivClose).setOnClickListener {
                            // The close icon only dismisses the dialog and sends no greeting.
                            DialogUtilKt.tryDismiss(dialog)
                        }
                        // The adapter holds the same users list that the greeting request reads
                        // later.
                        v.findViewById<RecyclerView>(R.id.rv).setOrientationAdapter(
                            object : BaseAdapterOneType<UserInfo>(
                                list.users!!,
                                R.layout.item_fans_recommend
                            ) {
                                override fun setData(
                                    v: ViewFind,
                                    b: UserInfo?,
                                    i: Int,
                                    h: BaseLtViewHolder
                                ) {
                                    (v as LayoutContainer).containerView!!.findViewById<ImageView>(R.id.ivHead)
                                        .loadUrlNew(
                                            b?.photo?.small_url,
                                            isYuan = "true"
                                        )
                                    // A null entry leaves the name empty, since b?.name is then
                                    // null.
                                    v.containerView.findViewById<TextView>(R.id.tvName).text =
                                        b?.name
                                    // When SocketTextUtils reports the sig as empty, the
                                    // Common_SignEmpty string is shown instead.
                                    v.containerView.findViewById<TextView>(R.id.tvContent).text =
                                        if (SocketTextUtils.isEmpty(b?.sig)) activity.getString(R.string.Common_SignEmpty) else b?.sig

                                    // The click reads the entry at the clicked position from
                                    // getList(), not the row bound here. A null entry does
                                    // nothing; otherwise UserInfoActivity opens with the user's id
                                    // under account_key.
                                    setViewClick(h) { position ->
                                        val b = getList()[position]
                                        if (b != null) {
                                            activity.startActivity(
                                                Intent(
                                                    activity,
                                                    UserInfoActivity::class.java
                                                ).putExtra("account_key", b.id)
                                            )
                                        }
                                    }
                                }
                            }
                        )
                        // Clicks go through OnPreventRepeatedClickListener, with
                        // VIEW_CLICK_INTERVAL_TIME as its interval.
                        v.findViewById<TextView>(R.id.tvOk)
                            .setOnClickListener(object : OnPreventRepeatedClickListener(VIEW_CLICK_INTERVAL_TIME) {
                                override fun onPreventClick(v: View?) {
                                    v ?: uploadNullPointerException()

                                    // Every user's id, including null for null entries, is
                                    // serialized with toJson and sent in a single onekeyGreet
                                    // call. The request runs on the IO scheduler, and its result
                                    // is delivered on the main thread.
                                    getIPost().onekeyGreet(list.users!!.map { it?.id }.toJson()!!) //批量打招呼
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(object : NetResult<Boolean>(
                                            INetObserver.NoNetObserver.getInstance()
                                        ) {
                                            // The dialog closes on any successful response,
                                            // whatever the Boolean result is.
                                            override fun onSuccess(result: Boolean) {
                                                DialogUtilKt.tryDismiss(dialog)
                                            }

                                            // Errors first go through the base NetResult handling,
                                            // and the dialog still closes afterwards.
                                            override fun onError(s: Int, e: Throwable): Boolean {
                                                super.onError(s, e)
                                                DialogUtilKt.tryDismiss(dialog)
                                                return false
                                            }
                                        })
                                }
                            })
                    }?.setCanceledOnTouchOutside(false)
                }
            }
        }
    }
}
