/*
 * Lets the user rename a family. The current name arrives as the "name" intent extra and is shown
 * in an editable field with a live byte counter; saving sends it through IPost.family_updateName.
 * familyName holds the last confirmed name: saving updates it, back compares the field against it
 * before discarding, and finish returns it to the caller.
 */
package com.zalrorel.winkchat.view.family

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.IPost
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.getByteLength
import com.zalrorel.winkchat.utils.extend.getValue
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.dialog.ConfirmDialog
import com.zalrorel.winkchat.view.iwidget.PreviewTextView

class EditFamilyNameActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_edit_family_name
    }

    /**
     * Limit in bytes as measured by getByteLength, not characters; going over it only turns the
     * counter red.
     */
    val maxLength = 20
    /**
     * Null when the launching intent has no "name" extra.
     */
    var familyName: String? = ""

    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        familyName = intent.getStringExtra("name")

        findViewById<TextView>(R.id.tvTitle).text = R.string.xgjzmc_jzmc.toText()
        findViewById<TextView>(R.id.tv_right_center).text = R.string.Info_Save.toText()
        findViewById<TextView>(R.id.tv_right_center).setTextColor("#00BBFF".toColor())
        findViewById<EditText>(R.id.et).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Example: a byte length of 25 shows a red "25/20"; 12 shows a grey "12/20".
                val length = s.getByteLength()
                findViewById<PreviewTextView>(R.id.tv)
                    .setTextColor(if (length > maxLength) "#FE446D".toColor() else "#999999".toColor())
                findViewById<PreviewTextView>(R.id.tv).text = "$length/$maxLength"

                // The save button is hidden while the field is empty.
                findViewById<TextView>(R.id.tv_right_center)
                    .setShow(!s.isNullOrEmpty())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })
        // Runs after the watcher is attached, so the counter and save button reflect the preloaded
        // name.
        findViewById<EditText>(R.id.et).setText(familyName)
        findViewById<TextView>(R.id.tv_right_center).clickSuspend {
            showLoading()
            val value = findViewById<EditText>(R.id.et).getValue()
            IPost.family_updateName(value).checkAndGet()
            // Updated only after the request call returns, so finish reports the new name.
            familyName = value
            R.string.Live_Edit_Success.showToast()
            finish()
        }
        findViewById<ImageView>(R.id.ivBack)
        .setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                monBackPressed()
            }
        })
    }

    override fun monBackPressed() {
        // A null familyName counts as empty, so an unchanged empty field leaves without a dialog.
        if ((familyName ?: "") != findViewById<EditText>(R.id.et)
                .getValue()
        ) {

            ConfirmDialog.showNormalDialog(
                supportFragmentManager,
                R.string.tc_bcxgnrwbc.toText()
            ) {  super.monBackPressed() }
        } else {
            super.monBackPressed()
        }
    }

    override fun finish() {
        // Returns the original name unless a save has completed.
        setResult(RESULT_OK, Intent().apply { putExtra("name", familyName) })
        super.finish()
    }
}
