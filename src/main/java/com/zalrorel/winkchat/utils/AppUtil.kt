/*
 * Gathers device and app helpers into one singleton: navigation-bar measurement, lock-screen
 * window flags, device identifier collection, clipboard reading, CPU ABI detection and app
 * relaunch. The identifier path hashes the Android ID and IMEI, then uses an OAID already held by
 * CacheManager or requests one from MdidSdkHelper. Every branch of that path calls saveId first
 * and then reports, either through PostRequest.androidid or through the caller's listener. The
 * public oaid field is shared state: the cache and the SDK callbacks write it, and saveId and the
 * delayed blocks read it. CPU ABI results are cached in fields after the first call.
 */
package com.zalrorel.winkchat.utils

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Point
import android.os.Build
import android.os.Process
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.WindowManager
import androidx.core.app.ActivityCompat
import com.bun.miitmdid.core.IIdentifierListener
import com.bun.miitmdid.core.JLibrary
import com.bun.miitmdid.core.MdidSdkHelper
import com.bun.miitmdid.supplier.IdSupplier
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.view.BaseBindActivity
import kotlin.system.exitProcess

object AppUtil {
    /**
     * Measures the gap between the display's real height and its usable height, calling
     * getRealMetrics through reflection. For example, a real height of 2340 and a usable height of
     * 2210 give 130. If reflection throws, the gap stays 0.
     */
    fun getVirtualBarHeight(context: Context): Int {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val d = windowManager.defaultDisplay

        val realDisplayMetrics = DisplayMetrics()
        var statusBarHeight = 0
        try {
            val c = Class.forName("android.view.Display")
            val get = c.getMethod("getRealMetrics", DisplayMetrics::class.java)
            get.invoke(d, realDisplayMetrics)
            statusBarHeight = realDisplayMetrics.heightPixels - d.height

        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The check used depends on RomUtil.isMiui(): that branch reads a global setting, and the
        // other compares display sizes. When no bar is detected, 0 is returned whatever gap was
        // measured.
        val haveNavigation = if (RomUtil.isMiui()) !isFullScreen(context) else hasDeviceNavigationBar(context)
        return if (haveNavigation) statusBarHeight else 0//判断是否有虚拟高度
    }

    private fun isFullScreen(context: Context): Boolean {
        // If the setting is missing it reads as the default 0, so the device counts as not
        // full-screen.
        val isFullScreen = Settings.Global.getInt(context.contentResolver, "force_fsg_nav_bar", 0)
        return isFullScreen != 0
    }

    fun hasDeviceNavigationBar(context: Context): Boolean {
        // The cast throws ClassCastException for a non-Activity context, and getVirtualBarHeight
        // passes its context straight through on this branch.
        val windowManager = (context as Activity).windowManager
        val d = windowManager.defaultDisplay

        val realDisplayMetrics = Point()
        val displayMetrics = Point()
        d.getSize(displayMetrics)
        d.getRealSize(realDisplayMetrics)
        // Any difference in height counts as a bar; for example, 2340 against 2210 returns true.
        return realDisplayMetrics.y != displayMetrics.y
    }

    fun dismissKeyguard(activity: Activity) {
        // FLAG_SECURE keeps the window content out of screenshots and non-secure displays. The
        // flags added next let the window show over the keyguard and dismiss it, wake the screen
        // and keep it on.
        activity.window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        BaseBindActivity.setTran(activity)
    }

    /**
     * A cached OAID reports at once. Otherwise a 20-second fallback is posted under the tag
     * "upLoadAndroidIds" and the SDK request starts. Nothing in this method cancels that fallback,
     * so both the timer and the SDK callback can report.
     */
    fun upLoadAndroidIds() {
        val androidId = MD5.getStringMD5(Settings.System.getString(SampleApplicationLike.getApp().contentResolver, Settings.Secure.ANDROID_ID))
        val imei = MD5.getStringMD5(getIMEI(SampleApplicationLike.getApp()))
        val o = CacheManager.get("oaid")
        if (!TextUtils.isEmpty(o)) {
            // Writing the cached value into the shared field lets the saveId calls and delayed
            // blocks below see it.
            oaid = o!!
        }
        if (oaid.isNotEmpty()) {
            saveId(androidId, imei, oaid)
            PostRequest.androidid(androidId, imei,oaid, null)
            return
        }

        // The block reads oaid when it runs rather than when it is posted, so it picks up a value
        // the SDK callback stored in the meantime.
        HandlerPool.postDelayed(20 * 1000L, "upLoadAndroidIds") {
            saveId(androidId, imei, oaid)
            PostRequest.androidid(androidId, imei,oaid, null)
        }

        try {
            JLibrary.InitEntry(SampleApplicationLike.getApp())
            MdidSdkHelper.InitSdk(SampleApplicationLike.getApp(), true, object : IIdentifierListener {
                // A null supplier, an error while reading the supplier, or a failed SDK init all
                // fall back to saving and reporting with whatever oaid currently holds, which may
                // be empty.
                override fun OnSupport(b: Boolean, idSupplier: IdSupplier?) {
                    if (idSupplier == null) {
                        saveId(androidId, imei, oaid)
                        PostRequest.androidid(androidId, imei,oaid, null)
                        return
                    }
                    try {
                        // The oaid is read from the supplier before shutDown releases it.
                        oaid = idSupplier.oaid ?: ""
                        idSupplier.shutDown()
                        if (!TextUtils.isEmpty(oaid)) {
                            // Only a non-empty OAID is cached, so the next call can skip the SDK.
                            // An empty result leaves the cache as it was, and the SDK is asked
                            // again next time.
                            CacheManager.put("oaid", oaid)
                        }
                        saveId(androidId, imei, oaid)
                        PostRequest.androidid(androidId, imei,oaid, null)
                    } catch (e: Throwable) {
                        saveId(androidId, imei, oaid)
                        PostRequest.androidid(androidId, imei,oaid, null)
                    }
                }
            })
        } catch (e: Throwable) {
            saveId(androidId, imei, oaid)
            PostRequest.androidid(androidId, imei,oaid, null)
        }
    }


    /**
     * Follows the same branches as upLoadAndroidIds and reuses its HandlerPool tag. Instead of
     * posting to the server, each branch hands the listener UdidUtil.getUdid's value after saveId
     * has stored one.
     */
    fun getUdid(listener: (udid: String) -> Unit) {
        val androidId = MD5.getStringMD5(Settings.System.getString(SampleApplicationLike.getApp().contentResolver, Settings.Secure.ANDROID_ID))
        val imei = MD5.getStringMD5(getIMEI(SampleApplicationLike.getApp()))
        val o = CacheManager.get("oaid")
        if (!TextUtils.isEmpty(o)) {
            oaid = o!!
        }
        if (oaid.isNotEmpty()) {
            saveId(androidId, imei, oaid)
            listener.invoke(UdidUtil.getUdid(SampleApplicationLike.getApp()))
        } else {
            HandlerPool.postDelayed(20 * 1000L, "upLoadAndroidIds") {
                saveId(androidId, imei, oaid)
                listener.invoke(UdidUtil.getUdid(SampleApplicationLike.getApp()))
            }
            try {
                JLibrary.InitEntry(SampleApplicationLike.getApp())
                MdidSdkHelper.InitSdk(SampleApplicationLike.getApp(), true, object : IIdentifierListener {
                    override fun OnSupport(b: Boolean, idSupplier: IdSupplier?) {
                        if (idSupplier == null) {
                            saveId(androidId, imei, oaid)
                            listener.invoke(UdidUtil.getUdid(SampleApplicationLike.getApp()))
                            return
                        }
                        try {
                            oaid = idSupplier.oaid ?: ""
                            idSupplier.shutDown()
                            if (!TextUtils.isEmpty(oaid)) {
                                CacheManager.put("oaid", oaid)
                            }
                            saveId(androidId, imei, oaid)
                            listener.invoke(UdidUtil.getUdid(SampleApplicationLike.getApp()))
                        } catch (e: Throwable) {
                            saveId(androidId, imei, oaid)
                            listener.invoke(UdidUtil.getUdid(SampleApplicationLike.getApp()))
                        }
                    }
                })
            } catch (e: Throwable) {
                saveId(androidId, imei, oaid)
                listener.invoke(UdidUtil.getUdid(SampleApplicationLike.getApp()))
            }
        }
    }

    internal fun saveId(androidId: String?, imei: String?, oaid: String?) {
        // Picks the first non-empty source in this order: IMEI, then OAID, then Android ID, and
        // otherwise UdidUtil.getUdid's current value. The OAID branch tests the parameter but
        // returns the shared AppUtil.oaid field.
        var id: String? = when {
            (!imei.isNullOrEmpty()) -> {
                imei
            }
            (!oaid.isNullOrEmpty()) -> {
                AppUtil.oaid
            }
            (!androidId.isNullOrEmpty()) -> {
                androidId
            }
            else -> {
                UdidUtil.getUdid(SampleApplicationLike.getApp())
            }
        }
        // A null choice falls back to UdidUtil.getUdid, and a result that is still null is saved
        // as an empty string.
        id = id ?: UdidUtil.getUdid(SampleApplicationLike.getApp())
        UdidUtil.saveUDID(SampleApplicationLike.getApp(), id ?: "")
    }

    internal fun getIMEI(context: Context): String {
        val deviceId: String
        try {
            val mTm = context
                .getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // Without READ_PHONE_STATE it returns empty before reading deviceId. A null deviceId
            // fails the non-null String assignment with an exception that the catch turns into an
            // empty result.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return ""
            }
            deviceId = mTm.deviceId
            return if (deviceId.isNotEmpty()) deviceId else ""
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
        return ""
    }

    private val forceLoginChannels = arrayOf("winkchat", "vivo", "huawei", "yingyongbao", "ali", "qi360", "meizu", "baidu", "oppo", "xiaomi", "google", "google_pro")

    /**
     * 当前渠道是否需要强制登录
     */
    fun isForceLoginChannel(): Boolean {
        // Channel names must match an entry exactly, including case; any other channel returns
        // false.
        return forceLoginChannels.contains(UpdateUtil.getChannel())
    }


    /**
     * Starts empty; the cache lookups and SDK callbacks fill it, and saveId and the delayed blocks
     * read it.
     */
    var oaid = ""

    private var CPUABI: String? = null
    /**
     * On the first call it builds a comma-terminated list such as "arm64-v8a,armeabi-v7a," and
     * caches it. Below API 21 it joins the two legacy ABI fields instead.
     */
    fun getCPUABI(): String? {
        return if (CPUABI != null) {
            CPUABI
        } else {
            CPUABI = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val abis = Build.SUPPORTED_ABIS
                val sb = StringBuilder()
                for (abi in abis) {
                    sb.append(abi).append(",")
                }
                sb.toString()
            } else {
                Build.CPU_ABI + "," + Build.CPU_ABI2 + ","
            }
            CPUABI
        }
    }

