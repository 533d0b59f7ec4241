/*
 * Manages a team's mute settings: one switch silences the whole team, and a paged member list lets
 * each member be muted for a chosen duration or unmuted. The Team passed in the launching intent
 * sets the switch's first state. After that the switch changes only in switchSilentStatus, which
 * runs after a successful team-wide call from proxyAllSilent or when a member query reports a
 * different team-wide state. Tapping a member fetches their current mute, then maps the chosen
 * dialog row to a duration index for userMute. getTeamMembers loads pages, and while the team is
 * silenced the list stays empty behind a shared empty view.
 */
package com.zalrorel.winkchat.chatgroup

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatgroup.adapter.TeamMemberAdapter
import com.zalrorel.winkchat.chatgroup.beans.TeamMute
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.WhiteBaseActivity
import com.zalrorel.winkchat.view.audio.room.util.CustomTypefaceSpan
import com.zalrorel.winkchat.view.audio.room.model.FamilySimpleUser
import com.zalrorel.winkchat.view.dynamic.dialog.BottomListDialog
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import com.netease.nimlib.sdk.team.constant.TeamAllMuteModeEnum
import com.netease.nimlib.sdk.team.model.Team

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_set_silent.*

class SetSilentActivity : WhiteBaseActivity() {

    companion object {

        /**
         * Intent key under which the caller must put a serializable Team.
         */
        const val TEAM_DATA = "team_data"
    }

    // Read once on first access; the cast throws if the extra is missing or is not a Team.
    private val team by lazy {
        intent.getSerializableExtra(TEAM_DATA) as Team
    }

    override fun getLayoutId(): Int = R.layout.activity_set_silent

