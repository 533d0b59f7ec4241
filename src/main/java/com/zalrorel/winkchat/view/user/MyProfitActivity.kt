package com.zalrorel.winkchat.view.user

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.GoldCoinInfoBean
import com.zalrorel.winkchat.model.beans.MyCoinBean
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.ItemDividerLinearLayout
import com.zalrorel.winkchat.utils.LanguageManager
import com.zalrorel.winkchat.utils.ScreenUtil
import com.zalrorel.winkchat.utils.StatusBarUtil
import com.zalrorel.winkchat.utils.extend.click
import com.zalrorel.winkchat.utils.extend.jumpForResult2
import com.zalrorel.winkchat.utils.extend.show
import com.zalrorel.winkchat.utils.extend.toDimenInt
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.adapter.DiamondDetailListAdapter
import com.zalrorel.winkchat.view.adapter.MyCoinAdapter
import com.zalrorel.winkchat.view.cash.CashActivity
import com.zalrorel.winkchat.view.toast.IToast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Shows the diamond balance, income totals and recent diamond bills, and reloads all of them on
 * every resume.
 */
class MyProfitActivity : BaseActivity(), View.OnClickListener {

    private var coinBean: MyCoinBean? = null

    /*
    * 是否设置了密码
    * */
    private var isSetPassword = false

    private var coinNum = 0
    private var diamondNum = 0

    val CERTIFICATION_REQUEST_CODE = 1001
    private var dialog: Dialog? = null

