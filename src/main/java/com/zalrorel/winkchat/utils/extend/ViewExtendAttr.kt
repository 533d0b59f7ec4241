/*
 * Extension properties give views shorthand for visibility, size, text, selection across a whole
 * view tree and margins, and let a View or Context find its hosting Activity. The size setters
 * write into the existing layout params and reassign them. The margin accessors act only on
 * MarginLayoutParams: they read 0 and ignore writes for any other kind.
 */
package com.zalrorel.winkchat.utils.extend

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.forEach
import com.zalrorel.winkchat.view.BaseActivity

/**
 * true maps to VISIBLE and false to GONE; an INVISIBLE view reads as false.
 */
inline var View.isShow: Boolean
    get() = visibility == View.VISIBLE
    set(b) {
        visibility = if (b)
            View.VISIBLE
        else
            View.GONE
    }

/**
 * The getter returns the laid-out height, which is 0 before layout, while the setter changes the
 * requested height. It needs the view to already have layout params.
 */
inline var View.theHeight: Int
    get() = height
    set(height) {
        layoutParams.apply {
            this.height = height
            // Reassigning the params makes the view request a new layout; changing the field alone
            // does not.
            layoutParams = this
        }
    }

inline var View.theWidth: Int
    get() = width
    set(width) {
        layoutParams.apply {
            this.width = width
            layoutParams = this
        }
    }

inline var TextView.value: String
    get() = text.toString()
    set(text) {
        this.text = text
    }

/**
 * The getter stops at the first unselected view and is true only if this group and every
 * descendant, recursively, are selected. The setter pushes the same value through the whole tree.
 */
var ViewGroup.isSelectedThisAndAllChilds: Boolean
    get() {
        if (!isSelected) return false
        forEach {
            if (it is ViewGroup) {
                if (!it.isSelectedThisAndAllChilds) return false
            } else if (!it.isSelected) return false
        }
        return true
    }
    set(b) {
        isSelected = b
        forEach {
            if (it is ViewGroup)
                it.isSelectedThisAndAllChilds = b
            else
                it.isSelected = b
        }
    }

val View.activity: Activity
    get() = this.context.activity

val Context.activity: Activity
    get() {
        var context = this
        // Unwraps ContextWrapper layers through baseContext. If the chain ends in a context that
        // is not an Activity, such as the application, the cast throws.
        while (context !is Activity && context is ContextWrapper) {
            context = context.baseContext
        }
        return context as Activity
    }

val View.baseActivity: BaseActivity
    get() = context.baseActivity

/**
 * Throws ClassCastException if the hosting activity is not a BaseActivity.
 */
val Context.baseActivity: BaseActivity
    get() = activity as BaseActivity

/**
 * Start and end margins follow layout direction. Unlike the size setters, the margin setters only
 * write the field and do not reassign layoutParams.
 */
var View.marginStart: Int
    get() = (layoutParams as? ViewGroup.MarginLayoutParams)?.marginStart ?: 0
    set(marginStart) {
        (layoutParams as? ViewGroup.MarginLayoutParams)?.marginStart = marginStart
    }

var View.marginTop: Int
    get() = (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
    set(marginTop) {
        (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = marginTop
    }

var View.marginEnd: Int
    get() = (layoutParams as? ViewGroup.MarginLayoutParams)?.marginEnd ?: 0
    set(marginEnd) {
        (layoutParams as? ViewGroup.MarginLayoutParams)?.marginEnd = marginEnd
    }

var View.marginBottom: Int
    get() = (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
    set(marginBottom) {
        (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin = marginBottom
    }
