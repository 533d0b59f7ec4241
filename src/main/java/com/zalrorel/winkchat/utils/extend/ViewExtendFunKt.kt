/*
 * Collects Kotlin extension functions for Android views: Glide image loading (plain URLs, asset
 * flags and bank logos, shaped, blurred, gif and fragment-scoped loads), click helpers that
 * throttle repeated taps, RecyclerView and ViewPager wiring, EditText input helpers, SVGA
 * playback, view-to-bitmap capture, tinting, drag-to-move and one-time size caps. Most loaders
 * first check that the hosting activity is not finishing, then build a Glide request and hand it
 * to the view. loadUrlNew and loadUrlInFragment only choose the model and the Glide manager, then
 * pass everything to the private loadImg, which applies the shape, blur, gif loop and placeholder
 * options. The many short overloads chain toward the fullest form of each function, filling
 * defaults step by step, and the click helpers share VIEW_CLICK_INTERVAL_TIME as their default
 * interval.
 */
@file:JvmName("ViewExtendFunKt")

package com.zalrorel.winkchat.utils.extend

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.Headers
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.utils.BlurBitmapUtil
import com.zalrorel.winkchat.utils.GlideCircleTransform
import com.zalrorel.winkchat.utils.LogUtil
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.lt.ltviewsx.lt_recyclerview.LtAdapter
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.tencent.bugly.crashreport.CrashReport

import java.io.File
import java.net.MalformedURLException
import java.net.URL
import java.util.Locale

/**
 * vip显示
 */
fun ImageView.setVipImg(isVip: Boolean, vipLevel: Int, failVisibility: Int = View.GONE) {
    // The badge shows only when isVip is true and the level's resource lookup yields a value above
    // -1; any other case falls to the else branch and applies failVisibility.
    val resId = vipLevel.getVipResId()
    if (resId > -1 && isVip) {
        visibility = View.VISIBLE
        setImageResource(resId)
    } else {
        visibility = failVisibility
    }
}

/**
 * 导入布局
 */
fun ViewGroup.inflate(id: Int): View {
    // Passing the parent with attachToRoot false lets the layout root get LayoutParams built for
    // this ViewGroup, while the caller still adds the view itself.
    return LayoutInflater.from(context).inflate(id, this, false)
}

/**
 * 加载图片到imageview
 * errorImgId 网络图片加载失败的时候显示
 */
@JvmOverloads
fun ImageView.loadUrl(
    url: String?, errorImgId: Int = R.drawable.nim_default_img_failed
    , isCenter: Boolean = false, loadCompetedCallback: (() -> Unit)? = null
): ImageView {
    // No request is started for a finishing activity, so Glide is never asked to bind to a host
    // that is being torn down; the view comes back unchanged.
    if (getActivity().isFinishing)
        return this
    try {
        var glideRequest = Glide.with(
            this.context
        ).load(url).listener(object : RequestListener<Drawable> {
            // Returning false from both callbacks lets Glide go on to set the image or the error
            // drawable itself; the callback only observes completion, and it runs on success and
            // on failure alike.
            override fun onResourceReady(
                resource: Drawable?,
                model: Any?,
                target: Target<Drawable>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                loadCompetedCallback?.invoke()
                return false
            }

            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>?,
                isFirstResource: Boolean
            ): Boolean {
                loadCompetedCallback?.invoke()
                return false
            }
        }).placeholder(ColorDrawable("#f6f6f6".toColor()))


        // centerCrop below changes this options object in place, which is why its return value is
        // not reassigned. ALL caches both the fetched data and the decoded, transformed result on
        // disk.
        val glideRequestOptions = RequestOptions().error(errorImgId)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .dontAnimate()
        if (isCenter) {
            glideRequestOptions.centerCrop()
        }
        glideRequest.apply(glideRequestOptions).into(this)
    } catch (e: Exception) {
        // Any exception thrown while building or starting the request is logged and swallowed, so
        // callers always get the view back.
        LogUtil.e("cue", "ViewExtenxFun.loadUrl 70 : ${e.message}")
    }
    return this
}

/**
 * Follows the same flow as the listener form, but with no completion callback, disk caching of the
 * decoded resource only, and a fixed w by h size. Because errorImgId and isCenter come before w
 * and h, callers must name w and h to keep those defaults.
 */
fun ImageView.loadUrl(
    url: String?, errorImgId: Int = R.drawable.nim_default_img_failed
    , isCenter: Boolean = false,w:Int,h:Int
): ImageView {
    if (getActivity().isFinishing)
        return this
    try {
        var glideRequest = Glide.with(
            this.context
        ).load(url)


        val glideRequestOptions = RequestOptions().error(errorImgId)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .dontAnimate()
        if (isCenter) {
            glideRequestOptions.centerCrop()
        }
        // override(w, h) makes Glide decode to that size instead of the view's measured size, so
        // the cached resource matches these dimensions.
        glideRequest.apply(glideRequestOptions).override(w,h).into(this)
    } catch (e: Exception) {
        LogUtil.e("cue", "ViewExtenxFun.loadUrl 70 : ${e.message}")
    }
    return this
}


/**
 * 加载国旗图片到ImageView
 * 默认是展示黑色阴影
 */
