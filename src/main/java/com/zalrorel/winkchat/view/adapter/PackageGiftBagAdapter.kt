/*
 * Turns a tapped bag entry into a gift-pack opening flow. handleGoodsItem picks out entries whose
 * item config has type 99 and a non-null gift_packs list. showOpenGiftBagDialog then shows a
 * centred dialog that lists those packs in a horizontal row through GiftBagAdapter. Confirming
 * closes the dialog and sends an itemUse request for the item and the current user id on the io
 * scheduler. When that request succeeds, down() is called on the main thread.
 */
package com.zalrorel.winkchat.view.adapter

import android.app.Dialog
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.bag.BagData
import com.zalrorel.winkchat.model.beans.bag.ItemDataBean
import com.zalrorel.winkchat.model.beans.mall.MallGoodsConfigBean
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.DialogUtilKt.tryDismiss
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PackageGiftBagAdapter(activity: BaseActivity, ltRv: LTRecyclerView, list: MutableList<MultiItemEntity>) : BasePackageAdapter(activity, ltRv, list) {
    /**
     * Only config type 99 with packs present opens the dialog; every other type, including 2, and
     * any item without a config leaves the tap unhandled here.
     */
    override fun handleGoodsItem(item: ItemDataBean) {
        if(item.getItemConfigBean()?.type!=2){
            if(item.getItemConfigBean()?.type==99 &&item.getItemConfigBean()!=null){
                if(item.getItemConfigBean()?.gift_packs!=null){
                    showOpenGiftBagDialog(item.item_id,item.getItemConfigBean()?.gift_packs!!)
                }
            }
        }
    }
    /**
     * Holds the latest dialog so the confirm listener, which is created before showCenterDialog
     * returns, can still dismiss it later.
     */
    var giftBagDialog:Dialog? = null
    private fun showOpenGiftBagDialog(item_id: Int, giftPacks: List<MallGoodsConfigBean.ItemGiftPack>) {
        // Nothing is shown while activity is null.
        activity?.let {
            giftBagDialog = DialogUtil.showCenterDialog(it,R.layout.dialog_goods_gift_bag_detail_layout,object : InitView{
                override fun initView(view: View) {
                   val  rv = view.findViewById<RecyclerView>(R.id.rv_dialog_gift_bag)
                    rv.layoutManager = LinearLayoutManager(it).apply {
                        orientation = RecyclerView.HORIZONTAL
                    }
                    rv.adapter = GiftBagAdapter(giftPacks.toMutableList())
                    view.findViewById<View>(R.id.tv_dialog_gift_bag_ok).setOnClickListener(object : OnPreventRepeatedClickListener(500){
                        override fun onPreventClick(v:View?) {
                            // A null view is only reported; the dialog is still closed and the
                            // item is still used.
                            if (v == null) uploadNullPointerException()
                            giftBagDialog?.tryDismiss()
                            iPost.itemUse(item_id,UserManager.getInstance().userInfo.id)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object : NetResult<Void>(activity as INetObserver){
                                    override fun onSuccess(result: Void) {
                                        down()
                                    }
                                })
                            // Posted straight after subscribing, without waiting for itemUse to
                            // finish or checking whether it succeeded.
                            RxBus2.getInstance().post(BagData().apply { kind = 0 })
                        }
                    })
                }
            }
            )
            giftBagDialog?.show()
        }
    }

    override fun thisKind(): Int {
        return 3
    }
}
