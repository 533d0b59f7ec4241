/*
 * Binds a list of users to full-height swipe cards, each with one large photo, a three-thumbnail
 * strip around the current photo, a photo counter, profile text, tags and action buttons. The
 * current photo is the photoPosition field of the User object itself, so onBindViewHolder,
 * leftOrRight and refreshCurrShowPhoto all read and write that shared value, and a rebound card
 * reopens on the same photo. leftOrRight moves photoPosition one step and redraws the large photo,
 * thumbnails and counter in place, while refreshCurrShowPhoto redraws them without moving. Private
 * locked media are drawn blurred with the unlock overlay shown, and clicks either open
 * UserInfoActivity or go to the OnBindingItemClickListener with the view and the user.
 */
package com.zalrorel.winkchat.view.swipecard

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Vibrator
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.Animatable2Compat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.OnBindingItemClickListener
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.User
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.utils.BlurTransformation
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.StatusBarUtil
import com.zalrorel.winkchat.utils.StringUtil
import com.zalrorel.winkchat.utils.XzUtil
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.theHeight
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.view.follow.FollowUtil
import com.zalrorel.winkchat.view.user.UserInfoActivity
import com.zalrorel.winkchat.view.user.VIPActivity

import java.util.ArrayList

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

/**
 * A null mData acts as an empty list. activity supplies strings and drawables, hosts the profile
 * screen and shapes the thumbnail borders. context inflates rows and scopes most Glide loads. The
 * User objects in mData are mutated in place through photoPosition, so whoever owns the list sees
 * the position change.
 */
class MeetAdapter(var activity: FragmentActivity, var mData:ArrayList<User>?, var context: Context, private val onItemClickListener: OnBindingItemClickListener) : RecyclerView.Adapter<MeetAdapter.UniversalViewHolder>() {
    // 未选中
    val noSelectDrawable: Drawable = ShapeAndSelectUtil.createShape(activity, "#888888-4")
    // 选中
    val selectDrawable: Drawable = ShapeAndSelectUtil.createShape(activity, "#ffffff-4")

    /**
     * Blur used for the large photo whenever the current media is private and locked;
     * onBindViewHolder, leftOrRight and refreshCurrShowPhoto all share this one instance.
     */
    var requestOptions: RequestOptions = RequestOptions.bitmapTransform(BlurTransformation(25f,0.5f))

    /**
     * item自适应的时候需要的参数：高度
     */
    private var itemHeight = 0

    /**
     * item自适应的时候需要的参数：宽度
     */
    private var itemWidth = 0

    /**
     * Overrides the width that the preload calls pass to Glide together with itemHeight;
     * leftOrRight also overwrites it with the measured image width.
     */
    fun setWidth(w: Int){
        itemWidth = w
    }

