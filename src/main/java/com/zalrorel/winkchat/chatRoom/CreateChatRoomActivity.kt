/*
 * Screen for creating or re-editing a chat room: the user picks a label, a cover, a name, an
 * announcement and an optional password, then posts createChatRoom and moves on to
 * AudioRoomActivity. Every input that affects whether the room can be opened calls checkParams,
 * which enables the start button. The coverPhotoId and labeId setters, the password switch and the
 * password watcher all make that call. A new cover goes through crop, CompressPhotoFunction,
 * FilePartMapper and PartUploadMapper, and ends in CropPhotoUploadObserver, which writes
 * coverPhotoId back here. On open, a user-info request can close the screen if the account has
 * fewer fans than the configured minimum.
 */
package com.zalrorel.winkchat.chatRoom

import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.bean.ChatRoomBean
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.showIosDialog
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.showSelectPhotoDialog
import com.zalrorel.winkchat.utils.StatusBarUtil
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.privateCreateCropConfig
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.extend.jumpForResult2
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.AudioRoomActivity
import com.zalrorel.winkchat.view.audio.room.dialog.RoomConfirmDialog
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.settings.SettingBindPhoneActivity
import com.luck.picture.lib.PictureSelector
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_create_room.*

class CreateChatRoomActivity : BaseActivity() {
    // A value of 0 means no cover has been chosen. The setter re-runs checkParams, so both the
    // onCreate defaults and the upload result from CropPhotoUploadObserver refresh the start
    // button.
    var coverPhotoId = 0L
        get() = field
        set(value) {
            field = value
            checkParams()
        }
    // A value of -1 means no label has been picked. Nothing resets this to -1 afterwards, so
    // checkParams also looks at the flow layout's selection. The setter re-runs checkParams.
    private var labeId = -1
        set(value) {
            field = value
            checkParams()
        }
    private var share = 0

    // The limit is in weighted units: 28 ASCII characters, 14 other characters, or a mix of the
    // two.
    private val maxLen = 28
    // 按字节长度限制房间名：ASCII 计 1，其它字符计 2
    private val filter = InputFilter { source: CharSequence, _: Int, _: Int, dest: Spanned, _: Int, _: Int ->
        var destLen = 0
        var i = 0
        // Weighs the existing text. The loop stops as soon as the total passes maxLen, because the
        // exact overflow does not matter.
        while (destLen <= maxLen && i < dest.length) {
            val c = dest[i++]
            if (c.toInt() < 128) {
                destLen++
            } else {
                destLen += 2
            }
        }
        // If the existing text is already over the limit, every insertion is rejected by returning
        // an empty replacement.
        if (destLen > maxLen) {
            return@InputFilter ""
        }
        var sourceLen = 0
        var j = 0
        // Weighs the incoming characters one at a time and stops at the first character that
        // pushes the combined total past maxLen.
        while (destLen + sourceLen <= maxLen && j < source.length) {
            val c = source[j++]
            if (c.toInt() < 128) {
                sourceLen++
            } else {
                sourceLen += 2
            }
        }
        // Worked example: the existing text is 27 ASCII characters and "ab" is typed. 'a' brings
        // the total to 28, 'b' brings it to 29, and j is 2. The total is over the limit, so j
        // drops to 1 and only "a" is kept. A single non-ASCII character typed at 27 goes to 29, so
        // j drops to 0 and nothing is inserted.
        if (destLen + sourceLen > maxLen) {
            showToast(getString(R.string.Live_RoomNameRange))
            // The loop stops right after the character that overflowed, so removing exactly one
            // character brings the total back within maxLen.
            j--
        }
        // When nothing overflowed, j equals source.length and the whole insertion is accepted
        // unchanged.
        source.subSequence(0, j)
    }

    override fun isUseDefaultTheme() = false

    override fun getLayoutId() = R.layout.activity_create_room