fun ImageView.loadGq(gq: String?, isShadow: Boolean = true): ImageView {
    if (getActivity().isFinishing)
        return this
    // Sizes are given in dp and scaled by density. At density 2.0 the flag gets 8 px corners and
    // is decoded at 80 by 60 px.
    val scale = resources.displayMetrics.density
    // Lowercasing with Locale.ROOT keeps the asset name independent of the device language. A null
    // code is written into the path as null, and a missing asset falls back to the error drawable.
    Glide.with(this.context).load("file:///android_asset/countryflags/flag_${gq?.lowercase(Locale.ROOT)}.png")
        .apply(
            RequestOptions.bitmapTransform(RoundedCorners((4 * scale).toInt())).override(
                (40 * scale).toInt(),
                (30 * scale).toInt()
            )
                .error(R.drawable.nim_default_img_failed)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
        )
        .into(this)
    // The shadow comes from elevation: translationZ lifts the view by 5 px and the BOUNDS outline
    // casts a rectangular shadow. Both need API 21, hence the version check.
    if (isShadow && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        this.translationZ = 5f
        outlineProvider = ViewOutlineProvider.BOUNDS
    }
    return this
}

/**
 * 加载银行图片到ImageView
 */
fun ImageView.loadBank(bank: String?): ImageView {
    if (getActivity().isFinishing)
        return this
    // The bank name is used as the file name under assets/banks; a missing or null name ends in
    // the error drawable.
    Glide.with(this.context).load("file:///android_asset/banks/$bank.png")
        .apply(
            RequestOptions().error(R.drawable.nim_default_img_failed)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
        )
        .into(this)
    return this
}

/**
 * 启用新的加载图片，将原本使用工具类的使用扩展fun
 * @param isUseCache 是否在加载失败/加载中的时候使用之前缓存过的图片
 */
fun <V : View> V.loadUrlNew(
    url: Any?, isCenter: Boolean = true
    , isYuan: String = "", gifLoopCount: Int = 0, isUseCache: Boolean = false
    , errorImgId: Int = R.drawable.nim_default_img_failed, isBlur: Boolean = false,
    isUsePlaceholder: Boolean = true
): V {
    // A null model is ignored rather than cleared, so whatever the view showed before stays.
    if (url == null)
        return this
    if (getActivity().isFinishing)
        return this
    // Scoping the manager to the activity ties the request to that activity's lifecycle, so the
    // request is paused and cleared along with the activity.
    val manager = Glide.with(getActivity())
    // Only String, Int resource ids, Uri and File are accepted; any other type throws at once,
    // before a request is made.
    val load = when (url) {
        is String -> {
            // Strings with this one fixed prefix are wrapped in GlideUrl with the default headers,
            // so Glide loads them through its URL model; all other strings pass through as they
            // are.
            if (url.startsWith("https://api.chat.example/v1/redirect/avatar?user_id=")) {
                GlideUrl(url, Headers { Headers.DEFAULT.headers })
            } else {
                url
            }
        }
        is Int, is Uri, is File -> url
        else -> throw RuntimeException("loadUrlInFragment()所传递的url类型不正确")
    }

    val g = manager.load(load)
    return loadImg(
        this, g, isCenter, isYuan, gifLoopCount
        , isUseCache, errorImgId, isBlur, isUsePlaceholder
    )
}

/**
 * 加载Fragment里面的图片到扩展啊V中，可以是imageview或background或其他继承与view的控件
 */
fun <V : View> V.loadUrlInFragment(
    url: Any?, fragment: Fragment, isCenter: Boolean = true
    , isYuan: String = "", gifLoopCount: Int = 0, isUseCache: Boolean = false
    , errorImgId: Int = R.drawable.nim_default_img_failed, isBlur: Boolean = false,
    isUsePlaceholder: Boolean = true
): V {
    if (url == null)
        return this
    // When the fragment is not attached, its activity is null and nothing loads; the view is
    // returned untouched.
    fragment.activity?.let {
        if (it.isFinishing || this.getActivity().isFinishing)
            return this
        // Glide.with(fragment) ties the request to the fragment's lifecycle rather than the
        // activity's. Unlike loadUrlNew, strings here are never wrapped in GlideUrl.
        val manager = Glide.with(fragment)
        val g = when (url) {
            is String, is Int, is Uri, is File -> {
                manager.load(url)
            }
            else -> throw RuntimeException("loadUrlInFragment()所传递的url类型不正确")
        }

        return loadImg(
            this, g, isCenter, isYuan, gifLoopCount
            , isUseCache, errorImgId, isBlur, isUsePlaceholder
        )
    }
    return this
}

/**
 * Applies the shape, blur, gif, error and placeholder options to a prepared request and starts it
 * on the view. The shape is coded in isYuan: with isCenter, "true" gives a center crop then a
 * circle, "a,b,c,d" gives per-corner radii, and a plain number gives one corner radius; without
 * isCenter, any non-empty value goes to GlideCircleTransform. ImageViews receive the image
 * directly, while other views get it as their background through a custom target.
 */
