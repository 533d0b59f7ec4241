/*
 * Provides a chat emoji panel that writes into an EditText, and keeps a shared list of custom
 * emojis that is fetched from the server, reloaded on login and cleared on logout. createAndShows
 * inserts the panel built by createEmojiView into a container, grows its height after a short
 * delay, and returns a controller that shrinks and removes it again. Tabs on the panel swap the
 * grid adapter through selectAdapter. A touch listener on the grid turns a steady press into a
 * preview popup and raises the object-wide doNotSend flag. uploadEmoji sends images as custom
 * emojis and then reloads the list; the deprecated createAndShow shows a bottom dialog and shrinks
 * the activity content instead.
 */
package com.zalrorel.winkchat.emoji

import android.animation.ValueAnimator
import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.Build
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.EmojiBean
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.DialogUtilKt.tryDismiss
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.KeyBoardUtil
import com.zalrorel.winkchat.utils.ScreenUtil
import com.zalrorel.winkchat.utils.StringUtil
import com.zalrorel.winkchat.utils.checkCoroutineState
import com.zalrorel.winkchat.utils.createPopup
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.addAllNotNull
import com.zalrorel.winkchat.utils.extend.baseActivity
import com.zalrorel.winkchat.utils.extend.click
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.setBackgroundEx
import com.zalrorel.winkchat.utils.extend.setModeColor
import com.zalrorel.winkchat.utils.extend.setOrientationAdapter
import com.zalrorel.winkchat.utils.extend.show
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.toDimenInt
import com.zalrorel.winkchat.utils.extend.upload
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.launchIO
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.setListener
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.withIO
import com.zalrorel.winkchat.view.BaseActivity
import com.luck.picture.lib.tools.PictureFileUtils
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.abs

object EmojiSelectDialog {
    /**
     * Written from the IO coroutine in initDiyEmoji and from uploadEmoji's coroutine, and may be
     * read elsewhere at the same time; the copy-on-write list lets readers iterate a stable
     * snapshot while it is cleared and refilled.
     */
    val diyEmojiList = CopyOnWriteArrayList<EmojiBean>()

    /**
     * Runs on the first access to the object, so the first use starts a fetch; the login listener
     * then refetches on LOGINED and empties the list on UNLOGIN, and other states leave it
     * unchanged.
     */
    init {
        initDiyEmoji()
        UserManager.getInstance().registerListener {
            if (it == UserManager.LoginState.LOGINED) {
                initDiyEmoji()
            } else if (it == UserManager.LoginState.UNLOGIN) {
                diyEmojiList.clear()
            }
        }
    }

    private fun initDiyEmoji() {
        launchIO {
            // Clearing before the request finishes means readers can see an empty list until the
            // response is added.
            diyEmojiList.clear()
            diyEmojiList.addAllNotNull(iPost.getEmoticons().checkAndGet())
        }
    }

