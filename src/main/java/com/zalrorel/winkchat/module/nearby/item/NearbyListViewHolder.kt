/*
 * Binds one feed entry from a list into a RecyclerView row: its text with three-line folding, a
 * room badge, a nine-image grid, a video cover, the author's details, and the like, comment,
 * follow, share and more controls. setData is the entry point. It stores the list, position and
 * adapter, fills each section through the protected setters, and attaches click-listener objects
 * that receive this holder so they can call back into it. The navigation helpers open the detail,
 * profile and photo screens, and they write positions into static fields (listPosition and
 * ActivePhotosActivity.position) that those screens can read. Flags such as isDumpInfo, showRoom
 * and isHavaAttenDatas only take effect when they are set before setData runs.
 */
package com.zalrorel.winkchat.module.nearby.item

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.text.TextUtils
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.listener.OnBindingItemClickListenerNew
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.Msg
import com.zalrorel.winkchat.model.beans.User
import com.zalrorel.winkchat.model.beans.nearby.CommentRefresh
import com.zalrorel.winkchat.model.beans.nearby.Feed
import com.zalrorel.winkchat.model.beans.nearby.FeedTextStatusType
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.module.nearby.apply.DynamicDetailActivity
import com.zalrorel.winkchat.module.ninegrid.ImageInfo
import com.zalrorel.winkchat.module.ninegrid.NineGridView
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.utils.extend.jumpToUserInfoActivity
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.toDimenInt
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.activity
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.iwidget.HeaderView
import com.zalrorel.winkchat.view.iwidget.RoundImageView
import com.zalrorel.winkchat.view.iwidget.UserInfoView
import com.zalrorel.winkchat.view.user.UserInfoActivity
import com.lt.ltviewsx.lt_recyclerview.LtAdapter
import com.opensource.svgaplayer.SVGAImageView

import io.reactivex.android.schedulers.AndroidSchedulers

import java.io.Serializable

/**
 * context is cast to BaseActivity in dumpFriendInfo, so it must be one for that path.
 * isShowDistance is only forwarded into the detail-screen intent.
 */
