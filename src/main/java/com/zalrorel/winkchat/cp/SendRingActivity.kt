/*
 * Shows a CP ring proposal screen in one of two modes chosen from intent extras: receiving, with
 * the proposal message and accept/reject buttons, or sending, with a give-ring button. Every
 * resume reloads the user's ring list into rings, and the send button reads that list to choose
 * between the no-ring dialog and the ring picker. A BuyRingEvent arriving on the bus opens the
 * gift-selection screen for the bought goods id. Accept and reject post userId and proposal_id,
 * and close the screen when the server answers true.
 */
package com.zalrorel.winkchat.cp

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.bag.BuyRingEvent
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.SelectGiveGiftActivity
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class SendRingActivity : BaseActivity() {

    var data: CPStatesBean? = null
    var rings: List<PropListBean>? = null
    /**
     * Chooses both the send-mode title and, in the no-ring flow, whether a ring goes to the gift
     * screen or into a message dialog.
     */
    var isSelf: Boolean = false
    var isReceive: Boolean = false
    var userId = ""
    /**
     * Shown as the title only in receive mode.
     */
    var msg = ""
    /**
     * Defaults to 0 when the extra is absent; it is sent with both accept and reject.
     */
    var proposal_id = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_send_ring
    }

    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        isSelf = intent.getBooleanExtra("isSelf", false)
        isReceive = intent.getBooleanExtra("isReceive", false)
        val isHandled = intent.getBooleanExtra("isHandle", false)
        userId = intent.getStringExtra("userId") ?: ""
        proposal_id = intent.getIntExtra("proposalId", 0)
        msg = intent.getStringExtra("msg") ?: ""

        // The two negations cancel, so finish() is called only when userId is empty or was missing
        // from the intent.
        if (!TextUtils.isEmpty(userId).not()) finish()

        findViewById<ImageView>(R.id.iv_back)
                .setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                    override fun onPreventClick(v: View?) {
                        // uploadNullPointerException is reached only when the clicked view is
                        // null.
                        v ?: uploadNullPointerException()

                        finish()
                    }
                })

        // In receive mode the send button is hidden and the accept/reject row stays visible unless
        // the proposal is the user's own or already handled; send mode always hides that row.
        if (isReceive) {
            findViewById<TextView>(R.id.tv_send).visibility = View.GONE
            findViewById<TextView>(R.id.tv_title).text = msg
            // No accept/reject for one's own proposal or one that was already handled
            if (UserManager.getInstance().isMe(userId) || isHandled) {
                findViewById<LinearLayout>(R.id.ll_accept_reject).visibility = View.GONE
            }
            findViewById<TextView>(R.id.tv_1).text=getString(R.string.CP_AcceptTip)
        } else {
            findViewById<LinearLayout>(R.id.ll_accept_reject).visibility = View.GONE
            findViewById<TextView>(R.id.tv_send).text = getString(R.string.CP_GiveRing)
            findViewById<TextView>(R.id.tv_1).text = getString(R.string.CP_SpaceDesc)
            findViewById<TextView>(R.id.tv_title).text =
                if (isSelf) getString(R.string.CP_ProfessMe) else getString(R.string.CP_ProfessOther)
        }

        findViewById<TextView>(R.id.tv_send).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                v ?: uploadNullPointerException()

                // rings stays null until the first loadRings succeeds, so a tap before that opens
                // the no-ring dialog.
                if (rings.isNullOrEmpty()) showNoRingDialog() else showSelectRingDialog(isSelf)
            }
        })

        RxBus2.getInstance()
                .toObservable(BuyRingEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {
                        // The subscription is passed to add() from BaseActivity rather than kept
                        // here.
                        add(d)
                    }

                    override fun onNext(t: Any) {
                        try {
                            // A failed cast is caught below and routed to onError, so one bad
                            // event is reported to Bugly instead of reaching the stream's own
                            // error path.
                            val data = t as BuyRingEvent
                            showGiveGiftDialog(data.goods_id)
                        } catch (e: Throwable) {
                            onError(e)
                        }
                    }

                    override fun onError(e: Throwable) {
                        CrashReport.postCatchedException(e)
                    }

                    override fun onComplete() {

                    }
                })

        findViewById<TextView>(R.id.tv_reject).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                v ?: uploadNullPointerException()
                reject()
            }
        })
        findViewById<TextView>(R.id.tv_accept).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                v ?: uploadNullPointerException()
                accept()
            }
        })
    }

    override fun monResume() {
        super.monResume()
        loadRings()
    }

    fun showGiveGiftDialog(ringId: Int) {
        // The ring id travels to SelectGiveGiftActivity under its SELECT_GIFT_ID key.
        Intent(getActivity(), SelectGiveGiftActivity::class.java)
                .apply { putExtra(SelectGiveGiftActivity.SELECT_GIFT_ID, ringId) }
                .run { getActivity().startActivity(this) }
    }

    fun showSelectRingDialog(isSelf: Boolean) {
        // The !! relies on the caller: the send button calls this only after checking that rings
        // is neither null nor empty.
        SelectRingDialog(this, rings!!, userId, isSelf) {

        }.show()
    }

    fun showNoRingDialog() {
        // The callback gets the chosen ring id; for isSelf it goes to the gift screen, otherwise
        // into a SendRingMessageDialog addressed to userId.
        NoRingDialog(this) { ringId ->
            if (isSelf) {
                showGiveGiftDialog(ringId)
            } else {
                SendRingMessageDialog(this,userId,ringId).show()
            }
        }.show()
    }

    @SuppressLint("CheckResult")
    private fun loadRings() {
        // Runs on every resume, so returning from the gift or purchase screens refreshes the ring
        // list.
        showLoading(this)
        getIPost().run {
            getPropList(1)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : NetResult<List<PropListBean>>(this@SendRingActivity) {
                        override fun onSuccess(result: List<PropListBean>) {
                            // filterNotNull drops any null entries the parsed response may carry,
                            // leaving only real rings for the dialogs.
                            rings = result.filterNotNull()
                        }

                        override fun onComplete() {
                            super.onComplete()
                            // The loading indicator is dismissed here, after NetResult's own
                            // completion handling.
                            dismissLoading()
                        }
                    })
        }
    }

    fun accept() {
        // Disabling the button before the request blocks a second accept while one is in flight;
        // onComplete enables it again.
        findViewById<TextView>(R.id.tv_accept).isEnabled=false
        getIPost().acceptCp(userId, proposal_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<Boolean>(this@SendRingActivity) {
                    override fun onSuccess(result: Boolean) {
                      // A true result confirms and closes the screen; false keeps it open with a
                      // retry message, so the user can press again.
                      if(result){
                          showToast(R.string.CP_AcceptSuccess)
                          finish()
                      }else{
                          showToast(R.string.CP_AcceptFailedTryAgain)
                      }
                    }

                    override fun onComplete() {
                        super.onComplete()
                        findViewById<TextView>(R.id.tv_accept).isEnabled=true
                    }
                })
    }

    fun reject() {
        // Mirrors accept(): the reject button stays disabled until this request completes.
        findViewById<TextView>(R.id.tv_reject).isEnabled=false
        getIPost().rejectCp(userId, proposal_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<Boolean>(this@SendRingActivity) {
                    override fun onSuccess(result: Boolean) {
                        // As with accept, the screen closes only when the server returns true.
                        if(result){
                            showToast(R.string.CP_RefuseSuccess)
                            finish()
                        }else{
                            showToast(R.string.CP_RefuseFailedTryAgain)
                        }
                    }
                    override fun onComplete() {
                        super.onComplete()
                        findViewById<TextView>(R.id.tv_reject).isEnabled=true
                    }
                })
    }
}
