/*
 * Extension helpers for Activity, Fragment, View and Context that start activities (plainly, with
 * shared-element transitions, or with a result callback), post delayed work, switch visible
 * fragments, search fragment trees and build file Uris and argument bundles. The result helpers
 * are layered. The reified overloads create an Intent for A and run the caller's initIntent on it.
 * They then delegate to the Intent overloads, which add a headless callback fragment to a fragment
 * manager and commit it allowing state loss.
 */
package com.zalrorel.winkchat.utils.extend

import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.utils.KeyBoardUtil
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.user.UserInfoActivity
import java.io.File

/**
 * 通过添加一个无界面的ResultCallbackFragment来接收结果
 */
fun FragmentActivity.startActivityForResult(intent: Intent, result_ok: Boolean = true, callback: (Intent) -> Unit): Int {
    // Returns the id that commitAllowingStateLoss gives back for this transaction.
    return supportFragmentManager.beginTransaction()
        .add(ResultCallbackFragment().setCallbackAndIntent(callback, intent, result_ok), ContextConstant.TAG)
        .commitAllowingStateLoss()
}

fun Fragment.startActivityForResult(intent: Intent, result_ok: Boolean = true, callback: (Intent) -> Unit): Int {
    // Throws if the fragment is detached. The callback fragment is added to the host activity's
    // supportFragmentManager, not to this fragment's child manager.
    return activity!!.startActivityForResult(intent, result_ok, callback)
}

inline fun <reified A : Activity> FragmentActivity.startActivityForResult(
    initIntent: (Intent) -> Unit = {},
    result_ok: Boolean = true,
    noinline callback: (Intent) -> Unit
): Int {
    // Reified A is what allows A::class.java here. The callback is noinline because it is passed
    // on to another function rather than invoked in place.
    val intent = Intent(this, A::class.java)
    initIntent(intent)
    return startActivityForResult(intent, result_ok, callback)
}

inline fun <reified A : Activity> Fragment.startActivityForResult(
    initIntent: (Intent) -> Unit = {},
    result_ok: Boolean = true,
    noinline callback: (Intent) -> Unit
): Int {
    val activity = this.activity!!
    val intent = Intent(activity, A::class.java)
    initIntent(intent)
    return activity.startActivityForResult(intent, result_ok, callback)
}

fun <T : BaseActivity> T.jumpForResult2(intent: Intent, result_ok: Boolean = true, callback: T.(Intent) -> Unit) {
    // The wrapper replaces a null result with an empty Intent, so the callback never receives
    // null. If setCallbackAndIntent returns null, no fragment is added and nothing is committed.
    ResultCallbackFragment2<T>().setCallbackAndIntent(this, { t, data -> t.callback(data ?: Intent()) }, intent, result_ok)?.let {
        supportFragmentManager.beginTransaction().add(it, ContextConstant.TAG).commitAllowingStateLoss()
    }
}

fun <T : Fragment> T.jumpForResult2(intent: Intent, result_ok: Boolean = true, callback: T.(Intent) -> Unit) {
    // Unlike Fragment.startActivityForResult, this variant hosts the callback fragment in the
    // fragment's own childFragmentManager.
    ResultCallbackFragment2<T>().setCallbackAndIntent(this, { t, data -> t.callback(data ?: Intent()) }, intent, result_ok)?.let {
        childFragmentManager.beginTransaction().add(it, ContextConstant.TAG).commitAllowingStateLoss()
    }
}

inline fun <T : BaseActivity, reified A : Activity> T.jumpForResult2(
    initIntent: (Intent) -> Unit = {},
    result_ok: Boolean = true,
    noinline callback: T.(Intent) -> Unit
) {
    val intent = Intent(this, A::class.java)
    initIntent(intent)
    jumpForResult2(intent, result_ok, callback)
}

