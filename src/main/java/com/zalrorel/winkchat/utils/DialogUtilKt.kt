/*
 * Builds and shows the app's dialogs, bottom sheets and popups over an activity, either with
 * callbacks or as suspend calls that wait for a result. initDialog is the core: it creates and
 * shows an AlertDialog, lets the caller set the window content, then sizes and places the window
 * by a DialogPosition. The showDialog, tips and aShowDialog helpers all go through it and read
 * their views from the window's decor view. awaitDialog turns any dialog-showing block into a
 * suspension that resumes with the value passed to its callback, and cancels when the dialog is
 * dismissed without one. The top-level functions keep one loading dialog and one shared report
 * dialog in file-level variables, and hand the other dialogs to DialogUtil with listener objects.
 */
package com.zalrorel.winkchat.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.model.beans.Authorization
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.utils.extend.activity
import com.zalrorel.winkchat.utils.extend.setOrientationAdapter
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.user.BuyBeanAdapter
import kotlin.jvm.internal.Ref
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.VIEW_CLICK_INTERVAL_TIME
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.iwidget.PreviewTextView
import kotlin.coroutines.resume
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Groups the dialog helpers; its instance is also the lock that guards the loading dialog
 * reference further down.
 */
object DialogUtilKt {

    /**
     * 显示对话框
     */
    inline fun showDialog(
        activity: Activity,
        @LayoutRes resId: Int,
        position: DialogPosition = DialogPosition.CENTER,
        listener: (View, AlertDialog) -> Unit
    ): AlertDialog? {
        // A finishing activity gets null before anything is created, so callers must handle a null
        // dialog.
        if (activity.isFinishing) return null

        // initDialog runs its lambda before it returns, so window is always set before it is read
        // below.
        lateinit var window: Window
        val dialog = initDialog(activity, position) {
            window = it
            it.setContentView(resId)
        }
        val contentView = window.decorView
        // The listener runs after the dialog is shown and placed, so it binds views on a dialog
        // that is already on screen.
        listener(contentView, dialog)
        return dialog
    }

    /**
     * Same as the layout version, but the listener gets the caller's own view typed as V rather
     * than the decor view.
     */
    inline fun <V : View> showDialog(
        activity: Activity,
        view: V,
        position: DialogPosition = DialogPosition.CENTER,
        listener: (V, AlertDialog) -> Unit
    ): AlertDialog? {
        if (activity.isFinishing) return null

        val dialog = initDialog(activity, position) {
            it.setContentView(view)
        }
        listener(view, dialog)
        return dialog
    }

    /**
     * run receives a callback and must return the shown dialog, or null. If it returns null, the
     * coroutine is cancelled at once, so the caller sees a CancellationException. Calling the
     * callback resumes with its value and closes the dialog. Dismissing the dialog without calling
     * it also cancels.
     */
    suspend fun <T> awaitDialog(run: ((T) -> Unit) -> Dialog?): T {
        return suspendCancellableCoroutine { cancelableContinuation ->
            var dialog: Dialog? = null
            dialog = run {
                cancelableContinuation.resume(it)
                // The dismiss listener is removed before dismissing, so closing the dialog after a
                // result does not also cancel the continuation.
                dialog?.setOnDismissListener(null)
                dialog?.tryDismiss()
            }
            dialog?.let { shownDialog ->
                cancelableContinuation.invokeOnCancellation {
                    shownDialog.setOnDismissListener(null)
                }
                // Back, outside taps and cancel buttons all end here and cancel the waiting call.
                shownDialog.setOnDismissListener {
                    cancelableContinuation.cancel()
                }
            } ?: cancelableContinuation.cancel()
        }
    }

