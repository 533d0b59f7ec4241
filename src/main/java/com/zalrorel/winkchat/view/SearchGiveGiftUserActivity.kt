/*
 * Lets the user search for another user by a typed word, pick the result, and send them the gift
 * whose id and name came in the launching intent. A text watcher keeps mWord current, and the
 * search button sends it to the server inside main, replacing dataList with the returned user. The
 * adapter binds dataList, toggles selectedIndex on taps, and enables the give button while a row
 * is selected. That button opens a confirmation dialog, and confirming buys the gift for
 * targetUser, posts CoinNumChangedEvent, shows a toast and closes the screen.
 */
package com.zalrorel.winkchat.view

import android.app.Dialog
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.event.CoinNumChangedEvent
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.lazyNONE
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toColorSpan
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.view.iwidget.HeaderView
import com.zalrorel.winkchat.view.iwidget.UserInfoView
import com.lt.ltviewsx.lt_recyclerview.BaseLtAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import com.lt.ltviewsx.lt_recyclerview.LtRecyclerViewManager
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import kotlinx.android.extensions.LayoutContainer

class SearchGiveGiftUserActivity : BaseActivity() {
    companion object {
        /**
         * Intent extra keys read by giftId and giftName; the code that starts this screen has to
         * put both.
         */
        @JvmStatic
        val SELECT_GIFT_ID = "select_gift_id"
        @JvmStatic
        val SELECT_GIFT_NAME = "select_gift_name"
    }

    /**
     * Set on every row tap, including a tap that clears the selection. The dialog and the purchase
     * read it with !!, so a row must have been tapped before the give button is used.
     */
    var targetUser: UserInfo? = null

