/*
 * Lets a room manager edit a chat room's name, announcement, cover, password and audio-entry flag,
 * or close the room. On create the activity checks the roomId extra and the user's room style,
 * fetches the room, and then flushView fills the views and wires their listeners. checkParams
 * decides whether the submit button is enabled, using the cover id and the password length.
 * commitEdit compares the inputs with the loaded room and sends editRoomInfo only when they
 * differ. A new cover is cropped, compressed, uploaded and stored as coverPhotoId, and closing
 * goes through exitRoom and the onLeaveRoomResult callback.
 */
package com.zalrorel.winkchat.chatRoom

import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Pair
import android.view.View
import android.widget.TextView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.bean.ChatRoomBean
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.UpLoadPhotoBean
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.DialogUtilKt.tryDismiss
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.privateCreateCropConfig
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.showSelectPhotoDialog
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.jumpForResult2
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.callback.LeaveRoomListener
import com.zalrorel.winkchat.view.audio.room.dialog.RoomConfirmDialog
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.audio.room.model.Balance
import com.zalrorel.winkchat.view.audio.room.model.RoomUserStyle

import com.luck.picture.lib.PictureSelector

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlinx.android.synthetic.main.activity_room_setting.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import top.zibin.luban.Luban

class RoomSettingActivity : BaseActivity(), LeaveRoomListener {

    /**
     * Request code for NoticeEditActivity; onActivityResult matches it before reading the edited
     * announcement back.
     */
    val REQUEST_EDIT_ROOM = 0x1C6

    override fun getLayoutId() = R.layout.activity_room_setting

    // Every change of the cover re-evaluates whether the submit button is enabled
    private var coverPhotoId = 0L
        set(value) {
            field = value
            // The setter reads sw, et_pwd and tv_begin, so it must only be assigned after the
            // layout's views exist, as it is in flushView.
            checkParams()
        }

    /**
     * Set by a successful getData or by setRoomBean; flushView and commitEdit read it, so they
     * must not run before one of those.
     */
    lateinit var room: ChatRoomBean

    /**
     * Kept as a field so onLeaveRoomResult can dismiss the dialog that leaveRoom opened.
     */
    var loadingDialog: Dialog? = null

    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        // A missing extra gives the default 0 and closes the screen; a null intent gives null,
        // which skips getData through the let.
        val roomId = intent?.getIntExtra("roomId", 0)

