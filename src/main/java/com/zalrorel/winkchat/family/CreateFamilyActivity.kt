/*
 * Lets the user create a family from a cropped cover photo, a name and an announcement, then
 * submits them to the server. The photo is cropped, compressed and uploaded, and the returned id
 * is stored in coverPhotoId. That field's setter re-checks whether the create button may be
 * enabled, and edits to the name re-check it too. Pressing create either calls createFamily at
 * once or first shows a coin-level tip dialog whose confirm button calls it. On success the family
 * is cached on the user info, a team chat is opened for it and this screen finishes.
 */
package com.zalrorel.winkchat.family

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatgroup.TeamChatActivity
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.FamilyBean
import com.zalrorel.winkchat.model.beans.UpLoadPhotoBean
import com.zalrorel.winkchat.model.extension.TeamInviteFriendAttachment
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.showBottomPayDialog
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.showSelectPhotoDialog
import com.zalrorel.winkchat.utils.privateCreateCropConfig
import com.zalrorel.winkchat.utils.StatusBarUtil
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.byteLength
import com.zalrorel.winkchat.utils.extend.jumpForResult2
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.value
import com.zalrorel.winkchat.view.BaseActivity
import com.luck.picture.lib.PictureSelector
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlinx.android.synthetic.main.activity_create_family.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import top.zibin.luban.Luban

class CreateFamilyActivity : BaseActivity() {

    /**
     * Kept in a field so the tip dialog's own buttons can dismiss it; it is replaced each time the
     * create button builds a new dialog.
     */
    var createFamilyTipDialog: Dialog? = null
    /**
     * Server id of the uploaded cover photo; 0 means no photo has been uploaded yet, which keeps
     * the create button disabled.
     */
    private var coverPhotoId: Long = 0
        set(value) {
            field = value
            // Re-evaluated on every assignment so a finished upload can enable the create button
            // without any further input.
            checkParams()
        }

