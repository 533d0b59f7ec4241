package com.zalrorel.winkchat.utils.extend

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * A fragment without a view that starts the intent for a result and hands the result to the
 * callback (only RESULT_OK ones when result_ok), then removes itself. A recreated fragment has
 * lost its callback and only removes itself.
 */
class ResultCallbackFragment : Fragment() {
    private var callback: ((Intent) -> Unit)? = null
    private var intent: Intent? = null
    private var result_ok: Boolean = true

    fun setCallbackAndIntent(callback: (Intent) -> Unit, intent: Intent, result_ok: Boolean): ResultCallbackFragment {
        this.callback = callback
        this.intent = intent
        this.result_ok = result_ok
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = intent
        if (intent == null) {
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            return
        }
        this.intent = null
        try {
            startActivityForResult(intent, REQUEST_CODE)
        } catch (e: Exception) {
            e.upload()
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_CODE) return
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        if (resultCode == Activity.RESULT_OK || !result_ok) {
            callback?.invoke(data ?: Intent())
        }
    }

    private companion object {
        const val REQUEST_CODE = 965
    }
}
