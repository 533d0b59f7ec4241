/*
 * Drives a rock-paper-scissors round screen: it decodes four SVGA animations, plays an entry
 * animation, then mirrors RunningViewModel's LiveData onto the layout. In initView the fragment
 * observes the countdown, opponent and own ready state, per-round result and final winner, and
 * each update swaps animations or static images on SVGAImageViews. Button taps pass an RPSShape to
 * the view model. The end of the entry animation or of each result animation calls back into the
 * view model (startGame or recoveryGameData) to move the game on. Shared game data is read from
 * RockPaperScissorsFragment.gameInfo, which must be set before the view is built.
 */
package com.zalrorel.winkchat.chatRoom.rockPaperScissors

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.animation.doOnEnd
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.navigation.fragment.findNavController
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.rockPaperScissors.beans.RPSGameState
import com.zalrorel.winkchat.chatRoom.rockPaperScissors.beans.RPSShape
import com.zalrorel.winkchat.databinding.FragmentRpsRunningBinding
import com.zalrorel.winkchat.utils.ScreenUtil
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.view.fragment.BaseDataBindingFragment
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity

/**
 *  RockPaperScissors
 */
class RunningFragment : BaseDataBindingFragment<FragmentRpsRunningBinding>() {
    private val viewModule by viewModels<RunningViewModel>()
    /**
     * Lazy because requireContext only works once the fragment is attached.
     */
    private val parser by lazy { SVGAParser(requireContext()) }

