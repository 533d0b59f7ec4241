/*
 * Runs a PK panel inside an audio room as a small draggable card that counts down to the PK end
 * time and opens into a centered dialog on a quick tap. The RoomPk comes lazily from the "bean"
 * argument that create stores, and create also picks the subclass by pk.type. initView builds the
 * card, starts its countdown, wires dragging and tapping, and subscribes to RxBus2 events for
 * votes, results and players entering or leaving. When a RoomPk result arrives, handlerCloseRoomPk
 * merges and sorts the players, makes sure the dialog is open, passes it to closePk and starts an
 * auto-close countdown, after which any dismissal finishes the fragment. Subclasses supply the
 * card and dialog content and react to votes, while this class shares dialogIsShow, dialogView,
 * backCallback, closePkRunnable and pkIsClose across all of these paths.
 */
package com.zalrorel.winkchat.view.audio.room.plugin.pk

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.utils.DateUtils
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.extend.addAllNotNull
import com.zalrorel.winkchat.utils.extend.lazyNONE
import com.zalrorel.winkchat.utils.extend.no
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.post
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.toDimen
import com.zalrorel.winkchat.utils.extend.toDimenInt
import com.zalrorel.winkchat.utils.extend.isShow
import com.zalrorel.winkchat.utils.extend.setBackgroundEx
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.extend.yes
import com.zalrorel.winkchat.utils.startAnimator
import com.zalrorel.winkchat.view.audio.room.BaseAudioRoomActivity
import com.zalrorel.winkchat.view.audio.room.model.RoomPk
import com.zalrorel.winkchat.view.audio.room.model.RoomPkVote
import com.zalrorel.winkchat.view.audio.room.plugin.AudioRoomPlugin
import com.zalrorel.winkchat.view.audio.room.plugin.PluginFragment
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlin.math.abs

@Suppress("LeakingThis")
abstract class BasePkFragment : PluginFragment(), AudioRoomPlugin {

    /**
     * True from the end of showDialog until dismissDialog runs. touchFinish also returns it, so
     * the root consumes touches only while the dialog is open.
     */
    var dialogIsShow = false

    /**
     * Start time and position of the current gesture, used only by touchFinish. initView declares
     * locals with the same names for the card's own tap tracking.
     */
    var time = 0L
    var firstX: Float = 0f
    var firstY: Float = 0f

    /**
     * Fallback posted when the countdown reaches zero before a result has been handled.
     * handlerCloseRoomPk and monDestroy cancel it.
     */
    private var closePkRunnable: Runnable? = null
    /**
     * Back-press handler for the open dialog. It is replaced on each showDialog and removed on
     * each dismissDialog.
     */
    private var backCallback: OnBackPressedCallback? = null
    /**
     * Set once a result has been handled, so the countdown no longer schedules the
     * abnormal-termination fallback.
     */
    var pkIsClose = false

    /**
     * If the argument is missing, finishFragment is called and null is returned, so every caller
     * guards with ?: return.
     */
    val roomPk by lazyNONE {
        val pk = arguments?.getParcelable<RoomPk>("bean") as? RoomPk
        if (pk == null) {
            finishFragment()
        }
        pk
    }
    /**
     * Cached on first access. Without a pk it is 0, so the remaining time is negative at once and
     * the countdown ends on its first tick.
     */
    val endTime by lazyNONE {
        roomPk?.endTime ?: 0L
    }

    lateinit var smallView: View
    lateinit var dialogView: View

    /**
     * Maximum movement on each axis for a touch to still count as a tap.
     */
    val dp8 = toDimen(R.dimen.dp8)

