/*
 * Runs the registration step where the user picks an avatar. The screen shows either a previously
 * cropped photo or a default photo chosen by gender. Pressing next either records the default
 * photo's id or compresses and uploads the chosen file, then opens InputNickFragment. The chosen
 * path lives in selectedAvatarPath and is mirrored to SPUtil under "avatar"/"selectedAvatarPath",
 * while ids and tokens are read from and written to the shared LoginActivity.registerData map.
 */
package com.zalrorel.winkchat.view.login.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.Photo
import com.zalrorel.winkchat.model.beans.RegisterDefaultPhoto
import com.zalrorel.winkchat.model.beans.UpLoadPhotoBean
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.SPUtil
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.justFirebaseEvent
import com.zalrorel.winkchat.utils.minus
import com.zalrorel.winkchat.utils.privateCreateCropConfig
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.showSelectPhotoDialog
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.isEmpty
import com.zalrorel.winkchat.utils.extend.jumpForResult2
import com.zalrorel.winkchat.utils.extend.loadUrlInFragment
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.fragment.NewBaseFragment
import com.zalrorel.winkchat.view.login.LoginActivity
import com.zalrorel.winkchat.view.user.UserFeedbackActivity
import com.luck.picture.lib.PictureSelector
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_select_avatar.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import top.zibin.luban.Luban
import io.reactivex.Observable
import java.io.File
import kotlin.ranges.IntRange

