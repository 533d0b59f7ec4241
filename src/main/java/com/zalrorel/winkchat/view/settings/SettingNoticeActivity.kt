/*
 * Builds the notification settings screen: it loads the current user's notification flags, a
 * stored do-not-disturb value and a stored vibration preference into switches, then sends each
 * change to the server through PostRequest.setNotify and to the vibration flag in C. The message,
 * call and system switches each resend all three states through setNofity, and turning any of them
 * on switches do-not-disturb off. The do-not-disturb switch hides the category box, stops
 * vibration and sends 1,1,1; turning it off resends the current switch states. A row shows whether
 * system notifications are enabled and, when they are not, leads to the system settings page.
 */
package com.zalrorel.winkchat.view.settings

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

import androidx.core.app.NotificationManagerCompat

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.constant.C
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.utils.SPUtil
import com.zalrorel.winkchat.utils.showIosDialog
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.jumpForResult2
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.iwidget.CustomSwitchItemView
import com.zalrorel.winkchat.view.iwidget.SelectView

class SettingNoticeActivity : BaseActivity() {

    /**
     * Preference key in the "app" file. Its value is the user id concatenated with "true" or
     * "false", as written by the do-not-disturb listener.
     */
    val MDR_MODE = "MDR_MODE"//免打扰
    /**
     * Preference key for the vibration choice, stored as a Boolean in the same "app" file.
     */
    val SHOCK = "SHOCK"
    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        init()
    }

    private fun init() {
        val title: TextView = this.findViewById(R.id.tvTitle) as TextView
        title.setText(R.string.Setting_Remind.toText())
        // Null when no user info is loaded. Each category switch then starts unchecked through the
        // ?: false fallbacks.
        val notify_setting = UserManager.getInstance().userInfo?.notify_setting
        val nsIM = this.findViewById(R.id.im) as CustomSwitchItemView
        val im = nsIM.findViewById(R.id.sw) as Switch
        im.setChecked(notify_setting?.isMsg ?: false)

        val nsVideo = this.findViewById(R.id.video_notice) as CustomSwitchItemView
        val video = nsVideo.findViewById(R.id.sw) as Switch
        video.setChecked(notify_setting?.isCall ?: false)

        val nsOffical = this.findViewById(R.id.offical) as CustomSwitchItemView
        val offical = nsOffical.findViewById(R.id.sw) as Switch
        offical.setChecked(notify_setting?.isSys ?: false)

        var isMDR_MODE: Boolean = false
        var mdr = SPUtil.readString("app", MDR_MODE)
        if (mdr != null) {
            // stored value is the user id followed by the toggle state
            mdr = mdr.replace(UserManager.getInstance().getUserId().orEmpty(), "")
            mdr?.let {
                // Example: user id "42" with stored "42true" leaves "true", so do-not-disturb
                // starts on. A value written under another id, such as "7true", stays "7true" and
                // reads as off, so each user only sees their own setting.
                isMDR_MODE = if (it == "true") true else false
            }

        }

        val nsDownTime = this.findViewById(R.id.mdr) as CustomSwitchItemView
        val downTime = nsDownTime.findViewById(R.id.sw) as Switch
        downTime.setChecked(isMDR_MODE)
        val llBox: LinearLayout = this.findViewById(R.id.ll) as LinearLayout
        // The box is hidden while do-not-disturb is on, matching what the do-not-disturb listener
        // does when toggled.
        llBox.setShow(!isMDR_MODE)
        // Vibration defaults to on when the preference has never been written. C is synced to it
        // on every open, and stays off while do-not-disturb is on.
        val useSHOCK = SPUtil.readBoolean("app", SHOCK, true)
        val nsShock = this.findViewById(R.id.shock) as CustomSwitchItemView
        val shock = nsShock.findViewById(R.id.sw) as Switch
        shock.isChecked = useSHOCK
        C.setCanShock(useSHOCK && !isMDR_MODE)

        val vNewMsg: SelectView = this.findViewById(R.id.vNewMessage) as SelectView
        val ivVNewMsg: ImageView = vNewMsg.findViewById(R.id.ivLine) as ImageView
        ivVNewMsg.setShow(false)
        val tvSecond: TextView = vNewMsg.findViewById(R.id.tv_second) as TextView
        tvSecond.text = R.string.Nofity_NewMessage.toText()

        // The right-hand text reflects the system setting at creation time. After that, only the
        // callback in the row's click handler refreshes it.
        vNewMsg.getTvRight().setTextColor(resources.getColor(R.color.hint_color))
        val isOpen = NotificationManagerCompat.from(this).areNotificationsEnabled()

        vNewMsg.getTvRight().text = if (!isOpen){
            R.string.Nofity_GoToPush.toText()
        }else{
            R.string.Nofity_PushOpened.toText()
        }

        // Listeners are attached only after every initial setChecked call above, so loading the
        // stored states sends no requests and writes nothing. Each handler looks up the sibling
        // switches by id, so it sends their current states together with its own.
        im.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                val videoSwch = findViewById(R.id.video_notice) as CustomSwitchItemView
                val video = videoSwch.findViewById(R.id.sw) as Switch
                val officalSwch = findViewById(R.id.offical) as CustomSwitchItemView
                val offical = officalSwch.findViewById(R.id.sw) as Switch
                // The request goes out before do-not-disturb is cleared. If that switch was on,
                // unchecking it fires its own listener, which resends these same states, so the
                // server receives them twice.
                setNofity(isChecked, video.isChecked, offical.isChecked)
                if (isChecked) {
                    val mdrSwch = findViewById(R.id.mdr) as CustomSwitchItemView
                    val allow = mdrSwch.findViewById(R.id.sw) as Switch
                    allow.isChecked = !isChecked
                }
            }
        })

        // Same pattern as the message switch, with the call flag as the changed value.
        video.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                val imSwch = findViewById(R.id.im) as CustomSwitchItemView
                val im = imSwch.findViewById(R.id.sw) as Switch
                val officalSwch = findViewById(R.id.offical) as CustomSwitchItemView
                val offical = officalSwch.findViewById(R.id.sw) as Switch
                setNofity(im.isChecked, isChecked, offical.isChecked)
                if (isChecked) {
                    val mdrSwch = findViewById(R.id.mdr) as CustomSwitchItemView
                    val allow = mdrSwch.findViewById(R.id.sw) as Switch
                    allow.isChecked = !isChecked
                }
            }
        })

        // Same pattern again, with the system flag as the changed value.
        offical.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                val imSwch = findViewById(R.id.im) as CustomSwitchItemView
                val im = imSwch.findViewById(R.id.sw) as Switch
                val videoSwch = findViewById(R.id.video_notice) as CustomSwitchItemView
                val video = videoSwch.findViewById(R.id.sw) as Switch
                setNofity(im.isChecked, video.isChecked, isChecked)
                if (isChecked) {
                    val mdrSwch = findViewById(R.id.mdr) as CustomSwitchItemView
                    val allow = mdrSwch.findViewById(R.id.sw) as Switch
                    allow.isChecked = !isChecked
                }
            }
        })

        shock.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // Stores the choice and applies it to C at once.
                SPUtil.write("app", SHOCK, isChecked)
                C.setCanShock(isChecked)
            }
        })

        downTime.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // Example: user id "42" turning it on stores "42true". If there is no user id,
                // "true" alone is stored.
                SPUtil.write("app", MDR_MODE, UserManager.getInstance().getUserId().orEmpty() + isChecked)
                // Turning do-not-disturb on also turns vibration off, while the stored preference
                // keeps the shock switch's state. Turning it off restores it in the branch below.
                SPUtil.write("app", SHOCK, shock.isChecked)
                // When do-not-disturb is turned off this first sets C to true. The off branch
                // below then replaces that with the shock switch's real state.
                C.setCanShock(!isChecked)
                // The same toggle is also mirrored into the application's notification config.
                SampleApplicationLike.getNotificationConfig().downTimeToggle = isChecked
                val llBox: LinearLayout = this@SettingNoticeActivity.findViewById(R.id.ll) as LinearLayout
                llBox.setShow(!isChecked)
                if (!isChecked) {
                    val imSwch = findViewById(R.id.im) as CustomSwitchItemView
                    val im = imSwch.findViewById(R.id.sw) as Switch
                    val videoSwch = findViewById(R.id.video_notice) as CustomSwitchItemView
                    val video = videoSwch.findViewById(R.id.sw) as Switch
                    val officalSwch = findViewById(R.id.offical) as CustomSwitchItemView
                    val offical = officalSwch.findViewById(R.id.sw) as Switch
                    setNofity(im.isChecked, video.isChecked, offical.isChecked)
                    val shockSwitch = findViewById(R.id.shock) as CustomSwitchItemView
                    val shockBtn = shockSwitch.findViewById(R.id.sw) as Switch
                    // Repeats the write made before the branch with the same switch state. The
                    // preference therefore always follows the switch, whatever do-not-disturb
                    // does.
                    SPUtil.write("app", SHOCK, shockBtn.isChecked)
                    val orgShock = findViewById(R.id.shock) as CustomSwitchItemView
                    val shock = orgShock.findViewById(R.id.sw) as Switch
                    C.setCanShock(shock.isChecked)
                }else{
                    // 1 is the value setNofity sends for false, so the server gets every category
                    // off. The switches and the cached notify_setting keep their states, and
                    // turning do-not-disturb off resends those states.
                    PostRequest.setNotify(1, 1, 1)
                }

            }
        })

        // Clicks that come within 500 ms of the previous one are ignored by this listener's base
        // class.
        vNewMsg.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                val notif = !NotificationManagerCompat.from(this@SettingNoticeActivity).areNotificationsEnabled()
                // notif is true when system notifications are disabled. When they are already
                // enabled the click does nothing, so the dialog only appears while they are off.
                if (!notif) return
                val hint = getString(R.string.Permission_GetPermissionGuide)
                this@SettingNoticeActivity.showIosDialog(R.string.Permission_NotifyNotAllowTip.toText(), hint, R.string.Common_Sure.toText()) {
                    val intent = Intent()
                    // Android 8.0 and later take the package in the EXTRA_APP_PACKAGE key.
                    // Lollipop through Nougat use the app_package and app_uid extras. Older
                    // versions fall back to the app details page, addressed by a package: URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                        intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                        intent.putExtra("app_package", packageName)
                        intent.putExtra("app_uid", applicationInfo.uid)
                    } else {
                        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                        intent.data = Uri.parse("package:$packageName")
                        intent.addCategory(Intent.CATEGORY_DEFAULT)
                    }
                    // The block reads the system state again, updates the row's text and shows a
                    // toast if notifications are still off.
                    this@SettingNoticeActivity.jumpForResult2(intent, false) {
                        val vNewMsg: SelectView = this.findViewById(R.id.vNewMessage) as SelectView
                        vNewMsg.getTvRight().text = if (!NotificationManagerCompat.from(this).areNotificationsEnabled()){
                            R.string.Nofity_GoToPush.toText()
                        }else{
                            R.string.Nofity_PushOpened.toText()
                        }
                        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()){
                            getString(R.string.Settings_UnopenedNotificationPermissionTip).showToast()
                        }

                    }
                }
            }
        })
    }

    /**
     * Maps each flag to 2 for on and 1 for off. Example: (true, false, true) sends setNotify(2, 1,
     * 2). The cached notify_setting is updated too, so reopening the screen shows the new states.
     * When userInfo is null, only the request is sent.
     */
    fun setNofity(im:Boolean,video:Boolean,system:Boolean){
        val imInt = if (im) 2 else 1
        val videoInt = if (video) 2 else 1
        val officalInt = if (system) 2 else 1
        PostRequest.setNotify(imInt,videoInt,officalInt)
        val notify_setting = UserManager.getInstance().userInfo?.notify_setting
        notify_setting?.isMsg = im
        notify_setting?.isCall = video
        notify_setting?.isSys = system
    }
    override fun getLayoutId(): Int {
        return R.layout.setting_notice
    }
}