    override fun monCreate(savedInstanceState: Bundle?) {
        StatusBarUtil.mergeStatus(this)
        super.monCreate(savedInstanceState)
        rootView.setBackgroundResource(R.mipmap.img_room_bg) // 房间展示背景
        //--------------------------------------房间标签-------------------------------------------
        val labelSource = Config.getConfig()?.result?.room?.labels
        // Tags are built only from configured labels with a positive id. With no configured
        // labels, no tag can be picked and checkParams keeps the start button disabled.
        if (labelSource != null && labelSource.isNotEmpty()) {
            val labels = ArrayList<Config.result.RoomBean.RoomLabelBean>().apply {
                labelSource.forEach {
                    if (it.id > 0) {
                        add(it)
                    }
                }
            }
            id_flowlayout.adapter = object : TagAdapter<Config.result.RoomBean.RoomLabelBean>(labels) {
                override fun getView(parent: FlowLayout?, position: Int, t: Config.result.RoomBean.RoomLabelBean?): View =
                        (View.inflate(this@CreateChatRoomActivity, R.layout.item_tag_text, null) as TextView).apply {
                            text = t?.name ?: ""
                        }
            }

            // Records the id of the clicked label. Assigning labeId re-runs checkParams through
            // its setter.
            id_flowlayout.setOnTagClickListener { _, position: Int, _ ->
                labeId = labels[position].id
                true
            }
        }
        //从编辑页传递进来
        val roomInfo = intent?.getParcelableExtra<ChatRoomBean?>("data")
        // A ChatRoomBean under "data" means the screen is editing an existing room, so its name,
        // announcement and cover are pre-filled.
        if (roomInfo != null) {
            tv_name.setText(roomInfo.name)
            tv_name.setSelection(roomInfo.name?.length ?: 0)
            tv_room_title.text = roomInfo.announcement
            // If the room has no cover URL, the room owner's photo is shown instead, while
            // coverPhotoId still takes the cover id or 0.
            if (TextUtils.isEmpty(roomInfo.cover?.small_url)) {
                iv_head.loadUrl(roomInfo.user?.photo?.small_url)
            } else iv_head.loadUrl(roomInfo.cover?.small_url)
            coverPhotoId = roomInfo.cover?.id ?: 0
        } else {
            // A new room uses the user's own photo as its default cover. With no photo the id is
            // 0, and the user must upload a cover before starting.
            coverPhotoId = UserManager.getInstance().userInfo?.photo?.id ?: 0
            iv_head.loadUrl(UserManager.getInstance().userInfo?.photo?.small_url)
            share = 0
        }

        // This hint is also the name createRoom sends when the name field is left blank.
        tv_name.hint = getString(R.string.Live_WhoseRoom, UserManager.getInstance().userInfo?.name ?: "")
        tvTitle.setText(R.string.Live_CreatRoom)
        tvTitle.setTextColor(0xFFFFFFFF.toInt())
        tv_name.filters = arrayOf(filter)
        iv_head.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                v ?: uploadNullPointerException()
                selectPhoto()
            }
        })
        tv_room_title.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                v ?: uploadNullPointerException()
                // Request code 1 is the code onActivityResult checks to read the edited
                // announcement back.
                startActivityForResult(Intent(this@CreateChatRoomActivity, NoticeEditActivity::class.java).apply {
                    putExtra("data", tv_room_title.text.toString())
                }, 1)
            }
        })
        tv_begin.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                v ?: uploadNullPointerException()
                createRoom()
            }
        })

        checkFansNums()
        // Shows or hides the password row and re-checks, because turning the switch on adds the
        // four-character password requirement.
        sw.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) ll_pwd.visibility = View.VISIBLE
            else ll_pwd.visibility = View.GONE
            checkParams()
        }
        et_pwd.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The copy controls appear only once the password reaches the same four-character
                // minimum that checkParams and createRoom enforce.
                if (et_pwd.length() >= 4) {
                    iv_copy.visibility = View.VISIBLE
                    tv_copy.visibility = View.VISIBLE
                } else {
                    // INVISIBLE rather than GONE keeps the controls' space in the layout, so the
                    // row does not shift while typing.
                    iv_copy.visibility = View.INVISIBLE
                    tv_copy.visibility = View.INVISIBLE
                }
                checkParams()
            }
        })

        iv_copy.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                v ?: uploadNullPointerException()
                val clipboardManager = this@CreateChatRoomActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboardManager.text = et_pwd.text
                showToast(R.string.Wd_copySucess)
            }
        })
        tv_copy.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                v ?: uploadNullPointerException()
                val clipboardManager = this@CreateChatRoomActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboardManager.text = et_pwd.text
                showToast(R.string.Wd_copySucess)
            }
        })
        // Sets the initial button state after all listeners and defaults are in place.
        checkParams()
    }

    // Fetches the current user's info. If fans_num is below the configured minfans, for example 30
    // against 50, a dialog is shown whose confirm button finishes the activity. When minfans is
    // missing, the minimum is 0 and no dialog appears.
    private fun checkFansNums() {
        getIPost().userInfo("")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<UserInfo>(this@CreateChatRoomActivity) {
                    override fun onSuccess(info: UserInfo) {
                        val fanNums = Config.getConfig()?.result?.room?.minfans ?: 0
                        if (info.fans_num < fanNums) {
                            this@CreateChatRoomActivity.showIosDialog(String.format(getString(R.string.Live_CountCanOpen), fanNums),
                                    "", toText(R.string.Common_Sure)) {
                                finish()
                            }
                        }
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //编辑公告
        if (requestCode == 1 && data != null) {
            // An announcement that is missing or empty becomes an empty string.
            tv_room_title.text = if (TextUtils.isEmpty(data.getStringExtra("data"))) ""
            else data.getStringExtra("data")
        }
    }

    // Opens the photo source dialog, crops exactly one image (IntRange(1, 1)) and uploads the
    // result as the room cover.
    fun selectPhoto() {
        showSelectPhotoDialog {
            val intent = PictureSelector.startCropWithIntent(it, privateCreateCropConfig(false, false, IntRange(1, 1)), this)
            if (intent != null) {
                jumpForResult2(intent) { data ->
                    PictureSelector.multiCropHandleResult(data)?.firstOrNull()?.let {
                        showLoading(this@showSelectPhotoDialog)
                        // Compression, multipart building and the upload all run on the io
                        // scheduler. Only the observer runs on the main thread, where it updates
                        // the cover view and dismisses the loading dialog.
                        Observable.just(File(it))
                                .map(CompressPhotoFunction(this@showSelectPhotoDialog))
                                .map(FilePartMapper)
                                .flatMap(PartUploadMapper)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(CropPhotoUploadObserver(this@showSelectPhotoDialog, this@CreateChatRoomActivity,
                                        this@showSelectPhotoDialog))
                    }
                }
            }
        }
    }

    // Disables the start button at the first unmet requirement: a cover or photo, a selected
    // label, and a password of at least four characters when the switch is on. createRoom repeats
    // these same checks but shows a toast for each one.
    private fun checkParams() {
        if (coverPhotoId == 0L && TextUtils.isEmpty(UserManager.getInstance().userInfo?.photo?.small_url)) {
            tv_begin.isEnabled = false
            return
        } //没有设置封面并且没有头像就不能开房
        // Both conditions are checked, because labeId keeps its last value even when the flow
        // layout reports no selected tag.
        if (labeId < 0 || id_flowlayout.selectedList.size == 0) {
            tv_begin.isEnabled = false
            return
        } //没有选择标签
        if (sw.isChecked && et_pwd.text.length < 4) {
            tv_begin.isEnabled = false
            return
        } //没有设置密码或密码小于四位
        tv_begin.isEnabled = true
    }

    // Validates the inputs, sends the create request with a non-cancelable loading dialog, and on
    // success replaces this screen with AudioRoomActivity.
    fun createRoom() {
        if (coverPhotoId == 0L) {
            // A missing cover id is acceptable only when the user has a photo URL. This mirrors
            // the first check in checkParams.
            if (UserManager.getInstance().userInfo?.photo?.small_url.isNullOrEmpty()) {
                showToast(getString(R.string.Live_SelectCoverTip))
                return
            }
        }

        val name = if (tv_name.text.trim().isEmpty()) tv_name.hint.toString()
        else tv_name.text.trim().toString()
        val title = tv_room_title.text.trim().toString()
        if (labeId < 0 || id_flowlayout.selectedList.size == 0) {
            showCustomToast(getString(R.string.Live_RoomTypeChoose))
            return
        }
        if (sw.isChecked && et_pwd.text.length < 4) {
            showToast(R.string.Live_EnterPwdTip)
            return
        } //没有设置密码或密码小于四位
        // The password is sent only while the switch is on. Otherwise an empty string is sent,
        // even if the field still holds text.
        val pwd = if (sw.isChecked) et_pwd.text.toString() else ""
        val dialog: Dialog? = showLoading(this)
        dialog?.setCancelable(false)
        actionEvent(this,"btn_creat_voice_room")
        // enterAudio is sent as 1 or 0, and the config value h4 defaults to true when the config
        // is absent.
        getIPost().createChatRoom(name, title, coverPhotoId, labeId, pwd,
                if (enterAudio.isChecked) 1 else 0, Config.getConfigValue()?.h4 ?: true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<ChatRoomBean>(this@CreateChatRoomActivity) {
                    override fun onSuccess(roomInfo: ChatRoomBean) {
                        dismissLoading()
                        // Tears down any existing room state before this room's id is recorded as
                        // the user's own room.
                        RoomInfoManager.getInstance()?.destroy()
                        UserManager.getInstance().userInfo.self_roomid = roomInfo.roomid
                        roomInfo.fromCreate = true
                        // Finishing before starting the room screen means back navigation from the
                        // room does not return to this form. The same password is passed along
                        // with the room info.
                        finish()
                        startActivity(Intent(this@CreateChatRoomActivity, AudioRoomActivity::class.java).putExtra("roomInfo", roomInfo)
                                .putExtra("pwd", pwd))
                    }

                    override fun onError(code: Int, e: Throwable): Boolean {
                        super.onError(code, e)
                        dismissLoading()
                        // This error message triggers a dialog whose right button opens
                        // SettingBindPhoneActivity.
                        if (e.message == "PHONE_UNBINDED") {
                            val customDialog = RoomConfirmDialog(this@CreateChatRoomActivity, toText(R.string.Live_BindingTitle),
                                    toText(R.string.Live_BindingContentTip), toText(R.string.Common_Cancel), toText(R.string.Wd_GotoBanding))
                            customDialog.setCallback(object : RoomConfirmDialog.ButtonClickCallback {
                                override fun onLeftButtonClick() {}
                                override fun onRightButtonClick() {
                                    val intent = Intent(this@CreateChatRoomActivity, SettingBindPhoneActivity::class.java)
                                    startActivity(intent)
                                }
                            })
                            customDialog.setCancelable(false)
                            customDialog.show()
                            // Returns true only for the phone-binding case. Every other error
                            // returns false, after super.onError has already run.
                            return true
                        }
                        return false
                    }
                })
    }
}