@SuppressLint("CheckResult")
private fun <T : Drawable, V : View> loadImg(
    view: V, g: RequestBuilder<T>, isCenter: Boolean
    , isYuan: String, gifLoopCount: Int
    , isUseCache: Boolean
    , errorImgId: Int, isBlur: Boolean,
    isUsePlaceholder: Boolean
): V {
    // A non-zero gifLoopCount skips every transformation and dontAnimate. Blur mode skips the
    // transformations too, because the crop and the shape are applied by hand after blurring, in
    // the listener below.
    var request = if (gifLoopCount == 0) {
        if (isBlur) {
            g.dontAnimate()
        } else {
            // For example, isCenter true with isYuan "true" yields CenterCrop and then CircleCrop,
            // applied in that order by MultiTransformation.
            if (isCenter && isYuan == "true") {
                g.transform(MultiTransformation(CenterCrop(), CircleCrop()))
                    .dontAnimate()
            } else if (isCenter && isYuan.contains(',')) {
                // The four values are the top-left, top-right, bottom-right and bottom-left radii
                // in pixels; "12,12,0,0" rounds only the top corners. Fewer than four entries
                // raise IndexOutOfBoundsException, and a non-number raises NumberFormatException.
                val yuans = isYuan.split(',').map { it -> it.toFloat() }
                g.transform(
                    MultiTransformation(
                        CenterCrop(),
                        GranularRoundedCorners(yuans[0], yuans[1], yuans[2], yuans[3])
                    )
                ).dontAnimate()
            } else if (isCenter && isYuan.isNotEmpty()) {
                // A single integer such as "8" becomes one radius for all corners; a value that is
                // neither "true", a comma list nor an integer makes toInt throw.
                g.transform(
                    MultiTransformation(
                        CenterCrop(),
                        RoundedCorners(isYuan.toInt())
                    )
                ).dontAnimate()
            } else {
                // Reached when isCenter is false or isYuan is empty. isCenter alone just crops. A
                // non-empty isYuan without isCenter, including "true", is handed to
                // GlideCircleTransform as text. Both unset leaves the request plain.
                when {
                    isCenter -> g.transform(CenterCrop())
                    isYuan != "" -> g.transform(GlideCircleTransform(isYuan))
                    else -> g
                }.dontAnimate()
            }
        }
    } else {
        g
    }
    // The error drawable is set in every mode. The placeholder and listener calls after this are
    // not reassigned and rely on Glide changing the builder in place.
    request = request.error(errorImgId)
    if (isUsePlaceholder)
        request.placeholder(R.mipmap.icon_img_loading)
    // setLoopCount fixes how many times a GifDrawable plays, and -1 is Glide's loop-forever value;
    // the as? cast leaves any other drawable type alone.
    if (gifLoopCount != 0) {
        request.listener(object : RequestListener<T> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<T>?,
                isFirstResource: Boolean
            ): Boolean {
                return false
            }

            override fun onResourceReady(
                resource: T?,
                model: Any?,
                target: Target<T>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                (resource as? GifDrawable)?.setLoopCount(gifLoopCount)
                return false
            }
        })
    }
    // In blur mode the decoded bitmap is blurred at radius 25, then cropped and shaped by hand,
    // and written to the view directly. Returning true tells Glide the resource was handled, so
    // its target does not overwrite the blurred image; non-bitmap results return false and are
    // shown unblurred by the normal target.
    if (isBlur) {
        request.listener(object : RequestListener<T> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<T>?, isFirstResource: Boolean): Boolean {
                return false
            }

            override fun onResourceReady(resource: T, model: Any?, target: Target<T>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                //模糊化
                if (resource is BitmapDrawable) {
                    resource.bitmap?.let {
                        var blurBitmap = BlurBitmapUtil.blurBitmap(view.context, it, 25f, false)
                        val bitmapPool = Glide.get(view.context).bitmapPool
                        //是否需要裁切
                        if (isCenter) {
                            blurBitmap = TransformationUtils.centerCrop(bitmapPool, blurBitmap, blurBitmap.width, blurBitmap.height)
                        }
                        //是否需要圆切
                        if (isYuan.isNotEmpty()) {
                            blurBitmap = GlideCircleTransform(isYuan).transform(bitmapPool, blurBitmap, blurBitmap.width, blurBitmap.height)
                        }
                        // The blurred result is shown only while its bitmap is still alive. A
                        // recycled bitmap is skipped, but true is still returned, so the view
                        // keeps what it already had.
                        if (!blurBitmap.isRecycled) {
                            if (view is ImageView) {
                                view.setImageBitmap(blurBitmap)
                            } else {
                                view.setBackground(BitmapDrawable(view.resources, blurBitmap))
                            }
                        }
                        return true
                    }
                }
                return false
            }
        })
    }
    // For views other than ImageView, isUseCache reuses the current background as the placeholder,
    // so the old image stays visible during loading. A BitmapDrawable is reused only if its bitmap
    // is not recycled; any other background, even null, is passed as it is.
    if (view !is ImageView) {
        if (isUseCache) {
            val bg = view.background
            if (bg is BitmapDrawable) {
                bg.bitmap?.let {
                    if (!it.isRecycled) request.placeholder(bg)
                }
            } else {
                request.placeholder(bg)
            }
        }
        // The custom target writes each state to the background. .current unwraps drawables such
        // as state lists to their current child, and a null placeholder or error drawable clears
        // the background.
        request.into(object : CustomViewTarget<View, T>(view) {
            override fun onResourceReady(resource: T, transition: Transition<in T>?) {
                view.background = resource.current
            }

            override fun onResourceCleared(placeholder: Drawable?) {
                view.background = placeholder?.current
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                view.background = errorDrawable?.current
            }
        })
    } else {
        // Same reuse rule as above, taken from the ImageView's current image instead of its
        // background.
        if (isUseCache) {
            val drawable = (view as ImageView).drawable
            if (drawable is BitmapDrawable) {
                drawable.bitmap?.let {
                    if (!it.isRecycled)
                        request.placeholder(drawable)
                }
            } else {
                request.placeholder(drawable)
            }
        }
        // into(view) lets Glide manage the ImageView target, including cancelling an earlier
        // request on the same view.
        request.into(view)
    }
    return view
}

