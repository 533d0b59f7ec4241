/*
 * Edits one profile text value passed in the "data" extra and returns it as "data" with RESULT_OK.
 * The "type" extra picks the setup: type 1 and type 2 each set their own title and a limit of 30,
 * and only type 2 gets a hard input filter and a hint. A text watcher keeps the counter below the
 * field in step with every edit. Saving is refused on empty input for types 1 and 2; any other
 * type returns the text as is.
 */
package com.zalrorel.winkchat.view.user

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.widget.Toast

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.KeyBoardUtil
import com.zalrorel.winkchat.utils.extend.getByteLength
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.BaseActivity
import kotlinx.android.synthetic.main.activity_edit_text.*

class UserInfoEditTextActivity : BaseActivity() {

    private var type = 0
    // Stays 0 for types other than 1 and 2, so the counter then reads "n/0" and turns red once any
    // text is typed.
    private var maxLen = 0

    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        tvRight.setText(R.string.Info_Save)
        type = intent.getIntExtra("type", 0)
        if (type == 1) {
            tvTitle.text = getString(R.string.Info_ChangeName)
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16f)
            tvRight.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16f)
            maxLen = 30
        } else if (type == 2) {
            tvTitle.text = getString(R.string.Info_Sign)
            maxLen = 30
            // LengthFilter caps characters, while the counter shows getByteLength, so these two
            // lengths can differ.
            et.filters = arrayOf<InputFilter>(object :
                InputFilter.LengthFilter(maxLen) {
            })
            et.hint = R.string.EditProfile_InputTip.toText()
        }
        et.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val len: Int = et.text.getByteLength()
                // With maxLen 30, a length of 31 shows a red "31/30" and 30 shows a grey "30/30".
                tv_num.setTextColor(if (len > maxLen) "#FE446D".toColor() else "#999999".toColor())
                tv_num.text = "$len/$maxLen"
            }
        })

        val data = intent.getStringExtra("data")
        et.setText(data)
        iv_clear.setOnClickListener(
            ClearClickListener(
                iv_clear,
                500,
                500,
                this
            )
        )
        tvRight.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (et.text.isEmpty() && type == 1) {
                    Toast.makeText(this@UserInfoEditTextActivity, getString(R.string.Error_NameEmpty), Toast.LENGTH_SHORT).show()
                    return
                } else if (et.length() == 0 && type == 2) {
                    KeyBoardUtil.HideKeyboard(et)
                    return
                }
                // This local `intent` is a new result Intent, separate from the launching one read
                // above.
                val intent: Intent = Intent().putExtra("data", et.text.toString())
                setResult(RESULT_OK, intent)
                finish()
            }
        })
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_edit_text
    }

}