    init {
        // Takes the window from the app's current activity, falling back to the activity behind
        // context; if neither exists, the !! throws while the adapter is being constructed.
        val windowManager = (AppManager.getAppManager().currentActivity() ?: this.context.getActivity())!!
            .windowManager
        val display = windowManager!!.defaultDisplay
        val screenHeight = display.height
        // Card height is the screen height minus the dp159 dimension plus the status bar height.
        // For example, a 2000 px screen, a 400 px dimension and a 60 px status bar give 2000 - 400
        // + 60 = 1660 px.
        itemHeight = screenHeight - this.context.resources.getDimension (R.dimen.dp159).toInt ()+ StatusBarUtil.getStatusBarHeight()
        // Starting preload width; it stays in use until setWidth or a forward swipe replaces it.
        itemWidth = context.resources.getDimension(R.dimen.dp335).toInt()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UniversalViewHolder {
        var contentView = LayoutInflater.from(context).inflate(R.layout.item_meet_user, parent, false)
        val universalViewHolder = UniversalViewHolder(contentView)
        // Starts every new card with the like/dislike overlay hidden and activeNum at 0.
        universalViewHolder.showIcon(0)
        return universalViewHolder
    }


    /**
     * Holds every view of one card. Thumbnails iv1 to iv3, the large image recy_item_im and
     * unLockView are redrawn both by the bind and by the swipe methods, so all of them must stay
     * in step with user.photoPosition.
     */
    inner class UniversalViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvAge: TextView = itemView.findViewById(R.id.tvAge)
        var tvNumber: TextView = itemView.findViewById(R.id.tvNumber)
        var tvName: TextView = itemView.findViewById(R.id.tvName)
        var iv1: ImageView = itemView.findViewById(R.id.iv1)
        var iv2: ImageView = itemView.findViewById(R.id.iv2)
        var iv3: ImageView = itemView.findViewById(R.id.iv3)
        var ivVip: ImageView = itemView.findViewById(R.id.ivVip)
        var ivGift: ImageView = itemView.findViewById(R.id.ivGift)
        var vClick2: View = itemView.findViewById(R.id.vClick2)
        var vClick: View = itemView.findViewById(R.id.vClick)
        var recy_item_im: ImageView = view.findViewById(R.id.ivBackground)
        /**
         * Five tag slots, filled in layout order by init below; onBindViewHolder indexes them 0 to
         * 4, so the layout must supply all five ids.
         */
        var labels: MutableList<TextView> = ArrayList()
        var ivReport: ImageView = view.findViewById(R.id.ivReport)
        var recy_item_age: TextView = view.findViewById(R.id.tvAge)
        var ivMsg: ImageView = view.findViewById(R.id.ivMsg)
        var ivAdd: ImageView = view.findViewById(R.id.ivAdd)
        var ivIconLike: ImageView=view.findViewById(R.id.ivIcon)
        /**
         * Mirrors the last showIcon state: 0 for none, 1 for dislike, 2 for like. A negative index
         * hides the icon but leaves this value unchanged.
         */
        var activeNum = 0

        var info:TextView =view.findViewById(R.id.other_info)

        /**
         * Overlay shown only while the large photo is a private locked media; its buttons
         * tvCoinUnlock and tvVipUnlock report to onItemClickListener.
         */
        var unLockView:View =view.findViewById(R.id.unlockView)
        var tvCoinUnlock: TextView =view.findViewById(R.id.tvCoinUnlock)
        var tvVipUnlock:TextView =view.findViewById(R.id.tvVipUnlock)

        var roomItem:View =itemView.findViewById(R.id.room_item)
        var yinboView:ImageView = itemView.findViewById(R.id.room_gif)
        var bigAlertRound:View =itemView.findViewById(R.id.big_alert)

        /**
         * Collects the tag views and hides the like/dislike icon before anything is bound.
         */
        init {
            labels.add(view.findViewById(R.id.tvTag1))
            labels.add(view.findViewById(R.id.tvTag2))
            labels.add(view.findViewById(R.id.tvTag3))
            labels.add(view.findViewById(R.id.tvTag4))
            labels.add(view.findViewById(R.id.tvTag5))
            ivIconLike.visibility = View.GONE
        }

        /**
         * JvmOverloads lets Java callers pass only index, and aq then defaults to 0f. With index 1
         * or 2 and no alpha, the icon is visible but fully transparent.
         */
        @JvmOverloads
        fun showIcon(index: Int, aq: Float? = 0f) {
            when (index) {
                0 -> {
                    activeNum = 0
                    ivIconLike.visibility = View.GONE
                }
                1 -> {
                    activeNum = 1
                    ivIconLike.visibility = View.VISIBLE
                    ivIconLike.setImageResource(R.mipmap.img_dontlike)
                    // A caller that passes a null alpha with index 1 or 2 gets a
                    // NullPointerException here.
                    ivIconLike.alpha = aq!!
                }
                2 -> {
                    activeNum = 2
                    ivIconLike.visibility = View.VISIBLE
                    ivIconLike.setImageResource(R.mipmap.img_like)
                    ivIconLike.alpha = aq!!
                }
                else -> if (index < 0) {
                    // Negative indexes only hide the icon. Indexes above 2 change neither the icon
                    // nor activeNum.
                    ivIconLike.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Fills a card from mData[position]. Every view is reset here because holders are recycled and
     * can still carry the previous user's state.
     */
    override fun onBindViewHolder(holder: UniversalViewHolder, position: Int) {
        holder.itemView.visibility = View.VISIBLE
        // Forces every card to the height computed in init, whatever the layout says.
        holder.itemView.theHeight = itemHeight
        // The coin unlock label is written only when the config has media settings; otherwise it
        // keeps the text it had from the layout or from an earlier bind.
        Config.getConfig()?.result?.media?.let {
             holder.tvCoinUnlock.text=it.coin1.toString()+activity.getString(R.string.App_UnlockWithCoin)
        }


        // A position outside mData, or a null mData, binds nothing beyond visibility and height.
        mData?.getOrNull(position)?.let { user ->

            if (user.roomid > 0) {
                holder.bigAlertRound.visibility = View.VISIBLE
                holder.roomItem.visibility = View.VISIBLE
            } else {
                // INVISIBLE rather than GONE, so the room badge still takes its space and the card
                // layout does not shift between users.
                holder.bigAlertRound.visibility = View.INVISIBLE
                holder.roomItem.visibility = View.INVISIBLE
            }

            holder.yinboView.run {
                // Skips the animated badge load when the hosting activity is finishing, because
                // Glide does not accept requests for an activity that is shutting down.
                if (!this.getActivity().isFinishing) {
                    Glide.with(this.getActivity())
                        .load(R.mipmap.home_recomment_room as Any)
                        .placeholder(ColorDrawable("#f6f6f6".toColor()))
                        .apply {
                            // Only GIF results are adjusted. Any other drawable, or a failure,
                            // falls through to Glide's normal handling.
                            listener(object : RequestListener<Drawable> {
                                override fun onLoadFailed(
                                    e: GlideException?,
                                    model: Any?,
                                    target: Target<Drawable>?,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    // Returning false lets Glide apply its usual error handling to
                                    // the target.
                                    return false
                                }

                                override fun onResourceReady(
                                    resource: Drawable?,
                                    model: Any?,
                                    target: Target<Drawable>?,
                                    dataSource: DataSource?,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    when(resource) {
                                        is GifDrawable -> {
                                            run {
                                                    // 设置 GIF 纹理无限循环播放
                                                    val loop = -1
                                                    if (loop == 0) {
                                                        setImageDrawable(resource.getCurrent())
                                                        return true // 不进行播放
                                                    }
                                                    // Glide's GifDrawable treats -1 as loop forever; the
                                                    // check above only returns early for a count of 0.
                                                    resource.setLoopCount(loop)
                                                    // The callback removes itself the first time an
                                                    // animation ends, so it does not stay registered on
                                                    // the drawable.
                                                    resource.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
                                                        override fun onAnimationEnd(drawable: Drawable) {
                                                            super.onAnimationEnd(drawable)
                                                            resource.unregisterAnimationCallback(this)
                                                        }
                                                    })
                                                }
                                            }
                                    }
                                    // False tells Glide to put the drawable into the ImageView
                                    // itself; returning true would leave the view empty.
                                    return false
                                }
                            })
                        }
                        .into(this)
                }
            }

            val xzString = XzUtil.getXzString(user.constellation)
            // Builds "gender / age+unit[ / sign]". Any gender value other than 1 is shown as
            // female; for example, gender 2 and age 24 with no sign give "<female> / 24<unit>".
            val builder = StringBuilder()
                // 显示性别
                .append(activity.getString(if(user.gender==1) R.string.EditProfile_GenderMale else R.string.EditProfile_GenderFemale))
                .append(" / ")
                .append(user.age)
                .append(activity.getString(R.string.UserInfo_Age))
            // The constellation segment and its separator are added only when XzUtil returns a
            // non-empty string.
            if(!xzString.isNullOrEmpty()){
                builder.append(" / ").append(xzString)
            }
            holder.tvAge.text=builder

            holder.tvName.text = user.name
            holder.ivVip.run {
                // also passes vip through to setShow unchanged, and sets the level image only for
                // VIP users before the badge is shown.
                setShow(user.vip.also {
                    if (it) {
                        holder.ivVip.setImageResource(VIPActivity.getVipRes(user.viplvl))
                    }
                })
            }
            // Picks the middle index of the three-thumbnail window: 0 becomes 1, and the last
            // index steps back by one. With 5 photos, photoPosition 0 shows 0,1,2; photoPosition 2
            // shows 1,2,3; photoPosition 4 shows 2,3,4.
            var userPhotoPosition = user.photoPosition
            if(userPhotoPosition==0)userPhotoPosition = 1
            // 如果拉到了最后一个
            if(userPhotoPosition + 1 == user.medias.nullSize()){
                // Keeps the window from running past the end: with 5 photos, photoPosition 4 gives
                // a middle of 3, so iv3 shows the last photo.
                userPhotoPosition -= 1
            }
            // The inner let ends in an assignment, so it yields Unit when the media exists and
            // null when it does not. The trailing let then passes that presence to setShow, hiding
            // the thumbnail for a missing index, including index -1.
            user.medias?.getOrNull(userPhotoPosition-1)?.let {
                // Locked private thumbnails get the same crop, rounded corners and blur as the
                // open ones, plus an extra blur.
                if (it.isPrivate && it.locked) {
                    Glide.with(context).load(it.photo.small_url)
                        .apply(
                            RequestOptions.bitmapTransform(
                                MultiTransformation(
                                    CenterCrop(),
                                    RoundedCornersTransformation((2.dp()).toInt(), 0),
                                    BlurTransformation(10f,0.7f),
                                )
                            )
                        )
                        .into(holder.iv1)
                } else {
                    holder.iv1.loadUrlNew(it.photo.small_url, isYuan = "4", isCenter = true)
                }
                // iv1 marks the current photo only at photoPosition 0, the one case where the
                // current photo sits on the left.
                holder.iv1.background=if(user.photoPosition == 0) selectDrawable else noSelectDrawable
            }.let { holder.iv1.setShow(it != null) }
            user.medias?.getOrNull(userPhotoPosition )?.let {
                if (it.isPrivate && it.locked) {
                    Glide.with(context).load(it.photo.small_url)
                        .apply(
                            RequestOptions.bitmapTransform(
                                MultiTransformation(
                                    CenterCrop(),
                                    RoundedCornersTransformation((2.dp()).toInt(), 0),
                                    BlurTransformation(10f, 0.7f)
                                )
                            )
                        )
                        .into(holder.iv2)
                } else {
                    holder.iv2.loadUrlNew(it.photo.small_url, isYuan = "4", isCenter = true)
                }
                // iv2 marks the current photo unless it is the first or the last; those two cases
                // are highlighted on iv1 and iv3.
                holder.iv2.background=if(user.photoPosition == 0 || user.photoPosition+1 == user.medias.nullSize()) noSelectDrawable else selectDrawable
            }.let { holder.iv2.setShow(it != null) }

            user.medias?.getOrNull(userPhotoPosition + 1)?.let {
                if (it.isPrivate && it.locked) {
                    Glide.with(context).load(it.photo.small_url)
                        .apply(
                            RequestOptions.bitmapTransform(
                                MultiTransformation(
                                    CenterCrop(),
                                    RoundedCornersTransformation((2.dp()).toInt(), 0),
                                    BlurTransformation(10f,0.7f)
                                )
                            )
                        )
                        .into(holder.iv3)
                } else {
                    holder.iv3.loadUrlNew(it.photo.small_url, isYuan = "4", isCenter = true)
                }
                // iv3 marks the current photo only when photoPosition is the last index.
                holder.iv3.background=if(user.photoPosition+1 == user.medias.nullSize()) selectDrawable else noSelectDrawable
            }.let { holder.iv3.setShow(it != null) }
            // One-based counter: photoPosition 2 of 5 medias reads "3/5".
            holder.tvNumber.text = "${user.photoPosition + 1}/${user.medias.nullSize()}"


            // Action views (gift, message, add, the second click area, both unlock buttons, room)
            // forward the user to onItemClickListener. The profile views use profileClickListener
            // instead.
            val listener = object : View.OnClickListener {
                override fun onClick(v: View?) {
                    onItemClickListener.onClicked(v, user)
                }
            }
            // Both listeners are rebuilt on every bind, so a recycled holder always reports the
            // user it is showing now.
            val profileClickListener=object : View.OnClickListener {
                override fun onClick(v: View?) {
                    activity.startActivity(Intent(activity,UserInfoActivity::class.java).apply {
                        // UserInfoActivity receives the user's id under "account_key".
                        putExtra ("account_key", user.id)
                    })
                }
            }
            holder.iv1.setOnClickListener(profileClickListener)
            holder.iv2.setOnClickListener(profileClickListener)
            holder.iv3.setOnClickListener(profileClickListener)
            holder.tvAge.setOnClickListener(profileClickListener)
            holder.info.setOnClickListener(profileClickListener)
            holder.tvName.setOnClickListener(profileClickListener)
            holder.ivVip.setOnClickListener(profileClickListener)
            holder.vClick.setOnClickListener(profileClickListener)

            holder.ivGift.setOnClickListener(listener)
            holder.ivMsg.setOnClickListener(listener)
            holder.ivAdd.setOnClickListener(listener)
            holder.vClick2.setOnClickListener(listener)

            holder.tvVipUnlock.setOnClickListener(listener)
            holder.tvCoinUnlock.setOnClickListener(listener)
            holder.roomItem.setOnClickListener(listener)



            // The large image shows medias[photoPosition]. Only an empty media list takes the
            // fallback branch, so photoPosition must lie within the list when medias is non-empty.
            if (user.medias.nullSize() > 0) {
                val media = user.medias.get(user.photoPosition)
                if (media.isPrivate && media.locked) {
                    Glide.with(context).load(media.photo.big_url)
                        .error(R.drawable.nim_default_img_failed)
                        .apply(requestOptions)
                        .into(holder.recy_item_im)
                    // The overlay appears only with the blurred version of the large photo; the
                    // open branch hides it again for recycled cards.
                    holder.unLockView.visibility=View.VISIBLE
                } else {
                    holder.recy_item_im.loadUrl(media.photo.big_url)
                    holder.unLockView.visibility=View.INVISIBLE
                }
            } else {

                // With no media, a plain color resource is loaded, and icon_touxiang stands in if
                // that load fails.
                Glide.with(context)
                    .load(R.color.main_color_c5c5c5)
                    .apply(RequestOptions().error(R.mipmap.icon_touxiang).diskCacheStrategy(
                        DiskCacheStrategy.ALL)
                        .dontAnimate()).into(holder.recy_item_im)
            }

            val cc = user.cc
            if (cc != null && cc.length != 0) {
                user.cc
            }
            // A non-empty virtual_distance wins over the formatted numeric distance.
            val dist: String = if (TextUtils.isEmpty(user.virtual_distance)) {
                StringUtil.formatDistance(user.distance)
            } else {
                user.virtual_distance
            }
            // Online users show the online label; others show their od value formatted by
            // StringUtil.formatTime.
            val time: String = if (user.online) {
                context.getString(R.string.Chat_Online)
            } else {
                StringUtil.formatTime(user.od)
            }
            // Joins distance and time with two spaces, for example "1.2km  Online"; with an empty
            // distance only the time is shown.
            val infoBuilder = StringBuilder()
            if (!TextUtils.isEmpty(dist)) {
                infoBuilder.append(dist).append("  ")
            }
            infoBuilder.append(time)
            holder.info.text=infoBuilder

            val tags = user.tags
            if (tags.nullSize() > 0) {
                // Shows at most five tags in order and hides the unused slots; for example, 3 tags
                // fill slots 0 to 2 and hide 3 and 4. A sixth tag or later is never shown.
                for (i in 0..4) {
                    if (i < tags.size) {
                        holder.labels[i].visibility = View.VISIBLE
                        holder.labels[i].text = tags[i].word
                    } else {
                        holder.labels[i].visibility = View.GONE
                    }
                }
            } else {
                for (i in 0..4) {
                    holder.labels[i].visibility = View.GONE
                }
            }
            val size = user.medias.nullSize()
            // Runs only when a next photo exists, so a forward swipe can take it from the cache.
            if (user.photoPosition + 1 < size) {
                val options = RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                // Preloads at itemWidth by itemHeight and caches the transformed resource on disk.
                Glide.with(holder.recy_item_im.context).load(user.medias.get(user.photoPosition + 1).photo.big_url).apply(options).preload(itemWidth, itemHeight)
            }

            // 切换状态
            holder.ivAdd.setShow(!(UserManager.getInstance().getLoginState() == UserManager.LoginState.LOGINED && FollowUtil.isFollow(user.follow_state)))
        }
    }

    override fun getItemCount(): Int {
        // A null list counts as zero cards.
        return mData?.size ?: 0
    }


    /**
     * Delegates resume handling to MeetUtil with this adapter and its current list.
     */
    fun monResume(activity: Activity?) {
            MeetUtil.monResume(activity,mData,this)
    }


    /**
     * Steps the card's photo: lor true goes back one, false goes forward one. At either end the
     * device vibrates for 30 ms and nothing is redrawn. Otherwise the large photo, thumbnails and
     * counter are redrawn in place, without notifying the adapter.
     */
    fun leftOrRight(lor: Boolean, h: RecyclerView.ViewHolder) {
        val holder = h as? UniversalViewHolder ?: return
        // A holder with no adapter position, or one beyond mData, is ignored, since the change
        // would land on the wrong user or throw.
        val adapterPosition = holder.adapterPosition
        mData ?: return
        if (adapterPosition < 0 || mData!!.size <= adapterPosition) {
            return
        }
        mData!![adapterPosition]?.let { user ->
            if (lor) {
                // Already on the first photo, so the step back ends in a vibration only.
                if (user.photoPosition == 0) {
                    (holder.itemView.context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator)?.vibrate(30)
                    return
                }
                // Changes the position stored on the User, so later binds and refreshCurrShowPhoto
                // start from the new photo.
                user.photoPosition = user.photoPosition-1

                // Locked private media load blurred with the unlock overlay; open media load
                // directly and hide it.
                if (user.medias.get(user.photoPosition).isPrivate && user.medias.get(user.photoPosition).locked) {
                    Glide
                        .with(context)
                        .load(user.medias.get(user.photoPosition).photo.big_url)
                        .error(R.drawable.nim_default_img_failed)
                        .apply(requestOptions)
                        .into(holder.recy_item_im)
                    holder.unLockView.visibility=View.VISIBLE
                } else {
                    holder.recy_item_im.loadUrlNew(user.medias.get(user.photoPosition).photo.big_url, isCenter = true)
                    holder.unLockView.visibility=View.INVISIBLE
                }
            } else {
                val size = user.medias.nullSize()
                // With size 5, photoPosition 4 is the last photo, so the step forward only
                // vibrates. An empty or null media list also ends here, because 0 >= -1.
                if(user.photoPosition >= (size - 1)){
                (holder.itemView.context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator)?.vibrate(30)
                    return
                }
                user.photoPosition = user.photoPosition+1

                // Starts a load sized to the card; the lock check below then loads the same photo
                // into this ImageView again.
                holder.recy_item_im.loadUrl(
                    user.medias.get(user.photoPosition).photo.big_url,
                    R.mipmap.icon_touxiang,
                    false,
                    w = itemWidth,
                    h = itemHeight,
                )

                if (user.medias.get(user.photoPosition).isPrivate && user.medias.get(user.photoPosition).locked) {
                    Glide.with(context).load(user.medias.get(user.photoPosition).photo.big_url)
                        .error(R.drawable.nim_default_img_failed)
                        .apply(requestOptions)
                        .into(holder.recy_item_im)
                    holder.unLockView.visibility=View.VISIBLE
                } else {
                    holder.recy_item_im.loadUrlNew(user.medias.get(user.photoPosition).photo.big_url, isCenter = true)
                    holder.unLockView.visibility=View.INVISIBLE
                }

                // Preloads the photo after the new one, when there is one, so the next forward
                // swipe can be served from cache.
                if (user.photoPosition < size - 1) {
                    val options = RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    Glide.with(holder.recy_item_im.context).load(user.medias.get(user.photoPosition + 1).photo.big_url).apply(options).preload(itemWidth, itemHeight)
                    // Saves the image view's measured width for later preloads; this preload has
                    // already used the previous value.
                    itemWidth = holder.recy_item_im.width
                }
            }

            // Recomputes the same three-thumbnail window as onBindViewHolder, now from the updated
            // photoPosition.
            var userPhotoPosition = user.photoPosition
            if(userPhotoPosition==0)userPhotoPosition = 1
            // 如果拉到了最后一个
            if(userPhotoPosition + 1 == user.medias.nullSize()){
                userPhotoPosition -= 1
            }
            user?.medias?.getOrNull(userPhotoPosition-1)?.let {
                if (it.isPrivate && it.locked) {
                    Glide.with(context).load(it.photo.small_url)
                        .apply(
                            RequestOptions.bitmapTransform(
                                MultiTransformation(
                                    CenterCrop(),
                                    RoundedCornersTransformation((2.dp()).toInt(), 0),
                                    BlurTransformation(10f,0.7f)
                                )
                            )
                        )
                        .into(holder.iv1)
                } else {
                    holder.iv1.loadUrlNew(it.photo.small_url, isYuan = "4", isCenter = true)
                }
                holder.iv1.background=if(user.photoPosition == 0) selectDrawable else noSelectDrawable
            }.let { holder.iv1.setShow(it != null) }
            // iv2 is loaded once without the lock check; the branch below then loads it again,
            // blurred or plain.
            user?.medias?.getOrNull(userPhotoPosition)?.let {
                holder.iv2.loadUrlNew(it.photo.small_url, isYuan = "4", isCenter = true)
                if (it.isPrivate && it.locked) {
                    Glide.with(context).load(it.photo.small_url)
                        .apply(
                            RequestOptions.bitmapTransform(
                                MultiTransformation(
                                    CenterCrop(),
                                    RoundedCornersTransformation((2.dp()).toInt(), 0),
                                    BlurTransformation(10f,0.7f)
                                )
                            )
                        )
                        .into(holder.iv2)
                } else {
                    holder.iv2.loadUrlNew(it.photo.small_url, isYuan = "4", isCenter = true)
                }
                holder.iv2.background=if(user.photoPosition == 0 || user.photoPosition+1 == user.medias.nullSize()) noSelectDrawable else selectDrawable
            }.let { holder.iv2.setShow(it != null) }

            user?.medias?.getOrNull(userPhotoPosition + 1)?.let {
                if (it.isPrivate && it.locked) {
                    Glide.with(context).load(it.photo.small_url)
                        .apply(
                            RequestOptions.bitmapTransform(
                                MultiTransformation(
                                    CenterCrop(),
                                    RoundedCornersTransformation((2.dp()).toInt(), 0),
                                    BlurTransformation(10f,0.7f)
                                )
                            )
                        )
                        .into(holder.iv3)
                } else {
                    holder.iv3.loadUrlNew(it.photo.small_url, isYuan = "4", isCenter = true)
                }
                holder.iv3.background=if(user.photoPosition+1 == user.medias.nullSize()) selectDrawable else noSelectDrawable
            }.let { holder.iv3.setShow(it != null) }
            // Refreshes the one-based counter after the step, for example "4/5" after moving
            // forward from photoPosition 2.
            holder.tvNumber.text = "${user.photoPosition + 1}/${user.medias.nullSize()}"
        }
    }





    /**
     * Redraws the current large photo, the thumbnail strip and the counter from photoPosition
     * without changing it. It applies the same holder and position guards as leftOrRight.
     */
    fun refreshCurrShowPhoto(h: RecyclerView.ViewHolder) {
        val holder = h as? UniversalViewHolder ?: return
        val adapterPosition = holder.adapterPosition
        mData ?: return
        if (adapterPosition < 0 || mData!!.size <= adapterPosition) {
            return
        }
        // There is no check of the media count here, so the user's media list must be non-empty
        // and photoPosition must be in range before this is called.
        mData!![adapterPosition]?.let { user ->
            if (user.medias.get(user.photoPosition).isPrivate && user.medias.get(user.photoPosition).locked) {
                // The current drawable serves as the placeholder, so the old picture stays on
                // screen until the blurred version arrives.
                Glide.with(context).load(user.medias.get(user.photoPosition).photo.big_url)
                    .placeholder(((holder as UniversalViewHolder).recy_item_im.drawable))
                    .error(R.drawable.nim_default_img_failed)
                    .apply(requestOptions)
                    .into(holder.recy_item_im)
                    holder.unLockView.visibility=View.VISIBLE
            } else {
                (holder as UniversalViewHolder).recy_item_im.loadUrlNew(user.medias.get(user.photoPosition).photo.big_url, isCenter = true)
                holder.unLockView.visibility=View.INVISIBLE
            }


            // Same window rule as the bind: with 5 photos, photoPosition 0 shows thumbnails 0,1,2
            // and photoPosition 4 shows 2,3,4.
            var userPhotoPosition = user.photoPosition
            if(userPhotoPosition==0)userPhotoPosition = 1
            // 如果拉到了最后一个
            if(userPhotoPosition + 1 == user.medias.nullSize()){
                userPhotoPosition -= 1
            }
            user.medias?.getOrNull(userPhotoPosition-1)?.let {
                if (it.isPrivate && it.locked) {
                    Glide.with(context).load(it.photo.small_url)
                        .apply(
                            RequestOptions.bitmapTransform(
                                MultiTransformation(
                                    CenterCrop(),
                                    RoundedCornersTransformation((2.dp()).toInt(), 0),
                                    BlurTransformation(10f,0.7f)
                                )
                            )
                        )
                        .into((holder as UniversalViewHolder).iv1)
                } else {
                    holder.iv1.loadUrlNew(it.photo.small_url, isYuan = "4", isCenter = true)
                }
                (holder as UniversalViewHolder).iv1.background=if(user.photoPosition == 0) selectDrawable else noSelectDrawable
            }.let { (holder as UniversalViewHolder).iv1.setShow(it != null) }
            user.medias?.getOrNull(userPhotoPosition)?.let {
                (holder as UniversalViewHolder).iv2.loadUrlNew(it.photo.small_url, isYuan = "4", isCenter = true)
                if (it.isPrivate && it.locked) {
                    Glide.with(context).load(it.photo.small_url)
                        .apply(
                            RequestOptions.bitmapTransform(
                                MultiTransformation(
                                    CenterCrop(),
                                    RoundedCornersTransformation((2.dp()).toInt(), 0),
                                    BlurTransformation(10f,0.7f)
                                )
                            )
                        )
                        .into(holder.iv2)
                } else {
                    (holder as UniversalViewHolder).iv2.loadUrlNew(it.photo.small_url, isYuan = "4", isCenter = true)
                }
                holder.iv2.background=if(user.photoPosition == 0 || user.photoPosition+1 == user.medias.nullSize()) noSelectDrawable else selectDrawable
            }.let { (holder as UniversalViewHolder).iv2.setShow(it != null) }

            user.medias?.getOrNull(userPhotoPosition + 1)?.let {
                if (it.isPrivate && it.locked) {
                    Glide.with(context).load(it.photo.small_url)
                        .apply(
                            RequestOptions.bitmapTransform(
                                MultiTransformation(
                                    CenterCrop(),
                                    RoundedCornersTransformation((2.dp()).toInt(), 0),
                                    BlurTransformation(10f,0.7f)
                                )
                            )
                        )
                        .into(holder.iv3)
                } else {
                    (holder as UniversalViewHolder).iv3.loadUrlNew(it.photo.small_url, isYuan = "4", isCenter = true)
                }
                holder.iv3.background=if(user.photoPosition+1 == user.medias.nullSize()) selectDrawable else noSelectDrawable
            }.let { (holder as UniversalViewHolder).iv3.setShow(it != null) }
            // The counter is rewritten from the unchanged photoPosition so it matches the redrawn
            // thumbnails.
            holder.tvNumber.text = "${user.photoPosition + 1}/${user.medias.nullSize()}"
        }
    }


}
