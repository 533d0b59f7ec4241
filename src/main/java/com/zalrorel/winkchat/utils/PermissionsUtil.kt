/*
 * Wraps Android runtime permission requests, the install-unknown-apps permission and a reusable
 * confirm dialog that can send the user to the settings screens. requestPermission stores the
 * caller's callback and permission list in shared object state, then asks the system for only the
 * missing permissions. The hosting activity must forward its result to onRequestPermissionsResult,
 * which picks the callback method to invoke. OnOkPermissionCallBack supplies default reactions: a
 * toast, or a dialog whose settings page re-runs the stored request when the user comes back. Only
 * one request is tracked at a time, since a new call overwrites the stored state.
 */
package com.zalrorel.winkchat.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.VIEW_CLICK_INTERVAL_TIME
import com.zalrorel.winkchat.utils.extend.startActivityForResult
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.format
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import kotlinx.coroutines.cancel
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object PermissionsUtil {

    const val SMS = Manifest.permission.READ_SMS
    const val LOCATION = Manifest.permission.ACCESS_FINE_LOCATION
    const val PHONE = Manifest.permission.READ_PHONE_STATE
    const val CAMERA = Manifest.permission.CAMERA
    const val AUDIO = Manifest.permission.RECORD_AUDIO
    const val SD = Manifest.permission.WRITE_EXTERNAL_STORAGE
    const val PEOPLE = Manifest.permission.READ_CONTACTS
    const val SENSORS = Manifest.permission.BODY_SENSORS
    const val DATE = Manifest.permission.READ_CALENDAR

    /**
     * Used both when asking the system and when matching the result, so results carrying any other
     * code are ignored by onRequestPermissionsResult.
     */
    const val REQUEST_CODE_PERMISSION = 221

    /**
     * Exactly one method is called for a request. Error means the permission was denied but can
     * still be asked for. NotAsking means the system will no longer show its prompt. Ok means
     * every permission is granted.
     */
    interface OnRequestPermissionCallBack {
        /**
         * 权限申请错误
         */
        fun onPermissionError(permission: String)

        /**
         * 不再提示
         */
        fun onPermissionNotAsking(permission: String)

        fun onPermissionOk()
    }

    /**
     * Subclasses only need onPermissionOk. The two failure methods turn the permission constant
     * into a readable name, and any other string falls back to Permission_Corresponding.
     */
    abstract class OnOkPermissionCallBack : OnRequestPermissionCallBack {
        override fun onPermissionError(permission: String) {
            val permissionName = when (permission) {
                Manifest.permission.READ_SMS -> R.string.Permission_ReadMessage.toText()
                Manifest.permission.READ_CALENDAR -> R.string.Permission_ReadAndWriteSchedule.toText()
                Manifest.permission.ACCESS_FINE_LOCATION -> R.string.Permission_LocationInfo.toText()
                Manifest.permission.BODY_SENSORS -> R.string.Permission_Sensor.toText()
                Manifest.permission.READ_PHONE_STATE -> R.string.Permission_VisitPhoneState.toText()
                Manifest.permission.CAMERA -> R.string.Permission_Camera.toText()
                Manifest.permission.WRITE_EXTERNAL_STORAGE -> R.string.Permission_Storage.toText()
                Manifest.permission.RECORD_AUDIO -> R.string.Permission_Micro.toText()
                Manifest.permission.READ_CONTACTS -> R.string.Permission_ReadAndWriteContacts.toText()
                else -> {
                    R.string.Permission_Corresponding.toText()
                }
            }
            // Transient feedback only, because the system prompt can still be shown again on a
            // later request.
            showToast(format(R.string.Permission_OpenPermissionErrorTip, permissionName))
        }

        /**
         * The prompt can no longer appear, so the user is steered to the app settings page
         * instead. Nothing is shown when the foreground activity is not a BaseActivity.
         */
        override fun onPermissionNotAsking(permission: String) {
            (AppManager.getAppManager().currentActivity() as? BaseActivity)?.let {
                val permissionName = when (permission) {
                    Manifest.permission.READ_SMS -> R.string.Permission_ReadMessage.toText()
                    Manifest.permission.READ_CALENDAR -> R.string.Permission_ReadAndWriteSchedule.toText()
                    Manifest.permission.ACCESS_FINE_LOCATION -> R.string.Permission_LocationInfo.toText()
                    Manifest.permission.BODY_SENSORS -> R.string.Permission_Sensor.toText()
                    Manifest.permission.READ_PHONE_STATE -> R.string.Permission_VisitPhoneState.toText()
                    Manifest.permission.CAMERA -> R.string.Permission_Camera.toText()
                    Manifest.permission.WRITE_EXTERNAL_STORAGE -> R.string.Permission_Storage.toText()
                    Manifest.permission.RECORD_AUDIO -> R.string.Permission_Micro.toText()
                    Manifest.permission.READ_CONTACTS -> R.string.Permission_ReadAndWriteContacts.toText()
                    else -> {
                        R.string.Permission_Corresponding.toText()
                    }
                }
                val string = it.getString(R.string.Permission_OpenPermissionGuide, permissionName)
                // On OK, showRemindDialog with no intent and no okClick opens the app details
                // settings page. On return, startAppSettings re-requests using the stored callback
                // and permissions.
                showRemindDialog(it, string)
            }
        }
    }

    /**
     * The last requested permission list, kept so startAppSettings can repeat the same request
     * after the settings page closes.
     */
    private var permissions: Array<out String>? = null

    /**
     * The callback waiting for the system result. It is cleared after Ok or Error, but kept after
     * NotAsking so the retry from settings can reuse it.
     */
    private var mExecuteCallBack: OnRequestPermissionCallBack? = null

    fun isHavePermission(context: Context, permission: String) =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * A null activity returns silently without invoking any callback. An empty vararg throws a
     * RuntimeException.
     */
    fun requestPermission(
        activity: Activity?,
        mCallBack: OnRequestPermissionCallBack,
        vararg permissions: String
    ) {
        activity ?: return
        if (permissions.isEmpty()) {
            throw  RuntimeException("没申请权限")
        } else {
            mExecuteCallBack = mCallBack
            this.permissions = permissions
            // Collects only the non-empty permissions that are not yet granted. For example, with
            // (CAMERA, "", RECORD_AUDIO) and CAMERA already granted, the builder holds
            // "android.permission.RECORD_AUDIO,".
            val noPermission = StringBuilder()
            for (p in permissions) {
                if (!TextUtils.isEmpty(p) && !isHavePermission(activity, p)) {
                    noPermission.append(p)
                    noPermission.append(",")
                }
            }
            // When everything is already granted, no system dialog is shown and Ok is called
            // synchronously, before this method returns.
            if (TextUtils.isEmpty(noPermission)) {
                mExecuteCallBack = null
                mCallBack.onPermissionOk()
                return
            } else {
                // Drops the trailing comma before splitting, so the example above yields a single
                // entry and no empty string.
                val strings = noPermission.substring(0, noPermission.length - 1).split(",")
                ActivityCompat.requestPermissions(
                    activity,
                    strings.toTypedArray(),
                    REQUEST_CODE_PERMISSION
                )
            }
        }
    }

    /**
     * Suspends until all permissions are granted. On either failure, the optional mCallBack
     * handles it (or the default behavior runs when it is null), and then the caller's job is
     * cancelled, so the suspension ends with a CancellationException instead of returning.
     */
    suspend fun aRequestPermission(
        activity: Activity,
        permissions: Array<String>,
        mCallBack: OnRequestPermissionCallBack? = null
    ) {
        suspendCancellableCoroutine<Unit> { continuation ->
            requestPermission(activity, object : OnOkPermissionCallBack() {
                override fun onPermissionOk() {
                    continuation.resume(Unit)
                }

                override fun onPermissionError(permission: String) {
                    mCallBack?.onPermissionError(permission) ?: super.onPermissionError(permission)
                    // Cancelling the job in the continuation's context also cancels this suspended
                    // continuation, which releases the waiting coroutine.
                    continuation.context.cancel()
                }

                override fun onPermissionNotAsking(permission: String) {
                    mCallBack?.onPermissionNotAsking(permission)
                        ?: super.onPermissionNotAsking(permission)
                    continuation.context.cancel()
                }
            }, *permissions)
        }
    }


    /**
     * Must be called from the activity's own permission-result override, or the stored callback is
     * never invoked.
     */
    fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // An empty result, as when the request is interrupted, drops the callback without
        // notifying it.
        if (grantResults.isEmpty()) {
            mExecuteCallBack = null
            return
        }
        when (requestCode) {
            REQUEST_CODE_PERMISSION -> {
                // The first denied entry decides the outcome and ends the method, so a later
                // denied permission is never reported.
                for (index in grantResults.indices) {
                    if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                        (if (ActivityCompat.shouldShowRequestPermissionRationale(
                                activity,
                                permissions[index]
                            )
                        ) {
                            // The field is copied and cleared before invoking. A callback that
                            // starts a new request can then store a fresh callback that is not
                            // wiped afterwards.
                            val mExecuteCallBack = mExecuteCallBack
                            this.mExecuteCallBack = null
                            mExecuteCallBack?.onPermissionError(permissions[index])
                        } else {
                            // The field is not cleared here, so startAppSettings can repeat the
                            // request with the same callback.
                            val mExecuteCallBack = mExecuteCallBack
                            mExecuteCallBack?.onPermissionNotAsking(permissions[index])
                        })
                        return
                    }
                }
                // All entries were granted.
                val mExecuteCallBack = mExecuteCallBack
                this.mExecuteCallBack = null
                mExecuteCallBack?.onPermissionOk()
            }
        }

    }


    /**
     * Throws a NullPointerException when context is null.
     */
    fun notificationsIsEnabled(context: Context?): Boolean {
        return NotificationManagerCompat.from(context!!).areNotificationsEnabled()
    }

    /**
     * Returns the dialog helper, or null when the activity is null. A supplied okClick takes over
     * the OK button entirely, so settings are not opened automatically. Cancel passes false to
     * okClick, if one was given.
     */
    @JvmOverloads
    fun showRemindDialog(
        activity: FragmentActivity?,
        detail: String,
        intent: Intent? = null,
        okClick: ((Boolean) -> Unit)? = null
    ): CommonDialogUtils? {
        activity?.apply {
            val dialogUtils = CommonDialogUtils(activity)
            // Not cancelable, so the user must pick one of the two buttons.
            dialogUtils.cancelable = false
            dialogUtils.showTitle = true
            dialogUtils.okText = R.string.Dynamic_GoSetting.toText()
            dialogUtils.showDialog(R.string.Permission_Apply.toText(), detail) {
                if (it) {
                    okClick?.invoke(true) ?: startAppSettings(activity, intent)
                } else {
                    okClick?.invoke(false)
                }
            }
            return dialogUtils
        }
        return null
    }

    /**
     * Without an intent, this opens this package's app details settings page.
     */
    fun startAppSettings(activity: FragmentActivity, intent: Intent?) {
        val application = intent ?: Intent().apply {
            action =
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            data = android.net.Uri.parse("package:${activity.packageName}")
        }

        // The result callback runs when the user returns from settings. It repeats the last stored
        // request only if a callback is still pending, for example after NotAsking.
        activity.startActivityForResult(application, false) {
            // 从设置页返回后重新申请权限
            mExecuteCallBack?.let {
                permissions?.let { pp -> requestPermission(activity, it, *pp) }
            }
        }
    }

    fun setmExecuteCallBack(mExecuteCallBack: OnRequestPermissionCallBack?) {
        this.mExecuteCallBack = mExecuteCallBack
    }

    /**
     * Settings are read each time showDialog builds the view, so they must be assigned before that
     * call. The value 0 in the color and size fields means "leave the layout default".
     */
    class CommonDialogUtils(val context: Activity) {
        var titleTextSize = 0
        var titleColorResource = 0
        var messageColorResource = 0
        var okText: String? = R.string.Common_Sure.toText()
        var okTextColor = 0
        var cancleText: String? = R.string.Common_Cancel.toText()
        var showMessage = true
        var autoFinish = true
        var cancelable = true
        var showCancleBt = true
        var showOkBt = true
        var showTitle = true

        /**
         * listener receives true for the positive button and false for cancel.
         */
        fun showDialog(
            title: String,
            message: String,
            listener: (Boolean) -> Unit
        ) {
            DialogUtil.showCenterDialog4(context, R.layout.dialog_finish) { view, dialog ->
                dialog.setCancelable(cancelable)

                if (titleColorResource != 0) {
                    view.findViewById<TextView>(R.id.title_tv)
                        .setTextColor(context.resources.getColor(titleColorResource))
                }
                if (!showTitle) {
                    view.findViewById<TextView>(R.id.title_tv).visibility = View.GONE
                }

                if (titleTextSize != 0) {
                    view.findViewById<TextView>(R.id.title_tv)
                        .setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize.toFloat())
                }
                view.findViewById<TextView>(R.id.title_tv).text = title

                if (messageColorResource != 0) {
                    view.findViewById<TextView>(R.id.message)
                        .setTextColor(context.resources.getColor(messageColorResource))
                }
                if (!showMessage) {
                    view.findViewById<TextView>(R.id.message).visibility = View.GONE
                }

                view.findViewById<TextView>(R.id.message).text = message

                if (!showCancleBt) {
                    view.findViewById<TextView>(R.id.cancel_tv).visibility = View.GONE
                }

                // An empty but non-null text keeps the layout's own button text. A null text hides
                // the button.
                if (!TextUtils.isEmpty(cancleText)) {
                    view.findViewById<TextView>(R.id.cancel_tv).text = cancleText
                }

                if (cancleText == null) {
                    view.findViewById<TextView>(R.id.cancel_tv).apply {
                        visibility = View.GONE
                    }
                }

                view.findViewById<TextView>(R.id.cancel_tv).setOnClickListener(object :
                    OnPreventRepeatedClickListener(VIEW_CLICK_INTERVAL_TIME) {
                    override fun onPreventClick(v: View?) {
                        if (v == null) {
                            uploadNullPointerException()
                        }
                        listener.invoke(false)
                        // Cancel always dismisses the dialog, while the positive button dismisses
                        // it only when autoFinish is set.
                        DialogUtilKt.tryDismiss(dialog)
                    }
                })

                if (!showOkBt) {
                    view.findViewById<TextView>(R.id.positive_tv).visibility = View.GONE
                }

                if (okTextColor != 0) {
                    view.findViewById<TextView>(R.id.positive_tv)
                        .setTextColor(context.resources.getColor(okTextColor))
                }

                if (!TextUtils.isEmpty(okText)) {
                    view.findViewById<TextView>(R.id.positive_tv).text = okText
                }
                if (okText == null) {
                    view.findViewById<TextView>(R.id.positive_tv).visibility = View.GONE
                }

                view.findViewById<TextView>(R.id.positive_tv).setOnClickListener(object :
                    OnPreventRepeatedClickListener(VIEW_CLICK_INTERVAL_TIME) {
                    override fun onPreventClick(v: View?) {
                        if (v == null) {
                            uploadNullPointerException()
                        }
                        listener.invoke(true)
                        if (autoFinish) {
                            DialogUtilKt.tryDismiss(dialog)
                        }
                    }
                })
            }
        }
    }

    /**
     * 安装应用权限
     */
    fun haveInstallAppPermission(activity: FragmentActivity): Boolean {
        // Below API 26 there is no per-app install permission, so this is treated as granted.
        return when {
            Build.VERSION.SDK_INT < Build.VERSION_CODES.O -> {
                true
            }
            else -> {
                activity.packageManager.canRequestPackageInstalls()
            }
        }
    }

    fun requestInstallAppPermission(
        activity: FragmentActivity,
        callBack: OnRequestPermissionCallBack
    ) {
        when {
            Build.VERSION.SDK_INT < Build.VERSION_CODES.O -> {
                callBack.onPermissionOk()
            }
            else -> {
                if (activity.packageManager.canRequestPackageInstalls()) {
                    callBack.onPermissionOk()
                } else {
                    // When the dialog is declined, or install permission is still off after the
                    // user returns from settings, onPermissionError receives "". With
                    // OnOkPermissionCallBack, "" matches no constant, so the toast uses the
                    // Permission_Corresponding name.
                    showRemindDialog(activity,
                        R.string.Permission_OpenGuide.toText() + R.string.Permission_InstallApp.toText(),
                        null) { bln ->
                        if (bln) {
                            val intent =
                                Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
                                    data = Uri.parse("package:${activity.packageName}")
                                }
                            // The permission is checked again on return, because the settings
                            // screen reports no result of its own.
                            activity.startActivityForResult(intent, false) {
                                if (activity.packageManager.canRequestPackageInstalls()) {
                                    callBack.onPermissionOk()
                                } else {
                                    callBack.onPermissionError("")
                                }
                            }
                        } else {
                            callBack.onPermissionError("")
                        }
                    }
                }
            }
        }
    }

}
