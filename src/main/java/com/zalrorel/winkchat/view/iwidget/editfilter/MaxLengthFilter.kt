package com.zalrorel.winkchat.view.iwidget.editfilter

import android.text.InputFilter

/**
 * Keeps an input to at most max characters; typing or pasting past it is cut off.
 */
class MaxLengthFilter(max: Int) : InputFilter.LengthFilter(max)
