/*
 * Runs a twelve-cell prize wheel: the cells are filled from the configured wheel grids, and the
 * user can draw 1, 5 or 10 times. A draw sets rotateing, shows a blinking loading state and
 * requests a result. The result is shown in one of two ways: startRotateToResult walks a highlight
 * around selectBoard and lands on the won gift, or, when animation is disabled, the result is
 * shown at once. Room events feed a winner carousel, and a paged history panel groups past draws
 * under title rows. While rotateing is true, closing, back, new draws and the carousel are all
 * blocked. onFinish stops every timer, the animator, pending runnables and the sound pool.
 */
package com.zalrorel.winkchat.view

import android.annotation.SuppressLint
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.media.SoundPool
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.method.ScrollingMovementMethod
import android.util.SparseArray
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextSwitcher
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.animation.addListener
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.CloseRoomPrizeEvent
import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.CoinBean
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.Gift
import com.zalrorel.winkchat.model.beans.RoomPrizeDrawHistory
import com.zalrorel.winkchat.model.beans.RoomPrizeResultItem
import com.zalrorel.winkchat.model.beans.RoomWheel
import com.zalrorel.winkchat.model.beans.RoomWheelGrid
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.DateUtils
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.LanguageManager
import com.zalrorel.winkchat.utils.ScreenUtil
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.StatusBarUtil
import com.zalrorel.winkchat.utils.justFirebaseEvent
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.extend.click
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.inflate
import com.zalrorel.winkchat.utils.extend.isShow
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.post
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.toDimenInt
import com.zalrorel.winkchat.view.adapter.RoomPrizeResultAdapter
import com.zalrorel.winkchat.view.audio.room.callback.RoomEventCallback
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.audio.room.model.AppRoomEvent
import com.zalrorel.winkchat.view.iwidget.NoItemView
import com.zalrorel.winkchat.view.iwidget.RealCenterImageSpan
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import com.lt.ltviewsx.lt_recyclerview.LtAdapter
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Ref
import kotlinx.android.synthetic.main.dialog_room_prize_draw.*
import kotlinx.android.synthetic.main.item_room_prize_history_content.*
import kotlinx.android.synthetic.main.item_room_prize_history_title.*

class RoomPrizeDrawActivity : BaseActivity(), RoomEventCallback
{

    // Gift definitions keyed by gift_id. Wheel cells, results, history rows and winner messages
    // all read from it. An id with no entry yields null.
    internal val gifts: SparseArray<Gift> by lazy(LazyThreadSafetyMode.NONE) { RoomPrizeDrawGifts() }
    // Wheel settings from the app config. grids drives cell layout and landing positions,
    // button_coins drives the price labels, and rule holds the help text.
    internal val wheel: RoomWheel by lazy(LazyThreadSafetyMode.NONE) { Config.getConfigValue().room.wheel }

