package com.zalrorel.winkchat.view.family

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.zalrorel.winkchat.utils.DialogUtilKt

/**
 * A pick-one list dialog. dataAction gives the (item, label) rows each time it is shown;
 * subscribe shows it, a tapped row goes to onNext and then the finally action runs. Closing it
 * without a pick emits nothing. show() opens it again with the same listeners.
 */
class ListDialog<T>(
    private val activity: Activity,
    private val title: String,
    private val cancelText: String,
    private val dataAction: () -> List<Pair<T, String>>
) {
    private var onNext: (Pair<T, String>) -> Unit = {}
    private var onError: (Throwable) -> Unit = {}
    private var onComplete: () -> Unit = {}

    fun finally(onComplete: () -> Unit): ListDialog<T> {
        this.onComplete = onComplete
        return this
    }

    fun subscribe(onNext: (Pair<T, String>) -> Unit): ListDialog<T> = subscribe(onNext) {}

    fun subscribe(onNext: (Pair<T, String>) -> Unit, onError: (Throwable) -> Unit): ListDialog<T> {
        this.onNext = onNext
        this.onError = onError
        show()
        return this
    }

    fun show() {
        if (activity.isFinishing) return
        val rows = try {
            dataAction()
        } catch (e: Throwable) {
            onError(e)
            return
        }
        val builder = AlertDialog.Builder(activity)
            .setTitle(title)
            .setItems(rows.map { it.second }.toTypedArray()) { _, which ->
                onNext(rows[which])
                onComplete()
            }
        if (cancelText.isNotBlank()) builder.setNegativeButton(cancelText, null)
        builder.show()
    }
}

fun <T> aShowListDialog(
    activity: Activity,
    title: String,
    content: String = "",
    cancelText: String = "",
    dataAction: () -> List<Pair<T, String>>
): ListDialog<T> = ListDialog(activity, title, cancelText, dataAction)

@JvmName("aShowListDialogOn")
fun <T> Activity.aShowListDialog(
    title: String,
    content: String = "",
    cancelText: String = "",
    dataAction: () -> List<Pair<T, String>>
): ListDialog<T> = aShowListDialog(this, title, content, cancelText, dataAction)

/**
 * Tips dialog without a title: foo runs on OK, bar when it closes any other way.
 */
fun Activity.aShowTipsDialog(content: String, foo: () -> Unit = {}, bar: () -> Unit = {}): AlertDialog? {
    var confirmed = false
    return DialogUtilKt.showTipsDialogNoTitle(this, content) {
        confirmed = true
        foo()
    }?.apply {
        setOnDismissListener { if (!confirmed) bar() }
    }
}

/**
 * Sends a notice inside the app as a broadcast to this package: the action, its data (a map's
 * entries become extras, anything else goes under "data") and an extra string.
 */
fun Context.sendNotice(action: String, data: Any, extra: String) {
    val intent = Intent(action).setPackage(packageName).putExtra("extra", extra)
    if (data is Map<*, *>) {
        data.forEach { (key, value) -> intent.putExtra(key.toString(), value?.toString()) }
    } else {
        intent.putExtra("data", data.toString())
    }
    sendBroadcast(intent)
}