// loadUrlNew
fun <V : View> V.loadUrlNew(url: Any?) = loadUrlNew(
    url, true
    , ""
    , 0,false
    , R.drawable.nim_default_img_failed
)

/**
 * Each short overload fills the next parameter with its default and forwards to a longer one,
 * until the full form with isUsePlaceholder is reached.
 */
fun <V : View> V.loadUrlNew(url: Any?, isCenter: Boolean) = loadUrlNew(
    url, isCenter
    , "", 0
    , false, R.drawable.nim_default_img_failed
)

fun <V : View> V.loadUrlNew(url: Any?, isCenter: Boolean, isYuan: String) =
    loadUrlNew(url, isCenter, isYuan, 0,  false, R.drawable.nim_default_img_failed)

/**
 * A null isYuan is turned into the empty string, which means no shape.
 */
fun <V : View> V.loadUrlNew(url: Any?, isCenter: Boolean, isYuan: String?, gifLoopCount: Int) =
    loadUrlNew(url, isCenter, isYuan ?: "", gifLoopCount, false, R.drawable.nim_default_img_failed)

fun <V : View> V.loadUrlNew(
    url: Any?, isCenter: Boolean, isYuan: String, gifLoopCount: Int, isUseCache: Boolean
) = loadUrlNew(url, isCenter, isYuan, gifLoopCount, isUseCache, R.drawable.nim_default_img_failed)

fun <V : View> V.loadUrlNew(
    url: Any?, isCenter: Boolean, isYuan: String,
    gifLoopCount: Int, isUseCache: Boolean, errorImgId: Int
) = loadUrlNew(url, isCenter, isYuan, gifLoopCount, isUseCache, errorImgId, false)

fun <V : View> V.loadUrlNew(
    url: Any?, isCenter: Boolean, isYuan: String, gifLoopCount: Int, isUseCache: Boolean,
    errorImgId: Int, isBlur: Boolean
) = loadUrlNew(url, isCenter, isYuan, gifLoopCount, isUseCache, errorImgId, isBlur, true)

/**
 * The named forms some screens call: canUse or tag carries the shape string (isYuan), isCircle asks
 * for a circle, centerCrop is isCenter and placeholder is the image shown when the load fails.
 */
fun <V : View> V.loadUrlNew(
    url: Any?, canUse: String = "", isBlur: Boolean = false, tag: String = "", isCircle: Boolean = false,
    centerCrop: Boolean = true, placeholder: Int = R.drawable.nim_default_img_failed
) = loadUrlNew(url, centerCrop, if (isCircle) "true" else canUse.ifEmpty { tag }, 0, false, placeholder, isBlur)

/**
 * The circle path calls loadUrlNew with isCenter false and "true", which loadImg hands to
 * GlideCircleTransform; the other path uses the plain loadUrl defaults.
 */
fun ImageView.loadUrl(url: String?, isCircle: Boolean): ImageView =
    if (isCircle) loadUrlNew(url, false, "true") else loadUrl(url)

// loadUrlInFragment
fun <V : View> V.loadUrlInFragment(url: Any?, fragment: Fragment)
        = loadUrlInFragment(url, fragment, true, ""
    , 0, false, R.drawable.nim_default_img_failed)

/**
 * These overloads chain the same way as loadUrlNew, each adding one default until the full
 * fragment form is reached.
 */
fun <V : View> V.loadUrlInFragment(url: Any?, fragment: Fragment, isCenter: Boolean)
        = loadUrlInFragment(url, fragment, isCenter, ""
    , 0, false, R.drawable.nim_default_img_failed)

fun <V : View> V.loadUrlInFragment(
    url: Any?, fragment: Fragment, isCenter: Boolean, isYuan: String
) = loadUrlInFragment(url, fragment, isCenter, isYuan
    , 0, false, R.drawable.nim_default_img_failed)

fun <V : View> V.loadUrlInFragment(
    url: Any?, fragment: Fragment, isCenter: Boolean, isYuan: String, gifLoopCount: Int
)
        = loadUrlInFragment(url, fragment, isCenter, isYuan, gifLoopCount, false, R.drawable.nim_default_img_failed)

fun <V : View> V.loadUrlInFragment(
    url: Any?, fragment: Fragment, isCenter: Boolean, isYuan: String, gifLoopCount: Int, isUseCache: Boolean
)
        = loadUrlInFragment(url, fragment, isCenter, isYuan, gifLoopCount, isUseCache, R.drawable.nim_default_img_failed)

fun <V : View> V.loadUrlInFragment(
    url: Any?, fragment: Fragment, isCenter: Boolean, isYuan: String
    , gifLoopCount: Int, isUseCache: Boolean, errorImgId: Int
)
        = loadUrlInFragment(url, fragment, isCenter, isYuan, gifLoopCount, isUseCache, errorImgId, false)

fun <V : View> V.loadUrlInFragment(
    url: Any?, fragment: Fragment, isCenter: Boolean, isYuan: String, gifLoopCount: Int, isUseCache: Boolean
    , errorImgId: Int, isBlur: Boolean
)
        = loadUrlInFragment(url, fragment, isCenter, isYuan, gifLoopCount, isUseCache, errorImgId, isBlur, true)

/**
 * 加载gif
 * x y 需要大于0 裁剪的宽度和高度
 * endListener 当动画执行结束之后调用的监听器
 */
