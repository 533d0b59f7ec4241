/*
 * Hosts a single SystemMsgFragment in the shared fragment container and passes it the sessionId
 * and sessionName extras from the launching intent. Incoming IM messages reach the activity
 * through incomingMessage, and after the base class handles them they are forwarded to that same
 * fragment.
 */
package com.zalrorel.winkchat.view.msg

import android.content.pm.ActivityInfo
import android.os.Bundle
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.StatusBarUtil
import com.zalrorel.winkchat.view.BaseActivity
import com.netease.nimlib.sdk.msg.model.IMMessage
import kotlin.LazyThreadSafetyMode

class SystemMessageActivity : BaseActivity() {
    /**
     * Created on first access without locking, so it must only be read from the main thread; the
     * transaction and message forwarding share this one instance.
     */
    val fragment by lazy(LazyThreadSafetyMode.NONE) {
        SystemMsgFragment().apply {
            arguments = Bundle().apply {
                putString("sessionId", intent.getStringExtra("sessionId"))
                putString("sessionName", intent.getStringExtra("sessionName"))
            }
        }
    }

    override fun getLayoutId()=R.layout.activity_fragment_container

    override fun isUseDefaultTheme()=false

    override fun getChatId()=intent.getStringExtra("sessionId")

    override fun monCreate(savedInstanceState: Bundle?) {
        StatusBarUtil.darkMode(this, true)
        super.monCreate(savedInstanceState)
        requestedOrientation=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        supportFragmentManager.beginTransaction()
            .replace(androidx.navigation.ui.R.id.container, fragment)
            .commitAllowingStateLoss()
    }

    override fun incomingMessage(messages: MutableList<IMMessage>) {
        super.incomingMessage(messages)

        fragment.incomingMessage(messages)
    }
}
