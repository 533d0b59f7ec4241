/*
 * Shows a paged list of withdrawal records and opens a detail screen for a tapped record.
 * monCreate sets up the list and adapter, then loads the first page. getData fetches 20 records
 * after offset_id, formats their times and appends them; the adapter's load-more callback calls
 * getData again for the next page. offset_id carries the last loaded id from one call to the next.
 * MyAdapter draws each row, showing a date heading only where it changes, and uses formatAccount
 * to mask account text.
 */
package com.zalrorel.winkchat.view.user

import android.content.Intent
import android.graphics.Color
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseViewHolder
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.WithdrawalRecordBean
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.utils.DateUtils
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.adapter.BaseQuickAdapter2

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.record.*

import java.text.SimpleDateFormat
import java.util.Date

class WithdrawalRecordActivity : BaseActivity(){

    /**
     * Starts with an empty list; getData appends each page to it, so the item click and row
     * binding read from the same data.
     */
    var myAdapter: MyAdapter? = null

    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)

        tvTitle.text = getString(R.string.Diamond_TLRecord)
        rc.layoutManager = LinearLayoutManager(this)
        myAdapter = MyAdapter(arrayListOf())
        // The tapped bean is passed whole under the key "data", so the detail screen needs no
        // further request.
        myAdapter?.setOnItemClickListener { adapter, view, position ->
            myAdapter?.data?.get(position)?.let { item ->
                startActivity(Intent(this,WithdrawalDetailActivity::class.java).apply {
                    putExtra("data", item)
                })
            }
        }
        // Runs when the list is scrolled to its end, fetching the page after offset_id until
        // loadMoreEnd is called.
        myAdapter?.setOnLoadMoreListener({
            getData()
        }, rc)
        rc.adapter = myAdapter
        getData()
    }

    override fun getLayoutId() = R.layout.record


    private fun getData() {
        // Shown for every page, including load-more pages, and dismissed in both onSuccess and
        // onError.
        showLoading(this)
        getIPost().withdrawRecord(offset_id, 20)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<java.util.ArrayList<WithdrawalRecordBean>>(this) {
                override fun onSuccess(result: java.util.ArrayList<WithdrawalRecordBean>) {
                    dismissLoading()
                    // Nulls are dropped before the size check, so a page of 20 with one null
                    // counts as 19 and ends paging.
                    val list = result.filterNotNull()
                    if(list.isNotEmpty()){
                        // The next request starts after this id. For example, a page ending with
                        // id 5120 makes the next call withdrawRecord(5120, 20).
                        offset_id = list[list.size-1].id
                        for(item in list){
                            (item.time * 1000).let {
                                item.timeStr = DateUtils.date2yyyyMM(it)
                                item.timeStr1 = formart.format(Date(item.time * 1000))
                            }
                        }
                        myAdapter?.addData(list)
                        // A page shorter than the requested 20 is taken as the last one, so no
                        // further load-more is triggered.
                        if(list.size<20){
                            myAdapter?.loadMoreEnd(true)
                        }else{
                            myAdapter?.loadMoreComplete()
                        }
                    }else{
                        myAdapter?.loadMoreEnd(true)
                    }


                }

                override fun onError(code: Int, t: Throwable): Boolean {
                    dismissLoading()
                    // offset_id is still 0 only while the first page has not loaded, so
                    // loadMoreFail is called only for a failed later page.
                    if(offset_id!=0L){
                        myAdapter?.loadMoreFail()
                    }
                    return super.onError(code, t)
                }
            })
    }

    inner class MyAdapter(datas: List<WithdrawalRecordBean>) :
        BaseQuickAdapter2<WithdrawalRecordBean, BaseViewHolder>(
            R.layout.item_record,
            datas
        ){
        override fun convert2(helper: BaseViewHolder, item: WithdrawalRecordBean?) {

            // Subtracts the header rows so pos indexes data directly, which the comparison with
            // data[pos-1] needs.
            val pos = helper.layoutPosition - headerLayoutCount

            item?:return
            // The heading shows on the first row and wherever timeStr differs from the previous
            // row's. This groups consecutive records that share the same timeStr under one
            // heading.
            if(pos>0){
                if(item.timeStr==
                    data[pos-1].timeStr){
                    helper.setGone(com.cuechat.voice.group.R.id.tv_title,false)
                }else{
                    helper.setGone(com.cuechat.voice.group.R.id.tv_title,true)

                }
            }else{
                helper.setGone(com.cuechat.voice.group.R.id.tv_title,true)

            }
            helper.setText(com.cuechat.voice.group.R.id.tv_title,item.timeStr)

            when(item.channel){
                "card"->{
                    // For accounts longer than 4 characters only the last 4 are shown, so
                    // "6222001234" becomes "1234". Shorter accounts are shown as they are.
                    helper.setText(com.cuechat.voice.group.R.id.tv,getString(R.string.Withdraw_ToCard,if ((item.account
                            ?: "").length > 4) item.account!!.substring(item.account!!.length - 4, item.account!!.length) else item.account))
                }
                else->{
                    helper.setText(com.cuechat.voice.group.R.id.tv,"${getString(R.string.Diamond_TLTo)}${item.channel}:${formatAccount(item.account)}")
                }
            }
            helper.setText(com.cuechat.voice.group.R.id.tv1,"-${item.diamond}${toText(R.string.Common_Diamond)}")
            helper.setText(com.cuechat.voice.group.R.id.tv_time,item.timeStr1)


            // Only status 1 shows tv2; statuses 0 and 2 hide it, and any other value leaves the
            // text, colour and tv2 visibility unchanged.
            if(item.status==1){
                helper.setText(com.cuechat.voice.group.R.id.tv_status,getString(R.string.Wd_BkStateChecked))
                helper.setTextColor(com.cuechat.voice.group.R.id.tv_status,Color.parseColor("#09BB07"))
                helper.setVisible(com.cuechat.voice.group.R.id.tv2,true)
            }else if(item.status==0){
                helper.setText(com.cuechat.voice.group.R.id.tv_status,getString(R.string.Wd_BkStateChecking))
                helper.setTextColor(com.cuechat.voice.group.R.id.tv_status,Color.parseColor("#00BBFF"))
                helper.setVisible(com.cuechat.voice.group.R.id.tv2,false)

            }else if(item.status==2){
                helper.setText(com.cuechat.voice.group.R.id.tv_status,getString(R.string.Diamond_TLFaild))
                helper.setTextColor(com.cuechat.voice.group.R.id.tv_status,Color.parseColor("#FF696F"))
                helper.setVisible(com.cuechat.voice.group.R.id.tv2,false)
            }
            // money is divided by 100 as a float, so 1250 is passed to the string as 12.5.
            helper.setText(com.cuechat.voice.group.R.id.tv2,getString(R.string.Withdraw_ActualToAccount, item.money.toFloat()/100))
        }

    }

    companion object{
        // Masks the middle of an account number, or the local part of an e-mail address
        fun formatAccount(account: String?): String {
            // A null account gives an empty string.
            if(account==null){
                return ""
            }
            var a = account
            if (account.contains('@')) {
                val strs = account.split("@").toMutableList()
                if (strs.size > 1) {
                    if (strs[0].length > 3) {
                        val stringBuilder = StringBuilder()
                        var count = 0
                        for (i in 0 until strs[0].length) {
                            if (i >= 3) {
                                if (count < 4) {
                                    stringBuilder.append("*")
                                    count++
                                }
                            } else {
                                stringBuilder.append(strs[0][i])
                            }
                        }
                        // Only the first part after "@" is kept.
                        stringBuilder.append("@").append(strs[1])
                        a = stringBuilder.toString()
                    }
                }
            }
            else{
                // Keeps the first 3 and last 4 characters, with at most 4 stars between them. For
                // example, "1234567890" becomes "123***7890", while a 12-character account gets
                // only 4 stars and comes out shorter than before. Accounts of 7 characters or
                // fewer are returned unchanged.
                if (account.length > 7) {
                    val stringBuilder = StringBuilder()
                    var count = 0
                    for (i in account.indices) {
                        if (i > 2) {
                            if (i < account.length - 4) {
                                if (count < 4) {
                                    stringBuilder.append("*")
                                    count++
                                }
                            } else {
                                stringBuilder.append(account[i])
                            }
                        } else {
                            stringBuilder.append(account[i])
                        }
                    }
                    a = stringBuilder.toString()
                }
            }

            return a
        }
    }

    /**
     * 0 means no page has loaded yet; onError relies on that value.
     */
    var offset_id= 0L

    /**
     * Used for the per-row time text, such as "03-15 14:30", while the date heading comes from
     * DateUtils.
     */
    private var formart = SimpleDateFormat("MM-dd HH:mm")
}
