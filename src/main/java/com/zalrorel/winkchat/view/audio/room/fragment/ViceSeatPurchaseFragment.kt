/*
 * Shows a two-column grid of seat products from the shared companion list and lets the user pick
 * one and buy it with coins. Tapping a cell toggles selectedPosition, redraws the affected cells
 * and enables the purchase button only while a cell is selected. The purchase button compares the
 * user's coin balance with the chosen price, asks for confirmation and then calls purchase().
 * purchase() posts the room id and product id to buyVipSeat and pops this fragment off the back
 * stack on success; products must be filled before the view is built.
 */
package com.zalrorel.winkchat.view.audio.room.fragment

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.SeatProduct
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.adapter.BaseQuickAdapter2
import com.zalrorel.winkchat.view.adapter.GridSpacingItemDecoration
import com.zalrorel.winkchat.view.audio.room.AudioRoomActivity
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.dialog.ConfirmDialog
import com.zalrorel.winkchat.view.fragment.NewBaseFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_vice_seat_purchase.*

class ViceSeatPurchaseFragment : NewBaseFragment() {

    // Index into products of the selected cell, or -1 when none is selected; purchase and the
    // dialog text read products at this index.
    var selectedPosition = -1

    override fun getLayoutId() = R.layout.fragment_vice_seat_purchase

    // Back press removes only this back stack entry, while vClose hides the whole panel through
    // the host activity.
    override fun onMyBackPressed(activity: BaseActivity): Boolean {
        activity.supportFragmentManager.popBackStack()
        return true
    }

    override fun initView(rootView: View) {
        super.initView(rootView)

        // Swallows clicks on the background
        rootView.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
            }
        })
        vClose.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                // Casts the host to AudioRoomActivity, so this fragment must only be attached to
                // that activity.
                activity?.let { activity ->
                    (activity as AudioRoomActivity).hideViceSeatOpenFragment()
                }
            }
        })
        vBack.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                activity?.let { activity ->
                    activity.supportFragmentManager.popBackStack()
                }
            }
        })

        // The balance is read once when the view is built and is not refreshed after a purchase.
        coinValue.text = UserManager.getInstance().userInfo?.coin ?: "0"
        purchase.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                // The balance is stored as a string and parsed here; a missing user counts as "0".
                // For example, coin "120" and price 100 opens the dialog, while a balance of 0
                // shows the low-coin toast for any positive price.
                if ((UserManager.getInstance().userInfo?.coin ?: "0").toInt() >= products[selectedPosition].price) {
                    val confirmDialog = ConfirmDialog.createInstance(
                        title = R.string.Live_SpecialAttention.toText(),
                        content = getString(
                            R.string.Live_SpecialAttentionDes,
                            products[selectedPosition].days.toString()
                        ),
                        rightBt = R.string.Common_SureTitle.toText(),
                        rightListener = { dialog ->
                            dialog.dismiss()
                            purchase()
                        }
                        )
                    // The dialog can't be dismissed by back or outside taps, so the user must
                    // press the confirm button or another dialog control.
                    confirmDialog.isCancelable = false
                    confirmDialog.show(childFragmentManager)
                }else
                {
                    showToast(R.string.Live_SpecialCoinLow.toText())
                }
            }
        })
        contentList.layoutManager = GridLayoutManager(context!!, 2)
        contentList.addItemDecoration(GridSpacingItemDecoration(2, 5.dp().toInt(), true))
        // The adapter holds the shared companion list, so changes to products appear here once the
        // adapter is notified.
        contentList.adapter = object : BaseQuickAdapter2<SeatProduct, BaseViewHolder>(R.layout.fragment_vice_seat_purchase_item, products) {
            override fun convert2(helper: BaseViewHolder, item: SeatProduct?) {
                item?.let { product ->
                    val coinView = helper.getView<TextView>(R.id.coin)
                    val timeValueView = helper.getView<TextView>(R.id.timeValue)

                    coinView.text = product.price.toString()

                    timeValueView.text = "/${product.days} days"

                    val position = helper.adapterPosition
                    val selectedView = helper.getView<Group>(R.id.selectedView)
                    // The selection overlay is shown only for the bound cell that matches
                    // selectedPosition; since rows are rebound one by one, the click handler must
                    // notify both the old and the new cell.
                    selectedView.visibility = if (position == selectedPosition && position > -1) View.VISIBLE else View.GONE

                }
            }
        }.apply {
            setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<*, BaseViewHolder>, view: View, position: Int) {
                    // Tapping the selected cell clears the selection. For example, with 2
                    // selected, tapping 2 hides its overlay and disables purchase. Tapping 3
                    // instead rebinds 2 without the overlay, sets 3 and rebinds it with the
                    // overlay.
                    val previousPosition = selectedPosition
                    selectedPosition = -1
                    if (position == previousPosition) {
                        adapter.notifyItemChanged(position)
                    } else {
                        adapter.notifyItemChanged(previousPosition)
                        selectedPosition = position
                        adapter.notifyItemChanged(position)
                    }
                    purchase.isEnabled = selectedPosition > -1

                }
            })
        }

    }

    fun purchase(){
        // The loading dialog is shown first and is non-cancelable, so every path below must call
        // dismissLoading.
        activity?.let {
            showLoading(it)?.apply {
                setCancelable(false)
            }
        }
        // The request runs only when room info exists; otherwise the elvis branch closes the
        // loading dialog at once.
        RoomInfoManager.getInstance()?.chatRoomInfo?.let {
            iPost.buyVipSeat(it.roomid.toString(), products[selectedPosition].id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<Boolean>(this) {
                    // On success the fragment closes and returns to the previous back stack entry.
                    override fun onSuccess(data: Boolean) {
                        dismissLoading()
                        activity?.let { activity ->
                            activity.supportFragmentManager.popBackStack()
                        }
                    }

                    // On error the loading dialog closes and the fragment stays open, so the user
                    // can try again.
                    override fun onError(errorCode: Int, tr: Throwable): Boolean {
                        super.onError(errorCode, tr)
                        dismissLoading()
                        return false
                    }

                    override fun onComplete() {
                        super.onComplete()
                    }
                })
        } ?: dismissLoading()
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Shared across all instances and set from outside this class; the grid and purchase both
         * read it by index.
         */
        var products = ArrayList<SeatProduct>()
        var effectid = -1L
    }

}
