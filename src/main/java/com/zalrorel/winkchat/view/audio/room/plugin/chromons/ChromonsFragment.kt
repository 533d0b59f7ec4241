/*
 * Runs a five-dice shake game inside a floating, draggable room panel. Shaking the phone, tapping
 * the shake button or tapping the panel plays a "yao" SVGA roll; when each roll finishes, a
 * "see.svga" animation is built with the five current die faces. The fields shakeNumber, isLook,
 * clickLook and isReStart move the game through up to three rolls, a look, a throw to the room and
 * a restart. Each step broadcasts a gif expression through sendAction, and onThrow sends the
 * numbers as a room message and then rerolls them. The panel snaps to an edge on release and
 * slides out before the fragment finishes.
 */
package com.zalrorel.winkchat.view.audio.room.plugin.chromons

import android.graphics.drawable.BitmapDrawable
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import com.alibaba.fastjson.JSONObject
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.Config.result.RoomBean.SoundsBean
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.startAnimator
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.lazyNONE
import com.zalrorel.winkchat.utils.extend.post
import com.zalrorel.winkchat.utils.extend.setBackgroundSelect
import com.zalrorel.winkchat.utils.extend.setSrcSelect
import com.zalrorel.winkchat.utils.extend.showSvga
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.toDimen
import com.zalrorel.winkchat.utils.extend.toDimenInt
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.toJson
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.extend.yes
import com.zalrorel.winkchat.utils.extend.no
import com.zalrorel.winkchat.view.audio.room.AudioRoomActivity
import com.zalrorel.winkchat.view.audio.room.manager.AudioManager
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.audio.room.manager.RoomMessageManager
import com.zalrorel.winkchat.view.audio.room.model.AppRoomEvent
import com.zalrorel.winkchat.view.audio.room.model.DynamicExpressionBean
import com.zalrorel.winkchat.view.audio.room.model.SimpleUser
import com.zalrorel.winkchat.view.audio.room.plugin.PluginFragment
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGADynamicEntity
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import java.io.File
import java.io.FileOutputStream
import java.util.Random

class ChromonsFragment : PluginFragment() {
    /**
     * Created on first use in initView when the shake listener is attached and stopped in
     * monDestroy; context!! requires the fragment to be attached at that moment.
     */
    private val sensorHelper by lazyNONE {
        SensorManagerHelper(context!!)
    }

    /**
     * Every roll path (button, sensor, panel tap) reaches onShake() through this listener, so the
     * base listener's 1500 window applies to all of them; onShake() clears lastTime after a
     * restart so the next roll is not held back.
     */
    private val onShake = object : OnPreventRepeatedClickListener(1500) {
        override fun onPreventClick(v: View?) {
            onShake()
        }
    }

    /**
     * Invoked directly with a null view from the panel tap once clickLook is true, so it shares
     * the same 1500 guard.
     */
    private val onLook = object : OnPreventRepeatedClickListener(1500) {
        override fun onPreventClick(v: View?) {
            onLook()
        }
    }

    private val random = Random()

    /**
     * Index of the last frame of see.svga, set when that file is parsed and used to freeze on the
     * final frame after a look.
     */
    private var frameNumber: Int = 0
    /**
     * Rolls made this round, from 0 to 3; reaching 3 makes the button throw, and onThrow resets it
     * to 0.
     */
    private var shakeNumber: Int = 0
    /**
     * True while the look animation plays; shake() ignores calls during that time, and onFinished
     * clears it.
     */
    private var isLook: Boolean = false
    /**
     * Set by onThrow and cleared by the next accepted onShake, which only resets the UI instead of
     * rolling; the sensor and the panel tap ignore rolls while it is set.
     */
    private var isReStart: Boolean = false
    /**
     * True once see.svga sits ready on frame 0; while set, a panel tap looks instead of rolling.
     */
    private var clickLook: Boolean = false

    /**
     * Built from sivCenter's context, so it must not be touched before the view exists.
     */
    val svgaParser by lazyNONE {
        SVGAParser(requireView().findViewById<SVGAImageView>(R.id.sivCenter).context)
    }

    private fun getRandomNumber(): Int {
        // nextInt(6) gives 0..5, so the result always falls within the cases getImageRes maps.
        return random.nextInt(6) + 1  // 生成 1 到 6 的随机数
    }

