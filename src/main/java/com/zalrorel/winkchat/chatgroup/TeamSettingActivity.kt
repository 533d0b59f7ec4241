/*
 * Shows and edits one chat group's settings for the current user, with the group ID taken from the
 * launching intent. getInfo loads state on a main-scope coroutine and moves the blocking SDK
 * queries to IO. It fills the avatar, name, member count, announcement, pin switch and mute
 * switch, and shows the silence entry only to owners or managers still in the group. Switch
 * changes are not sent as they happen: monPause compares each switch with the last loaded or sent
 * value and calls the SDK only when they differ. Screens opened through activityLaunch trigger a
 * reload when they return RESULT_OK.
 */
package com.zalrorel.winkchat.chatgroup

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.SetTopSessionEvent
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.withIO
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.WhiteBaseActivity
import com.zalrorel.winkchat.view.dialog.ConfirmDialog
import com.zalrorel.winkchat.view.web.HtmlActivity
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.team.TeamService
import com.netease.nimlib.sdk.team.constant.TeamMemberType
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum
import com.netease.nimlib.sdk.team.model.Team

class TeamSettingActivity : WhiteBaseActivity() {

    /**
     * Read lazily from the TEAM_ID extra. It is null if the caller omitted it, and is then passed
     * unchanged to every SDK call.
     */
    private val teamId by lazy {
        intent.getStringExtra(TEAM_ID)
    }

    private val teamService by lazy {
        NIMClient.getService(TeamService::class.java)
    }

    private val msgService by lazy {
        NIMClient.getService(MsgService::class.java)
    }

    companion object {
        const val TEAM_ID = "team_id"
    }

    /**
     * isOnTop and isAvoidMessage hold the last pin and mute states known to match the server.
     * getInfo sets them from fetched values, and monPause sets them after sending a change, so the
     * same change is not sent twice.
     */
    private var isOnTop = false
    private var isAvoidMessage = false
    /**
     * Assigned only when searchTeam answers with code 200. The click handlers check isInitialized,
     * so neither screen opens before the first successful load.
     */
    private lateinit var team: Team


    /**
     * One launcher is shared by the announcement and silence screens. On RESULT_OK, an optional
     * "show_announcement" string replaces the shown text at once, and getInfo then reloads
     * everything anyway.
     */
    private val activityLaunch = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        if (it.resultCode == Activity.RESULT_OK) {
            val data = it.data
            if (data != null) {
                val stringExtra = data.getStringExtra("show_announcement")
                if (stringExtra != null) {
                    findViewById<TextView>(R.id.announcementContent).text = stringExtra
                }
            }
            getInfo()
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_chat_group_setting
    }

