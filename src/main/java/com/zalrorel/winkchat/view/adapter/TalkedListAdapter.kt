/*
 * Binds each Talked record to an item_talked row: the user's photo, up to five tags, online dot,
 * name, gender icon, age, time, star rating and follow icon. Each row's horizontal margins depend
 * on its position. Click handlers let the user delete the entry, report the user, open a chat or
 * toggle following. The delete handler changes the shared list in place, and monResume refreshes
 * every user's follow state from the server before redrawing.
 */
package com.zalrorel.winkchat.view.adapter

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.model.beans.Talked
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.startRequest
import com.zalrorel.winkchat.utils.DateUtils
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.actionEvent2
import com.zalrorel.winkchat.utils.extend.loadGq
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.toJson
import com.zalrorel.winkchat.utils.extend.toListSize
import com.zalrorel.winkchat.view.follow.FollowUtil
import com.zalrorel.winkchat.view.fragment.TalkedListFragment
import com.zalrorel.winkchat.view.msg.P2PChatActivity
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import kotlinx.android.synthetic.main.item_talked.*

class TalkedListAdapter(list: MutableList<Talked>, private val firstAndLastMargin:Int, private val activity:
FragmentActivity, private val fragment: TalkedListFragment) : BaseAdapterOneType<Talked>(list,R.layout.item_talked) {
    // Holds the open report sheet so the reason-click callback can dismiss it; it is set back to
    // null afterwards.
    private var alertReportDialog:AlertDialog?=null
    // Stays 0 until the first bind, when it is read from the dp12 dimension, because a context is
    // only available then.
    var margin =0

    @SuppressLint("SetTextI18n")
    override fun setData(v: ViewFind, b: Talked, i: Int, h: BaseLtViewHolder) {
        v.apply {
            if(margin==0) margin =context.resources.getDimension(R.dimen.dp12).toInt()
            ivBackground.loadUrl(b.user?.photo?.big_url, isCenter = true)
            // Tag view N is shown only when the user has at least N tags; for example, 3 tags show
            // tvTag1 to tvTag3 and hide tvTag4 and tvTag5.
            tvTag1.setShow(b.user?.tags.nullSize()>=1)
            tvTag2.setShow(b.user?.tags.nullSize()>=2)
            tvTag3.setShow(b.user?.tags.nullSize()>=3)
            tvTag4.setShow(b.user?.tags.nullSize()>=4)
            tvTag5.setShow(b.user?.tags.nullSize()>=5)
            // Each index is mapped to its tag view; indexes past 4 give null, so the text
            // assignment is skipped for tags beyond the fifth.
            0.toListSize(b.user?.tags).forEach {
                when(it){
                    0 -> tvTag1
                    1 -> tvTag2
                    2 -> tvTag3
                    3 -> tvTag4
                    4 -> tvTag5
                    else -> null
                }?.text=b.user?.tags!![it].word
            }
            // INVISIBLE rather than GONE, so the dot keeps its layout space when the user is
            // offline.
            ivOnline.visibility = if(b.user?.online==true) View.VISIBLE else View.INVISIBLE
            tvName.text = b.user?.name
            ivCc.loadGq(b.user?.cc)

            val sex = b.user?.gender
            // Gender 1 and 2 choose between the two icons; any other value, including null, hides
            // the icon.
            when (sex) {
                1 -> {
                    ivSex.setShow(true)
                    ivSex.setImageResource(R.mipmap.icon_m)
                }
                2 -> {
                    ivSex.setShow(true)
                    ivSex.setImageResource(R.mipmap.icon_wm)
                }
                else -> {
                    ivSex.setShow(false)
                }
            }
            // A missing age is shown as 0.
            tvAge.text = (b.user?.age?:0).toString()
            // time is text holding seconds, so it is scaled to milliseconds: "90" becomes 90000;
            // unparsable text becomes 0.
            tvDate.text = DateUtils.date2yyyyMMddHHmmss((b.time.toIntOrNull()?:0)*1000L)
            // A negative star value is shown as 4 stars.
            rb.rating = if(b.star<0) 4F else b.star

            FollowUtil.viewState3(ivAdd, FollowUtil.isFollow(b.user?.follow_state?:0))

            //设置item边距
            val params = v.view.layoutParams as RecyclerView.LayoutParams
            // Outer edges get firstAndLastMargin and inner gaps get margin. In a 3-item list, item
            // 0 is (first, margin), item 1 is (margin, margin) and item 2 is (margin, first). A
            // single item gets firstAndLastMargin on both sides.
            when{//设置左右间距
                i==0&&i==list.nullSize()-1 -> {
                    params.leftMargin = firstAndLastMargin
                    params.rightMargin = firstAndLastMargin
                }
                i==list.nullSize()-1 -> {
                    params.leftMargin = margin
                    params.rightMargin = firstAndLastMargin
                }
                i==0 -> {
                    params.leftMargin = firstAndLastMargin
                    params.rightMargin = margin
                }
                else -> {
                    params.leftMargin = margin
                    params.rightMargin = margin
                }
            }
        }
        v.apply {
            // The fragment is told the id, or 0 if it cannot be parsed. The row is then removed
            // from the list and the removal is notified, so later rows shift down.
            setViewClick(h,ivDelete,true){
                fragment.deleteTalked(list[it].id.toLongOrNull()?:0)
                list?.removeAt(it)
                notifyItemRemoved(it)
            }
            setViewClick(h,ivReport){
                alertReportDialog = DialogUtil.showBottomDialog(activity,R.layout.jubao_layout, InitView { view ->
                    val matchReport = view.findViewById<RecyclerView>(R.id.match_report)
                    DialogUtil.updateReportBottomDialog(activity,matchReport)
                    (matchReport.adapter as MatchReportAdapter)
                            .setReportItemclickListener(object : MatchReportAdapter.ReportItemclickListener{
                                override fun onItemclick(position: Int) {
                                    // The sheet is dismissed before the report goes out with the
                                    // chosen reason position and the "talked" type.
                                    with(DialogUtilKt) { alertReportDialog?.tryDismiss() }
                                    alertReportDialog=null
                                    fragment.report(list[it].user?.id,position,"talked",0L)
                                }
                            })
                })
            }
            setViewClick(h,ivMsg,true){
                // Opens the one-to-one chat using the row user's id and name as extras.
                activity.startActivity(Intent(activity,P2PChatActivity::class.java).apply {
                    putExtra("sessionId",list!![it].user?.id)
                    putExtra("sessionName",list!![it].user?.name)
                })
                actionEvent2(v.context,"msg_we_talked_chat")
            }
            setViewClick(h,ivAdd,true){
                // A true tag stored under the view's own id selects unfollow; any other tag
                // follows. Each callback receives the new state and redraws the icon.
                if(true==ivAdd.getTag(ivAdd.id)){//取消关注
                    // The cast throws if the hosting activity is not an INetObserver.
                    FollowUtil.unFollow((activity as INetObserver),"${list!![it].user?.id}"){
                        FollowUtil.viewState3(ivAdd, FollowUtil.isFollow(it))
                    }
                }else{
                    FollowUtil.follow((activity as INetObserver),"${list!![it].user?.id}"){
                        FollowUtil.viewState3(ivAdd,FollowUtil.isFollow(it))
                        actionEvent2(v.context,"msg_we_talked_add_friends")
                    }
                }
            }
        }
    }
    // Sends every listed user id as JSON, copies each returned follow_state onto the matching row,
    // then redraws the whole list.
    fun monResume(activity: FragmentActivity?) {
        iPost.getFollowPeerState( list.map { it.user?.id }.toJson()).startRequest {
            // Skips the update when the activity is gone or finishing, so views are not touched
            // after it ends.
            if(activity==null||activity.isFinishing) return@startRequest
            it?.forEach {
                // Only the first row with that user id is updated; other rows for the same user
                // keep their old state.
                list?.firstOrNull{ t->t.user?.id==it?.peer_userid }?.apply {
                    user?.follow_state=it?.follow_state
                }
            }
            notifyDataSetChanged()
        }
    }
}