    private fun initTitle() {
        val title = findViewById<TextView>(R.id.tvTitle)

        title.text = getString(R.string.Balance_PresentDiamond)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View) {
                finish()
            }

        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_profit
    }

    override fun monCreate(savedInstanceState: Bundle?) {
        StatusBarUtil.darkMode(this, true)
        super.monCreate(savedInstanceState)

        initTitle()
        initView()
    }

    /**
     * Returning from the cash or other screens triggers a fresh load here.
     */
    override fun monResume() {
        super.monResume()
        getData()
    }

    /**
     * Text sizes below are set in dp, so they ignore the system font-scale setting.
     */
    private fun initView() {
        // 修正卡片背景色
        findViewById<CardView>(R.id.list_layout)
                .setCardBackgroundColor(resources.getColor(R.color.my_profit_cardview_bg))
        findViewById<CardView>(R.id.gift_layout)
                .setCardBackgroundColor(resources.getColor(R.color.my_profit_cardview_bg))
        findViewById<CardView>(R.id.list_layout)
                .setCardBackgroundColor(resources.getColor(R.color.my_profit_cardview_bg))

        //适配英文修改字体大小
        findViewById<TextView>(R.id.coin_details).setTextSize(TypedValue.COMPLEX_UNIT_DIP, if (LanguageManager.isChinese()) 13f else 12f)
        findViewById<TextView>(R.id.temp2).setTextSize(TypedValue.COMPLEX_UNIT_DIP, if (LanguageManager.isChinese()) 15f else 13f)
        findViewById<TextView>(R.id.tvConvertToCoin).setTextSize(TypedValue.COMPLEX_UNIT_DIP, if (LanguageManager.isChinese()) 13f else 12f)
        findViewById<TextView>(R.id.profit_total).setTextSize(TypedValue.COMPLEX_UNIT_DIP, if (LanguageManager.isChinese()) 27f else 24f)

        findViewById<TextView>(R.id.coin_details).setOnClickListener(this)
        findViewById<CardView>(R.id.gift_layout).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.profit_more_layout).setOnClickListener(this)
        findViewById<TextView>(R.id.withdraw).setOnClickListener(this)

        // Reloads when the conversion screen's result callback fires.
        findViewById<TextView>(R.id.tvConvertToCoin).click {
            jumpForResult2(Intent(this@MyProfitActivity, CoinConvertActivity::class.java), true) {
                getData()
            }
        }
    }

    /*
    * 获取每日收入和钻石信息
    * */
    internal fun getData() {
        iPost.rxGetMyMoneyInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<MyCoinBean>(this) {
                    override fun onSuccess(result: MyCoinBean) {
                        // Any value that is not "true" (case-insensitive), or any error while
                        // reading it, leaves the flag false.
                        isSetPassword = try {
                            result.encrypted.toBoolean()
                        } catch (e: Throwable) {
                            false
                        }
                        setData(result)
                    }
                })

        // These two bill requests run one after the other in this block, separately from the
        // money-info request above, so either part of the screen may update first.
        main {
            checkAndGet(iPost.getDiamondBills("", 0, 0, 0, 3)).apply {
                setProfitList(items)
            }

            checkAndGet(iPost.getDiamondBill()).apply {
                findViewById<TextView>(R.id.tvTodayIncome).setText(today.toString())
                findViewById<TextView>(R.id.tvWeekIncome).setText(week.toString())
                findViewById<TextView>(R.id.tvMonthIncome).setText(month.toString())
                findViewById<TextView>(R.id.tvLastMonthIncome).setText(last_month.toString())
            }
        }
    }

    /*
    * 每日收入列表回调
    * */
    fun setProfitList(result: List<GoldCoinInfoBean>) {
        // The empty placeholder is hidden whenever a list arrives, even an empty one.
        findViewById<TextView>(R.id.list_empty).visibility = View.GONE
        findViewById<RecyclerView>(R.id.list_content).apply {
            visibility = View.VISIBLE
            layoutManager = LinearLayoutManager(this@MyProfitActivity)
            // 每次刷新都会回调，分割线只添加一次
            if (itemDecorationCount == 0) {
                addItemDecoration(ItemDividerLinearLayout(Color.parseColor("#EFEFEF"), ScreenUtil.dip2px(this@MyProfitActivity, 1f)))
            }
            // A new adapter over a copy of the result is created on every refresh.
            adapter = MyCoinAdapter(this@MyProfitActivity, result.toMutableList(), 0, null)
        }
    }

    /*
    * findViewById后赋值控件信息
    * */

    private fun setData(coinBean: MyCoinBean) {
        findViewById<TextView>(R.id.profit_total).text = coinBean.diamond.toString()
        // The withdraw button is visible only when en_drawal is exactly 1.
        findViewById<TextView>(R.id.withdraw).show = coinBean.en_drawal == 1

        coinNum = coinBean.coin
        diamondNum = coinBean.diamond
        // With no incoming diamonds, the placeholder replaces the list and the expand row. If
        // diamond_in is positive but the details are null, the adapter is null and the list stays
        // visible but empty.
        if (coinBean.diamond_in > 0) {
            findViewById<TextView>(R.id.profit_empty).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rvDiamondList).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.profit_more_layout).visibility = View.VISIBLE


            findViewById<RecyclerView>(R.id.rvDiamondList).apply {
                layoutManager = LinearLayoutManager(this@MyProfitActivity)
                adapter = coinBean.diamond_in_details?.toMutableList()?.let {
                    DiamondDetailListAdapter(it, coinBean.diamond_in)
                }
            }
        } else {
            findViewById<TextView>(R.id.profit_empty).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rvDiamondList).visibility = View.GONE
            findViewById<LinearLayout>(R.id.profit_more_layout).visibility = View.GONE
        }

        // Stored only after a successful load. Until then the withdraw tap shows a loading toast
        // instead of opening the cash screen.
        this.coinBean = coinBean
    }

    override fun onClick(v: View) {

        when (v.id) {

            R.id.coin_details -> {
                startActivity(Intent(this, GetCoinDetailActivity::class.java)
                        .apply { putExtra("key_type", 0) })
            }

            R.id.profit_more_layout -> downUpMore()

            R.id.withdraw -> {
                // goTakeCash dereferences coinBean with !!, so this check must stay ahead of it.
                if (coinBean == null) {
                    IToast.show(this, getString(R.string.Common_LoadingData))
                    return
                }

                showBottomDialog()
            }
        }
    }

    /*
    * 显示和隐藏更多
    * */
    private fun downUpMore() {
        // Reads the toggle's selected state before flipping it at the end. Not selected means
        // collapsed to the fixed dp120 height, so a tap expands the list to WRAP_CONTENT, and a
        // second tap collapses it again.
        findViewById<RecyclerView>(R.id.rvDiamondList)
                .layoutParams
                .height = if (!findViewById<ImageView>(R.id.downUpIv).isSelected) {
            ViewGroup.LayoutParams.WRAP_CONTENT
        } else {
            R.dimen.dp120.toDimenInt()
        }

        // The label is chosen from the same pre-toggle state, so it names the action the next tap
        // will perform.
        if (findViewById<ImageView>(R.id.downUpIv).isSelected) {
            findViewById<TextView>(R.id.profit_more_tv).text = getString(R.string.Dynamic_Expand)
        } else {
            findViewById<TextView>(R.id.profit_more_tv).text = getString(R.string.Dynamic_Unexpand)
        }

        findViewById<ImageView>(R.id.downUpIv).isSelected = !findViewById<ImageView>(R.id.downUpIv).isSelected
    }

    private fun showBottomDialog() {
        goTakeCash()
    }

    private fun goTakeCash(){
        startActivity(Intent(this,CashActivity::class.java).apply {
            putExtra("diamonds",coinBean!!.diamond)
            putExtra("money",coinBean!!.money)
            putExtra("min_drawmoney",coinBean!!.min_drawmoney)
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result carrying this request code reopens the cash flow.
        if (resultCode == Activity.RESULT_OK && requestCode == CERTIFICATION_REQUEST_CODE) {//实名成功
            showBottomDialog()
        }
    }

}