    /**
     * Starts the first load, then wires the click handlers, each throttled by
     * OnPreventRepeatedClickListener with 500 passed in.
     */
    override fun initView() {
        getInfo()
        findViewById<ImageView>(R.id.iv_question).setOnClickListener(object : OnPreventRepeatedClickListener(500){
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                startActivity(HtmlActivity.Builder("https://assets.chat.example/h5/family/about/index.html")
                    .setTitle("Help")
                    .build(this@TeamSettingActivity))
            }
        })
        findViewById<TextView>(R.id.deleteChatHistory).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                // History is cleared only after the user confirms in the dialog;
                // setResult(RESULT_OK) then tells the caller that the history changed.
                ConfirmDialog.showNormalDialog(
                    supportFragmentManager,
                    R.string.tc_qrhjhsclyjl.toText(),
                ) {
                    it.dismiss()
                    msgService.clearChattingHistory(teamId, SessionTypeEnum.Team)
                    setResult(RESULT_OK)
                }
            }
        })

        findViewById<View>(R.id.announcement).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                if (this@TeamSettingActivity::team.isInitialized) {
                    activityLaunch.launch(Intent(
                        this@TeamSettingActivity,
                        FamilyAnnouncementActivity::class.java
                    ).apply {
                        putExtra("team_data", team)
                        // Manager status is read from the silence row's visibility. team is
                        // assigned after getInfo sets that visibility, so once the isInitialized
                        // check passes, the value already reflects the member query.
                        putExtra("is_manager", findViewById<ConstraintLayout>(R.id.setSilent).visibility == View.VISIBLE)
                    }
                    )
                }
            }
        }
        )
        findViewById<ConstraintLayout>(R.id.setSilent).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                if (this@TeamSettingActivity::team.isInitialized) {
                    activityLaunch.launch(
                        Intent(this@TeamSettingActivity, SetSilentActivity::class.java).apply {
                            putExtra("team_data", team)
                        }
                    )
                }
            }
        }
        )
    }

    /**
     * Pin changes go through addStickTopSession or removeStickTopSession, and only pinning posts
     * SetTopSessionEvent on RxBus2. For mute, a checked switch maps to Mute and an unchecked one
     * to All. Example: the group loads unpinned (isOnTop false) and the user checks the switch.
     * Pause adds the pin, posts the event and sets isOnTop to true, so a second pause sends
     * nothing.
     */
    override fun monPause() {
        if (findViewById<SwitchCompat>(R.id.stickyOnTop).isChecked != isOnTop) {
            if (findViewById<SwitchCompat>(R.id.stickyOnTop).isChecked) {
                msgService.addStickTopSession(teamId, SessionTypeEnum.Team, null)
                RxBus2.getInstance().post(SetTopSessionEvent())
            } else {
                msgService.removeStickTopSession(teamId, SessionTypeEnum.Team, null)
            }
            isOnTop = findViewById<SwitchCompat>(R.id.stickyOnTop).isChecked
        }
        if (findViewById<SwitchCompat>(R.id.avoidMessage).isChecked != isAvoidMessage) {
            teamService.muteTeam(
                teamId,
                if (findViewById<SwitchCompat>(R.id.avoidMessage).isChecked) TeamMessageNotifyTypeEnum.Mute else TeamMessageNotifyTypeEnum.All
            )
            isAvoidMessage = findViewById<SwitchCompat>(R.id.avoidMessage).isChecked
        }
        // The superclass is called only after the pending changes have been sent.
        super.monPause()
    }

    /**
     * The pin switch is filled first from the SDK without switching threads. The member query and
     * the group search then run one after the other on IO, and views are touched only back on
     * main.
     */
    private fun getInfo() {
        main {
            findViewById<SwitchCompat>(R.id.stickyOnTop).isChecked =
                msgService.isStickTopSession(teamId, SessionTypeEnum.Team)
            isOnTop = findViewById<SwitchCompat>(R.id.stickyOnTop).isChecked

            val teamMember = withIO {
                teamService.queryTeamMemberBlock(teamId, UserManager.getInstance().userId)
            }

            findViewById<ConstraintLayout>(R.id.setSilent).visibility =
                if ((teamMember.type == TeamMemberType.Owner || teamMember.type == TeamMemberType.Manager) && teamMember.isInTeam) View.VISIBLE else View.GONE

            // syncRequest waits for the searchTeam result. On any code other than 200, nothing
            // below runs: the views and the mute switch keep their previous values, and team may
            // stay unset.
            withIO {
                NIMClient.syncRequest(teamService.searchTeam(teamId))
            }.run {
                if (this.code ==  200) {
                    team = data

                    Glide.with(this@TeamSettingActivity)
                        .load(team.icon)
                        .placeholder(R.drawable.glide_place_holder_f6f6f6_circle)
                        .circleCrop()
                        .into(findViewById<ImageView>(R.id.avatar))
                    findViewById<TextView>(R.id.name).text =
                        team.name
                    findViewById<TextView>(R.id.id).text =
                        "ID " + team.id
                    findViewById<TextView>(R.id.peopleNum).text =
                        "${team.memberCount}/${team.memberLimit}"
                    // The mute switch and isAvoidMessage are set together, so monPause does not
                    // treat this refill as a user change.
                    findViewById<SwitchCompat>(R.id.avoidMessage).isChecked =
                        team.messageNotifyType == TeamMessageNotifyTypeEnum.Mute
                    isAvoidMessage = findViewById<SwitchCompat>(R.id.avoidMessage).isChecked
                    findViewById<TextView>(R.id.announcementContent).text =
                        team.announcement ?: ""

                    // Rank icon resource is picked by the "lvl" value in the team's server extension
                    val id = resources.getIdentifier(
                        "@mipmap/img_lv${
                            JSON.parseObject(
                                team.extServer ?: ""
                            )?.getIntValue("lvl")
                        }", null, packageName
                    )
                    // getIdentifier returns 0 when no resource matches. The rank icon therefore
                    // keeps its layout image unless the built name exists in mipmap, for example
                    // img_lv3 when lvl is 3.
                    if (id > 0)
                        findViewById<ImageView>(R.id.rankIcon).setImageResource(id)
                }
            }
        }
    }

}
