/*
 * Searches unique numbers as the user types and shows the results in a two-column grid.
 * afterTextChanged debounces queries of two or more characters by 500 on a Handler, and it clears
 * the results when the field empties. searchUniqueIdData then fetches and replaces the shared list
 * that UniqueIdAdapter displays. searchSeq numbers each request, so only the latest one writes the
 * list, and pending handler callbacks are removed on destroy.
 */
package com.zalrorel.winkchat.view.user

import android.graphics.Rect
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.LayoutDirection
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.toDimenInt
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseMergeActivity
import com.zalrorel.winkchat.view.iwidget.NoItemView
import com.zalrorel.winkchat.view.user.adapter.UniqueIdAdapter
import com.zalrorel.winkchat.view.user.bean.UniqueNoBean

class SearchUniqueIdActivity : BaseMergeActivity() {

    private val list = mutableListOf<UniqueNoBean>()
    /**
     * Handler() attaches to the looper of the thread creating the activity, so the delayed
     * searches are posted back to that thread.
     */
    private val handler = Handler()
    /**
     * Raised by every search and every clear; a response is applied only if the number it captured
     * still matches.
     */
    private var searchSeq = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_search_unique_id_layout
    }

    override fun getTopViewIds(): IntArray {
        return intArrayOf(R.id.barrier)
    }

    override fun initView() {
        val etSearchView = findViewById<EditText>(R.id.etSearchView)
        etSearchView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val isEmpty = s.isNullOrEmpty()
                findViewById<ImageView>(R.id.ivCancel).setShow(!isEmpty)
                if (isEmpty) {
                    // Clearing drops any queued search and bumps searchSeq, so a request already
                    // in flight finds a newer number and leaves the emptied list alone.
                    handler.removeCallbacksAndMessages(null)
                    searchSeq++
                    list.clear()

                    findViewById<RecyclerView>(R.id.rvUniqueId).adapter?.notifyDataSetChanged()
                } else {  //提交查询
                    // At least two characters are needed: "a" posts nothing and "ab" posts a
                    // search. A one-character text neither posts nor cancels, so a search already
                    // queued for longer text still runs.
                    if (s?.length ?: 0 > 1) {
                        handler.removeCallbacksAndMessages(null)
                        // Each change replaces the pending post, so only text left unchanged for
                        // 500 is searched; typing "abc" quickly sends one query, for "abc".
                        handler.postDelayed({ searchUniqueIdData(s?.toString()) }, 500)
                    }

                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        //清楚文本
        findViewById<ImageView>(R.id.ivCancel).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if(null == v){uploadNullPointerException()}
                // Setting empty text runs afterTextChanged, which hides this button and clears the
                // results.
                findViewById<EditText>(R.id.etSearchView).setText("")

            }
        })

        findViewById<TextView>(R.id.tvCancel).setOnClickListener(object :OnPreventRepeatedClickListener(500){
            override fun onPreventClick(v: View?) {
               if(null == v){uploadNullPointerException()}
               finish()
            }
        })

        findViewById<RecyclerView>(R.id.rvUniqueId).let {
            it.layoutManager = GridLayoutManager(this, 2)
            it.addItemDecoration(object : RecyclerView.ItemDecoration() {
                val d10 = dp(10).toInt()
                val d6 = dp(6).toInt()
                val dp13 = dp(13).toInt()
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    val childPosition = parent.getChildAdapterPosition(view)
                    outRect.set(0, 0, 0, 0)
                    // Even adapter positions form the left column, with 13 dp on the outer edge
                    // and 6 dp toward the gap; odd positions mirror that.
                    if (childPosition % 2 == 0) {
                        outRect.right = d6
                        outRect.left = dp13
                    } else {
                        outRect.left = d6
                        outRect.right = dp13
                    }
                    outRect.top = d10
                    // Swaps left and right without a temporary: left 13 and right 6 become left
                    // 19, then right 13, then left 6.
                    if (parent.layoutDirection == LayoutDirection.RTL) {
                        outRect.left += outRect.right
                        outRect.right = outRect.left - outRect.right
                        outRect.left = outRect.left - outRect.right
                    }
                }
            })
            it.adapter = run {
                val adapter = UniqueIdAdapter(this, list)
                val emptyView = run {
                    val noItemView = NoItemView(this)
                    val emptyText = getString(R.string.lh_zbddylh)
                    noItemView.iv.setImageResource(R.mipmap.img_room_empty)
                    noItemView.tv.text = emptyText
                    noItemView.tv.let { tv ->
                        tv.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                            topMargin = 0
                            leftMargin = toDimenInt(R.dimen.dp50)
                            rightMargin = leftMargin
                        }
                    }
                    noItemView
                }
                adapter.setEmptyView(emptyView)
                adapter
            }
        }
    }

    override fun monDestroy() {
        super.monDestroy()
        handler.removeCallbacksAndMessages(null)
    }


    private fun searchUniqueIdData(keyWord: String?) {
        // The pre-increment gives this request its own number; if another search or a clear raises
        // searchSeq before the response arrives, the result is dropped.
        val seq = ++searchSeq
        main(this) {
            val uniqueNoList = iPost.getUniqueNoList(keyWord)
            // checkAndGet runs before the sequence check, so a stale response is still unwrapped
            // but not shown.
            val uniqueIdWrapper = uniqueNoList.checkAndGet()
            if (seq == searchSeq) {
                list.clear()
                // list is the same object handed to UniqueIdAdapter, so it is changed in place and
                // notifyDataSetChanged then redraws the grid.
                list.addAll(uniqueIdWrapper.list)
                findViewById<RecyclerView>(R.id.rvUniqueId).adapter?.notifyDataSetChanged()
            }
        }
    }
}
