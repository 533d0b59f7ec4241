/*
 * Shows the account-deletion warning and keeps the confirm button behind a ten-second countdown
 * driven by Handler messages that re-queue themselves. On confirm it fetches the account's bound
 * phone number and passes it to LogOutCheckCodeActivity under the "phone" extra. With no bound
 * phone it shows an error toast and stays on this screen. The countdown starts only after the
 * label is set, and onDestroy cancels it.
 */
package com.zalrorel.winkchat.view.settings

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.format
import com.zalrorel.winkchat.utils.extend.isEmpty
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import kotlinx.android.synthetic.main.activity_log_out.*

class LogOutActivity : BaseActivity() {
    // Seconds left on the countdown. Each tick lowers it by one, so from 10 the label reads 9s, 8s
    // and so on, and the tenth tick, one per second, reaches 0 and drops the suffix.
    var time = 10;

    // Counts down once per second, then enables the confirm button
    val handler: Handler by lazy {
        Handler(Handler.Callback {
            time--;
            // This branch queues no further message, so reaching zero ends the loop.
            if (time <= 0) {
                tvNext.text = toText(R.string.LogOff_Title)
                tvNext.isEnabled = true
            } else {
                tvNext.text = "${toText(R.string.LogOff_Title)}(${time}s)"
                handler.sendEmptyMessageDelayed(0, 1000)
            }
            true
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_log_out
    }

    override fun onDestroy() {
        // Clears any pending tick so the loop cannot touch views after the activity is gone.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        tvTitle.text = getString(R.string.LogOff_Title)
        tvContent.text = "${toText(R.string.LogOff_Tip1)}\n\n" +
                "${toText(R.string.LogOff_Tip2)}\n\n" +
                "${toText(R.string.LogOff_Tip3)}\n\n" +
                "${toText(R.string.LogOff_Tip4)}\n\n" +
                "${getString(R.string.LogOff_Tip5, toText(R.string.Diamond_Title), toText(R.string.Diamond_Title))}\n\n" +
                format(R.string.LogOff_Tip6, toText(R.string.Diamond_Title)) + "\n";
        tvNext.text = "${toText(R.string.LogOff_Title)}(${time}s)"
        tvNext.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                this@LogOutActivity.showLoading()
                this@LogOutActivity.main {
                    // The finally block hides the loading indicator whether the request succeeds
                    // or throws. An exception still leaves this block, so the toast and navigation
                    // below are skipped.
                    val phone: String? = try {
                        getIPost().getAllBind()
                            .checkAndGet().getphone()
                    } finally {
                        dismissLoading()
                    }

                    if (phone.isEmpty()) {
                        showToast(R.string.Error_PhoneUnBind)
                        return@main;
                    }

                    this@LogOutActivity.startActivity(
                        Intent(
                            this@LogOutActivity,
                            LogOutCheckCodeActivity::class.java
                        ).apply {
                            putExtra("phone", phone);
                        })

                }
            }
        })
        // Queues the first tick one second out, so the full 10s label set above stays for a whole
        // second before it changes.
        handler.sendEmptyMessageDelayed(0, 1000)
    }
}
