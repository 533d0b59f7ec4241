/*
 * Shows a paginated three-column grid of users who liked the current user, fetched 20 at a time
 * through IPost.whoLikeMe. On create it posts SocketEvent 308, resets the cached "unread_likes"
 * counts to zero, wires the list, shows a loading dialog and requests the first page. Pull-down
 * sets offsetId back to 0 so the next result replaces the list, while pull-up continues from the
 * id of the last loaded item. MyAdapter binds each Liked to a card and opens that user's profile
 * on click.
 */
package com.zalrorel.winkchat.view

import android.app.Activity
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.model.beans.Liked
import com.zalrorel.winkchat.model.beans.SocketEvent
import com.zalrorel.winkchat.model.http.IPost
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.StatusBarUtil
import com.zalrorel.winkchat.utils.showVipLevelIcon
import com.zalrorel.winkchat.utils.XzUtil
import com.zalrorel.winkchat.utils.extend.addAllNotNull
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.view.user.UserInfoActivity
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.lt.ltviewsx.lt_recyclerview.BaseLtAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_who_lick_me.*

class WhoLikeMeActivity : BaseActivity(), OnUpAndDownListener {

    // The adapter gets this same list instance, so onSuccess changes it in place and then calls
    // notifyDataSetChanged.
    var datas = ArrayList<Liked>()
    override fun monCreate(savedInstanceState: Bundle?) {
        StatusBarUtil.darkMode(this, true)
        super.monCreate(savedInstanceState)
        RxBus2.getInstance().post(SocketEvent(308, null))
        CacheManager.put(
            "unread_likes",
            hashMapOf<String, Int>("old" to 0, "new" to 0)
        )
        tvTitle.text = R.string.UserInfo_WhoLike.toText()
        rc.setSpanCount(3)
            .setOnUpAndDownListener(this)
            .adapter = MyAdapter(datas, this)
        showLoading(this)
        getData()
    }

    // Paging cursor. 0 means the first page, otherwise it holds the id of the last item received.
    // For example, after a page ending in id 512, the next pull-up requests from 512.
    var offsetId = 0L
    override fun up() {
        getData()
    }

    override fun down() {
        // Resetting the cursor is what makes onSuccess clear the old rows before adding the fresh
        // page.
        offsetId = 0
        getData()
    }

    fun getData() {
        IPost.whoLikeMe(offsetId, false, 20)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<List<Liked>>(this) {
            override fun onSuccess(result: List<Liked>) {
                // Only a first-page response replaces the list and stops the pull-down indicator.
                // Later pages are appended.
                if (offsetId == 0L) {
                    datas.clear()
                    rc.setTopRefresh(false)
                }
                datas.addAllNotNull(result)
                if (result.isNotEmpty())
                    // A null id on the last item sets the cursor to 0, so the next load is handled
                    // as a first page.
                    offsetId = result[result.size - 1]?.id ?: 0
                rc.notifyDataSetChanged()
                // A short page is taken as the end of the list. For example, 13 results disable
                // pull-up loading, while a full 20 keep it enabled.
                if (result.size < 20)
                    rc.setBottomRefresh(false)
            }

            override fun onError(code: Int, t: Throwable): Boolean {
                // The cursor is left unchanged here, so the next pull-up asks for the same page
                // again.
                rc.setTopRefresh(false)
                return super.onError(code, t)
            }

            override fun onComplete() {
                super.onComplete()
                // The loading dialog is dismissed here, after the stream completes.
                dismissLoading()
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_who_lick_me
    }

    override fun isUseDefaultTheme(): Boolean {
        return false
    }

    class MyAdapter(datas: List<Liked>, val activity: Activity) :
        BaseLtAdapterOneType<Liked>(datas, R.layout.item_who_like_me) {
        val constellations = XzUtil.xz
        /**
         * Built once per adapter and assigned as the background of every row's ivBack2.
         */
        val back: Drawable = ShapeAndSelectUtil.createShape(activity, "#99000000,#00000000,90-0,0,8,8")
        override fun setData(v: ViewFind, b: Liked, i: Int, h: BaseLtViewHolder) {
            v.view.loadUrlNew(b.user.photo.small_url, isYuan = "8")
            v.containerView.findViewById<ImageView>(R.id.ivBack2).background = back
            v.containerView.findViewById<TextView>(R.id.tv_name).text = b.user.name
            val sex=if (b.user.gender==1) R.string.EditProfile_GenderMale else R.string.EditProfile_GenderFemale
            // Constellation values 1 to 12 map to indexes 0 to 11 of XzUtil.xz. For example, 3
            // appends "/" plus the third entry, and any value outside that range appends nothing.
            val xz= if (b.user.constellation in 1..12) "/" + constellations[b.user.constellation - 1] else ""
            v.containerView.findViewById<TextView>(R.id.tv_age_sex).text =
                "${b.user.age}/${sex.toText()}$xz"
            with(b.user)
            {
                // Both branches set a color because row views are reused. Without the else branch,
                // a non-VIP row could keep the VIP color.
                if (isVip)
                    v.containerView.findViewById<TextView>(R.id.tv_name)
                        .setTextColor("#FCC12D".toColor())
                else
                    v.containerView.findViewById<TextView>(R.id.tv_name)
                        .setTextColor("#FFFFFF".toColor())
            }
            v.containerView.findViewById<ImageView>(R.id.ivVip)
                .showVipLevelIcon(b.user.isVip, b.user.viplvl)
            // Open the profile of the user at the clicked position
            setViewClick(h) {
                // The user is read from the adapter's list at the clicked position when the click
                // happens, not from the b captured during binding.
                v.context.startActivity(
                    UserInfoActivity.Builder().setAccount(getList().get(it).user.id)
                        .build(v.context)
                )
            }
        }
    }
}
