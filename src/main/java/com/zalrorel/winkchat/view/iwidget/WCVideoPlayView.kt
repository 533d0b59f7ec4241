/*
 * Plays a swipeable list of moment videos in one KSY texture player, with a cover image, a pause
 * icon, one progress segment per moment and a thin loading bar stacked above it. setMomentData
 * stores the list and index and calls playVideo, which resets the player, shows the cover and
 * loading bar, prepares the source without auto-play and schedules a view-count request. The
 * prepared listener marks the video as loaded, hides the loading bar and starts a 300 ms handler
 * loop that fills the current segment and hides the cover once progress is above zero. Taps go
 * through the same handler: a second tap within 500 ms toggles play and pause, and a single tap in
 * the left or right third moves to the previous or next moment. monDestroy clears every pending
 * handler message and releases the player.
 */
package com.zalrorel.winkchat.view.iwidget

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.BooleanCall
import com.zalrorel.winkchat.model.beans.Moment
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.utils.AnimationUtils
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.toColor
import com.ksyun.media.player.IMediaPlayer
import com.ksyun.media.player.KSYTextureView

import java.io.IOException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Children are added in init in this order: player, cover, indicator, loading bar. A
 * RelativeLayout draws later children on top, so the cover hides the video until progress starts,
 * and the pause icon added by pause() sits above everything.
 */