    // Order matters here: the lamp timer starts before the views are wired, and the room callback
    // registered here is removed in onFinish.
    @SuppressLint("SetTextI18n")
    override fun monCreate(savedInstanceState: Bundle?)
    {
        StatusBarUtil.mergeStatus(this)
        super.monCreate(savedInstanceState)
        initLight()
        rootView.setOnClickListener {
            // While the wheel is spinning, an outside tap is ignored. Otherwise an open history
            // panel is closed first, and only a second tap finishes the activity.
            if (rotateing) return@setOnClickListener
            if (clList.isShow) {
                clList.isShow = false
                return@setOnClickListener
            }
            finish()
        }
        initView()
        /* 监听用户金币变化 */
        RxBus2.getInstance().toObservable(CoinBean::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe(CoinValueObserver(this, this))
        // Registration lets onEvent receive wheelWinner messages for the carousel. onFinish
        // unregisters it.
        RoomInfoManager.getInstance()?.getRoomMessageManager()?.registerRoomEventCallback(this)
        // Fetches the recent winners once, off the main thread, and delivers them on the main
        // thread.
        iPost.getWheelWinners().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(WheelWinnersResult(this, this, this))
        initGiftItems()
        // Listens for CloseRoomPrizeEvent on the main thread.
        RxBus2.getInstance().toObservable(CloseRoomPrizeEvent::class.java).observeOn(AndroidSchedulers.mainThread())
        .subscribe(CloseRoomObserver(this, this))
    }

    // Wires every button, the coin label, the rule panel, the animation toggle, the price labels
    // and the winner TextSwitcher.
    private fun initView()
    {
        /* 1次事件 */
        findViewById<TextView>(R.id.result_1_go).click {
            justFirebaseEvent("Room_click_onetimedraw")
            requestResult(1)
        }
        /* 5次事件 */
        findViewById<TextView>(R.id.result_go).click {
            justFirebaseEvent("Room_click_fivedraw")
            requestResult(5)
        }
        /* 充值 */
        findViewById<TextView>(R.id.coinValue).text = UserManager.getInstance().userInfo?.coin ?: "0"
        findViewById<ImageView>(R.id.coin_add).click {
            justFirebaseEvent("Room_click_recharge")
            showRecharge("live")
        }
        // The wheel centre image depends on whether the UI language is Chinese.
        findViewById<View>(R.id.start).background = getDrawable(if (LanguageManager.isChinese()) R.mipmap.prize_draw_center else R.mipmap.prize_draw_center_en)
        /* 拦截点击，避免触发根布局的关闭 */
        findViewById<ConstraintLayout>(R.id.bg).setOnClickListener { }
        /* 玩法说明 */
        findViewById<TextView>(R.id.showRule).click {
            justFirebaseEvent("Room_click_info_imformation")
            val rule = wheel.rule
            /* 显示玩法 */
            findViewById<TextView>(R.id.rule).text = rule
            findViewById<TextView>(R.id.rule).movementMethod = ScrollingMovementMethod.getInstance()
            findViewById<TextView>(R.id.rule).visibility = View.VISIBLE
        }
        // Each bottom button first closes the rule panel through the cancel handler and clears any
        // previous single or multi result. It then draws 1, 5 or 10 times respectively.
        findViewById<View>(R.id.bt_bg1).click {
            justFirebaseEvent("Room_click_lucktime")
            findViewById<ImageView>(R.id.cancel).performClick()
            resultTitle.isShow = false
            result_1.isShow = false
            result1BgAnim.cancel()
            resultViews.isShow = false
            requestResult(1)
        }
        findViewById<View>(R.id.bt_bg2).click {
            justFirebaseEvent("Room_click_luckyfivetimes")
            findViewById<ImageView>(R.id.cancel).performClick()
            resultTitle.isShow = false
            result_1.isShow = false
            result1BgAnim.cancel()
            resultViews.isShow = false
            requestResult(5)
        }
        findViewById<View>(R.id.bt_bg3).click {
            justFirebaseEvent("Room_click_elevenweedraw")
            findViewById<ImageView>(R.id.cancel).performClick()
            resultTitle.isShow = false
            result_1.isShow = false
            result1BgAnim.cancel()
            resultViews.isShow = false
            requestResult(10)
        }
        /* 隐藏玩法 */
        findViewById<ImageView>(R.id.cancel).click {
            justFirebaseEvent("Room_click_togglethedisplay")
            findViewById<TextView>(R.id.rule).visibility = View.INVISIBLE
        }
        /* 显示 | 隐藏 历史记录 */
        val ivList = findViewById<ImageView>(R.id.ivList)
        // The handler returned by click is reused so that the icon and the label open the history
        // panel the same way.
        val tvItemTitleClick = findViewById<TextView>(R.id.tvList).click {
            justFirebaseEvent("Room_click_win")
            initRvList()
        }
        ivList.setOnClickListener(tvItemTitleClick)
        /** 关闭中奖记录浮层 */
		findViewById<ImageView>(R.id.ivClose).setOnClickListener {
			clList.isShow = false
		}
        /* 是否禁用动画 */
		val showAnimator = View.OnClickListener {
			/* 点击切换状态 */
			ivAnimator.isSelected = !ivAnimator.isSelected
			/* 保存当前状态 */
			CacheManager.putBoolean("RoomPrizeNotAnimator", ivAnimator.isSelected)
		}
		/* 初始化动画禁用状态 */
		 ivAnimator.isSelected = CacheManager.getBoolean("RoomPrizeNotAnimator",false)
		/* 监听动画禁用状态 */
        ivAnimator.setOnClickListener(showAnimator)
        tvAnimator.setOnClickListener(showAnimator)
        /* 更新按钮上的金币显示 */
        findViewById<TextView>(R.id.bt1_bottom).text = "${wheel.button_coins[0].toInt()}"
        findViewById<TextView>(R.id.bt2_bottom).text = "${wheel.button_coins[0].toInt() * 10}"
        findViewById<TextView>(R.id.bt3_bottom).text = "${wheel.button_coins[0].toInt() * 100}"
        findViewById<TextView>(R.id.rule).text = wheel.rule
        findViewById<TextView>(R.id.rule).movementMethod = ScrollingMovementMethod.getInstance()

        initGiftItems()

        /* 配置播马中奖名称的显示 */
        findViewById<TextSwitcher>(R.id.prizeOtherNickSwitcher).setFactory {
            TextView(this).let {
                it.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f)
                it.setTextColor(Color.WHITE)
                it.gravity = Gravity.CENTER
                it.layoutParams = FrameLayout.LayoutParams(222.dp().toInt(), 35.dp().toInt())
                it.maxLines = 1
                it
            }
        }
        findViewById<TextSwitcher>(R.id.prizeOtherNickSwitcher).setInAnimation(this, R.anim.prize_nick_in)
        findViewById<TextSwitcher>(R.id.prizeOtherNickSwitcher).setOutAnimation(this, R.anim.prize_nick_out)
    }

