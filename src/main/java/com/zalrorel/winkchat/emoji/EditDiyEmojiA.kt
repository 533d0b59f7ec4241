/*
 * Lets the user manage their collected custom emoji in a five-column grid that reads and writes
 * the shared list EmojiSelectDialog.diyEmojiList. In browse mode the grid has an extra "add" tile
 * at position 0, and tapping it picks photos to upload. In edit mode every cell shows a selection
 * marker, and the move-to-first and delete actions send the selected emid values as a JSON array
 * to the server. The isEdit flag decides the item count, how adapter positions map to list
 * indexes, and what a click does, so each change to it is followed by a full adapter refresh.
 */
package com.zalrorel.winkchat.emoji

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.DialogUtilKt.tryDismiss
import com.zalrorel.winkchat.utils.ScreenUtil
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.selectPhotoWithRequest188ByPermissionsCameraAndSd
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.addAllNotNull
import com.zalrorel.winkchat.utils.extend.inflate
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.setOrientationAdapter
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toDimenInt
import com.zalrorel.winkchat.utils.extend.toJson
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import kotlinx.android.synthetic.main.a_edit_diy_emoji.*
import java.io.File
import java.io.FileInputStream
import java.util.ArrayList

/**
 * Screen for the collected-emoji list; the RecyclerView adapter is an inner class so it can read
 * isEdit and reach the action buttons directly.
 */
class EditDiyEmojiA : BaseActivity() {

    /**
     * False means browse mode (add tile plus emoji); true means selection mode, where positions
     * map one-to-one onto diyEmojiList.
     */
    var isEdit = false

