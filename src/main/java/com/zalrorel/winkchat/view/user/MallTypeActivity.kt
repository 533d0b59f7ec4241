/*
 * Shows the mall as a two-column grid of shop categories taken from the cached app config, limited
 * to a fixed set of type codes. Each card loads its cover and background images and shows bean or
 * coin icons from the category's flags. Tapping type 100 opens UniqueIdListActivity directly; any
 * other type opens GoodsListByTypeActivity, but only after checkData has filled goodsIdList from
 * the mall config request, whose ids go to that screen. A separate button opens MyPackageActivity.
 */
package com.zalrorel.winkchat.view.user

import android.content.Intent
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.mall.MallConfigBean
import com.zalrorel.winkchat.model.beans.mall.ShopClassBean
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.activity
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseMergeActivity
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.activity_mall_type.*
import kotlinx.android.synthetic.main.item_mall_type.*

class MallTypeActivity : BaseMergeActivity() {

    // Set only in checkData's success callback and read before then would throw, so every use goes
    // through checkData, which checks isInitialized first.
    private lateinit var goodsIdList: ArrayList<Int>

    override fun initView() {
        setTitleName(getString(R.string.Mall_Title))
        goPackage.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                goPackage.activity.apply {
                    startActivity(Intent(this, MyPackageActivity::class.java).apply {
                        // With FLAG_ACTIVITY_SINGLE_TOP, an instance of MyPackageActivity already
                        // on top is reused instead of a second copy being stacked.
                        addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    })
                }
            }
        })
        rvView.layoutManager = GridLayoutManager(this, 2)
        // Fetches without a spinner or callback, so the id list is usually ready before the user
        // first taps a category.
        checkData()
        // Only these shop categories are shown on the mall page
        val typeList = Config.getConfig()?.result?.item_class?.filter { it.type == 2 || it.type == 3 || it.type == 10 || it.type == 7 || it.type == 100 }
                ?: emptyList()
        rvView.addItemDecoration(object : RecyclerView.ItemDecoration() {

            // Pixel sizes are converted once when the decoration is built, not on every offset
            // query.
            val d10 = 10.dp().toInt()
            val d6 = 6.dp().toInt()
            val dp13 = 13.dp().toInt()

            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val pos = parent.getChildAdapterPosition(view)
                outRect.set(0, 0, 0, 0)
                // In a 2-span grid even positions are the left column: position 0 gets 13dp outer
                // left and 6dp inner right, position 1 gets 6dp left and 13dp right, giving 12dp
                // between cards and 13dp at each edge.
                if (pos % 2 == 0) {
                    outRect.right = d6
                    outRect.left = dp13
                } else {
                    outRect.left = d6
                    outRect.right = dp13
                }
                outRect.top = d10
                // Swap left and right margins for right-to-left layouts
                if (parent.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                    // Swaps without a temporary: with left 13 and right 6, left becomes 19, right
                    // becomes 19 - 6 = 13, then left becomes 19 - 13 = 6.
                    outRect.apply {
                        left += right
                        right = left - right
                        left -= right
                    }
                }
            }
        })
        // The adapter holds a copy of typeList while the click handler indexes typeList by pos, so
        // both must keep the same order.
        rvView.adapter = object : BaseAdapterOneType<ShopClassBean>(typeList.toMutableList(), R.layout.item_mall_type) {
            override fun setData(v: ViewFind, data: ShopClassBean, pos: Int, h: BaseLtViewHolder) {
                v as LayoutContainer
                with(v) {
                    ivCover.loadUrl(data.fore?.big_url ?: "", 0, false)
                    tvTypeTitle.text = data.name
                    ivBean.setShow(data.use_bean == 1)
                    ivCoin.setShow(data.use_coin == 1)
                    // The label appears whenever at least one currency icon is visible.
                    labelIcon.setShow(data.use_bean == 1 || data.use_coin == 1)
                    item_root_view.loadUrlNew(data.back?.big_url ?: "")
                    setViewClick(h) {
                        if (typeList[pos].type == 100) {
                            startActivity(Intent(this@MallTypeActivity, UniqueIdListActivity::class.java))
                        } else {
                            // Passing true shows a non-cancelable spinner only if the id list
                            // still has to be fetched; if that request fails the callback never
                            // runs and the goods screen is not opened.
                            checkData(true) {
                                startActivity(Intent(this@MallTypeActivity, GoodsListByTypeActivity::class.java).apply {
                                    putExtra("goods_type", typeList[pos].type)
                                    // Category type 7 always sends 0 here, whatever its own
                                    // use_bean flag says.
                                    putExtra("goods_use_bean", if (typeList[pos].type == 7) 0 else typeList[pos].use_bean)
                                    putExtra("goods_type_name", typeList[pos].name)
                                    putIntegerArrayListExtra("good_ids", goodsIdList)
                                })
                            }
                        }
                    }
                }
            }
        }
    }

    private fun checkData(loading: Boolean = false, call: (() -> Unit)? = null) {
        // Once goodsIdList is set, later calls skip the request and run the callback right away.
        if (!::goodsIdList.isInitialized) {
            if (loading)
                showLoading(this@MallTypeActivity)?.setCancelable(false)
            getIPost().getMallConfig().subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : NetResult<MallConfigBean>(this@MallTypeActivity) {
                        override fun onSuccess(t: MallConfigBean) {
                            (t as MallConfigBean).effects.let {
                                // A null effects list is stored as empty, so the list counts as
                                // loaded and is not requested again.
                                goodsIdList = it ?: arrayListOf()
                            }
                            call?.invoke()
                        }

                        override fun onError(errorCode: Int, t: Throwable): Boolean {
                            super.onError(errorCode, t)
                            // Returns false after the default error handling; goodsIdList stays
                            // uninitialized, so the next category tap requests the config again.
                            return false
                        }

                        override fun onComplete() {
                            super.onComplete()
                            // For a successful request this runs after onSuccess, so the spinner
                            // stays up while the callback starts the next screen.
                            dismissLoading()
                        }
                    })
        } else {
            call?.invoke()
        }
    }

    override fun getTopViewIds(): IntArray {
        return intArrayOf(com.cuechat.voice.group.R.id.ivBack)
    }

    override fun getLayoutId(): Int {
        // This layout supplies the synthetic views goPackage and rvView used in initView.
        return R.layout.activity_mall_type
    }
}
