/*
 * Shows a two-column grid of special IDs. The adapter is attached at once to an empty list. A
 * main-thread coroutine then loads the IDs, refills that same list in place and notifies the
 * adapter.
 */
package com.zalrorel.winkchat.view.user

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.user.adapter.UniqueIdAdapter
import com.zalrorel.winkchat.view.user.bean.UniqueNoBean
import kotlinx.android.synthetic.main.a_unique_id_list.*

/**
 * The special IDs on sale (mall type 100), two a row; the search icon opens SearchUniqueIdActivity.
 */
class UniqueIdListActivity : BaseActivity() {

    // The adapter holds this same list object, so its contents are swapped rather than the list
    // itself.
    private val list = mutableListOf<UniqueNoBean>()

    override fun getLayoutId(): Int = R.layout.a_unique_id_list

    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        ivBack.setOnClickListener { finish() }
        ivSearch.setOnClickListener {
            startActivity(Intent(this, SearchUniqueIdActivity::class.java))
        }
        rvUniqueId.layoutManager = GridLayoutManager(this, 2)
        rvUniqueId.adapter = UniqueIdAdapter(this, list)
        main {
            // With no condition the server answers the whole list on sale.
            val uniqueIdWrapper = iPost.getUniqueNoList().checkAndGet()
            // Clearing first keeps entries from being doubled if the list already held items.
            list.clear()
            list.addAll(uniqueIdWrapper.list)
            rvUniqueId.adapter?.notifyDataSetChanged()
        }
    }
}
