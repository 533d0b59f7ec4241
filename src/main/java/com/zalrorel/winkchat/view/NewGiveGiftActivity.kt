/*
 * Lets the user choose a recipient from three tabbed lists and give them the gift whose id and
 * name arrive as intent extras. initFragment builds one selection fragment per tab, and each
 * fragment's callback stores the chosen index and user, then enables the give button. Tapping give
 * opens a confirmation dialog that highlights the gift name and nickname. Confirming sends the
 * purchase, broadcasts a coin change event and closes the screen, while the search button hands
 * the same gift extras to a search screen and finishes this one.
 */
package com.zalrorel.winkchat.view

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.event.CoinNumChangedEvent
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.model.beans.Follow2Bean
import com.zalrorel.winkchat.model.beans.GiveVipItem
import com.zalrorel.winkchat.model.http.IPost
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.extend.click
import com.zalrorel.winkchat.utils.extend.lazyNONE
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toColorSpan
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.fragment.SelectGiveVipFragment

class NewGiveGiftActivity : BaseSelectGiveActivity() {
    /**
     * Intent extra keys that callers use to pass the gift id and name into this screen.
     */
    companion object {
        @JvmStatic
        val SELECT_GIFT_ID = "select_gift_id"
        @JvmStatic
        val SELECT_GIFT_NAME = "select_gift_name"
    }

    /**
     * Read lazily from the intent on first use; a missing id becomes -1, which the give button's
     * check treats as no gift.
     */
    val giftId by lazyNONE { intent.getIntExtra(SELECT_GIFT_ID, -1) }
    val giftName by lazyNONE { intent.getStringExtra(SELECT_GIFT_NAME) }

    /**
     * -1 means no recipient is selected yet; it is only changed by the fragment callbacks.
     */
    var indexSelected = -1
    val dataList: MutableList<Follow2Bean> = mutableListOf()
    /**
     * Set together with indexSelected by the fragment callback, and read with !! inside the dialog
     * after the give handler has checked it is non-null.
     */
    var targetUser: GiveVipItem? = null
    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)

        initView()
    }

    override fun initView() {
        super.initView()

        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.sc_py)

        /**
         * 搜索用户
         */
        findViewById<TextView>(R.id.tvSearch).click {
            // Forwards the same gift extras so the search screen can finish the gift, then closes
            // this screen instead of keeping it on the back stack.
            startActivity(Intent(this@NewGiveGiftActivity, SearchGiveGiftUserActivity::class.java).apply {
                putExtra(SearchGiveGiftUserActivity.SELECT_GIFT_ID, giftId)
                putExtra(SearchGiveGiftUserActivity.SELECT_GIFT_NAME, giftName)
            })
            finish()
        }

        /**
         * 赠送
         */
        var dialog: Dialog? = null
        // The dialog variable is declared outside the click handler so the dialog's own cancel and
        // confirm handlers can reach the instance returned by showCenterDialog.
        findViewById<TextView>(R.id.tvGiveGift).click {
            // Nothing happens unless a recipient is selected and the gift id is positive, so a
            // missing extra (-1) blocks giving.
            if (targetUser != null && giftId > 0) {
                dialog = DialogUtil.showCenterDialog(this@NewGiveGiftActivity, R.layout.dialog_send_gift_layout, object : InitView {
                    override fun initView(view: View) {
                        view.findViewById<CheckBox>(R.id.checkView).apply {
                            // Swaps the checkbox drawable to match its state; the checked value is
                            // read again on confirm and sent with the purchase.
                            setOnCheckedChangeListener { buttonView, isChecked ->
                                buttonView.setButtonDrawable(
                                    if (isChecked) {
                                        R.mipmap.icon_select_s
                                    } else {
                                        R.mipmap.icon_select1
                                    }
                                )
                            }
                        }

                        val content = getString(R.string.tc_qrzs, giftName, targetUser!!.nick)
                        /**
                         * 高亮礼物名字和用户昵称
                         */
                        val giftNameIndex = content.indexOf(giftName!!)
                        val userNickIndex = content.indexOf(targetUser!!.nick)

                        // Each range starts at the found index and ends at index plus length, so a
                        // name found at 5 with length 4 gives 5..9.
                        view.findViewById<TextView>(R.id.tvContent).text = content
                            .toColorSpan((giftNameIndex..(giftNameIndex + giftName!!.length)), Color.parseColor("#FFFDC732"))
                            .toColorSpan((userNickIndex..(userNickIndex + targetUser!!.nick.length)), Color.parseColor("#FFFDC732"))

                        view.findViewById<TextView>(R.id.tvCancel).click { dialog?.dismiss() }
                        view.findViewById<TextView>(R.id.tvConfirm).click {
                            // The purchase, event, toast, dismiss and finish run in order inside
                            // this block, so the coin event is posted only after checkAndGet
                            // returns.
                            main(this@NewGiveGiftActivity) {
                                IPost.itemBuy(
                                    giftId,
                                    targetUser!!.id,
                                    view.findViewById<CheckBox>(R.id.checkView).isChecked
                                ).checkAndGet()
                                // Notifies RxBus2 subscribers of CoinNumChangedEvent that a
                                // purchase has been made.
                                RxBus2.getInstance().post(CoinNumChangedEvent())
                                showToast(R.string.ts_zscg.toText())
                                dialog?.dismiss()
                                finish()
                            }
                        }
                    }
                })
            }
        }
    }

    override fun initFragment() {
        titles = arrayListOf(getString(R.string.IM_Attention), getString(R.string.IM_Fans), getString(R.string.Common_RecentChat))
        for (i in 1..3) {
            // The loop uses i % 3, so the three tabs get types 1, 2 and 0, in the same order as
            // the titles above.
            getFragments().add(SelectGiveVipFragment.newInstance(type = i % 3) { index, user ->
                indexSelected = index
                targetUser = user
                changeGiveBtStatus()
            })
        }
    }

    private fun changeGiveBtStatus() {
        // The button is enabled only after some fragment has reported a selection with an index of
        // 0 or more.
        findViewById<TextView>(R.id.tvGiveGift).isEnabled = indexSelected > -1
    }

    override fun getLayoutId(): Int {
        return R. layout.activity_new_give_gift
    }

    /**
     * Both overrides return false, switching off the base class's portrait and default theme
     * handling for this screen.
     */
    override fun useSetScreenPortrait(): Boolean{
        return false
    }

    override fun isUseDefaultTheme(): Boolean {
        return false
    }
}
