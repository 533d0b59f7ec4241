/*
 * Shows the rooms the user follows or, when the first page has none, a panel of suggested rooms.
 * getData pages through searchFollow, with isFirst choosing between loading from offset 0 into
 * showFollow or showRecommend and appending further pages to mAdapter. showRecommend inflates one
 * row per suggestion into recommendList and keeps the list in suggestData, which showFollow
 * clears. The random and follow-all buttons set isFirst and reload; follow-all first sends a
 * follow request for every suggested owner. Each load ends by reporting my_room, or null on error,
 * to dataCallback.
 */
package com.zalrorel.winkchat.chatRoom

import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.RoomFollowData
import com.zalrorel.winkchat.model.beans.RoomListItem
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.hide
import com.zalrorel.winkchat.utils.extend.loadGq
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.show
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_room_follow.*
import kotlinx.android.synthetic.main.room_follow_item.view.*

class RoomFollowFragment : RoomFollowBaseFragment() {
    // Loaded once, on first use, from the assets of the attached context, so it is only read while
    // suggestion rows are being built.
    private val typeface by lazy {
        Typeface.createFromAsset(requireContext().assets,"custom_4_1.ttf")
    }
    override fun initView(rootView: View) {
        super.initView(rootView)
        UserManager.getInstance().registerListener(this)
        random.setOnClickListener(object :OnPreventRepeatedClickListener(500){
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                // Setting isFirst makes getData request offset 0 and send the result to
                // showRecommend or showFollow instead of appending it.
                isFirst = true
                getData()
            }
        })
        followAll.setOnClickListener(object :OnPreventRepeatedClickListener(500){
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                // Follow every suggested room owner, then reload the list whatever the outcome
                suggestData?.apply {
                    // Each follow call is subscribed on the io scheduler, so all requests run at
                    // once rather than one after another.
                    val requests = map {
                        iPost.follow(it.user_id,0).subscribeOn(Schedulers.io())
                    }
                    // zip emits only after every request has emitted and stops at the first error;
                    // the combined value is ignored. Both the success and error handlers reload,
                    // so the list refreshes either way.
                    val d =   Observable.zip(
                        requests
                    ) {
                        true
                    }.observeOn(AndroidSchedulers.mainThread()).subscribe(
                        {
                            isFirst = true
                            getData()
                        },
                        {
                            isFirst = true
                            getData()
                        }
                    )
                    add(d)
                }
            }
        })
    }

    override fun reset() {
        super.reset()
        // Clears both the recommendation rows and the visibility of both panels, so the next
        // first-page load starts from a blank screen.
        recommendList.removeAllViews()
        followRecommend.hide()
        followList.hide()
    }

    override fun getData() {
        // The next page starts where the adapter ends: after a first page of 20 rooms, the
        // following call requests offset 20.
        val start = if (isFirst) 0 else mAdapter.data.size
        iPost
            .searchFollow(start).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object :
                NetResult<RoomFollowData>(this) {
                override fun onSuccess(data: RoomFollowData) {
                    (data as RoomFollowData).apply {
                        if (isFirst) {
                            // Only an empty first page switches to suggestions; later empty pages
                            // just end loading.
                            if (rooms.nullSize() == 0) {
                                showRecommend(suggest)
                            }else{
                                showFollow(rooms)
                            }
                        }else{
                            mAdapter.addData(rooms)
                        }
                        // A full page of 20 means more may exist, so loading stays open; a short
                        // page, say 13 rooms, marks the end.
                        if (rooms.nullSize() >= 20) {
                            mAdapter.loadMoreComplete()
                        } else {
                            mAdapter.loadMoreEnd(true)
                        }
                        dataCallback?.dataCallback(my_room)
                    }
                }

                override fun onError(code: Int, t: Throwable): Boolean {
                    super.onError(code, t)
                    // Load-more failure is shown only for later pages; a failed first load still
                    // reports null through the callback.
                    if(!isFirst){
                        mAdapter.loadMoreFail()
                    }
                    dataCallback?.dataCallback(null)
                    return false
                }

                override fun onComplete() {
                    super.onComplete()
                    // Clearing isFirst here means the next getData, triggered by load-more,
                    // appends at the adapter's current size.
                    if (isFirst) {
                        isFirst = false
                    }
                }
            })
    }

    override fun showFollow(data: List<RoomListItem>) {
        super.showFollow(data)
        // Dropping the suggestions stops follow-all from acting on owners from a panel that is no
        // longer shown.
        suggestData = null
        followRecommend.hide()
        recommendList.removeAllViews()
    }

    internal var suggestData:List<RoomListItem>?=null

    // Empties the adapter and any earlier rows before building, so calling it again never
    // duplicates suggestions. With null data the panel shows empty.
    internal  fun showRecommend(data:List<RoomListItem>?) {
        followRecommend.show()
        followList.hide()
        mAdapter.replaceData(mutableListOf())
        recommendList.removeAllViews()
        data?.apply {
            suggestData = this
            // A 1 px by 10 dp drawable shown only between rows gives a fixed gap without extra
            // space at either end.
            recommendList.setDividerDrawable(GradientDrawable().apply {
                setSize(1,10.dp().toInt())
            })
            recommendList.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
            forEach {
                val view = LayoutInflater.from(requireContext()).inflate(R.layout.room_follow_item,null).apply {
                    // status 0 picks the white background and the home_recomment_room badge below;
                    // any other status picks the grey background and icon_yy_n.
                    setBackgroundResource(if(it.status==0) R.drawable.shape_white_6 else R.drawable.shape_f2f2f2_6)
                }
                val cover = view.findViewById<ImageView>(R.id.cover)
                Glide.with(this@RoomFollowFragment).load(it.cover).error(R.drawable.nim_default_img_failed).apply(RequestOptions.bitmapTransform(
                    MultiTransformation(
                        CenterCrop(), RoundedCorners(10.dp().toInt())
                    )
                )).into(cover)
                view.countryImg.loadGq(it.user_cc, false)
                val label = view.findViewById<TextView>(R.id.label)
                label.background = GradientDrawable().apply {
                    setColor(it.label.color)
                    cornerRadius = 3.dp()
                }
                label.typeface = typeface
                label.text  =it.label.name
                view.roomName.text = it.name
                // The lock icon goes at the end of the name only when the password is non-empty; a
                // null password counts as no lock.
                view.roomName.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, if(it.password?.isNotEmpty() == true)ContextCompat.getDrawable(requireContext(),R.mipmap.img_room_lock) else null, null)
                view.userName.text = it.user_name
                view.findViewById<TextView>(R.id.heat).text = it.heats.toString()
                Glide.with(this@RoomFollowFragment).load(if(it.status==0) R.mipmap.home_recomment_room else R.mipmap.icon_yy_n)
                    .into(view.findViewById<ImageView>(R.id.yb))
                view.findViewById<ImageView>(R.id.gameIcon).apply {
                    // Only game values 1 and 2 have icons; any other value makes the view
                    // INVISIBLE, which keeps its space so the row layout does not shift.
                    if(it.game in 1..2){
                        show()
                        setImageResource(when(it.game){
                            1 -> R.mipmap.plate_game_icon
                            2 -> R.mipmap.icon_pk2
                            else ->{
                                R.mipmap.plate_game_icon
                            }
                        })
                    }else{
                        visibility = View.INVISIBLE
                    }
                }
                // The old drawable is cleared as well as hidden, so an empty or null gift_ranking
                // never leaves an image behind.
                if(it.gift_ranking.isNullOrEmpty()){
                    view.activityImg.hide()
                    view.activityImg.setImageDrawable(null)
                }else{
                    view.activityImg.show()
                    Glide.with(this@RoomFollowFragment).load(it.gift_ranking).into(view.activityImg)
                }
                // Every row is full width with a fixed height of 90 dp.
                recommendList.addView(view, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,90.dp().toInt()))
                view.setOnClickListener(object : OnPreventRepeatedClickListener(500){
                    override fun onPreventClick(v: View?) {
                        if (v == null) {
                            uploadNullPointerException()
                        }
                        // Opens the suggested room by its roomid; the 500 ms guard keeps a double
                        // tap from entering twice.
                        enterRoom(it.roomid)
                    }
                })
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
