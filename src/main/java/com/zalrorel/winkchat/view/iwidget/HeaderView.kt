/*
 * Stacks three children in a FrameLayout: a circular avatar inset by the frame width, an optional
 * oval view whose drawable follows the team, and an SVGA player added last so its animated ring
 * draws on top. FrameUrl holds the wanted SVGA address and is the state that setFrameUrl,
 * setImageRes, onAttachedToWindow and onSuccess share; an empty value means no ring, so late loads
 * are dropped and reattaching stops the player. A linked tag view is kept visible only while tagId
 * is above zero and no ring is animating, and most setters re-apply that rule after changing the
 * ring. Rings come from SvgaCacheManager, played at once when cached and otherwise also requested
 * with this view as listener.
 */
package com.zalrorel.winkchat.view.iwidget

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.SvgaCacheManager
import com.zalrorel.winkchat.utils.SVGAnimationUtils
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.view.iwidget.face.CircleImageView
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAVideoEntity

/**
 * 头像组件
 */

class HeaderView : FrameLayout, SvgaCacheManager.onSvgaListener {
    /**
     * Drives tagView: above zero it may be shown, zero or below it is hidden.
     */
    private var tagId: Int? = null
    private var tagView: View? = null
    /**
     * Compared with the position passed to onSuccess; a loaded entity is applied only when the two
     * match. Starts at -1.
     */
    private var position: Int = -1
    val ivHead by lazy { CircleImageView(context) }
    val ovalBg by lazy { View(context) }
    val frameView by lazy { SVGAImageView(context) }
    /**
     * Address of the wanted SVGA ring; empty means none, which makes onSuccess ignore late results
     * and onAttachedToWindow stop the player.
     */
    private var FrameUrl: String = ""
    /**
     * Inset in dp, converted with dp() at each use.
     */
    private var frameWidth: Int = 0
    private var isshowoval: Boolean = false
    private var ovalDefBg: Drawable? = null

