/*
 * Runs the in-room spinning-plate elimination game screen: it seats joined players on a PlateView,
 * lets the creator start a round or others join, then plays out eliminations one by one. All game
 * data is read from and changed in the shared PlateGameFragment.turnData, whose winers and
 * emoticons lists are used from the front as parallel queues. Each round runs startRotate, the
 * PlateView calls onRotateEnd, which removes the next player and shows their info, and a 200 ms
 * ticker hides that info about 2000 ms later. The ticker then either spins again or asks
 * PlateGameFragment for the result once one entry is left; initView also rebuilds mid-game
 * progress from elapsed time.
 */
package com.zalrorel.winkchat.chatRoom.plate

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.CountDownTimer
import android.os.SystemClock
import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.JoinPlayer
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.e
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.setBackgroundEx
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.dialog.ConfirmDialog
import com.zalrorel.winkchat.view.fragment.NewBaseFragment
import com.zalrorel.winkchat.view.iwidget.UserInfoView
import com.zalrorel.winkchat.view.iwidget.roomPlateGame.PlateView
import com.zalrorel.winkchat.view.iwidget.roomPlateGame.UserItem
import com.zalrorel.winkchat.view.user.MyWalletActivity
import com.zalrorel.winkchat.view.web.HtmlActivity
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.tencent.bugly.crashreport.CrashReport

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Implements RotateEndCallback so the plate reports each finished spin to onRotateEnd; the
 * companion isRunning flag is shared by every instance and is reset only in monDestroyView.
 */
class PlateRunningFragment : NewBaseFragment(), PlateView.RotateEndCallback {

    private var isOwner = false
    private var timer: CountDownTimer? = null
    private var timeCount = 0
    /**
     * Pending-removal marker: first is true while an eliminated player's info panel is showing,
     * second is the SystemClock.uptimeMillis() value it counts from; onTick clears it once 2000 ms
     * have passed since that value.
     */
    private var lastRemoveInfo: Pair<Boolean, Long> = Pair(false, 0L)


    //本地绘制头像的尺寸
    private val avatarSize by lazy {
        dp(35).toInt()
    }

    /**
     * Created in initView and used by showRemoveInfo to decode the elimination animation from
     * assets; stays null if initView returned early.
     */
    private var parser: SVGAParser? = null
    override fun getLayoutId(): Int {
        return R.layout.fragment_plate_running
    }