    /**
     * Falls back to -1 when the intent has no such extra; it is sent unchanged as the first
     * argument of itemBuy.
     */
    val giftId by lazyNONE { intent.getIntExtra(SELECT_GIFT_ID, -1) }
    /**
     * May be null when the extra is absent; the dialog dereferences it with !!.
     */
    val giftName by lazyNONE { intent.getStringExtra(SELECT_GIFT_NAME) }

    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)

        // Wires the search box, the list adapter and both buttons, all of which share dataList,
        // selectedIndex and mWord.
        initView()
    }

    private fun initView(){
        //set title
        this.findViewById<TextView>(R.id.tvTitle).text = "Friends"
        this.findViewById<TextView>(R.id.tvTitle).typeface = Typeface.DEFAULT_BOLD

        //for input
        this.findViewById<EditText>(R.id.etSearchView).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Runs after every edit, so the search button always reads the latest text.
                mWord = s?.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        })

        //for search
        this.findViewById<TextView>(R.id.tvSearch).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                v ?:uploadNullPointerException()
                // A null or empty word sends no request; text made only of spaces still passes
                // this check.
                if (mWord.isNullOrEmpty()){
                    return
                }

                main {
                    // The request result is a single UserInfo, so the list holds at most one user
                    // after a search.
                    val request = iPost.searUser(mWord!!).checkAndGet()
                    // Each search replaces the earlier results and clears the selection.
                    dataList.clear()
                    selectedIndex = -1
                    dataList.add(request)

                    // Rebinding the rows also reruns refreshButtonStatus with the reset index,
                    // which turns the give button off.
                    findViewById<LTRecyclerView>(R.id.rvFriends).adapter?.notifyDataSetChanged()
                }
            }
        })

        //for list
        this.findViewById<LTRecyclerView>(R.id.rvFriends).adapter = object : BaseLtAdapterOneType<UserInfo>(dataList,R.layout.item_give_gift,LtRecyclerViewManager.defaultBottomRefreshView) {
            // Binds one row. This happens on every notifyDataSetChanged, so the check mark and
            // button state follow selectedIndex.
            override fun setData(viewContainer: ViewFind, b: UserInfo, position: Int, holder: BaseLtViewHolder) {
                viewContainer as LayoutContainer

                viewContainer.containerView.findViewById<HeaderView>(R.id.headView).setHeadUrl(b.photo?.small_url)
                viewContainer.containerView.findViewById<UserInfoView>(R.id.userInfo)
                        .setUserNameAndLevel(b.name,0L,0,b.viplvl,b.vip)
                viewContainer.containerView.findViewById<LinearLayout>(R.id.llGender).background =
                        ShapeAndSelectUtil.createShape(this@SearchGiveGiftUserActivity,if (b.gender == 1) {"#FF3BB0F7-6"} else {"#FFFF54A8-6"})
                viewContainer.containerView.findViewById<ImageView>(R.id.ivGender).setImageResource(if (b.gender == 1) R.mipmap.img_choman else R.mipmap.img_chowoman)
                viewContainer.containerView.findViewById<TextView>(R.id.tvGender).text = "${b.age}"
                viewContainer.containerView.findViewById<TextView>(R.id.tvUserId).text = "ID:${b.id}"
                // Only the row whose position equals selectedIndex shows as selected; -1 matches
                // no row.
                viewContainer.containerView.findViewById<ImageView>(R.id.select).isSelected = selectedIndex == position

                setViewClick(holder) {
                    // Tapping the selected row clears the selection; tapping another row moves
                    // it there. targetUser takes the tapped user.
                    selectedIndex = if (selectedIndex == it) -1 else it
                    targetUser = b
                    // Rebinds all rows, so the old check mark clears and the new one appears.
                    notifyDataSetChanged()
                }

                // Every bound row calls this with the same index. For example, selectedIndex 0
                // enables the button and -1 disables it. When the list is empty no row is bound,
                // so the button keeps its earlier state.
                refreshButtonStatus(selectedIndex)
            }
        }.apply { setRefresh(false) }

        //for give gift
        var pop : Dialog? = null
        this.findViewById<TextView>(R.id.tvGiveGift).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                v ?:uploadNullPointerException()

                pop = DialogUtil.showCenterDialog(this@SearchGiveGiftUserActivity,R.layout.dialog_send_gift_layout,object : InitView {
                    override fun initView(view: View) {
                        // Only swaps the drawable; the checked state is read again at confirm time
                        // and passed as the third argument of itemBuy.
                        view.findViewById<CheckBox>(R.id.checkView).setOnCheckedChangeListener { button, isChecked ->
                            button.setButtonDrawable(if (isChecked) R.mipmap.icon_select_s else R.mipmap.icon_select1)
                        }

                        val message = getString(R.string.tc_qrzs,giftName,targetUser!!.name)
                        // Finds the first occurrence of each name in the formatted message. With
                        // the message "Send Rose to Ann" and the gift name "Rose", the start is 5
                        // and the range is 5..9.
                        val giftNameStart = message.indexOf(giftName!!)
                        val userNameStart = message.indexOf(targetUser!!.name)

                        view.findViewById<TextView>(R.id.tvContent).text = message.toColorSpan(IntRange(giftNameStart,giftNameStart+giftName!!.length), Color.parseColor("#FFFDC732")).toColorSpan(IntRange(userNameStart,userNameStart+targetUser!!.name.length)
                                , Color.parseColor("#FFFDC732"))
                        view.findViewById<TextView>(R.id.tvCancel).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                            override fun onPreventClick(v: View?) {
                                v ?:uploadNullPointerException()
                                pop?.dismiss()
                            }
                        })
                        view.findViewById<TextView>(R.id.tvConfirm).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                            override fun onPreventClick(v: View?) {
                                v ?:uploadNullPointerException()
                                // The event, toast, dismissal and finish come after
                                // itemBuy(...).checkAndGet() in the same block, so they run only
                                // once that call has returned.
                                main(run = {
                                    iPost.itemBuy(giftId, targetUser!!.id, view.findViewById<CheckBox>(R.id.checkView).isChecked).checkAndGet()
                                    RxBus2.getInstance().post(CoinNumChangedEvent())
                                    R.string.ts_zscg.toText().showToast()
                                    pop?.dismiss()
                                    finish()
                                })
                            }
                        })
                    }
                })
            }
        })

    }

    private fun refreshButtonStatus(selectIndex: Int){
        // Enabled for any index of 0 or more; -1 means no row is selected.
        this.findViewById<TextView>(R.id.tvGiveGift).isEnabled = selectIndex > -1
    }

    override fun getLayoutId(): Int = R.layout.activity_give_gift_user
    /**
     * Backs the adapter. The search handler clears it and refills it in place, so the adapter
     * keeps the same list instance.
     */
    val dataList: MutableList<UserInfo> = mutableListOf()
    var selectedIndex: Int = -1
    /**
     * Starts empty, so pressing search before typing sends nothing.
     */
    var mWord: String? = ""

}
