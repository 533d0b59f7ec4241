/*
 * Drives the wallet's coin-purchase screen: it shows the balance, lists coin products, and lets
 * the user pay a custom amount. initView sets up the custom-amount field first. Typed amounts
 * preview as coins, and pressing Go checks the amount and starts PayUtil.selectPay. It then fills
 * the product list, from the billing client's LiveData on the google channels and from Config
 * through showCoinList on the others. Coroutines started with main refresh the balance and fetch a
 * pay pack. The pack is kept in packageBean and shared with the adapter, and RxBus events later
 * clear that pack or update the balance text.
 */
package com.zalrorel.winkchat.view.user

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.ChargeSuccessEvent
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.CoinBean
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.PayPackageBean
import com.zalrorel.winkchat.model.beans.getConfigFromNet
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.KeyBoardUtil
import com.zalrorel.winkchat.utils.LogUtil
import com.zalrorel.winkchat.utils.PayUtil
import com.zalrorel.winkchat.utils.UpdateUtil
import com.zalrorel.winkchat.utils.YxUtil
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.addOnKeyBoardShowListener
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.minus
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.enter
import com.zalrorel.winkchat.utils.extend.getBaseActivity
import com.zalrorel.winkchat.utils.extend.hide
import com.zalrorel.winkchat.utils.extend.loadUrlInFragment
import com.zalrorel.winkchat.utils.extend.setBackgroundEx
import com.zalrorel.winkchat.utils.extend.setOrientationAdapter
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.show
import com.zalrorel.winkchat.utils.extend.showSvga
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.audio.room.PPackDialogUtil
import com.zalrorel.winkchat.view.fragment.NewBaseFragment
import com.zalrorel.winkchat.view.user.MyWalletActivity.BuyCoinAdapter
import com.opensource.svgaplayer.SVGAImageView
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class BuyCoinF : NewBaseFragment() {

    @SuppressLint("SetTextI18n")
    override fun initView(rootView: View) {
        // The cast throws if the host is not MyWalletActivity. act supplies mId for payments, and
        // its svgaIv view plays the success animation.
        val act = rootView.getBaseActivity() as MyWalletActivity
        // Shows the cached balance first; the CoinBean subscription and the payment callback below
        // overwrite this text later.
        requireView().findViewById<TextView>(R.id.tvCoin).text = UserManager.getInstance().userInfo?.coin
        requireView().findViewById<TextView>(R.id.tvChargeRule).text = "${getString(R.string.Charge_Rule0)}\n${getString(R.string.Charge_Rule1)}\n${getString(R.string.Charge_Rule2)}\n${getString(R.string.Charge_Rule3)}\n${getString(R.string.Charge_Rule4)}"

        // This is the same unfocused style that etFocusChange restores when the keyboard hides.
        requireView().findViewById<LinearLayout>(R.id.llOtherMoney).setBackgroundEx("#F7F7F7-4")
        // Clicks within 500 ms of each other are dropped, so repeated taps open the keyboard only
        // once.
        requireView().findViewById<LinearLayout>(R.id.llOtherMoney).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                // A null view is only reported; the keyboard is still shown.
                if (v == null) uploadNullPointerException()
                KeyBoardUtil.showKeyboard(requireView().findViewById<EditText>(R.id.etOtherMoney))
            }
        })
        requireView().findViewById<EditText>(R.id.etOtherMoney).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Previews coins at 100 per unit of money. For example, "25" shows 2500, while
                // empty or non-numeric text becomes 0 and clears the preview.
                val money = (s?.toString()?.toIntOrNull() ?: 0) * 100
                requireView().findViewById<TextView>(R.id.tvOtherCoin).text = if (money == 0) "" else "$money"
            }
        })
        // Custom amount: pay once the entered money is at least 30
        requireView().findViewById<EditText>(R.id.etOtherMoney).enter(EditorInfo.IME_ACTION_GO, enterListener = {
            val money = it.toIntOrNull() ?: 0
            this@BuyCoinF.run {
                // Unparsable input and values of 0 or less get a toast, and 1 to 29 get a dialog.
                // Only 30 or more reaches payment, so 45 sends amount string "4500" and a product
                // id ending in 45.
                if (money <= 0) {
                    getString(R.string.Wallet_InputCorrectNumMoney).showToast()
                    return@enter
                } else if (money < 30) {
                    DialogUtil.showActionDialog(act, getString(R.string.Wallet_CustomMoneyNumNotLessThan30), getString(R.string.Common_SureTitle))
                    return@enter
                }
            }
            KeyBoardUtil.HideKeyboard(requireView().findViewById<EditText>(R.id.etOtherMoney))
            actionEvent(act,
                "click_gold_pay",
                "\u5bf9\u8c61\u6240\u5728\u9875\u9762" - "\u6211\u7684\u94b1\u5305"
            )
            PayUtil.selectPay(act, "cn.winkchat.custompay$money", "$money" + "00", "$money", true, act.mId) {
                // Runs after a successful custom payment. It notifies other listeners, fetches the
                // balance from the server, and plays the animation.
                RxBus2.getInstance().post(ChargeSuccessEvent())
                main {
                    val coin = iPost.getCoin().checkAndGet()
                    requireView().findViewById<TextView>(R.id.tvCoin).text = coin
                    // An empty server value is still displayed, but the cached user coin is kept.
                    if (coin.isNotEmpty()) {
                        UserManager.getInstance().userInfo?.coin = coin
                    }
                }
                act.findViewById<SVGAImageView>(R.id.svgaIv)?.showSvga("chongzhi2")
            }
        })
        // Only these two channels buy through the billing client's product details; every other
        // channel builds its list from Config.
        if (UpdateUtil.getChannel() == "google" || UpdateUtil.getChannel() == "google_pro") {
            // skuList is handed to the adapter by reference, so the observer refills this same
            // list and then notifies the adapter.
            val skuList = ArrayList<Config.result.AndroidProductsBean>()
            val buyCoinAdapter = BuyCoinAdapter(skuList, act, act.mId) {
                act.findViewById<SVGAImageView>(R.id.svgaIv)?.showSvga("chongzhi2")
            }
            // The observer is bound to the activity's lifecycle and rebuilds the list on each
            // emission. onEach resets isSelect on every product before filtering, so any selection
            // is cleared on each update.
            SampleApplicationLike.get().billingClientLifecycle.skusWithSkuDetails.observe(act, { products ->
                LogUtil.e("wallet", "-------------livedata changed")
                skuList.clear()
                skuList.addAll(products.onEach {
                    it.isSelect = false
                }.filter { it.type == "coin" })
                buyCoinAdapter.notifyDataSetChanged()
            })
            // The adapter takes whatever pack is held now. This adapter stays local and is not
            // stored in the adapter field.
            buyCoinAdapter.packageBean = packageBean
            findViewById<RecyclerView>(com.cuechat.voice.group.R.id.rv).setOrientationAdapter(buyCoinAdapter, 3)
        } else {
            // Without a cached config, the config is fetched inside main before showCoinList reads
            // it.
            if (Config.getConfig() == null) {
                main {
                    getConfigFromNet()
                    showCoinList()
                }
            } else {
                showCoinList()
            }
        }

        main {
            // Updates only the cached user's coin and couponNum; tvCoin is not changed here.
            val myMoneyInfo = iPost.getMyMoneyInfo().checkAndGet()
            UserManager.getInstance().userInfo?.coin = "${myMoneyInfo.coin}"
            UserManager.getInstance().userInfo?.couponNum = myMoneyInfo.bonus_num
        }

        main {
            // The banner is set up only when the response says a pack exists and carries one.
            iPost.account_minePayPack().checkAndGet()?.let {
                val pavBean = it
                if (!pavBean.exist) return@let
                val e = pavBean.pack ?: return@let
                // Stores the pack, hands it to the current adapter, and shows the ad banner with
                // its image.
                packageBean = e
                adapter?.packageBean = packageBean
                adapter?.notifyDataSetChanged()
                requireView().findViewById<FrameLayout>(R.id.flAd).show()
                requireView().findViewById<ImageView>(R.id.ivAd).loadUrlInFragment(e.ad_img?.big_url, this@BuyCoinF, isYuan = "8,8,8,8")
                requireView().findViewById<FrameLayout>(R.id.flAd).let { flAd ->
                    flAd.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                        override fun onPreventClick(v: View?) {
                            if (v == null) uploadNullPointerException()
                            // Falls back to flAd for the activity lookup when the click view is
                            // null.
                            PPackDialogUtil.showPPDialog((v ?: flAd).getBaseActivity(), e)
                        }
                    })
                }
            }
        }
        // Any event of this type hides the banner and drops the pack from both the fragment and
        // the adapter.
        RxBus2.getInstance().toObservable(PPackDialogUtil::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {
                    // The subscription is passed to the fragment's add.
                    add(d)
                }

                override fun onNext(t: Any) {
                    try {
                        requireView().findViewById<FrameLayout>(R.id.flAd).hide()
                        packageBean = null
                        adapter?.packageBean = null
                        adapter?.notifyDataSetChanged()
                    } catch (e: Throwable) {
                        // Failures are forwarded to onError, which only reports them to Bugly.
                        onError(e)
                    }
                }

                override fun onError(e: Throwable) {
                    CrashReport.postCatchedException(e)
                }

                override fun onComplete() {}
            })
        RxBus2.getInstance()
            .toObservable(CoinBean::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {
                    add(d)
                }

                override fun onNext(t: Any) {
                    try {
                        // Uses view? instead of requireView, so an event that arrives without a
                        // view does nothing instead of throwing.
                        val coinBean = t as CoinBean
                        view?.findViewById<TextView>(R.id.tvCoin)?.text = "${coinBean.coin}"
                    } catch (e: Throwable) {
                        onError(e)
                    }
                }

                override fun onError(e: Throwable) {
                    CrashReport.postCatchedException(e)
                }

                override fun onComplete() {}
            })
        // Keyboard visibility, not EditText focus, drives the custom-amount UI; the height
        // argument is unused.
        addOnKeyBoardShowListener(act) { isShow: Boolean, keyboardHeightOrBottomBarHeight: Int ->
            etFocusChange(isShow)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.f_buy_coin
    }

    override fun initData() {
    }

    /**
     * Shows or hides the custom-amount preview widgets and switches the background and hint. The
     * entered text is cleared on every show and on every hide.
     */
    private fun etFocusChange(hasFocus: Boolean) {
        requireView().findViewById<TextView>(R.id.tvOtherMoney).setShow(hasFocus)
        requireView().findViewById<ImageView>(R.id.ivOtherMoney).setShow(hasFocus)
        requireView().findViewById<ImageView>(R.id.ivOtherCoin).setShow(hasFocus)
        requireView().findViewById<TextView>(R.id.tvOtherCoin).setShow(hasFocus)
        requireView().findViewById<EditText>(R.id.etOtherMoney).setText("")
        requireView().findViewById<LinearLayout>(R.id.llOtherMoney).setBackgroundEx(if (!hasFocus) "#F7F7F7-4" else "3-#FCBE27-1.5-4-#F7F7F7")
        requireView().findViewById<EditText>(R.id.etOtherMoney).hint =
            if (hasFocus) getString(R.string.Wallet_InputIntegerNumMoneyAtLeast30) else getString(
                R.string.Wallet_InputOtherMoney
            )

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Set by the pay-pack fetch, cleared by the PPackDialogUtil event, and copied into each
     * adapter that showCoinList builds.
     */
    var packageBean: PayPackageBean.Pack? = null
    /**
     * Only showCoinList assigns this field; the google-channel adapter is kept in a local variable
     * instead.
     */
    var adapter: BuyCoinAdapter? = null

    override fun monResume() {
        super.monResume()
        // When YxUtil marks the config as updated, the config is fetched again and the list
        // rebuilt, and the flag is then cleared.
        if (YxUtil.getInstance().isConfigUpdate) {
            main {
                getConfigFromNet()
                showCoinList()
            }
            YxUtil.getInstance().isConfigUpdate = false
        }
    }

    /**
     * Returns without changes if the host is not MyWalletActivity or the config has no
     * android_products. Otherwise it builds the adapter from the coin-type products plus the
     * config's promotions and the current pack. The adapter's purchase callback plays the
     * animation and refreshes the cached coin and couponNum.
     */
    fun showCoinList() {
        val act = activity as? MyWalletActivity ?: return
        adapter = BuyCoinAdapter(Config.getConfig()?.result?.android_products?.filter { it.type == "coin" }?.toMutableList()
            ?: return, act, act.mId) {
            act.findViewById<SVGAImageView>(R.id.svgaIv)?.showSvga("chongzhi2")
            main {
                val myMoneyInfo = iPost.getMyMoneyInfo().checkAndGet()
                UserManager.getInstance().userInfo?.coin = "${myMoneyInfo.coin}"
                UserManager.getInstance().userInfo?.couponNum = myMoneyInfo.bonus_num
            }
        }.apply { promotions = Config.getConfig()?.result?.promotions
            packageBean = this@BuyCoinF.packageBean
        }
        // Replaces the RecyclerView's adapter with the new one, so each rebuild discards the
        // previous list state.
        adapter?.let { findViewById<RecyclerView>(com.cuechat.voice.group.R.id.rv).setOrientationAdapter(it, 3) }
    }

}