class WCVideoPlayView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) :
    RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Stays visible from playVideo until the first poll that reads progress above zero.
     */
    val coverImage: ImageView by lazy {
        val img = ImageView(context)
        img
    }
    /**
     * Attached only while paused with the icon shown; start() detaches it again.
     */
    val playImage: ImageView by lazy {
        val img = ImageView(context)
        img
    }
    /**
     * Holds one LineProgressView per moment, rebuilt on every playVideo call.
     */
    val videoIndicator: LinearLayout by lazy {
        val img = LinearLayout(context)
        img
    }
    /**
     * Thin bar animated in by playVideo and out by the prepared listener.
     */
    val videoLoading: View by lazy {
        val img = View(context)
        img
    }

    var mKsyTextureView: KSYTextureView? = null

    /**
     * Set true by start() and false by pause() and playVideo; the double tap reads it to pick
     * between pause and start.
     */
    var videoPlayState = false
    var videoCallback: WCVideoCallback? = null
    /**
     * Reset in playVideo and set in the prepared listener; start() does nothing while it is false.
     */
    private var isLoad = false
    /**
     * Copied from the view width on each prepare; it is 0 until the first video is prepared, and
     * the tap zones are measured against it.
     */
    private var video_width: Int = 0

    /**
     * Segment for the current index; the progress poll writes its scale.
     */
    var curProgressView: LineProgressView? = null
    private var curMoment: List<Moment.result>? = null
    private var curIndex = -1
    internal var clickX: Float = 0.toFloat()
    internal var clickY: Float = 0.toFloat()
    /**
     * Makes sure the cover is hidden only once per video; playVideo resets it.
     */
    private var isHideDefaultImg = false

    private fun videoDoubleClickFun() {
        if (mKsyTextureView != null) {
            if (videoPlayState) {
                pause()
            } else {
                start()
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private val mTouchListener = OnTouchListener { v, event ->
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                clickX = event.x
                clickY = event.y
            }
            MotionEvent.ACTION_UP -> {
                if (handler.hasMessages(1)) {
                    handler.removeMessages(1)
                    videoDoubleClickFun()
                } else {
                    val offsetX = Math.abs(event.x - clickX)
                    val offsetY = Math.abs(event.y - clickY)
                    if (offsetX < 10 && offsetY < 10) {
                        val msgMsg = Message()
                        msgMsg.what = 1
                        if (event.x < video_width / 3) {
                            msgMsg.arg1 = 1
                        } else if (event.x > video_width * 2 / 3) {
                            msgMsg.arg1 = 2
                        }
                        handler.sendMessageDelayed(
                            msgMsg,
                            500
                        )
                    }
                }//处理单击事件
            }
        }
        true
    }

    /**
     * index must lie within moments, because playVideo calls get(curIndex) on the list and an
     * out-of-range index throws.
     */
    fun setMomentData(moments: List<Moment.result>, index: Int) {
        curMoment = moments
        curIndex = index
        playVideo()
    }

    /**
     * Segments before index are full, the rest empty. For total 3 and index 1 the scales are 1, 0,
     * 0, and the second segment becomes curProgressView. If total is 0 or index is negative, the
     * indicator is left empty and curProgressView keeps its old value.
     */
    private fun updatePlayIndicator(total: Int, index: Int) {
        videoIndicator.removeAllViews()
        if (total > 0 && index >= 0) {
            for (i in 0 until total) {
                val lineProgress =
                    LineProgressView(context)
                if (i < index) {
                    lineProgress.setmScale(1f)
                } else {
                    lineProgress.setmScale(0f)
                }
                if (i == index) {
                    curProgressView = lineProgress
                }
                videoIndicator.addView(lineProgress)
            }
        }
    }

    /**
     * Does nothing on the last moment; playback does not wrap around.
     */
    private fun playNextOne() {
        if (curMoment.nullSize() > 0) {
            if (curIndex < curMoment.nullSize() - 1) {
                curIndex++
                playVideo()
            }
        }
    }

    /**
     * Does nothing on the first moment.
     */
    private fun playPreOne() {
        if (curMoment.nullSize() > 0) {
            if (curIndex > 0) {
                if (curIndex <= curMoment.nullSize()) {
                    curIndex--
                    playVideo()
                }
            }
        }
    }


    @Suppress("DEPRECATION")
    private fun playVideo() {
        updatePlayIndicator(curMoment.nullSize(), curIndex)
        // Moments with no video or no URL change only the indicator; the player keeps its previous
        // source.
        curMoment?.get(curIndex)?.video?.let {
            val url = it.url?.trim()
            if (url != null) {
                isHideDefaultImg = false
                coverImage.visibility = View.VISIBLE
                // Glide is called only when the context is not a destroyed or finishing Activity.
                if (context != null && ((context as? Activity)?.isDestroyed != true) && ((context as? Activity)?.isFinishing != true)) {
                    val reqOptions = RequestOptions()
                        .error(R.mipmap.icon_touxiang)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontAnimate()
                    curMoment?.get(curIndex)?.video?.let {
                        Glide.with(context).load(curMoment?.get(curIndex)?.video?.cover?.small_url)
                            .apply(reqOptions).into(coverImage)
                    }
                }
                AnimationUtils.vod_viewScale(videoLoading, true)
                try {
                    // The reset comes before setDataSource so the player can take a new source
                    // while the previous one is still loaded or playing.
                    mKsyTextureView?.reset()
                    mKsyTextureView?.isLooping = true
                    isLoad = false
                    videoPlayState = false
                    mKsyTextureView?.setDataSource(url)
                    // Auto-play is off, so after prepare the video waits for start().
                    mKsyTextureView?.shouldAutoPlay(false)
                    mKsyTextureView?.prepareAsync()
                    // A missing id is reported as 0.
                    val momentId = curMoment?.get(curIndex)?.id?.toLong() ?: 0L
                    val videoTime = curMoment?.get(curIndex)?.video?.duration ?: "0"
                    // Cancels a still-pending view report from the previous moment, so skipping
                    // past a video within 4 s does not count it.
                    addPlayCountRunnable?.let {
                        handler.removeCallbacks(it)
                    }
                    // Videos shorter than 4 s are counted at once. Longer ones are counted only
                    // after 4000 ms on this moment, and both response callbacks ignore the result.
                    if (videoTime.toLong() < 4) {
                        getIPost().addViews(momentId).enqueue(object : Callback<BooleanCall> {
                            override fun onFailure(call: Call<BooleanCall>, t: Throwable) {
                            }

                            override fun onResponse(
                                call: Call<BooleanCall>,
                                response: Response<BooleanCall>
                            ) {
                            }
                        })
                    } else {
                        handler?.apply {
                            addPlayCountRunnable?.let {
                                handler.removeCallbacks(it)
                            }
                            addPlayCountRunnable = Runnable {
                                getIPost().addViews(momentId)
                                    .enqueue(object : Callback<BooleanCall> {
                                        override fun onFailure(call: Call<BooleanCall>, t: Throwable) {
                                        }

                                        override fun onResponse(
                                            call: Call<BooleanCall>,
                                            response: Response<BooleanCall>
                                        ) {
                                        }
                                    })
                                // Cleared after firing, so a later cancel has nothing stale to
                                // remove.
                                addPlayCountRunnable = null
                            }
                            handler.postDelayed(addPlayCountRunnable, 4000)
                        }
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                // Called once prepareAsync has been issued, before the prepared listener runs.
                videoCallback?.startLoad(curIndex)
            }
        }
    }

    /**
     * Returns current position divided by duration. For example, 1500 ms of 6000 ms gives 0.25,
     * which also becomes the segment scale. A duration of 0 or less gives 0. With no player the
     * segment is set to 0.
     */
    private fun updatePlaycurProgress(): Double {
        var play_prog = 0.0
        if (curProgressView != null) {
            if (mKsyTextureView != null) {
                val curPos = mKsyTextureView?.currentPosition ?: 0
                val totalPos: Long = mKsyTextureView?.duration ?: 0
                play_prog = curPos.toDouble() / totalPos
                if (totalPos <= 0) {
                    play_prog = 0.0
                }
                curProgressView?.setmScale(play_prog.toFloat())
                return play_prog
            }
        }
        curProgressView?.setmScale(0f)
        return play_prog
    }

    /**
     * Message 0 is the progress poll, which reposts itself every 300 ms until its messages are
     * removed. Message 1 is the delayed single tap, whose arg1 picks the navigation direction.
     */
    private val handler = @SuppressLint("HandlerLeak")
    object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                0 -> {
                    val prog = updatePlaycurProgress()
                    sendEmptyMessageDelayed(
                        0,
                        300
                    )
                    if (!isHideDefaultImg && prog > 0) {
                        isHideDefaultImg = true
                        coverImage.visibility = View.GONE
                    }
                }
                1 -> if (msg.arg1 == 1) {
                    playPreOne()
                } else if (msg.arg1 == 2) {
                    playNextOne()
                }
            }
        }
    }

    /**
     * 视频缓冲/加载完成
     */
    private val mOnPreparedListener =
            IMediaPlayer.OnPreparedListener {
                // A video with a rotation tag above zero is shown at 0 degrees. Otherwise
                // landscape frames are turned 270 degrees: 1280x720 gives 270, and 720x1280 gives
                // 0.
                if (it.mediaInfo.mMeta.getInt("rotation") > 0) {
                    mKsyTextureView?.rotateDegree = 0
                } else {
                    val videoWidth = it.videoWidth
                    val videoHeight = it.videoHeight
                    if (videoWidth > videoHeight) {
                        mKsyTextureView?.rotateDegree = 270
                    } else {
                        mKsyTextureView?.rotateDegree = 0
                    }
                }
                isLoad = true
                AnimationUtils.vod_viewScale(videoLoading, false)
                mKsyTextureView?.videoScalingMode = 2
                Log.i("buffer", "视频加载结束")
                video_width = width
                // Removing message 0 first keeps only one polling chain running across repeated
                // prepares.
                handler.removeMessages(0)
                handler.sendEmptyMessageDelayed(0,300)
                // videoPlayState is set and loadComplete is sent only when a callback is
                // registered.
                if (videoCallback != null) {
                    videoPlayState = true
                    videoCallback?.loadComplete()
                }
            }

    /**
     * 出错
     */
    private val mOnErrorListener =
            IMediaPlayer.OnErrorListener { _, i, i1 ->
                false
            }

    /**
     * Sets up the player and the overlays; the order of addView calls sets the stacking described
     * on the class.
     */
    init {
        if (mKsyTextureView == null) {
            mKsyTextureView = KSYTextureView(context)
            mKsyTextureView?.layoutParams =
                FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            mKsyTextureView?.run {
                setBackgroundResource(R.color.content_background)
                setOnTouchListener(mTouchListener)
                setOnPreparedListener(mOnPreparedListener)
                setOnErrorListener(mOnErrorListener)
                setVolume(1.0f, 1.0f)
                setBufferTimeMax(2.0f)
                setBufferSize(15)
                setTimeout(5, 30)
                setSpeed(1.0f)
            }
            addView(mKsyTextureView)
        }

        coverImage.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        addView(coverImage)
        coverImage.scaleType = ImageView.ScaleType.CENTER_CROP
        playImage.setImageResource(R.mipmap.icon_bofang)
        playImage.setOnClickListener { start() }
        // Indicator strip is dp10 tall with dp10 side margins and a dp8 top margin.
        videoIndicator.layoutParams =
            RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                videoIndicator.resources.getDimension(R.dimen.dp10).toInt()
            ).apply {
                this.leftMargin =
                    videoIndicator.resources.getDimension(R.dimen.dp10).toInt()
                this.topMargin =
                    videoIndicator.resources.getDimension(R.dimen.dp8).toInt()
                this.rightMargin =
                    videoIndicator.resources.getDimension(R.dimen.dp10).toInt()
            }
        addView(videoIndicator)
        // Full-width line dp1 tall.
        videoLoading.layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            videoLoading.resources.getDimension(R.dimen.dp1).toInt()
        ).apply {
            this.alignWithParent = true
            this.addRule(RelativeLayout.ALIGN_BOTTOM)
        }
        addView(videoLoading)
        videoLoading.setBackgroundColor(R.color.colorWhite.toColor())
    }

    /**
     * Pending delayed view report; it is non-null only while the 4 s wait is running.
     */
    private var addPlayCountRunnable: Runnable? = null

    /**
     * 视频是否正在播放
     */
    fun isPlaying(): Boolean {
        return mKsyTextureView?.isPlaying ?: false
    }

    /**
     * 停止视频
     */
    fun monDestroy() {
        // Passing null removes all messages and callbacks, which stops the poll, pending taps and
        // a pending view report before the player is released.
        handler?.removeCallbacksAndMessages(null)
        mKsyTextureView?.release()
    }

    /**
     * 播放视频
     */
    fun start() {
        // Has no effect until the current source is prepared.
        if (isLoad) {
            mKsyTextureView?.start()
            videoPlayState = true
            if (playImage.parent != null) {
                removeView(playImage)
            }
        }
    }

    /**
     * 暂停视频
     */
    fun pause(isShowIcon : Boolean  = true) {
        // Only acts while playing, so repeated calls do not add the icon twice. With isShowIcon
        // false it pauses without the overlay.
        if (mKsyTextureView?.isPlaying == true) {
            mKsyTextureView?.pause()
            videoPlayState = false
            if(isShowIcon){
                val layoutParam =
                    LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                layoutParam.addRule(RelativeLayout.CENTER_IN_PARENT, TRUE)
                playImage.layoutParams = layoutParam
                addView(playImage)
            }
        }
    }

    /**
     * startLoad gets the index being prepared; loadComplete follows when that source is prepared.
     */
    interface WCVideoCallback {
        fun startLoad(index: Int)
        fun loadComplete()
    }

}
