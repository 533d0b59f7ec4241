/*
 * Hosts a one-to-one chat as a P2PChatFragment in the container layout, locked to portrait. When
 * the fragment is first built, intent extras under the companion keys are copied into its
 * arguments. Online-status and incoming-message callbacks run the base handling first, then go to
 * that same fragment.
 */
package com.zalrorel.winkchat.view.msg

import android.content.pm.ActivityInfo
import android.os.Bundle
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.utils.StatusBarUtil
import com.zalrorel.winkchat.view.BaseActivity
import com.netease.nimlib.sdk.event.model.Event
import com.netease.nimlib.sdk.msg.model.IMMessage
import kotlin.LazyThreadSafetyMode

class P2PChatActivity : BaseActivity() {

    companion object{
        /**
         * These keys name both the intent extras read here and the fragment argument entries
         * written below.
         */
        const val SESSION_ID = "sessionId"
        const val SESSION_NAME = "sessionName"
        const val SESSION_IS_CS = "IS_CS"
        const val SESSION_ONLINE = "is_online"
        const val SESSION_ROOM_ID = "roomId"
        /** The session id under the name the profile screen uses. */
        const val CHAT_ID_KEY = SESSION_ID
        /** The peer's UserInfo; its name stands in for a missing SESSION_NAME. */
        const val CHAT_USER_KEY = "chat_user"
    }

    override fun getLayoutId(): Int {
        return com.zalrorel.winkchat.R.layout.activity_fragment_container
    }

    override fun getChatId(): String? {
        return intent?.getStringExtra(SESSION_ID)
    }

    /**
     * Appending the session id gives each chat its own hash; with no extra, the text null is
     * appended.
     */
    override fun getActivityHash(): String {
        return javaClass.name + intent.getStringExtra(SESSION_ID)
    }

    /**
     * Reuses a P2PChatFragment already in the container, as after the system recreates the
     * activity, otherwise builds one; NONE skips synchronization.
     */
    val fragment: P2PChatFragment by lazy(LazyThreadSafetyMode.NONE) {
        supportFragmentManager.findFragmentById(com.zalrorel.winkchat.R.id.container) as? P2PChatFragment
                ?: P2PChatFragment().apply {
            val bundle = Bundle()
            intent?.let {
                bundle.putString(SESSION_ID, it.getStringExtra(SESSION_ID))
                // Null only if both SESSION_NAME and the CHAT_USER_KEY UserInfo name are absent.
                bundle.putString(SESSION_NAME, intent.getStringExtra(SESSION_NAME)
                        ?: it.getParcelableExtra<UserInfo>(CHAT_USER_KEY)?.name)
                bundle.putString(SESSION_ONLINE, intent.getStringExtra(SESSION_ONLINE))
                bundle.putBoolean(SESSION_IS_CS, it.getBooleanExtra(SESSION_IS_CS, false))
                // Absent extras become false for IS_CS and 0 for the room id.
                bundle.putInt(SESSION_ROOM_ID, it.getIntExtra(SESSION_ROOM_ID, 0))
            }
            arguments = bundle
        }
    }

    override fun monCreate(savedInstanceState: Bundle?) {
        StatusBarUtil.darkMode(this,true)
        super.monCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // On recreation the manager restores the fragment and the lazy property finds it by
        // container id, so no second copy is added.
        if (savedInstanceState == null)
            supportFragmentManager.beginTransaction()
                    .replace(com.zalrorel.winkchat.R.id.container, fragment)
                    .commitAllowingStateLoss()
    }

    override fun onlineEventChanged(events: List<Event>) {
        super.onlineEventChanged(events)
        fragment.onlineEventChanged(events)
    }

    override fun incomingMessage(messages: MutableList<IMMessage>) {
        super.incomingMessage(messages)
        fragment.incomingMessage(messages)
    }

    override fun isUseDefaultTheme(): Boolean {
        return false
    }
}
