/*
 * Shows a screen where a family's join requests are listed and approved or rejected, with a switch
 * that changes the family's join mode. The switch and list visibility come from the "join_mode"
 * intent extra, and each toggle posts the new mode to the server. Requests load in pages through
 * getData, which the recycler view's pull listeners call with an offset. Approving or rejecting
 * sets the row's status so the row is redrawn without its buttons, and finish returns the last
 * join mode set here to the caller.
 */
package com.zalrorel.winkchat.view.family

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.ApplyInfo
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.getOrNull
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.hide
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.setBackgroundEx
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.show
import com.zalrorel.winkchat.utils.extend.toDimenInt
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.iwidget.HeaderView
import com.zalrorel.winkchat.view.iwidget.PreviewTextView
import com.zalrorel.winkchat.view.iwidget.UserInfoView
import com.zalrorel.winkchat.view.user.UserInfoActivity
import com.zalrorel.winkchat.view.web.HtmlActivity
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.lt.ltviewsx.lt_recyclerview.BaseLtAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import com.lt.ltviewsx.lt_recyclerview.LtRecyclerViewManager
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import kotlinx.android.extensions.LayoutContainer

class ApprovalA : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.a_approval
    }

    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        findViewById<TextView>(R.id.tvTitle).text = toText(R.string.jzxq_sqsp)
        // A join_mode of 0 checks the switch and keeps the list visible; any other value, such as
        // 1, unchecks it, and the next lines hide the list and show tv instead.
        findViewById<Switch>(R.id.sw).isChecked = intent.getIntExtra("join_mode", 0) == 0
        if (!findViewById<Switch>(R.id.sw).isChecked) {
            findViewById<LTRecyclerView>(R.id.rv).hide()
            findViewById<TextView>(R.id.tv).show()
        }
        // Visibility is switched before the request is sent, so the screen changes right away
        // while the loading indicator runs.
        findViewById<Switch>(R.id.sw).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                findViewById<LTRecyclerView>(R.id.rv).show()
                findViewById<TextView>(R.id.tv).hide()
            } else {
                findViewById<LTRecyclerView>(R.id.rv).hide()
                findViewById<TextView>(R.id.tv).show()
            }
            main {
                showLoading()
                // Without a family on the current user, the fid sent is an empty string.
                val fid = UserManager.getInstance()?.userInfo?.family?.fid ?: ""
                iPost.family_setJoinMode(fid, if (isChecked) 0 else 1).checkAndGet()
                // changeJoinMode is only set after checkAndGet returns, and finish reports it
                // back: checked maps to 0 and unchecked to 1, the same mapping read from the
                // intent.
                changeJoinMode = if (isChecked) {
                    0
                } else {
                    1
                }
            }
        }
        // Only a role of exactly 1 keeps the switch visible; for any other role, or a null one, it
        // is hidden, though the list still follows the switch's initial state.
        if (UserManager.getInstance()?.userInfo?.family?.role != 1) {
            findViewById<Switch>(R.id.sw).hide()
        }
        findViewById<LTRecyclerView>(R.id.rv).setOnUpAndDownListener(
                object : OnUpAndDownListener {
                    override fun up() {
                        // Loading more passes the current item count as the offset, so with 20
                        // rows loaded the next request starts at 20.
                        getData(data.size)
                    }

                    override fun down() {
                        // A refresh asks for offset 0, which makes getData replace the list rather
                        // than append to it.
                        getData(0)
                    }
                }
        )
        findViewById<LTRecyclerView>(R.id.rv).setNoItemView(
                TextView(this).apply {
                    text = toText(R.string.sqsp_zwyhsq)
                    setPadding(0, toDimenInt(R.dimen.dp19), 0, 0)
                    gravity = Gravity.CENTER
                }, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        findViewById<LTRecyclerView>(R.id.rv).adapter =
                object : BaseLtAdapterOneType<ApplyInfo>(data, R.layout.i_approval, LtRecyclerViewManager.getDefaultBottomRefreshView()) {
                    override fun setData(viewFind: ViewFind, t: ApplyInfo, position: Int, holder: BaseLtViewHolder) {
                        (viewFind as LayoutContainer).containerView!!.apply {
                            findViewById<HeaderView>(R.id.ivHead).setHeadUrl(t.user?.photo_url)
                            val userLevel = t.user?.viplvl ?: 0
                            findViewById<UserInfoView>(R.id.vUserInfo).setUserNameAndLevel(t.user?.name, 0L, 0, userLevel, userLevel > 0)

                            // Gender 1 selects the first colour and icon; every other value, null
                            // included, falls to the second.
                            findViewById<LinearLayout>(R.id.llGender).setBackgroundEx(if (t.user?.gender == 1) "#3BB0F7-10" else "#FF54A8-10")
                            findViewById<ImageView>(R.id.ivGender).setImageResource(if (t.user?.gender == 1) R.mipmap.img_choman else R.mipmap.img_chowoman)
                            findViewById<TextView>(R.id.tvGender).text = t.user?.age?.toString()

                            // Status 0 shows the approve and reject buttons; 2 and 3 show only
                            // tvEnd with different strings; any other status, such as 1 set after
                            // approval, hides all three.
                            when (t.status) {
                                0 -> {
                                    findViewById<PreviewTextView>(R.id.tvEnd).hide()
                                    findViewById<PreviewTextView>(R.id.tvYes).show()
                                    findViewById<PreviewTextView>(R.id.tvNo).show()
                                }
                                3 -> {
                                    findViewById<PreviewTextView>(R.id.tvEnd).show()
                                    findViewById<PreviewTextView>(R.id.tvYes).hide()
                                    findViewById<PreviewTextView>(R.id.tvNo).hide()
                                    findViewById<PreviewTextView>(R.id.tvEnd).text = toText(R.string.sqsp_ygb)
                                }
                                2 -> {
                                    findViewById<PreviewTextView>(R.id.tvEnd).show()
                                    findViewById<PreviewTextView>(R.id.tvYes).hide()
                                    findViewById<PreviewTextView>(R.id.tvNo).hide()
                                    findViewById<PreviewTextView>(R.id.tvEnd).text = toText(R.string.sqsp_yjj)
                                }
                                else -> {
                                    findViewById<PreviewTextView>(R.id.tvEnd).hide()
                                    findViewById<PreviewTextView>(R.id.tvYes).hide()
                                    findViewById<PreviewTextView>(R.id.tvNo).hide()
                                }
                            }

                            setViewClick(holder) {
                                // The bean is looked up by the index handed to the click block
                                // when the click happens, not captured from t.
                                val bean = list[it]

                                this@ApprovalA.startActivity(Intent(this@ApprovalA, UserInfoActivity::class.java).putExtra("account_key", bean.user?.id))
                            }

                            setViewClick(holder, findViewById(R.id.tvYes)) {
                                main {
                                    showLoading()
                                    val bean = list[it]
                                    // Mode 1 approves the request. A reason of 1 leaves the row
                                    // unchanged and opens a dialog instead, while any other reason
                                    // marks the row approved.
                                    val r = iPost.family_handleJoin(bean.apply_id, 1).checkAndGet()
                                    if (r.reason == 1) {
                                        // The dialog is skipped when the activity is already
                                        // finishing, since the request may return after the user
                                        // has left.
                                        if (!this@ApprovalA.isFinishing) {
                                            // window is read straight after initDialog returns, so
                                            // this depends on the init block running during that
                                            // call; if it had not, reading the lateinit would
                                            // throw UninitializedPropertyAccessException.
                                            lateinit var window: Window
                                            val d = DialogUtilKt.initDialog(this@ApprovalA, DialogUtilKt.DialogPosition.CENTER) {
                                                window = it
                                                it.setContentView(R.layout.d_tips2)
                                            }
                                            val that = window.decorView
                                            that.findViewById<TextView>(R.id.tvTipsTitle).text = toText(R.string.tc_jzrsysx)
                                            that.findViewById<TextView>(R.id.tvTipsContent).text = toText(R.string.tc_tsjzdjkyrngdcy)
                                            that.findViewById<PreviewTextView>(R.id.tvTipsOk).text = toText(R.string.tc_ljxq)
                                            // Clicks within 500 ms of the previous one are ignored
                                            // by OnPreventRepeatedClickListener. Otherwise the web
                                            // page opens and the dialog is dismissed.
                                            that.findViewById<PreviewTextView>(R.id.tvTipsOk).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                                                override fun onPreventClick(view: View?) {
                                                    if (view == null) {
                                                        uploadNullPointerException()
                                                    }
                                                    this@ApprovalA.startActivity(Intent(this@ApprovalA, HtmlActivity::class.java).putExtra(HtmlActivity.open_url_key, "https://assets.sample-app.example/h5/family/about/index.html").putExtra(HtmlActivity.def_title_key, ""))
                                                    DialogUtilKt.tryDismiss(d)
                                                }
                                            })
                                        }
                                    } else {
                                        // Status 1 hits the else branch of the when above, so
                                        // after notifyDataSetChanged the row shows no buttons.
                                        bean.status = 1
                                        notifyDataSetChanged()
                                    }
                                }
                            }

                            setViewClick(holder, findViewById(R.id.tvNo)) {
                                main {
                                    showLoading()
                                    val bean = list[it]
                                    // Mode 2 rejects the request, and status 2 then redraws the
                                    // row with tvEnd and the rejected text.
                                    iPost.family_handleJoin(bean.apply_id, 2).checkAndGet()
                                    bean.status = 2
                                    notifyDataSetChanged()
                                }
                            }
                        }
                    }

                }
        // The first page is loaded once the listeners and adapter are in place, so its results
        // reach a wired-up list.
        getData(0)
    }

    /**
     * The adapter is built on this list, and getData is its only writer here apart from the status
     * changes on its items.
     */
    private val data = arrayListOf<ApplyInfo>()

    private fun getData(index: Int) {
        main {
            showLoading()
            // getOrNull gives null on failure. nullSize is compared with 20, so true is passed to
            // setRefresh only when a full page of 20 came back; 19, 0 or null pass false.
            val r = iPost.family_getApplyList(index).getOrNull()
            findViewById<LTRecyclerView>(R.id.rv).setRefresh(false, r.nullSize() == 20)
            // The list is cleared only after the response arrives, so old rows stay visible during
            // a refresh, and a failed refresh still empties the list.
            if (index == 0) {
                data.clear()
                findViewById<LTRecyclerView>(R.id.rv).notifyDataSetChanged()
            }
            // Rows are appended only when the response is non-null, so a failed page load keeps
            // what was already shown.
            r?.let {
                data.addAll(it)
                findViewById<LTRecyclerView>(R.id.rv).notifyDataSetChanged()
            }
        }
    }

    /**
     * Stays null unless the switch was toggled and its request returned during this visit.
     */
    var changeJoinMode: Int? = null
    override fun finish() {
        // Without a toggle no result is set, so the caller receives the default result and no
        // "join_mode" extra.
        changeJoinMode?.let {
            setResult(Activity.RESULT_OK, Intent().putExtra("join_mode", it))
        }
        super.finish()
    }

}
