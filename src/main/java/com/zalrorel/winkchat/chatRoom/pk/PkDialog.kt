/*
 * Shows a bottom-anchored dialog for starting a PK round in a room (personal PK, team PK or a
 * vote) and posts the choice to the server. onCreate takes the first nine seats of the given list,
 * marks seat 0 as the owner and shows them in a four-column grid; three tabs swap between the seat
 * grid and a team grid and set pkType. Seat taps, tab taps and time taps all change selection
 * state and then call flushBtnState, which enables the start button's look. startPk checks the
 * same rules again, builds the duration and user id payload, and on a true result dismisses and
 * calls the matching callback.
 */
package com.zalrorel.winkchat.chatRoom.pk

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.chatRoom.bean.MicrListBean
import com.zalrorel.winkchat.gson.Gson
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.e
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.upload
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.adapter.BaseQuickAdapter2
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.dialog_pk.*

class PkDialog(
    var activity: BaseActivity,
    var datas: List<MicrListBean>,
    var roomId: String,
    var callback: onPkCallBack?,
) :
    Dialog(activity) {
    // The nine seats currently shown; reassigned by each tab, and the list that seat taps toggle.
    lateinit var allDatas: List<MicrListBean>
    // Seats 1 to 8 without the owner, used as the team grid's data so team position p is seat p+1.
    lateinit var noOwer: ArrayList<MicrListBean>

    override fun onCreate(savedInstanceState: Bundle?) {
        // Everything is wrapped so a failure, such as datas holding fewer than nine items (subList
        // then throws), is uploaded instead of crashing; the dialog is then left partly set up.
        try {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.dialog_pk)
            // The window is sized and styled after setContentView so the layout fills the width
            // and sits at the bottom with no default frame.
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)    //调整dialog背景大小
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.setGravity(Gravity.BOTTOM)
            //    各个类型PK的数据
            allDatas = datas.subList(0, 9)
            // The same seat objects are shared with allDatas, so selection flags set in one list
            // show in the other.
            noOwer = ArrayList()
            datas.subList(0, 9).indices.forEach {
                datas[it].isSelect = false
                if (it > 0) noOwer.add(datas[it])
            }
            // Marks seat 0 as owner; the span lookup below uses this flag to give it a whole row.
            allDatas[0].isOwer = true
            rc.layoutManager = GridLayoutManager(context, 4)
            myTeamAdapter = MyTeamAdapter(allDatas)
            myHeadAdapter = MyHeadAdapter(allDatas)
            // With four columns, the owner takes all 4 spans and each other seat 1, so nine seats
            // lay out as one owner row plus two rows of four.
            myHeadAdapter.setSpanSizeLookup { gridLayoutManager, position ->
                if (position < allDatas.size && allDatas[position].isOwer)
                    4
                else 1
            }
            rc.adapter = myHeadAdapter
            myHeadAdapter.setOnItemClickListener { _, _, position ->
                if (allDatas[position].user != null && !isTeam) {
                    allDatas[position].isSelect = !allDatas[position].isSelect
                    myHeadAdapter.notifyItemChanged(position)
                    flushBtnState()
                }
            }
            //    pk种类
            tv_tab_1.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    // A null view is only reported; the handler still goes on.
                    if (v == null) uploadNullPointerException()
                    tv_tab_1.setTextColor(Color.parseColor("#333333"))
                    tv_tab_2.setTextColor(Color.parseColor("#999999"))
                    tv_tab_3.setTextColor(Color.parseColor("#999999"))
                    isTeam = false
                    // Each tab resets every seat's isSelect and clears the chosen time (-1), so
                    // choices never carry over between PK types.
                    allDatas = datas.subList(0, 9)
                    allDatas.forEach { it.isSelect = false }
                    rc.adapter = myHeadAdapter
                    myHeadAdapter.setNewData(allDatas)
                    tv_title.text = context.getString(R.string.Live_RankByGaveGiftCharmValue)
                    pkType = PkType.PersonalPk
                    myTimeAdapter.selectPosition = -1
                    myTimeAdapter.notifyDataSetChanged()
                    flushBtnState()
                    iv_pk.visibility =  View.INVISIBLE
                }
            })
            //    3种选项
            tv_tab_2.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    if (v == null) uploadNullPointerException()
                    tv_tab_1.setTextColor(Color.parseColor("#999999"))
                    tv_tab_2.setTextColor(Color.parseColor("#333333"))
                    tv_tab_3.setTextColor(Color.parseColor("#999999"))
                    isTeam = true
                    // Team mode shows the eight non-owner seats in the team grid; myHeadAdapter
                    // keeps its nine-seat data, which flushBtnState and startPk still read.
                    allDatas = noOwer
                    allDatas.forEach { it.isSelect = false }
                    rc.adapter = myTeamAdapter
                    myTeamAdapter.setNewData(allDatas)
                    tv_title.text = context.getString(R.string.Live_RankByTeamMemberEventCharmValue)
                    pkType = PkType.TeamPk
                    myTimeAdapter.selectPosition = -1
                    myTimeAdapter.notifyDataSetChanged()
                    flushBtnState()
                    iv_pk.visibility =  View.VISIBLE
                }
            })
            //    3种选项
            tv_tab_3.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    if (v == null) uploadNullPointerException()
                    tv_tab_1.setTextColor(Color.parseColor("#999999"))
                    tv_tab_2.setTextColor(Color.parseColor("#999999"))
                    tv_tab_3.setTextColor(Color.parseColor("#333333"))
                    isTeam = false
                    allDatas = datas.subList(0, 9)
                    allDatas.forEach { it.isSelect = false }
                    rc.adapter = myHeadAdapter
                    myHeadAdapter.setNewData(allDatas)
                    tv_title.text = context.getString(R.string.Live_EveryoneCanVoteOnce)
                    pkType = PkType.Vote
                    myTimeAdapter.selectPosition = -1
                    myTimeAdapter.notifyDataSetChanged()
                    flushBtnState()
                    iv_pk.visibility =  View.INVISIBLE
                }
            })
            //    时间选择
            rc_time.layoutManager = GridLayoutManager(context, times.size)
            myTimeAdapter = MyTimeAdapter(times)
            rc_time.adapter = myTimeAdapter
            // notifyDataSetChanged redraws every time cell so the previously highlighted one is
            // cleared.
            myTimeAdapter.setOnItemClickListener { _, _, position ->
                myTimeAdapter.selectPosition = position
                myTimeAdapter.notifyDataSetChanged()
                flushBtnState()
            }
            //    开始PK
            tv_start.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    if (v == null) uploadNullPointerException()
                    startPk()
                }
            })
            flushBtnState()
        }catch (e:Throwable){
            upload(e)
        }
    }

    // Durations in minutes as text; the last entry is the localized "no limit" label, which
    // startPk turns into 0.
    var times = arrayListOf(
        "1",
        "3",
        "5",
        "10",
        "15",
        SampleApplicationLike.getApp().getString(R.string.Live_NoLimit),
    )
    // True only while the team tab is active; blocks seat toggling in that mode.
    var isTeam: Boolean = false
    var pkType=PkType.PersonalPk
    lateinit var myHeadAdapter: MyHeadAdapter
    lateinit var myTimeAdapter: MyTimeAdapter
    lateinit var myTeamAdapter: MyTeamAdapter

    // Redraws only the nine-seat grid, for example after seat data in datas changes outside the
    // dialog; the team grid is not refreshed.
    fun notifyDataSetChanged() {
        myHeadAdapter.notifyDataSetChanged()
    }

    //    控制Button状态
    fun flushBtnState() {
        // -1 means no duration picked yet, which always leaves the button unselected.
        val timePos = myTimeAdapter.selectPosition
        when (pkType) {
            // Team PK needs a duration and at least one occupied seat on each side; selection
            // flags are ignored here.
            PkType.TeamPk -> {
                var hasOfRight = false
                var hasOfLift = false
                for (i in myHeadAdapter.data.indices) {
                    // In the nine-seat list, seats 1, 2, 5, 6 are team positions 0, 1, 4, 5 (drawn
                    // red) and seats 3, 4, 7, 8 are team positions 2, 3, 6, 7 (drawn blue).
                    // Example: users only in seats 1 and 7 give both flags true.
                    if ((i == 2 || i == 1 || i == 6 || i == 5) && myHeadAdapter.data[i].user != null) hasOfRight = true
                    if ((i == 3 || i == 4 || i == 7 || i == 8) && myHeadAdapter.data[i].user != null) hasOfLift = true
                }
                tv_start.isSelected = timePos != -1 && hasOfRight && hasOfLift
            }
            else -> {
                // Personal PK and vote need a duration and at least two selected seats that hold a
                // user.
                var selectUserCount = 0
                myHeadAdapter.data.forEach { if (it.isSelect && it.user != null) selectUserCount++ }
                tv_start.isSelected = timePos != -1 && selectUserCount >= 2
            }
        }
    }

    /*******************************Http******************************/
    fun startPk() {
        val timePos = myTimeAdapter.selectPosition
        // The start button is clickable even when shown unselected, so the same rules are checked
        // here and a toast explains which one failed.
        if (timePos == -1) {
            context.getString(R.string.Live_SelectTimeLength).showToast()
            return
        }
        val time = times[timePos]
        // Converts minutes to seconds: "10" gives 600, and the no-limit label gives 0.
        val timeNum = if (time ==context.getString(R.string.Live_NoLimit)) 0 else time.toInt() * 60
        // Team PK sends an empty id string, relying on the side check; the other types send a JSON
        // array of selected user ids.
        val userIds = if (pkType==PkType.TeamPk) {
            var hasOfRight = false
            var hasOfLift = false
            for (i in myHeadAdapter.data.indices) {
                (i.toString() + "   " + myHeadAdapter.data[i].user?.name).e()
                if ((i == 1 || i == 2 || i == 5 || i == 6) && myHeadAdapter.data[i].user != null) hasOfRight = true
                if ((i == 3 || i == 4 || i == 8 || i == 7) && myHeadAdapter.data[i].user != null) hasOfLift = true
            }
            if (hasOfRight&&hasOfLift) ""
            else {
                context.getString(R.string.Live_AtLeastOnePeopleInTeamCanPk).showToast()
                return
            }
        } else {
            val userIds = arrayListOf<Any>()
            myHeadAdapter.data.forEach {
                if (it.isSelect && it.user != null) userIds.add(it.user!!.id)
            }
            // Two or more ids are required; the toast wording depends on whether this is a
            // personal PK or a vote.
            if (userIds.size >= 2) (Gson().toJson(userIds)) else {
                if (pkType== PkType.PersonalPk)  context.getString(R.string.Live_AtLeastTwoPeopleCanPk).showToast()
                else context.getString(R.string.Live_AtLeastTwoPeopleCanVote).showToast()
                return
            }
        }
        //    timeNum：PK 时长，传值为 0 代表“不限时”
        //    userIds：PK 参与人的 ID 数组，团体 PK 时为空
        //    type：1 个人 PK  2 团体 PK  3 个人投票
        iPost.startPK(roomId, timeNum, userIds, pkType.value)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<Boolean>(activity as INetObserver) {
                // Only a true result closes the dialog and notifies the callback; false leaves the
                // dialog open with its selections intact.
                override fun onSuccess(result: Boolean) {
                    if (result) {
                        dismiss()
                        // pkType is read when the response arrives, which is after the request was
                        // sent.
                        when (pkType) {
                            PkType.PersonalPk -> {
                                callback?.onPersonalPk()
                            }
                            PkType.TeamPk -> {
                                callback?.onTeamPk()
                            }
                            PkType.Vote -> {
                                callback?.onPersonVote()
                            }
                        }
                    }
                }
            })
    }

    /**********************adapter********************************/
    inner class MyHeadAdapter(datas: List<MicrListBean>) :
        BaseMultiItemQuickAdapter<MicrListBean, BaseViewHolder>(datas) {
        /**
         * Registers layouts for item types 1 and 2; the type each seat object reports picks which
         * one it uses.
         */
        init {
            addItemType(1, R.layout.item_pk_ower)
            addItemType(2, R.layout.item_pk)
        }

        /**
         * A seat is drawn as empty whenever its photo URL is null or empty, regardless of the user
         * field; empty seats hide the selection mark and the outline.
         */
        override fun convert(helper: BaseViewHolder, item: MicrListBean?) {
            val headImage = helper.getView<ImageView>(R.id.iv_head)
            val select = helper.getView<View>(R.id.iv_select)
            select.isSelected = item?.isSelect ?: false
            if (TextUtils.isEmpty(item?.user?.photo?.small_url)) {
                headImage.setImageResource(R.color.F4F4F4)
                helper.setVisible(R.id.tv_empty, true)
                select.visibility=  View.INVISIBLE
                helper.setVisible(R.id.line, false)
                helper.setVisible(R.id.iv_select, false)
                helper.setText(R.id.tv_name, "")
            } else {
                headImage.loadUrl(item?.user?.photo?.small_url)
                helper.setVisible(R.id.tv_empty, false)
                select.visibility=  View.VISIBLE
                // The outline is shown only for a selected seat, mirroring the selected state of
                // iv_select.
                helper.setVisible(R.id.line, item?.isSelect ?: false)
                helper.setBackgroundRes(R.id.line, R.drawable.shape_item_pk_stroke)
                helper.setVisible(R.id.iv_select, true)
                helper.setText(R.id.tv_name, item?.user?.name ?: "")
            }
        }

    }

    inner class MyTimeAdapter(time: ArrayList<String>) :
        BaseQuickAdapter2<String, BaseViewHolder>(R.layout.item_pk_time, time) {
        /**
         * Index of the highlighted duration in times, or -1 for none; shared with flushBtnState
         * and startPk.
         */
        var selectPosition = -1

        override fun convert2(helper: BaseViewHolder, item: String?) {
            // The highlight is decided by layout position, so every cell must be rebound after
            // selectPosition changes.
            helper.getView<TextView>(R.id.tv_time).isSelected = helper.layoutPosition == selectPosition
            helper.setText(R.id.tv_time, item)
        }
    }

    inner class MyTeamAdapter(data: List<MicrListBean>) :
        BaseQuickAdapter2<MicrListBean, BaseViewHolder>(R.layout.item_pk_team, data) {
        /**
         * Team cells are never selectable: iv_select stays hidden. Positions 0, 1, 4, 5 (the two
         * left cells of each row of four) get the red label and colors, and the others get blue.
         */
        override fun convert2(helper: BaseViewHolder, item: MicrListBean?) {
            val headImage = helper.getView<ImageView>(R.id.iv_head)
            val select = helper.getView<View>(R.id.iv_select)
            select.isSelected = item?.isSelect ?: false
            // Empty and occupied cells share the same team label, background and outline; they
            // differ only in the head image and the empty marker.
            if (TextUtils.isEmpty(item?.user?.photo?.small_url)) {
                headImage.setImageResource(R.color.ffffff50)
                select.visibility= View.INVISIBLE
                helper.setVisible(R.id.tv_empty, true)
                helper.setVisible(R.id.line, true)
                if (helper.layoutPosition == 0 || helper.layoutPosition == 1 || helper.layoutPosition == 4 || helper.layoutPosition == 5) {
                    helper.setText(R.id.tv_name, context.getString(R.string.Live_RedTeam))
                    helper.setBackgroundColor(R.id.item, activity.resources.getColor(R.color.shape_item_pk_red))
                    helper.setBackgroundRes(R.id.line, R.drawable.shape_item_pk_stroke_red)
                } else {
                    helper.setText(R.id.tv_name, context.getString(R.string.Live_BlueTeam))
                    helper.setBackgroundColor(R.id.item, activity.resources.getColor(R.color.shape_item_pk_blue))
                    helper.setBackgroundRes(R.id.line, R.drawable.shape_item_pk_stroke_blue)
                }
            } else {
                headImage.loadUrl(item?.user?.photo?.small_url)
                helper.setVisible(R.id.tv_empty, false)
                select.visibility= View.INVISIBLE
                helper.setVisible(R.id.line, true)
                if (helper.layoutPosition == 0 || helper.layoutPosition == 1 || helper.layoutPosition == 4 || helper.layoutPosition == 5) {
                    helper.setText(R.id.tv_name, context.getString(R.string.Live_RedTeam))
                    helper.setBackgroundColor(R.id.item, activity.resources.getColor(R.color.shape_item_pk_red))
                    helper.setBackgroundRes(R.id.line, R.drawable.shape_item_pk_stroke_red)
                } else {
                    helper.setText(R.id.tv_name, context.getString(R.string.Live_BlueTeam))
                    helper.setBackgroundColor(R.id.item, activity.resources.getColor(R.color.shape_item_pk_blue))
                    helper.setBackgroundRes(R.id.line, R.drawable.shape_item_pk_stroke_blue)
                }
                helper.setVisible(R.id.iv_select, false)
            }
        }
    }

    // Every method has an empty default body, so an implementer overrides only the PK types it
    // handles.
    interface onPkCallBack {
        fun onPersonalPk() {}
        fun onTeamPk() {}
        fun onPersonVote() {}
    }

    // value is the type number sent to the server by startPk.
    enum class PkType(var value:Int) {
        PersonalPk(1),
        TeamPk(2),
        Vote(3)
    }
}
