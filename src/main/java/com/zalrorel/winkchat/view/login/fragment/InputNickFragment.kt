/*
 * Collects the user's nickname during sign-up and completes registration. The Complete button
 * takes one of two paths. If the text equals the nickname already in LoginActivity.registerData,
 * it calls registerUser directly. Otherwise it first asks the server whether the name is taken
 * and, if it is free, stores it in that map before registering. registerUser posts the fields
 * gathered in registerData, caches the signup coin, sends two socket messages, then logs in to the
 * NetEase IM SDK. Only after that login succeeds does it write flags, hand the user to
 * UserManager, send any saved invite code and close the activity. One loadingDialog field spans
 * the whole chain.
 */
package com.zalrorel.winkchat.view.login.fragment

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.CheckNickName
import com.zalrorel.winkchat.model.beans.RegisterResult
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.IPost
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.socket.HeaderData
import com.zalrorel.winkchat.socket.SocketManage
import com.zalrorel.winkchat.socket.VersionData
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.DialogUtilKt.tryDismiss
import com.zalrorel.winkchat.utils.SPUtil
import com.zalrorel.winkchat.utils.YxUtil
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.minus
import com.zalrorel.winkchat.utils.justFirebaseEvent
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.extend.upload
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.e
import com.zalrorel.winkchat.view.fragment.NewBaseFragment
import com.zalrorel.winkchat.view.login.LoginActivity
import com.zalrorel.winkchat.view.user.UserFeedbackActivity
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.auth.LoginInfo
import com.tencent.bugly.crashreport.CrashReport

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Sign-up screen that reads and writes the shared LoginActivity.registerData map rather than
 * keeping its own copy of the registration fields.
 */