@SuppressLint("CheckResult")
fun ImageView.loadGif(url: Any?, gifLoopCount: Int = -1, x: Int = -1, y: Int = -1
                      , endListener: () -> Unit = {}): ImageView {
    if (url == null)
        return this

    if (getActivity().isFinishing)
        return this

    // The request is bound to the activity's lifecycle, just as in loadUrlNew.
    val manager = Glide.with(getActivity())

    val g = when (url) {
        is String, is Int, is Uri, is File -> {
            manager.load(url)
        }
        else -> throw RuntimeException("loadUrlInFragment()所传递的url类型不正确")
    }
    // The placeholder and listener results are not reassigned; Glide changes the builder in place.
    g.placeholder(ColorDrawable("#f6f6f6".toColor()))
    // loop
    g.listener(object : RequestListener<Drawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>?,
            isFirstResource: Boolean
        ): Boolean {
            return false
        }

        override fun onResourceReady(
            resource: Drawable?,
            model: Any?,
            target: Target<Drawable>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            // endListener is registered as an animation-end callback and fires when the
            // GifDrawable finishes its loops; results that are not gifs get neither a loop count
            // nor a callback.
            if (resource is GifDrawable) {
                resource.setLoopCount(gifLoopCount)
                // 动画播放结束后回调
                resource.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
                    override fun onAnimationEnd(drawable: Drawable?) {
                        endListener.invoke()
                    }
                })
            }
            return false
        }
    })
    // Both x and y must be positive to fix the decode size, and in that case only the decoded
    // resource is cached on disk; otherwise Glide sizes the image to the view.
    if (x > 0 && y > 0)
        g.diskCacheStrategy(DiskCacheStrategy.RESOURCE).override(x, y)
    // into
    g.into(this)
    return this
}

/**
 * Default minimum gap, in milliseconds, between two accepted taps for the click helpers below.
 */
const val VIEW_CLICK_INTERVAL_TIME = 500

/**
 * 默认设置的点击时间间隔为500毫秒
 */
fun View.click(time: Int = VIEW_CLICK_INTERVAL_TIME, click: (View) -> Unit): OnPreventRepeatedClickListener {
    // The interval logic lives in OnPreventRepeatedClickListener; this wrapper only forwards
    // accepted taps, always passing the receiver view rather than v. A null v triggers
    // uploadNullPointerException, and the click runs anyway.
    val value = object : OnPreventRepeatedClickListener(time) {
        override fun onPreventClick(v: View?) {
            if (v == null) uploadNullPointerException()
            click.invoke(this@click)
        }
    }
    setOnClickListener(value)
    return value
}


/**
 * Click listener that drops taps coming within VIEW_CLICK_INTERVAL_TIME of the previous one.
 */
fun View.interceptQuickClick(listener: (View) -> Unit): OnPreventRepeatedClickListener = click(VIEW_CLICK_INTERVAL_TIME, listener)

/**
 * 点击View执行方法
 */
fun View.clickFunction(function: () -> Any?, time: Int = VIEW_CLICK_INTERVAL_TIME): View.OnClickListener {
    // A positive time wraps the call in the throttling listener; zero or less installs a plain
    // listener that runs on every tap.
    return if (time > 0)
        object : OnPreventRepeatedClickListener(time) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                function.invoke()
            }
        }.apply {
            setOnClickListener(this)
        }
    else {
        View.OnClickListener { function.invoke() }.apply {
            setOnClickListener(this)
        }
    }
}

/**
 * clickFunction with the interval first, as in clickFunction(limitCount = 500) { }.
 */
fun View.clickFunction(limitCount: Int, function: () -> Any?): View.OnClickListener = clickFunction(function, limitCount)

/**
 * initIntent 初始化intent，比start的regin多一个初始化intent
 */
inline fun <reified T : Activity> View.clickJump(time: Int = VIEW_CLICK_INTERVAL_TIME
                                                 , isAddSingleTopFlag: Boolean = true
                                                 , noinline initIntent: Intent.() -> Unit = {}):
        OnPreventRepeatedClickListener {
    // T is reified, so the target class is known at the call site. The intent is built on each
    // accepted tap: initIntent runs first to add extras, then SINGLE_TOP is added, so an instance
    // already at the top of the task gets onNewIntent instead of a new copy being created.
    return object : OnPreventRepeatedClickListener(time) {
        override fun onPreventClick(v: View?) {
            if (v == null) uploadNullPointerException()
            val activity = getActivity()
            val intent = Intent(activity, T::class.java)
            initIntent.invoke(intent)
            if (isAddSingleTopFlag)
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            activity.startActivity(intent)
        }
    }.apply {
        setOnClickListener(this)
    }
}

fun RecyclerView.Adapter<*>.setViewClick(
    holder: RecyclerView.ViewHolder,
    view: View? = holder.itemView,
    isTheClick: Boolean = false,
    click: (Int) -> Unit
) {
    // A null view falls back to the item view. isTheClick picks the interval through the yes/no
    // helpers, and an interval of 0 makes setViewClick2 install an unthrottled listener.
    this.setViewClick2(holder, view ?: holder.itemView, isTheClick.yes(VIEW_CLICK_INTERVAL_TIME).no(0), click)
}

/**
 * 适配器调用避免重复添加监听
 */
