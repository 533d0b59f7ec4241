/*
 * Shows a paged list of family members who can take over as chief, loaded from the server by the
 * family id passed in the intent. The shared list backs the adapter and is filled by getData,
 * which either restarts from offset zero or appends the next page at the current list size.
 * Tapping a row opens that user's profile. Tapping its confirm button shows a tips dialog, then
 * asks the server to change the master. On success it replaces the open family screen, opens the
 * member screen on top and closes itself.
 */
package com.zalrorel.winkchat.view.family

import android.content.Intent
import android.os.Bundle

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.IPost
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.format
import com.zalrorel.winkchat.utils.extend.lazyNONE
import com.zalrorel.winkchat.utils.extend.setBackgroundEx
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.model.FamilySimpleUser
import com.zalrorel.winkchat.view.user.UserInfoActivity
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.lt.ltviewsx.lt_recyclerview.BaseLtAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.LtRecyclerViewManager
import com.lt.ltviewsx.lt_recyclerview.ViewFind

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.a_chief_transfer.*
import kotlinx.android.synthetic.main.i_chief_transfer.view.*

class ChiefTransferA : BaseActivity() {
    // Backing store shared by the adapter and getData; it is changed in place, and the adapter
    // only redraws after notifyDataSetChanged.
    val list = ArrayList<FamilySimpleUser>()
    // Read once from the intent extra and handed on unchanged to the screens reopened after a
    // transfer.
    val fid by lazyNONE { intent.getStringExtra("fid") }
    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        tvTitle.text = toText(R.string.jzxq_zrzz)
        rv.setAdapter(object :
            BaseLtAdapterOneType<FamilySimpleUser>(list, R.layout.i_chief_transfer, LtRecyclerViewManager.defaultBottomRefreshView) {
            override fun setData(
                viewFind: ViewFind,
                item: FamilySimpleUser,
                position: Int,
                viewHolder: BaseLtViewHolder
            ) {
                // Cast so the synthetic view accessors can be reached through containerView.
                viewFind as LayoutContainer
                //赋值数据
                viewFind.containerView.ivHead.setHeadUrl(item.photo_url)
                viewFind.containerView.vUserInfo.setUserNameAndLevel(
                    item.name,
                    0L,
                    0,
                    item.viplvl,
                    item.viplvl > 0
                )

                // Only gender 1 gets the blue background; any other value, including unknown ones,
                // falls to pink.
                viewFind.containerView.llGender.setBackgroundEx(
                    if (item.gender == 1) "#3BB0F7-10" else "#FF54A8-10"
                )

                // Same gender test as the background, so icon and colour always match.
                viewFind.containerView.ivGender.setImageResource(
                    if (item.gender == 1) R.mipmap.img_choman else R.mipmap.img_chowoman
                )
                viewFind.containerView.tvGender.text = item.age.toString()

                //设置事件等
                setViewClick(viewHolder) {
                    // The user is looked up by the position passed to the click, so it reflects
                    // the list's current contents.
                    val user = list[it]
                    startActivity(Intent(this@ChiefTransferA, UserInfoActivity::class.java).apply {
                        putExtra("account_key", user.id)
                    })
                }

                setViewClick(viewHolder, viewFind.containerView.tvYes) {
                    val user = list[it]
                    main {
                        DialogUtilKt.aShowTipsDialog(
                            this@ChiefTransferA,
                            format(R.string.tc_nzdyjzzzrg, user.name),
                            "",
                            toText(R.string.tc_qr)
                        )
                        // The dialog, the loading indicator and the request run in sequence inside
                        // the same main block.
                        showLoading()
                        val changed = IPost.family_changeMaster(user.id ?: "").checkAndGet()
                        if (changed) {
                            showToast("${format(R.string.tsts_yjswxdzz, user.name)}")
                            // Any open family screen is closed first so the one started next is
                            // the only copy on the back stack.
                            AppManager.getAppManager().finishActivity(FamilyActivity::class.java)
                            startActivity(Intent(this@ChiefTransferA, FamilyActivity::class.java).apply {
                                putExtra("fid", fid)
                            })
                            // Started after the family screen, so the member screen ends up on top
                            // of it.
                            startActivity(Intent(this@ChiefTransferA, FamilyMemberA::class.java).apply {
                                putExtra("fid", fid)
                            })
                            finish()
                        }
                    }
                }
            }
        })
        // Paging upward appends the next page; pulling down reloads from the start.
        rv.setOnUpAndDownListener(object : OnUpAndDownListener {
            override fun up() {
                getData()
            }

            override fun down() {
                getData(true)
            }
        })
        // First load starts from offset zero.
        getData(true)
    }

    override fun getLayoutId(): Int = R.layout.a_chief_transfer

    private fun getData(reGet: Boolean = false) {
        main {
            // A reload asks from offset 0; otherwise the offset is the list size, e.g. 20 items
            // loaded asks from 20.
            val data = IPost.family_masterCandidate(if (reGet) 0 else list.size).checkAndGet()
            // The list is cleared only after the request returns, so the old rows stay visible
            // while it loads.
            if (reGet) list.clear()
            list.addAll(data)
            // Refresh state is turned off, and the second argument is true only when the page held
            // at least 20 items. For example, a page of 7 passes false.
            rv.setRefresh(false, data.size >= 20)
            rv.notifyDataSetChanged()
        }
    }
}
