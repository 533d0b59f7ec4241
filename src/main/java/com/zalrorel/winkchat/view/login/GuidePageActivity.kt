/*
 * Overlay of two guide pages, chosen by the gender extra, that moves forward on each tap of the fl
 * frame or each back press. Each call to next shows the current page and hides the previous one.
 * The third call closes the screen with GUIDE_PAGE_CODE as its result, and gender values other
 * than 0 or 1 close it at once from onCreate.
 */
package com.zalrorel.winkchat.view.login

import android.app.Activity
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.setShow

class GuidePageActivity : Activity() {

    companion object {
        const val GUIDE_PAGE_CODE = 12321
        @JvmStatic
        val GENDER = "gender"
    }

    /**
     * Defaults to 0 when the extra is missing, which selects the vMen pages.
     */
    val gender by lazy { intent.getIntExtra(GENDER, 0) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.setBackgroundResource(R.color.color_37000000)
        setContentView(R.layout.activity_guide_page)
        next()
        findViewById<FrameLayout>(R.id.fl).setOnClickListener {
            next()
        }
    }

    /**
     * Read before it is incremented, so the first call from onCreate shows page 1.
     */
    var step = 1
    fun next() {
        when (gender) {
            0 -> {
                when (step) {
                    1 -> findViewById<LinearLayout>(R.id.vMen1).setShow(true)
                    // Swaps page 1 for page 2; the next call, at step 3, hides page 2 and
                    // finishes.
                    2 -> {findViewById<LinearLayout>(R.id.vMen1).setShow(false);findViewById<LinearLayout>(R.id.vMen2).setShow(true)}
                    else -> {findViewById<LinearLayout>(R.id.vMen2).setShow(false);finishOk()}
                }
            }
            1 -> {
                when (step) {
                    1 -> findViewById<LinearLayout>(R.id.vWomen1).setShow(true)
                    2 -> {findViewById<LinearLayout>(R.id.vWomen1).setShow(false);findViewById<LinearLayout>(R.id.vWomen2).setShow(true)}
                    else -> {findViewById<LinearLayout>(R.id.vWomen2).setShow(false);finishOk()}
                }
            }
            else -> finishOk()
        }
        step++
    }

    private fun finishOk() {
        // GUIDE_PAGE_CODE is sent as the result code, so the caller must compare resultCode
        // against it.
        setResult(GUIDE_PAGE_CODE)
        finish()
    }

    /**
     * Back advances like a tap instead of closing the screen, so leaving takes one press per
     * remaining step.
     */
    override fun onBackPressed() {
        next()
    }
}