    /** 初始化矩阵中的礼物 */
    @SuppressLint("SetTextI18n")
    private fun initGiftItems()
    {
        // Only grids of type 1 are placed in cells. There must be exactly twelve of them, matching
        // the twelve giftItems and selectBoard views; any other count finishes the activity.
        val giftWheels = wheel.grids.filter { it.type == 1 }
        if (giftWheels.nullSize() != 12)
        {
            finish()
            return
        }
        var index = 0
        for (holder in giftItems)
        {
            // The i-th type-1 grid fills the i-th cell. The first grid whose gift_id has no gift
            // definition stops the loop, leaving the remaining cells unfilled.
            val gridItem = giftWheels[index]
            val giftItem = gifts[gridItem.gift_id]
            if (giftItem == null)
            {
                break
            }
            Glide.with(this).load(giftItem.video.cover.small_url).centerInside().into(holder.first)
            holder.second.text = giftItem.name
            // The draw listener re-fits the name on every draw, using the width of item_bg_0 as
            // the limit for every cell.
            holder.second.viewTreeObserver.addOnDrawListener {
                resizeText(holder.second, giftItem.name, findViewById<View>(R.id.item_bg_0).width)
            }
            index++
        }
    }

    /** 重新计算字号，以保证显示完整 */
    private fun resizeText(textView: TextView?, name: String, limitWidth: Int)
    {
        // Shrinks the paint directly in 2px steps until the name fits. For example, a name
        // measuring 130px against a 100px limit keeps shrinking until measureText is at most 100.
        // The size only ever goes down.
        textView?.paint?.let { textPaint ->
            var textSize = textPaint.measureText(name)
            while (textSize > limitWidth)
            {
                textPaint.textSize = (textPaint.textSize - 2)
                textSize = textPaint.measureText(name)
            }
        }
        // The text is set only after the paint size has been settled.
        textView?.text = name
    }

    /** 禁用动画时，直接请求结果并展示 */
	private fun requestResultWithNotAnimator(button: Int)
	{
		// lastNotAnimatorResult remembers which layout the previous direct result used. Switching
		// from 1 to 5 hides result_1 and stops its rotation; switching between 5 and 10 hides
		// resultViews before showResult10 shows it again.
		if (lastNotAnimatorResult != button)
		{
			when (lastNotAnimatorResult)
			{
				1 ->
				{  /* 隐藏单次抽奖结果视图 */
					result_1.isShow = false
					result1BgAnim.cancel()
				}
				5, 10 ->
				{  /* 隐藏多次抽奖结果视图 */
					resultViews.visibility = View.GONE
				}
			}
		}
		lastNotAnimatorResult = button
        // A room id of -1 means there is no current room, so the wheel closes instead of drawing.
        val roomid = RoomInfoManager.getInstance()?.chatRoomInfo?.roomid ?: -1
        if (roomid == -1) {
            finish()
            return
        }
		// Inside main, turnWheelWithResult returns the drawn grids directly, with no spin.
		main {
			val grids = iPost.turnWheelWithResult(roomid, button)
			// rotateing is cleared before the result is shown so that the next draw is accepted.
			rotateing = false
			/* 直接展示最终结果 */
			when (button)
			{
				1 ->
				{
					// A single draw shows only the last grid of the list; an empty list shows
					// nothing.
					grids.lastOrNull()?.let { showResult1(it) }
				}
				5 ->
				{
					showResult5(grids)
				}
				10 ->
				{
					showResult10(grids)
				}
			}
		}
	}
	
	// The spin animator, kept so onFinish can detach and cancel it.
	private var rotateAnim: ValueAnimator? = null
    // True from the start of a draw until its result is shown. While true, it blocks new draws,
    // outside taps, back presses and carousel ticks.
    internal var rotateing = false
    private var lastNotAnimatorResult = 0
    /** 请求网络时，浮层的显示 倒数计时器 */
    internal var requestNetRotateTimer: CountDownTimer? = null
    // Entry point for every draw; button is the draw count, 1, 5 or 10. A call made while a draw
    // is running returns without action. A selected ivAnimator routes the draw to the direct path.
    internal fun requestResult(button: Int)
    {
        justFirebaseEvent("Room_click_luckdraw")
        if (rotateing) return
		rotateing = true
        rule.visibility = View.GONE
		/* 选择了 禁用动画，即查询最新结果，并展示出来 @see [requestResultWithNotAnimator] */
		if (ivAnimator.isSelected) {
			requestResultWithNotAnimator(button)
			return
		}
		/* 提前初始化音效 */
		soundPool
        // Reuses the cancel handler to hide the rule panel.
        cancel.performClick()
        resultTitle.visibility = View.GONE
        /* 准备抽奖 */
        result_1.visibility = View.GONE
        result1BgAnim.cancel()
        resultViews.visibility = View.GONE
        // Counts timer ticks so the loading state alternates between two looks.
        var showLoadingTimer = 0
        // With Long.MAX_VALUE as its length, this timer never finishes on its own. It ticks every
        // 2000ms until startRotateToResult's end handler or onFinish cancels it.
        requestNetRotateTimer = object : CountDownTimer(Long.MAX_VALUE,2000) {
            override fun onFinish()
            {
            }
            override fun onTick(m: Long)
            {
				// Even ticks show only prizeing. Odd ticks show the result frame but hide the
				// result view for this draw size, so the frame blinks while waiting.
				if (showLoadingTimer % 2 == 0) {
					resultViews.visibility = View.GONE
					resultTitle.visibility = View.GONE
					prizeing.visibility = View.VISIBLE
				} else {
					resultViews.visibility = View.VISIBLE
					resultTitle.visibility = View.VISIBLE
					prizeing.visibility = View.GONE
					/* 处理开奖中的样式效果 */
					when (button)
					{
						1 -> {  /* 使用单次抽奖效果展示视图 */
							result_1.isShow = false
							result1BgAnim.cancel()
						}
						5, 10 -> {  /* 使用多次抽奖效果展示视图 */
							resultViews.isShow = false
						}
					}
				}
				showLoadingTimer++
            }
        }
        // The timer starts before the room check, so the loading state begins even if the room id
        // then turns out to be missing.
        requestNetRotateTimer!!.start()
        val roomid = RoomInfoManager.getInstance()?.chatRoomInfo?.roomid ?: -1
        if (roomid == -1) {
            finish()
            return
        }
        // RotateResultNetResult receives the activity, a fresh IntRef and the draw count.
        iPost.turnWheel(roomid, button)
        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(RotateResultNetResult(this, this, this, Ref.IntRef(), button, this))
    }

