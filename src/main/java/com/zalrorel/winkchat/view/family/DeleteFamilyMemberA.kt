/*
 * Shows the family's members, excluding the current user, as rows that can be selected, and
 * removes the selected members in one request. The shared `list` backs the adapter. Paging in
 * `getData`, the search button and the remove button all change `list` and then refresh the view.
 * `up` loads more rows starting after the loaded ones, and `down` or clearing the search reloads
 * from the start. A search replaces the whole list with at most one result.
 */
package com.zalrorel.winkchat.view.family

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.SelectBean
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.getOrNull
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.withIO
import com.zalrorel.winkchat.utils.extend.isEmpty
import com.zalrorel.winkchat.utils.extend.lazyNONE
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.setBackgroundEx
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toJson
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.extend.enter
import com.zalrorel.winkchat.utils.extend.getValue
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.model.FamilySimpleUser
import com.zalrorel.winkchat.view.user.UserInfoActivity
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.lt.ltviewsx.lt_recyclerview.BaseLtAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.LtRecyclerViewManager
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.a_delete_family_member.*
import kotlinx.android.synthetic.main.i_delete_family_mumber.*
import kotlinx.coroutines.delay
import retrofit2.awaitResponse

class DeleteFamilyMemberA : BaseActivity(), OnUpAndDownListener {
    /**
     * Each entry pairs a member with a selection flag that starts as false; row clicks and removal
     * read that flag.
     */
    val list = ArrayList<SelectBean<FamilySimpleUser>>()
    /**
     * Decides whether each row shows its selection icon.
     */
    var isEdit = true
    /**
     * Read from the intent on first access and may be null; the search forces it non-null with
     * `!!`.
     */
    val fid by lazyNONE { intent.getStringExtra("fid") }
    override fun getLayoutId(): Int {
        return R.layout.a_delete_family_member
    }
    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        tvTitle.text = toText(R.string.sccy_sccy)
        et.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // The clear icon is visible only while the field holds text.
                ivClear.setShow(!s.isNullOrEmpty())
            }

        })
        et.enter {
            tvSearch.performClick()
        }
        ivClear.setOnClickListener(object :OnPreventRepeatedClickListener(500){
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                // Emptying the field and reloading from offset 0 brings back the full list after a
                // search.
                et.setText("")
                getData(true)
            }

        })
        tvSearch.clickSuspend {
            showLoading()
            // Any exception turns into null, so a failed search shows as an empty result.
            val user = try {
                iPost.family_searchFamilyUser(fid!!, et.getValue()).awaitResponse().body()?.result
            } catch (e: Throwable) {
                null
            }
            dismissLoading()
            // The list is cleared even when nothing was found, leaving zero or one row.
            list.clear()
            if (user != null) {
                list.add(SelectBean(false, user))
            }
            rv.notifyDataSetChanged()
            // The second flag is false here, while `getData` sets it only after a full page of 20
            // arrives, so no more pages are offered for a search result.
            rv.setRefresh(false, false)
        }
        rv.adapter =
            object : BaseLtAdapterOneType<SelectBean<FamilySimpleUser>>(
                list,
                R.layout.i_delete_family_mumber,
                LtRecyclerViewManager.defaultBottomRefreshView
            ) {
                override fun setData(v: ViewFind, b: SelectBean<FamilySimpleUser>, position: Int, h: BaseLtViewHolder) {
                    (v as LayoutContainer).apply {
                        ivHead.setHeadUrl(b.t.photo_url)
                        vUserInfo.setUserNameAndLevel(b.t.name, 0, 0, b.t.viplvl, isvip = b.t.viplvl > 0)
                        llGender.setBackgroundEx(
                            if (b.t.gender == 1) "#3BB0F7-10"
                            else "#FF54A8-10"
                        )
                        ivGender.setImageResource(
                            if (b.t.gender == 1) R.mipmap.img_choman
                            else R.mipmap.img_chowoman
                        )
                        tvGender.text = b.t.age.toString()
                        tvCoin.text = b.t.no.toString()
                        ivSelect.setShow(isEdit)
                        ivSelect.isSelected = b.isSelect
                        // Tapping a row opens that member's profile, looked up by the tapped
                        // position in `list`.
                        setViewClick(h){
                            val intent = Intent(this@DeleteFamilyMemberA, UserInfoActivity::class.java)
                            intent.putExtra("account_key", list[it].t.id)
                            this@DeleteFamilyMemberA.startActivity(intent)
                        }
                        // Flips the flag in the model and updates the icon directly, so the row
                        // isn't rebound.
                        setViewClick(h, vClick){
                            val b = list[it]
                            b.isSelect = !b.isSelect
                            ivSelect.isSelected = b.isSelect
                        }
                    }
                }
            }
        tvRemove.clickSuspend {
            val s = withIO {
              // The ids of the selected members are built into JSON on the IO dispatcher; a null
              // result becomes an empty string.
              list.filter { it.isSelect }.map { it.t.id }.toJson()?:""
            }
            // With nothing selected, only a toast shows and no request is sent.
            if(s.isEmpty() || list.none { it.isSelect }){
                showToast(R.string.tsts_qxzyscdcy)
                return@clickSuspend
            }
            DialogUtilKt.aShowTipsDialog(this@DeleteFamilyMemberA, toText(R.string.tc_yycxzcym), "")
            showLoading()
            try {
                val result = iPost.family_removeMember(
                    s
                ).getOrNull()
                // Selected rows are dropped locally only when the server returns true; otherwise
                // the list stays as it is. `finally` hides the loading view even if the request
                // throws.
                if((result==true)){
                    list.removeAll { it.isSelect }
                    rv.notifyDataSetChanged()
                    delay(200)
                }
            }finally {
                dismissLoading()
            }
        }
        rv.setOnUpAndDownListener(this)
        getData()
    }
    fun getData(reGet:Boolean =false) {
        main {
            // A reload starts at offset 0, and otherwise the offset is the number of rows already
            // loaded, e.g. 40 rows gives offset 40.
            val data = iPost.family_memberList(offset =  if (reGet)0 else list.size, no_self = true, order = true).checkAndGet()
            // More pages are offered only when at least 20 rows came back, e.g. 15 rows ends
            // paging.
            rv.setRefresh(false, data.size >= 20)
            // The list is cleared after the fetch, so old rows stay visible while a reload is
            // running.
            if (reGet) list.clear()
            list.addAll(data.map { SelectBean(false, it) })
            rv.notifyDataSetChanged()
        }
    }
    /**
     * Appends the next page.
     */
    override fun up() {
        getData()
    }
    /**
     * Reloads from the first page.
     */
    override fun down() {
        getData(true)
    }
}