fun RecyclerView.Adapter<*>.setViewClick2(
    holder: RecyclerView.ViewHolder,
    view: View = holder.itemView,
    isTheClickTime: Int = VIEW_CLICK_INTERVAL_TIME,
    click: (Int) -> Unit
) {
    // A view that already has a click listener is skipped, so rebinding a recycled holder does not
    // stack listeners. The single listener reads the position at tap time, so it stays correct
    // after rebinding.
    if (view.hasOnClickListeners())
        return
    if (isTheClickTime > 0) {
        object : OnPreventRepeatedClickListener(isTheClickTime) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                // For an LtAdapter with a header, adapter positions are shifted by one;
                // adapterPosition 3 gives item 2.
                val pos: Int = if (this@setViewClick2 is LtAdapter)
                    holder.adapterPosition - (if (headList.isNotEmpty()) 1 else 0)
                else
                    holder.adapterPosition
                // Positions outside the item range are dropped, such as the -1 reported while an
                // item is being removed.
                if (pos in 0 until itemCount)
                    click.invoke(pos)
            }
        }.run(view::setOnClickListener)
    } else {
        view.setOnClickListener {
            val pos: Int
            pos = if (this@setViewClick2 is LtAdapter)
                holder.adapterPosition - (if (headList.isNotEmpty()) 1 else 0)
            else
                holder.adapterPosition
            if (pos in 0 until itemCount)
                click.invoke(pos)
        }
    }
}

/**
 * 长点击事件，回调按下位置的x，y
 */
fun View.longClickXY(time: Int = VIEW_CLICK_INTERVAL_TIME, longClick: (View, Float, Float) -> Unit) {
    // The last touch point lives in these locals, which both listeners share; before any touch
    // they stay at -1.
    var x = -1f
    var y = -1f
    // 获取点击事件的x，y
    setOnTouchListener { _, event ->
        x = event.x
        y = event.y
        // Returning false lets the touch flow on, so the long press is still detected. This
        // listener replaces any touch listener the view already had.
        false
    }
    // 长点击
    setOnLongClickListener {
        longClick.invoke(this, x, y)
        // Returning true consumes the long press, so no click follows it.
        true
    }
}

/**
 * viewpage 滑动的监听
 */
fun ViewPager.addPageListener(listener: (Int) -> Unit) {
    // Only page selection is forwarded; scroll progress and scroll-state changes are ignored.
    addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {

        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        override fun onPageSelected(position: Int) {
            listener.invoke(position)
        }
    })
}

/**
 * orientation 设置方向
 * RecyclerView.HORIZONTAL 横向
 * RecyclerView.VERTICAL 纵向
 */
fun <T : RecyclerView.Adapter<*>> RecyclerView.setOrientationAdapter(
    adapter: T, lineNum: Int = 1, orientation: Int = RecyclerView.VERTICAL
): T {
    // One line gives a LinearLayoutManager; any other count gives a grid with lineNum spans in the
    // same direction. A count below 1 makes GridLayoutManager throw.
    if (lineNum == 1) {
        this.layoutManager = LinearLayoutManager(context).apply { this.orientation = orientation }
    } else {
        val layoutManager = GridLayoutManager(context, lineNum)
        layoutManager.orientation = orientation
        this.layoutManager = layoutManager
    }

    this.adapter = adapter
    return adapter
}

// 设置 setOrientationAdapter
fun <T : RecyclerView.Adapter<*>> RecyclerView.setOrientationAdapter(adapter: T): T {
    return this.setOrientationAdapter(adapter, 1, RecyclerView.VERTICAL)
}

// 设置 setOrientationAdapter
fun <T : RecyclerView.Adapter<*>> RecyclerView.setOrientationAdapter(adapter: T, lineNum: Int): T {
    return this.setOrientationAdapter(adapter, lineNum, RecyclerView.VERTICAL)
}

/**
 * view 转为 bitmap ，相当于滚动截图
 */
fun View.toBitmap(): Bitmap {
    val bitmap: Bitmap
    if (this is RecyclerView) {
        val recyclerView: RecyclerView = this
        // Scrolling to the top and measuring with an unbounded height makes measuredHeight the
        // height the list asks for at full length, and that height sizes the bitmap.
        recyclerView.scrollToPosition(0)
        recyclerView.measure(
                View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        // RGB_565 has no alpha channel, so the background or a white fill is drawn first;
        // otherwise transparent regions would come out black.
        bitmap = Bitmap.createBitmap(recyclerView.width, recyclerView.measuredHeight,
                Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)
        if (recyclerView.background != null) {
            recyclerView.background.setBounds(0, 0, recyclerView.width, recyclerView.measuredHeight)
            recyclerView.background.draw(canvas)
        } else {
            canvas.drawColor(Color.WHITE)
        }
        recyclerView.draw(canvas)
        // Measuring again at the on-screen height with AT_MOST puts the list's measured size back
        // to its visible bounds after the capture.
        recyclerView.measure(
                View.MeasureSpec.makeMeasureSpec(recyclerView.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(recyclerView.height, View.MeasureSpec.AT_MOST))
    } else {
        // Uses the last measured size, so the view must already have been measured; a zero size
        // makes createBitmap throw.
        bitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)
        if (background != null) {
            background.setBounds(0, 0, width, measuredHeight)
            background.draw(canvas)
        } else {
            canvas.drawColor(Color.WHITE)
        }
        draw(canvas)
    }
    return bitmap
}

fun View.toBitmap(width: Int, height: Int): Bitmap {
    // The bitmap takes the given size, but the view draws at its own scale: content larger than
    // width by height is cut off, and smaller content leaves the fill showing.
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
    val canvas = Canvas(bitmap)
    if (background != null) {
        background.setBounds(0, 0, width, height)
        background.draw(canvas)
    } else {
        canvas.drawColor(Color.WHITE)
    }
    draw(canvas)
    return bitmap
}

/**
 * view动态设置的扩展fun
 * LP : ViewGroup.LayoutParams 设置的布局类型
 * View 需要设置的view
 */
fun <LP : ViewGroup.LayoutParams, V : View> V.setLp(lp: LP, init: V.(LP) -> Unit = {}): V {
    // init runs before the assignment, so any changes it makes to lp are already in place when the
    // view takes it.
    this.init(lp)
    this.layoutParams = lp
    return this
}

/**
 * 绑定EditText 点击输入法的执行事件
 */
fun EditText?.enter(imeOptions: Int = EditorInfo.IME_ACTION_SEARCH
                    , inputListener: ((String) -> Unit)? = null
                    , enterListener: ((String) -> Unit)? = null) {
    // A null EditText is ignored.
    this?.let {
        if (enterListener != null) {
            this.setSingleLine()
            // Single-line mode with the chosen IME action makes the keyboard show that action key
            // instead of a newline.
            this.imeOptions = imeOptions
            this.setOnKeyListener { _, keyCode, event ->
                if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Only the key-up of Enter triggers the callback, so one press fires once;
                    // returning false lets the default key handling continue.
                    if (event.action == KeyEvent.ACTION_UP) {
                        enterListener.invoke(this.getValue())
                    }
                }
                false
            }
        }
        if (inputListener != null) {
            this.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {

                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Fires on every change, whether typed or set in code, and passes the full
                    // current text.
                    inputListener.invoke(s.toString())
                }
            })
        }
    }
}