    // Spins the highlight to the cell of the last grid in list. The animated integer runs from
    // currShowIndex+1 to count*12+giftIndex, and each value modulo 12 picks the lit cell. For
    // example, currShowIndex 3, count 4 and giftIndex 7 animate 4..55, going around four times and
    // ending on 55%12=7.
    internal fun startRotateToResult(currShowIndex: Int, count: Int, animTime: Long, list: ArrayList<RoomWheelGrid>)
    {
        val last = list.lastOrNull()
        last ?: return
        // The landing index comes from the position of the won gift_id in wheel.grids. So the
        // order of wheel.grids must match the order of the selectBoard cells.
        val giftIndex = wheel.grids.indexOfLast { it.gift_id == last.gift_id }
        var index = currShowIndex // [0, selectBoard.size-1]

        // Starting at currShowIndex+1 makes the very first frame move the highlight.
        // AccelerateDecelerateInterpolator makes the steps slow down near the end.
        rotateAnim = ValueAnimator.ofInt(currShowIndex + 1, count * selectBoard.size + giftIndex)
        rotateAnim!!.duration = animTime
        rotateAnim!!.interpolator = AccelerateDecelerateInterpolator()
        rotateAnim!!.addUpdateListener {
            // Many frames map to the same cell, so the swap and the tick sound happen only when
            // the cell changes.
            val ivalue = (it.animatedValue as Int) % selectBoard.size

            if (index == ivalue) return@addUpdateListener

            selectBoard[index].visibility = View.INVISIBLE
            selectBoard[ivalue].visibility = View.VISIBLE

            index = ivalue
            playSound()
        }
        // On end, the loading timer stops, rotateing clears and the layout is chosen by list size:
        // 1 uses the single view, 5 the five view, and any other size the ten view.
        rotateAnim!!.addListener(onEnd = {
            /* 转动结束，展示结果 */
            requestNetRotateTimer?.cancel()
            requestNetRotateTimer = null
            rotateing = false
            when (list.size)
            {
                1 -> showResult1(last)
                5 -> showResult5(list)
                else -> showResult10(list)
            }
        })
        rotateAnim!!.start()
    }

    // Back follows the same rules as an outside tap: it is ignored while spinning, and it closes
    // the history panel first.
    override fun monBackPressed()
    {
        if (rotateing) return
        if (clList.isShow)
        {
            clList.isShow = false
            return
        }
        super.monBackPressed()
    }

    // The title is shown even when the gift is unknown, in which case the method returns before
    // the single view is filled.
    internal fun showResult1(gift: RoomWheelGrid)
    {
        prizeing.visibility = View.GONE
        resultTitle.visibility = View.VISIBLE
        val giftItem = gifts[gift.gift_id] ?: return
        // On the first result, the view is filled and the background rotation starts. If the
        // rotation is already running, result_1 is hidden and re-shown with the new gift in a
        // posted step, and the rotation keeps going.
        if (!result1BgAnim.isRunning)
        {
            result_1.visibility = View.VISIBLE
            result1.first.loadUrlNew(giftItem.video.cover.big_url)
            result1.second.text = giftItem.name
            post(20) {
                result1BgAnim.start()
            }
        }
        else
        {
            result_1.visibility = View.GONE
			post(20) {
				result_1.visibility = View.VISIBLE
				result1.first.loadUrlNew(giftItem.video.cover.big_url)
				result1.second.text = giftItem.name
			}
        }
    }

    // Five- and ten-draw results share the same frame and the same list logic.
    internal fun showResult5(grids: ArrayList<RoomWheelGrid>)
    {
        prizeing.visibility = View.GONE
        resultTitle.visibility = View.VISIBLE
        resultViews.visibility = View.VISIBLE
        showMultiResult(grids)
    }

    internal fun showResult10(grids: ArrayList<RoomWheelGrid>)
    {
        prizeing.visibility = View.GONE
        resultTitle.visibility = View.VISIBLE
        resultViews.visibility = View.VISIBLE
        showMultiResult(grids)
    }

