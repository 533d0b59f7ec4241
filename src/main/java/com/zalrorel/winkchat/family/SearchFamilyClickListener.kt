/*
 * Runs a server-side family search for the fragment's last typed word when the search row is
 * tapped. It opens FamilyActivity for the first hit, or shows a toast when nothing matches.
 */
package com.zalrorel.winkchat.family

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.family.FamilyActivity

class SearchFamilyClickListener(val view: View, val time: Int, interval: Int, private val fragment: FamilyRankListItemNewFragment, val rootView: View) : OnPreventRepeatedClickListener(interval) {
    override fun onPreventClick(v: View?) {
        v ?: uploadNullPointerException()
        // Clearing the box first resets the fragment's list through its watcher. mWord keeps the
        // typed word because that empty branch does not touch it, so the request below still uses
        // it.
        rootView.findViewById<EditText>(R.id.etSearchView).setText("")
        fragment.main {
            getIPost().searchFamily(fragment.mWord ?: "").checkAndGet(fragment).let {
                dismissLoading()
                // Only the first result is opened, by its fid. A null response and an empty one
                // both end in the toast.
                if (it?.isNotEmpty() == true) {
                    val context: Context = fragment.activity!!
                    val intent = Intent(context, FamilyActivity::class.java)
                    intent.putExtra("fid", it[0].fid)
                    context.startActivity(intent)
                } else {
                    showToast(R.string.tsts_zbddyiddjz)
                }
            }
        }
    }
}