/**
 * 加载svga 动画
 */
fun SVGAImageView.showSvga(name: String, loops: Int = 1, finishListener: (() -> Unit)? = null) {
    // The file is read from assets/svga/<name>.svga. The loop count and the finish callback are
    // set only after parsing succeeds; a parse error is ignored and leaves the view as it was.
    val parser = SVGAParser(this.context)
    parser.decodeFromAssets("svga/$name.svga", object : SVGAParser.ParseCompletion {
        override fun onComplete(svgaVideoEntity: SVGAVideoEntity) {
            val drawable = SVGADrawable(svgaVideoEntity)
            this@showSvga.setImageDrawable(drawable)
            this@showSvga.loops = loops
            this@showSvga.startAnimation()
            finishListener?.let {
                // The callback is replaced only when a finish listener is given; otherwise any
                // earlier callback on the view stays in place.
                this@showSvga.callback = object : SVGACallback {
                    override fun onFinished() {
                        finishListener.invoke()
                    }

                    override fun onPause() {
                    }

                    override fun onRepeat() {
                    }

                    override fun onStep(frame: Int, percentage: Double) {

                    }
                }
            }
        }

        override fun onError() {

        }
    })
}

/**
 * 加载svga 动画
 */
fun SVGAImageView.showSvga(name: String) {
    this.showSvga(name, 1)
}

/**
 * 加载svga 动画
 */
fun SVGAImageView.showSvga(name: String, loops: Int) {
    this.showSvga(name, loops, null)
}

/**
 * 加载svga 动画 网络加载
 *
 * @return 取消加载的lambda
 */
fun SVGAImageView.showSvgaFromUrl(url: String, loops: Int = -1): (() -> Unit)? {

    // The parser is built with the application context rather than the view's, and the result of
    // decodeFromURL is handed back to the caller as the cancel function.
    val mParser = SVGAParser(SampleApplicationLike.getApp())
    try {
        return mParser.decodeFromURL(URL(url), object : SVGAParser.ParseCompletion {
            override fun onComplete(videoItem: SVGAVideoEntity) {
                val drawable = SVGADrawable(videoItem)
                this@showSvgaFromUrl.setImageDrawable(drawable)
                this@showSvgaFromUrl.loops = loops
                this@showSvgaFromUrl.startAnimation()
            }

            override fun onError() {
            }
        })
    } catch (e: MalformedURLException) {
        // A malformed URL is sent to the crash reporter and yields null, so callers must handle
        // the case where no cancel function comes back.
        CrashReport.postCatchedException(e)
        return null
    }
}


/**
 * 染色
 */
fun <V : View> V.setModeColor(color: Int, mode: PorterDuff.Mode = PorterDuff.Mode.SRC_IN): V {
    // ImageViews tint their image. Other views get a new drawable from their background's constant
    // state, with the filter set on it; a view with no background, or with no constant state, is
    // left unchanged. With SRC_IN the color replaces every opaque pixel while keeping its alpha,
    // which turns an icon into a flat silhouette.
    if (this is ImageView) {
        setColorFilter(color, mode)
    } else {
        this.background?.constantState?.newDrawable()?.run {
            this.colorFilter = PorterDuffColorFilter(color, mode)
            this@setModeColor.background = this
        }
    }
    return this
}

/**
 * 在输入框中插入字符串
 */
fun EditText.insertString(s: String) {
    val editable = this.text
    val start = this.selectionStart
    // With no selection, the text goes in at the cursor. Otherwise the selected text is first
    // removed by a delete key press, and the string is inserted where the selection began; for
    // example, abcd with bc selected and X inserted gives aXd.
    if (start == this.selectionEnd) {
        editable.insert(start, s)
    } else {
        // 当有文本处于选中状态时， 则先删除选中文本
        this.deleteChar()
        editable.insert(start, s)
    }
}

/**
 * 在输入框中删除字符
 */
