/*
 * Shows a three-column grid of countries whose codes arrive in the "countryList" intent extra,
 * each paired with its display text from CountryUtils. Codes with no text are dropped, and the
 * rest are sorted by that text. The list is built lazily the first time initView hands it to the
 * adapter, and monCreate runs initView after super. Tapping a cell opens
 * LoadLiveRoomsByTypeActivity for that country.
 */
package com.zalrorel.winkchat.chatRoom

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.CountryUtils
import com.zalrorel.winkchat.utils.extend.activity
import com.zalrorel.winkchat.utils.extend.lazyNONE
import com.zalrorel.winkchat.utils.extend.loadGq
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.BaseActivity
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import kotlinx.android.extensions.LayoutContainer

class MoreCountryActivity : BaseActivity() {
    /**
     * Each entry is (display text, country code). A missing extra yields an empty list instead of
     * null, so the adapter always gets a list.
     */
    private val countryCodeList by lazyNONE {
        intent.getStringArrayListExtra("countryList")?.map {
            Pair(CountryUtils.getCountryText(this@MoreCountryActivity.activity, it), it)
        }?.filter {
            // Dropping null or empty text lets the comparator below use !! on every remaining
            // first value.
            !it.first.isNullOrEmpty()
        }?.toMutableList()?.apply {
            // String.compareTo is case-sensitive, so a name starting in lowercase sorts after
            // every name starting in uppercase. For example, "France" comes before "Albania" only
            // if "Albania" were written "albania".
            sortWith(Comparator { o1, o2 -> o1.first!!.compareTo(o2.first!!) })
        } ?: mutableListOf()
    }

    override fun getLayoutId() = R.layout.activity_more_country_layout

    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tvTitle).text = R.string.EditProfile_Country.toText()
        findViewById<RecyclerView>(R.id.rvCountry).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.rvCountry).adapter = object :
            BaseAdapterOneType<Any>(countryCodeList, R.layout.item_room_country) {
            override fun setData(v: ViewFind, b: Any?, i: Int, h: BaseLtViewHolder) {
                @Suppress("UNCHECKED_CAST")
                (b as Pair<String, String>)
                v as LayoutContainer
                v.containerView.findViewById<TextView>(R.id.tvCountryName).text =
                    b.first
                v.containerView.findViewById<ImageView>(R.id.ivCountryFlag).loadGq(
                    b.second
                )
                setViewClick(h) {
                    Intent(this@MoreCountryActivity,
                        LoadLiveRoomsByTypeActivity::class.java
                    ).apply {
                        // The code goes out as "countryId" and the shown text as "title", the same
                        // values displayed in this cell.
                        putExtra("countryId", b.second)
                        putExtra("title", b.first)
                    }.let {
                        this@MoreCountryActivity.startActivity(it)
                    }
                }
            }

        }
    }
}
