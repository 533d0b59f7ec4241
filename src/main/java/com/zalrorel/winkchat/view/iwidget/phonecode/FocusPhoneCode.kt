/*
 * Collects a six-digit numeric code. A row of six equal boxes shows the digits, and a transparent
 * EditText spread over the whole area receives the typing. After every change to the field's text,
 * each box is rewritten from that text and the listener is told whether the code is complete.
 * phoneCode reads straight from the field, so the field is the single source of the code.
 */
package com.zalrorel.winkchat.view.iwidget.phonecode

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.zalrorel.winkchat.R

/**
 * Input of a verification code: a row of boxes, one digit each, fed by a hidden number field.
 * The listener hears onTextCallback(canNext) on each change (true once every box is filled) and
 * onCallback() when the last digit is typed.
 */
class FocusPhoneCode @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    interface onCallbackListener {
        fun onTextCallback(canNext: Boolean)
        fun onCallback()
    }

    /**
     * Sets both the box count and the field's length filter, so the two always agree.
     */
    private val codeLength = 6
    private val boxes = ArrayList<TextView>(codeLength)
    private val editText = EditText(context)
    private var listener: onCallbackListener? = null

    /** The digits typed so far. */
    val phoneCode: String
        get() = editText.text.toString()

    init {
        val row = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
        for (i in 0 until codeLength) {
            val box = TextView(context).apply {
                gravity = Gravity.CENTER
                textSize = 20f
                setBackgroundResource(R.drawable.start_code_cell)
            }
            boxes.add(box)
            row.addView(box, LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        }
        addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        editText.apply {
            inputType = InputType.TYPE_CLASS_NUMBER
            // Typing or pasting past six digits is cut off, so the text never has more characters
            // than there are boxes.
            filters = arrayOf(InputFilter.LengthFilter(codeLength))
            // Text, background and cursor are hidden, so the digits are seen only in the boxes.
            setTextColor(Color.TRANSPARENT)
            setBackgroundColor(Color.TRANSPARENT)
            isCursorVisible = false
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
                override fun afterTextChanged(s: Editable?) {
                    val code = s?.toString() ?: ""
                    for (i in 0 until codeLength) {
                        // Boxes past the typed length are cleared, which makes deletion show. For
                        // example, "123" fills boxes 0 to 2 and empties 3 to 5.
                        boxes[i].text = if (i < code.length) code[i].toString() else ""
                    }
                    listener?.onTextCallback(code.length == codeLength)
                    // Fires for every change that leaves six digits, not only the first.
                    if (code.length == codeLength) listener?.onCallback()
                }
            })
        }
        // Added after the row so it lies on top and gets the taps and the focus.
        addView(editText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setOnCallbackListener(listener: onCallbackListener) {
        // Holds a single listener; until one is set, the callbacks are skipped.
        this.listener = listener
    }
}