    override fun getLayoutId(): Int = R.layout.activity_create_family

    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        StatusBarUtil.mergeStatus(this)
        initView()
    }

    private fun initView() {
        ivPhoto.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                selectPhoto()
            }
        })

        etFamilyName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Counts bytes via the byteLength extension, not characters; a 25-byte name shows
                // "25/20" in red, while 20 or fewer bytes keep the normal color.
                val byteLength = s.byteLength
                tvLimitNum.setTextColor(ContextCompat.getColor(this@CreateFamilyActivity, if (byteLength > 20) R.color.color_red_fe446d else R.color.color_b9a3e5))
                tvLimitNum.text = "$byteLength/20"
                // Only the name and the photo gate the button; the byte limit here changes the
                // counter color but not whether creation is allowed.
                checkParams()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        // Same counter logic with a 200 limit, but it never calls checkParams because the
        // announcement plays no part in enabling the button.
        etFamilyAnnouncement.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                val byteLength = s.byteLength
                tvLimitAnnouncement.setTextColor(
                    ContextCompat.getColor(
                        this@CreateFamilyActivity,
                        if (byteLength > 200) R.color.color_red_fe446d else R.color.color_b9a3e5
                    )
                )
                tvLimitAnnouncement.text = "$byteLength/200"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        tvCreateFamily.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                val coinlv = UserManager.getInstance().userInfo.coinlv
                // Below 50000 (for example 30000) the user first sees a tip dialog and can still
                // continue by confirming; at 50000 or more, creation starts at once.
                if (coinlv < 50000) {
                    createFamilyTipDialog = DialogUtil.showCenterDialog(this@CreateFamilyActivity, R.layout.dialog_create_family_tip, InitView {
                        it.findViewById<TextView>(R.id.tvCancel).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                            override fun onPreventClick(v: View?) {
                                if (v == null) uploadNullPointerException()
                                createFamilyTipDialog?.let { dialog -> DialogUtilKt.tryDismiss(dialog) }
                            }
                        })
                        it.findViewById<TextView>(R.id.tvConfirm).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                            override fun onPreventClick(v: View?) {
                                if (v == null) uploadNullPointerException()
                                createFamilyTipDialog?.let { dialog -> DialogUtilKt.tryDismiss(dialog) }
                                // Loading and the request are started through the main helper only
                                // after the dialog has been dismissed.
                                main {
                                    showLoading(this@CreateFamilyActivity)
                                    createFamily()
                                }
                            }
                        })
                        // The current coinlv is formatted into the tip string resource each time
                        // the dialog is built.
                        it.findViewById<TextView>(R.id.tvDialogContent).text = getString(R.string.tc_dqcfzbz, UserManager.getInstance().userInfo.coinlv.toString())
                    })
                } else createFamily()
            }
        })
    }

    /**
     * Sends the name, cover id and announcement on the io scheduler and handles the reply on the
     * main thread; coverPhotoId is narrowed from Long to Int for the request.
     */
    private fun createFamily() {
        showLoading(this)
        iPost.createFamily(etFamilyName.value, coverPhotoId.toInt(), etFamilyAnnouncement.value).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<FamilyBean>(this) {
                override fun onSuccess(familyBean: FamilyBean) {
                    dismissLoading()
                    // Saves a custom team-invite message into the new team's local history before
                    // the chat screen is opened for that team id.
                    NIMClient.getService(MsgService::class.java)
                        .saveMessageToLocal(MessageBuilder.createCustomMessage(familyBean.fid, SessionTypeEnum.Team, TeamInviteFriendAttachment()), false)
                    startActivity(
                        Intent(this@CreateFamilyActivity, TeamChatActivity::class.java).putExtra("team_id", familyBean.fid).putExtra(
                            "team_name",
                            familyBean.name
                        )
                    )
                    // Stores the new family on the cached user info so other screens can read it
                    // without another request.
                    UserManager.getInstance().userInfo.apply {
                        family = familyBean
                    }
                    finish()
                }

                override fun onError(code: Int, e: Throwable): Boolean {
                    super.onError(code, e)
                    dismissLoading()
                    // Only an error whose message is exactly "COIN_LOW" opens the pay sheet; any
                    // other error just runs the base handling and hides the loader.
                    if ("COIN_LOW" == e.message) {
                        showBottomPayDialog(this@CreateFamilyActivity, 42)
                    }
                    return false
                }

                override fun onComplete() {
                    super.onComplete()
                }
            })
    }

    /**
     * Runs select, crop, compress and upload in that order. The crop allows exactly one image
     * (range 1..1), and only the first cropped path is used. If the crop intent or its result is
     * null, nothing further happens.
     */
    fun selectPhoto() {
        showSelectPhotoDialog {
            PictureSelector.startCropWithIntent(
                it, privateCreateCropConfig(
                    false,
                    false,
                    1..1
                ), this
            )?.let { intent ->
                jumpForResult2(intent) { data ->
                    PictureSelector.multiCropHandleResult(data)?.firstOrNull()?.let { path ->
                        val file = File(path)
                        showLoading(this@showSelectPhotoDialog)
                        // Compression is done inside the chain, so it runs on the io scheduler
                        // together with the upload instead of on the main thread.
                        Observable.just(file).map(CompressPhotoFunction(this@showSelectPhotoDialog)).map {
                            val body = RequestBody.create(MediaType.parse("image/*"), it)
                            // The image is sent under the form field "photo", using the compressed
                            // file's own name.
                            MultipartBody.Part.createFormData("photo", it.name, body)
                        }.flatMap { iPost.newUploadPhoto(it) }
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(UploadPhotoResult(this@showSelectPhotoDialog, this@showSelectPhotoDialog))
                    }
                }
            }
        }
    }

    /**
     * Shows the uploaded picture on the receiving activity's ivPhoto and records its id; the
     * loader is hidden in onComplete, after the value has been delivered.
     */
    private inner class UploadPhotoResult(observer: INetObserver, private val dialogActivity: BaseActivity) : NetResult<UpLoadPhotoBean>(observer) {
        override fun onSuccess(result: UpLoadPhotoBean) {
            dialogActivity.ivPhoto.loadUrlNew(result.big_url, false, "true")
            // Assigning here triggers checkParams through the setter, which may enable the create
            // button.
            coverPhotoId = result.id
        }

        override fun onComplete() {
            super.onComplete()
            dismissLoading()
        }
    }

    private inner class CompressPhotoFunction(private val dialogActivity: BaseActivity) : Function<File, File> {
        override fun apply(it: File): File {
            // Luban leaves files under 200 KB uncompressed; get() compresses synchronously on the
            // calling thread, and the first returned file is used.
            return Luban.with(dialogActivity).load(it).ignoreBy(200).get()[0]
        }
    }

    /**
     * Enables the button only when a cover photo id is set and the name has text, checked in that
     * order. Otherwise the button is disabled and greyed; the name's byte limit is not checked
     * here.
     */
    private fun checkParams() {
        if (coverPhotoId == 0L) {
            tvCreateFamily.isEnabled = false
            tvCreateFamily.setTextColor(ContextCompat.getColor(this, R.color.color_999))
            return
        }
        if (etFamilyName.text.isNullOrEmpty()) {
            tvCreateFamily.isEnabled = false
            tvCreateFamily.setTextColor(ContextCompat.getColor(this, R.color.color_999))
            return
        }
        tvCreateFamily.isEnabled = true
        tvCreateFamily.setTextColor(ContextCompat.getColor(this, R.color.color_333333))
    }

}
