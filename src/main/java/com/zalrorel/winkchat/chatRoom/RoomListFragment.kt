/*
 * Shows the popular room list with an optional banner header, pages by the adapter's item count,
 * and reacts to login changes. getData fetches a page off the main thread. The first page replaces
 * the list and rebuilds the banner, while later pages are appended. Any response with a non-empty
 * rank_url is posted on RxBus2 as a RankingFirstPhoto event. The fragment registers as a login
 * listener in initView and unregisters in monDestroyView, so login callbacks stop once the view is
 * torn down.
 */
package com.zalrorel.winkchat.chatRoom

import android.view.LayoutInflater
import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.RankingFirstPhoto
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Banner
import com.zalrorel.winkchat.model.beans.PopularRoomListData
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.utils.BannerUtils
import com.zalrorel.winkchat.utils.extend.nullSize
import com.lt.ltviewsx.lt_listener.OnRvItemClickListener
import com.lt.ltviewsx.lt_scrollimageview.LtScrollImageView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_room_list.*

/**
 * 房间列表
 */
open class RoomListFragment : RoomListBaseFragment(), UserManager.LoginStateListener {

    // Inflated once and reused across first-page loads; it is reset to null only when the response
    // has no banner list.
    private var bannerView: View? = null

    override fun getLayoutId(): Int = R.layout.fragment_room_list


    override fun initView(rootView: View) {
        super.initView(rootView)

        UserManager.getInstance().registerListener(this)
    }

    override fun monDestroyView() {
        UserManager.getInstance().unregisterListener(this)
        super.monDestroyView()
    }


    override fun getData() {
        //加载完成前不允许加载，防止重复加载
        recyclerView.refreshLayout.isEnabled = false

        // The offset is 0 on the first page and otherwise the current item count, so after one
        // full page of 20 the next request starts at 20.
        val observable = getIPost().getPopularRoomList(if (isFirstPage) 0 else mAdapter.data.size)

        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<PopularRoomListData>(this) {
                    override fun onSuccess(result: PopularRoomListData) {
                        result.let {
                            if (isFirstPage) {
                                mAdapter.setNewData(result.rooms)
                                // The banner header is rebuilt only when the first page loads, and
                                // appended pages leave it untouched.
                                addBannerView(result.banners)
                                if (nullSize(result.rooms) == 0) {
                                    mAdapter.emptyView = emptyView
                                }
                            } else {
                                mAdapter.addData(result.rooms)
                            }

                            // Twenty or more rooms keeps load-more open; fewer rooms ends paging.
                            if (nullSize(result.rooms) >= 20) {
                                mAdapter.loadMoreComplete()
                            } else {
                                mAdapter.loadMoreEnd(true)
                            }
                            // This is posted for every page whose response carries a rank URL, not
                            // only for the first page.
                            if (!it.rank_url.isNullOrEmpty()) {
                                RxBus2.getInstance().post(RankingFirstPhoto(it.rank_url))
                            }
                        }

                    }

                    override fun onError(code: Int, t: Throwable): Boolean {
                        super.onError(code, t)
                        // Only failures while appending mark load-more as failed; a failed first
                        // page does not change the list.
                        if (!isFirstPage) {
                            mAdapter.loadMoreFail()
                        }
                        return false
                    }

                    // Clearing isFirstPage makes later getData calls append; the refresh gesture
                    // is turned back on after every load.
                    override fun onComplete() {
                        super.onComplete()
                        if (isFirstPage) {
                            isFirstPage = false
                            recyclerView.setTopRefresh(false)
                        }

                        //加载完成后可以执行别的网络请求
                        recyclerView.refreshLayout.isEnabled = true
                    }
                })
    }

    /**
     * 添加banner
     */
    private fun addBannerView(list: List<Banner>?) {
        // Any previous header is cleared first, so repeated first-page loads never stack two
        // banners.
        if (mAdapter.headerLayoutCount > 0) {
            mAdapter.removeAllHeaderView()
        }
        // A null list adds no header and drops the cached view; an empty list still adds the
        // banner header, but with no images.
        if (list == null) {
            bannerView = null
        } else {
            if (bannerView == null) {
                bannerView = LayoutInflater.from(requireContext()).inflate(R.layout.list_top_banner, null)
            }
            val bannerViews = bannerView!!.findViewById<LtScrollImageView>(R.id.bannerView)
            // Banners without a photo are removed before both the image list and the click lookup
            // are built, so position n maps to banners[n]; for example, with A, B (no photo) and
            // C, a tap on position 1 opens C.
            val banners = list.filter { it.photo != null }
            bannerViews.init(banners.map {
                it.photo.big_url
            }, 4000, 1000, R.drawable.banner_fouce, R.drawable.banner_normal, RoomListBannerImageLoader)
            bannerViews.setOnRvItemClickListener(object : OnRvItemClickListener {
                override fun onItemClick(v: View?, position: Int) {
                    // The jump needs a host activity, so a click after the fragment has detached
                    // does nothing.
                    activity?.let {
                        BannerUtils.jump(banners[position].url, it)
                    }
                }

            })
            mAdapter.addHeaderView(bannerView)
        }
    }

    override fun onLoginStateChange(loginState: UserManager.LoginState) {
        when (loginState) {
            UserManager.LoginState.LOGINED -> {
                // A login triggers a refresh only while the list is still empty, so a list that is
                // already loaded is kept.
                if (mAdapter.data.isEmpty()) {
                    recyclerView.setTopRefresh(true)
                }
            }
            // Logging out clears both the banner header and the rooms; bannerView keeps its
            // reference and is reused on the next first-page load.
            UserManager.LoginState.UNLOGIN -> {
                mAdapter.removeAllHeaderView()
                mAdapter.replaceData(ArrayList())
            }
            else -> {
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
