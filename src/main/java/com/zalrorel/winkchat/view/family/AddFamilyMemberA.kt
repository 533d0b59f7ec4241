/*
 * Shows a paged list of users who can be invited into the current user's family, with a keyword
 * search and an invite action on each row. On creation the activity reads the family id once,
 * wires the search box, clear icon and search button, binds a single-type adapter to the shared
 * `list`, registers itself for pull events, then loads the first page. `getData` either appends
 * the next page by offset or replaces the list from offset zero, while a search replaces it with
 * at most one found user. Row taps open a profile; the level badge and action button show toasts
 * or send an invite, and an accepted invite flips the bean's `invite` flag and rebinds that row.
 */
package com.zalrorel.winkchat.view.family

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.AddFamilyBean
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.getFamilyLevelIconResId
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.click
import com.zalrorel.winkchat.utils.extend.enter
import com.zalrorel.winkchat.utils.extend.hide
import com.zalrorel.winkchat.utils.extend.setBackgroundEx
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.show
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.value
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
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.uinfo.UserService

import kotlinx.android.extensions.LayoutContainer

class AddFamilyMemberA : BaseActivity(), OnUpAndDownListener {
    /**
     * The adapter is built on this same instance, so every loader mutates it in place and then
     * notifies the view; assigning a new list would leave the adapter showing stale rows.
     */
    val list = arrayListOf<AddFamilyBean>()
    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        // Captured once at creation and null when user info or family is missing; the click
        // handlers compare against this snapshot, and the invite call sends an empty string in its
        // place when null.
        val fid = UserManager.getInstance()?.userInfo?.family?.fid
        findViewById<TextView>(R.id.tvTitle).text = R.string.jzxq_tjcy.toText()
        findViewById<EditText>(R.id.et).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The clear icon is visible only while the box holds at least one character.
                findViewById<ImageView>(R.id.ivClear).show = (s == null || s.isEmpty()).not()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        // Pressing enter reuses the search button's handler, so both paths run the same request.
        findViewById<EditText>(R.id.et).enter {
            findViewById<TextView>(R.id.tvSearch).performClick()
        }
        // Besides emptying the box, this reloads from offset zero so the paged list replaces any
        // search result.
        findViewById<ImageView>(R.id.ivClear).click {
            findViewById<EditText>(R.id.et).setText("")
            getData(true)
        }
        // A search swaps the whole list for zero or one user; load-more is then switched off
        // because the result is not paged.
        findViewById<TextView>(R.id.tvSearch).clickSuspend {
            showLoading()
            val key = findViewById<EditText>(R.id.et).value
            val user = iPost.family_findUser(key).checkAndGet().user
            list.clear()
            user?.let { list.add(it) }
            findViewById<LTRecyclerView>(R.id.rv).notifyDataSetChanged()
            findViewById<LTRecyclerView>(R.id.rv).setRefresh(false, false)
        }
        findViewById<LTRecyclerView>(R.id.rv).setAdapter(
            object : BaseLtAdapterOneType<AddFamilyBean>(
                list,
                R.layout.i_add_family_member,
                LtRecyclerViewManager.getDefaultBottomRefreshView()
            ) {
                // Each row's views are found through `containerView`, so the holder's `ViewFind`
                // must implement `LayoutContainer` or the cast throws.
                override fun setData(v: ViewFind, b: AddFamilyBean, i: Int, h: BaseLtViewHolder) {
                    val bean = b
                    val vf = (v as LayoutContainer).containerView!!
                    vf.findViewById<HeaderView>(R.id.ivHead).setHeadUrl(bean.user?.photo_url)
                    // The VIP flag is true only when `viplvl` is above zero, with a missing level
                    // treated as zero.
                    vf.findViewById<UserInfoView>(R.id.vUserInfo).setUserNameAndLevel(
                        bean.user?.name,
                        0,
                        0,
                        bean.user?.viplvl ?: 0,
                        (bean.user?.viplvl ?: 0) > 0
                    )
                    // Gender 1 selects the blue background and male icon; any other value, null
                    // included, selects the pink background and female icon.
                    vf.findViewById<LinearLayout>(R.id.llGender).setBackgroundEx(
                        if (bean.user?.gender == 1) "#3BB0F7-10" else "#FF54A8-10"
                    )
                    vf.findViewById<ImageView>(R.id.ivGender)
                        .setImageResource(if (bean.user?.gender == 1) R.mipmap.img_choman else R.mipmap.img_chowoman)
                    vf.findViewById<TextView>(R.id.tvGender).text = "${bean.user?.age}"
                    // Users without a family get the action button, grey with the invited text
                    // once `invite` is set and yellow with the invite text otherwise; users
                    // already in a family get their level icon instead.
                    if (bean.family == null) {
                        vf.findViewById<ImageView>(R.id.ivLevel).hide()
                        val yes = vf.findViewById<PreviewTextView>(R.id.tvYes)
                        yes.show()
                        if (bean.invite) {
                            yes.text = R.string.tjcy_yyq.toText()
                            yes.setBackgroundEx("#EDEEF2-20")
                        } else {
                            yes.text = R.string.tjcy_yqjrjz.toText()
                            yes.setBackgroundEx("#FFF461-20")
                        }
                    } else {
                        vf.findViewById<ImageView>(R.id.ivLevel).show()
                        vf.findViewById<PreviewTextView>(R.id.tvYes).hide()
                        vf.findViewById<ImageView>(R.id.ivLevel)
                            .setImageResource(getFamilyLevelIconResId(bean.family.lvl))
                    }
                    // Handlers read the bean from `list` at click time by position, so they see
                    // flags changed after binding, such as `invite` set by a successful request.
                    setViewClick(h) { pos ->
                        val bean = list[pos]
                        startActivity(Intent(this@AddFamilyMemberA, UserInfoActivity::class.java).apply {
                            putExtra("account_key", bean.user?.id)
                        })
                    }
                    // The badge is shown only for users with a family; the toast tells whether
                    // that family's id matches the captured `fid` or another family's.
                    setViewClick(h, vf.findViewById<ImageView>(R.id.ivLevel)) { pos ->
                        val bean = list[pos]
                        if (bean.family == null) {
                            if (bean.invite) {
                                R.string.tsts_yyqgyh.showToast()
                            }
                            return@setViewClick
                        }
                        if (bean.family?.fid == fid) {
                            R.string.tsts_yjrndjz.showToast()
                        } else {
                            R.string.tsts_yjrqtjz.showToast()
                        }
                    }
                    // For a user without a family who is not yet invited, this sends the invite;
                    // otherwise it only shows the same toasts as the badge.
                    setViewClick(h, vf.findViewById<PreviewTextView>(R.id.tvYes)) { pos ->
                        val bean = list[pos]
                        if (bean.family == null) {
                            if (bean.invite) {
                                R.string.tsts_yyqgyh.showToast()
                            } else {
                                main {
                                    showLoading()
                                    val reason =
                                        iPost.family_inviteMember(bean.user?.id ?: "", fid ?: "").checkAndGet().reason
                                    if (reason == 1) {
                                        // The invite was refused: show the tips dialog with a link to the family rules
                                        val activity: Activity = this@AddFamilyMemberA
                                        // The request suspends, so the activity may be closing
                                        // when it returns; the dialog is built only while it is
                                        // still alive.
                                        if (!activity.isFinishing) {
                                            // Assigned inside the `initDialog` lambda; reading
                                            // `decorView` right after requires that lambda to have
                                            // run during `initDialog`, or access fails as
                                            // uninitialized.
                                            lateinit var window: Window
                                            val dialog = DialogUtilKt.initDialog(
                                                activity,
                                                DialogUtilKt.DialogPosition.CENTER
                                            ) {
                                                window = it
                                                it.setContentView(R.layout.d_tips2)
                                            }
                                            val v = window.decorView
                                            v.findViewById<TextView>(R.id.tvTipsTitle).text = R.string.tc_jzrsysx.toText()
                                            v.findViewById<TextView>(R.id.tvTipsContent).text = R.string.tc_tsjzdjkyrngdcy.toText()
                                            v.findViewById<PreviewTextView>(R.id.tvTipsOk).text = R.string.tc_ljxq.toText()
                                            // The confirm button opens the rules page with an
                                            // empty default title and then dismisses the dialog.
                                            v.findViewById<PreviewTextView>(R.id.tvTipsOk).click {
                                                activity.startActivity(Intent(activity, HtmlActivity::class.java).apply {
                                                    putExtra(
                                                        HtmlActivity.Companion.open_url_key,
                                                        "https://assets.chatapp.example/h5/family/about/index.html"
                                                    ).putExtra(HtmlActivity.Companion.def_title_key, "")
                                                })
                                                DialogUtilKt.tryDismiss(dialog)
                                            }
                                        }
                                        // Leaves `invite` unset, so the row keeps its invite
                                        // button and the user can be tried again.
                                        return@main
                                    }
                                    // Asks the NIM user service to fetch the invitee's profile;
                                    // the returned result is not read here.
                                    NIMClient.getService(UserService::class.java).fetchUserInfo(listOf(bean.user?.id ?: ""))
                                    // Setting the flag and rebinding this one position turns the
                                    // button grey with the invited text, and later taps show the
                                    // already-invited toast.
                                    bean.invite = true
                                    notifyItemChanged(pos)
                                }
                            }
                            return@setViewClick
                        }
                        if (bean.family?.fid == fid) {
                            R.string.tsts_yjrndjz.showToast()
                        } else {
                            R.string.tsts_yjrqtjz.showToast()
                        }
                    }
                }
            })
        findViewById<LTRecyclerView>(R.id.rv).setOnUpAndDownListener(this)
        getData()
    }

    /**
     * With `reGet` the request starts at offset 0 and replaces the list; otherwise the offset is
     * the current size and rows are appended. Example: with 20 rows loaded, a load-more asks from
     * offset 20, and a reply of 7 items disables further loading.
     */
    fun getData(reGet: Boolean = false) {
        main {
            val size = iPost.family_inviteStatus(if (reGet) 0 else list.size).checkAndGet()
            // A full page of 20 means more items may follow
            findViewById<LTRecyclerView>(R.id.rv).setRefresh(false, (size.size < 20).not())
            // Clearing only after the reply arrives keeps the old rows on screen while the request
            // runs.
            if (reGet) list.clear()
            list.addAll(size)
            findViewById<LTRecyclerView>(R.id.rv).notifyDataSetChanged()
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.a_add_family_member
    }

    /**
     * Pull-up loads the next page after the rows already shown.
     */
    override fun up() {
        getData()
    }

    /**
     * Pull-down refreshes from the start, discarding current rows.
     */
    override fun down() {
        getData(true)
    }
}