    private fun setPosition(position: Int) {
        this.position = position
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        FrameUrl = ""
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.HeadView)
        // 属性下标：0 边框宽度，1 默认背景，2 是否显示椭圆背景
        frameWidth = attributes.getInt(0, 7)
        ivHead.apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
                val dp2px = frameWidth.dp().toInt()
                setMargins(dp2px, dp2px, dp2px, dp2px)
            }
            addView(this)
        }
        isshowoval = attributes.getBoolean(2, false)
        // The oval view is created and added only when index 2 is true; otherwise setOvalBg
        // returns without effect.
        if (isshowoval) {
            ovalBg.apply {
                layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
                    val dp2px = frameWidth.dp().toInt()
                    setMargins(dp2px, dp2px, dp2px, dp2px)
                }
                addView(this)
            }
            // A drawable from index 1 is kept in ovalDefBg so setTeam(0) can restore it; without
            // one the yellow oval is used.
            if(attributes.hasValue(1)){
                ovalDefBg =  attributes.getDrawable(1)
                ovalDefBg?.apply {
                    ovalBg.background = this
                }
            }else{
                ovalBg.setBackgroundResource(R.drawable.drawable_ov_yellow)
            }
        }

        // Adding the SVGA view is deferred with post and uses childCount as index, so it lands
        // after every other child and draws over the avatar and oval.
        post {
            frameView.apply {
                layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                addView(this, childCount)
            }
        }
        attributes.recycle()
    }

    /**
     * Only 0, 1 and 2 change anything. Team 0 restores the default oval and shows the tag only if
     * no ring is animating and tagId is above zero; teams 1 and 2 switch to red or blue and always
     * hide the tag.
     */
    fun setTeam(team: Int) {
        when (team) {
            //无队伍
            0 -> {
                if (ovalDefBg != null) {
                    ovalBg.background = ovalDefBg
                } else {
                    setOvalBg(R.drawable.drawable_ov_yellow)
                }
                if (frameView.isAnimating) {
                    tagView?.visibility = View.INVISIBLE
                } else {
                    tagView?.visibility = if (tagId!! > 0) View.VISIBLE else View.INVISIBLE
                }
            }
            //红队
            1 -> {
                setOvalBg(R.drawable.drawable_ov_red)
                tagView?.visibility = View.INVISIBLE
            }
            //蓝队
            2 -> {
                setOvalBg(R.drawable.drawable_ov_blue)
                tagView?.visibility = View.INVISIBLE
            }
        }
    }

    fun setOvalBg(res: Int) {
        if (!isshowoval) {
            return
        }
        ovalBg.setBackgroundResource(res)
    }

    /**
     * Links an external view whose visibility this view then manages; e.g. tagId 3 shows it at
     * once, 0 hides it.
     */
    fun relationTagView(tagView: View, tagId: Int) {
        this.tagView = tagView
        this.tagId = tagId
        tagView.visibility = if (tagId > 0) View.VISIBLE else View.INVISIBLE
    }

    /**
     * 更新tagId，根据其大小显示与隐藏tagView
     *
     * @param tagId 少于1不显示
     */
    fun updateTagId(tagId: Int) {
        this.tagId = tagId
        tagView?.visibility = if (tagId > 0) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Moves the avatar's margins to the new width, e.g. 10 becomes 10.dp() pixels per side;
     * reassigning layoutParams makes the new margins take effect.
     */
    fun setFrameWidth(frameWidth: Int): HeaderView {
        this.frameWidth = frameWidth
        val layoutParams = this.ivHead.layoutParams
        if (layoutParams is ViewGroup.MarginLayoutParams) {
            val dp2px = this.frameWidth.dp().toInt()
            layoutParams.setMargins(dp2px, dp2px, dp2px, dp2px)
            this.ivHead.layoutParams = layoutParams
        }
        return this
    }

    /**
     * After starting the image load, re-applies the tag rule: hidden while a ring plays.
     */
    fun setHeadUrl(urls: String?, loadCompetedCallBack: (() -> Unit)? = null): HeaderView {
        ivHead.loadUrl(urls, loadCompetedCallback = loadCompetedCallBack)
        tagView?.visibility = if (!frameView.isAnimating && tagId!! > 0) View.VISIBLE else View.INVISIBLE
        return this
    }

    /**
     * An id of null or zero and below clears FrameUrl and stops the ring; otherwise
     * SVGAnimationUtils maps the id to an address that mSetFrameUrl plays.
     */
    fun setFrameUrl(id: Int?): HeaderView {
        FrameUrl = ""
        if (id == null || id <= 0) {
            frameView.stopAnimation()
            tagView?.visibility = if (tagId!! > 0) View.VISIBLE else View.INVISIBLE
            return this
        }
        return mSetFrameUrl(SVGAnimationUtils.getAvatarSVGAnimById(id))
    }

    /**
     * Hides the tag, then starts a cached entity straight away when nothing is playing; in every
     * other case it sets and starts what the cache returns and also requests a load with this view
     * as listener, finishing in onSuccess.
     */
    private fun mSetFrameUrl(string: String?): HeaderView {
        if (TextUtils.isEmpty(string)) {
            frameView.stopAnimation()
            tagView?.visibility = if (tagId!! > 0) View.VISIBLE else View.INVISIBLE
            return this
        }
        FrameUrl = string!!
        tagView?.visibility = View.INVISIBLE
        if (!frameView.isAnimating && SvgaCacheManager.isHavedCached(FrameUrl)) {
            frameView.setVideoItem(SvgaCacheManager.getVideo(FrameUrl))
            frameView.startAnimation()
            return this
        }
        frameView.setVideoItem(SvgaCacheManager.getVideo(FrameUrl))
        frameView.startAnimation()
        SvgaCacheManager.getVideo(FrameUrl, this)
        return this
    }

    /**
     * 加载svga
     */
    fun setFrameUrl(urls: String): HeaderView {
        // Unlike the id overload, an empty address returns without stopping a running ring or
        // touching FrameUrl.
        if (TextUtils.isEmpty(urls)) {
            return this
        }
        FrameUrl = urls
        tagView?.visibility = View.INVISIBLE
        // A cache hit plays at once even while another ring is animating.
        if (SvgaCacheManager.isHavedCached(FrameUrl)) {
            frameView.setVideoItem(SvgaCacheManager.getVideo(FrameUrl))
            frameView.startAnimation()
            return this
        }
        frameView.setVideoItem(SvgaCacheManager.getVideo(FrameUrl))
        frameView.startAnimation()
        SvgaCacheManager.getVideo(FrameUrl, this)
        return this
    }

    /**
     * Stops the ring but keeps FrameUrl, so a later onAttachedToWindow can start it again.
     */
    fun clearHeadRing() {
        frameView.stopAnimation()
        tagView?.visibility = if (tagId!! > 0) View.VISIBLE else View.INVISIBLE
    }


    /**
     * Applies the entity only if positions match and FrameUrl is still set, so a ring cleared by
     * setFrameUrl(0) or setImageRes before the load returns stays off.
     */
    override fun onSuccess(entity: SVGAVideoEntity, position: Int) {
        if (this.position == position) {
            if (TextUtils.isEmpty(FrameUrl)) {
                return
            }
            frameView?.setVideoItem(entity)
            frameView?.startAnimation()
            return
        }
    }

    override fun onFailed() {

    }

    fun setImageRes(icon: Int) {
        // Clearing FrameUrl keeps onAttachedToWindow and onSuccess from bringing the ring back
        // over the static image.
        FrameUrl = ""
        this.ivHead.setImageResource(icon)
        if (frameView.isAnimating) {
            frameView.stopAnimation()
        }
        tagView?.visibility = if (tagId!! > 0) View.VISIBLE else View.INVISIBLE
    }

    /**
     * On reattach: no address stops the player, a cached entity restarts it when idle, a running
     * animation is left alone, and otherwise a load is requested.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (TextUtils.isEmpty(FrameUrl)) {
            frameView.stopAnimation()
            return
        }
        if (!frameView.isAnimating && SvgaCacheManager.isHavedCached(FrameUrl)) {
            frameView.setVideoItem(SvgaCacheManager.getVideo(FrameUrl))
            frameView.startAnimation()
            return
        }

        if (frameView.isAnimating)
            return
        SvgaCacheManager.getVideo(FrameUrl, this)
    }

    fun setHeadViewTransitionName(transitionName: String) {
        // transitionName exists only from API 21, so older devices skip it.
        if (Build.VERSION.SDK_INT >= 21) {
            ivHead.transitionName = transitionName
        }
    }
}
