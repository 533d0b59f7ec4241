/*
 * One screen sends one of two requests, chosen by the reason extra. With no reason (-1), the text
 * and the contact go to the feedback call. With a reason, the account, scene and scene id extras
 * from ReportActivity go to the report call together with the text. Both paths show a loader, wait
 * for the server, toast the same success text and close.
 */
package com.zalrorel.winkchat.view.user

import android.os.Bundle
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.report.ReportActivity
import kotlinx.android.synthetic.main.a_user_feedback.*

/**
 * Feedback to the app's team: a description and a contact. Opened from ReportActivity with a
 * reason (ReportActivity.reason_key) it sends that report with the description instead.
 */
class UserFeedbackActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.a_user_feedback

    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        ivBack.setOnClickListener { finish() }
        // -1 is the default when no reason was passed, and it marks plain feedback everywhere
        // below.
        val reasonId = intent.getIntExtra(ReportActivity.reason_key, -1)
        // A report needs no contact: the reported account is known.
        llContact.visibility = if (reasonId == -1) android.view.View.VISIBLE else android.view.View.GONE
        tvSubmit.setOnClickListener {
            val description = etDescription.text.toString().trim()
            // An empty or whitespace-only description sends nothing and shows no message.
            if (description.isEmpty()) return@setOnClickListener
            main {
                showLoading()
                if (reasonId == -1) {
                    iPost.feedback(description, etContact.text.toString().trim(), "").checkAndGet()
                } else {
                    iPost.rxReport(
                        intent.getStringExtra(ReportActivity.account_key) ?: "",
                        reasonId,
                        intent.getStringExtra(ReportActivity.scene_key) ?: "",
                        intent.getLongExtra(ReportActivity.scene_id_key, 0),
                        description,
                        ""
                    ).checkAndGet()
                }
                // Runs only after the chosen request has come back through checkAndGet. Plain
                // feedback shows the same report-success text.
                R.string.Dynamic_ReportSucces.showToast()
                finish()
            }
        }
    }
}
