/*
 * Lets the user search a country list passed in the intent extra "list" and returns the tapped
 * CountryBean as the activity result under "bean". Typed text goes from the text listener into a
 * conflated channel. A loop started with main takes the latest query about once a second, filters
 * the prepared list inside withIO in handlerData, and replaces the adapter contents. The shared
 * list is trimmed and sorted in a posted block before the keyboard opens, and onFinish closes the
 * channel so both the sender and the loop stop.
 */
package com.zalrorel.winkchat.view.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.ViewGroup
import androidx.core.view.forEach
import androidx.core.widget.addTextChangedListener
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.CountryBean
import com.zalrorel.winkchat.utils.KeyBoardUtil
import com.zalrorel.winkchat.utils.extend.click
import com.zalrorel.winkchat.utils.extend.enter
import com.zalrorel.winkchat.utils.extend.loadGq
import com.zalrorel.winkchat.utils.extend.post
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.withIO
import com.zalrorel.winkchat.view.BaseActivity
import com.lt.ltviewsx.lt_recyclerview.BaseLtAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import kotlinx.android.synthetic.main.activity_search_coutry.*
import kotlinx.android.synthetic.main.item_country.*
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay

class SearchCountryActivity : BaseActivity() {

    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        // Without the list there is nothing to search, so the screen shows an error and closes.
        val data = intent.getParcelableArrayListExtra<CountryBean>("list")
        if (data == null) {
            getString(R.string.App_DataError).showToast()
            finish()
            return
        }
        // Starts empty: the adapter only ever holds search results, never the whole data list.
        val list = ArrayList<CountryBean>()
        val adapter = object : BaseLtAdapterOneType<CountryBean>(
            list, R.layout.item_country
        ) {

            override fun setData(v: ViewFind, b: CountryBean?, position: Int, h: BaseLtViewHolder) {
                val bean = b as CountryBean
                v.tvName.text = "${bean.sc} +${bean.code}"
                v.iv.loadGq(bean.locale)
                // The callback's index is looked up in the adapter's current list, so the result
                // is the bean shown in the tapped row.
                setViewClick(h) { index ->
                    val intent = Intent().apply {
                        putExtra("bean", list[index] as Parcelable)
                    }
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        }
        post {
            // Drops the first five entries, so data must hold at least five or removeAt throws.
            for (i in 0 until 5) {
                data.removeAt(0)
            }
            val iter = data.iterator()
            while (iter.hasNext()) {
                val item = iter.next()
                if (item.en.isNullOrEmpty()) {
                    iter.remove()
                }
            }
            if (data.size > 1) {
                // The sort key joins the output of SelectCountryActivity.getPinYin for each
                // character of the bean's pinyin field.
                data.sortBy { it.pinyin.map { c -> SelectCountryActivity.getPinYin(c.toString()) }.joinToString("") }
            }
            KeyBoardUtil.showSoftInputFromWindow(this@SearchCountryActivity, et)
        }
        tvBack.click {
            finish()
        }
        et.addTextChangedListener(afterTextChanged = {
            if (it.isNullOrEmpty()) {
                // Sending an empty query makes handlerData return no rows, which clears the
                // results while the no-item view's children are shown again.
                main {
                    channel.send("")
                }
                isFirst = true
                (rv.noItemView as? ViewGroup)?.forEach { v ->
                    v.setShow(true)
                }
            } else {
                // isFirst limits hiding the no-item children to the first non-empty text after the
                // field was cleared.
                if (isFirst) {

                    (rv.noItemView as? ViewGroup)?.forEach { v ->
                        v.setShow(false)
                    }
                    isFirst = false
                }
                if (!channel.isClosedForSend)
                    main {
                        channel.send(it.toString())
                    }

            }
        })
        et.enter {
            KeyBoardUtil.HideKeyboard(et)
        }
        main {
            while (true) {
                if (isFinishing || channel.isClosedForReceive) return@main
                // With a conflated channel, keystrokes made during this wait collapse to the last
                // one, so at most one filter runs per second.
                delay(1000)
                val dd = channel.receive()
                val kk = handlerData(data, dd)

                adapter.list.clear()
                adapter.list.addAll(kk)
                adapter.notifyDataSetChanged()

            }
        }
        rv.refreshLayout.isEnabled = false
        rv.adapter = adapter
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_search_coutry
    }

    /**
     * A capacity of -1 is Channel.CONFLATED, so only the most recent query is kept.
     */
    val channel = Channel<String>(-1)
    var isFirst = true

    override fun onFinish() {
        super.onFinish()
        if (!channel.isClosedForSend)
            channel.close()
    }

    private suspend fun handlerData(list: ArrayList<CountryBean>, s: String): List<CountryBean> {
        return withIO {
            if (s.isEmpty()) ArrayList<CountryBean>()
            else {
                list.filter {
                    // Matching is a case-sensitive substring test on sc or code; for example, "86"
                    // matches both code "86" and code "886".
                    it.sc.contains(s) || it.code.contains(s)
                }.toMutableList()
            }
        }
    }

}
