/*
 * Shows the users who liked one dynamic, whose id comes from the intent extra "id", in a paged
 * list. getLikesDatas asks for 20 likes at a time, appends them to MyAdapter and moves the
 * since_id cursor to the last item. The adapter's load-more callback calls getLikesDatas again, so
 * since_id is the only state shared between requests. Tapping a row opens that user's profile, and
 * MyAdapter draws each row: avatar, levels, name, gender badge, VIP name color and tag chips.
 */
package com.zalrorel.winkchat.module.nearby.apply

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.screen.ScreenUtil
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.adapter.BaseQuickAdapter2
import com.zalrorel.winkchat.view.iwidget.UserInfoView
import com.zalrorel.winkchat.view.iwidget.face.CircleImageView
import com.zalrorel.winkchat.view.user.UserInfoActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_likes.*

/**
 * 动态点赞列表
 */
class LikesActivity : BaseActivity() {
    // Dynamic whose likes are listed; stays 0 when the intent has no "id" extra.
    var id: Long = 0
    var myAdapter: MyAdapter? = null
    // Paging cursor, holding the id of the last LikeBean received; 0 means no page has loaded yet,
    // and it is sent as since_id with each request.
    private var since_id: Long = 0

    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        tvTitle.text = getString(R.string.Dynamic_LikeDetail)
        id = intent.getLongExtra("id", 0)
        rc.layoutManager = LinearLayoutManager(this)
        myAdapter = MyAdapter(ArrayList())
        // The adapter fires this when rc is scrolled near its end, and each call fetches the page
        // after since_id.
        myAdapter?.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                getLikesDatas()
            }
        }, rc)
        // userId is null when the tapped item has no user, and it is passed to the builder
        // unchanged.
        myAdapter?.setOnItemClickListener { _, _, position ->
            val userId = myAdapter?.data?.get(position)?.user?.id
            val intent = UserInfoActivity.Builder()
                    .setAccount(userId)
                    .build(this)
            startActivity(intent)
        }
        rc.adapter = myAdapter
        // First request, sent with since_id 0.
        getLikesDatas()
    }

    // Fetches on the io scheduler and handles the result on the main thread. Success appends items
    // and updates the adapter's load-more state; failure hides the loading dialog.
    private fun getLikesDatas() {
        showLoading(this)
        getIPost().getLikes(id, since_id, 20)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<ArrayList<LikeBean>>(this) {
                    override fun onSuccess(result: ArrayList<LikeBean>) {
                        dismissLoading()
                        if (result.isNotEmpty()) {
                            myAdapter?.addData(result)
                            // If a page ends with a like whose id is 512, the next request sends
                            // 512. A null last element resets the cursor to 0.
                            since_id = result[result.size - 1]?.id ?: 0
                            // A short page, such as 13 items, means no more pages, so load-more is
                            // switched off; a full page of 20 leaves it on for another request.
                            if (result.size < 20) {
                                myAdapter?.loadMoreEnd(true)
                            } else {
                                myAdapter?.loadMoreComplete()
                            }
                        } else {
                            myAdapter?.loadMoreEnd(true)
                        }
                    }

                    override fun onError(code: Int, t: Throwable): Boolean {
                        super.onError(code, t)
                        dismissLoading()
                        // The load-more footer is marked failed only once a page has loaded, which
                        // lets the user retry it; a failed first load just closes the loading
                        // dialog.
                        if (since_id != 0L) {
                            myAdapter?.loadMoreFail()
                        }
                        return false
                    }
                })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_likes
    }

    // Binds a row of item_likes_detail. item may be null, so every field access falls back to an
    // empty or default value.
    inner class MyAdapter(datas: (List<LikeBean>)) : BaseQuickAdapter2<LikeBean, BaseViewHolder>(R.layout.item_likes_detail, datas) {
        override fun convert2(helper: BaseViewHolder, item: LikeBean?) {
            val view = helper.itemView
            // When there is no photo URL, an empty string is passed.
            view.findViewById<CircleImageView>(R.id.iv_head).loadUrl(item?.user?.photo?.small_url ?: "")
            item?.user?.let {
                val userInfoView = view.findViewById<UserInfoView>(R.id.tvUserLevel)
                // Only the coin and charm levels are shown here; the name argument is null because
                // tv_name shows the name.
                userInfoView.setUserNameAndLevel(null, it.coinlv, it.charmlv, 0, false)
            }
            view.findViewById<TextView>(R.id.tv_name).text = item?.user?.name

            // Gender 1 gets the male badge; any other value, or a missing user, gets the female
            // badge.
            if (item?.user?.gender == 1) {
                //如果是男性
                view.findViewById<LinearLayout>(R.id.nearby_head_sex).setBackground(this@LikesActivity.getDrawable(R.drawable.nearby_tag_man_background))
                view.findViewById<ImageView>(R.id.nearby_head_sex_img).setImageResource(R.mipmap.icon_men)

            } else {
                //其他情况按女性显示
                view.findViewById<LinearLayout>(R.id.nearby_head_sex).setBackground(this@LikesActivity.getDrawable(R.drawable.nearby_tag_wm_background))
                view.findViewById<ImageView>(R.id.nearby_head_sex_img).setImageResource(R.mipmap.icon_women)
            }

            //會員用戶名稱顏色
            if (item?.user?.isVip == true) {
                view.findViewById<TextView>(R.id.tv_name).setTextColor(resources.getColor(R.color.nearbg_dynamic_title_color))
            } else {
                view.findViewById<TextView>(R.id.tv_name).setTextColor(resources.getColor(R.color.nearbg_item_title_color))
            }

            val flowLayout = helper.getView<LinearLayout>(com.cuechat.voice.group.R.id.tags_content)
            // Recycled rows still hold the previous item's chips, so they are cleared before this
            // item's tags are added.
            flowLayout.removeAllViews()
            item?.user?.tags?.let {
                if (it.isNotEmpty()) {

                    val tagBackgroundRes = intArrayOf(R.drawable.tag_bg1, R.drawable.tag_bg2, R.drawable.tag_bg3, R.drawable.tag_bg4, R.drawable.tag_bg5)
                    val padding = ScreenUtil.dip2px(5f)
                    // One LayoutParams instance is shared by every chip in this row, which gives
                    // each chip a 5dp start margin.
                    val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    layoutParams.setMarginStart(padding)
                    for (i in 0 until it.size) {
                        val textView = TextView(this@LikesActivity)
                        textView.text = it[i].word
                        textView.setTextColor(Color.WHITE)
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f)
                        textView.setPadding(padding, 0, padding, 0)
                        // Backgrounds cycle through five drawables: tag 0 gets tag_bg1, tag 4 gets
                        // tag_bg5, and tag 5 gets tag_bg1 again.
                        textView.setBackgroundResource(tagBackgroundRes[i % 5])
                        textView.layoutParams = layoutParams
                        flowLayout.addView(textView)
                    }
                }
            }
        }
    }
}
