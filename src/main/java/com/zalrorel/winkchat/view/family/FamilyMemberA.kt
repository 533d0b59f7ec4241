/*
 * Shows a paged list of a family's members and opens a member's profile on tap. One list backs
 * both the adapter and getData. monCreate binds rows, registers the activity as the list's up/down
 * listener and loads the first page. up appends the next page using the current size as offset;
 * down reloads from offset 0 and replaces the rows.
 */
package com.zalrorel.winkchat.view.family

import android.content.Intent
import android.os.Bundle

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.extend.lazyNONE
import com.zalrorel.winkchat.utils.extend.setBackgroundEx
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.toDimenInt
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.model.FamilySimpleUser
import com.zalrorel.winkchat.view.user.UserInfoActivity
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.lt.ltviewsx.lt_recyclerview.BaseLtAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.LtRecyclerViewManager
import com.lt.ltviewsx.lt_recyclerview.ViewFind

import kotlinx.android.synthetic.main.a_family_member.*
import kotlinx.android.synthetic.main.i_family_mumber.*

class FamilyMemberA : BaseActivity(), OnUpAndDownListener {
    val list = ArrayList<FamilySimpleUser>()
    // Read lazily from the "fid" extra; getData asserts it with !!, so an intent without it throws
    // on the first load.
    val fid: String? by lazyNONE { intent.getStringExtra("fid") }
    // One dp in pixels, used as ring padding around the avatar for roles 1 and 2.
    val dp1 = R.dimen.dp1.toDimenInt()
    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        tvTitle.setText(R.string.jzxq_jzcy.toText())

        rv.adapter = object : BaseLtAdapterOneType<FamilySimpleUser>(
            list, R.layout.i_family_mumber, LtRecyclerViewManager.getDefaultBottomRefreshView()
        ) {
            override fun setData(v: ViewFind, b: FamilySimpleUser, i: Int, h: BaseLtViewHolder) {
                // Rows are recycled, so the else branch must clear background, padding and badge,
                // or a plain member would keep a previous row's ring.
                when (b.role) {
                    1 -> {//族长
                        v.ivHead.ivHead.setBackgroundEx("#FCA219")
                        v.ivHead.ivHead.setPadding(dp1, dp1, dp1, dp1)
                        v.ivIcon.setImageResource(R.mipmap.icon_zz)
                    }
                    2 -> {//管理员
                        v.ivHead.ivHead.setBackgroundEx("#5EE1EF")
                        v.ivHead.ivHead.setPadding(dp1, dp1, dp1, dp1)
                        v.ivIcon.setImageResource(R.mipmap.icon_gly)
                    }
                    else -> {
                        v.ivHead.ivHead.background = null
                        v.ivHead.ivHead.setPadding(0, 0, 0, 0)
                        v.ivIcon.setImageDrawable(null)
                    }
                }
                v.ivHead.setHeadUrl(b.photo_url)
                v.vUserInfo.setUserNameAndLevel(b.name, 0L, 0, b.viplvl, b.viplvl > 0)
                // Only gender 1 gets the first style and icon; any other value gets the second.
                v.llGender.setBackgroundEx(if (b.gender == 1) "#3BB0F7-10" else "#FF54A8-10")
                v.ivGender.setImageResource(if ( b.gender == 1) R.mipmap.img_choman else R.mipmap.img_chowoman)
                v.tvGender.text = b.age.toString()
                v.tvIntegral.text = b.score.toString()
                // open the tapped member's profile
                setViewClick(h) { position ->
                    val user = list[position]
                    startActivity(Intent(this@FamilyMemberA, UserInfoActivity::class.java).apply {
                        putExtra("account_key", user.id)
                    })
                }
            }
        }
        rv.setOnUpAndDownListener(this)
        getData()
    }

    // The offset is the count already loaded, e.g. 20 rows gives offset 20; reGet sends 0 instead.
    private fun getData(reGet: Boolean = false) = main {
        val list = getIPost().family_allMember(fid!!, if (reGet) 0 else this@FamilyMemberA.list.size)
            .checkAndGet()

        // Fewer than 20 results is taken as the last page, so bottom loading is turned off.
        rv.setRefresh(hasTop = false, hasBottom = list.size >= 20)
        // Cleared only after the response arrives, so old rows stay visible while reloading.
        if (reGet) this@FamilyMemberA.list.clear()
        this@FamilyMemberA.list.addAll(list)
        rv.notifyDataSetChanged()
    }

    override fun up() {
        getData()
    }

    override fun down() {
        getData(true)
    }

    override fun getLayoutId() = R.layout.a_family_member


}
