/*
 * Shows a horizontal strip of tab images from the configured room H5 activities, with a child
 * HtmlFragment below it that displays the selected entry's page. The starting entry comes from the
 * fragment arguments. Tapping a tab calls changeSelectedIndex, which redraws the strip and tells
 * the same HtmlFragment to load the new url. The tab adapter and both url lookups share one list,
 * which is read when the fragment is constructed.
 */
package com.zalrorel.winkchat.view.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.view.web.HtmlFragment
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_live_room_tab.*
import kotlinx.android.synthetic.main.live_room_web_view_layout.*

class LiveRoomWebViewFragment : NewBaseFragment() {
    
    companion object {
        const val KEY_INDEX = "key_index"
        
        fun getInstance(index : Int) : LiveRoomWebViewFragment{
            return LiveRoomWebViewFragment().apply {
                arguments = Bundle().apply {
                    putInt(KEY_INDEX , index)
                }
            }
        }
    }

    // Falls back to an empty list when the config has no room section.
    private val list : List<Config.result.RoomBean.RoomH5Bean> = Config.getConfig().result.room?.h5Activities ?: ArrayList()
    private var index : Int = 0
    private lateinit var htmlFragment : HtmlFragment

    override fun getLayoutId(): Int {
        return R.layout.live_room_web_view_layout
    }

    override fun initView(rootView: View) {
        super.initView(rootView)
        // Defaults to 0 when there is no arguments bundle or no key; getInstance is what sets it.
        index = arguments?.getInt(KEY_INDEX , 0) ?: 0

        rvLiveRoomTopTab.apply {
            layoutManager = LinearLayoutManager(activity , LinearLayoutManager.HORIZONTAL , false)
            adapter = TabAdapter(list)
        }

        // Created once here; later selections reuse this fragment through loadNewUrl rather than
        // replacing it.
        htmlFragment = HtmlFragment.getInstance(list[index].url , "")
        childFragmentManager.beginTransaction().replace(R.id.flLayout , htmlFragment).commitAllowingStateLoss()

    }

    // Must run only after initView, because htmlFragment is lateinit, and the index must lie
    // within list.
    fun changeSelectedIndex(index : Int){
        this.index = index
        // A full rebind makes both the old and the new tab recompute their border from index.
        rvLiveRoomTopTab?.adapter?.notifyDataSetChanged()
        htmlFragment.loadNewUrl(list[index].url)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    inner class TabAdapter(val datas : List<Config.result.RoomBean.RoomH5Bean>) : BaseAdapterOneType<Config.result.RoomBean.RoomH5Bean>(datas , R.layout.item_live_room_tab){
        override fun setData(v: ViewFind, b: Config.result.RoomBean.RoomH5Bean, i: Int, h: BaseLtViewHolder) {
            (v as LayoutContainer).ivTabItem.apply {
                loadUrlNew(b.tabImg?.small_url)
                // highlight the currently selected tab
                borderColor = if (index == i) Color.parseColor("#FFFF7700") else 0
            }
            // Hands the value given to the click callback straight to changeSelectedIndex as the
            // new selection.
            setViewClick(h){
                changeSelectedIndex(it)
            }
        }
    }
}