    fun createAndShows(
        et: EditText,
        container: ViewGroup,
        activity: Activity,
        dismissListener: () -> Unit,
        sendDiyEmojiListener: ((EmojiBean) -> Unit)? = null,
        sendListener: (View) -> Unit
    ): EmojiViewController {
        // Hides the keyboard before inserting the panel, so the two do not occupy the space
        // together.
        KeyBoardUtil.HideKeyboard(et)
        val view = createEmojiView(activity, et, sendDiyEmojiListener, sendListener)
        // Registers et with EmojiDeleteCharManager; the panel's delete button later calls
        // EmojiDeleteCharManager.delete with the same EditText.
        EmojiDeleteCharManager.useThisDelete(et)
        et.requestFocus()
        container.addView(view)
        val lp = view.layoutParams
        // The panel starts with zero height, so the delayed animation below grows it from nothing
        // instead of the view first appearing at its inflated size.
        lp.height = 0
        //关闭
        var showAnimator: ValueAnimator? = null
        val emojiViewController =
            object : EmojiViewController {
                override fun dismiss() {
                    dismiss(0)
                }

                // Calls dismissListener first, then cancels a running open animation so two
                // animators do not write lp.height at once. The EditText listeners are cleared so
                // later taps no longer route to this controller. The height animates from the
                // current measured height down to 0 over time ms; with time 0 (dismiss()) it jumps
                // straight to 0.
                override fun dismiss(time: Long) {
                    dismissListener()
                    showAnimator?.cancel()
                    showAnimator = null
                    et.setOnClickListener(null)
                    et.setOnLongClickListener(null)

                    // The view leaves the container only when setListener reports 1 or 2; any
                    // other value keeps it attached at its last height.
                    var listener: (Int) -> Unit = {
                        if (it == 1 || it == 2) {
                            container.removeView(view)
                        }
                    }
                    val animation = ValueAnimator.ofInt(view.height, 0)
                    animation.setDuration(time).addUpdateListener {
                        (it.animatedValue as? Int)?.let {
                            lp.height = it
                            view.layoutParams = lp
                        }
                    }
                    animation.setListener(listener).start()
                }
            }
        // Tapping or long-pressing the EditText closes the panel at once; returning true from the
        // long-click consumes it.
        et.setOnClickListener {
            emojiViewController.dismiss()
        }
        et.setOnLongClickListener {
            emojiViewController.dismiss()
            true
        }
        // Opens 100 ms later and only if the activity is not finishing, animating the height from
        // 0 to dp216 over 300 ms.
        HandlerPool.postDelayed(100) {
            if (!activity.isFinishing) {
                //展开
                var displayHeight = R.dimen.dp216.toDimenInt()
                // Drops the stored animator when setListener reports 1, so a later dismiss does
                // not cancel an animation that has already ended.
                var listener: (Int) -> Unit = {
                    if (it == 1) {
                        showAnimator = null
                    }
                }
                val animation = ValueAnimator.ofInt(0, displayHeight)
                animation.setDuration(300).addUpdateListener {
                    (it.animatedValue as? Int)?.let {
                        lp.height = it
                        view.layoutParams = lp
                    }
                }
                animation.setListener(listener).start()
                showAnimator = animation
            }
        }
        return emojiViewController
    }

    //加载表情布局
    fun createEmojiView(
        activity: Activity,
        et: EditText,
        sendDiyEmojiListener: ((EmojiBean) -> Unit)?,
        sendListener: (View) -> Unit
    ): View {
        // Inflated without a parent, so layout params are assigned only when createAndShows adds
        // the view to its container.
        val inflate = LayoutInflater.from(activity).inflate(R.layout.dialog_emoji_select, null)
        val rv = inflate.findViewById<RecyclerView>(R.id.rv)
        // The native grid is the default tab.
        selectAdapter(rv, et, 0)
        // Selecting the native tab highlights it, clears the custom tab background and swaps the
        // adapter; selectAdapter keeps the current adapter when it is already native, so a
        // repeated tap does not reset the grid.
        inflate.findViewById<ImageView>(R.id.tvEmoji).setOnClickListener(object : OnPreventRepeatedClickListener(500){
            override fun onPreventClick(v: View?) {
                // A null view is reported through uploadNullPointerException and the handler
                // continues.
                v ?: uploadNullPointerException()
                inflate.findViewById<ImageView>(R.id.tvEmoji)
                    .setBackgroundEx("#F9F9F9-6")
                inflate.findViewById<ImageView>(R.id.ivDiyEmoji).background = null
                selectAdapter(inflate.findViewById(R.id.rv), et, 0)
            }
        })
        // Without a send callback the custom grid could not send anything, so its tab is hidden.
        if (sendDiyEmojiListener == null) {
            inflate.findViewById<ImageView>(R.id.ivDiyEmoji).show = false
        }
        // Mirrors the native tab, passing sendDiyEmojiListener so the custom adapter can send the
        // chosen emoji.
        inflate.findViewById<ImageView>(R.id.ivDiyEmoji).setOnClickListener(object : OnPreventRepeatedClickListener(500){
            override fun onPreventClick(v: View?) {
                v ?: uploadNullPointerException()
                inflate.findViewById<ImageView>(R.id.ivDiyEmoji)
                    .setBackgroundEx("#F9F9F9-6")
                inflate.findViewById<ImageView>(R.id.tvEmoji).background = null
                selectAdapter(inflate.findViewById(R.id.rv), et, 1, sendDiyEmojiListener)
            }
        })
        inflate.findViewById<TextView>(R.id.tvSend)
            .click(500, click = sendListener)
        inflate.findViewById<ImageView>(R.id.ivDelete)
            .setOnClickListener { EmojiDeleteCharManager.delete(et) }
        // Gesture state captured by the touch listener below; each created panel has its own set,
        // but doNotSend is shared by every panel in the object.
        var mPopupWindow: PopupWindow? = null
        var eventNumber = 0
        doNotSend = false
        // Vertical offset for the image preview popup, while imagePopupOffsetX shifts it
        // horizontally.
        var displayHeight = R.dimen.dp180.toDimenInt()
        val dp8 = R.dimen.dp8.toDimenInt()
        val imagePopupOffsetX = 17.5.dp().toInt()
        var dx = 0f
        var dy = 0f
        var oldDataPosition = -1
        val fragmentActivity = rv.baseActivity
        // On DOWN the counter and start point reset. Each MOVE within dp8 on both axes adds one to
        // eventNumber; when it reaches 10, the next MOVE sets doNotSend and returns true, so later
        // events go to onTouchEvent instead of scrolling. Moving past dp8 before then sets
        // eventNumber to Int.MIN_VALUE, which keeps it from reaching 10 in that gesture. Example:
        // ten small moves bring the count to 10, and the eleventh starts the preview.
        rv.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                when (e.action) {
                    MotionEvent.ACTION_DOWN -> {
                        doNotSend = false
                        eventNumber = 0
                        dx = e.rawX
                        dy = e.rawY
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // Once doNotSend is true the distance check is skipped, so the finger can
                        // slide across items while the preview follows it.
                        if (!doNotSend && (abs(e.rawX - dx) > dp8 || abs(e.rawY - dy) > dp8)) {
                            eventNumber = Int.MIN_VALUE
                            return false
                        }
                        if (eventNumber == 10) {
                            doNotSend = true
                            return true
                        } else {
                            eventNumber++
                            return false
                        }
                    }
                }
                return false
            }