    override fun getLayoutId(): Int = R.layout.a_edit_diy_emoji

    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        tvTitle.text = R.string.IM_CollectedEmoji.toText()
        tv_right_center.text = R.string.Wd_mananger.toText()
        tv_right_center.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                // Toggles the label before isEdit flips, so entering edit mode shows "Done" and
                // leaving it shows the manager label again.
                tv_right_center.text = (
                    if (isEdit)
                        R.string.Wd_mananger
                    else
                        R.string.Common_Done
                ).toText()
                // Clears every selection on each toggle, so no stale selections carry into the
                // next edit session and the actions start disabled.
                EmojiSelectDialog.diyEmojiList.forEach {
                    it.isSelect = false
                }
                tvMoveToFirst.isEnabled = false
                tvDelete.isEnabled = false
                isEdit = !isEdit
                flEdit.setShow(isEdit)
                // A full refresh is needed because the item count and the position-to-index offset
                // both change with the mode.
                rv.adapter?.notifyDataSetChanged()
            }
        })
        tvMoveToFirst.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                main {
                    showLoading()
                    // Collects only selected entries, keeping list order, as a JSON array of their
                    // emid values.
                    val jsonArr =
                        EmojiSelectDialog.diyEmojiList.filter { it.isSelect }
                            .map { it.emid }.toJson()
                    // If the server does not confirm with true, the local list and button states
                    // are left untouched.
                    if (iPost.moveEmoticons(jsonArr).checkAndGet() != true) return@main
                    val emoticons = iPost.getEmoticons().checkAndGet()
                    // After a successful move, the whole list is reloaded from the server rather
                    // than reordered locally, so the local order matches the server's.
                    EmojiSelectDialog.diyEmojiList.clear()//刷新
                    EmojiSelectDialog.diyEmojiList.addAllNotNull(emoticons)//刷新
                    rv.adapter?.notifyDataSetChanged()
                    tvMoveToFirst.isEnabled = false
                    tvDelete.isEnabled = false
                }
            }
        })
        tvDelete.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                // Declared before assignment so the confirm listener can dismiss the same dialog
                // it belongs to.
                var dialog: Dialog? = null
                dialog = DialogUtil.showActionDialogAndCancel(
                    this@EditDiyEmojiA,
                    R.string.Common_Delete.toText(),
                    R.string.IM_DeleteEmojiTip.toText(),
                    R.string.Common_Sure.toText(),
                    View.OnClickListener {
                        dialog?.tryDismiss()
                        main {
                            showLoading()
                            val jsonArr =
                                EmojiSelectDialog.diyEmojiList.filter { it.isSelect }
                                    .map { it.emid }.toJson()
                            // Selected entries are removed locally only after the server returns
                            // true; otherwise the list stays as it was.
                            if (iPost.delEmoticon(jsonArr).checkAndGet() == true) {
                                EmojiSelectDialog.diyEmojiList.removeAll(
                                    EmojiSelectDialog.diyEmojiList.filter { it.isSelect })
                                rv.adapter?.notifyDataSetChanged()
                                showToast(R.string.Dynamic_DeleteSuc)
                                tvMoveToFirst.isEnabled = false
                                tvDelete.isEnabled = false
                            }
                        }
                    })
            }
        })
        // Cell side is a fifth of the screen width minus dp50; for example, a 1080 px screen with
        // dp50 = 150 px gives (1080 - 150) / 5 = 186 px per square cell.
        rv.setOrientationAdapter(
            EditDiyEmojiAdapter(
                (ScreenUtil.getScreenWidth(this) - R.dimen.dp50.toDimenInt()) / 5
            ),
            5
        )
    }

    /**
     * size is the side length in pixels applied to every cell.
     */
    inner class EditDiyEmojiAdapter(val size: Int) :
        RecyclerView.Adapter<EditDiyEmojiAdapter.EditDiyEmojiViewHolder>() {

        val dp6 = R.dimen.dp6.toDimenInt()
        val dp10 = R.dimen.dp10.toDimenInt()

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): EditDiyEmojiViewHolder {
            val itemView = parent.inflate(R.layout.i_edit_diy_emoji)
            // Each cell is forced square at size, with dp6 of left margin and dp10 of top margin
            // between cells.
            itemView.layoutParams = ViewGroup.MarginLayoutParams(size, size).apply {
                leftMargin = dp6
                topMargin = dp10
            }
            return EditDiyEmojiViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: EditDiyEmojiViewHolder, position: Int) {
            // In browse mode, position 0 is the add icon and position p shows list entry p - 1;
            // with 3 emoji, positions 1..3 show entries 0..2.
            if (!isEdit) {
                if (position == 0) {
                    holder.iv.setImageResource(R.mipmap.icon_emoji_add)
                } else {
                    holder.iv.loadUrl(EmojiSelectDialog.diyEmojiList[position - 1].tburl)
                }
            } else {
                // In edit mode there is no add tile, so the position indexes the list directly and
                // the marker mirrors isSelect.
                holder.iv.loadUrl(EmojiSelectDialog.diyEmojiList[position].tburl)
                holder.vSelect.isSelected = EmojiSelectDialog.diyEmojiList[position].isSelect
            }
            holder.vSelect.setShow(isEdit)
            // Uses the clicked position rather than the bound one; in browse mode only position 0
            // reacts.
            setViewClick(holder) { clickedPosition ->
                if (clickedPosition == 0 && !isEdit) {
                    // The picker is asked for at most 9 images, and the chosen paths go to
                    // uploadEmoji.
                    this@EditDiyEmojiA.selectPhotoWithRequest188ByPermissionsCameraAndSd(9, isShowGift = true) { activity, it ->
                        uploadEmoji(activity, it)
                    }
                } else if (isEdit) {
                    // Valid only in edit mode, where positions and list indexes coincide.
                    val bean = EmojiSelectDialog.diyEmojiList[clickedPosition]
                    bean.isSelect = !bean.isSelect
                    notifyItemChanged(clickedPosition)
                    if (bean.isSelect) {
                        // Actions stay enabled as soon as more than one emoji is selected
                        var selectedCount = 0
                        // Once a second selected item is found, the handler returns early and
                        // leaves the buttons as they are; with exactly one selected, the actions
                        // are enabled.
                        EmojiSelectDialog.diyEmojiList.forEach {
                            if (it.isSelect && ++selectedCount > 1) {
                                return@setViewClick
                            }
                        }
                        tvMoveToFirst.isEnabled = true
                        tvDelete.isEnabled = true
                    } else {
                        // Deselecting disables the actions only when no other entry is still
                        // selected.
                        EmojiSelectDialog.diyEmojiList.forEach {
                            if (it.isSelect)
                                return@setViewClick
                        }
                        tvMoveToFirst.isEnabled = false
                        tvDelete.isEnabled = false
                    }
                }
            }
        }

        /**
         * 判断是否是GIF文件
         */
        private fun isGifFile(file: File): Boolean {
            try {
                val fis = FileInputStream(file)
                val header = IntArray(5)
                header[0] = fis.read()
                header[1] = fis.read()
                header[2] = fis.read()
                header[3] = fis.read()
                fis.skip((fis.available() - 1).toLong())
                header[4] = fis.read()
                fis.close()
                return header[0] == 'G'.code
                        && header[1] == 'I'.code
                        && header[2] == 'F'.code
                        && header[3] == '8'.code
                        && header[4] == ';'.code

            } catch (e: Exception) {
                e.printStackTrace()
            }
            return false
        }

        /**
         * Delegates the upload to EmojiSelectDialog and refreshes the whole grid once the callback
         * runs.
         */
        fun uploadEmoji(activity: BaseActivity, paths: ArrayList<String>) {
            EmojiSelectDialog.uploadEmoji(activity, paths) {
                notifyDataSetChanged()
            }
        }

        /**
         * 旋转Bitmap
         */
        private fun rotaingImageView(angle: Int, bitmap: Bitmap?): Bitmap? {
            var returnBm: Bitmap? = null
            val m = Matrix()
            m.postRotate(angle.toFloat())
            try {
                returnBm = Bitmap.createBitmap(
                    bitmap!!, 0, 0, bitmap.width, bitmap.height, m,
                    true
                )
            } catch (e: OutOfMemoryError) {
            }
            if (returnBm == null) {
                returnBm = bitmap
            }
            if (bitmap != returnBm) {
                bitmap!!.recycle()
            }
            return returnBm
        }


        inner class EditDiyEmojiViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val iv: ImageView = itemView.findViewById(R.id.iv)
            val vSelect: View = itemView.findViewById(R.id.vSelect)
        }

        /**
         * Browse mode adds one slot for the add tile; for example, 4 emoji give 5 items, while
         * edit mode gives 4.
         */
        override fun getItemCount(): Int {
            return if (isEdit)
                EmojiSelectDialog.diyEmojiList.size
            else
                EmojiSelectDialog.diyEmojiList.size + 1
        }
    }

    /**
     * Every exit through finish reports RESULT_OK to the caller, whether or not anything changed.
     */
    override fun finish() {
        setResult(Activity.RESULT_OK)
        super.finish()
    }
}