    override fun initView(rootView: View) {
        super.initView(rootView)
        // Without turn data nothing on this screen can be built, so the host game fragment is
        // closed and the rest of setup, including the timer, is skipped.
        if (PlateGameFragment.turnData == null) {
            (activity?.supportFragmentManager?.findFragmentByTag("audioRoomGameLayout") as? PlateGameFragment)?.close()
            return
        }

        parser = SVGAParser(requireContext())
        // Ownership decides what the center button does: the creator starts the game and everyone
        // else joins.
        isOwner = UserManager.getInstance().isMe(PlateGameFragment.turnData!!.creater.user_id)
        requireView().findViewById<PlateView>(R.id.plateView).apply {
            setRotateEndCallback(this@PlateRunningFragment)
        }
        // The ticker starts before the state branch, so rim blinking and the removal countdown run
        // whenever turn data exists, even if that branch later closes the game.
        initTimer()

        requireView().findViewById<ImageView>(R.id.jieShao).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null)
                    uploadNullPointerException()
                startActivity(
                    HtmlActivity.Builder("https://assets.example/h5/game/luckywinner.html")
                        .setTitle("").build(requireContext())
                )
            }
        })

        requireView().findViewById<ImageView>(R.id.mini).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null)
                    uploadNullPointerException()
                (activity?.supportFragmentManager?.findFragmentByTag("audioRoomGameLayout") as? PlateGameFragment)?.mini()
            }
        })

        // Only room managers see the close button; a null room or user style also hides it.
        requireView().findViewById<ImageView>(R.id.close).visibility = if (RoomInfoManager.getInstance()?.getUserStyle()?.isManager() == true)
            View.VISIBLE
        else
            View.GONE

        requireView().findViewById<ImageView>(R.id.close).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null)
                    uploadNullPointerException()
                // Closing needs confirmation; closeGame then asks the server to cancel this game.
                ConfirmDialog.showTipDialog(
                    childFragmentManager,
                    toText(R.string.WheelFortune_CloseGameTip)
                ) {
                    closeGame()
                }
            }
        })
        if (RoomInfoManager.getInstance()?.getUserStyle()?.isManager() == false) {
            requireView().findViewById<ImageView>(R.id.close).visibility= View.GONE
        }
        // Plate capacity comes from max_count.
        requireView().findViewById<PlateView>(R.id.plateView).setMaxUserSize(PlateGameFragment.turnData!!.max_count)



        requireView().findViewById<ImageView>(R.id.centerImg).setOnClickListener(object : OnPreventRepeatedClickListener(500){

            override fun onPreventClick(v: View?) {
                if (v == null)
                    uploadNullPointerException()
                // Taps during a spin are ignored, so no join or start request overlaps an
                // animation.
                if (requireView().findViewById<PlateView>(R.id.plateView).isRunning) {
                    return
                }
                when (PlateGameFragment.turnData!!.state) {
                    // States 1 and 2 are handled as the open, not-yet-spinning phases; any other
                    // state only logs.
                    1, 2 -> {
                        if (isOwner) {
                            // Starting needs at least two people seated on the plate, counted from
                            // its items rather than from turnData.players.
                            if (requireView().findViewById<PlateView>(R.id.plateView).userItems.size >= 2) {
                                requestStartGame()
                            }
                        } else {
                            // A non-owner can't join twice or join a full game; a missing
                            // max_count falls back to 3. Example: 3 players with max_count 3
                            // blocks the tap.
                            val joinPlayer = PlateGameFragment.turnData?.players?.size ?: 0
                            val maxSize = PlateGameFragment.turnData?.max_count ?: 3
                            if (requireView().findViewById<PlateView>(R.id.plateView)
                                    .getUserPosition(UserManager.getInstance().userId) > -1 || joinPlayer == maxSize
                            ) {
                                return
                            }
                            // The coin-cost dialog appears until the cached flag
                            // turn_game_join_coin_alert is true; after that the tap joins
                            // directly.
                            if (!CacheManager.getBoolean("turn_game_join_coin_alert", false)) {
                                JoinAlertDialog.createInstance(PlateGameFragment.turnData!!.ante) { _, _ ->
                                    joinGame()
                                }.show(childFragmentManager).setCancelable(false)
                            } else {
                                joinGame()
                            }
                        }
                    }
                    else -> {
                        e("当前游戏状态为${PlateGameFragment.turnData!!.state}", this@PlateRunningFragment)
                    }
                }
            }
        })


        // The current game state picks how the screen starts: open states seat players, state 3
        // resumes a running game, and anything else closes it.
        when (PlateGameFragment.turnData!!.state) {
            // Seats players in list order, giving index i the color bgColors[i]; the plate is
            // filled and avatars loaded only when the mapped list casts to ArrayList.
            1, 2 -> {
                (PlateGameFragment.turnData!!.players?.mapIndexed { index, joinPlayer ->
                    UserItem(joinPlayer.user_id, ContextCompat.getDrawable(requireContext(), R.mipmap.circle_logo)!!, bgColors[index])
                } as? ArrayList<UserItem>)?.let {
                    requireView().findViewById<PlateView>(R.id.plateView).replaceData(it)
                    PlateGameFragment.turnData!!.players?.forEach { player ->
                        loadAvatar(player.user_id, player.photo.small_url)
                    }
                }
                refreshCenterImg()
            }
            // State 3 means the game was already spinning when the screen opened, so progress is
            // rebuilt from pastTime instead of being replayed from the start.
            3 -> {
                requireView().findViewById<ImageView>(R.id.close).visibility = View.GONE
                PlateGameFragment.turnData?.run {
                    e("at:$at;remain:$remain;needAllTime:$needAllTime;pass:${this.pastTime};remainTime:$timeRemain",this@PlateRunningFragment)
                }
                requireView().findViewById<ImageView>(R.id.centerImg).setImageResource(R.mipmap.plate_running_rotateing)
                val timeRemain = PlateGameFragment.turnData!!.timeRemain
                // Catch-up happens only with more than 4000 ms left; otherwise the result is shown
                // at once with the remaining time.
                if (timeRemain > 4000) {
                    val pastTime = PlateGameFragment.turnData!!.pastTime
                    // The timing assumes a 2150 ms lead-in, then 4000 ms per elimination (2000 ms
                    // spin plus 2000 ms info display). Elapsed rounds minus entries already gone
                    // (players.size - winers.size) gives how many queued eliminations to drop.
                    // Example: pastTime 10150, 5 players, 5 winers entries: (10150-2150)/4000 = 2,
                    // minus 0, so 2 are dropped.
                    var nowReamin = (pastTime - 2150L) / 4000L - (PlateGameFragment.turnData!!.players.size - PlateGameFragment.turnData!!.winers.size)
                    // Still inside the lead-in, so nothing has been eliminated yet and no entry
                    // may be dropped.
                    if (pastTime < 2150) {
                        nowReamin = 0
                    }
                    var times = nowReamin
                    // Dropping stops while one entry remains, so the queue is never emptied here;
                    // emoticons is trimmed in step so it stays aligned with winers.
                    while (times > 0 && PlateGameFragment.turnData!!.winers.size > 1) {
                        times--
                        PlateGameFragment.turnData!!.winers.removeFirst()
                        PlateGameFragment.turnData!!.emoticons.removeFirst()
                    }
                    // Only players still in the winers queue are seated, colored by their new
                    // index; avatars are still requested for every player in turnData.players.
                    requireView().findViewById<PlateView>(R.id.plateView).replaceData(PlateGameFragment.turnData!!.players.filter { PlateGameFragment.turnData!!.winers.contains(it.user_id) }
                        .mapIndexed { index, joinPlayer ->
                            UserItem(joinPlayer.user_id, ContextCompat.getDrawable(requireContext(), R.mipmap.circle_logo)!!, bgColors[index])
                        })
                    PlateGameFragment.turnData!!.players?.run {
                        forEach {
                            loadAvatar(it.user_id, it.photo.small_url)
                        }
                    }
                    // Inside the lead-in, the first spin is stretched to end where the first round
                    // would. Example: pastTime 1000 gives startRotate(3150). If catch-up leaves
                    // only one entry, the result is shown instead.
                    if (pastTime < 2150) {
                        startRotate((4150L - pastTime))
                    } else if (PlateGameFragment.turnData!!.winers.size>1){
                        // Position within the current 4000 ms round. Above 2000 the spin is
                        // already over, so onRotateEnd removes the next player at once; since
                        // beforeReamin exceeds 2000 the max always yields 300, backdating the
                        // panel so it shows about 1700 ms. Otherwise the spin resumes with the
                        // time left: beforeReamin 500 gives a 1500 ms spin.
                        val beforeReamin = (pastTime - 2150L) % 4000
                        if (beforeReamin > 2000) {
                            onRotateEnd()
                            lastRemoveInfo = Pair(true, SystemClock.uptimeMillis() - Math.max(300L, 2000 - beforeReamin))
                        } else {
                            val restRotateTimes = 2000L - beforeReamin.toInt()
                            startRotate(restRotateTimes)
                        }
                    }else{
                        (activity?.supportFragmentManager?.findFragmentByTag("audioRoomGameLayout") as? PlateGameFragment)?.showResult()
                    }
                    requireView().findViewById<ImageView>(R.id.centerImg).setImageResource(R.mipmap.plate_running_rotateing)
                } else {
                    (activity?.supportFragmentManager?.findFragmentByTag("audioRoomGameLayout") as? PlateGameFragment)?.showResult(
                        timeRemain
                    )
                }
            }
            else -> {
                (activity?.supportFragmentManager?.findFragmentByTag("audioRoomGameLayout") as? PlateGameFragment)?.close()
                return
            }
        }
        // Reached only for open and running states, since other states return early; fills the
        // count and jackpot texts.
        refreshCurrInfo()
        Glide.with(requireContext()).load(PlateGameFragment.turnData!!.creater.photo.small_url)
            .placeholder(R.drawable.glide_place_holder_f6f6f6_circle)
            .circleCrop().into(requireView().findViewById<ImageView>(R.id.creatorAvatar))
    }

    /**
     * Resets the shared isRunning flag and stops the ticker, so onTick no longer touches the
     * destroyed view.
     */
    override fun monDestroyView() {
        isRunning = false
        timer?.cancel()
        timer = null
        super.monDestroyView()
    }

    private var imgSwitchCount = 0
    private fun initTimer() {
        // The Long.MAX_VALUE duration means it never finishes on its own; it ticks every 200 ms
        // until monDestroyView cancels it.
        timer = object : CountDownTimer(Long.MAX_VALUE, 200L) {
            override fun onTick(millisUntilFinished: Long) {
                timeCount++
                onTick()
            }

            override fun onFinish() {
            }
        }
        timer?.start()
    }

    private fun onTick() {

        // Every fifth tick, about once a second, the plate rim switches between its two images.
        if (timeCount % 5 == 0) {
            imgSwitchCount++
            requireView().findViewById<ImageView>(R.id.platePeriphery)
                .setImageResource(if (imgSwitchCount % 2 == 0) R.mipmap.plate_periphery_1 else R.mipmap.plate_periphery_2)
        }

        // Ends the info display 2000 ms after onRotateEnd stamped lastRemoveInfo; the marker is
        // cleared first so this runs once per elimination.
        if (lastRemoveInfo.first && (SystemClock.uptimeMillis() - lastRemoveInfo.second >= 2000)) {
            lastRemoveInfo = Pair(false, 0L)
            requireView().findViewById<Group>(R.id.removeGroup).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.nickInfo).visibility = View.GONE
            requireView().findViewById<SVGAImageView>(R.id.removeSvga).stopAnimation()
            PlateGameFragment.turnData?.winers?.let {
                // A single remaining entry means the game is decided; otherwise the next spin
                // targets the new head of winers.
                if (it.size == 1) {
                    (activity?.supportFragmentManager?.findFragmentByTag("audioRoomGameLayout") as? PlateGameFragment)?.showResult()
                } else {
                    startRotate()
                }
            }
        }

    }

    /**
     * Needs both the room id and the game id; if either is missing, no request is sent and no
     * loading dialog appears.
     */
    private fun joinGame() {
        val roomid = RoomInfoManager.getInstance()?.chatRoomInfo?.roomid ?: return
        val id = PlateGameFragment.turnData?.game_id ?: return

        activity?.showLoading()?.setCancelable(false)
        iPost.turnJoin(roomid.toString(), id)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<Boolean>(this) {
                    // The plate is not changed on success; in this class seats are added only
                    // through joinPlayer.
                    override fun onSuccess(result: Boolean) {

                    }

                    override fun onError(code: Int, t: Throwable): Boolean {
                        super.onError(code, t)
                        val message = t.message!!
                        // A COIN_LOW message opens a dialog whose left button starts
                        // MyWalletActivity with mId 41; only this case returns true.
                        if (message == "COIN_LOW") {
                            ConfirmDialog.createInstance(
                                    toText(R.string.Common_Tip),
                                    toText(R.string.WheelFortune_NoCoin),
                                    leftListener = {
                                        it.dismiss()
                                        activity!!.run {
                                            startActivity(Intent(this, MyWalletActivity::class.java).putExtra("mId", 41))
                                        }
                                    }
                            ).show(childFragmentManager).setCancelable(false)
                            return true
                        }
                        return false
                    }

                    // The loading dialog is dismissed here rather than in onSuccess or onError.
                    override fun onComplete() {
                        super.onComplete()
                        dismissLoading()
                    }
                })
    }

    private fun requestStartGame() {
        val roomid = RoomInfoManager.getInstance()?.chatRoomInfo?.roomid ?: return
        val id = PlateGameFragment.turnData?.game_id ?: return

        activity?.showLoading()?.setCancelable(false)
        iPost.turnStart(roomid.toString(), id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<Boolean>(this) {
                    // The close button is hidden once the server answers. A false result dismisses
                    // loading here; a true one leaves it up until startGame dismisses it.
                    override fun onSuccess(result: Boolean) {
                        requireView().findViewById<ImageView>(R.id.close).visibility = View.GONE
                        if (!result) {
                            dismissLoading()
                        }
                    }

                    override fun onError(code: Int, t: Throwable): Boolean {
                        super.onError(code, t)
                        dismissLoading()
                        return false
                    }

                    override fun onComplete() {
                        super.onComplete()
                    }
                })
    }

    /**
     * Starts one game. The shared isRunning flag makes repeat calls do nothing until
     * monDestroyView resets it.
     */
    fun startGame(players: ArrayList<JoinPlayer>) {
        if (isRunning) {
            return
        }
        isRunning = true
        // 新加入的用户依次取底色
        var colorIndex = 0
        //移除不在转盘上的数据
        for ((index, joinPlayer) in players.withIndex()) {
            // Finds the first player whose seat index differs from their list index; if every
            // index matches, the plate is kept as it is.
            if (requireView().findViewById<PlateView>(R.id.plateView).getUserPosition(joinPlayer.user_id) == index) {
                continue
            }
            val list = requireView().findViewById<PlateView>(R.id.plateView).userItems
            val newPlayers = mutableListOf<JoinPlayer>()
            // Rebuilds the seats in the given order and reuses existing UserItems, so seated
            // players keep their colors and avatars. Only newcomers get new items, colored from
            // bgColors[0] upward, and have avatars loaded; the break makes this rebuild happen at
            // most once.
            requireView().findViewById<PlateView>(R.id.plateView).replaceData(players.map { joinPlayer ->
                list.firstOrNull { joinPlayer.user_id == it.userId } ?: kotlin.run {
                    newPlayers.add(joinPlayer)
                    UserItem(joinPlayer.user_id, ContextCompat.getDrawable(requireContext(), R.mipmap.circle_logo)!!, bgColors[colorIndex++])
                }
            })
            newPlayers.forEach {
                loadAvatar(it.user_id, it.photo.small_url)
            }
            break
        }

        refreshCurrInfo()

        // The passed list replaces turnData.players, so later lookups such as showRemoveInfo see
        // the final roster.
        PlateGameFragment.turnData?.players = players
        // Closes the loading dialog that requestStartGame left open after a true result.
        dismissLoading()
        requireView().findViewById<ImageView>(R.id.centerImg).setImageResource(R.mipmap.plate_running_rotateing)
        requireView().findViewById<ImageView>(R.id.centerImg).visibility = View.GONE
        // The center button stays hidden during the start animation; the first spin begins only
        // when it finishes, and only if the fragment is still alive.
        requireView().findViewById<SVGAImageView>(R.id.startSVGA).startAnimation()
        requireView().findViewById<SVGAImageView>(R.id.startSVGA).callback = object : SVGACallback {
            override fun onPause() {
            }

            override fun onFinished() {
                if (!isAlive()) {
                    return
                }
                requireView().findViewById<ImageView>(R.id.centerImg).setImageResource(R.mipmap.plate_running_rotateing)
                requireView().findViewById<ImageView>(R.id.centerImg).visibility = View.VISIBLE
                requireView().findViewById<SVGAImageView>(R.id.startSVGA).visibility = View.GONE

                startRotate()
            }

            override fun onRepeat() {
            }

            override fun onStep(frame: Int, percentage: Double) {
            }

        }
    }


    companion object {
        /**
         * Shared across instances: set by a game start, a spin or a rotation end, and cleared only
         * in monDestroyView; startGame refuses to run while it is true.
         */
        var isRunning = false

        /**
         * Seat background colors by index. joinPlayer wraps over the nine entries with modulo, but
         * the initial seating indexes them directly.
         */
        val bgColors by lazy {
            arrayOf(
                Color.parseColor("#80FEF2"),
                Color.parseColor("#FFF782"),
                Color.parseColor("#7FBBFF"),
                Color.parseColor("#7F87FF"),
                Color.parseColor("#DE7FFF"),
                Color.parseColor("#FFA17E"),
                Color.parseColor("#FF7F96"),
                Color.parseColor("#FFB6E2"),
                Color.parseColor("#FFF782")
            )
        }

        /**
         * Elimination animation asset names keyed 0 to 15; showRemoveInfo takes the emoticon index
         * modulo the size and appends .svga.
         */
        val outSvgaPairs by lazy {
            SparseArray<String>(16).apply {
                append(0, "拜拜")
                append(1, "吃货")
                append(2, "大哭")
                append(3, "发呆")
                append(4, "飞吻")
                append(5, "鼓掌")
                append(6, "害怕")
                append(7, "开心")
                append(8, "你好")
                append(9, "快哭了")
                append(10, "求包养")
                append(11, "生气")
                append(12, "无聊")
                append(13, "无语")
                append(14, "谢谢")
                append(15, "疑问")
            }
        }
    }

    /**
     * Adds one seat at the end, colored by the current seat count modulo the palette size; with 9
     * already seated, the new seat gets bgColors[0]. A missing photo gives an empty URL, which
     * loadAvatar skips.
     */
    fun joinPlayer(player: JoinPlayer) {
        requireView().findViewById<PlateView>(R.id.plateView).addUserItem(
            UserItem(
                player.user_id,
                ContextCompat.getDrawable(requireContext(), R.mipmap.circle_logo)!!,
                bgColors[requireView().findViewById<PlateView>(R.id.plateView).userItems.size % bgColors.size]
            )
        )
        loadAvatar(player.user_id, player.photo?.small_url ?: "")
        refreshCurrInfo()

        refreshCenterImg()
    }

    /**
     * Uses the same id guards as joinGame; success needs no handling here.
     */
    private fun closeGame() {
        val roomid = RoomInfoManager.getInstance()?.chatRoomInfo?.roomid ?: return
        val id = PlateGameFragment.turnData?.game_id ?: return

        activity?.showLoading()?.setCancelable(false)
        iPost.turnCancel(roomid.toString(), id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<Boolean>(this) {
                    override fun onSuccess(result: Boolean) {
                    }

                    override fun onError(code: Int, t: Throwable): Boolean {
                        super.onError(code, t)
                        dismissLoading()
                        // Code 450 with TURNTABLE_NOEXIST means the game is already gone, so the
                        // host fragment is closed and true is returned; every other error returns
                        // false.
                        if (code == 450) {
                            if (t.message == "TURNTABLE_NOEXIST") {
                                (activity?.supportFragmentManager?.findFragmentByTag("audioRoomGameLayout") as? PlateGameFragment)?.close()
                                return true
                            }
                        }
                        return false
                    }

                    override fun onComplete() {
                        super.onComplete()
                    }
                })
    }

    /**
     * Sets isRunning before the alive check, so the flag is set even when the spin is skipped.
     */
    private fun startRotate(rotateTime: Long = 2000L) {
        isRunning = true
        e("startRotate:$rotateTime", this)
        if (!isAlive()) {
            e(isAdded.toString(), this)
            return
        }

        // INVISIBLE keeps the close button's space in the layout during spins.
        requireView().findViewById<ImageView>(R.id.close).visibility = View.INVISIBLE
        // Reads the head of winers without removing it; onRotateEnd consumes it later, so the
        // plate stops on that player's seat.
        val winnerUserId = PlateGameFragment.turnData!!.winers[0]
        val position = requireView().findViewById<PlateView>(R.id.plateView).getUserPosition(winnerUserId)

        e("下一个淘汰的用户ID：$winnerUserId,位于:$position", this)
        requireView().findViewById<PlateView>(R.id.plateView).startRotate(position, rotateTime.toInt())
    }

    /**
     * Empty URLs are ignored, which leaves the placeholder drawable the seat was created with.
     */
    private fun loadAvatar(userId: String, avatar: String) {
        if (avatar.isEmpty()) {
            return
        }
        // Calls Glide synchronously with get() on an IO thread; any failure falls back to the
        // bundled circle logo, so the subscriber always receives a bitmap. The subscription is
        // passed to add.
        add(Observable.just(avatar).subscribeOn(Schedulers.io()).map {
            return@map try {
                Glide.with(this@PlateRunningFragment).asBitmap().load(avatar)
                    .circleCrop().submit(avatarSize, avatarSize).get()
            } catch (e: Throwable) {
                BitmapFactory.decodeResource(resources, R.mipmap.circle_logo)
            }
        }.let {
            it.observeOn(AndroidSchedulers.mainThread()).subscribe { bitmap ->
                requireView().findViewById<PlateView>(R.id.plateView).setUserAvatar(userId, bitmap)
            }
        })
    }

    /**
     * Shows seated/max, for example 4/6. The jackpot is ante times seated count, reduced by the
     * configured turn_fee_ratio and truncated: ante 100, 4 seats and ratio 0.1 give 360.
     */
    private fun refreshCurrInfo() {
        requireView().findViewById<TextView>(R.id.currPersonNum).text =
            "${requireView().findViewById<PlateView>(R.id.plateView).userItems.size}/${PlateGameFragment.turnData?.max_count}"

        requireView().findViewById<TextView>(R.id.jackpot).text =
                ((PlateGameFragment.turnData!!.ante * requireView().findViewById<PlateView>(R.id.plateView).userItems.size ) *
                        (1 - Config.getConfigValue()!!.room!!.turn_fee_ratio)).toInt().toString()
    }

    /**
     * The owner sees start once turnData.players has two or more entries, and the not-started
     * image otherwise. Others see wait when already seated or when the plate is full, and join
     * otherwise, mirroring the click handler's checks.
     */
    private fun refreshCenterImg() {
        if (isOwner) {
            if ((PlateGameFragment.turnData!!.players?.size ?: 0) >= 2) {
                requireView().findViewById<ImageView>(R.id.centerImg).setImageResource(R.mipmap.plate_running_start)
            } else {
                requireView().findViewById<ImageView>(R.id.centerImg).setImageResource(R.mipmap.plate_running_unstart)
            }
        } else {
            if (requireView().findViewById<PlateView>(R.id.plateView)
                    .getUserPosition(UserManager.getInstance().userId) > -1 || requireView().findViewById<PlateView>(
                    R.id.plateView
                ).userItems.size == PlateGameFragment.turnData!!.max_count
            ) {
                requireView().findViewById<ImageView>(R.id.centerImg).setImageResource(R.mipmap.plate_running_wait)
            } else {
                requireView().findViewById<ImageView>(R.id.centerImg).setImageResource(R.mipmap.plate_running_join)
            }
        }
    }

    /**
     * Takes the eliminated player and their emoticon together from the heads of both queues,
     * removes that seat, shows their info, and stamps the time from which onTick counts 2000 ms.
     */
    override fun onRotateEnd() {
        isRunning = true
        e("onRotateEnd", this)
        PlateGameFragment.turnData?.let {
            if (!isAlive()) {
                return
            }
            val winnerUserId = it.winers.removeFirst()
            val emoIndex = it.emoticons.removeFirst()
            requireView().findViewById<PlateView>(R.id.plateView).removeUserItem(UserItem(winnerUserId))
            showRemoveInfo(winnerUserId, emoIndex)
            lastRemoveInfo = Pair(true, SystemClock.uptimeMillis())
        }
    }

    /**
     * Looks the player up by id, with the last match winning, and shows nothing if no player
     * matches.
     */
    private fun showRemoveInfo(winnerId: String, action: Int) {
        PlateGameFragment.turnData?.apply {
            this.players?.let { players ->
                var player = players.findLast { it.user_id == winnerId }
                player?.apply {
                    requireView().findViewById<ConstraintLayout>(R.id.nickInfo).visibility = View.VISIBLE
                    requireView().findViewById<Group>(R.id.removeGroup).visibility = View.VISIBLE
                    Glide.with(requireContext()).load(this.photo.small_url).placeholder(R.drawable.glide_place_holder_f6f6f6_circle)
                        .circleCrop().into(requireView().findViewById<ImageView>(R.id.removeAvatar))
                    // Decoding is asynchronous. The callback checks isAlive, posts to the view,
                    // and checks again inside the post because the fragment may be gone by then;
                    // decode errors are ignored.
                    parser?.decodeFromAssets(outSvgaPairs.get(action % outSvgaPairs.size()) + ".svga", object : SVGAParser.ParseCompletion {
                        override fun onComplete(videoItem: SVGAVideoEntity) {
                            if (!isAlive()) {
                                return
                            }
                            requireView().findViewById<SVGAImageView>(R.id.removeSvga).post {
                                if (!isAlive()) {
                                    return@post
                                }
                                videoItem.antiAlias = true
                                requireView().findViewById<SVGAImageView>(R.id.removeSvga).setVideoItem(videoItem)
                                requireView().findViewById<SVGAImageView>(R.id.removeSvga).startAnimation()
                            }
                        }

                        override fun onError() {
                        }
                    })
                    requireView().findViewById<TextView>(R.id.nickName).text = this.name
                    requireView().findViewById<TextView>(R.id.nickName).setTextColor(Color.WHITE)
                    val vipImg = requireView().findViewById<ImageView>(R.id.tiv1)
                    val coinImg = requireView().findViewById<ImageView>(R.id.tiv2)
                    val charmImg = requireView().findViewById<ImageView>(R.id.tiv3)
                    // VIP levels 1 to 5 map to badges; a non-VIP player or any other level gives
                    // 0, which hides the badge.
                    val vipresId = if (this.vip) {
                        when (this.viplvl) {
                            1 -> {
                                R.mipmap.img_vip1
                            }
                            2 -> {
                                R.mipmap.img_vip22
                            }
                            3 -> {
                                R.mipmap.img_vip3
                            }
                            4 -> {
                                R.mipmap.img_vip4
                            }
                            5 -> {
                                R.mipmap.img_vip5
                            }
                            else -> {
                                0
                            }
                        }
                    } else {
                        0
                    }

                    val coinLv = this.coinlv
                    val charmLv = this.charmlv
                    if (vipresId > 0) {
                        vipImg.visibility = View.VISIBLE
                        vipImg.setImageResource(vipresId)
                    } else {
                        vipImg.visibility = View.GONE
                    }
                    val lvCoinIcon = UserInfoView.getCoinLevelIcon(coinLv)
                    val lvCharmIcon = UserInfoView.getCharmLevelIcon(charmLv)
                    // Coin and charm badges are hidden together with their level text when no icon
                    // is found; failures while setting that text and background are reported to
                    // CrashReport instead of being thrown.
                    if (lvCoinIcon?.icon == null) {
                        coinImg.visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.ttv2).visibility = View.GONE
                    } else {
                        coinImg.visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.ttv2).visibility = View.VISIBLE
                        coinImg.loadUrlNew(lvCoinIcon.icon.small_url)
                        try {
                            requireView().findViewById<TextView>(R.id.ttv2).text = "" + coinLv.toString()
                            requireView().findViewById<TextView>(R.id.ttv2).setBackgroundEx("#" + lvCoinIcon.bgc.toString() + "-1")
                        } catch (e: Throwable) {
                            CrashReport.postCatchedException(e)
                        }
                    }
                    if (lvCharmIcon?.icon == null) {
                        charmImg.visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.ttv3).visibility = View.GONE
                    } else {
                        charmImg.visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.ttv3).visibility = View.VISIBLE
                        charmImg.loadUrlNew(lvCharmIcon.icon.small_url)
                        try {
                            requireView().findViewById<TextView>(R.id.ttv3).text = "" + charmLv.toString()
                            requireView().findViewById<TextView>(R.id.ttv3).setBackgroundEx("#" + lvCharmIcon.bgc.toString() + "-1")
                        } catch (e: Throwable) {
                            CrashReport.postCatchedException(e)
                        }
                    }

                }
            }
        }
    }

}
