/*
 * Shows a country picker whose rows are loaded from a bundled JSON asset on a background thread
 * and shown in a RecyclerView with an A-Z index bar beside it. initData fills dataList as one flat
 * list that mixes section-header beans with country beans. MAdapter adds a search row in front of
 * that list, so adapter position p shows dataList[p - 1]. Tapping a country marks it as the only
 * selected one, and Done returns it as the "bean" extra. A country chosen in SearchCountryActivity
 * is returned under the same key without pressing Done.
 */
package com.zalrorel.winkchat.view.settings

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSONObject
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.CountryBean
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.LanguageManager
import com.zalrorel.winkchat.utils.ThreadPool
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.jumpForResult2
import com.zalrorel.winkchat.utils.extend.post
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.inflate
import com.zalrorel.winkchat.utils.extend.loadGq
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity

import java.io.Serializable

import kotlinx.android.synthetic.main.activity_select_country.*

import net.sourceforge.pinyin4j.PinyinHelper

class SelectCountryActivity : BaseActivity() {

    /**
     * Loading dialog shown while initData runs; it is dismissed and set to null once the adapter
     * is attached.
     */
    var dialog: Dialog? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_select_country
    }

    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        tvTitle.setText(R.string.UserInfo_SelectCountry)
        rv.layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.VERTICAL
        }

        ivBack.setOnClickListener { finish() }

        dialog = DialogUtil.showLoadingDialog(this)

        ivBack.setShow(false)

        tvLeft.text = R.string.Common_Cancel.toText()
        tvLeft.setTextColor(resources.getColor(R.color.white))

        tvRight.text = R.string.Common_Done.toText()
        tvRight.setTextColor("#00BBFF".toColor())

        tvLeft.setOnClickListener {
            finish()
        }

        // Done returns the first bean with isSelect set. The adapter clears every flag before
        // setting one, so at most one is set.
        tvRight.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }

                for (bean in dataList) {
                    if (bean.isSelect) {
                        setResult(Activity.RESULT_OK, Intent().putExtra("bean", bean as Serializable))
                        finish()
                        return
                    }
                }

                // If nothing is selected, a toast is shown and the screen stays open.
                showToast(R.string.UserInfo_SelectRegion)
            }
        })

        tvTitle.paint.apply {
            isFakeBoldText = true
        }

        // initData reads assets and fills dataList off the main thread; views are touched only
        // inside its runOnUiThread block.
        ThreadPool.submitToCacheThreadPool {
            initData()
        }
    }

    /**
     * Holds both headers and countries; MAdapter treats a bean with an empty en as a header and
     * shows its sc as the header text.
     */
    val dataList = ArrayList<CountryBean>()

    // Builds the list: hot entries first, then A-Z groups, then everything left under "#".
    private fun initData() {
        resources.assets.open("json/country.json").use {
            val list = JSONObject.parseArray(it.readBytes().toString(Charsets.UTF_8), CountryBean::class.java)

            val letters = ArrayList<String?>()

            // This first "#" stands for the Hot section; the click handler maps the first "#" to
            // the Hot header.
            letters.add("#")
            dataList.add(CountryBean(getString(R.string.App_Hot)))

            // These beans stay in list as well, so each hot country appears again under its letter
            // as the same object, and selecting either row marks both.
            val hotList = list.filter { bean -> bean.sc.contains("中国") }
            dataList.addAll(hotList)

            // Not a copy: iterator.remove below drains the parsed list itself, so this needs the
            // mutable list that parseArray returned.
            val restList = list

            // Char codes 65..90 are 'A'..'Z'; the header is added first so matching countries
            // follow it directly.
            for (i in 65..90) {
                val le = i.toChar().toString()

                dataList.add(CountryBean(le))

                var flag = false
                val iterator = restList.iterator()
                while (iterator.hasNext()) {
                    val next = iterator.next()
                    // Chinese mode groups by the first pinyin letter of sc, otherwise by the first
                    // char of en; e.g. en "Brazil" gives "B", while a lowercase or non-letter
                    // first char never matches and is left for "#".
                    val key = if (LanguageManager.isChinese()) {
                        getPinYin(next.sc)
                    } else {
                        next.en[0].toString()
                    }

                    if (le == key) {
                        flag = true
                        dataList.add(next)
                        iterator.remove()
                    }
                }

                // Drop the letter header again when no country falls under it
                if (flag) {
                    letters.add(le)
                } else {
                    // Removes the header just added, which is still the last element because
                    // nothing was appended after it.
                    dataList.removeAt(dataList.size - 1)
                }
            }

            // Whatever no letter matched, including getPinYin's "#" keys, goes into a trailing "#"
            // section.
            if (restList.isNotEmpty()) {
                letters.add("#")
                dataList.add(CountryBean("#"))
                dataList.addAll(restList)
            }

            runOnUiThread {
                // The activity may have finished while loading; its views are then left alone.
                if (isFinishing) {
                    return@runOnUiThread
                }

                for (le in letters) {
                    ll.addView(TextView(this).apply {
                        text = le
                        setTextColor("#0879FE".toColor())
                        layoutParams = LinearLayout.LayoutParams(-1, -2)
                        gravity = Gravity.CENTER

                        setOnClickListener {
                            var value: CharSequence? = (it as TextView).text
                            // Both the Hot section and the trailing section are labelled "#"; only
                            // child 0 stands for Hot, whose header sc is the App_Hot string.
                            if (value == "#" && ll.indexOfChild(it) == 0) {
                                value = getString(R.string.App_Hot)
                            }

                            for (index in dataList.indices) {
                                if (value == dataList[index].sc) {
                                    // Adding 1 skips the search row at adapter position 0; e.g.
                                    // the Hot header at dataList[0] is adapter position 1.
                                    rv.scrollToPosition(index + 1)
                                    return@setOnClickListener
                                }
                            }
                        }

                        // Set after setOnClickListener, which makes the view clickable, so letters
                        // don't take touches themselves; ll's touch listener calls performClick on
                        // them instead.
                        isClickable = false
                    })
                }

                // Height of one letter in the index bar, measured once laid out
                var interval = 1
                post {
                    // Each letter gets an equal share of ll's height, e.g. 540 px over 27 letters
                    // gives 20. Until this runs, interval stays 1.
                    interval = ll.height / letters.size
                }

                // Maps the touch y to a letter slot, e.g. y = 65 with interval 20 gives child 3.
                // Returning true consumes moves too, so dragging along the bar keeps jumping.
                ll.setOnTouchListener { _, event ->
                    val i = (event.y / interval).toInt()
                    if (i in 0 until ll.childCount) {
                        ll.getChildAt(i).performClick()
                    }
                    true
                }

                rv.adapter = MAdapter(dataList)
                try {
                    // Dismissal is wrapped so an exception from it is only printed and dialog is
                    // still cleared.
                    dialog?.let { dialog -> DialogUtilKt.tryDismiss(dialog) }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
                dialog = null
            }
        }
    }

    /**
     * Three view types: 2 is the search row at position 0, 1 is a letter header and 0 is a
     * country.
     */
    inner class MAdapter(val list: List<CountryBean>) : RecyclerView.Adapter<MAdapter.MViewHolder>() {
        inner class MViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            lateinit var tv: TextView

            lateinit var tvName: TextView

            lateinit var tvPhone: TextView

            lateinit var iv: ImageView

            /**
             * Only the fields of the inflated layout are assigned. The rest stay uninitialised, so
             * onBindViewHolder reads tv only for headers and tvName, tvPhone and iv only for
             * countries.
             */
            init {
                val letterView: TextView? = view.findViewById(R.id.tv)
                if (letterView == null) {
                    view.findViewById<TextView>(R.id.tvName)?.let {
                        tvName = it
                        tvPhone = view.findViewById(R.id.tvPhone)
                        iv = view.findViewById(R.id.iv)
                    }
                } else {
                    tv = letterView
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MViewHolder {
            return if (viewType == 2) {
                MViewHolder(parent.inflate(R.layout.head_select_country))
            } else if (viewType == 0) {
                MViewHolder(parent.inflate(R.layout.item_country))
            } else {
                MViewHolder(parent.inflate(R.layout.item_letter))
            }
        }

        override fun getItemViewType(position: Int): Int {
            return if (position == 0) {
                2
            } else {
                // Offset by one for the search row; an empty en is what marks a header bean.
                if (TextUtils.isEmpty(list[position - 1].en)) {
                    1
                } else {
                    0
                }
            }
        }

        override fun getItemCount(): Int {
            // One extra row for the search header.
            return list.size + 1
        }

        override fun onBindViewHolder(holder: MViewHolder, position: Int) {
            if (getItemViewType(position) == 0) {
                val bean = list[position - 1]
                holder.iv.loadGq(bean.locale)
                holder.tvPhone.text = "+${bean.code}"
                // The name line carries the code, e.g. code 44 gives "... +44", so the separate
                // tvPhone is hidden.
                holder.tvName.text = (if (LanguageManager.isChinese()) {
                    bean.sc
                } else {
                    bean.en
                }) + " +${bean.code}"
                holder.tvPhone.setShow(false)
                holder.itemView.findViewById<ImageView>(R.id.ivIsCheck).setShow(bean.isSelect)
                // The callback's argument is used as an adapter position, hence it - 1. All flags
                // are cleared first to keep a single selection, then every row is rebound to
                // update the check marks.
                setViewClick(holder) {
                    for (bean in list) {
                        bean.isSelect = false
                    }
                    list[it - 1].isSelect = true
                    notifyDataSetChanged()
                }
            } else if (getItemViewType(position) == 2) {
                setViewClick(holder) {
                    // The whole list, headers included, goes to the search screen. The picked bean
                    // comes back as a Parcelable and is forwarded as Serializable under "bean",
                    // like the Done path.
                    this@SelectCountryActivity.jumpForResult2(Intent(this@SelectCountryActivity, SearchCountryActivity::class.java).apply {
                        putParcelableArrayListExtra("list", list as ArrayList<CountryBean>)
                    }, true) { data ->
                        val bean = data?.getParcelableExtra<CountryBean>("bean") ?: return@jumpForResult2
                        setResult(Activity.RESULT_OK, Intent().putExtra("bean", bean as Serializable))
                        finish()
                    }
                }
            } else {
                holder.tv.text = list[position - 1].sc
            }
        }
    }

    companion object {
        /**
         * Only the first char counts, and for a char with several readings the first reading is
         * used. A null result, as for a non-Chinese char, gives "#", which no A-Z pass matches, so
         * the bean lands in the trailing section.
         */
        fun getPinYin(s: String): String {
            return PinyinHelper.toHanyuPinyinStringArray(s[0])?.let {
                it[0][0].toString().toUpperCase()
            } ?: "#"
        }
    }
}