fun EditText.deleteChar() {
    // 向EditText发送一个delete事件
    this.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
    // A down event and an up event together form one full key press, as a keyboard would send it;
    // the EditText removes the selection, or else the character before the cursor.
    this.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL))
}

/**
 * 设置view的padding值，默认为原值
 */
fun View.setThePadding(left: Int = this.paddingLeft,
                       top: Int = this.paddingTop,
                       right: Int = this.paddingRight,
                       bottom: Int = this.paddingBottom) {
    // Each side defaults to its current value, so setThePadding(top = 10) changes only the top.
    this.setPadding(left, top, right, bottom)
}

/**
 *  设置 View的背景形状
 */
fun <T : View> T.setBackgroundEx(data: String): T {
    // ShapeAndSelectUtil builds the drawable from the data string, and it replaces the background.
    this.background = ShapeAndSelectUtil.createShape(context, data)
    return this
}

/**
 *  设置 ImageView的图片形状
 */
fun <T : ImageView> T.setSrc(data: String): T {
    this.setImageDrawable(ShapeAndSelectUtil.createShape(context, data))
    return this
}

/**
 * 返回selector
 */
fun <T : View> T.setBackgroundSelect(data: String): T {
    // The current background is handed in as the base for the selector.
    this.background = ShapeAndSelectUtil.createSelect(context, this, this.background, data)
    return this
}

/**
 * 返回selector
 */
fun <T : ImageView> T.setSrcSelect(data: String): T {
    // The current image drawable is handed in as the base for the selector.
    this.setImageDrawable(
        ShapeAndSelectUtil.createSelect(
            context,
            this,
            this.drawable,
            data
        )
    )
    return this
}

fun <T : ProgressBar> T.setProgressBarSelect(backgroundShape: String, progressShape: String
                                             , secondaryProgressShape: String? = null): T {
    // The three strings go to ShapeAndSelectUtil to build the progress drawable; the secondary
    // shape may be null.
    this.progressDrawable = ShapeAndSelectUtil
        .createProgressBarSelect(this.context, backgroundShape, progressShape, secondaryProgressShape)
    return this
}

/**
 * 可触摸移动view
 * eventDownListener view按下的监听回调
 * eventMoveListener view移动的监听回调
 * eventUpListener view抬起的监听回调
 */
fun View.touchMove(eventDownListener: (MotionEvent) -> Unit = {},
                   eventMoveListener: (MotionEvent) -> Unit = {},
                   eventUpListener: (MotionEvent) -> Unit = {}) {
    // The down position is in view-local coordinates and is kept across events by the listener
    // closure.
    var downX = 0f // 手指按下X轴坐标
    var downY = 0f // 手指按下Y轴坐标
    setOnTouchListener { _, event ->
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                eventDownListener.invoke(event)
            }
            // event.x is relative to the view, so shifting the view by the distance from the down
            // point keeps the same spot under the finger; a down at 20 and a move at 35 shift the
            // view right by 15.
            MotionEvent.ACTION_MOVE -> {
                // 跟随手指移动view
                this.x = this.x + event.x - downX
                this.y = this.y + event.y - downY
                eventMoveListener.invoke(event)
            }
            MotionEvent.ACTION_UP -> eventUpListener.invoke(event)
        }
        // Returning true consumes every event, so the view no longer gets clicks or long presses
        // through normal dispatch.
        true
    }
}

/**
 * 监听如果view的高度大于px则设置为最大的高度px
 */
fun <T : View> T.setMaxHeight(px: Int): T {
    this.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
        override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
            // The listener removes itself on the first layout, so the cap is checked only once and
            // a view that grows past px later is not capped. For example, px 300 with a measured
            // 450 sets the layout height to 300.
            this@setMaxHeight.removeOnLayoutChangeListener(this)
            if (this@setMaxHeight.measuredHeight > px) {
                this@setMaxHeight.apply {
                    val layoutParams = this.layoutParams
                    layoutParams.height = px
                    this.layoutParams = layoutParams
                }
            }
        }
    })
    return this
}

/**
 * 监听如果view的宽度大于px则设置为最大的宽度px
 */
fun <T : View> T.setMaxWidth(px: Int): T {
    this.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
        override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
            // Same one-time check as setMaxHeight, applied to the width.
            this@setMaxWidth.removeOnLayoutChangeListener(this)
            if (this@setMaxWidth.measuredWidth > px) {
                this@setMaxWidth.apply {
                    val layoutParams = this.layoutParams
                    layoutParams.width = px
                    this.layoutParams = layoutParams
                }
            }
        }
    })
    return this
}

/**
 * Visits the view and then, depth first, every descendant in child order; a null view is skipped.
 */
fun View?.forEach(listener: (view: View) -> Unit) {
    this ?: return
    if (this is ViewGroup) {
        listener(this)
        for (i in 0 until this.childCount) {
            this.getChildAt(i).forEach(listener)
        }
    } else
        listener(this)
}

/**
 * Only direct children are checked, in index order, and the first one of type T wins; a view that
 * is not a group, or no match, gives null.
 */
inline fun <reified T : View> View.findFirst(): T? {
    if (this !is ViewGroup) return null
    for (i in 0 until this.childCount) {
        val childAt = this.getChildAt(i)
        if (childAt is T)
            return childAt
    }
    return null
}

fun View.show() {
    this.visibility = View.VISIBLE
}

/**
 * GONE also removes the view from layout, unlike INVISIBLE.
 */
fun View.hide() {
    this.visibility = View.GONE
}
