/*
 * Hosts a single TeamChatFragment for one team and passes incoming messages on to it. On start it
 * finishes any other open instance of this activity, then puts the fragment into the container.
 */
package com.zalrorel.winkchat.chatgroup

import android.os.Bundle
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatgroup.fragment.TeamChatFragment
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.view.WhiteBaseActivity
import com.netease.nimlib.sdk.msg.model.IMMessage

class TeamChatActivity : WhiteBaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_fragment_container

    /**
     * Built lazily from the team_id and team_name extras. The transaction and incomingMessage both
     * use this same instance.
     */
    private val fragment by lazy {
        TeamChatFragment().apply {
            arguments = Bundle().apply {
                putString("team_id", intent.getStringExtra("team_id"))
                putString("team_name", intent.getStringExtra("team_name"))
            }
        }
    }

    override fun getChatId(): String? {
        return intent.getStringExtra("team_id")
    }

    override fun initView() {
        // Loops over a clone, so finishing activities cannot disturb the loop. Matching is by
        // class name, and this instance is skipped.
        AppManager.getAppManager().activityStack.clone().forEach {
            if (it.javaClass.name == this@TeamChatActivity.javaClass.name && it != this@TeamChatActivity) {
                it.finish()
            }
        }
        // commitAllowingStateLoss lets the commit go through even after state has been saved.
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, fragment, TeamChatFragment::class.java.simpleName)
            .commitAllowingStateLoss()
    }

    /**
     * The base class handles the messages first, then the fragment gets the same list.
     */
    override fun incomingMessage(messages: MutableList<IMMessage>) {
        super.incomingMessage(messages)
        fragment.incomingMessage(messages)
    }

}