    /**
     * Two-button tips dialog: cancel only closes it, while OK runs okListener and then closes it.
     * OK uses OnPreventRepeatedClickListener with VIEW_CLICK_INTERVAL_TIME.
     */
    fun showTipsDialog(
        activity: Activity,
        title: String,
        content: String,
        rightText: String = R.string.Common_SureTitle.toText(),
        okListener: () -> Unit
    ): AlertDialog? {
        if (activity.isFinishing) return null

        lateinit var window: Window
        val dialog = initDialog(activity, DialogPosition.CENTER) {
            window = it
            it.setContentView(R.layout.d_tips)
        }
        val contentView = window.decorView

        contentView.findViewById<TextView>(R.id.tvTipsTitle).text = title
        contentView.findViewById<TextView>(R.id.tvTipsContent).text = content
        contentView.findViewById<TextView>(R.id.tvTipsOk).text = rightText

        contentView.findViewById<PreviewTextView>(R.id.tvTipsCancel).setOnClickListener {
            dialog.tryDismiss()
        }
        contentView.findViewById<PreviewTextView>(R.id.tvTipsOk).setOnClickListener(object : OnPreventRepeatedClickListener(VIEW_CLICK_INTERVAL_TIME) {
            override fun onPreventClick(v: View?) {
                // A null view is only reported; okListener still runs.
                if (v == null) uploadNullPointerException()
                // okListener runs before the dismissal, so it still sees the dialog showing.
                okListener()
                dialog.tryDismiss()
            }
        })
        return dialog
    }

