/*
 * Toggles the like on the activity's current feed bean. After a login check, it sends unlike when
 * bean.liked is true and like otherwise. The request runs on the IO scheduler, and ZanUnlikeResult
 * or ZanLikeResult receives the result on the main thread.
 */
package com.zalrorel.winkchat.module.nearby.item

import android.view.View

import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class LikeClickListener(
    val activity: ActivePhotosActivity,
    time: Int
) :
        OnPreventRepeatedClickListener(time) {

    override fun onPreventClick(v: View?) {
        // Any login state other than LOGINED ends the click here, before any request is sent.
        if (UserManager.getInstance().judgeLoginAndShowDialog(
                activity
            ).first
            != UserManager.LoginState.LOGINED
        ) return
        //if liked dislike
        if (activity.bean.liked) {
            getIPost().feedUnLike(activity.bean.id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ZanUnlikeResult(this, activity))
        } else {
            getIPost().feedLike(activity.bean.id).subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()
            )
                .subscribe(ZanLikeResult(this, activity))
        }
    }
}