class InputNickFragment : NewBaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_input_nick
    }

    override fun initView(rootView: View) {
        super.initView(rootView)
        // Listeners built on OnPreventRepeatedClickListener(500) are meant to ignore repeated taps
        // within that interval, so one press cannot start the network chain twice.
        rootView.findViewById<ImageView>(R.id.back).setOnClickListener(object :
            OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                // A null view is only reported; the handler still goes on to navigate back.
                if (v == null) uploadNullPointerException()
                activity!!.onBackPressed()
            }
        })

        rootView.findViewById<TextView>(R.id.help).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                val context = activity!!
                context.startActivity(Intent(context, UserFeedbackActivity::class.java))
            }
        })
        rootView.findViewById<Button>(R.id.complete)
            .setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    if (v == null) uploadNullPointerException()
                    val inputNick = requireView().findViewById<EditText>(R.id.inputNick)
                    // A match with the stored nickname skips the server duplicate check. This
                    // covers a name stored after an earlier successful check or one already
                    // present when the field was pre-filled.
                    if (inputNick.text.toString() == LoginActivity.registerData["nickName"]) {
                        registerUser()
                    } else {
                        // The dialog is made non-cancelable so it stays up for the whole
                        // check-then-register sequence; registerUser reuses it instead of opening
                        // a second one.
                        loadingDialog = DialogUtil.showLoadingDialog(context, getString(R.string.Login_logging))
                        loadingDialog?.setCancelable(false)
                        IPost.checkUserName(
                            LoginActivity.registerData["registerToken"],
                            LoginActivity.registerData["phoneNo"].toString(),
                            requireView().findViewById<EditText>(R.id.inputNick).text.toString()
                        ).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : NetResult<CheckNickName>(this@InputNickFragment) {
                                override fun onSuccess(result: CheckNickName) {
                                    val checkNickName = result
                                    // When the name exists, the dialog is dismissed and a toast is
                                    // shown, leaving the user on this screen to edit the name.
                                    if (checkNickName.exist) {
                                        loadingDialog?.tryDismiss()
                                        activity?.justFirebaseEvent("Nick_Fail")
                                        showCustomToast(R.string.Error_NameDuplicated.toText())
                                    } else {
                                        activity?.justFirebaseEvent("Nick_pass")
                                        // The accepted name is written back to registerData before
                                        // registerUser, because registerUser reads the nickname
                                        // only from that map.
                                        LoginActivity.registerData["nickName"] =
                                            requireView().findViewById<EditText>(R.id.inputNick).text.toString()
                                        registerUser()
                                    }
                                }

                                override fun onError(code: Int, throwable: Throwable): Boolean {
                                    // The base handler runs first, then the dialog is dismissed so
                                    // the screen becomes usable again.
                                    super.onError(code, throwable)
                                    loadingDialog?.tryDismiss()
                                    return false
                                }

                                override fun onComplete() {
                                    super.onComplete()
                                }
                            })
                    }
                }
            })
        // Pre-fills the field from registerData, or with an empty string when no nickname is
        // stored yet.
        rootView.findViewById<EditText>(R.id.inputNick).setText(LoginActivity.registerData["nickName"] ?: "")

        rootView.findViewById<EditText>(R.id.inputNick).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Enables Complete only for 1 to 30 bytes of UTF-8. For example, ten three-byte
                // CJK characters give 30 bytes and are allowed; an eleventh makes 33 and disables
                // the button.
                requireView().findViewById<Button>(R.id.complete).isEnabled =
                    requireView().findViewById<EditText>(R.id.inputNick).text.toString().toByteArray().size <= 30 &&
                            requireView().findViewById<EditText>(R.id.inputNick).text.isNotEmpty()
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        // A nickname must be non-empty and at most 30 bytes in UTF-8
        requireView().findViewById<Button>(R.id.complete).isEnabled =
            requireView().findViewById<EditText>(R.id.inputNick).text.toString().toByteArray().size <= 30 &&
                    requireView().findViewById<EditText>(R.id.inputNick).text.isNotEmpty()
        // Logs a view event for this screen with one extra key/value pair built by the imported
        // minus operator.
        context?.actionEvent("show_registe_nick", "页面名称" - "填写昵称页面")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun registerUser() {
        // Creates a dialog only when none is showing, so the check path's dialog carries over into
        // registration without stacking.
        if (loadingDialog == null || loadingDialog?.isShowing == false) {
            loadingDialog = DialogUtil.showLoadingDialog(context, getString(R.string.Login_logging))
            loadingDialog?.setCancelable(false)
        }
        val registerMap = LoginActivity.registerData
        // All arguments except the device info come from registerData. The device info is the
        // YxUtil input device serialized to a JSON string, and phoneNo is passed through
        // toString().
        IPost.register(
            registerMap["registerToken"],
            registerMap["nickName"],
            registerMap["phoneNo"].toString(),
            registerMap["gender"],
            registerMap["avatarId"],
            JSON.toJSONString(YxUtil.getInstance().inputDevice),
            registerMap["birthday"]
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<RegisterResult>(this) {
                override fun onSuccess(result: RegisterResult) {
                    val registerResult = result
                    // Caches the signup coin under a key derived from the user id; for id 42 the
                    // key is "42_register_coin".
                    CacheManager.put("${registerResult.reg_user.user.id}_register_coin", registerResult.signup.register_coin)
                    // The auth token is copied onto reg_user before that object is passed to
                    // UserManager.loginSuccess below.
                    registerResult.reg_user.serverToken = registerResult.auth.token
                    // The version message and then the header message are sent on the socket
                    // before the IM login starts.
                    SocketManage.manager.send(VersionData())
                    SocketManage.manager.send(HeaderData())
                    // Login uses the returned userid and nim_token; the steps that finish
                    // registration run only in this callback's onSuccess.
                    YxUtil.getInstance().logIn(LoginInfo(registerResult.reg_user.userid, registerResult.reg_user.nim_token))
                        .setCallback(object : RequestCallback<Any> {
                            override fun onSuccess(param: Any?) {
                                // Any exception in these steps is uploaded instead of crashing. In
                                // that case the steps after the failing one, including finishing
                                // the activity, are skipped.
                                try {
                                    SPUtil.write("register", "first", true)
                                    SPUtil.write("register", "first2", true)
                                    loadingDialog?.tryDismiss()
                                    UserManager.getInstance().loginSuccess(registerResult.reg_user)
                                    sendInviteCode()
                                    activity?.finish()
                                } catch (e: Exception) {
                                    e.upload()
                                }
                            }

                            override fun onFailed(code: Int) {
                                loadingDialog?.tryDismiss()
                                // Appends the SDK's numeric failure code to the toast so the user
                                // sees the reason code.
                                showCustomToast(R.string.Login_Failed.toText() + "：$code")
                            }

                            override fun onException(exception: Throwable) {
                                loadingDialog?.tryDismiss()
                                showCustomToast(R.string.Login_Error.toText())
                                // Reports the exception to Bugly in addition to showing a generic
                                // error toast.
                                CrashReport.postCatchedException(exception)
                            }
                        })
                }

                override fun onError(code: Int, throwable: Throwable): Boolean {
                    super.onError(code, throwable)
                    loadingDialog?.tryDismiss()
                    return false
                }

                override fun onComplete() {
                    super.onComplete()
                }
            })
    }

    /**
     * Shared by the check flow and registerUser, and always accessed with safe calls, so a null
     * dialog is simply skipped.
     */
    var loadingDialog: Dialog? = null

    fun sendInviteCode() {
        try {
            // Invite links end in a six-character alphanumeric code
            val url = SPUtil.readString("invcode", "invcode")
            // A null stored value also returns here, because null?.startsWith yields null and null
            // != true holds.
            if (url?.startsWith("https://invite.example/s/") != true) {
                return
            }
            // run is inline, so each bare return inside this block exits sendInviteCode itself.
            kotlin.run {
                val uri = Uri.parse(url)
                val code = uri.lastPathSegment ?: return
                // For example, "aB3x9Z" passes, while "abc12" (too short) or "abc-12" (contains a
                // hyphen) is dropped without a request.
                if (!code.matches(Regex("[A-Za-z0-9]{6}"))) {
                    return
                }
                IPost.sendInviteCode(code)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object :NetResult<Boolean>(INetObserver.NoNetObserver.getInstance()){
                        override fun onSuccess(result: Boolean) {
                            "验证码：${code}上传成功".e(TAG)
                        }
                    })
            }
        } catch (e: Throwable) {
            // Any throwable from reading preferences, parsing or subscribing is reported rather
            // than allowed to interrupt the finish step that follows this call.
            CrashReport.postCatchedException(e)
        }

    }

}