    /**
     * These four fields are filled only by a successful decode in monCreate; every reader checks
     * isInitialized, because decoding is asynchronous and onError leaves the field unset.
     */
    private lateinit var actionVideo: SVGAVideoEntity//进度条动画
    private lateinit var fail: SVGAVideoEntity//失败动画
    private lateinit var wine: SVGAVideoEntity//赢的动画
    private lateinit var pj: SVGAVideoEntity//平局动画

    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        // Starts four asynchronous decodes. On success each entity gets clear = false and is
        // stored in its field, while onError does nothing, so a failed asset simply stays
        // uninitialized.
        parser.decodeFromAssets(
            "svga/rps_action.svga",
            object : SVGAParser.ParseCompletion {
                override fun onComplete(videoItem: SVGAVideoEntity) {
                    videoItem.clear = false
                    actionVideo = videoItem
                }

                override fun onError() {}
            })
        parser.decodeFromAssets(
            "svga/rps_min_fail.svga",
            object : SVGAParser.ParseCompletion {
                override fun onComplete(videoItem: SVGAVideoEntity) {
                    videoItem.clear = false
                    fail = videoItem
                }

                override fun onError() {}
            })
        parser.decodeFromAssets(
            "svga/rps_min_wine.svga",
            object : SVGAParser.ParseCompletion {
                override fun onComplete(videoItem: SVGAVideoEntity) {
                    videoItem.clear = false
                    wine = videoItem
                }

                override fun onError() {}
            })
        parser.decodeFromAssets(
            "svga/rps_min_pj.svga",
            object : SVGAParser.ParseCompletion {
                override fun onComplete(videoItem: SVGAVideoEntity) {
                    videoItem.clear = false
                    pj = videoItem
                }

                override fun onError() {}
            })
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_rps_running
    }

    override fun initView(rootView: View) {
        dataBinding.viewModule = viewModule
        dataBinding.lifecycleOwner = viewLifecycleOwner
        // gameInfo!! throws if RockPaperScissorsFragment.gameInfo has not been set before this
        // view is created.
        viewModule.setGameInfo(RockPaperScissorsFragment.gameInfo!!)//初始化数据
        // Any state other than Play sends the user back to the start destination.
        viewModule.gameInfo.observe(viewLifecycleOwner) {
            if (it.gameState != RPSGameState.Play) {//检查游戏状态
                findNavController().navigate(R.id.goStart)//回到开始页面
            }
        }
        //秒数
        viewModule.remainingTime.observe(viewLifecycleOwner) {
            // Countdown mapping: 5 or 4 rewinds the progress animation to frame 0 without playing,
            // 3 starts it, and every other value, such as 2, 1 or 0, leaves it as it is.
            if (it !in 4..5) {
                when (it) {
                    3 -> {
                        dataBinding.countTimeBg.startAnimation()//开始动画
                    }
                }
            } else {
                dataBinding.countTimeBg.stepToFrame(0, false)//停止动画进度条还原
            }
        }

        //结束
        viewModule.singleData.observe(viewLifecycleOwner) {
            // A non-null round result replaces both waiting animations with static hands and plays
            // the outcome; null clears both hand views and the outcome animation for a new round.
            if (it != null) {
                showResultAction(dataBinding.otherSideAction, it.other.second)
                showResultAction(dataBinding.meAction, it.me.second)
                showFinalResult(it.winner)
            } else {
                dataBinding.otherSideAction.setImageDrawable(null)
                dataBinding.meAction.setImageDrawable(null)
                dataBinding.finalResult.stopAnimation(true)
                return@observe
            }//回到开始状态

        }
        //对方准备
        viewModule.otherActionState.observe(viewLifecycleOwner) {
            // 1 loops the waiting animation on the opponent's view, 0 clears it, and other values
            // are ignored.
            when (it) {
                0 -> {
                    dataBinding.otherSideAction.setImageDrawable(null)//清空资源
                }

                1 -> {
                    playActionAnim(dataBinding.otherSideAction)
                }
            }
        }
        //我的准备
        viewModule.showMeAction.observe(viewLifecycleOwner) {
            // True loops the waiting animation on my view; false stops it and removes the
            // drawable.
            if (it) {
                playActionAnim(dataBinding.meAction)
            } else {
                dataBinding.meAction.stopAnimation()
                dataBinding.meAction.setImageDrawable(null)
            }
        }
        //结束显示胜负
        viewModule.finalWinner.observe(viewLifecycleOwner) {
            // The final pair is passed on as meWinner and score strings, with the current boutId
            // as id, when navigating to the result destination.
            val boutId=RockPaperScissorsFragment.gameInfo!!.boutId
            findNavController().navigate(
                R.id.goResultFragment,
                Bundle().apply {
                    putString("meWinner", it.first)
                    putString("score", it.second)
                    putLong("id", boutId)
                }
            )
        }
        // Shows frame 0 paused, so the progress animation is at its start before any countdown
        // value arrives.
        dataBinding.countTimeBg.stepToFrame(0, false)
        // The three buttons map to RPSShape O, Y and W; clicks from other ids are ignored.
        dataBinding.actionClickListener = View.OnClickListener {
            when (it.id) {
                R.id.action0 -> {
                    sendAction(RPSShape.O)
                }
                R.id.action1 -> {
                    sendAction(RPSShape.Y)
                }
                R.id.action2 -> {
                    sendAction(RPSShape.W)
                }
            }
        }
        //开始进场动画
        playComeAnim(RockPaperScissorsFragment.gameInfo!!.records.nullSize() > 0)
    }

    /**
     * Runs two animators in order. moveAnim slides the two SVGA panels, with their avatars and
     * nicknames, in from opposite screen edges while growing the VS icon; scaleAnim then moves the
     * panels to their final bias and margins and shrinks the avatars. A fresh entry takes 50+800
     * ms, then 200+500 ms; recovery takes 50 ms each with no delay.
     */
    private fun playComeAnim(needRecovery: Boolean) {
        val offset = 150.dp()
        val limitSize = 15.dp()
        val maxMargin = 44.dp()
        val maxSideMargin = 40.dp()
        val set = AnimatorSet()
        // Set by onAnimationCancel, so the end callback, which Android also fires after a cancel,
        // does not start the game once the view is destroyed.
        var cancelled = false
        // Cancels the whole set when the view lifecycle is destroyed, so the update listeners stop
        // touching dataBinding.
        viewLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) set.cancel()
        })
        val width = ScreenUtil.getScreenWidth(requireContext())
        // value runs from screen width to 0: bottomSvga goes from -width to 0 and topSvga from
        // +width to 0, and the avatars and nicknames copy these offsets.
        val moveAnim = ValueAnimator.ofFloat(1f * width, 0f).apply {
            if (!needRecovery)
                startDelay = 50
            duration = if (!needRecovery) 800 else 50
            addUpdateListener {
                val value = it.animatedValue as Float
                dataBinding.bottomSvga.translationX = (value * -1)
                dataBinding.topSvga.translationX = (value)
                dataBinding.meAvatar.translationX = dataBinding.bottomSvga.translationX
                dataBinding.meNickname.translationX = dataBinding.bottomSvga.translationX
                dataBinding.otherSideUserAvatar.translationX = dataBinding.topSvga.translationX
                dataBinding.otherSideNickname.translationX = dataBinding.topSvga.translationX

                with(dataBinding.centerVsIcon) {
                    val layoutParams = layoutParams as ConstraintLayout.LayoutParams
                    // VS icon width grows from 0 to 27.2% of the parent; halfway, value = width/2
                    // gives 0.5 * 0.272 = 0.136.
                    layoutParams.matchConstraintPercentWidth =
                        (width - value) / width * 0.272f
                    this.layoutParams = layoutParams
                }
                // If the panels are still GONE, the first update reveals them after their
                // translation is already off-screen, so they do not flash in the centre.
                if (dataBinding.bottomSvga.visibility == View.GONE) {
                    dataBinding.bottomSvga.visibility = View.VISIBLE
                    dataBinding.topSvga.visibility = View.VISIBLE
                    dataBinding.otherSideUserAvatar.visibility = View.VISIBLE
                    dataBinding.meAvatar.visibility = View.VISIBLE
                    dataBinding.centerVsIcon.visibility = View.VISIBLE
                }
            }
            // Drops the update listener at the end so it no longer holds the binding.
            doOnEnd {
                removeAllUpdateListeners()
                listeners.clear()
            }
        }
        val scaleAnim = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = if (needRecovery) 50 else 500
            addUpdateListener {
                val value = it.animatedValue as Float
                // At value 0.5: marginX = 75 dp, bottom bias = 0.25 + 0.55*0.5 = 0.525, top bias =
                // 0.75 - 0.42*0.5 = 0.54.
                val marginX = (offset * value).toInt()
                with(dataBinding.bottomSvga) {
                    val layoutParams = layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.marginStart = marginX
                    layoutParams.verticalBias = (0.25f + (0.80f - 0.25f) * value)
                    this.layoutParams = layoutParams
                }

                with(dataBinding.topSvga) {
                    val layoutParams = layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.marginEnd = marginX
                    layoutParams.verticalBias = (0.75f - (0.75f - 0.33f) * value)
                    this.layoutParams = layoutParams
                }
                //avatar
                val margin = (maxMargin - limitSize * value).toInt()
                with(dataBinding.meAvatar) {
                    val layoutParams = layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.width = margin
                    layoutParams.height = margin
                    layoutParams.marginEnd = (maxSideMargin - limitSize * value).toInt()
                    this.layoutParams = layoutParams
                }
                with(dataBinding.otherSideUserAvatar) {
                    val layoutParams = layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.width = margin
                    layoutParams.height = margin
                    layoutParams.marginStart = (maxSideMargin - limitSize * value).toInt()
                    this.layoutParams = layoutParams
                }
                with(dataBinding.meNickname) {
                    val layoutParams = layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.marginEnd = (maxSideMargin / 2 - limitSize * value).toInt()
                    this.layoutParams = layoutParams
                }

                with(dataBinding.otherSideNickname) {
                    val layoutParams = layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.marginStart = (maxSideMargin / 2 - limitSize * value).toInt()
                    this.layoutParams = layoutParams
                }
            }
            addListener(
                object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {

                    }

                    // Only this second animator decides the next step, since it is the last one in
                    // the sequential set.
                    override fun onAnimationEnd(animation: Animator) {
                        this@apply.removeAllUpdateListeners()
                        this@apply.listeners.clear()
                        if (cancelled) return
                        if (needRecovery)
                            viewModule.recoveryGameData()
                        else
                            viewModule.startGame()
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        cancelled = true

                    }

                    override fun onAnimationRepeat(animation: Animator) {

                    }

                }
            )
            // This delay runs after moveAnim finishes, and only on a fresh entry.
            if (!needRecovery)
                startDelay = 200
        }
        set.playSequentially(moveAnim, scaleAnim)
        set.start()
    }

    private fun sendAction(action: RPSShape) {
        viewModule.sendAction(action)
    }


    /**
     * Does nothing until actionVideo has been decoded; 999 loops keep the waiting animation going
     * until a result or state change stops it.
     */
    private fun playActionAnim(view: SVGAImageView) {
        if (this::actionVideo.isInitialized) {
             view.setImageDrawable(SVGADrawable(actionVideo))
            view.loops = 999
            view.startAnimation()
        }

    }

    private fun showResultAction(view: SVGAImageView, action: RPSShape?) {
        // Stops the looping animation, with clear set, before a static hand image is applied; a
        // null shape sets no image.
        view.stopAnimation(true)
        when (action) {
            RPSShape.O -> {
                view.setImageResource(R.mipmap.rps_quantou)
            }
            RPSShape.Y -> {
                view.setImageResource(R.mipmap.rps_jiandao)
            }
            RPSShape.W -> {
                view.setImageResource(R.mipmap.rps_bu)
            }
            null -> {

            }
        }
    }

    /**
     * 显示胜负
     */
    private fun showFinalResult(winner: Int) {
        // -1 plays the fail sound and animation, 0 plays pj without sound, and any other value
        // plays the wine sound and animation. The animation runs once, then onFinished clears it
        // and calls startGame to go on to the next round.
        if (this::fail.isInitialized && this::pj.isInitialized && this::wine.isInitialized) {
            dataBinding.finalResult.setImageDrawable(
                SVGADrawable(
                    when (winner) {
                        -1 -> {//失败
                            RockPaperScissorsFragment.play(R.raw.rps_min_fail)
                            fail
                        }
                        0 -> {//平局
                            pj
                        }
                        else -> {//胜利
                            RockPaperScissorsFragment.play(R.raw.rps_min_wine)
                            wine
                        }
                    }
                )
            )
            dataBinding.finalResult.loops = 1
            dataBinding.finalResult.setCallback(object : SVGACallback {
                override fun onFinished() {
                    dataBinding.finalResult.setImageDrawable(null)
                    viewModule.startGame()
                }

                override fun onPause() {}
                override fun onRepeat() {}
                override fun onStep(frame: Int, percentage: Double) {}
            })
            dataBinding.finalResult.startAnimation()
        } else {//加载svga资源失败
            viewModule.startGame()//进入流程
        }

    }

    override fun monDestroy() {
        // View-model subscriptions are cleared before the decoded entities are released.
        viewModule.clearRx()
        // animations load asynchronously and may be missing here
        if (this::actionVideo.isInitialized) actionVideo.clear()
        if (this::fail.isInitialized) fail.clear()
        if (this::wine.isInitialized) wine.clear()
        if (this::pj.isInitialized) pj.clear()
        super.monDestroy()
    }
}
