package com.zalrorel.winkchat.view.user

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.event.CoinNumChangedEvent
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.extend.toText
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_goods_list_by_type.*
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

/**
 * Tabs of the goods list: one title a page of tabLabels; a tap shows that page.
 */
internal fun GoodsListByTypeActivity.commonNavigatorAdapter(): CommonNavigatorAdapter =
    object : CommonNavigatorAdapter() {
        override fun getCount(): Int = tabLabels.size

        override fun getTitleView(context: Context, index: Int): IPagerTitleView =
            SimplePagerTitleView(context).apply {
                text = tabLabels[index]
                normalColor = Color.parseColor("#999999")
                selectedColor = Color.parseColor("#333333")
                setOnClickListener { goodsVp.currentItem = index }
            }

        override fun getIndicator(context: Context): IPagerIndicator =
            LinePagerIndicator(context).apply {
                mode = LinePagerIndicator.MODE_WRAP_CONTENT
                setColors(Color.parseColor("#333333"))
            }
    }

/**
 * Explains what beans are and how they are got (by exchanging coins).
 */
internal fun TextView.initViewClickListener(activity: GoodsListByTypeActivity) {
    setOnClickListener {
        DialogUtilKt.showTipsDialog2(activity, R.string.jd_jdysmy.toText(), R.string.jd_jddzy.toText()) {}
    }
}

/**
 * Reloads the balance shown at the bottom when the coins (type 1) or beans (other types) change.
 */
internal fun GoodsListByTypeActivity.coinNumObserver(): Observer<CoinNumChangedEvent> =
    object : Observer<CoinNumChangedEvent> {
        override fun onSubscribe(d: Disposable) {
            add(d)
        }

        override fun onNext(t: CoinNumChangedEvent) {
            refreshMoney(t.type ?: 1)
        }

        override fun onError(e: Throwable) {
        }

        override fun onComplete() {
        }
    }

/**
 * Bottom button: on the coin page (type 1) it opens the wallet to recharge coins, on the bean
 * page the wallet's bean tab to exchange coins for beans.
 */
internal fun TextView.bottomClickListener(activity: GoodsListByTypeActivity, type: Int) {
    setOnClickListener { _: View ->
        activity.startActivity(Intent(activity, MyWalletActivity::class.java).apply {
            if (type != 1) putExtra("position", 1)
        })
    }
}