    override fun initView() {
        setTitleName(R.string.szjy_szjy)
        // Whenever the switch changes, including through toggle in switchSilentStatus, member rows
        // are disabled while the team is silenced and enabled otherwise.
        allSilent.setOnCheckedChangeListener { buttonView, isChecked ->
            memberListView.recyclerView.isEnabled = !isChecked
        }
        // The switch never takes input itself; taps go to proxyAllSilent so the state flips only
        // after the server agrees.
        allSilent.isEnabled = false
        // Both MuteALL and MuteNormal count as silenced here.
        allSilent.isChecked =
            team.muteMode == TeamAllMuteModeEnum.MuteALL || team.muteMode == TeamAllMuteModeEnum.MuteNormal

        memberListView.setOnUpAndDownListener(object : OnUpAndDownListener {
            override fun up() {

            }

            // A pull-down always reloads from offset 0, so the first page replaces the list.
            override fun down() {
                getTeamMembers(0)
            }
        })

        memberListView.setAdapter(mAdapter)

        mAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                // Uses the default offset, the adapter's current item count, so each load
                // continues after the rows already shown.
                getTeamMembers()
            }
        }, memberListView.recyclerView)

        mAdapter.setOnItemClickListener { adapter, view, position ->

            val item = mAdapter.getItem(position)
            item?.let {
                // The loading dialog cannot be cancelled and is closed in onComplete.
                showLoading(this@SetSilentActivity)?.setCancelable(false)

                getIPost()
                    .queryTeamMute(it.id!!)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object :
                                NetResult<TeamMute>(this@SetSilentActivity) {
                            override fun onSuccess(t: TeamMute) {
                                val serverAllSilent = t.all
                                // If the server's team-wide flag differs from the switch, the
                                // screen is stale. It resyncs and skips the dialog, since
                                // per-member muting does not apply while the whole team is
                                // silenced.
                                if (serverAllSilent != allSilent.isChecked) {
                                    switchSilentStatus()
                                    return
                                }
                                mAdapter.notifyItemChanged(position)
                                // Any nonzero duration counts as muted; last_mute is read only in
                                // that case.
                                val currMute = t.dur != 0L
                                // -2 marks a member who is not muted
                                val currMuteIndex = if (currMute) t.last_mute else -2
                                // A last_mute of -1 is shown as dialog position 3, the fourth
                                // duration row, so the permanent option is marked as current.
                                showBottomListDialog(
                                        currMute,
                                        if (currMuteIndex == -1) 3 else currMuteIndex,
                                        object :
                                                BottomListDialog.Callback {
                                            override fun onItemClick(index: Int) {
                                                // item 0 lifts the mute, items 1..4 pick a duration (4 = permanent)
                                                when (index) {
                                                    // Row 0 only sends an unmute when the member is
                                                    // muted; otherwise it is just a gray prompt and the
                                                    // tap is ignored.
                                                    0 -> if (currMute) userMute(
                                                            it.id, false,
                                                            position,
                                                            null
                                                    )
                                                    else -> if ((if (currMuteIndex == -1) 3 else currMuteIndex) + 1 != index) userMute(
                                                            it.id,
                                                            true,
                                                            position,
                                                            if (index == 4) -1 else index - 1
                                                    )
                                                }
                                            }
                                        })
                            }

                            override fun onError(code: Int, msg: Throwable): Boolean {
                                super.onError(code, msg)
                                // The base handler runs first; false is what this screen hands
                                // back to NetResult.
                                return false
                            }

                            override fun onComplete() {
                                super.onComplete()
                                dismissLoading()
                            }
                        })
            }
        }

        // The 500 passed in is the interval this listener uses to drop repeated taps.
        proxyAllSilent.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                // A null view is only reported; the mute request still goes ahead.
                if (v == null) uploadNullPointerException()

                showLoading(this@SetSilentActivity)?.setCancelable(false)

                // Asks for the opposite of the current switch state. The second argument is true
                // for this team-wide call, and the member id and duration are null.
                getIPost().teamMute(!allSilent.isChecked, true, null, null)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : NetResult<Boolean>(this@SetSilentActivity) {
                            override fun onSuccess(t: Boolean) {
                                // The switch flips only after the server succeeds, so a failure
                                // leaves it unchanged.
                                switchSilentStatus()
                            }

                            override fun onError(code: Int, msg: Throwable): Boolean {
                                super.onError(code, msg)

                                return false
                            }

                            override fun onComplete() {
                                super.onComplete()
                                dismissLoading()
                            }
                        })
            }
        })
        // Starts the first member load only when the team is not silenced; a silenced team shows
        // the empty view with no request.
        if (!allSilent.isChecked) memberListView.setTopRefresh(true) else mAdapter.emptyView =
                        emptyView
    }

    // Inflated once and reused by every path that sets the adapter's empty view.
    private val emptyView by lazy {
        val emptyLayout = View.inflate(this, R.layout.chat_room_empty, null)
        emptyLayout.findViewById<ImageView>(com.cuechat.voice.group.R.id.emptyImg)
                .setImageResource(R.mipmap.img_no_feed)
        emptyLayout.findViewById<TextView>(com.cuechat.voice.group.R.id.tv_begin).text = R.string.szjy_qyjy.toText()
        emptyLayout
    }

    // RESULT_OK tells the caller the team's silence state changed. Turning silence off reloads
    // members, while turning it on stops the refresh and empties the list under the empty view.
    private fun switchSilentStatus() {
        setResult(Activity.RESULT_OK)
        // Toggling runs the checked-change listener, which enables or disables the member rows to
        // match.
        allSilent.toggle()
        if (!allSilent.isChecked) {
            memberListView.setTopRefresh(true)
        } else {
            memberListView.setTopRefresh(false)
            mAdapter.emptyView = emptyView
            // Clearing the data makes the empty view visible.
            mAdapter.replaceData(ArrayList())
        }
    }

    private val mAdapter by lazy {
        TeamMemberAdapter(this, ArrayList())
    }

    // A null durationIndex is passed when unmuting; muting passes the index chosen in the dialog,
    // with -1 for permanent.
    private fun userMute(uid: String?, mute: Boolean, position: Int, durationIndex: Int?) {
        showLoading(this)?.setCancelable(false)

        getIPost().teamMute(mute, false, uid, durationIndex)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<Boolean>(this) {
                    override fun onSuccess(t: Boolean) {
                        // Updates the row at the given position locally instead of reloading the
                        // list.
                        mAdapter.getItem(position)?.let { user ->
                            user.mute = mute
                            mAdapter.notifyItemChanged(position)
                        }
                        // The toast text depends on whether this call muted or unmuted.
                        if (mute) R.string.tsts_szjycg.showToast() else R.string.tsts_jcjycg.showToast()
                    }

                    override fun onError(code: Int, msg: Throwable): Boolean {
                        super.onError(code, msg)
                        return false
                    }

                    override fun onComplete() {
                        super.onComplete()
                        dismissLoading()
                    }
                })
    }

    private fun showBottomListDialog(
            currMute: Boolean,
            currMuteIndex: Int,
            callback: BottomListDialog.Callback
    ) {
        val dialog = BottomListDialog(this)
        dialog.setItemTextSize(16)
        dialog.setCancelTextSize(16)
        val cancelStr = getString(R.string.Common_Cancel)
        val canneclSsb = SpannableString(cancelStr)
        // Bold typeface for the cancel text, applied across the whole string.
        val bold = Typeface.create(Typeface.defaultFromStyle(Typeface.BOLD), Typeface.BOLD)
        canneclSsb.setSpan(
                CustomTypefaceSpan(bold), 0, canneclSsb.length, Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE
        )
        dialog.setCancelTxt(canneclSsb)

        val list = ArrayList<CharSequence>()

        // Row 0 depends on the current state. An unmuted member sees a smaller gray prompt, and a
        // muted member sees a blue row that lifts the mute.
        val first = if (!currMute) {
            val ssb = SpannableString(R.string.szjy_xzjysc.toText())
            ssb.setSpan(
                    AbsoluteSizeSpan(14, true), 0, ssb.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            ssb.setSpan(
                    ForegroundColorSpan(Color.parseColor("#999999")), 0, ssb.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            ssb
        } else {
            val ssb = SpannableString(R.string.szjy_jcjj.toText())
            ssb.setSpan(
                    ForegroundColorSpan(Color.parseColor("#00BBFF")), 0, ssb.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            ssb
        }

        list.add(first)

        // The four duration rows follow, so a row's position in the dialog is its mapIndexed index
        // plus one.
        list.addAll(arrayOf(
                R.string.szjy_sfz.toText(),
                R.string.szjy_yxs.toText(),
                R.string.szjy_sexs.toText(),
                R.string.szjy_yjjy.toText()
        ).mapIndexed { index, s ->
            SpannableString(s).apply {
                // The current duration (index equal to currMuteIndex) is gray and the others are
                // dark. With -2, no row is gray.
                setSpan(
                        if (currMuteIndex == index) ForegroundColorSpan(
                                Color.parseColor("#999999")
                        ) else ForegroundColorSpan(Color.parseColor("#333333")), 0, length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        })

        dialog.setItemList(list)

        dialog.setCallback(callback)

        dialog.show()
    }

    // The default offset is evaluated on each call, so load-more starts after the rows already in
    // the adapter.
    private fun getTeamMembers(offset: Int = mAdapter.data.size) {
        getIPost().family_memberList(
                offset,
                role = true,
                order = true
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<List<FamilySimpleUser>>(this) {
                    override fun onSuccess(result: List<FamilySimpleUser>) {

                        // If the team was silenced while the request was running, the result is
                        // discarded and the empty view is kept.
                        if (allSilent.isChecked) {
                            memberListView.setTopRefresh(false)
                            mAdapter.emptyView = emptyView
                            return
                        }

                        // An offset of 0 means this is the first page, so it replaces the data
                        // and ends the top refresh. Later pages are appended.
                        if (offset == 0) {
                            memberListView.setTopRefresh(false)
                            // The empty view is set before the empty first page is applied, so it
                            // shows at once.
                            if (result.nullSize() == 0) mAdapter.emptyView = emptyView
                            mAdapter.setNewData(result)
                        } else mAdapter.addData(result)
                        // A page of 20 or more counts as full, so more may follow; a shorter page
                        // ends paging.
                        if (result.nullSize() >= 20) mAdapter.loadMoreComplete() else mAdapter
                        .loadMoreEnd(
                                true
                        )
                    }

                    override fun onError(code: Int, msg: Throwable): Boolean {
                        super.onError(code, msg)

                        // A failure ends whichever loading indicator started the request: top
                        // refresh for offset 0, load-more otherwise.
                        if (offset == 0) memberListView.setTopRefresh(false) else {
                            mAdapter.loadMoreFail()
                        }

                        // While silenced, a failure still leaves the empty view in place.
                        if (allSilent.isChecked) mAdapter.emptyView = emptyView

                        return false
                    }

                    override fun onComplete() {
                        super.onComplete()

                    }
                })
    }
}
