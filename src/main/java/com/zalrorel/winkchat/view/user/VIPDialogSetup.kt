/*
 * Builds the body of a VIP rights dialog from one Rights entry. The caller invokes it with the
 * inflated dialog view and the dialog. It fills the title, description and OK button and styles
 * the backgrounds, then picks a layout by rights.type. Types 1, 2 and 3 each fill the shared
 * rvDialog list with a different adapter. Type 0 loads the first item's icon into ivDialogCenter,
 * passing a null url when items is null or empty.
 */
package com.zalrorel.winkchat.view.user

import android.app.Dialog
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.VIPDataBean
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.extend.clickFunction
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.setBackgroundEx
import com.zalrorel.winkchat.utils.extend.setOrientationAdapter
import com.zalrorel.winkchat.utils.extend.toDimen

/**
 * 开通vip权益弹窗样式
 */
class VIPDialogSetup(private val activity: VIPActivity,
                     val rights: VIPDataBean.Rights) : (View, Dialog) -> Unit {

    override fun invoke(v: View, dialog: Dialog) {
        //标题
        v.findViewById<TextView>(R.id.tvDialogTitle).text = rights.title
        //描述
        v.findViewById<TextView>(R.id.tvDialogContent).text = rights.desc
        //ok
        v.findViewById<TextView>(R.id.tvDialogOk).clickFunction({
            // The OK button only closes the dialog and has no other action.
            DialogUtilKt.tryDismiss(dialog)
        })
        //背景适配
        v.findViewById<View>(R.id.vDialogTop).setBackgroundEx("#FFD8A1,#FFFFFF,270-15,15,0,0")
        v.findViewById<ConstraintLayout>(R.id.clRootDialog).setBackgroundEx("#FFFFFF-15")
        v.findViewById<TextView>(R.id.tvDialogOk).setBackgroundEx("#FFD8A1,#F3BD72,0-20")

        // There is no else branch, so a type outside 0 to 3 gets the title, text and button but no
        // list or image.
        when (rights.type) {


            //1
            1 -> {
                v.findViewById<RecyclerView>(R.id.rvDialog).also { rv ->
                    //左右边距
                    val rv1Lp = rv.layoutParams as ConstraintLayout.LayoutParams
                    rv1Lp.leftMargin =
                        R.dimen.dp15.toDimen().toInt()
                    // The right margin copies the left one, so both sides get the same dp15 inset.
                    rv1Lp.rightMargin = rv1Lp.leftMargin
                    // Assigning the params back is what makes the view apply the changed margins.
                    rv.layoutParams = rv1Lp

                    // A null items list becomes an empty one, so the adapter always gets a list.
                    val items = rights.items ?: arrayListOf()
                    val type1Adapter = VipDialogLevelAdapter(items,
                            R.layout.item_vip_dialog_rv1,
                            items,
                            R.layout.item_vip_dialog_rv1)
                    rv.setOrientationAdapter(type1Adapter, 6)
                    //设置每项所占列数
                    val rv1Lm = rv.layoutManager as GridLayoutManager
                    // The cast relies on setOrientationAdapter having installed a
                    // GridLayoutManager; with any other manager it throws ClassCastException.
                    rv1Lm.spanSizeLookup = VipDialogSpanSizeLookup(this@VIPDialogSetup, rv1Lm)
                }
            }


            //2
            2 -> {
                v.findViewById<RecyclerView>(R.id.rvDialog).also { rv ->
                    val items = rights.items ?: arrayListOf()
                    val type2Adapter = VipDialogRightsAdapter(items,
                            R.layout.item_vip_dialog_rv2, activity)
                    rv.setOrientationAdapter(type2Adapter)
                }
            }


            //3
            3 -> {
                v.findViewById<RecyclerView>(R.id.rvDialog).also { rv ->
                    val items = rights.items ?: arrayListOf()
                    val type3Adapter = VipDialogUserAdapter(items,
                            R.layout.item_vip_dialog_rv3)
                    // More than two items pass 2 to setOrientationAdapter, and two or fewer pass
                    // their own count. For example, 5 items take the first branch and, being odd,
                    // get the last-item lookup, while 2 items go through the else branch with 2.
                    if (items.size > 2) {
                        rv.setOrientationAdapter(type3Adapter, 2)
                        //如果最后一项单独占一行
                        if (items.nullSize() % 2 != 0) {
                            (rv.layoutManager as GridLayoutManager).spanSizeLookup = VipDialogLastSpanSizeLookup(items)
                        }
                    } else {
                        rv.setOrientationAdapter(type3Adapter, items.nullSize())
                    }
                }
            }


            //0
            0 -> {
                //中间dialog图片
                v.findViewById<ImageView>(R.id.ivDialogCenter).loadUrlNew(rights.items?.firstOrNull()?.icon, false)
            }
        }
    }
}
