/*
 * Shows a family's announcement with its author, avatar and update time, and lets members whose
 * role is 1 or 2 edit it in place. One button switches between viewing and editing through isEdit.
 * Saving sends the text to the server only when it differs from notify, then shows it. notify
 * holds the last saved text and drives the empty placeholder, the unsaved-changes prompt on back
 * and the result that finish returns.
 */
package com.zalrorel.winkchat.view.family

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.Family
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.utils.DateUtils
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.getByteLength
import com.zalrorel.winkchat.utils.extend.value
import com.zalrorel.winkchat.utils.extend.hide
import com.zalrorel.winkchat.utils.extend.isEmpty
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.show
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.dialog.ConfirmDialog
import com.zalrorel.winkchat.view.iwidget.PreviewTextView
import kotlinx.android.synthetic.main.activity_edit_family_notify.*

class FamilyNotifyActivity : BaseActivity() {
    // True while the edit box is shown; each press of tvEdit flips it, so the press after entering
    // edit mode is the save.
    var isEdit = false
    // Last saved announcement text, compared with the edit box to tell whether anything changed.
    var notify = ""
    // Compared with the byte length of the input only to colour the counter.
    val maxLength = 200//内容最大长度

    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        tvTitle.text = toText(R.string.cjjz_jzgg)
        val family = intent.getParcelableExtra<Family>("family")
        // With no family there is nothing to show; finish still returns RESULT_OK, with notify
        // still empty.
        if (family == null) {
            showToast(R.string.App_DataError)
            finish()
            return
        }
        ivHead.loadUrlNew(family.anno?.photo_url, isYuan = "true")
        tvName.text = family.anno?.user_name
        tvDate.text =
            DateUtils.date2yyyyMMddHHmm((family.anno?.update_time ?: 0) * 1000L)
        notify = family.anno?.anno ?: ""
        if (isEmpty(notify)) {
            //没有公告
            tvEmpty.show()
        } else {
            tvContent.text = notify//设定内容
        }
        // Only roles 1 and 2 get the edit button and the length counter; others see the text
        // read-only.
        if (family.role == 1 || family.role == 2) { //可编辑公告
            findViewById<PreviewTextView>(R.id.tvEdit).apply {
                show()
                setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                    override fun onPreventClick(v: View?) {
                        if (v == null) {
                            uploadNullPointerException()
                        }
                        isEdit = !isEdit//反转
                        if (isEdit) {
                            tvContent.hide()
                            tvEmpty.hide()
                            tvEdit.text = toText(R.string.Info_Save)
                            et.show()
                            tvNumber.show()
                        } else {
                            main {
                                //点击保存,这代表着要请求网络
                                val str = et.value//获取输入框的文本
                                // The request is sent only on a change, but notify is overwritten
                                // either way, so an unchanged save just returns to view mode.
                                if (notify != str) {
                                    //发生变化了
                                    showLoading()
                                    getIPost().family_updateAnno(str)
                                        .checkAndGet()
                                }
                                notify = str
                                tvContent.text = notify
                                if (isEmpty(notify)) {
                                    //没有公告
                                    tvEmpty.show()
                                } else {
                                    tvContent.show()
                                }
                                tvEdit.text = toText(R.string.jzgg_xxgg)
                                et.hide()
                                tvNumber.hide()
                            }
                        }
                    }
                })
            }
            // Updates the counter after every edit, including the initial setText below.
            et.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                override fun afterTextChanged(s: Editable?) {
                    val len = s.getByteLength()
                    tvNumber.text = "$len/$maxLength"
                    // With 201 bytes the counter reads 201/200 in red; at 200 it stays grey.
                    tvNumber.setTextColor(toColor(if (len > maxLength) "#FE446D" else "#999999"))
                }
            })
        }
        // Runs after the watcher is attached, so for editors the counter already shows the
        // starting length.
        et.setText(notify)//公告放到EditText上

        ivBack.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                monBackPressed()
            }
        })
    }

    override fun monBackPressed() {
        // The prompt appears only when a saved announcement exists and the edit box differs from
        // it; with no saved text, back leaves at once even if text was typed.
        if (!isEmpty(notify)) {
            val editText = (et.value)
            if (editText != notify) {
                //弹出保存弹窗
                ConfirmDialog.showNormalDialog(
                    supportFragmentManager,
                    toText(R.string.tc_bcxgnrwbc)
                ) {
                    // Confirming leaves without saving the edited text.
                    super.monBackPressed()
                }
                return
            }
        }
        super.monBackPressed()
    }

    override fun finish() {
        val bindIntent = Intent()
        // The caller always gets RESULT_OK with the last saved text under "anno", whether or not
        // it changed.
        bindIntent.putExtra("anno", notify)
        setResult(RESULT_OK, bindIntent)
        super.finish()
    }

    override fun getLayoutId(): Int = R.layout.activity_edit_family_notify
}