        if (roomId == 0) {
            finish()
        } else {
            roomId?.let { getData(it) }
            // The room request is already started here; a non-manager still closes the screen, and
            // a manager with HOST style has the close-room button hidden.
            val style = RoomInfoManager.getInstance()?.userStyle
            if (style?.isManager == true) {
                if (style == RoomUserStyle.HOST) findViewById<TextView>(R.id.closeRoom).visibility = View.GONE
            } else {
                finish()
            }
        }
    }

    private fun getData(roomid: Int) {
        val dialog = showLoading()
        // Touching outside does not dismiss the loading dialog, so the screen cannot be used
        // before the room arrives.
        dialog?.setCanceledOnTouchOutside(false)
        getIPost().getRoom(roomid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<ChatRoomBean>(this) {
                override fun onSuccess(room: ChatRoomBean) {
                    dialog?.tryDismiss()
                    this@RoomSettingActivity.room = room
                    flushView()
                }

                // Without the room the screen cannot be filled, so any error closes it after the
                // default handling.
                override fun onError(code: Int, t: Throwable): Boolean {
                    super.onError(code, t)
                    dialog?.tryDismiss()
                    finish()
                    return false
                }
            })
    }


    /**
     * Counted in units, with ASCII characters as one and all others as two, so 28 ASCII or 14
     * non-ASCII characters fit.
     */
    private val maxLen = 28


    lateinit var filter: InputFilter


    internal fun flushView() {
        // Registers this activity so the outcome of exitRoom reaches onLeaveRoomResult.
        RoomInfoManager.getInstance()?.roomEnterAndExitManager?.registerLeaveRoomListener(this)

        // Must run before the filter is assigned below, because filter is lateinit.
        initF()

        tvTitle.text = getString(R.string.Live_PopSetting)
        tvTitle.setTextColor(Color.WHITE)
        // Bit 0 of mask drives the switch, so mask 3 checks it and mask 2 leaves it unchecked.
        enterAudio.isChecked = (room.mask and 1) == 1
        tv_name?.setText(room.name)
        // commitEdit sends this hint as the name when the field is left blank.
        tv_name?.hint =
            getString(R.string.Live_WhoseRoom, UserManager.getInstance().userInfo.name)
        tv_gg?.text = room.announcement
        iv_head?.loadUrl(room.cover.small_url)
        // The filter is installed after setText, so the loaded name is not run through it.
        tv_name?.filters = arrayOf(filter)
        tv_gg?.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                val intent = Intent(this@RoomSettingActivity, NoticeEditActivity::class.java)
                intent.putExtra("data", tv_gg.text.toString())
                startActivityForResult(intent, REQUEST_EDIT_ROOM)
            }
        })
        iv_head?.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                selectPhoto()
            }
        })

        tv_begin.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                commitEdit()
            }
        })

        // Assigning through the setter runs checkParams for the loaded cover.
        coverPhotoId = this@RoomSettingActivity.room.cover.id

        // A room that already has a password opens with the switch on and the copy controls shown,
        // whatever its length.
        if (!TextUtils.isEmpty(room.password)) {
            sw.isChecked = true
            et_pwd.setText(room.password)
            ll_pwd.visibility = View.VISIBLE
            iv_copy.visibility = View.VISIBLE
            tv_copy.visibility = View.VISIBLE
        }

        // Turning the switch off only hides the field and keeps its text; commitEdit then sends an
        // empty password.
        sw.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                ll_pwd.visibility = View.VISIBLE
            } else {
                ll_pwd.visibility = View.GONE
            }
            checkParams()
        }
        et_pwd.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The copy controls appear at 4 or more characters, the same minimum that
                // checkParams and commitEdit use.
                if (et_pwd.length() >= 4) {
                    iv_copy.visibility = View.VISIBLE
                    tv_copy.visibility = View.VISIBLE
                } else {
                    iv_copy.visibility = View.INVISIBLE
                    tv_copy.visibility = View.INVISIBLE
                }
                checkParams()
            }
        })
        iv_copy.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                val cm: ClipboardManager =
                    getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                cm.setText(et_pwd.text)
                showToast(R.string.Wd_copySucess)
            }
        })
        tv_copy.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                val cm: ClipboardManager =
                    getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // Copies the password like iv_copy but shows no toast.
                cm.text = et_pwd.text
                cm.setText(et_pwd.text)
            }
        })
        closeRoom.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                // The left button only closes the dialog; the right one starts leaving the room.
                val mDialog = RoomConfirmDialog(
                    this@RoomSettingActivity,
                    getString(R.string.Live_CloseRoom),
                    getString(
                        R.string.Live_ConfirmCloseRoomTip
                    ),
                    getString(R.string.Common_Cancel),
                    getString(R.string.Pay_CloseTip)
                )
                mDialog.setCancelable(false)
                mDialog.setCallback(object : RoomConfirmDialog.ButtonClickCallback {
                    override fun onLeftButtonClick() {
                    }

                    override fun onRightButtonClick() {
                        leaveRoom()
                    }
                })

                mDialog.show()
            }
        })
        // Sets the button state once for the loaded values before any input changes.
        checkParams()
    }

    /**
     * The dialog cannot be cancelled; it stays open until exitRoom reports back through
     * onLeaveRoomResult.
     */
    fun leaveRoom() {
        loadingDialog = DialogUtil.showLoadingDialog(
            this,
            getString(R.string.Live_LeavingLivingRoom)
        )
        loadingDialog?.setCancelable(false)
        loadingDialog?.show()
        RoomInfoManager.getInstance()?.roomEnterAndExitManager?.exitRoom(true)
    }

    /**
     * Replaces the room without redrawing the views, but commitEdit compares the inputs with it.
     */
    fun setRoomBean(newRoom: ChatRoomBean) {
        room = newRoom
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked, so any result that carries a "data" extra is applied, and one
        // without it changes nothing.
        if (requestCode == REQUEST_EDIT_ROOM) {
            data?.getStringExtra("data")?.also {
                setGG(it)
            }
        }
    }

    /**
     * Pick a photo, crop it with the 1..1 config, compress it, upload it, then show the crop and
     * keep the server's photo id.
     */
    internal fun selectPhoto() {
        showSelectPhotoDialog {
            it.firstOrNull()?.also { photoPath ->
                PictureSelector.startCropWithIntent(
                    it,
                    privateCreateCropConfig(false, false, 1..1),
                    this
                )
                    ?.let { cropIntent ->
                        jumpForResult2(cropIntent) { data ->
                            PictureSelector.multiCropHandleResult(data)?.firstOrNull()?.also { croppedPath ->
                                File(croppedPath).also { file ->

                                    this@showSelectPhotoDialog.showLoading()

                                    // subscribeOn covers the whole chain, so Luban's blocking
                                    // get() and the upload both run on the io scheduler; only the
                                    // first output file is used.
                                    Observable.just(file).map {
                                        Luban.with(this@showSelectPhotoDialog)
                                            .load(it)
                                            .ignoreBy(200)
                                            .get()[0]
                                    }.map {
                                        val body = RequestBody.create(MediaType.parse("image/*"), it)
                                        // The server receives the image in the multipart field
                                        // named "photo".
                                        MultipartBody.Part.createFormData("photo", it.name, body)
                                    }.flatMap {
                                        getIPost().newUploadPhoto(it)
                                    }.subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(object : NetResult<UpLoadPhotoBean>(this@showSelectPhotoDialog) {
                                            override fun onSuccess(result: UpLoadPhotoBean) {
                                                // The preview shows the cropped file that was
                                                // uploaded.
                                                this@showSelectPhotoDialog.iv_head?.loadUrl(croppedPath)
                                                // The setter re-runs checkParams, so the button can
                                                // become enabled once the upload returns an id.
                                                this@RoomSettingActivity.coverPhotoId = result.id
                                            }

                                            override fun onComplete() {
                                                super.onComplete()
                                                dismissLoading()
                                            }
                                        })
                                }
                            }
                        }
                    }
            }
        }
    }

    /**
     * The button is disabled when there is no cover id and the user has no big photo url, or when
     * the switch is on with fewer than 4 password characters. For example, coverPhotoId 0 with a
     * photo url and password "123" disables it, and "1234" enables it.
     */
    private fun checkParams() {
        if (this@RoomSettingActivity
                .coverPhotoId == 0L && TextUtils.isEmpty(UserManager.getInstance().userInfo?.photo?.big_url)
        ) {
            tv_begin.isEnabled = false
            return
        }
        if (sw.isChecked)
            if (et_pwd.text.length < 4) {
                tv_begin.isEnabled = false
                return
            }
        tv_begin.isEnabled = true
    }

    internal fun commitEdit() {
        // A null or blank trimmed name falls back to the hint text.
        val roomName = tv_name?.text?.trim().let {
            if (it.isNullOrEmpty())
                tv_name?.hint.toString()
            else it.toString()
        }
        val announcement = tv_gg?.text?.trim().toString()
        if (sw.isChecked) {
            // Repeats the minimum length from checkParams and shows a tip instead of sending.
            if (et_pwd.text.length < 4) {
                showToast(R.string.Live_EnterPwdTip)
                return
            }
        }
        val password = if (sw.isChecked)
            et_pwd.text.toString()
        else ""

        // Compares the raw, untrimmed name and a null password taken as "". When nothing differs
        // the screen closes with no request. The enterAudio switch is part of this check.
        if (tv_name?.text.toString() == room.name &&
            enterAudio.isChecked == ((room.mask and 1) == 1) &&
            announcement == room.announcement &&
            this@RoomSettingActivity.coverPhotoId == room.cover.id &&
            password == (room.password ?: "")
        ) {
            finish()
            return
        }

        // The loading dialog is dismissed in onComplete of the request below.
        showLoading()

        getIPost().editRoomInfo(
            room.roomid,
            roomName,
            announcement,
            this.coverPhotoId,
            password,
            if (enterAudio.isChecked) 1 else 0
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<Boolean>(this) {
                override fun onSuccess(result: Boolean) {
                    if (result) {
                        // Only a true result updates the shared room info, setting mask to 1 or 0;
                        // a false result leaves the screen open.
                        RoomInfoManager.getInstance().chatRoomInfo.mask =
                            if (enterAudio.isChecked) 1 else 0
                        this@RoomSettingActivity.getString(R.string.Live_Edit_Success)
                            .also { str -> showCustomToast(str) }
                        // Closing waits 2000 ms so the success toast can be read.
                        tvTitle.postDelayed({ finish() }, 2000)
                    }
                }

                override fun onComplete() {
                    super.onComplete()
                    dismissLoading()
                }
            })
    }

    /**
     * An empty string clears the text and restores the announcement hint; any other string
     * replaces the text.
     */
    fun setGG(string: String) {

        if (TextUtils.isEmpty(string)) {
            findViewById<TextView>(R.id.tv_gg)?.setHint(R.string.Live_AnnouncementText)
            findViewById<TextView>(R.id.tv_gg)?.text = string
            return
        }
        findViewById<TextView>(R.id.tv_gg)?.text = string
    }

    /**
     * Builds the room-name filter; flushView must call this before it installs filter on tv_name.
     */
    fun initF() {

        // Limits the room name to maxLen units, counting non-ASCII characters as two
        filter = InputFilter { source, start, end, dest, dstart, dend ->
            var len = 0
            // Counts the existing text first and stops once it passes maxLen. The whole of dest is
            // counted, not only the part outside dstart..dend.
            var p = 0
            while (len <= maxLen && p < dest.length) {
                val c = dest[p]
                if (c.toInt() < 128)
                    len++
                else
                    len += 2
                p++
            }
            if (len > maxLen) {
                // When the existing text is already over maxLen, every insertion is refused.
                return@InputFilter ""
            }
            var sp = 0
            // Accepts source characters while the total stays within maxLen. With 26 units in
            // dest, "ab" reaches 28 and is kept whole. "abc" reaches 29, so sp drops from 3 to 2
            // and "ab" is returned.
            while (len <= maxLen && sp < source.length) {
                val c = source[sp]
                if (c.toInt() < 128)
                    len++
                else
                    len += 2
                sp++
            }
            if (len > maxLen) {
                showToast(getString(R.string.Live_RoomNameRange))
                // Drops the character that went past the limit, so with 27 units in dest a single
                // non-ASCII character reaches 29 and nothing is inserted.
                sp--
            }
            return@InputFilter source.subSequence(0, sp)

        }

    }

    /**
     * A code of -1 shows the error message and keeps the screen open; any other code closes it.
     * The loading dialog is dismissed in both cases.
     */
    override fun onLeaveRoomResult(code: Int, data: Pair<Balance?, Throwable?>?) {
        loadingDialog?.tryDismiss()
        if (code == -1) {
            data?.second?.message?.let { showCustomToast(it) }
        } else {
            finish()
        }
    }

}
