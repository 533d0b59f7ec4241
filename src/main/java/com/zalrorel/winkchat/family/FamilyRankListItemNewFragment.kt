/*
 * Shows families loaded from the server and filters them locally by family number as the user
 * types. Two lists share the work: templist keeps every loaded family, while list is what the
 * adapter shows and is rebuilt from templist on each search or reset. Typing is debounced through
 * one Handler, so only the last edit within a second filters, and clearing the box cancels that
 * pending work. The search row starts a server lookup in SearchFamilyClickListener, which reads
 * mWord from here.
 */
package com.zalrorel.winkchat.family

import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.family.bean.SimpleFamilyBean
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.utils.KeyBoardUtil
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.extend.addAllNotRepeat
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.toDimenInt
import com.zalrorel.winkchat.view.fragment.NewBaseFragment
import com.zalrorel.winkchat.view.iwidget.NoItemView
import com.lt.ltviewsx.lt_recyclerview.BaseLtAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView

class FamilyRankListItemNewFragment : NewBaseFragment() {

    companion object {
        fun instanceOf(): FamilyRankListItemNewFragment {
            return FamilyRankListItemNewFragment()
        }
    }


    /**
     * This same object is handed to FamilyRankAdapter. Every change to it is made in place and
     * followed by notifyDataSetChanged.
     */
    var list = mutableListOf<SimpleFamilyBean>()
    /**
     * Holds every family loaded so far, merged with addAllNotRepeat. Both the search filter and
     * the reset read from it and never change it.
     */
    var templist = mutableListOf<SimpleFamilyBean>()

    var allRankAdapter: BaseLtAdapterOneType<SimpleFamilyBean>? = null
    /**
     * Passed to newFamilies as its offset. Nothing here changes it, so the single request from
     * initView uses 0.
     */
    var offsetId: Int = 0

    override fun getLayoutId(): Int {
        return R.layout.fragment_rank_list_item_family_new
    }

