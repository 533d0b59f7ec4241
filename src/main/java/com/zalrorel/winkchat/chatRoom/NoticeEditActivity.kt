/*
 * Edits a room introduction: the incoming "data" extra pre-fills the field, and Save returns the
 * text under the same key with RESULT_OK, then finishes. An input filter caps the weighted length
 * at maxLen.
 */
package com.zalrorel.winkchat.chatRoom

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.StatusBarUtil
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import kotlinx.android.synthetic.main.activity_notice_edit.*

class NoticeEditActivity :BaseActivity() {

  override fun monCreate(savedInstanceState: Bundle?) {
    StatusBarUtil.darkMode(this, true)
    super.monCreate(savedInstanceState)
    tvTitle.text = getString(R.string.Live_PlayIntroduce)

    // A missing extra gives null here, so the field starts empty.
    intent?.getStringExtra("data").let {
      et.setText(it?:"")
    }
    tvRight.setText(R.string.Info_Save)
    tvRight.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
      override fun onPreventClick(v: View?) {
        if (v == null) uploadNullPointerException()
        val intent = Intent()
        intent.putExtra("data", et.text.toString())
        setResult(Activity.RESULT_OK, intent)
        finish()
      }
    })
    et.filters = arrayOf(filter)
  }

  override fun getLayoutId(): Int = R.layout.activity_notice_edit

  private  val maxLen = 2048
  // ASCII characters count as 1, all others as 2 towards maxLen
  private val filter = InputFilter { source, _, _, dest, dstart, dend ->
    var dindex = 0
    var count = 0
    // Counts the text that will remain, skipping the chars in dstart until dend that the edit
    // replaces. The loop stops early once the count passes maxLen.
    while (count <= maxLen && dindex < dest.length) {
      val char = dest[dindex++]
      if (dindex - 1 !in dstart until dend) count += if (char < '\u0080') 1 else 2
    }
    // If the remaining text alone is already over the limit, all inserted text is rejected.
    if (count > maxLen) return@InputFilter ""
    var sindex = 0
    while (count <= maxLen && sindex < source.length) {
      val char = source[sindex++]
      count += if (char < '\u0080') 1 else 2
    }

    // The char that pushed the count over was already consumed, so it is stepped back out. With
    // 2047 ASCII chars kept and source "ab", 'a' reaches 2048 and 'b' reaches 2049. sindex then
    // drops from 2 to 1, so only "a" is inserted.
    if (count > maxLen) sindex--
    return@InputFilter source.subSequence(0, sindex)
  }
}
