/*
 * Shows a list of GiveVipItem entries and sends one gift to the user the adapter reports when it
 * is tapped. The gift id and gift type come from the fragment arguments, and the adapter is built
 * over the shared dataList. initView installs the give callback, which either calls the item-use
 * request or opens a ring message dialog. Either way it then posts a BagData event on RxBus2 and
 * finishes the host activity. A first-page load clears the list before the base class handles the
 * result.
 */
package com.zalrorel.winkchat.view.fragment

import android.os.Bundle
import android.view.View

import com.chad.library.adapter.base.BaseViewHolder
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.cp.SendRingMessageDialog
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.model.beans.GiveVipItem
import com.zalrorel.winkchat.model.beans.bag.BagData
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.view.SelectGiveGiftActivity
import com.zalrorel.winkchat.view.adapter.BaseQuickAdapter2
import com.zalrorel.winkchat.view.adapter.SelectGiveGiftAdapter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SelectGiveGiftFragment : BaseSelectGiveFragment(){

    companion object {
        /**
         * The type key is not read in this file; gift_id and gift_type are read lazily by giftId
         * and giftType.
         */
        @JvmStatic
        fun newInstance(type: Int, giftId: Int, giftType: Int) =
            SelectGiveGiftFragment().apply {
                arguments = Bundle().apply {
                    putInt("type", type)
                    putInt("gift_id", giftId)
                    putInt("gift_type", giftType)
                }
            }
    }

    /**
     * Read on first access, which happens inside the give callback, so arguments must already be
     * set by then, as newInstance does.
     */
    private val giftId by lazy { arguments!!.getInt("gift_id") }
    private val giftType by lazy { arguments!!.getInt("gift_type") }

    override fun applyGiveAdapter(
        selectGiveFragment: BaseSelectGiveFragment,
        list: ArrayList<GiveVipItem>
    ): BaseQuickAdapter2<GiveVipItem, BaseViewHolder> {
        // Builds the adapter over this fragment's dataList rather than the passed list, so changes
        // the base class makes to dataList show up in it.
        return SelectGiveGiftAdapter(this, dataList)
    }

    override fun initView(root: View) {
        super.initView(root)
        adapter.apply {
            // The cast holds only because applyGiveAdapter returns a SelectGiveGiftAdapter, and
            // setCallback is only on that type.
            this as SelectGiveGiftAdapter
            setCallback(object : SelectGiveGiftAdapter.GiveGiftCallBack{
                override fun onGiveCallBack(userId: String, adapterPosition: Int) {
                    // A negative giftId stops the send with a toast before any request or dialog
                    // starts.
                    if (giftId<0){
                        showCustomToast(getString(R.string.Mall_IdMustNotBeNull))
                        return
                    }
                    val currentActivity = activity
                    // When the fragment is detached, activity is null and nothing is sent.
                    currentActivity?.apply {
                        // Type 99 is used directly through the item-use request; every other type
                        // goes through the ring message dialog.
                        if (giftType==99){
                            // The request runs on the IO scheduler, and its result arrives on the
                            // main thread, where the event is posted and the activity finished.
                            iPost.itemUse(giftId, userId)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object : NetResult<Void>(this@SelectGiveGiftFragment){

                                    override fun onSuccess(t: Void?) {
                                        // Posts a BagData with kind 3 so bag listeners can react,
                                        // then closes the host activity.
                                        RxBus2.getInstance().post(BagData().apply {
                                            kind = 3
                                        })
                                        finish()
                                    }
                                })
                        }else{
                            // The cast throws if the host activity is not a
                            // SelectGiveGiftActivity.
                            this as SelectGiveGiftActivity
                            SendRingMessageDialog(this,
                                userId,
                                giftId,
                                {
                                    // The dialog's completion lambda posts kind 1 instead of 3 and
                                    // then finishes the activity.
                                    RxBus2.getInstance().post(BagData().apply {
                                        kind = 1
                                    })
                                    finish()
                                }).show()
                        }
                    }
                }
            })
        }
    }

    override fun handlerResult(result: ArrayList<GiveVipItem>) {
        // On a first-page load the old entries are dropped before the base class handles the new
        // result.
        if (getFistLimitData){
            dataList.clear()
        }
        super.handlerResult(result)
    }

    override fun getLayoutId(): Int = R.layout.fragment_give_vip

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
