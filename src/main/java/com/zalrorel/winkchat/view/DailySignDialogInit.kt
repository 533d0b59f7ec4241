/*
 * Builds the daily check-in dialog's content: a seven-cell grid of day boxes, a close button, a
 * tip showing the day count and a check-in button. Both buttons act on the Dialog held in the
 * shared ObjectRef. Check-in runs the sign request inside block.homeActivity.main, then opens the
 * result dialog and hands it the job of calling showCoinSignDialog(async) when it closes. Each
 * cell's icon and status mark come from comparing its position with signBean.days and
 * signBean.signed.
 */
package com.zalrorel.winkchat.view

import com.zalrorel.winkchat.model.beans.BigWinnerInfo
import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.model.beans.SignItemBean
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.DialogUtilKt.tryDismiss
import com.zalrorel.winkchat.view.alert.showSignResultDialog
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import com.opensource.svgaplayer.SVGAImageView
import kotlinx.android.extensions.LayoutContainer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlin.jvm.internal.Ref

/**
 * The dialog is passed as a Ref, so the listeners read whatever Dialog is stored in it at click
 * time, not at construction.
 */
class DailySignDialogInit(private val dialog: Ref.ObjectRef<Dialog?>, private val signBean: SignItemBean?
                          , private val async: Deferred<BigWinnerInfo>
                          , private val block: DailySignBlock, private val scope: CoroutineScope)
    : InitView {
    override fun initView(v: View) {

        val rvSignItemList = v.findViewById<RecyclerView>(R.id.rvSignItemList)
        // With four columns and the span lookup below, cells 0–3 fill the first row and cells 4, 5
        // and 6 fill the second as 1 + 1 + 2 = 4.
        val gridLayoutManager = GridLayoutManager(block.activity, 4)
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                if (position == 6) {
                    return 2
                }
                return 1
            }

        }
        rvSignItemList.layoutManager = gridLayoutManager

        val listener = object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                // The safe call means a click does nothing if the Ref holds no dialog yet.
                dialog.element?.tryDismiss()
            }
        }
        v.findViewById<ImageView>(R.id.iv_close).setOnClickListener(listener)

        // The day count is given a leading space before it is formatted into the tip, and a null
        // signBean throws here.
        v.findViewById<TextView>(R.id.tvForgetTips).text = block.homeActivity.getString(R.string.Sign_SomeDaysTip, " " + signBean!!.days)

        v.findViewById<TextView>(R.id.tvCheckIn).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                block.homeActivity.main {
                    val reward = iPost.dailySign().checkAndGet()
                    // If a result dialog is returned, its dismissal triggers the coin dialog, and
                    // the let clears the outer dialog's dismiss listener. If null is returned, the
                    // outer listener stays as it was.
                    showSignResultDialog(block.activity, signBean.days)?.setOnDismissListener(object : DialogInterface.OnDismissListener {
                        override fun onDismiss(dialog: DialogInterface?) {
                            block.mainHome.showCoinSignDialog(async)
                        }
                    })?.let {
                        dialog.element?.setOnDismissListener(null)
                    }
                    // The dismiss comes after the listener swap, so closing the check-in dialog
                    // does not also fire the listener that was cleared.
                    dialog.element?.tryDismiss()
                }
            }
        })
        //构建数据
        val list = List(7) { "${it + 1}" }


        rvSignItemList.adapter = (object : BaseAdapterOneType<String>(list, R.layout.item_sign_dialog_layout) {
            override fun setData(v: ViewFind, b: String?, i: Int, h: BaseLtViewHolder) {
                (v as LayoutContainer).containerView!!.apply {
                    findViewById<TextView>(R.id.tvIndex).text = b
                    // The plain (_n) icon is set on every bind before the state check: box3 for
                    // the first six cells and box4 for the seventh.
                    findViewById<SVGAImageView>(R.id.ivSignDay).setImageResource(
                            if (i < 6) {
                                R.mipmap.img_box3_n
                            } else {
                                R.mipmap.img_box4_n
                            }
                    )
                    //根据i与signBean进行判断 显示签到状态
                    when {
                        signBean == null -> {
                            return
                        }
                        // For example, with days = 3, cells 0–2 get the highlighted icon and a
                        // visible mark. Cell 3 shows the mark only if signed is true, and cells
                        // 4–6 hide it.
                        i < signBean.days -> {
                            findViewById<SVGAImageView>(R.id.ivSignDay).setImageResource(
                                    if (i < 6) {
                                        R.mipmap.img_box3_h
                                    } else {
                                        R.mipmap.img_box4_h
                                    }
                            )
                            findViewById<ImageView>(R.id.ivSignStatus).setShow(true)
                        }
                        i == signBean.days -> findViewById<ImageView>(R.id.ivSignStatus).setShow(signBean.signed)
                        else -> findViewById<ImageView>(R.id.ivSignStatus).setShow(false)
                    }
                }
            }
        })
    }

}