inline fun <T : Fragment, reified A : Activity> T.jumpForResult2(
    initIntent: (Intent) -> Unit = {},
    result_ok: Boolean = true,
    noinline callback: T.(Intent) -> Unit
) {
    // 没有Activity时退回到Application, 此时需要新任务栈
    val ctx: Context = activity ?: this.context ?: SampleApplicationLike.getApp()
    val intent = Intent(ctx, A::class.java).apply {
        if (ctx !is Activity) {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        initIntent(this)
    }
    jumpForResult2(intent, result_ok, callback)
}

/**
 * With a null root and attachToRoot false, the layout's root layout_* attributes have no parent to
 * apply to.
 */
inline fun Context.inflate(id: Int): View = LayoutInflater.from(this).inflate(id, null, false)

inline fun <reified A : Activity> Context.jumpKt(init: (Intent) -> Unit = {}) {
    val intent = Intent(this, A::class.java)
    init(intent)
    this.startActivity(intent)
}

inline fun <reified A : Activity> Fragment.jumpKt(init: (Intent) -> Unit = {}) {
    val activity = this.activity!!
    val intent = Intent(activity, A::class.java)
    init(intent)
    activity.startActivity(intent)
}

inline fun <reified A : Activity> View.jumpKt(init: (Intent) -> Unit = {}) {
    val activity = this.getActivity()
    val intent = Intent(activity, A::class.java)
    init(intent)
    activity.startActivity(intent)
}


/**
 * Runs the action on the decor view's message queue after the given delay, 1 ms by default. It
 * throws if the window is null.
 */
fun Activity.post(time: Long = 1, action: () -> Unit) = this.window!!.decorView.postDelayed(action, time)

fun Fragment.post(time: Long = 1, action: () -> Unit) = this.activity!!.post(time, action)

/**
 * The 100 ms delay gives the window time to be laid out before the keyboard is requested.
 */
fun Activity.openKeyboard() = this.post(100) {
    KeyBoardUtil.ShowKeyboard(this.window.decorView)
}

fun FragmentActivity.showAndHideFragments(vararg fragments: Fragment) {
    supportFragmentManager.showAndHideFragments(fragments)
}

fun Fragment.showAndHideFragments(vararg fragments: Fragment) {
    this.childFragmentManager.showAndHideFragments(fragments)
}

/**
 * 显示第一个Fragment, 隐藏其余的
 */
fun FragmentManager.showAndHideFragments(fragments: Array<out Fragment>) {
    // An empty array is a no-op, so fragments[0] below is always present.
    if (fragments.nullSize() <= 0) return
    this.beginTransaction().apply {
        this.show(fragments[0])
        // For (a, b, c), a is shown and b and c are hidden, all in one transaction.
        for (i in 1.toArraySize(fragments)) {
            this.hide(fragments[i])
        }
    }.commit()
}

/**
 * 获取Uri
 */
fun Context.getFileUri(file: File): Uri {
    val versionCode = Build.VERSION.SDK_INT
    return if (versionCode >= 24) {
        try {
            FileProvider.getUriForFile(
                this, this.packageName + ".android7.my_provider", file
            )
        } catch (e: Exception) {
            Uri.fromFile(file)
        }
    } else {
        Uri.fromFile(file)
    }
}


fun FragmentActivity.getFragment(clazz: Class<out Fragment>): Fragment? {
    return supportFragmentManager.getFragment(clazz)
}

fun FragmentManager.getFragment(clazz: Class<out Fragment>): Fragment? {
    // Depth-first and parent-first: each fragment is compared, then its children are searched. The
    // first match in list order wins. Classes must be equal, so a subclass does not match.
    for (fragment in this.fragments) {
        if (fragment != null) {
            if (fragment::class.java == clazz) {
                return fragment
            }
            // A null child result continues to the next sibling instead of returning.
            return fragment.childFragmentManager.getFragment(clazz) ?: continue
        }
    }
    return null
}

/**
 * Pre-order walk that stops at the first fragment for which block returns true. The return value
 * tells whether it stopped early.
 */
fun FragmentManager.forEachFragment(block: (Fragment) -> Boolean): Boolean {
    for (fragment in this.fragments) {
        if (fragment == null) continue

        if (block.invoke(fragment)) return true

        if (fragment.childFragmentManager.forEachFragment(block)) return true
    }
    return false
}

fun FragmentActivity.forEachFragment(block: (Fragment) -> Boolean): Boolean {
    return supportFragmentManager.forEachFragment(block)
}

/**
 * 创建Fragment并设置参数
 */
fun <T : Fragment> (() -> T).createFragment(initArguments: Bundle.() -> Unit): T {
    // The receiver is a factory, for example a constructor reference. Any existing arguments are
    // replaced by a new Bundle filled by initArguments.
    return invoke().apply {
        arguments = Bundle().apply {
            initArguments()
        }
    }
}

fun FragmentActivity.jumpToUserInfoActivity(id: String, avatarView: View, tvName: View? = null, headUrl: String = "") {
    val intent = Intent(this, UserInfoActivity::class.java)
    intent.putExtra("account_key", id)
    intent.putExtra("account_url", headUrl)
    // The target screen must use the same transition names for the avatar and, when tvName is
    // given, the name view to animate.
    val instince = if (tvName != null) ActivityOptions.makeSceneTransitionAnimation(this, Pair(avatarView, "userAvatarTransform"), Pair(tvName, "userNameTransform"))
    else ActivityOptions.makeSceneTransitionAnimation(this, Pair(avatarView, "userAvatarTransform"))
    this.startActivity(intent, instince.toBundle())
}

fun Fragment.jumpToUserInfoActivity(id: String, avatarView: View, tvName: View? = null, headUrl: String = "") {
    val intent = Intent(this.activity, UserInfoActivity::class.java)
    intent.putExtra("account_key", id)
    intent.putExtra("account_url", headUrl)
    val instince = if (tvName != null) ActivityOptions.makeSceneTransitionAnimation(this.activity, Pair(avatarView, "userAvatarTransform"), Pair(tvName, "userNameTransform"))
    else ActivityOptions.makeSceneTransitionAnimation(this.activity, Pair(avatarView, "userAvatarTransform"))
    this.startActivity(intent, instince.toBundle())
}

fun Fragment.isLenovo(): Boolean {
    // Case-insensitive substring match, so a brand of "LENOVO" also returns true.
    return Build.BRAND.contains("Lenovo", true)
}

/**
 * Puts the text on the clipboard.
 */
fun Context.copyString(text: String?) = KeyBoardUtil.copy(this, text)

/**
 * A Bundle filled by init, e.g. for Fragment.arguments.
 */
inline fun arguments(init: (Bundle) -> Unit): Bundle = Bundle().also(init)