class SelectAvatarFragment : NewBaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_select_avatar
    }

    /**
     * Parses the "avatar" entry of registerData as JSON into RegisterDefaultPhoto. A gender of 1
     * picks male, and any other number picks female. The lazy block runs on first use only,
     * without locking. A missing gender fails on !!, and a non-numeric gender fails on toInt.
     */
    private val defaultPhoto: Photo by lazy(LazyThreadSafetyMode.NONE) {
        val registerDefaultPhoto = JSONObject.parseObject(LoginActivity.registerData["avatar"], RegisterDefaultPhoto::class.java)
        if (LoginActivity.registerData["gender"]!!.toInt() == 1) registerDefaultPhoto.male
        else registerDefaultPhoto.female
    }

    /**
     * An empty string means no custom photo has been chosen. nextStep branches on this value, and
     * showDialog resets it to empty when cropping yields nothing.
     */
    internal var selectedAvatarPath = ""

    override fun monViewCreated(view: View, savedInstanceState: Bundle?) {
        // Restores the path that showDialog saved, so a cropped photo survives the fragment being
        // recreated. A null stored value becomes empty.
        selectedAvatarPath = SPUtil.readString("avatar", "selectedAvatarPath") ?: ""
        super.monViewCreated(view, savedInstanceState)
    }

    override fun initView(rootView: View) {
        super.initView(rootView)
        // Each listener below passes 500 to the repeated-click guard.
        back.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                // A null view is only reported, and the click still proceeds.
                v ?: uploadNullPointerException()
                activity!!.onBackPressed()
            }

        })
        help.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                v ?: uploadNullPointerException()
                activity!!.startActivity(Intent(activity!!, UserFeedbackActivity::class.java))
            }
        })
        nextStep.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                v ?: uploadNullPointerException()
                // With no custom photo there is nothing to upload, so the default photo's id
                // stands in as the avatar.
                if (selectedAvatarPath.isEmpty()) {
                    // Uses the same key as onSuccess in uploadAvatar, so the next step always
                    // finds "avatarId" as a string.
                    LoginActivity.registerData.put("avatarId", defaultPhoto.id.toString())
                    // Adding to the back stack lets back return here. commitAllowingStateLoss
                    // still commits after state is saved, but the transaction may then be lost on
                    // restore.
                    activity?.supportFragmentManager
                            ?.beginTransaction()
                            ?.addToBackStack(InputNickFragment::class.java.simpleName)
                            ?.replace(R.id.container, InputNickFragment(), InputNickFragment::class.java.simpleName)
                            ?.commitAllowingStateLoss()
                } else uploadAvatar()
            }
        })
        avatar.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                v ?: uploadNullPointerException()
                activity?.justFirebaseEvent("Portrait_pass")
                showDialog()
            }

        })
        // A restored custom path wins; otherwise the default photo's small image is shown.
        if (selectedAvatarPath.length > 0) avatar.loadUrlNew(selectedAvatarPath, isYuan = "true")
        else avatar.loadUrlNew(defaultPhoto.small_url, isYuan = "true")
        // The imported "-" operator pairs the parameter key with its value.
        context?.actionEvent("show_registe_Profile", "页面名称" - "注册时设置头像页面")
    }

    /**
     * The picked photos are sent to cropping with a config limited to IntRange(1, 1). If a crop
     * intent is produced, the first cropped path from the result is kept. If no intent is
     * produced, the path is cleared. Both branches refresh the avatar view and the alert text,
     * then persist the path.
     */
    internal fun showDialog() {
        (activity as BaseActivity)?.showSelectPhotoDialog(listener = { photos ->
            val baseActi = this
            PictureSelector.startCropWithIntent(photos, privateCreateCropConfig(false, false, IntRange(1, 1)), baseActi)?.run {
                baseActi.jumpForResult2(this) { intent ->
                    selectedAvatarPath = PictureSelector.multiCropHandleResult(intent)?.firstOrNull()
                            ?: ""
                    // Views are looked up through the activity, since this callback runs after the
                    // result returns.
                    baseActi.findViewById<ImageView>(R.id.avatar).loadUrlInFragment(selectedAvatarPath, this@SelectAvatarFragment, isYuan = "true")
                    baseActi.findViewById<TextView>(R.id.switchAvatarAlert).text = baseActi.getString(R.string.Register_ChangeAvatar)
                    SPUtil.write("avatar", "selectedAvatarPath", selectedAvatarPath)
                }
            } ?: let {
                selectedAvatarPath = ""
                baseActi.findViewById<ImageView>(R.id.avatar).loadUrlInFragment(selectedAvatarPath, this@SelectAvatarFragment, isYuan = "true")
                baseActi.findViewById<TextView>(R.id.switchAvatarAlert).text = baseActi.getString(R.string.Register_ChangeAvatar)
                SPUtil.write("avatar", "selectedAvatarPath", selectedAvatarPath)
            }
        }
        )
    }

    /**
     * The first subscribeOn(computation) decides where File creation is emitted. observeOn(io)
     * then runs Luban compression and request building on io, and results are delivered on the
     * main thread. The loading dialog is made non-cancelable so the user cannot dismiss it
     * mid-upload.
     */
    internal fun uploadAvatar() {
        activity?.showLoading()?.setCancelable(false)
        Observable.just(File(selectedAvatarPath))
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.io())
                .map { Luban.with(context).load(it).get()[0] }
                .flatMap {

                    // Sends the compressed file, not the original one, as the "photo" part.
                    val requestFile = RequestBody.create(MediaType.parse("image/*"), it)
                    val body = MultipartBody.Part.createFormData("photo", it.name, requestFile)

                    // A missing phoneNo becomes the text "null", while a missing or non-String
                    // registerToken throws at the cast.
                    val phoneNo = MultipartBody.Part.createFormData("phone_no", LoginActivity.registerData["phoneNo"].toString())
                    val regToken = MultipartBody.Part.createFormData("reg_token", LoginActivity.registerData["registerToken"] as String)

                    iPost.registerUploadAvatar(body, phoneNo, regToken)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<UpLoadPhotoBean>(this) {
                    override fun onError(code: Int, t: Throwable): Boolean {
                        // Base error handling runs first; this override only fixes the return
                        // value to false.
                        super.onError(code, t)
                        return false
                    }

                    override fun onSuccess(result: UpLoadPhotoBean) {
                        // The server's id for the uploaded photo replaces any default id before
                        // the same navigation as the default branch.
                        LoginActivity.registerData.put("avatarId", result.id.toString())
                        activity?.supportFragmentManager
                                ?.beginTransaction()
                                ?.addToBackStack(InputNickFragment::class.java.simpleName)
                                ?.replace(R.id.container, InputNickFragment(), InputNickFragment::class.java.simpleName)
                                ?.commitAllowingStateLoss()
                    }

                    override fun onComplete() {
                        super.onComplete()
                        // The loading dialog is dismissed here, after the base class's completion
                        // handling.
                        dismissLoading()
                    }
                })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