    /**
     * Five die values rolled at construction and rerolled at the end of onThrow; numbers[i] fills
     * the sz_(i+1) image slot of see.svga.
     */
    private var numbers = arrayOf(
        getRandomNumber(),
        getRandomNumber(),
        getRandomNumber(),
        getRandomNumber(),
        getRandomNumber()
    )


    override fun initView(rootView: View) {
        super.initView(rootView)
        // Type 105 broadcasts the rdice_static asset as soon as the panel opens.
        sendAction(105)
        // Slides the panel from wherever it starts to translationX 0 over 500 ms.
        requireView().findViewById<ConstraintLayout>(R.id.clRoot).startAnimator(
            "translationX",
            500,
            *floatArrayOf(
                requireView().findViewById<ConstraintLayout>(R.id.clRoot).translationX,
                0f
            )
        )
        requireView().findViewById<ImageView>(R.id.ivHelp)
            .setSrcSelect("m-icon_gz_p;3")
        requireView().findViewById<ImageView>(R.id.ivHelp)
            .setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    if (v == null) uploadNullPointerException()

                    // The OK listener is attached again each time help opens, and it only hides
                    // the help block.
                    val content = requireView().findViewById<LinearLayout>(R.id.llHelp)
                    content.setShow(true)
                    requireView().findViewById<TextView>(R.id.tvHelp).text =
                        getString(R.string.Live_BoastPlayIntroduce)
                    requireView().findViewById<TextView>(R.id.ivOk)
                        .setBackgroundSelect("#FFFE79A8-6;3")
                    requireView().findViewById<TextView>(R.id.ivOk)
                        .setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                            override fun onPreventClick(v: View?) {
                                if (v == null) uploadNullPointerException()

                                content.setShow(false)
                            }
                        })

                }
            })
        requireView().findViewById<ImageView>(R.id.ivClose)
            .setSrcSelect("m-icon_c_p;3")
        requireView().findViewById<ImageView>(R.id.ivClose)
            .setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    if (v == null) uploadNullPointerException()

                    // Broadcasts type 106 (also the rdice_static asset) before the animated
                    // finish.
                    sendAction(106)
                    finishFragment()
                }
            })

        // The drag limits are negative translations computed in post, after layout, since sizes
        // read 0 before that; until the post runs both stay 0. Example: root 1000 px high, panel
        // 300 px, 90dp = 270 px gives maxHeight = -(1000 - 300 - 270) = -430.
        var maxHeight = 0
        var maxWidth = 0
        val mriginXEx = toDimenInt(R.dimen.dp20)
        post {
            maxHeight =
                -(requireView().findViewById<FrameLayout>(R.id.root).height - requireView().findViewById<ConstraintLayout>(
                    R.id.clRoot
                ).height - 90.dp().toInt())
            maxWidth =
                -(requireView().findViewById<FrameLayout>(R.id.root).width - requireView().findViewById<ConstraintLayout>(
                    R.id.clRoot
                ).width - mriginXEx)
        }
        // Touch-down position and time, kept to tell a tap from a drag on release.
        var firstX = 0f
        var firstY = 0f
        var time = 0L
        // A tap may move less than 8dp on each axis, and must end inside the 44dp to 144dp box of
        // the panel's own coordinates on both axes.
        val distanceMax = toDimen(R.dimen.dp8)
        val clickMin = toDimenInt(R.dimen.dp44)
        val clickMax = toDimenInt(R.dimen.dp144)

        requireView().findViewById<ConstraintLayout>(R.id.clRoot).setOnTouchListener(object :
            View.OnTouchListener {
            // Previous raw position, updated after every event including DOWN, so the first MOVE
            // delta is measured from the touch-down point.
            var lastX = 0f
            var lastY = 0f
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                val x = event.rawX
                val y = event.rawY
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        firstX = event.rawX
                        firstY = event.rawY
                        time = System.currentTimeMillis()
                    }

                    MotionEvent.ACTION_MOVE -> {
                        // Raw screen deltas are used because the local coordinates shift as the
                        // translation changes.
                        view.translationX += x - lastX
                        view.translationY += y - lastY
                    }

                    MotionEvent.ACTION_UP -> {
                        // On release the vertical position is pulled back into range: below the
                        // start (positive) returns to 0, above maxHeight (more negative) clamps to
                        // maxHeight, anything between stays put.
                        if (requireView().findViewById<ConstraintLayout>(R.id.clRoot).translationY > 0) {
                            requireView().findViewById<ConstraintLayout>(R.id.clRoot)
                                .startAnimator(
                                    "translationY",
                                    200,
                                    *floatArrayOf(
                                        requireView().findViewById<ConstraintLayout>(R.id.clRoot).translationY,
                                        0f
                                    )
                                )
                        } else if (requireView().findViewById<ConstraintLayout>(R.id.clRoot).translationY < maxHeight) {
                            requireView().findViewById<ConstraintLayout>(R.id.clRoot)
                                .startAnimator(
                                    "translationY",
                                    200,
                                    *floatArrayOf(
                                        requireView().findViewById<ConstraintLayout>(R.id.clRoot).translationY,
                                        maxHeight.toFloat()
                                    )
                                )
                        }
                        // Horizontal snap to the nearer edge. With maxWidth = -600 the threshold
                        // is -300: translationX -350 animates to -600, while -200 returns to 0.
                        // maxWidth / 2 is integer division.
                        if (requireView().findViewById<ConstraintLayout>(R.id.clRoot).translationX < maxWidth / 2) {
                            requireView().findViewById<ConstraintLayout>(R.id.clRoot)
                                .startAnimator(
                                    "translationX",
                                    200,
                                    *floatArrayOf(
                                        requireView().findViewById<ConstraintLayout>(R.id.clRoot).translationX,
                                        maxWidth.toFloat()
                                    )
                                )

                        } else {
                            requireView().findViewById<ConstraintLayout>(R.id.clRoot)
                                .startAnimator(
                                    "translationX",
                                    200,
                                    *floatArrayOf(
                                        requireView().findViewById<ConstraintLayout>(R.id.clRoot).translationX,
                                        0f
                                    )
                                )

                        }
                        // Counts as a tap only if released within 500 ms, close to the down point
                        // and inside the inner box.
                        if (System.currentTimeMillis() - time < 500
                            && Math.abs(event.rawX - firstX) < distanceMax
                            && Math.abs(event.rawY - firstY) < distanceMax
                            && event.x.toInt() in clickMin..clickMax
                            && event.y.toInt() in clickMin..clickMax
                        ) {
                            // A tap looks when the result is ready; otherwise it rolls only before
                            // the first roll of a round and never while a restart is pending.
                            if (clickLook) {
                                onLook.onClick(null)
                            } else if (!isReStart && shakeNumber == 0) {
                                shake()
                            }
                        }
                    }
                }
                lastX = x
                lastY = y
                // Returning true keeps MOVE and UP coming for this gesture and consumes the touch,
                // so the panel gets no separate click.
                return true
            }
        })

        requireView().findViewById<TextView>(R.id.tvShake)
            .setBackgroundSelect("#FFFDBE55-6;3\$#FFCED1DC-6;4")
        requireView().findViewById<TextView>(R.id.tvShake)
            .setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    if (v == null) uploadNullPointerException()

                    // After three rolls the button throws; before that it rolls.
                    if (shakeNumber >= 3) {
                        onThrow()
                    } else {
                        shake()
                    }
                }
            })
        // The sensor is ignored while a restart is pending, so after a throw only the button can
        // start the next round.
        sensorHelper.setOnShakeListener(object : SensorManagerHelper.OnShakeListener {
            override fun onShake() {
                if (isReStart) return
                shake()
            }
        })
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // With a round in progress, type 104 is sent, which sendAction broadcasts as
                    // 106 with the same rdice_static asset.
                    if (shakeNumber != 0) {
                        onEscape()
                    } else {
                        sendAction(106)
                    }
                    finishFragment()
                    // Disabling the callback lets a later back press reach the next handler while
                    // the slide-out runs.
                    this.isEnabled = false
                }
            })
        // onFinished fires after both the roll animation and the look animation, and the isLook
        // flag tells them apart.
        requireView().findViewById<SVGAImageView>(R.id.sivCenter).callback = object : SVGACallback {
            override fun onFinished() {
                if (!isAlive()) return
                if (view?.findViewById<SVGAImageView>(R.id.sivCenter) != null) {
                    // After a look, shakeNumber is forced to 3 so the button throws next, the view
                    // freezes on the last frame, and tapping no longer looks.
                    if (isLook) {
                        shakeNumber = 3
                        isLook = false
                        requireView().findViewById<SVGAImageView>(R.id.sivCenter)
                            .stepToFrame(frameNumber, false)
                        clickLook = false
                    } else {
                        // After a roll, see.svga is loaded and the five die images are injected
                        // into it.
                        requireView().findViewById<TextView>(R.id.tvContent).text =
                            getString(R.string.Live_ClickToGetBoastResult)
                        svgaParser.decodeFromAssets("svga/see.svga", object : SVGAParser.ParseCompletion {
                            override fun onComplete(svgaVideoEntity: SVGAVideoEntity) {
                                if (!isAlive()) return
                                // Keys sz_1 to sz_5 receive the bitmaps for numbers[0] to
                                // numbers[4], each resolved through getImageRes.
                                val dynamicEntity = SVGADynamicEntity()
                                val bitmap1 =
                                    (resources.getDrawable(getImageRes(numbers[0])) as BitmapDrawable).bitmap
                                dynamicEntity.setDynamicImage(bitmap1, "sz_1")
                                val bitmap2 =
                                    (resources.getDrawable(getImageRes(numbers[1])) as BitmapDrawable).bitmap
                                dynamicEntity.setDynamicImage(bitmap2, "sz_2")
                                val bitmap3 =
                                    (resources.getDrawable(getImageRes(numbers[2])) as BitmapDrawable).bitmap
                                dynamicEntity.setDynamicImage(bitmap3, "sz_3")
                                val bitmap4 =
                                    (resources.getDrawable(getImageRes(numbers[3])) as BitmapDrawable).bitmap
                                dynamicEntity.setDynamicImage(bitmap4, "sz_4")
                                val bitmap5 =
                                    (resources.getDrawable(getImageRes(numbers[4])) as BitmapDrawable).bitmap
                                dynamicEntity.setDynamicImage(bitmap5, "sz_5")
                                val drawable = SVGADrawable(svgaVideoEntity, dynamicEntity)
                                requireView().findViewById<SVGAImageView>(R.id.sivCenter)
                                    .setImageDrawable(drawable)
                                // Keeps the frame on screen after the animation stops; onThrow
                                // sets it back to true.
                                requireView().findViewById<SVGAImageView>(R.id.sivCenter).clearsAfterStop =
                                    false
                                // For example, a 60-frame file gives frameNumber 59, the frame
                                // held after the look.
                                frameNumber = svgaVideoEntity.frames - 1
                                drawable.getCurrentFrame()
                                // Shows frame 0 without playing; onLook later plays the file once
                                // from here.
                                requireView().findViewById<SVGAImageView>(R.id.sivCenter)
                                    .stepToFrame(0, false)
                                clickLook = true
                                // On the third roll the button switches to the show label.
                                if (shakeNumber >= 3) {
                                    requireView().findViewById<TextView>(R.id.tvShake).text =
                                        getString(R.string.Live_ChuiniuShow)
                                    requireView().findViewById<TextView>(R.id.tvShake)
                                        .setBackgroundSelect("#FFFDBE55-3;3")
                                }
                            }

                            override fun onError() {

                            }
                        })
                        // Re-enables the button that onShake disabled; this runs right after the
                        // decode is started, not in its completion callback.
                        requireView().findViewById<TextView>(R.id.tvShake).isEnabled =
                            true
                    }

                }
            }

            override fun onPause() {
            }

            override fun onRepeat() {
            }

            override fun onStep(frame: Int, percentage: Double) {
            }
        }
        // Copies four raw mp3 files into AudioManager.cacheDir as "<id>_<name>.mp3", with ids 100
        // to 103 in order, for example "100_szyx.mp3". These match the id and hash pairs later
        // passed to playAudio. Existing files are kept, and a failed copy is only printed, so that
        // sound is simply absent.
        var id = 100
        listOf(
            R.raw.szyx to "szyx",
            R.raw.kanpai to "kanpai",
            R.raw.kaile_woman to "kaile_woman",
            R.raw.kaile_man to "kaile_man"
        ).forEach { pair ->
            val file = File(AudioManager.cacheDir, "${id++}_${pair.second}.mp3")
            if (!file.exists()) {
                try {
                    resources.openRawResource(pair.first).use { inputStream ->
                        FileOutputStream(file).use { outputStream ->
                            outputStream.write(inputStream.readBytes())
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun monDestroy() {
        super.monDestroy()
        // Stops the sensor that initView's shake listener started.
        sensorHelper.stop()
    }

    override fun finishFragment() {
        // Slide distance for the exit animation.
        val distance = 198.dp()
        // A panel left of its start slides a further 198dp left from where it is; otherwise it
        // animates from 0 to +198dp. The base finish runs in the end callback only when the
        // callback argument is non-zero.
        if (requireView().findViewById<ConstraintLayout>(R.id.clRoot).translationX < 0) {
            requireView().findViewById<ConstraintLayout>(R.id.clRoot).startAnimator(
                "translationX",
                500,
                *floatArrayOf(
                    requireView().findViewById<ConstraintLayout>(R.id.clRoot).translationX,
                    requireView().findViewById<ConstraintLayout>(R.id.clRoot).translationX - distance
                )
            ) {
                if (it != 0) {
                    super.finishFragment()
                }
            }
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.clRoot).startAnimator(
                "translationX",
                500,
                *floatArrayOf(
                    0f,
                    distance
                )
            ) {
                if (it != 0) {
                    super.finishFragment()
                }
            }
        }
    }

    fun shake() {
        // Blocks rolls while the look animation plays; other calls go through the onShake
        // listener's repeat guard.
        if (isLook) return
        isLook = false
        onShake.onClick(null)
    }

    fun sendAction(type: Int) {
        // Returns without sending when there is no room activity or the config lacks the asset for
        // the type.
        val activity = audioRoomActivity
        activity ?: return
        // Types map to assets: 101 rdice_roll, 102 rdice_see, 103 rdice_open, and 104 to 106
        // rdice_static; any other type sends nothing.
        val data = when (type) {
            101 -> {
                Config.getConfig()?.result?.gifassets?.rdice_roll
            }

            102 -> {
                Config.getConfig()?.result?.gifassets?.rdice_see
            }

            103 -> {
                Config.getConfig()?.result?.gifassets?.rdice_open
            }

            104, 105, 106 -> {
                Config.getConfig()?.result?.gifassets?.rdice_static
            }

            else -> null
        } ?: return
        // Type 104 is stored and shown as 106; all other types keep their own value.
        val e = DynamicExpressionBean(
            data.cover, data.gif, if (type == 104) {
                106
            } else {
                type
            }
        )
        // A muted user gets a toast and nothing is sent; this check happens after the asset
        // lookup.
        if (RoomInfoManager.getInstance().muteList
                .contains(SimpleUser(UserManager.getInstance().userId))
        ) {
            activity.showCustomToast(toText(R.string.Live_MemberBeMute))
            return
        }
        // After sending to the room, the same expression is fed to the local message handler as
        // parsed JSON with the user info, but only when user info is present.
        RoomInfoManager.getInstance()?.roomMessageManager?.sendDiyMsg(e)
        if (UserManager.getInstance().userInfo != null) {
            RoomInfoManager.getInstance()?.roomMessageManager?.handlerMsg(
                AppRoomEvent.expression,
                android.util.Pair(
                    JSONObject.parseObject(e.toJson()), UserManager.getInstance().userInfo
                )
            )
        }
        val gifUrl = e.data.gifUrl
        val imageUrl = e.data.imageUrl
        val userInfo: UserInfo = UserManager.getInstance().userInfo
        // Finally the activity shows the expression using the gif and image urls of the same bean.
        activity.handlerRoomExpression(
            gifUrl,
            imageUrl,
            userInfo,
            if (type == 104) {
                106
            } else {
                type
            }
        )
    }

    private fun onShake() {
        // The first accepted call after a throw only resets the round: it broadcasts 105, restores
        // the label and button style, and clears isReStart. lastTime is reset in a post so the
        // very next roll is not blocked by the 1500 window.
        if (isReStart) {
            sendAction(105)
            requireView().findViewById<TextView>(R.id.tvShake).text =
                getString(R.string.Live_ChuiniuHYao)
            requireView().findViewById<TextView>(R.id.tvShake)
                .setBackgroundSelect("#FFFDBE55-6;3\$#FFCED1DC-6;4")
            isReStart = false
            HandlerPool.post {
                onShake.lastTime = 0
            }
            return
        }
        // At most three rolls per round.
        if (shakeNumber >= 3) return
        sendAction(101)
        clickLook = false
        requireView().findViewById<TextView>(R.id.tvContent).text = ""
        // Counts the roll, plays "yao", hides the static image and disables the button until
        // onFinished re-enables it.
        shakeNumber++
        requireView().findViewById<SVGAImageView>(R.id.sivCenter).showSvga(
            "yao"
        )
        requireView().findViewById<ImageView>(R.id.ivCenter).setShow(false)
        requireView().findViewById<TextView>(R.id.tvShake).isEnabled = false
        // Id 100 with hash "szyx" matches the "100_szyx.mp3" file cached in initView.
        AudioManager.playAudio(
            SoundsBean().apply {
                this.id = 100
                this.sound = SoundsBean.VideoBean().also {
                    it.hash = "szyx"
                }
            },
            null
        )
    }

    /**
     * Plays see.svga once from frame 0; onFinished then clears isLook and holds the last frame.
     */
    fun onLook() {
        sendAction(102)
        isLook = true
        requireView().findViewById<TextView>(R.id.tvContent).text = ""
        requireView().findViewById<SVGAImageView>(R.id.sivCenter).loops = 1
        requireView().findViewById<SVGAImageView>(R.id.sivCenter).startAnimation()
        AudioManager.playAudio(
            SoundsBean().apply {
                this.id = 101
                this.sound = SoundsBean.VideoBean().also {
                    it.hash = "kanpai"
                }
            },
            null
        )
        // Relabels the button after 500 ms, skipped if the fragment has been destroyed.
        HandlerPool.postDelayed(500) {
            if (isDestroy) return@postDelayed
            requireView().findViewById<TextView>(R.id.tvShake).text =
                getString(R.string.Live_ChuiniuShow)
            requireView().findViewById<TextView>(R.id.tvShake)
                .setBackgroundSelect("#FFFDBE55-6;3")
        }
    }

    /**
     * Ends a round: broadcasts 103, sends the dice to the room, resets the round state and
     * rerolls. The message must go out before the reroll, since it reads the current numbers.
     */
    fun onThrow() {
        sendAction(103)

        requireView().findViewById<SVGAImageView>(R.id.sivCenter).clearsAfterStop = true
        clickLook = false
        isReStart = true
        requireView().findViewById<TextView>(R.id.tvContent).text =
            getString(R.string.Live_ShakePhoneBeginGame)
        // For example, numbers 3, 1, 6, 6, 2 send result "3,1,6,6,2" with type 100 and empty text.
        val p = mutableMapOf<String, Any>(
            "type" to 100,
            "result" to numbers.joinToString(",")
        )
        RoomMessageManager.getInstance().sendTextMsgAndExtend(
            "",
            p
        )
        shakeNumber = 0
        requireView().findViewById<TextView>(R.id.tvShake).text =
            getString(R.string.Live_ChuiniuAgain)
        requireView().findViewById<TextView>(R.id.tvShake)
            .setBackgroundSelect("#FFFE79A8-6;3")
        // Gender 2 picks "kaile_woman" with id 102; any other value, including no user info, picks
        // "kaile_man" with id 103.
        val isWoman = (UserManager.getInstance()?.userInfo?.gender == 2)
        AudioManager.playAudio(
            SoundsBean().apply {
                this.id = isWoman.yes(102).no(103)
                this.sound = SoundsBean.VideoBean().also {
                    it.hash = isWoman.yes("kaile_woman").no("kaile_man")
                }
            },
            null
        )
        numbers = arrayOf(
            getRandomNumber(),
            getRandomNumber(),
            getRandomNumber(),
            getRandomNumber(),
            getRandomNumber()
        )
        // Shows the static image and stops the SVGA, which clears it since clearsAfterStop was set
        // to true above.
        requireView().findViewById<ImageView>(R.id.ivCenter).setShow(true)
        requireView().findViewById<SVGAImageView>(R.id.sivCenter).stopAnimation()
    }

    private fun onEscape() {
        sendAction(104)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun getLayoutId(): Int = R.layout.fragment_chromons


    fun getImageRes(num: Int): Int {
        // Maps a die value from 1 to 6 to its image; any other value returns 0, which is not a
        // drawable id, but getRandomNumber yields only 1 to 6.
        return when (num) {
            1 -> R.mipmap.sz_1
            2 -> R.mipmap.sz_2
            3 -> R.mipmap.sz_3
            4 -> R.mipmap.sz_4
            5 -> R.mipmap.sz_5
            6 -> R.mipmap.sz_6
            else -> 0
        }
    }
}