    /** 多个结果（多列表展示） */
    @SuppressLint("SetTextI18n")
    private fun showMultiResult(grids: ArrayList<RoomWheelGrid>)
    {
        // Drops any runnable still appending a previous result, so two lists never interleave.
        HandlerPool.removeAt(this.loopRunnable)
        // The list must not be empty, because its first item is added at once. A gift_id without a
        // definition passes a null gift into the item.
        val dataList = grids.map { RoomPrizeResultItem(gifts[it.gift_id], it.n) }.toMutableList()
        roomPrizeAdapter.replaceData(arrayListOf())
        // The list is cleared first, then the first item appears immediately and the rest are
        // appended one by one. For example, five results show one item at once and the other four
        // at 70, 140, 210 and 280ms.
        roomPrizeAdapter.addData(dataList[0])
        dataList.removeAt(0)
        /* 每隔70ms追加一条结果 */
        val loopRunnable: Runnable = object : Runnable {
            override fun run() {
                // Stops re-posting once every item has been appended.
                if (dataList.isEmpty()) return
                roomPrizeAdapter.addData(dataList.removeAt(0))
                HandlerPool.postDelayed(70, this, "default")
            }
        }
		HandlerPool.postDelayed(70, loopRunnable, "default")
        // Stored so that the next result and onFinish can remove the pending runnable.
        this.loopRunnable = loopRunnable
    }

    // The runnable currently appending multi-draw results, or null.
    internal var loopRunnable: Runnable? = null

    // The twelve highlight overlays, in the same order as the cells. Only the cell at the current
    // spin index is visible.
    internal val selectBoard by lazy(LazyThreadSafetyMode.NONE) {
        arrayListOf<View>(
                findViewById(R.id.select0),
                findViewById(R.id.select1),
                findViewById(R.id.select2),
                findViewById(R.id.select3),
                findViewById(R.id.select4),
                findViewById(R.id.select5),
                findViewById(R.id.select6),
                findViewById(R.id.select7),
                findViewById(R.id.select8),
                findViewById(R.id.select9),
                findViewById(R.id.select10),
                findViewById(R.id.select11)
        )
    }

    // Image and name view pairs for the twelve cells, filled in order by initGiftItems.
    private val giftItems by lazy(LazyThreadSafetyMode.NONE) {
        arrayListOf<Pair<ImageView, TextView>>(
                findViewById<ImageView>(R.id.itemImg0) to findViewById<TextView>(R.id.itemName0),
                findViewById<ImageView>(R.id.itemImg1) to findViewById<TextView>(R.id.itemName1),
                findViewById<ImageView>(R.id.itemImg2) to findViewById<TextView>(R.id.itemName2),
                findViewById<ImageView>(R.id.itemImg3) to findViewById<TextView>(R.id.itemName3),
                findViewById<ImageView>(R.id.itemImg4) to findViewById<TextView>(R.id.itemName4),
                findViewById<ImageView>(R.id.itemImg5) to findViewById<TextView>(R.id.itemName5),
                findViewById<ImageView>(R.id.itemImg6) to findViewById<TextView>(R.id.itemName6),
                findViewById<ImageView>(R.id.itemImg7) to findViewById<TextView>(R.id.itemName7),
                findViewById<ImageView>(R.id.itemImg8) to findViewById<TextView>(R.id.itemName8),
                findViewById<ImageView>(R.id.itemImg9) to findViewById<TextView>(R.id.itemName9),
                findViewById<ImageView>(R.id.itemImg10) to findViewById<TextView>(R.id.itemName10),
                findViewById<ImageView>(R.id.itemImg11) to findViewById<TextView>(R.id.itemName11)
        )
    }

    /* ************************************* 顶部灯光 ************** */
    private lateinit var lightTimer: CountDownTimer
    // Alternates the top lamp image once per second for the whole life of the activity.
    private fun initLight()
    {
        var currShow = 0L
        lightTimer = object : CountDownTimer(Long.MAX_VALUE, 1000)
        {
            override fun onFinish()
            {
            }

            override fun onTick(p0: Long)
            {
                // Every tick also checks that RoomInfoManager still exists and finishes the
                // activity once it is gone.
                if (RoomInfoManager.getInstance() == null) {
                    finish()
                    return
                }
                // currShow starts at 0, so the first tick (1, odd) shows prize_light_2, the next
                // shows prize_light_1, and so on.
                currShow++
                findViewById<ImageView>(R.id.light).setImageResource(if (currShow % 2 == 0L) R.mipmap.prize_light_1 else R.mipmap.prize_light_2)
            }
        }.also { it.start() }
    }

    /* ************************************* 轮播中奖 ************** */
    @SuppressLint("SetTextI18n")
    override fun onEvent(eventCode: Int, attachment: MsgAttachment?, customMsgData: android.util.Pair<JSONObject, UserInfo>?)
    {
        // Only events with custom data and a known AppRoomEvent type are handled, and among them
        // only wheelWinner.
        if (customMsgData == null) return
        val event = AppRoomEvent.typeOfValue(eventCode) ?: return
        when (event)
        {
			AppRoomEvent.wheelWinner -> {/* 处理轮播公告 */
				// Work runs on an io thread because Glide's submit().get() blocks while loading
				// the 22dp circular avatar. The winner text uses the user name and the gift name.
				add(Observable.just(customMsgData)
					.subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
					.map {
						/* 封装需要的数据对象 */
						val imgSize = ScreenUtil.dip2px(this, 22f)
						// The user and grid objects are read from the message JSON under the keys
						// "user" and "grid".
						val winner = customMsgData.first.getObject("user", UserInfo::class.java)
						val prize = customMsgData.first.getObject("grid", RoomWheelGrid::class.java)
						(winner.photo.small_url to Glide.with(this).asBitmap()
							.load(winner.photo.small_url)
							.circleCrop()
							.submit(imgSize, imgSize)
							.get()) to this.getString(R.string.Live_PrizeResult,
							winner.name,
							gifts[prize.gift_id]!!.name
							)
					}
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe({
						/* 数据入列，等待轮播 */
						avatarBitmapPool[it.first.first] = it.first.second
						// On the main thread, the avatar bitmap is cached under its URL, where a
						// repeated URL overwrites the old bitmap. The message is then queued and
						// the carousel started. Errors are only printed.
						winnerPool += (it.first.first to it.second)
						/* 显示出来 */
						startShowWinnerPool()
                    }, { it.printStackTrace() }))
			}
			else -> {
			}
		}
    }