open class NearbyListViewHolder(val context: Context, itemView: View, val onItemClickListener: OnBindingItemClickListenerNew, val positionTag: String = "", val isShowDistance: Boolean = true)
    : RecyclerView.ViewHolder(itemView) {

    companion object {
        /**
         * Shared by every holder. It holds the raw layoutPosition of the last row opened through
         * dumpFeedInfo, header row included, and stays -1 until that happens.
         */
        var listPosition: Int = -1
    }

    /**
     * When false, the more button stays hidden and dumpFeedInfo returns at once. hideMoreBtn is
     * the shown code path that clears it.
     */
    protected var isDumpInfo: Boolean = true // 是否显示跳转，和更多按钮
    /**
     * Number of lines the text is clamped to when it is folded. setContentView measures the text
     * against this limit.
     */
    val MAX_LINE_COUNT = 3

    /**
     * Null until the first valid setData call. Afterwards it is the item at pos in msgList.
     */
    var feed: Feed? = null
    /**
     * Used as the detail-screen position when no adapter was passed to setData. setContentView
     * also uses it to re-read the feed from msgList.
     */
    var pos = 0;
    var msgList: List<Feed>? = null
    var isNear = false;
    var isAtten = false;
    /**
     * When true, previewAlbum leaves ActivePhotosActivity.position untouched instead of
     * recomputing it from layoutPosition.
     */
    var isDetailActivity = false;

    var mAdapter: LtAdapter<*>? = null;

    var isDeailActitySetData = false;

    /**
     * The room row appears only when this is true and the author's roomid is above 0. Otherwise it
     * is hidden.
     */
    var showRoom = false

    var isHome = false
    var msg: Msg? = null

    /**
     * When true, the follow button is hidden. When false, the follow button is shown and the more
     * button is hidden, whatever isDumpInfo says.
     */
    var isHavaAttenDatas = true

    /**
     * Stops repeated binds of the same holder from adding more CommentRefresh subscriptions.
     */
    private var isCommentRefreshSubscribed = false

    /**
     * If the position is out of range, the method returns before touching any view, so the row
     * keeps its previous content. For example, a list of size 3 with position 3 returns early.
     */
    open fun setData(msgList_: List<Feed>, position: Int, adapter: LtAdapter<*>?) {
        if (msgList_.size <= position) {
            return;
        }
        mAdapter = adapter;
        msgList = msgList_;
        pos = position;
        feed = msgList_[position]

        //文字内容
        if ((feed?.text?.length ?: 0) > 0 && itemView?.findViewById<LinearLayout>(R.id.feed_content_layout) != null) {
            // The layout is hidden whenever the text is empty or null. Without this, a recycled
            // row that last showed a text feed would keep showing that text.
            itemView?.findViewById<LinearLayout>(R.id.feed_content_layout)?.visibility = View.VISIBLE;//显示
            setContentView()
        } else {
            itemView?.findViewById<LinearLayout>(R.id.feed_content_layout)?.visibility = View.GONE;//隐藏
        }


        //房间gif显示
        if (showRoom) {
            // A null user or a null roomid counts as 0, which hides the room row.
            if ((feed?.user?.roomid ?: 0) > 0) {
                itemView.findViewById<LinearLayout>(R.id.room_item).visibility = View.VISIBLE;//显示
                val gifShowImg = itemView.findViewById<ImageView>(R.id.room_gif)
                // Glide is skipped when the host activity is finishing.
                if (!gifShowImg.activity.isFinishing) {
                    Glide.with(gifShowImg.activity).load(R.mipmap.home_recomment_room).placeholder(ColorDrawable("#f6f6f6".toColor())).listener(GifLoopRequestListener(gifShowImg, -1)).into(gifShowImg)
                }
            } else {
                itemView.findViewById<LinearLayout>(R.id.room_item).visibility = View.GONE;//隐藏
            }
        } else {
            itemView.findViewById<LinearLayout>(R.id.room_item).visibility = View.GONE;//隐藏
        }

        //点击事件
        itemView.findViewById<LinearLayout>(R.id.room_item).setOnClickListener(NearbyItemClickListener(itemView.findViewById<LinearLayout>(R.id.room_item), 500, this@NearbyListViewHolder, position));


        //图片
        if ((feed?.medias?.size ?: 0) > 0 && itemView?.findViewById<NineGridView>(R.id.nine_image_group) != null) {
            // The grid is hidden when medias is null or empty. That check is what lets
            // setNineImageView dereference medias.
            itemView?.findViewById<NineGridView>(R.id.nine_image_group)?.visibility = View.VISIBLE;//显示
            setNineImageView(feed)
        } else {
            itemView?.findViewById<NineGridView>(R.id.nine_image_group)?.visibility = View.GONE;//隐藏
        }

        // 视频
        if (feed?.video != null) {
            itemView?.findViewById<RelativeLayout>(R.id.feed_active_video)?.visibility = View.VISIBLE;//显示
            // The video block is shown only when the feed has a video object. setVideoView then
            // chooses between the cover and the preview.
            setVideoView(feed!!)
        } else {
            itemView?.findViewById<RelativeLayout>(R.id.feed_active_video)?.visibility = View.GONE;//隐藏
        }

        //用户信息
        if (feed?.user != null) {
            setUserInfo(feed!!.user!!)
        }


        //三个点更多
        if (isDumpInfo) {
            // The listener receives the adapter and the bind position, so it acts on the item at
            // this position.
            itemView?.findViewById<ImageView>(R.id.nearby_item_more)?.setOnClickListener(NearbyAdapterClickListener(itemView.findViewById<ImageView>(R.id.nearby_item_more), 1000, this@NearbyListViewHolder, adapter,position));//点击事件
            itemView?.findViewById<ImageView>(R.id.nearby_item_more)?.visibility = View.VISIBLE;//显示
        } else {
            itemView?.findViewById<ImageView>(R.id.nearby_item_more)?.visibility = View.GONE;//隐藏
        }

        //底部数据
        itemView?.findViewById<LinearLayout>(R.id.nearby_baoming_layout)?.visibility = View.GONE//隐藏
        // Every bind hides all of the bottom action layouts. Nothing in this class shows them
        // again.
        itemView?.findViewById<LinearLayout>(R.id.nearby_baominged_layout)?.visibility = View.GONE//隐藏
        itemView?.findViewById<LinearLayout>(R.id.nearby_look_baoming_layout)?.visibility = View.GONE//隐藏
        itemView?.findViewById<LinearLayout>(R.id.nearby_video_layout)?.visibility = View.GONE//隐藏
        itemView?.findViewById<LinearLayout>(R.id.nearby_end_layout)?.visibility = View.GONE//隐藏

        //点赞
        itemView?.findViewById<SVGAImageView>(R.id.nearby_like_icon)?.setPadding(dp30, dp30, dp30, dp30)
        // Clears whatever is stored under tag key -11 on the like icon on each bind.
        itemView?.findViewById<SVGAImageView>(R.id.nearby_like_icon)?.setTag(-11, null)
        // A null liked value is treated as not liked.
        if (feed?.liked ?: false) {
            itemView?.findViewById<SVGAImageView>(R.id.nearby_like_icon)?.setImageResource(R.mipmap.icon_zan_s1);
        } else {
            itemView?.findViewById<SVGAImageView>(R.id.nearby_like_icon)?.setImageResource(R.mipmap.icon_zan_u1);
        }
        itemView.findViewById<LinearLayout>(R.id.nearby_like_layout).setOnClickListener(NearbyLikeClickListener(itemView.findViewById<LinearLayout>(R.id.nearby_like_layout), 1000, this@NearbyListViewHolder))
        // Both 0 and null likes leave the counter blank instead of showing 0.
        itemView.findViewById<TextView>(R.id.nearby_like_tv_num).text = if (feed?.likes == 0) "" else feed?.likes?.toString() ?: ""

        //评论
        if ((feed?.comments ?: 0) > 0) {
            // A null, zero or negative comment count shows a blank label.
            itemView?.findViewById<TextView>(R.id.nearby_talk_tv_num)?.text = feed?.comments?.toString() ?: ""
        } else {
            itemView?.findViewById<TextView>(R.id.nearby_talk_tv_num)?.text = ""
        }
        itemView.findViewById<LinearLayout>(R.id.nearby_talk_layout).setOnClickListener(NearbyDumpClickListener(itemView.findViewById<LinearLayout>(R.id.nearby_talk_layout), 1000, this@NearbyListViewHolder))


        // Only contexts that implement INetObserver get comment refresh events, delivered on the
        // main thread. One subscription is made per holder, on its first bind.
        if (context is INetObserver && !isCommentRefreshSubscribed) {
            isCommentRefreshSubscribed = true
            RxBus2.getInstance().toObservable(CommentRefresh::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe(CommentRefreshObserver(context, this@NearbyListViewHolder));
        }


        // Both branches set the more button's visibility again, which overrides the choice made a
        // few lines above.
        if (isHavaAttenDatas) {
            itemView?.findViewById<TextView>(R.id.tv_gz)?.visibility = View.GONE
            if (isDumpInfo) {
                itemView?.findViewById<ImageView>(R.id.nearby_item_more)?.visibility = View.VISIBLE;//显示
            } else {
                itemView?.findViewById<ImageView>(R.id.nearby_item_more)?.visibility = View.GONE;//隐藏
            }

        } else {
            itemView?.findViewById<TextView>(R.id.tv_gz)?.visibility = View.VISIBLE
            // follow_state 1 or 2 gets the grey "followed" style. Any other value, including null
            // (read as 0), gets the "follow" style.
            if ((feed?.user?.follow_state ?: 0) == 1 || (feed?.user?.follow_state ?: 0) == 2) {
                itemView?.findViewById<TextView>(R.id.tv_gz)?.setBackgroundResource(R.drawable.shape_feed_attention_bg_unselect)
                itemView?.findViewById<TextView>(R.id.tv_gz)?.setTextColor(Color.parseColor("#999999"))
                itemView?.findViewById<TextView>(R.id.tv_gz)?.text = context.getString(R.string.IM_followed)
            } else {
                itemView?.findViewById<TextView>(R.id.tv_gz)?.setBackgroundResource(R.drawable.shape_feed_attention_bg)
                itemView?.findViewById<TextView>(R.id.tv_gz)?.setTextColor(Color.parseColor("#333333"))
                itemView?.findViewById<TextView>(R.id.tv_gz)?.text = context.getString(R.string.IM_Attention)
            }
            // The more button is hidden whenever the follow button is visible.
            itemView?.findViewById<ImageView>(R.id.nearby_item_more)?.visibility = View.GONE;//隐藏
        }
        // The follow listener is attached even when tv_gz is hidden, and it receives the adapter
        // and position just like the more button does.
        itemView?.findViewById<TextView>(R.id.tv_gz)?.setOnClickListener(NearbyFollowClickListener(itemView.findViewById<TextView>(R.id.tv_gz), 500, this@NearbyListViewHolder, adapter,position));//点击事件


        //分享
        itemView.findViewById<ImageView>(R.id.nearby_share).setOnClickListener(NearbyShareClickListener(itemView.findViewById<ImageView>(R.id.nearby_share), 500, this@NearbyListViewHolder, adapter,position));
    }

    /**
     * 评论
     */
    fun setComments(count: Int) {
        // A positive count updates both the feed and the label. Zero or a negative count only
        // blanks the label. For example, if the feed had 5 comments and setComments(0) is called,
        // the label goes blank, feed.comments stays 5, and a later rebind shows 5 again.
        if (count > 0) {
            feed?.comments = count
            itemView?.findViewById<TextView>(R.id.nearby_talk_tv_num)?.text = count.toString()
        } else {
            itemView?.findViewById<TextView>(R.id.nearby_talk_tv_num)?.text = ""
        }

    }

    /**
     * 隐藏三个点按钮
     */
    fun hideMoreBtn() {
        // Clearing the flag means later setData calls keep the button hidden and dumpFeedInfo
        // stops navigating.
        isDumpInfo = false
        itemView?.findViewById<ImageView>(R.id.nearby_item_more)?.visibility = View.GONE;//隐藏
    }

    /**
     * Used as equal padding on all four sides of the like icon in setData.
     */
    val dp30 = R.dimen.dp30.toDimenInt()

    /**
     * 跳转到 动态详情页面 （根据feed bean)
     */
    fun dumpFeedInfo(isApplyList: Boolean) {
        // Does nothing when isDumpInfo is false.
        if (!isDumpInfo) return;
        var intent = Intent(context, DynamicDetailActivity::class.java);
        intent.putExtra("data", feed as Serializable?)
        intent.putExtra("isNear", isNear)
        intent.putExtra("isAtten", isAtten)
        intent.putExtra("isShowDistance", isShowDistance)
        if (mAdapter != null) {
            // When the adapter has header rows, one is subtracted to turn the row position into a
            // list index. For example, a layoutPosition of 4 with headers gives posi 3, and with
            // no headers posi stays 4.
            intent.putExtra("posi", (layoutPosition - (if (mAdapter?.headList.isNullOrEmpty()) 0 else 1)));
        } else {
            intent.putExtra("posi", pos);
        }
        // This runs whether or not mAdapter is set. A null adapter makes headList read as empty,
        // so no offset is subtracted.
        ActivePhotosActivity.position = (layoutPosition - (if (mAdapter?.headList.isNullOrEmpty()) 0 else 1))
        listPosition = layoutPosition
        context.startActivity(intent);
    }

    /**
     * 用户信息
     */
    protected fun setUserInfo(user: User) {
        // A missing small_url falls back to an empty string, and a missing avatar frame falls back
        // to 0.
        itemView?.findViewById<HeaderView>(R.id.nearby_avater)?.setHeadUrl(user.photo?.small_url ?: "")?.setFrameUrl(user.effect_map?.avatar ?: 0)
        itemView?.findViewById<UserInfoView>(R.id.nearby_nickname)?.setUserNameAndLevel(user?.name, user?.coinlv ?: 0, user?.charmlv ?: 0, user?.viplvl ?: 0, user?.isVip() ?: false)
        itemView?.findViewById<TextView>(R.id.nearby_head_age)?.text = user.age.toString()

        // Only gender 1 gets the male tag. Every other value gets the female tag.
        if (user.gender == 1) {//男
            itemView?.findViewById<LinearLayout>(R.id.nearby_head_sex)?.background = itemView.resources.getDrawable(R.drawable.nearby_tag_man_background)
            itemView?.findViewById<ImageView>(R.id.nearby_head_sex_img)?.setImageResource(R.mipmap.icon_men)
        } else {
            itemView?.findViewById<LinearLayout>(R.id.nearby_head_sex)?.background = itemView.resources.getDrawable(R.drawable.nearby_tag_wm_background)
            itemView?.findViewById<ImageView>(R.id.nearby_head_sex_img)?.setImageResource(R.mipmap.icon_women)
        }
        if (positionTag != null) {
            // The avatar and the user-info row each get their own listener, and both carry the
            // same user.
            itemView?.findViewById<HeaderView>(R.id.nearby_avater)?.setOnClickListener(UserInfoClickListener(itemView.findViewById<HeaderView>(R.id.nearby_avater), 1000, 1000, this@NearbyListViewHolder, user))
            itemView?.findViewById<LinearLayout>(R.id.nearby_user_info)?.setOnClickListener(UserInfoClickListener(itemView.findViewById<LinearLayout>(R.id.nearby_user_info), 1000, 1000, this@NearbyListViewHolder, user))
        }
    }

    /**
     * 跳转到 用户页面 （根据用户的account_key)
     */
    fun dumpFriendInfo(id: String) {
        // On Lollipop and later, the avatar and nickname views are handed to the
        // jumpToUserInfoActivity extension. Below that, a plain intent carrying account_key is
        // started and a custom transition is applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            (context as BaseActivity).jumpToUserInfoActivity(id, itemView?.findViewById<HeaderView>(R.id.nearby_avater)!!, itemView?.findViewById<UserInfoView>(R.id.nearby_nickname));
        } else {
            var intent = Intent(context, UserInfoActivity::class.java);
            intent.putExtra("account_key", id)
            context.startActivity(intent);
            if (Build.VERSION.SDK_INT >= 5) {
                (context as BaseActivity).overridePendingTransition(R.anim.activity_of_left, R.anim.activity_0__100)
            }
        }
    }






    /**
     * 设置 9图控件
     */
    protected fun setNineImageView(feed: Feed?) {
        // One ImageInfo is built per media item. A media item without a photo gets no URLs and a
        // 100 by 100 size. medias must be non-null, which setData checks before calling this.
        var imageInfo = arrayListOf<ImageInfo>()
        feed?.medias!!.forEach {
            var info = ImageInfo()
            if (it.photo != null) {
                info.setThumbnailUrl(it.photo?.small_url)
                info.setBigImageUrl(it.photo?.big_url)
            }
            info.isPrivate = it.isPrivate
            info.locked = it.locked
            info.uid = feed!!.user_id
            info.mid = it.id
            // The coin value comes from the global config and falls back to 0 when the config or
            // its media section is missing.
            info.coin = Config.getConfig()?.result?.media?.coin3 ?: 0
            info.imageViewWidth = it.photo?.w ?: 100
            info.imageViewHeight = it.photo?.h ?: 100
            imageInfo.add(info)
        }
        itemView?.findViewById<NineGridView>(R.id.nine_image_group)?.setAdapter(NineImageAdapter(this@NearbyListViewHolder, imageInfo, context, imageInfo))
    }


    /**
     * Does nothing when feed is null or AppManager has no current activity. Otherwise it fills the
     * static fields on ActivePhotosActivity before starting it.
     */
    internal fun previewAlbum(view: ViewGroup, index: Int) {
        if (feed != null) {
            if (!isDetailActivity) {
                ActivePhotosActivity.position = (layoutPosition - (if (mAdapter?.headList.isNullOrEmpty()) 0 else 1))
            }
            ActivePhotosActivity.viewGroup = view;
            ActivePhotosActivity.outBean = feed;
            // The child at index is the tapped image. It becomes the shared element named "photo"
            // on API 21 and later, and it provides the aspect ratio as height divided by width, so
            // a 300 by 200 view gives about 0.667.
            val imageView = view.getChildAt(index)
            val act = AppManager.getAppManager().currentActivity()
            if (act != null) {
                val ps = arrayOf(Pair<View, String>(imageView, "photo"))
                // Below API 21 the same intent is started without a scene transition.
                if (Build.VERSION.SDK_INT < 21) {
                    act.startActivity(Intent(act, ActivePhotosActivity::class.java).putExtra("bean", feed as Serializable?).putExtra("index", index).putExtra("isNear", isNear).putExtra("isAtten", isAtten).apply { putExtra("aspectRatio", (imageView.height.toFloat() / imageView.width.toFloat())) })
                } else {
                    ActivityCompat.startActivity(act, Intent(act, ActivePhotosActivity::class.java).putExtra("bean", feed as Serializable?).putExtra("index", index).putExtra("isNear", isNear).putExtra("isAtten", isAtten).apply { putExtra("aspectRatio", (imageView.height.toFloat() / imageView.width.toFloat())) }, ActivityOptions.makeSceneTransitionAnimation(act, *ps).toBundle())
                }
            }
        }

    }

    /**
     * 设置 视频
     */
    protected fun setVideoView(feed: Feed) {
        // The tap listener is attached before the image source is chosen, so it works in both
        // branches.
        itemView?.findViewById<RoundImageView>(R.id.feed_active_video_img)?.setOnClickListener(VideoClickListener(itemView.findViewById<RoundImageView>(R.id.feed_active_video_img), 1000, 1000, this@NearbyListViewHolder, feed))
        // An empty or null preview_url loads the cover's small_url and shows the play button.
        // Otherwise the preview is loaded and the play button is hidden.
        if (TextUtils.isEmpty(feed.video?.preview_url)) {
            itemView?.findViewById<RoundImageView>(R.id.feed_active_video_img)?.loadUrlNew(feed.video?.cover?.small_url, true)
            itemView?.findViewById<RelativeLayout>(R.id.feed_active_play_btn)?.visibility = View.VISIBLE//显示
        } else {
            itemView?.findViewById<RoundImageView>(R.id.feed_active_video_img)?.loadUrlNew(feed?.video?.preview_url)
            itemView?.findViewById<RelativeLayout>(R.id.feed_active_play_btn)?.visibility = View.GONE//隐藏
        }
    }

    /**
     * 文字内容
     */
    protected fun setContentView() {
        // The feed is read again from msgList at pos, which is the same item setData stored in
        // feed.
        val feed = msgList?.get(pos);
        // 还未处理
        itemView?.findViewById<TextView>(R.id.feed_expand)?.visibility = View.GONE
        // The fold state is cached on the Feed, so the line count is measured only the first time
        // an item is bound. Later binds reuse the stored state.
        if (feed?.textStatusType == FeedTextStatusType.undef) {
            // Registered before the text is set. At the next pre-draw, lineCount therefore
            // reflects the full text.
            val feedRef = feed
            (itemView?.findViewById<TextView>(R.id.feed_content)?.viewTreeObserver?.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                // 状态改变
                override fun onPreDraw(): Boolean {
                    // The listener removes itself, so the measurement runs only once. Returning
                    // true lets the frame draw.
                    itemView.findViewById<TextView>(R.id.feed_content)?.viewTreeObserver?.removeOnPreDrawListener(this)

                    // For example, five lines get clamped to 3 with "expand" shown and are marked
                    // collapsed, while two lines are marked flow.
                    if (itemView.findViewById<TextView>(R.id.feed_content).lineCount > MAX_LINE_COUNT) {
                        itemView.findViewById<TextView>(R.id.feed_content).maxLines = MAX_LINE_COUNT
                        itemView.findViewById<TextView>(R.id.feed_expand).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.feed_expand).text = context.getString(R.string.Dynamic_Expand)
                        feedRef?.textStatusType = FeedTextStatusType.collapsed;//折叠
                    } else {
                        itemView.findViewById<TextView>(R.id.feed_expand).visibility = View.GONE
                        feedRef?.textStatusType = FeedTextStatusType.flow;//无需折叠
                    }

                    return true
                }
            }))

            // Lifting the line limit ensures the measurement counts every line rather than a limit
            // left over from a recycled row.
            itemView?.findViewById<TextView>(R.id.feed_content)?.maxLines = Integer.MAX_VALUE;
            itemView?.findViewById<TextView>(R.id.feed_content)?.text = feed?.text
        } else {
            // Cached states are applied directly without measuring: collapsed clamps to
            // MAX_LINE_COUNT, expanded removes the limit, and flow only hides the toggle.
            when (feed?.textStatusType) {
                FeedTextStatusType.flow -> {
                    itemView?.findViewById<TextView>(R.id.feed_expand)?.visibility = View.GONE
                }
                FeedTextStatusType.collapsed -> {
                    itemView?.findViewById<TextView>(R.id.feed_content)?.maxLines = MAX_LINE_COUNT;//折叠
                    itemView?.findViewById<TextView>(R.id.feed_expand)?.visibility = View.VISIBLE
                    itemView?.findViewById<TextView>(R.id.feed_expand)?.text = context.getString(R.string.Dynamic_Expand)
                }
                FeedTextStatusType.expanded -> {
                    itemView?.findViewById<TextView>(R.id.feed_content)?.maxLines = Integer.MAX_VALUE;//展开
                    itemView?.findViewById<TextView>(R.id.feed_expand)?.visibility = View.VISIBLE
                    itemView?.findViewById<TextView>(R.id.feed_expand)?.text = context.getString(R.string.Dynamic_Unexpand)
                }
                else -> {}
            }

            itemView?.findViewById<TextView>(R.id.feed_content)?.text = feed?.text
        }

        // The toggle's listener receives the feed captured here, so it acts on this item's
        // textStatusType.
        itemView?.findViewById<TextView>(R.id.feed_expand)?.setOnClickListener(NearbyContentExpandClickListener(itemView.findViewById<TextView>(R.id.feed_expand), 1000, this@NearbyListViewHolder, feed));
    }

    fun hideToHomeBtn() {

    }
}
