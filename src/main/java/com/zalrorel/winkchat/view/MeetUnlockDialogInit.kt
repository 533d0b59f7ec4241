package com.zalrorel.winkchat.view

import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.Media
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.minus
import com.zalrorel.winkchat.utils.showBottomPayDialog
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.format
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Ref

fun MeetUnlockDialogInit(fragment: MeetFragment, dialogView:View, dialogRef:Ref.ObjectRef<*>, media: Media)= InitView {
    it.background = ShapeAndSelectUtil.createShape(dialogView.context.getActivity(), "#ffffff-20,20,0,0")
    it.findViewById<TextView>(R.id.tvPayCoinNum).text = Config.getConfig().result.media.coin1.toString()
    it.findViewById<TextView>(R.id.tv_remain_coins_num).text = R.string.UserInfo_Balance.toText().format(UserManager.getInstance().userInfo?.coin)
    // 500 ms guard so a double tap cannot send two unlock requests.
    it.findViewById<TextView>(R.id.tvUnlockOk).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
        override fun onPreventClick(v: View?) {
            // A null view is only reported, and the click still goes ahead.
            if (v == null) uploadNullPointerException()
            (dialogRef.element as Dialog?)?.let { dialog -> DialogUtilKt.tryDismiss(dialog) }
            // A missing balance counts as 0 and leads to the pay dialog; coin1 is the price shown
            // in tvPayCoinNum.
            if ((UserManager.getInstance().userInfo.coin?.toInt() ?: 0) < Config.getConfig().result.media.coin1) {
                (AppManager.getAppManager().currentActivity() as BaseActivity).showBottomPayDialog(26)
            } else {
                // The request runs on io, and the result comes back on the main thread because it
                // touches views.
                iPost.unlock(media.id, true, 3).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : NetResult<Any>(fragment) {
                    override fun onSuccess(it: Any) {
                        if (it as Boolean) {
                            UserManager.getInstance().userInfo?.apply {
                                // Same chance1 rule as UnlockPhotoNetResult: a VIP loses one
                                // chance, never below 0.
                                if (vip && chance1 > 0) chance1--
                            }
                            media.locked = false
                            RxBus2.getInstance().post("refresh-${media.id}")
                            fragment.mAdatper?.refreshCurrShowPhoto(fragment.viewHolder!!)
                            fragment.context!!.actionEvent("btn_unlock_phto", "解锁方式".minus("VIP权限解锁"))
                        }
                    }
                })
            }
        }
    })
}
