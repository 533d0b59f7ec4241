/*
 * Switches the fragment's ViewPager to this title's index, looking the pager up through the
 * navigator's fragment on every click.
 */
package com.zalrorel.winkchat.view.fragment

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.zalrorel.winkchat.R

class TitleClickListener(private val navigator: RankNavigatorAdapter,private val index: Int) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        navigator.fragment.requireView().findViewById<ViewPager>(R.id.vp).currentItem = index
    }
}