    /** 中奖飘屏 */
    internal val winnerPool = arrayListOf<Pair<String, String>>()

    /** 头像 */
    internal val avatarBitmapPool = hashMapOf<String, Bitmap>()
    // The carousel timer; startShowWinnerPool creates at most one.
    private var winnerShowTimer: CountDownTimer? = null
    // Shows one queued winner every 3000ms, cycling through winnerPool, and skips any tick during
    // a spin. Later calls return at once while the timer exists.
    internal fun startShowWinnerPool()
    {
        if (winnerShowTimer != null) return
        var currShowIndex = 0
        val scaleTo = ScreenUtil.dip2px(this, 8f)
        winnerShowTimer = object : CountDownTimer(Long.MAX_VALUE, 3000)
        {
            override fun onFinish()
            {
            }

            override fun onTick(p0: Long)
            {
                if (rotateing) return
				
				/*头像池太大则删减*/
				if (winnerPool.size > 50)
				{  /*只保留最新的50条*/
					// Above 50 entries, the newest 50 are kept, and the avatar map is rebuilt with
					// only their URLs. For example, 53 entries keep indices 3..52, and bitmaps for
					// dropped URLs are released from the map.
					val newAvatarBitmapPool = hashMapOf<String, Bitmap>()
					val newWinnerPool = arrayListOf<Pair<String, String>>()
					for (i in winnerPool.size-50 until winnerPool.size)
					{
						newWinnerPool += winnerPool[i]
						val avatarUrl = winnerPool[i].first
						newAvatarBitmapPool += avatarUrl to avatarBitmapPool[avatarUrl]!!
					}
					winnerPool.clear()
					winnerPool.addAll(newWinnerPool)
					avatarBitmapPool.clear()
					avatarBitmapPool.putAll(newAvatarBitmapPool)
				}
                // currShowIndex keeps growing, and taking it modulo the current size keeps it in
                // range after trimming.
                val pair = winnerPool[currShowIndex++ % winnerPool.size]

                // An entry whose bitmap is missing or recycled is skipped for this tick without
                // being removed.
                if (!(avatarBitmapPool.containsKey(pair.first) && !avatarBitmapPool[pair.first]!!.isRecycled))
                {
                    return
                }
                val bitmap = avatarBitmapPool[pair.first]!!
                val d = BitmapDrawable(resources, bitmap)
                d.setBounds(0, 0, bitmap.width, bitmap.height)
                // The leading space is the character the avatar image span covers, so the picture
                // sits before the message.
                val ss = SpannableString(" ${pair.second}")
                ss.setSpan(RealCenterImageSpan(d, scaleTo), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                findViewById<TextSwitcher>(R.id.prizeOtherNickSwitcher).setText(ss)
            }
        }.also { it.start() }
    }

    /** 单次抽奖结果背景的旋转动画 */
    internal val result1BgAnim by lazy(LazyThreadSafetyMode.NONE) {
        // Rotates the single-result background from 0 to 359 degrees every 30000ms, linearly and
        // endlessly. It is started by showResult1 and cancelled whenever results are cleared.
        ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.result_1_bg), "rotation", 0f, 359f).apply {
            duration = 30000
            interpolator = LinearInterpolator()
            repeatMode = ValueAnimator.RESTART
            repeatCount = ValueAnimator.INFINITE
        }
    }

    // The image and name views of the single-result card.
    private val result1 by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<ImageView>(R.id.result_1_img) to findViewById<TextView>(R.id.result_1_name)
    }

    // Tears down everything this screen started so that no callback outlives it.
    override fun onFinish()
    {
        super.onFinish()
        RoomInfoManager.getInstance()?.getRoomMessageManager()?.unregisterRoomEventCallback(this)
        lightTimer.cancel()
        // Listeners are removed before cancel because cancelling an animator also triggers its end
        // callback, which would otherwise show results on a finishing screen.
        rotateAnim?.removeAllListeners()
        rotateAnim?.cancel()
        winnerShowTimer?.cancel()
		requestNetRotateTimer?.cancel()
		requestNetRotateTimer = null
		releaseSoundPool()
        HandlerPool.removeAt(loopRunnable)
    }

    override fun getLayoutId(): Int = R.layout.dialog_room_prize_draw

    /* **************************** 历史记录 ********** */
    @SuppressLint("SetTextI18n")
    internal fun initRvList()
    {
        // A null background marks the first opening: the background and the empty-state view are
        // set only once.
        clList.isShow = true
        if (clList.background == null)
        {
            /* 初次展示列表，添加样式和空视图 */
			clList.setBackgroundResource(R.mipmap.img_background)
			findViewById<LTRecyclerView>(R.id.rvList).apply view@{
				this.setNoItemView(NoItemView(this@RoomPrizeDrawActivity).apply {
					this.iv.setImageResource(R.mipmap.img_empty_gift)
					this.tv.text = getString(R.string.Live_NoPrizeHistory)
					this.tv.layoutParams = LinearLayout.LayoutParams(-2,-2).also {
						it.topMargin = 0
						it.leftMargin = R.dimen.dp50.toDimenInt()
						it.rightMargin = it.leftMargin
					}
					this.tv.setTextColor("#ffffff".toColor())
					this.tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,11f)
				})
			}
        }
        // The adapter is created on first opening and attached only when rvList reports having
        // none. It reads the shared list directly.
        var adapter = findViewById<LTRecyclerView>(R.id.rvList).adapter
        if (adapter == null)
        {
            adapter = object : LtAdapter<BaseLtViewHolder>()
            {
                override fun onLtBindViewHolder(holder: BaseLtViewHolder, position: Int)
                {
                    val item = list[position]
                    // Type 0 rows are group titles built by handlerHistoryData; type 1 rows are
                    // records.
                    when (getLtItemViewType(position))
                    {
                        0 -> {/*标题*/
                            holder.viewFind.tvItemTitle.text = item.title
                        }
                        1 -> {/*记录*/
                            // The corner shape follows gravity. With Gravity values CENTER=17,
                            // TOP=48 and BOTTOM=80, a middle row (17) has no rounding. A one-row
                            // group (48|80=112) passes both mask tests and gets all corners. A
                            // closed last row (17|80=81 or 80) matches only BOTTOM. A first row
                            // (48) falls to the else branch. The TOP-and-BOTTOM test must stay
                            // ahead of the BOTTOM test.
                            holder.itemView.background = ShapeAndSelectUtil.createShape(this@RoomPrizeDrawActivity, when {
                                /* 居中：无top，无bottom */
                                item.gravity == Gravity.CENTER -> {
                                    holder.viewFind.vItemTop.isShow = false
                                    holder.viewFind.vItemBottom.isShow = false
                                    "#8427F8-0"
                                }
                                /* 顶部 上下左右都有弧度 */
                                item.gravity and Gravity.TOP == Gravity.TOP &&
                                        (item.gravity and Gravity.BOTTOM == Gravity.BOTTOM) -> {
                                    holder.viewFind.vItemTop.isShow = true
                                    holder.viewFind.vItemBottom.isShow = true
                                    "#8427F8-4"
                                }
                                /* 底部 */
                                item.gravity and Gravity.BOTTOM == Gravity.BOTTOM -> {
                                    holder.viewFind.vItemTop.isShow = false
                                    holder.viewFind.vItemBottom.isShow = true
                                    "#8427F8-0,0,4,4"
                                }
                                /* 顶部 */
                                else -> {
                                    holder.viewFind.vItemTop.isShow = true
                                    holder.viewFind.vItemBottom.isShow = false
                                    "#8427F8-4,4,0,0"
                                }
                            })
                            gifts[item.gift_id]?.let {
                                holder.viewFind.ivItemImg.loadUrlNew(it.video?.cover?.small_url)
                                holder.viewFind.tvItemName.text = it.name
                            }
                            holder.viewFind.tvItemCoin.text = item.coin.toString()
                            holder.viewFind.tvItemNumber.text = "X" + item.amount
                        }
                    }

                }

                // Titles and records inflate different layouts.
                override fun onLtCreateViewHolder(parent: ViewGroup, viewType: Int): BaseLtViewHolder =
                        BaseLtViewHolder(parent.inflate(when (viewType) {
                            0 -> {
                                R.layout.item_room_prize_history_title
                            }
                            else -> {
                                R.layout.item_room_prize_history_content
                            }

                        }))

                override fun getLtItemCount(): Int = list.size

                override fun getLtItemViewType(position: Int): Int = if (list[position].isTitle) 0 else 1
            }
        }
        if (findViewById<LTRecyclerView>(R.id.rvList).adapterIsNull())
        {
            findViewById<LTRecyclerView>(R.id.rvList).adapter = adapter
        }
        // The listener is re-created on every opening, so the 400ms refresh guard resets each
        // time.
        var lastClickTime = 0L
		findViewById<LTRecyclerView>(R.id.rvList).setOnUpAndDownListener(object : OnUpAndDownListener
        {
			override fun up() {
                // The next page is one past the page of the last record row, or 1 when there are
                // none. Title rows are skipped because they carry no page.
                val pageId = (list.lastOrNull { !it.isTitle }?.page ?: 0) + 1
				/* 获取更多 */
				add(iPost.getWheelHistory(pageId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe {
					// A page with fewer than 10 rows is treated as the last one, so loading more
					// is switched off. Any rows it has are still appended.
					if (it.list == null || it.list.size < 10)
					{
						justToast(getString(R.string.all_data_loaded))
						findViewById<LTRecyclerView>(R.id.rvList).setShowMore(false)
					}
                    handlerHistoryData(it.list ?: emptyList())
                    findViewById<LTRecyclerView>(R.id.rvList).notifyDataSetChanged()
				})
            }
            
			override fun down() {
                // Refresh requests arriving within 400ms of the previous one are dropped.
                if (lastClickTime + 400 > System.currentTimeMillis()) return
                lastClickTime = System.currentTimeMillis()
				justToast(getString(R.string.refreshing))
				/* 刷新最新 */
				add(iPost.getWheelHistory().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe {
					// An empty first page leaves the current list untouched and only ends the
					// refresh.
					if (it.list == null || it.list.isEmpty())
					{
						justToast(getString(R.string.noData))
						findViewById<LTRecyclerView>(R.id.rvList).setRefresh(false, true)
						return@subscribe
					}
					// A refresh rebuilds the list from scratch so that grouping restarts cleanly.
					list.clear()
					handlerHistoryData(it.list)
					justToast(getString(R.string.refreshSuccess))
					findViewById<LTRecyclerView>(R.id.rvList).setRefresh(false, true).notifyDataSetChanged()
                })
            }
		})
		findViewById<LTRecyclerView>(R.id.rvList).setTopRefresh(true)
    }

	// Appends history rows grouped by consecutive bid, inserting a title row before each group.
	// lastItem and lastBid are seeded from the list end, so a page that continues the previous
	// group adds no new title. For example, bids 7,7,9 on an empty list give title, TOP,
	// CENTER|BOTTOM, title, TOP. The final row keeps TOP until a later bid closes it.
	internal fun handlerHistoryData(checkAndGet: List<RoomPrizeDrawHistory?>)
	{
		/* 按bid分组，每组前插入一个标题 */
		var lastItem = list.lastOrNull()
		// A bid of -1 stands for no previous group.
		var lastBid = lastItem?.bid ?: -1
		var title = ""
		var bidIndex = 0
		checkAndGet.forEach { item ->
			if (item?.bid != lastBid)
			{/* 新的bid：上一组最后一条标记为底部，再添加一个title */
				// The previous group's last row gets BOTTOM added through "or", so a TOP-only row
				// becomes TOP|BOTTOM, a one-row group.
				lastItem?.let { it.gravity = it.gravity or Gravity.BOTTOM }
				
				// created_at is multiplied by 1000 before formatting, converting seconds to
				// milliseconds. A null item uses 0.
				title = DateUtils.date2yyyyMMddHHmmss((item?.created_at ?: 0) * 1000L)
				list += RoomPrizeDrawHistory().also {
					it.title = title
					it.isTitle = true
				}
				// A null item still opens a new group and adds its title, but it adds no record
				// row.
				lastBid = item?.bid ?: -1
				bidIndex = 0
			}
			if (item != null)
			{
				// The first row of a group is TOP and the rest are CENTER until the group is
				// closed.
				if (bidIndex == 0)
				{  /* 组内第一条 */
					item.gravity = Gravity.TOP
				}
				else
				{
					item.gravity = Gravity.CENTER
				}/* 添加一条消息 */
				item.title = title
				list += item
				bidIndex ++
				lastItem = item
			}
		}
	}

    override fun useSetScreenPortrait(): Boolean
    {
        return false
    }

    override fun isUseDefaultTheme(): Boolean
    {
        return false
    }

    /** 多次抽奖的结果列表 */
    internal val roomPrizeAdapter by lazy(LazyThreadSafetyMode.NONE) { RoomPrizeResultAdapter(arrayListOf()).apply {
        // Creating the adapter also wires the results RecyclerView into a 5-column grid, so five
        // results fill one row and ten fill two.
        findViewById<RecyclerView>(R.id.results).layoutManager = GridLayoutManager(this@RoomPrizeDrawActivity, 5)
        findViewById<RecyclerView>(R.id.results).addItemDecoration(createItemDecoration())
        findViewById<RecyclerView>(R.id.results).adapter = this
    } }
    
    /** 中奖历史记录（含标题项） */
    internal val list = arrayListOf<RoomPrizeDrawHistory>()
	
	/* *********************** 音效 *************************/

    private val soundPool: SoundPool by lazy(LazyThreadSafetyMode.NONE) { createSoundPool(this) }

    // Int.MIN_VALUE means no sound is loaded. playSound does nothing while this value is set.
    internal var soundId = Int.MIN_VALUE

    // Plays the spin tick at full volume, without looping, at normal rate.
    internal fun playSound() {
        val soundPool = soundPool
        // Reading the lazy pool first ensures it exists even when no sound id has been set yet.
        if (soundId == Int.MIN_VALUE) return
        soundPool.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f)
    }
   
    // With no sound id set, returns without touching the pool. Otherwise the id is cleared first,
    // so later playSound calls are silent, and then the pool is paused, unloaded and released.
    private fun releaseSoundPool() {
		val soundPool = soundPool
		if (this.soundId == Int.MIN_VALUE) return
		val soundId = this.soundId
		this.soundId = Int.MIN_VALUE
        soundPool.autoPause()
	    soundPool.unload(soundId)
		soundPool.release()
	}
	
}
