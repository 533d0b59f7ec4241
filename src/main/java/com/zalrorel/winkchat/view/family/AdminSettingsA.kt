/*
 * Shows a paged list of family members where each row opens the member's profile on tap and has a
 * button that grants or revokes admin status. monCreate binds the adapter to the shared list, then
 * loads the first page. Pulling up appends the next page and pulling down reloads from the start.
 * The role button shows a tips dialog naming the member, posts the new admin flag and, on success,
 * flips the role locally and redraws only that row.
 */
package com.zalrorel.winkchat.view.family

import android.content.Intent
import android.os.Bundle
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.aShowTipsDialog
import com.zalrorel.winkchat.utils.extend.format
import com.zalrorel.winkchat.utils.extend.setBackgroundEx
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.model.FamilySimpleUser
import com.zalrorel.winkchat.view.user.UserInfoActivity
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.lt.ltviewsx.lt_recyclerview.BaseLtAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.LtRecyclerViewManager
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import kotlinx.android.synthetic.main.a_admin_settings.*
import kotlinx.android.synthetic.main.i_admid_settings.*

class AdminSettingsA :BaseActivity(), OnUpAndDownListener {
    override fun getLayoutId(): Int = R.layout.a_admin_settings


    // Backing list shared by the adapter, the click handlers and getData; handlers index it by
    // position, so changes must be followed by a notify call.
    val list = ArrayList<FamilySimpleUser>()
    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        tvTitle.text = toText(R.string.jzxq_szgl)
        rv.adapter = object : BaseLtAdapterOneType<FamilySimpleUser>(list, R.layout.i_admid_settings, LtRecyclerViewManager.getDefaultBottomRefreshView()){
            override fun setData(v: ViewFind, b: FamilySimpleUser, i: Int, h: BaseLtViewHolder) {
                val data = b
                v.ivHead.setHeadUrl(data.photo_url)
                v.vUserInfo.setUserNameAndLevel(data.name,0,0,data.viplvl,data.viplvl>0)
                v.llGender.setBackgroundEx(if (data.gender == 1) "#3BB0F7-10" else "#FF54A8-10" )
                v.ivGender.setImageResource(if (data.gender == 1) R.mipmap.img_choman else R.mipmap.img_chowoman)
                v.tvGender.text = data.age.toString()
                v.tvCoin.text = data.wealth.toString()
                // Role 2 is treated as admin, so the button offers to revoke; any other role
                // offers to grant.
                if (data.role == 2){
                    v.tvYes.setTextColor(toColor("#FFFFFF"))
                    v.tvYes.setBackgroundEx("#00BBFF-20")
                    v.tvYes.text = toText(R.string.szgl_cxglzg)
                }else{
                    v.tvYes.setTextColor(toColor("#333333"))
                    v.tvYes.setBackgroundEx("#FFF461-20")
                    v.tvYes.text = toText(R.string.szgl_swgl)
                }
                setViewClick(h) {
                    // Reads the list at click time by position rather than capturing b, so it uses
                    // the row's current item.
                    val user = list[it]
                    this@AdminSettingsA.startActivity(Intent(this@AdminSettingsA, UserInfoActivity::class.java).apply {
                        putExtra("account_key",user.id)
                    })
                }
                setViewClick(h,v.tvYes){
                    val user = list[it]
                    // True when the member is currently admin; the request sends the negation,
                    // e.g. role 3 sends true.
                    val role = (user.role == 2)
                    main {
                        aShowTipsDialog(this@AdminSettingsA,toText(if (!role)R.string.tc_swjzglym else R.string.tc_cxglzgm).format(user.name),"")
                        //family_setAdmin
                        val isSuccess = iPost.family_setAdmin(user.id?:"",!role).checkAndGet()
                        if (isSuccess){
                            // Flips locally without reloading: 2 becomes 3, any other role becomes
                            // 2.
                            user.role = if (role) 3 else 2
                            notifyItemChanged(it)
                        }
                    }
                }
            }


        }
        rv.setOnUpAndDownListener(this)
        getData()

    }
    private fun getData(reGet:Boolean = false){
        main {
            // Appends request from list.size, e.g. 40 loaded rows ask from offset 40, while a
            // reload asks from 0.
            val data = iPost.family_memberList(if (reGet) 0 else list.size,0,true,true,false,false,true,false,false,true,false).checkAndGet()
            // More loading stays enabled only when at least 20 rows came back.
            rv.setRefresh(false,data.size >= 20)
            // Clearing after the response keeps the old rows on screen while the reload is in
            // flight.
            if(reGet)list.clear()
            list.addAll(data)
            rv.notifyDataSetChanged()
        }
    }
    // Scrolling to the bottom appends the next page.
    override fun up() {
        getData()
    }

    // Pull-down replaces the list with a fresh first page.
    override fun down() {
        getData(true)
    }
}