    /**
     * A tap is a down and an up less than 500 ms apart, moved under dp8 on both axes. For example,
     * 300 ms and 4 px of movement, with dp8 above 4 px, dismisses the dialog, while a slow press
     * or a drag does nothing.
     */
    val touchFinish = View.OnTouchListener { _, event ->
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                firstX = event.rawX
                firstY = event.rawY
                time = System.currentTimeMillis()
            }
            MotionEvent.ACTION_UP -> if (System.currentTimeMillis() - time < 500) {
                if (abs(event.rawX - firstX) < dp8 && abs(event.rawY - firstY) < dp8) {
                    dismissDialog()
                }
            }
        }
        dialogIsShow
    }
    private val animTime = 200L

    /**
     * Plays showDialog's opening transform in reverse, shrinking the dialog (llRoot) back onto the
     * card, then shows the card and removes llRoot once the last animation reports 1. State
     * changes at once rather than after the animation: dialogIsShow is cleared, the back callback
     * is dropped and the dismiss listener runs. The work waits for a layout pass, forced by
     * requestLayout below, so that width, left and top are measured values.
     */
    fun dismissDialog() {
        if (dialogIsShow) {
            if (isDestroy) {
                return
            }
            val root = requireView().findViewById<View>(R.id.llRoot)
            root.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // One-shot listener, so later layouts of llRoot don't restart the animation.
                    view.removeOnLayoutChangeListener(this)
                    // The end scale is the card size over the dialog size. For example, a 100 px
                    // wide card and a 400 px wide dialog end at a scaleX of 0.25.
                    view.startAnimator(
                        "scaleX",
                        animTime,
                        1f,
                        requireView().findViewById<ConstraintLayout>(R.id.cl).width.toFloat() / view.width
                    )
                    view.startAnimator(
                        "scaleY",
                        animTime,
                        1f,
                        requireView().findViewById<ConstraintLayout>(R.id.cl).height.toFloat() / view.height
                    )
                    // Same offset formula that showDialog uses as its start value: the card's left
                    // minus the dialog's left, minus the card width and dp10, plus the card's drag
                    // offset. This lands the dialog where it grew from.
                    view.startAnimator(
                        "translationX", animTime,
                        0f,
                        requireView().findViewById<ConstraintLayout>(R.id.cl).left - view.left - requireView().findViewById<ConstraintLayout>(R.id.cl).width - toDimen(
                                    R.dimen.dp10
                                ) + requireView().findViewById<ConstraintLayout>(R.id.cl).translationX
                    )
                    view.startAnimator(
                        "translationY", animTime,
                        0f,
                        requireView().findViewById<ConstraintLayout>(R.id.cl).top - view.top - requireView().findViewById<ConstraintLayout>(R.id.cl).height - toDimen(
                                    R.dimen.dp10
                                ) + requireView().findViewById<ConstraintLayout>(R.id.cl).translationY
                    ) { p->
                        if (p == 1) {
                            // The animation can end after the fragment is destroyed, and
                            // requireView would then throw.
                            if(isDestroy){
                                return@startAnimator
                            }
                            requireView().findViewById<ConstraintLayout>(R.id.cl).isShow = true
                            requireView().findViewById<FrameLayout>(R.id.root).removeView(requireView().findViewById(R.id.llRoot))
                        }
                    }
                }
            })
            // Triggers the layout listener above, which starts the collapse.
            requireView().findViewById<View>(R.id.llRoot).requestLayout()
            dialogIsShow = false
            backCallback?.remove()
            backCallback = null
            // After a result this is finishFragment. Otherwise it is showDialog's listener, which
            // stops the dialog countdown.
            dismissListener?.invoke()
        }
    }

    /**
     * Single slot. Each setOnDismissListener call replaces the previous listener.
     */
    var dismissListener: (() -> Unit)? = null
    fun setOnDismissListener(dismissListener: (() -> Unit)?) {
        this.dismissListener = dismissListener
    }

    override fun getLayoutId(): Int = R.layout.fragment_base_pk


    /**
     * Builds the card, starts its countdown, makes it draggable and tappable, and subscribes to
     * the PK events. When there is no RoomPk it stops right after adding the card, so none of the
     * later setup happens.
     */
    @SuppressLint("CheckResult")
    override fun initView(rootView: View) {
        super.initView(rootView)
        requireView().findViewById<FrameLayout>(R.id.root).setOnTouchListener(touchFinish)
        // The subclass view sits inside cl below tvTime, 88dp wide, with its height taken from
        // getSmallViewHeight.
        smallView = getSmallView(requireView().findViewById<ConstraintLayout>(R.id.cl)).setBackgroundEx("#FFFFFF-4")
        requireView().findViewById<ConstraintLayout>(R.id.cl)
            .addView(
                smallView,
                ConstraintLayout.LayoutParams(
                    toDimenInt(R.dimen.dp88),
                    getSmallViewHeight()
                ).apply {
                    topMargin = toDimenInt(R.dimen.dp4)
                    leftToLeft = R.id.cl
                    rightToRight = R.id.cl
                    topToBottom = R.id.tvTime
                    bottomToBottom = R.id.cl
                    bottomMargin = toDimenInt(R.dimen.dp3)
                })
        val roomPk = roomPk ?: return
        // A timeout of 0 hides the timer and skips the countdown, so the fallback is never
        // scheduled from here.
        if (roomPk.timeout == 0) {
            requireView().findViewById<TextView>(R.id.tvTime).isShow = false
        } else {
            // Countdown of the pk time, repeated until the end time is reached
            var timeRunnable: Runnable? = null
            // Ticks every 333 ms. For example, 65,400 ms remaining shows longToTime(65). Once
            // remaining is zero or less, it shows the calculating text, stops rescheduling and, if
            // no result has been handled, posts the 10 s fallback.
            timeRunnable = Runnable {
                if (isDestroy) {
                    return@Runnable
                }
                val remaining = endTime - System.currentTimeMillis()
                requireView().findViewById<TextView>(R.id.tvTime).text = DateUtils.longToTime(remaining / 1000)
                val running = remaining > 0L
                if (!running) {
                    requireView().findViewById<TextView>(R.id.tvTime).text = getString(R.string.Live_CalculatingResult)
                    if (!pkIsClose) {
                        // The pk result did not arrive in time
                        closePkRunnable = HandlerPool.postDelayed(10000, Runnable {
                            // The fallback shows a toast, clears the activity's PK flags and
                            // finishes the fragment. handlerCloseRoomPk cancels it when a result
                            // arrives first.
                            getString(R.string.Live_PkAbnormalTermination).showToast()
                            (activity as? BaseAudioRoomActivity)?.run {
                                isPking = false
                                isShowTeamPkOvalBg(false)
                            }
                            finishFragment()
                        })
                    }
                }
                // Because the runnable stops rescheduling after the first tick with no time left,
                // the fallback is posted at most once.
                if (!isDestroy && running) {
                    HandlerPool.postDelayed(333, timeRunnable!!, "default")
                }
            }
            HandlerPool.postDelayed(333, timeRunnable, "default")
        }

        // Negative translation limits for the card. They are computed in post, after layout,
        // because the sizes are 0 before that. For example, a 2000 px root, a 300 px card and dp20
        // of 40 give a maxHeight of -(2000 - 300 - 20) = -1680.
        var maxHeight = 0
        var maxWidth = 0
        val dp20 = toDimenInt(R.dimen.dp20)
        post {
            if (isDestroy) {
                return@post
            }
            maxHeight = -(requireView().findViewById<FrameLayout>(R.id.root).height - requireView().findViewById<ConstraintLayout>(R.id.cl).height - dp20 / 2)
            maxWidth = -(requireView().findViewById<FrameLayout>(R.id.root).width - requireView().findViewById<ConstraintLayout>(R.id.cl).width - dp20)
            // Starting position: the card is moved up by 145dp.
            requireView().findViewById<ConstraintLayout>(R.id.cl).translationY = dp(145) * -1
        }
        // Locals that shadow the fields, so the card's tap tracking doesn't disturb touchFinish.
        var firstX = 0f
        var firstY = 0f
        var time = 0L
        val dp90 = dp(90)
        var lastX = 0f
        var lastY = 0f
        // Dragging moves the card by the change since the previous event. On release the card
        // snaps vertically into the range maxHeight to -dp90, snaps horizontally to 0 or maxWidth
        // depending on which half it is in, and opens the dialog if the touch was a quick, small
        // tap.
        @SuppressLint("ClickableViewAccessibility") val ddClick =
            View.OnTouchListener { _, event ->
                val rawX = event.rawX
                val rawY = event.rawY
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        firstX = event.rawX
                        firstY = event.rawY
                        time = System.currentTimeMillis()
                    }
                    MotionEvent.ACTION_UP -> {
                        // For example, a translationY of -50 is above -dp90, so the card animates
                        // back to -dp90. Anything below maxHeight animates up to maxHeight.
                        if (requireView().findViewById<ConstraintLayout>(R.id.cl).translationY > -dp90) {
                            requireView().findViewById<ConstraintLayout>(R.id.cl).startAnimator(
                                "translationY",
                                200,
                                requireView().findViewById<ConstraintLayout>(R.id.cl).translationY,
                                -dp90
                            )
                        } else if (requireView().findViewById<ConstraintLayout>(R.id.cl).translationY < maxHeight) {
                            requireView().findViewById<ConstraintLayout>(R.id.cl).startAnimator(
                                "translationY",
                                200,
                                requireView().findViewById<ConstraintLayout>(R.id.cl).translationY,
                                maxHeight.toFloat()
                            )
                        }
                        // With a maxWidth of -800, a translationX of -500 is past -400 and snaps
                        // to -800, while -300 snaps back to 0.
                        if(requireView().findViewById<ConstraintLayout>(R.id.cl).translationX < maxWidth / 2) {
                            requireView().findViewById<ConstraintLayout>(R.id.cl).startAnimator(
                                "translationX",
                                200,
                                requireView().findViewById<ConstraintLayout>(R.id.cl).translationX,
                                maxWidth.toFloat()
                            )
                        }else{
                            requireView().findViewById<ConstraintLayout>(R.id.cl).startAnimator(
                                "translationX",
                                200,
                                requireView().findViewById<ConstraintLayout>(R.id.cl).translationX,
                                0f
                            )
                        }
                        if (System.currentTimeMillis() - time < 500) {
                            if (abs(event.rawX - firstX) < dp8 && abs(event.rawY - firstY) < dp8) {
                                // Goes through onOpenDialog, so a tap takes the same path as a
                                // click on that listener.
                                onOpenDialog.onClick(null)
                            }
                        }
                    }
                    // lastX and lastY are updated on every event, including DOWN, so the first
                    // move is measured from the down point.
                    MotionEvent.ACTION_MOVE -> {
                        requireView().findViewById<ConstraintLayout>(R.id.cl).translationX += rawX - lastX
                        requireView().findViewById<ConstraintLayout>(R.id.cl).translationY += rawY - lastY
                    }
                }
                lastX = rawX
                lastY = rawY
                // Always consumes the event so the card keeps receiving MOVE and UP.
                true
            }
        requireView().findViewById<ConstraintLayout>(R.id.cl).setOnTouchListener(ddClick)
        // Non-null copy captured by the enter and leave handlers below.
        val pk = roomPk
        // Each handler catches its own exceptions and reports them through onError to CrashReport,
        // so a failing update doesn't throw out of onNext.
        RxBus2.getInstance()
            .toObservable(RoomPkVote::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<RoomPkVote> {
                override fun onSubscribe(d: Disposable) {
                    // The subscription is handed to the fragment through add.
                    this@BasePkFragment.add(d)
                }

                override fun onNext(t: RoomPkVote) {
                    try {
                        voteChange(t)
                    } catch (e: Throwable) {
                        onError(e)
                    }
                }

                override fun onError(e: Throwable) {
                    CrashReport.postCatchedException(e)
                }

                override fun onComplete() {}
            })
        // Every RoomPk posted on the bus is treated as a result for this panel.
        RxBus2.getInstance()
            .toObservable(RoomPk::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<RoomPk> {
                override fun onSubscribe(d: Disposable) {
                    this@BasePkFragment.add(d)
                }

                override fun onNext(t: RoomPk) {
                    try {
                        handlerCloseRoomPk(t)
                    } catch (e: Throwable) {
                        onError(e)
                    }
                }

                override fun onError(e: Throwable) {
                    CrashReport.postCatchedException(e)
                }

                override fun onComplete() {}
            })
        RxBus2.getInstance()
            .toObservable(RoomPk.RoomPkEnter::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<RoomPk.RoomPkEnter> {
                override fun onSubscribe(d: Disposable) {
                    this@BasePkFragment.add(d)
                }

                override fun onNext(t: RoomPk.RoomPkEnter) {
                    try {
                        // Matches the player by user id. Events for users who are not in this PK
                        // are ignored.
                        val p = pk.players?.find { it?.user?.id == t.userId }
                        if (p != null) {
                            // Marks the player as present again and redraws both lists.
                            p.left = false
                            if (dialogIsShow) {
                                // Guarded by dialogIsShow because dialogView is a lateinit that is
                                // only set once showDialog has run.
                                dialogView.findViewById<RecyclerView>(R.id.recyclerView)
                                    ?.run {
                                        val a = adapter
                                        if (a != null) {
                                            a.notifyDataSetChanged()
                                        }
                                    }
                            }
                            (smallView as? RecyclerView)
                                ?.run {
                                    val a = adapter
                                    if (a != null) {
                                        a.notifyDataSetChanged()
                                    }
                                }
                        }
                    } catch (e: Throwable) {
                        onError(e)
                    }
                }

                override fun onError(e: Throwable) {
                    CrashReport.postCatchedException(e)
                }

                override fun onComplete() {}
            })
        RxBus2.getInstance()
            .toObservable(RoomPk.RoomPkLeave::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<RoomPk.RoomPkLeave> {
                override fun onSubscribe(d: Disposable) {
                    this@BasePkFragment.add(d)
                }

                override fun onNext(t: RoomPk.RoomPkLeave) {
                    try {
                        // Same lookup as for entering, but here the player is marked as having
                        // left.
                        val p = pk.players?.find { it?.user?.id == t.userId }
                        if (p != null) {
                            p.left = true
                            if (dialogIsShow) {
                                dialogView.findViewById<RecyclerView>(R.id.recyclerView)
                                    ?.run {
                                        val a = adapter
                                        if (a != null) {
                                            a.notifyDataSetChanged()
                                        }
                                    }
                            }
                            (smallView as? RecyclerView)
                                ?.run {
                                    val a = adapter
                                    if (a != null) {
                                        a.notifyDataSetChanged()
                                    }
                                }
                        }
                    } catch (e: Throwable) {
                        onError(e)
                    }
                }

                override fun onError(e: Throwable) {
                    CrashReport.postCatchedException(e)
                }

                override fun onComplete() {}
            })
    }

    /**
     * Cancels a pending fallback so it cannot toast or finish the fragment after destruction.
     */
    override fun monDestroy() {
        super.monDestroy()
        closePkRunnable?.run {
            HandlerPool.removeAt(this)
        }
    }

    /**
     * Handles a result: it merges the result into the current pk, sorts the players, stops the
     * countdown fallback and shows the result through closePk in the dialog. It returns early when
     * either pk is null. A click on the root then finishes the fragment.
     */
    fun handlerCloseRoomPk(it: RoomPk?) {
        if (it == null) return
        val cruRoomPk = roomPk
        if (cruRoomPk == null) return

        requireView().findViewById<FrameLayout>(R.id.root)
            .setOnClickListener {
                finishFragment()
            }
        // Before the list is replaced, each incoming player takes the time of the current player
        // with the same user id, because the sort below uses that time as its tiebreaker.
        it.players?.forEach { p ->
            if (p != null) {
                cruRoomPk.players?.run {
                    find {
                        it?.user?.id == p.user?.id
                    }?.let { found ->
                        p.time = found.time
                    }
                }
            }
        }
        // The comparison uses RoomPk equality. When they differ, the current list is cleared and
        // refilled with the incoming non-null players.
        if (cruRoomPk != it) {
            cruRoomPk.players?.clear()
            cruRoomPk.players.addAllNotNull(it.players)
        }
        // Higher score first, on equal score the earlier time first
        cruRoomPk.players?.sortWith(Comparator { o1, o2 ->
            val s1 = o1?.score ?: 0
            val s2 = o2?.score ?: 0
            if (s1 != s2) {
                return@Comparator (s1 > s2).yes(-1).no(1)
            }
            // For example, scores and times of (5, 20), (3, 5) and (5, 10) sort as (5, 10), (5,
            // 20), (3, 5). A null player counts as score 0 and time 0.
            val t1 = o1?.time ?: 0L
            val t2 = o2?.time ?: 0L
            return@Comparator t1.compareTo(t2)
        })
        // Stops the countdown from posting the fallback later and cancels one that is already
        // posted.
        pkIsClose = true
        closePkRunnable?.run {
            HandlerPool.removeAt(this)
        }
        closePkRunnable = null
        // If the dialog is already open, the result is shown at once. Otherwise showDialog runs
        // first and closePk is posted so the new dialog views are attached. In both cases the root
        // touch listener is cleared, so a tap outside reaches the root's finishing click instead
        // of touchFinish.
        if (dialogIsShow) {
            requireView().findViewById<FrameLayout>(R.id.root)
                .setOnTouchListener(null)
            closePk(it, dialogView)
            handlerCloseDialogWithHandlerTime()
        } else {
            showDialog()
            requireView().findViewById<FrameLayout>(R.id.root)
                .setOnTouchListener(null)

            post {
                closePk(it, dialogView)
                handlerCloseDialogWithHandlerTime()
            }
        }
        // Replaces the listener showDialog set, so from now on any dismissal finishes the
        // fragment.
        setOnDismissListener {
            finishFragment()
        }
    }

    /**
     * Auto-close countdown for the result dialog. It posts every second: timeS goes from 9 down to
     * 0 while the label shows 9 to 1, and the tick after that, about 10 s after the start,
     * dismisses the dialog. The first touch inside the dialog cancels it.
     */
    private fun handlerCloseDialogWithHandlerTime() {
        requireView().findViewById<TextView>(R.id.tvTimeCloseDialog)?.isShow = true
        var r: Runnable? = null
        var timeS = 9
        // Closes the dialog automatically after the countdown unless it is touched
        r = Runnable {
            if (timeS <= 0) {
                dismissDialog()
                return@Runnable
            }
            timeS--
            view?.findViewById<TextView>(R.id.tvTimeCloseDialog)?.run {
                text = getString(R.string.Live_CloseAfterFewSeconds, timeS + 1)
            }
            if (timeS < 0) {
                return@Runnable
            }
            if(isDestroy){
                return@Runnable
            }
            HandlerPool.postDelayed(1000, r!!, "default")
        }
        HandlerPool.postDelayed(1000, r, "default")
        // The pending runnable is kept as a tag on llRoot and cleared when the countdown is
        // cancelled.
        requireView().findViewById<View>(R.id.llRoot).setTag(R.id.root, r)
        var isTouch = false
        // Only the first touch acts: it cancels the countdown, hides the label and puts
        // touchFinish back on the root so outside taps dismiss as usual. Later touches return
        // false and pass through.
        val stopAutoCloseOnTouch = View.OnTouchListener { _, _ ->
            if (isTouch) {
                return@OnTouchListener false
            }
            isTouch = true
            HandlerPool.removeAt(r)
            requireView().findViewById<View>(R.id.llRoot).setTag(R.id.root, null)
            requireView().findViewById<TextView>(R.id.tvTimeCloseDialog)?.isShow = false
            requireView().findViewById<FrameLayout>(R.id.root).setOnTouchListener(touchFinish)
            true
        }
        requireView().findViewById<ConstraintLayout>(R.id.clRootDialog).setOnTouchListener(stopAutoCloseOnTouch)
        // Posted so the listener reaches the list inside dialogView after the dialog has been
        // built.
        post {
            dialogView.findViewById<RecyclerView>(R.id.recyclerView)?.setOnTouchListener(stopAutoCloseOnTouch)
        }
    }

    val onOpenDialog = object : OnPreventRepeatedClickListener(1000) {
        override fun onPreventClick(v: View?) {
            showDialog()
        }
    }

    /**
     * Inflates the dialog into root, centered and 320dp wide, and grows it out of the card when
     * the card is visible. It then adds the subclass's dialog content, starts a dialog countdown
     * and wires the close button. dialogIsShow becomes true only at the end.
     */
    @SuppressLint("InflateParams")
    private fun showDialog() {
        // The callback is bound to this fragment's lifecycle. It disables itself after one use and
        // is removed whenever the dialog closes, so the next back press reaches the activity.
        backCallback?.remove()
        val callback = object :
            OnBackPressedCallback(true){
            override fun handleOnBackPressed() {
                dismissDialog()
                isEnabled = false
            }
        }
        backCallback = callback
        activity?.onBackPressedDispatcher?.addCallback(this, callback)
        requireView().findViewById<FrameLayout>(R.id.root)
            .setOnTouchListener(touchFinish)
        val dialogRootView =
            LayoutInflater.from(context).inflate(R.layout.dialog_fragment_pk, null, false)
        var r: Runnable? = null
        dialogRootView.layoutParams =
        FrameLayout.LayoutParams(0, 0).apply {
            width = toDimenInt(R.dimen.dp320)
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            gravity = Gravity.CENTER
        }
        requireView().findViewById<FrameLayout>(R.id.root).addView(dialogRootView)
        // An empty click listener makes the dialog consume its own touches, so they don't reach
        // the root's handlers.
        requireView().findViewById<ConstraintLayout>(R.id.clRootDialog).setOnClickListener { }
        if (requireView().findViewById<ConstraintLayout>(R.id.cl).isShow) {
            // The starting transform needs the dialog's measured size and position, so it waits
            // for the first layout. The dialog starts at the card's scale and offset, animates to
            // scale 1 and offset 0, and the card is hidden.
            dialogRootView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    view.removeOnLayoutChangeListener(this)
                    view.scaleX = requireView().findViewById<ConstraintLayout>(R.id.cl).width.toFloat() / view.width
                    view.scaleY = requireView().findViewById<ConstraintLayout>(R.id.cl).height.toFloat() / view.height
                    view.translationX = requireView().findViewById<ConstraintLayout>(R.id.cl).left - view.left - requireView().findViewById<ConstraintLayout>(R.id.cl).width + requireView().findViewById<ConstraintLayout>(R.id.cl).translationX - toDimen(
                                    R.dimen.dp10
                                )
                    view.translationY = requireView().findViewById<ConstraintLayout>(R.id.cl).top - view.top - requireView().findViewById<ConstraintLayout>(R.id.cl).height + requireView().findViewById<ConstraintLayout>(R.id.cl).translationY - toDimen(
                                    R.dimen.dp10
                                )
                    view.startAnimator(
                        "scaleX",
                        animTime,
                        view.scaleX,
                        1f
                    )
                    view.startAnimator(
                        "scaleY",
                        animTime,
                        view.scaleY,
                        1f
                    )
                    view.startAnimator(
                        "translationX",
                        animTime,
                        view.translationX,
                        0f
                    )
                    view.startAnimator(
                        "translationY",
                        animTime,
                        view.translationY,
                        0f
                    )
                    requireView().findViewById<ConstraintLayout>(R.id.cl).isShow = false
                }
            })
            dialogRootView.requestLayout()
        }
        // Height 0 with top and bottom constraints fills the space between tvTimeDialog and the
        // bottom of clRootDialog.
        dialogView = getDialogView(requireView().findViewById<ConstraintLayout>(R.id.clRootDialog))
            .setBackgroundEx("#FFFFFF-8")

        requireView().findViewById<ConstraintLayout>(R.id.clRootDialog).addView(
            dialogView,
            ConstraintLayout.LayoutParams(
                toDimenInt(R.dimen.dp300),
                0
            ).apply {
                topMargin = toDimenInt(R.dimen.dp4)
                bottomMargin = toDimenInt(R.dimen.dp10)
                topToBottom = R.id.tvTimeDialog
                leftToLeft = R.id.clRootDialog
                rightToRight = R.id.clRootDialog
                bottomToBottom = R.id.clRootDialog
            })
        val roomPk = roomPk ?: return
        if (roomPk.timeout == 0) {
            requireView().findViewById<TextView>(R.id.tvTimeDialog).isShow = false
        } else {
            // Same 333 ms countdown as initView's, but on tvTimeDialog. At the end it sets both
            // labels to the calculating text and never posts the fallback.
            r = Runnable {
                if (isDestroy) {
                    return@Runnable
                }
                val remaining = endTime - System.currentTimeMillis()
                requireView().findViewById<TextView>(R.id.tvTimeDialog).text = DateUtils.longToTime(remaining / 1000)
                val running = remaining > 0L
                if (!running) {
                    requireView().findViewById<TextView>(R.id.tvTime).text = getString(R.string.Live_CalculatingResult)
                    requireView().findViewById<TextView>(R.id.tvTimeDialog).text = getString(R.string.Live_CalculatingResult)
                }
                if (!isDestroy && running) {
                    HandlerPool.postDelayed(333, r!!, "default")
                }
            }
            HandlerPool.postDelayed(333, r, "default")
        }
        requireView().findViewById<TextView>(R.id.tvClose)
            .setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    // A null view is reported through uploadNullPointerException, and the dialog
                    // is still dismissed.
                    v ?: uploadNullPointerException()
                    dismissDialog()
                }
            })

        // Stops the dialog countdown when the dialog closes, unless the fragment is already
        // destroyed.
        setOnDismissListener {
            if (isDestroy) {
                return@setOnDismissListener
            }
            HandlerPool.removeAt(r)
        }
        dialogIsShow = true
    }


    /**
     * Subclass hooks: the dialog content is built inside clRootDialog and the card content inside
     * cl.
     */
    abstract fun getDialogView(dialogRootView: ViewGroup): View
    abstract fun getSmallView(rootView: View): View
    open fun getSmallViewHeight() = ViewGroup.LayoutParams.WRAP_CONTENT
    /**
     * Called with the result and the current dialog content, and always while the dialog is open.
     */
    abstract fun closePk(pk: RoomPk, dialogView: View)
    /**
     * Called on the main thread for each RoomPkVote posted on the bus.
     */
    abstract fun voteChange(vote: RoomPkVote)

    companion object {
        // Types 1, 2 and 3 map to the three subclasses and any other type throws. The "bean" key
        // is the one roomPk reads.
        fun create(pk: RoomPk): BasePkFragment {
            val bundle = Bundle()
            bundle.putParcelable("bean", pk)
            return when (pk.type) {
                1 -> SoloFragment()
                2 -> TeamPkFragment()
                3 -> VoteFragment()
                else -> throw RuntimeException()
            }.apply {
                arguments = bundle

            }
        }
    }
}
