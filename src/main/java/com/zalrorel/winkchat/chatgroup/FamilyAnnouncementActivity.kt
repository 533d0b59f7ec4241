/*
 * Displays a team's announcement with its text, last-edit time, editor avatar and editor name, and
 * lets owners and managers open an editor for it. initView reads the Team from the intent, then
 * showTeamData fills the views from the team and from the "anno" object in its server extension
 * JSON. Inside the main block, showTeamData resolves the editor's profile and the current user's
 * team role through withIO calls. Edits come back through activityLaunch, which refreshes the
 * views and passes the result on to the caller. avatarUrl is shared state: it holds the last
 * avatar shown and is sent to the editor.
 */
package com.zalrorel.winkchat.chatgroup

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.utils.DateUtils
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.withIO
import com.zalrorel.winkchat.view.WhiteBaseActivity
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.team.TeamService
import com.netease.nimlib.sdk.team.constant.TeamMemberType
import com.netease.nimlib.sdk.team.model.Team
import com.netease.nimlib.sdk.uinfo.UserService
import com.tencent.bugly.crashreport.CrashReport

class FamilyAnnouncementActivity : WhiteBaseActivity() {
    private lateinit var team: Team
    /**
     * Sets the edit button's first visibility; the member query in showTeamData overrides it when
     * the current user is in the team.
     */
    private val isManager by lazy { intent.getBooleanExtra(IS_MANAGER, false) }
    private val teamService by lazy { NIMClient.getService(TeamService::class.java) }
    /**
     * Set by every showAvatar call, so it always matches the avatar currently loaded.
     */
    private var avatarUrl = ""

     /**
      * On RESULT_OK the data Intent is assumed non-null; the current user is shown as the new
      * editor and the same Intent becomes this activity's result.
      */
     val activityLaunch = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            findViewById<TextView>(R.id.content).text = it.data!!.getCharSequenceExtra("show_announcement")
            findViewById<TextView>(R.id.dateTime).text = it.data!!.getStringExtra("show_time")
            showAvatar(UserManager.getInstance().userInfo.photo.small_url)
            setResult(Activity.RESULT_OK, it.data)
            showEmptyView()
        }
    }

    override fun getLayoutId() = R.layout.activity_family_nnouncement

    override fun initView() {
        setTitleName(R.string.jzgg_jzgg)
        // The cast throws if the extra is missing or is not a Team.
        team = intent.getSerializableExtra(TEAM_DATA) as Team
        findViewById<TextView>(R.id.change).visibility = if (isManager) View.VISIBLE else View.GONE
        showTeamData()
        findViewById<TextView>(R.id.change).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                // A null view is only reported; the editor still opens.
                if (v == null) uploadNullPointerException()
                activityLaunch.launch(Intent(this@FamilyAnnouncementActivity, FamilyAnnouncementUpdateActivity::class.java).apply {
                    putExtra("team_id", team.id)
                    // The editor starts from the values currently shown rather than from the Team
                    // object.
                    putExtra("show_name", findViewById<TextView>(R.id.name).text.toString())
                    putExtra("show_time", findViewById<TextView>(R.id.dateTime).text.toString())
                    putExtra("show_announcement", findViewById<TextView>(R.id.content).text.toString())
                    putExtra("avatar_url", avatarUrl)
                })
            }
        })
        // Runs after showTeamData has set the content synchronously, so the empty state reflects
        // the announcement text.
        showEmptyView()
    }

    private fun showEmptyView() {
        // The empty placeholder is shown only when the content text is empty, and its image and
        // text are set each time.
        findViewById<LinearLayout>(R.id.emptyView).visibility =
            if (findViewById<TextView>(R.id.content).text.isEmpty()) {
                findViewById<ImageView>(R.id.emptyImg).setImageResource(R.mipmap.img_no_feed)
                findViewById<TextView>(R.id.tv_begin).text = R.string.jzgg_zwjzgg.toText()
                View.VISIBLE
            } else View.GONE
    }


    private fun showTeamData() {
        showAvatar(team.icon ?: "")
        findViewById<TextView>(R.id.content).text = team.announcement ?: ""
        var updateUid = ""
        // The time field is in seconds, so t = 1500 becomes 1,500,000 ms. A parse failure is
        // reported and leaves both the time and the editor uid blank.
        if (!team.extServer.isNullOrEmpty()) {
            runCatching {
                // "anno" holds the uid of the last editor ("u") and the edit time in seconds ("t")
                val ext = JSON.parseObject(team.extServer)
                ext?.getJSONObject("anno")?.let {
                    updateUid = it.getString("u")
                    findViewById<TextView>(R.id.dateTime).text = DateUtils.date2yyyyMMddHHmm(it.getLongValue("t") * 1000)
                }
            }.onFailure { CrashReport.postCatchedException(it) }
        }
        main {
            if (updateUid.isNotEmpty()) {
                val service = NIMClient.getService(UserService::class.java)
                // The locally cached profile is tried first; the synchronous fetch runs only on a
                // cache miss.
                var user = service.getUserInfo(updateUid)
                if (user == null) {
                    val result = withIO { NIMClient.syncRequest(service.fetchUserInfo(arrayListOf(updateUid))) }
                    user = result.data?.firstOrNull()
                }
                // With no profile found, the team icon stays as the avatar and the name stays
                // blank.
                user?.let {
                    showAvatar(it.avatar)
                    findViewById<TextView>(R.id.name).text = it.name
                }
            }
            val member = withIO { teamService.queryTeamMemberBlock(team.id, UserManager.getInstance().userId) }
            // If the user is not in the team, the visibility set from isManager is kept.
            if (member.isInTeam) {
                findViewById<TextView>(R.id.change).visibility = if (member.type == TeamMemberType.Owner || member.type == TeamMemberType.Manager) View.VISIBLE else View.GONE
            }
        }
    }

    fun showAvatar(url: String) {
        avatarUrl = url
        Glide.with(this)
            .load(url)
            .placeholder(R.drawable.glide_place_holder_f6f6f6_circle)
            .circleCrop()
            .into(findViewById<ImageView>(R.id.avatar))
    }

    companion object {
        /**
         * Intent extra keys that a caller must supply.
         */
        const val TEAM_DATA = "team_data"
        const val IS_MANAGER = "is_manager"
    }


}
