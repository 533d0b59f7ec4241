/*
 * Edits a team announcement. The screen is filled from intent extras and shows a live byte-length
 * count against 200. Save sends the new text only if it differs from the original extra; a
 * successful request returns RESULT_OK with the new text, the current user's small avatar URL and
 * the current time, then closes. Backing out with changed text asks for confirmation first. Both
 * the save and back paths compare against the same lazily read original announcement.
 */
package com.zalrorel.winkchat.chatgroup

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.bumptech.glide.Glide
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.utils.DateUtils
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.getByteLength
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.view.WhiteBaseActivity
import com.zalrorel.winkchat.view.dialog.ConfirmDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_family_announcement_update.*

class FamilyAnnouncementUpdateActivity : WhiteBaseActivity() {
    // Intent keys for this screen. ANNOUNCEMENT, AVATAR_URL and TIME are read as input and also
    // written into the result intent.
    companion object{
        const val TEAM_ID = "team_id"
        const val ANNOUNCEMENT = "show_announcement"
        const val NAME = "show_name"
        const val AVATAR_URL = "avatar_url"
        const val TIME = "show_time"
    }

    override fun getLayoutId() = R.layout.activity_family_announcement_update

    // Original text, read once. A missing extra becomes the empty string, so the save and back
    // checks never compare against null.
    private val announcement by lazy { intent.getStringExtra(ANNOUNCEMENT) ?: "" }

    override fun initView() {
        setTitleName(R.string.jzgg_jzgg)

        content.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // The counter shows byte length from getByteLength, not character count.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                contentNum.text = "${content.text.getByteLength()}/200"
            }

        })

        // The watcher is attached before setData runs, so content.setText fires onTextChanged and
        // the counter is already filled for the prefilled text.
        setData()


        save.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                val announcement = content.text.toString()
                // Unchanged text closes the screen with no request and no result set, so the
                // caller does not get RESULT_OK.
                if (announcement == this@FamilyAnnouncementUpdateActivity.announcement) {
                    finish()
                    return
                } else {
                    showLoading()
                }
                // The request runs on the io scheduler and delivers to the main thread, so
                // onSuccess can touch views and call finish.
                iPost.updateTeamAnno(announcement).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : NetResult<Boolean>(this@FamilyAnnouncementUpdateActivity) {
                            @SuppressLint("SimpleDateFormat")
                            override fun onSuccess(d: Boolean) {
                                this@FamilyAnnouncementUpdateActivity.setResult(Activity.RESULT_OK, Intent().apply {
                                    // The Editable itself goes in as a CharSequence extra, not the
                                    // String that was sent in the request.
                                    putExtra(ANNOUNCEMENT, content.text)
                                    // The avatar comes from the logged-in user, not from the
                                    // AVATAR_URL extra this screen was opened with.
                                    putExtra(AVATAR_URL, UserManager.getInstance().userInfo.photo.small_url)
                                    putExtra(TIME, DateUtils.date2yyyyMMddHHmm(System.currentTimeMillis()))
                                })
                                finish()
                            }
                        })
            }
        })


    }

    private fun setData() {
        Glide.with(this).load(intent.getStringExtra(AVATAR_URL)).placeholder(R.drawable.glide_place_holder_f6f6f6_circle).circleCrop().into(
                avatar)
        name.text = intent.getStringExtra(NAME) ?: ""
        content.setText(announcement)
        // Puts the cursor at the end of the prefilled text.
        content.setSelection(content.length())
        dateTime.text = intent.getStringExtra(TIME) ?: ""
    }

    override fun onSuperBackPressed() {
        // If the text differs from the original, back only proceeds when the dialog's right button
        // is pressed; otherwise the screen stays open.
        if (content.text.toString() != announcement) {
            ConfirmDialog.showNormalDialog(supportFragmentManager, toText(R.string.tc_bcxgnrwbc), rightListener = {
                super.onSuperBackPressed()
            })
        } else {
            super.onSuperBackPressed()
        }
    }
}
