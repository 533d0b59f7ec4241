/*
 * Shows a song list inside ChooseASongActivity, either fetched from the server or read from a
 * local Room table. The "type" argument set by create picks the source, and once the view exists
 * refreshData loads songs and gives them to a NetMusicAdapter on the recycler view. Type 0 sends a
 * search request; any other value reads every stored row on a pool thread, sorts it newest first
 * and posts the result back. Both paths set the adapter only when the host activity is a
 * ChooseASongActivity.
 */
package com.zalrorel.winkchat.view.audio.room.fragment

import android.os.Bundle
import android.view.View
import androidx.room.Room
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.model.http.INetDSL
import com.zalrorel.winkchat.model.http.IPost
import com.zalrorel.winkchat.model.http.private_start
import com.zalrorel.winkchat.utils.ThreadPool
import com.zalrorel.winkchat.utils.extend.asArrayList
import com.zalrorel.winkchat.utils.extend.post
import com.zalrorel.winkchat.view.audio.room.ChooseASongActivity
import com.zalrorel.winkchat.view.audio.room.adapter.NetMusicAdapter
import com.zalrorel.winkchat.view.audio.room.db.NetMusicBean
import com.zalrorel.winkchat.view.audio.room.db.NetMusicDao
import com.zalrorel.winkchat.view.audio.room.db.NetMusicDatabase
import com.zalrorel.winkchat.view.fragment.BaseFragment
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView

class MusicListFragment : BaseFragment() {

    companion object {
        @JvmStatic
        fun create(type: Int): MusicListFragment {
            val fragment = MusicListFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Built once in the companion and shared by every instance; allowMainThreadQueries lets
         * Room run calls on the main thread.
         */
        val dao: NetMusicDao = Room.databaseBuilder(
            SampleApplicationLike.getApp(),
            NetMusicDatabase::class.java,
            "net_music"
        ).allowMainThreadQueries().build().dao()
    }

    /**
     * Falls back to 0, the online list, when the fragment has no arguments.
     */
    val type: Int by lazy {
        arguments?.run {
            getInt("type")
        } ?: 0
    }

    override fun getLayoutId() = R.layout.layout_lt_recyclerview

    override fun initView() {
    }

    override fun monViewCreated(view: View, savedInstanceState: Bundle?) {
        super.monViewCreated(view, savedInstanceState)
        refreshData()
        val view = View.inflate(context, R.layout.layout_no_music_list, null)
        requireView().findViewById<LTRecyclerView>(R.id.rv).setNoItemView(view)
        // Pull-to-refresh is turned off, so the list reloads only through another call to
        // refreshData.
        requireView().findViewById<LTRecyclerView>(R.id.rv).refreshLayout.isEnabled = false
    }

    fun refreshData() {
        if (type == 0) {//在线
            INetDSL<List<NetMusicBean>>().apply {
                function =
                    IPost.searchMusic(
                        "*",
                        0,
                        10
                    )
                success {
                    (this@MusicListFragment).activity?.run {
                        if (this is ChooseASongActivity) {
                            // Null entries in the response are dropped before the adapter gets the
                            // list.
                            requireView().findViewById<LTRecyclerView>(R.id.rv).setAdapter(NetMusicAdapter(it.filterNotNull().asArrayList(), this))
                        }
                    }
                }
            }.private_start(this)
        } else {
            // Locally stored songs, most recently fetched first
            ThreadPool.submitToCacheThreadPool {
                // A null result sets no adapter, so the list stays on the empty view set above.
                dao.getAll()?.let {
                    if (it.size > 1) {
                        // Negating the time gives descending order: times 5 and 9 become keys -5
                        // and -9, so 9 comes first.
                        it.sortBy {
                            -it.last_get_time
                        }
                    }
                    // The adapter is set inside post rather than directly on the pool thread.
                    post {
                        (this@MusicListFragment).activity?.run {
                            if (this is ChooseASongActivity) {
                                requireView().findViewById<LTRecyclerView>(R.id.rv).setAdapter(NetMusicAdapter(it, this))
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