            // Receives events only after interception. On each MOVE it finds the item under the
            // finger and shows one popup for it. UP or CANCEL closes the popup.
            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
                when (e.action) {
                    MotionEvent.ACTION_MOVE -> {
                        val findChildViewUnder = rv.findChildViewUnder(e.x, e.y)
                        if (findChildViewUnder != null) {
                            val viewHolder = rv.getChildViewHolder(findChildViewUnder)
                            (viewHolder as? EmojiViewHolder)?.let {
                                //手指所在项显示PopupWindow
                                val layoutPosition = viewHolder.layoutPosition
                                // The first item of the custom grid gets no preview, and any open
                                // popup is closed when the finger reaches it.
                                if (layoutPosition == 0 && viewHolder is DiyEmojiAdapterVH) {
                                    mPopupWindow?.dismiss()
                                    mPopupWindow = null
                                    return
                                }
                                // Keeps the existing popup while the finger stays on the same
                                // item, instead of recreating it on every move.
                                if (mPopupWindow != null && layoutPosition == oldDataPosition) {
                                    return
                                }
                                oldDataPosition = layoutPosition
                                mPopupWindow?.dismiss()
                                // Type 0 items show their text in a small popup and type 1 items
                                // load their image from data; other types show nothing.
                                // createPopup stores the window through its callback, so
                                // mPopupWindow points at the newest popup.
                                when (it.type) {
                                    0 -> {
                                        fragmentActivity.createPopup(R.layout.popup_emoji2) { view, popupWindow ->
                                            view.setModeColor("#ebebeb".toColor())
                                            // translationZ is only available from Lollipop, so
                                            // older devices show the popup without elevation.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                view.findViewById<FrameLayout>(R.id.flPopupEmoji2).translationZ =
                                                    NativeEmojiAdapter.dp30.toFloat()
                                            }
                                            view.findViewById<TextView>(R.id.tvPopupEmoji).text =
                                                it.data
                                            mPopupWindow = popupWindow
                                        }?.showAsDropDown(
                                            findChildViewUnder,
                                            -NativeEmojiAdapter.dp30 / 3,
                                            -NativeEmojiAdapter.dp30 * 3
                                        )
                                    }
                                    1 -> fragmentActivity.createPopup(R.layout.popup_emoji) { view, popupWindow ->
                                        view.setModeColor("#cbcbcb".toColor())
                                        view.findViewById<ImageView>(R.id.ivPopupEmoji).loadUrlNew(it.data, isUsePlaceholder = false)
                                        mPopupWindow = popupWindow
                                    }?.showAsDropDown(
                                        findChildViewUnder, -imagePopupOffsetX, -displayHeight
                                    )
                                    else -> {}
                                }
                            }
                        }
                    }
                    // Resetting oldDataPosition to -1 lets the next gesture show a preview even on
                    // the same item; doNotSend stays set until the next DOWN.
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        mPopupWindow?.dismiss()
                        mPopupWindow = null
                        oldDataPosition = -1
                    }
                }
            }

            // Requests from children to stop interception are ignored, so the press detection
            // above keeps running.
            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
        })
        return inflate
    }

    /**
     * Older variant: returns null if the activity is finishing. Otherwise it shows the panel as a
     * bottom dialog and, after 100 ms, shrinks the activity content from its current height by
     * dp216. On dismiss the content height returns to MATCH_PARENT.
     */
    @Deprecated("")
    fun createAndShow(
        et: EditText,
        activity: Activity,
        dismissListener: () -> Unit,
        sendListener: (View) -> Unit
    ): Dialog? {
        if (activity.isFinishing) return null
        KeyBoardUtil.HideKeyboard(et)
        val content = activity.findViewById<View>(android.R.id.content)
        val lp = content.layoutParams
        val dialog = DialogUtil.showBottomDialog4(
            activity,
            R.layout.dialog_emoji_select,
            object : InitView {
                override fun initView(view: View) {
                    selectAdapter(view.findViewById(R.id.rv), et, 0)
                    view.findViewById<ImageView>(R.id.tvEmoji)
                        .click { selectAdapter(view.findViewById(R.id.rv), et, 0) }
                    view.findViewById<TextView>(R.id.tvSend)
                        .click(500, click = sendListener)
                    view.findViewById<ImageView>(R.id.ivDelete)
                        .setOnClickListener { EmojiDeleteCharManager.delete(et) }
                }
            }
        )
        EmojiDeleteCharManager.useThisDelete(et)
        et.requestFocus()
        et.setOnClickListener {
            dialog?.tryDismiss()
        }
        et.setOnLongClickListener {
            dialog?.tryDismiss()
            true
        }
        var showAnimator: ValueAnimator? = null
        dialog?.setOnDismissListener {
            dismissListener()
            showAnimator?.cancel()
            showAnimator = null
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT
            content.layoutParams = lp
            et.setOnClickListener(null)
            et.setOnLongClickListener(null)
        }
        HandlerPool.postDelayed(100) {
            // The check passes when dialog is null or showing: a null dialog gives null != false,
            // which is true.
            if (!activity.isFinishing && dialog?.isShowing != false) {
                val contentHeight = content.height
                // Example: with content 2000 px tall and dp216 at 648 px, the content animates
                // from 2000 to 1352 px.
                val displayHeight = contentHeight - R.dimen.dp216.toDimenInt()
                var listener: (Int) -> Unit = {
                    if (it == 1) {
                        showAnimator = null
                    }
                }
                val animation = ValueAnimator.ofInt(contentHeight, displayHeight)
                animation.setDuration(300).addUpdateListener {
                    (it.animatedValue as? Int)?.let {
                        lp.height = it
                        content.layoutParams = lp
                    }
                }
                animation.setListener(listener).start()
                showAnimator = animation
            }
        }
        return dialog
    }

    /**
     * Set while a press-and-hold preview is active and reset on each new DOWN and each panel
     * creation.
     */
    var doNotSend = false

    /**
     * Index 0 installs the native grid and index 1 the custom grid; any other index does nothing.
     * An adapter is only replaced when its type differs, so an existing DiyEmojiAdapter keeps the
     * listener it was created with.
     */
    fun selectAdapter(
        rv: RecyclerView,
        et: EditText,
        index: Int,
        sendDiyEmojiListener: ((EmojiBean) -> Unit)? = null
    ) {
        when (index) {
            0 -> if (rv.adapter !is NativeEmojiAdapter) {
                rv.setOrientationAdapter(NativeEmojiAdapter(NativeEmojiAdapter.data, et, rv.baseActivity), 10)
            }
            1 -> {
                // Example: a 1080 px screen with dp36 at 108 px gives (1080 - 108) / 5 = 194 px
                // per cell.
                val width = (ScreenUtil.getScreenWidth(rv.context) - R.dimen.dp36.toDimenInt()) / 5//(屏幕宽-内容padding) / 显示数量
                if (rv.adapter !is DiyEmojiAdapter) {
                    rv.setOrientationAdapter(DiyEmojiAdapter(width, rv.baseActivity, sendDiyEmojiListener), 5)
                }
            }
        }
    }

    /**
     * Runs in baseActive's main-scoped coroutine with a loading indicator. For each path it reads
     * the rotation degree, decodes and straightens the bitmap, and builds the body on IO. It
     * uploads each file as an "emotions" form part whose file name is passed through
     * StringUtil.getFullSpell. After the loop it reloads the custom list and calls
     * successListener.
     */
    fun uploadEmoji(
        baseActive: BaseActivity,
        paths: List<String>,
        successListener: (() -> Unit)? = null
    ) {
        baseActive.main {
            baseActive.showLoading()
            for (s in paths) {
                // Checked before each file, so a cancelled coroutine does not keep uploading the
                // remaining paths.
                checkCoroutineState()
                val part = try {
                    val file = File(s)
                    val degree = PictureFileUtils.readPictureDegree(baseActive, s)
                    var bitmap = BitmapFactory.decodeFile(s)
                    if (degree != 0) {
                        bitmap = rotaingImageView(degree, bitmap)
                    }
                    val fa = withIO {
                        val baos = ByteArrayOutputStream()
                        // A GIF, or an image that fails to compress, is sent as its raw file bytes
                        // with the image/gif type; any other image is re-encoded as JPEG at
                        // quality 80.
                        if (isGifFile(file) || !bitmap.compress(
                                Bitmap.CompressFormat.JPEG,
                                80,
                                baos
                            )
                        ) {
                            RequestBody.create(MediaType.parse("image/gif"), file.readBytes())
                        } else {
                            baos.flush()
                            val asRequestBody =
                                RequestBody.create(MediaType.parse("image/jpeg"), baos.toByteArray())
                            baos.close()
                            asRequestBody
                        }
                    }
                    MultipartBody.Part.createFormData("emotions", StringUtil.getFullSpell(file.name), fa)
                } catch (e: Exception) {
                    e.upload()
                    continue
                }
                // When the error code is 667, the list is reloaded and successListener is called
                // right away; the callback returns false in every case. Because the list is
                // reloaded again after the loop, successListener can run more than once for one
                // call.
                iPost.uploadEmoji(part).checkAndGet(false) { errCode, errMsg, _ ->
                    if (errCode == 667) {
                        baseActive.main {
                            val emoticons = iPost.getEmoticons().checkAndGet()
                            diyEmojiList.clear()
                            diyEmojiList.addAllNotNull(emoticons)
                            successListener?.invoke()
                        }
                    }
                    false
                }
            }
            val emoticons = iPost.getEmoticons().checkAndGet()
            diyEmojiList.clear()
            diyEmojiList.addAllNotNull(emoticons)
            successListener?.invoke()
        }
    }

    /**
     * Rotates with filtering, so a 90 degree turn of a 400x300 bitmap yields 300x400. On
     * OutOfMemoryError the original is returned. The input is recycled only when a new bitmap was
     * made, so callers must use only the returned bitmap.
     */
    private fun rotaingImageView(angle: Int, bitmap: Bitmap?): Bitmap? {
        var returnBm: Bitmap? = null
        val matrix = Matrix()
        matrix.postRotate(angle.toFloat())
        try {
            returnBm = Bitmap.createBitmap(bitmap!!, 0, 0, bitmap.width, bitmap.height, matrix, true)
        } catch (e: OutOfMemoryError) {
            // 内存不足时沿用原图
        }
        if (returnBm == null) {
            returnBm = bitmap
        }
        // Comparing identities keeps the returned bitmap from ever being recycled when it is the
        // same object as the input.
        if (bitmap != returnBm) {
            bitmap!!.recycle()
        }
        return returnBm
    }

    private fun isGifFile(file: File): Boolean {
        try {
            // A case-insensitive ".gif" extension is enough; other files are checked by their
            // content.
            if ((file.name.lowercase(Locale.getDefault()).endsWith(".gif".lowercase(Locale.getDefault())))) {
                return true
            } else {
                // 文件头为 "GIF8" 且末字节为 ';'
                val fis = FileInputStream(file)
                val buf0 = fis.read()
                val buf1 = fis.read()
                val buf2 = fis.read()
                val buf3 = fis.read()
                // After four reads, skipping available() - 1 bytes leaves only the final byte. For
                // example, a 100-byte file has 96 available, skips 95 and reads the byte at index
                // 99.
                fis.skip((fis.available() - 1).toLong())
                val buf4 = fis.read()
                fis.close()
                // An empty or very short file reads -1, so the match fails and returns false; any
                // exception also returns false.
                return buf0 == 71 && buf1 == 73 && buf2 == 70 && buf3 == 56 && buf4 == 59
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }
}