    override fun onDestroyView() {
        // Pending filter runs touch views found through rootView. Removing them stops a delayed
        // filter from firing after the view is gone.
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    override fun initView(rootView: View) {
        super.initView(rootView)
        val editText = rootView.findViewById<EditText>(R.id.etSearchView)
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Empty text takes this branch, whether typed or set by a cancel or search click.
                // It drops any pending filter, hides the search rows and rebuilds list from
                // templist. mWord is left as it was, so SearchFamilyClickListener still reads the
                // last typed word after it clears the box.
                if (s.isNullOrEmpty()) {
                    handler.removeCallbacksAndMessages(null)
                    rootView.findViewById<Group>(R.id.searchCancelGroup).visibility = View.GONE
                    rootView.findViewById<LinearLayout>(R.id.searchServerFamily).visibility = View.GONE
                    rootView.findViewById<View>(R.id.searchLine).visibility = View.GONE

                    rootView.findViewById<LTRecyclerView>(R.id.rvFamilyRankList).setShow(true)
                    list.clear()
                    list.addAll(templist)
                    allRankAdapter?.notifyDataSetChanged()

                    KeyBoardUtil.HideKeyboard(rootView.findViewById<EditText>(R.id.etSearchView))
                    rootView.findViewById<EditText>(R.id.etSearchView).requestFocus()
                } else {
                    rootView.findViewById<Group>(R.id.searchCancelGroup).visibility = View.VISIBLE
                    rootView.findViewById<LinearLayout>(R.id.searchServerFamily).visibility = View.VISIBLE
                    rootView.findViewById<View>(R.id.searchLine).visibility = View.VISIBLE

                    // The word feeds both the local filter and the server search. For example,
                    // typing "12" shows "12" in the search row and schedules a filter.
                    mWord = s?.toString() ?: ""
                    rootView.findViewById<TextView>(R.id.tvSearchFamilyNo).text = mWord
                    getDataAndRefreshView(rootView)
                }
            }

        })

        // Each click listener gets 500 as the interval for its repeated-click guard. The cancel
        // label and icon both only empty the box, leaving the watcher to do the reset.
        rootView.findViewById<LinearLayout>(R.id.searchServerFamily).setOnClickListener(SearchFamilyClickListener(rootView.findViewById(R.id.searchServerFamily), 500, 500, this@FamilyRankListItemNewFragment, rootView))

        rootView.findViewById<TextView>(R.id.tvCancel).setOnClickListener(ClearSearchTextClickListener(rootView.findViewById(R.id.tvCancel), 500, 500, rootView))
        rootView.findViewById<ImageView>(R.id.ivCancel).setOnClickListener(ClearSearchIconClickListener(rootView.findViewById(R.id.ivCancel), 500, 500, rootView))

        allRankAdapter = FamilyRankAdapter(list, R.layout.family_rank_list_item_layout, null,
                list, R.layout.family_rank_list_item_layout, null, this)

        rootView.findViewById<LTRecyclerView>(R.id.rvFamilyRankList).apply {
            setAdapter(allRankAdapter)
            refreshLayout.isEnabled = false
            setRefresh(false, false)
            // With clipToPadding off, rows draw through the 74dp bottom padding while scrolling,
            // yet the last row can still scroll fully above it.
            recyclerView.setPadding(0, 0, 0, 74.dp().toInt())
            recyclerView.clipToPadding = false
            // Empty-state view: the feed image over a blank grey label, with 20dp above and 50dp
            // side margins, placed 100dp from the top.
            val noItemLayout = NoItemView(rootView.context)
            noItemLayout.iv.setImageResource(R.mipmap.img_no_feed)
            noItemLayout.tv.setText("")
            val ivHeight = R.dimen.dp20.toDimenInt()
            val noDataWidthLeftRight = R.dimen.dp50.toDimenInt()
            val tvLp = android.widget.LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT)
            tvLp.topMargin = ivHeight
            tvLp.rightMargin = noDataWidthLeftRight
            tvLp.leftMargin = noDataWidthLeftRight
            noItemLayout.tv.layoutParams = tvLp
            noItemLayout.tv.setTextColor("#D2D2D2".toColor())
            noItemLayout.tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            setNoItemView(noItemLayout, FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                topMargin = R.dimen.dp100.toDimenInt()
            })
            setRefresh(false, false)

        }

        getListData()
    }


    var mWord: String? = ""
    private val handler = Handler()
    private fun getDataAndRefreshView(view: View) {
        // Each call cancels the previous pending filter and posts a new one 1000 ms later. Typing
        // "1", "12", "123" quickly therefore filters only once, for "123".
        handler.run {
            removeCallbacksAndMessages(null)
            postDelayed({
                list.clear()
                // Matches a substring of the family number as text. With mWord "12", a family
                // numbered 5123 is kept and one numbered 5213 is not.
                val filterList = templist.filter {
                    it.no.toString().contains(mWord ?: "")
                }
                list.addAllNotRepeat(filterList.toMutableList())

                // No matches hides the recycler and makes searchLine INVISIBLE, so it keeps its
                // space, and shifts the search row down 36 px. With matches, the row moves up 84
                // px instead.
                view.findViewById<LTRecyclerView>(R.id.rvFamilyRankList).setShow(list.isNotEmpty())
                view.findViewById<View>(R.id.searchLine).visibility = if (list.isEmpty()) View.INVISIBLE else View.VISIBLE
                view.findViewById<LinearLayout>(R.id.searchServerFamily).translationY = if (list.isEmpty()) 36f else -84f
                allRankAdapter?.notifyDataSetChanged()
            }, 1000)
        }
    }

    private fun getListData() {
        // Loaded families replace list and are merged into templist. A null result from
        // checkAndGet leaves both lists untouched.
        main {
            getIPost().newFamilies(offsetId).checkAndGet()?.let {
                list.clear()
                list.addAll(it)
                templist.addAllNotRepeat(list)
                allRankAdapter?.notifyDataSetChanged()
            }
        }
    }

}