    private var x86: Int = -1
    /**
     * Three-state cache: -1 means not yet computed, 1 means some ABI contains "x86" (x86_64
     * included), and 0 means none does.
     */
    fun x86(): Boolean {
        if (x86 == -1) {
            val CPUABI = getCPUABI()
            x86 = if (CPUABI?.contains("x86") == true) {
                1
            } else {
                0
            }
        }
        return x86 == 1
    }

    fun getText(activity: Activity): String? {
        val clipboardManager: ClipboardManager = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        //判断剪切板是否有内容
        val cData = clipboardManager.primaryClip
        // Only the first clip item is read. An item without text returns null, as an empty
        // clipboard does.
        if (cData != null && cData.itemCount > 0) {
            val item = cData.getItemAt(0)
            val content = item.text;
            return content?.toString()
        }
        return null
    }

    fun relaunchApp(isKillProcess: Boolean) {
        val packageName: String = SampleApplicationLike.getApp().packageName
        val startAppIntent = getLaunchAppIntent(packageName, true)
        if (startAppIntent != null) {
            // CLEAR_TASK together with NEW_TASK starts the launcher activity in a fresh task and
            // drops the existing activities. If no launcher activity is found, nothing happens,
            // even when isKillProcess is true.
            startAppIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            SampleApplicationLike.getApp().startActivity(startAppIntent)
            if (isKillProcess) {
                // exitProcess(0) runs only if killProcess has not already ended the process.
                Process.killProcess(Process.myPid())
                exitProcess(0)
            }
        }
    }

    fun getLauncherActivity(pkg: String): String {
        val intent = Intent(Intent.ACTION_MAIN, null)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        intent.setPackage(pkg)
        val pm: PackageManager = SampleApplicationLike.getApp().packageManager
        val info = pm.queryIntentActivities(intent, 0)
        val len = info.size
        return if (len == 0) {
            ""
        } else {
            // Prefers a launcher activity whose process name equals the package name. Otherwise it
            // takes the first match, and it returns an empty string when there is no match.
            for (i in 0 until len) {
                val aInfo = info[i]
                if (aInfo.activityInfo.processName == pkg) {
                    return aInfo.activityInfo.name
                }
            }
            info[0].activityInfo.name
        }
    }

    fun getLaunchAppIntent(packageName: String, isNewTask: Boolean): Intent? {
        val cmpName = getLauncherActivity(packageName)
        if (cmpName.isNotEmpty()) {
            val intent = Intent(Intent.ACTION_MAIN)
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            intent.component = ComponentName(packageName, cmpName)
            // addFlags returns the same intent, so both branches return the intent built above.
            return if (isNewTask)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            else
                intent
        }
        return null
    }

}