    /**
     * Single-button variant on d_tips2. No cancel button is bound, so only OK, back or an outside
     * tap closes it.
     */
    fun showTipsDialog2(
        activity: Activity,
        title: String,
        content: String,
        buttonText: String = R.string.Common_SureTitle.toText(),
        okListener: () -> Unit
    ): AlertDialog? {
        if (activity.isFinishing) return null

        lateinit var window: Window
        val dialog = initDialog(activity, DialogPosition.CENTER) {
            window = it
            it.setContentView(R.layout.d_tips2)
        }
        val contentView = window.decorView

        contentView.findViewById<TextView>(R.id.tvTipsTitle).text = title
        contentView.findViewById<TextView>(R.id.tvTipsContent).text = content
        contentView.findViewById<TextView>(R.id.tvTipsOk).text = buttonText

        contentView.findViewById<TextView>(R.id.tvTipsOk).setOnClickListener(object : OnPreventRepeatedClickListener(VIEW_CLICK_INTERVAL_TIME) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                okListener()
                dialog.tryDismiss()
            }
        })
        return dialog
    }

    /**
     * Untitled variant; the content text goes into the tvTipsTitle2 view of d_tips_no_title.
     */
    fun showTipsDialogNoTitle(
        activity: Activity,
        content: String,
        rightText: String = R.string.Common_SureTitle.toText(),
        okListener: () -> Unit
    ): AlertDialog? {
        if (activity.isFinishing) return null

        lateinit var window: Window
        val dialog = initDialog(activity, DialogPosition.CENTER) {
            window = it
            it.setContentView(R.layout.d_tips_no_title)
        }
        val contentView = window.decorView

        contentView.findViewById<TextView>(R.id.tvTipsTitle2).text = content
        contentView.findViewById<TextView>(R.id.tvTipsOk2).text = rightText

        contentView.findViewById<TextView>(R.id.tvTipsCancel2).setOnClickListener {
            dialog.tryDismiss()
        }
        contentView.findViewById<TextView>(R.id.tvTipsOk2).setOnClickListener(object : OnPreventRepeatedClickListener(VIEW_CLICK_INTERVAL_TIME) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                okListener()
                dialog.tryDismiss()
            }
        })
        return dialog
    }

    // suspend 版本提示框
    suspend fun aShowTipsDialog(
        activity: Activity,
        title: String,
        content: String,
        rightText: String = R.string.Common_SureTitle.toText()
    ) {
        // Returns only after OK is pressed. Cancel, back, an outside tap or a finishing activity
        // (null dialog) cancel the coroutine instead.
        awaitDialog<Unit> { next ->
            showTipsDialog(activity, title, content, rightText) {
                next(Unit)
            }
        }
    }

    suspend fun awaitActionDialog(
        activity: Activity, title: String, content: String, actionText: String
    ) {
        // Resumes when the action callback of DialogUtil.showActionDialogAndCancel fires; any
        // other dismissal cancels the call.
        awaitDialog<Unit> { next ->
            DialogUtil.showActionDialogAndCancel(
                activity,
                title, content,
                actionText
            ) { next(Unit) }
        }
    }

    /**
     * The listener gets next and must call it with the result, which ends the wait and closes the
     * dialog. listener is noinline because it is captured in the lambda passed to the non-inline
     * awaitDialog.
     */
    suspend inline fun <T> aShowDialog(
        activity: Activity,
        @LayoutRes resId: Int,
        position: DialogPosition = DialogPosition.CENTER,
        noinline listener: (contentView: View, dialog: AlertDialog, next: (T) -> Unit) -> Unit
    ): T {
        // The finishing check sits inside the block, so it returns null, which awaitDialog treats
        // as cancellation.
        return awaitDialog { next ->
            if (activity.isFinishing) return@awaitDialog null

            lateinit var window: Window
            val dialog = initDialog(activity, position) {
                window = it
                it.setContentView(resId)
            }
            val contentView = window.decorView
            listener(contentView, dialog, next)
            dialog
        }
    }

    /**
     * Same as above for a ready-made view, which is passed to the listener instead of the decor
     * view.
     */
    suspend inline fun <V : View, T> aShowDialog(
        activity: Activity,
        view: V,
        position: DialogPosition = DialogPosition.CENTER,
        noinline listener: (contentView: V, dialog: AlertDialog, next: (T) -> Unit) -> Unit
    ): T {
        return awaitDialog { next ->
            if (activity.isFinishing) return@awaitDialog null

            val dialog = initDialog(activity, position) {
                it.setContentView(view)
            }
            listener(view, dialog, next)
            dialog
        }
    }

    /**
     * Each value picks the window size, gravity and animation in initDialog.
     */
    enum class DialogPosition {
        TOP, CENTER, BOTTOM, BOTTOM_NOT_FLICKER, MATCH_PARENT, CENTER_WRAP_CONTENT
    }

    /**
     * The dialog is shown first, and only then are initWindow and the layout settings applied to
     * its window, so every caller gets a dialog that is already on screen.
     */
    fun initDialog(
        activity: Activity,
        position: DialogPosition,
        initWindow: (Window) -> Unit
    ): AlertDialog {
        val dialog = androidx.appcompat.app.AlertDialog.Builder(
            activity,
            R.style.DialogStyleBottom
        ).create()
        dialog.show()
        // Throws if the shown dialog has no window.
        val window = dialog.window!!
        // initWindow runs before the switch, so any size it sets is replaced by the setLayout call
        // below.
        initWindow(window)

        when (position) {
            DialogPosition.TOP -> {
                // All positions except CENTER_WRAP_CONTENT make the window full width.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                window.setGravity(Gravity.TOP)
            }

            DialogPosition.CENTER -> {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                window.setGravity(Gravity.CENTER)
            }

            DialogPosition.BOTTOM -> {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                window.setGravity(Gravity.BOTTOM)
                window.setWindowAnimations(R.style.BottomDialog_Animation)
            }

            // The window fills the screen, and the content inside is pinned to the bottom. A tap
            // on the empty area hits the decor view and closes the dialog, because a full-screen
            // window leaves no outside to tap.
            DialogPosition.BOTTOM_NOT_FLICKER -> {
                window.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                )
                window.setGravity(Gravity.BOTTOM)
                window.setWindowAnimations(R.style.BottomDialog_Animation)

                val decorVieew = window.decorView as ViewGroup
                // Walks decorView, then child 0, then child 0, then child 0 to reach the content
                // root. The casts throw if the hierarchy has a different shape or the content root
                // lacks FrameLayout params.
                val childView = (decorVieew.getChildAt(0) as ViewGroup).getChildAt(0) as ViewGroup
                val firstChildView = childView.getChildAt(0)
                val params = firstChildView.layoutParams as FrameLayout.LayoutParams
                params.gravity = Gravity.BOTTOM
                firstChildView.layoutParams = params
                decorVieew.setOnClickListener {
                    dialog.tryDismiss()
                }
                firstChildView.setOnClickListener {
                    // 阻断点击事件继续穿透
                }
            }

            DialogPosition.MATCH_PARENT -> {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                window.setGravity(Gravity.CENTER)
            }

            DialogPosition.CENTER_WRAP_CONTENT -> {
                window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                window.setGravity(Gravity.CENTER)
            }
        }

        // Clearing this flag lets an input field in the custom content bring up the soft keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        // Applies to every position; for full-screen windows there is no outside area, which is
        // why BOTTOM_NOT_FLICKER adds its own decor click.
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    /**
     * A null receiver does nothing, and anything thrown by dismiss is printed instead of being
     * rethrown.
     */
    fun DialogInterface?.tryDismiss() {
        try {
            this?.dismiss()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Both this method and the extension above would compile to tryDismiss(DialogInterface) on the
     * object, so the JVM name keeps the two signatures apart.
     */
    @JvmName("tryDismissDialog")
    fun tryDismiss(dialog: DialogInterface?) = dialog.tryDismiss()
}

/**
 * with brings the member extension into scope, so callers anywhere can write dialog.tryDismiss()
 * without referring to the object.
 */
fun DialogInterface?.tryDismiss() = with(DialogUtilKt) { this@tryDismiss.tryDismiss() }

/**
 * The loading dialog on screen, if any; one at a time, so a new one replaces it.
 */
private var loadingDialog: Dialog? = null

/**
 * Shows the loading dialog over the activity (with the default loading text when text is null).
 * Returns null when the activity is finishing.
 */
@JvmOverloads
fun showLoading(activity: Activity?, text: String? = null, cancelable: Boolean = true): Dialog? {
    // A null activity returns null and leaves any current loading dialog untouched.
    activity ?: return null
    // Any previous loading dialog is closed first, so at most one is kept.
    dismissLoading()
    // A null text selects the overload without text, which uses the default loading text.
    val dialog = if (text == null) DialogUtil.showLoadingDialog(activity)
    else DialogUtil.showLoadingDialog(activity, text)
    dialog?.setCancelable(cancelable)
    // Stored under the object's lock, shared with dismissLoading; a null result clears the slot.
    synchronized(DialogUtilKt) { loadingDialog = dialog }
    return dialog
}

@JvmName("showLoadingOn")
fun Context?.showLoading(text: String? = null, cancelable: Boolean = true): Dialog? =
    showLoading(this?.activity, text, cancelable)

/**
 * Closes the loading dialog, from any thread.
 */
fun dismissLoading() {
    // Takes and clears the reference in one locked step, so two callers can never both get the
    // same dialog.
    val dialog = synchronized(DialogUtilKt) { loadingDialog.also { loadingDialog = null } } ?: return
    // On the main thread it is dismissed directly; from other threads the dismissal is posted
    // through HandlerPool.
    if (Looper.myLooper() == Looper.getMainLooper()) dialog.tryDismiss()
    else HandlerPool.post { dialog.tryDismiss() }
}

/**
 * Confirm dialog: the cancel button closes it, the done button runs action and closes it.
 */
fun Activity.showIosDialog(title: String, msg: String, doneTxt: String, action: () -> Unit): Dialog? {
    // The holder is handed to the listeners before the dialog exists. They read element only when
    // clicked, by which time it has been assigned.
    val dialog = Ref.ObjectRef<Dialog?>()
    dialog.element = DialogUtil.createIosDialog(
        this, title, msg,
        getString(R.string.Common_Cancel), IosDialogDismissClickListener(dialog),
        doneTxt, IosDialogActionClickListener(action, dialog),
        true, true, R.color.color_448ed3_ff00bbff, R.color.color_448ed3_ff00bbff
    )
    // The dialog returned by createIosDialog is shown here.
    dialog.element?.show()
    return dialog.element
}

/**
 * Confirm dialog whose buttons hand the dialog to cancelClick and doneClick, which decide on
 * closing it.
 */
fun Activity.showIosDialog(
    title: String, msg: String, doneTxt: String, cancelTxt: String,
    cancelClick: (Dialog) -> Unit, doneClick: (Dialog) -> Unit
): Dialog? {
    // Same holder pattern; the two listeners receive the holder, and the callbacks decide whether
    // to close the dialog.
    val dialog = Ref.ObjectRef<Dialog?>()
    dialog.element = DialogUtil.createIosDialog(
        this, title, msg,
        cancelTxt, IosDialogLeftClickListener(cancelClick, dialog),
        doneTxt, IosDialogRightClickListener(doneClick, dialog),
        true, true, R.color.color_448ed3_ff00bbff, R.color.color_448ed3_ff00bbff
    )
    dialog.element?.show()
    return dialog.element
}

/**
 * The coin purchase sheet; id tells the server where the purchase started, okListener runs after
 * a purchase.
 */
@JvmOverloads
fun showBottomPayDialog(activity: BaseActivity, id: Int, okListener: () -> Unit = {}) {
    // BottomPayInitView gets the holder, which is filled once showBottomDialog returns; the dialog
    // is not returned to the caller.
    val dialog = Ref.ObjectRef<Dialog?>()
    dialog.element = DialogUtil.showBottomDialog(
        activity, R.layout.dialog_buy_coin, BottomPayInitView(activity, id, dialog, okListener)
    )
}

@JvmName("showBottomPayDialogOn")
fun BaseActivity.showBottomPayDialog(id: Int, okListener: (() -> Unit)? = {}) =
    showBottomPayDialog(this, id, okListener ?: {})

/**
 * Sheet to take a photo or pick num photos from the gallery (and to delete the current one when
 * onDelete is given); listener gets the chosen paths.
 */
fun BaseActivity.showSelectPhotoDialog(
    num: Int = 1,
    onDelete: (() -> Unit)? = null,
    listener: BaseActivity.(ArrayList<String>) -> Unit
): Dialog? {
    val activity = this
    // A null from showBottomDialog skips all binding and returns null. Each findViewById is forced
    // non-null, so the layout must contain all four ids.
    return DialogUtil.showBottomDialog(this, R.layout.dialog_select_photo, null)?.also { dialog ->
        val takePhoto = dialog.findViewById<View>(R.id.tvTakePhoto)!!
        takePhoto.setOnClickListener(TakePhotoClickListener(takePhoto, 500, 500, activity, dialog, listener))
        val gallery = dialog.findViewById<View>(R.id.tvSelectPhoto)!!
        gallery.setOnClickListener(SelectPhotoFromGalleryClickListener(gallery, 500, 500, activity, dialog, num, listener))
        val delete = dialog.findViewById<View>(R.id.tvDelete)!!
        // The delete row is shown only when onDelete is given. Otherwise
        // SelectPhotoDialogEmptyAction stands in, because the listener needs a non-null action.
        delete.setShow(onDelete != null)
        delete.setOnClickListener(SelectPhotoDeleteClickListener(delete, 500, 500, dialog, onDelete ?: SelectPhotoDialogEmptyAction))
        dialog.findViewById<View>(R.id.tvCancel)!!.setOnClickListener(SelectPhotoCancelClickListener(dialog))
    }
}

/**
 * Dialog with one text field prefilled with company; listener gets the text on OK.
 */
fun FragmentActivity.showEditDialog(
    title: String,
    company: String = "",
    inputType: Int = 0,
    cancelable: Boolean = true,
    isAutoDismiss: Boolean = true,
    listener: (String?) -> Unit
): Dialog? {
    // Holder pattern again, so EditDialogInitView and EditDialogShowListener can reach the dialog
    // later.
    val dialog = Ref.ObjectRef<Dialog?>()
    dialog.element = DialogUtil.showCenterDialog(
        this, R.layout.dialog_edit,
        EditDialogInitView(this, title, dialog, company, inputType, listener, isAutoDismiss)
    )
    // Cancelable and the dismiss listener are set after the dialog is created. onShow is called
    // directly here instead of being registered as a listener.
    dialog.element?.run {
        setCancelable(cancelable)
        setOnDismissListener(EditDialogDismissListener(this@showEditDialog))
        EditDialogShowListener(this@showEditDialog, dialog).onShow(this)
    }
    return dialog.element
}

/**
 * Tells the user the account or device is banned, with the reason and how long.
 */
fun showBeSealed(activity: FragmentActivity, data: Authorization.DataBean?): Dialog? {
    // data may be null and is passed on as is to BeSealedInitView.
    val dialog = Ref.ObjectRef<Dialog?>()
    dialog.element = DialogUtil.showCenterDialog(
        activity, R.layout.dialog_be_sealed, BeSealedInitView(activity, data, dialog)
    )
    return dialog.element
}

/**
 * Tells the user the everyday tasks are unlocked.
 */
fun showUnlockEverydayTasksDialog(activity: Activity): Dialog? =
    DialogUtil.showCenterDialog3(activity, R.layout.dialog_unlock_everyday_tasks, UnlockEverydayTasksInitView)

/**
 * The report dialog (or the report menu) on screen, shared so that any page can close it.
 */
var alertDialog: Dialog? = null

/**
 * Keeps this dialog as the shared report dialog.
 */
@JvmName("keepAsAlertDialog")
fun Dialog.setAlertDialog() {
    // Replaces any earlier shared dialog without dismissing it.
    alertDialog = this
}

/**
 * Tells the user the report was sent; tapping outside the message closes it.
 */
fun Activity.showReportDialog(): Dialog? {
    // A null from showMatchDialog returns before the shared reference changes.
    val dialog = DialogUtil.showMatchDialog(this, R.layout.dialog_new_report_sure, ReportDialogInitView) ?: return null
    alertDialog = dialog
    val root = dialog.window!!.decorView
    // Taps on the decor view, the area around the message, go to ReportDialogClickListener.
    root.setOnClickListener(ReportDialogClickListener(root, VIEW_CLICK_INTERVAL_TIME, VIEW_CLICK_INTERVAL_TIME))
    return dialog
}

/**
 * DialogUtilKt.aShowTipsDialog in the top-level call form.
 */
suspend fun aShowTipsDialog(
    activity: Activity,
    title: String,
    content: String,
    rightText: String = R.string.Common_SureTitle.toText()
) = DialogUtilKt.aShowTipsDialog(activity, title, content, rightText)

/**
 * A popup holding the layout, closed by a tap outside it; init fills it before it is shown.
 * Returns null when the activity is finishing.
 */
fun Activity.createPopup(@LayoutRes layoutId: Int, init: (View, PopupWindow) -> Unit): PopupWindow? {
    if (isFinishing) return null
    // Inflating with a null root means the layout's root params are ignored, and the popup sizes
    // itself by WRAP_CONTENT.
    val view = LayoutInflater.from(this).inflate(layoutId, null, false)
    val popupWindow = PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
    // With a background set and outside touches enabled, a tap outside closes the focusable popup.
    // The caller must still show it after init returns.
    popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    popupWindow.isOutsideTouchable = true
    init(view, popupWindow)
    return popupWindow
}

/**
 * The bean exchange sheet: the user's beans, the bean products of the config (type "beans") and a
 * button that exchanges coins for the picked one (BuyBeanAdapter.pay, which opens the coin
 * purchase when the coins don't reach); paySuccess gets the sheet after an exchange.
 */
fun showBottomPayBeanDialog(activity: BaseActivity, paySuccess: (Dialog) -> Unit): Dialog? {
    // A missing config or no matching products gives an empty list, so the grid is empty and the
    // buy button does nothing.
    val products = Config.getConfigValue()?.android_products?.filter { it.type == "beans" }.orEmpty()
    // Holds the index of the picked product and is read when buy is tapped; it starts at 0.
    val selectIndex = Ref.IntRef()
    val dialog = DialogUtil.showBottomDialog(activity, R.layout.dialog_buy_bean, null) ?: return null
    // One scope per sheet, shared by the loader and the purchase, and handed to
    // BottomPayBeanDismissListener when the sheet is dismissed.
    val scope = MainScope()
    val view = dialog.window!!.decorView
    BottomPayBeanLoader(scope, view).invoke()
    view.findViewById<RecyclerView>(R.id.rvBean).setOrientationAdapter(
        BeanSelectAdapter(products, R.layout.item_buy_bean, products, R.layout.item_buy_bean, selectIndex), 3
    )
    view.findViewById<View>(R.id.tvBuy).setOnClickListener {
        // An index outside the list ignores the tap.
        val product = products.getOrNull(selectIndex.element) ?: return@setOnClickListener
        BuyBeanAdapter.pay(product.price, product.beans, product.id, activity, activity.supportFragmentManager, scope) {
            // paySuccess gets the sheet and decides whether to close it; this code does not close
            // it.
            paySuccess(dialog)
        }
    }
    dialog.setOnDismissListener(BottomPayBeanDismissListener(scope))
    return dialog
}

@JvmName("showBottomPayBeanDialogOn")
fun BaseActivity.showBottomPayBeanDialog(paySuccess: (Dialog) -> Unit): Dialog? =
    showBottomPayBeanDialog(this, paySuccess)
