/*
 * Lets the user manage profile tags in a flow layout: their own tags, the system tags from the
 * config, and new tags typed into an edit dialog. Each tag becomes a TagView inserted just before
 * the add button, so that button is always the last child and every tag loop stops at childCount -
 * 2. Tapping a tag enables or disables it on the server, and the delete callback removes it from
 * the server, tagList and the layout. isShowX records whether the delete icons on non-system tags
 * are shown, and back press leaves that mode before leaving the screen.
 */
package com.zalrorel.winkchat.view.user

import android.app.Dialog
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.databinding.ActivitySelectTagBinding
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.Tag
import com.zalrorel.winkchat.model.beans.getConfigFromNet
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.DialogUtilKt.tryDismiss
import com.zalrorel.winkchat.utils.KeyBoardUtil
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.showEditDialog
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.addAllNotNull
import com.zalrorel.winkchat.utils.extend.inflate
import com.zalrorel.winkchat.utils.extend.isEmpty
import com.zalrorel.winkchat.utils.extend.post
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.toDimen
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseBindActivity
import com.zalrorel.winkchat.view.iwidget.FlowLayout
import com.zalrorel.winkchat.view.iwidget.TagView

import retrofit2.awaitResponse

class SelectTagActivity : BaseBindActivity<ActivitySelectTagBinding>() {
    /**
     * True while the delete icons of non-system tags are shown; every toggle first sets the icons
     * to !isShowX and then flips this flag, so both stay in step.
     */
    var isShowX = false
    /**
     * Mirrors the tag views in the layout; addTag uses it to skip duplicate name and id pairs, and
     * the add-button check counts selected entries in it.
     */
    val tagList = ArrayList<TagBean>()
    var dialog: Dialog? = null
    /**
     * Set to the tapped tag at the start of a selection request and cleared to null by either
     * state helper in addTag.
     */
    var cacheTagBean: TagBean? = null
    var cacheTagView: TagView? = null
    /**
     * Holds the view passed to the delete callback; it is set back to null only after a successful
     * removal.
     */
    var deleteView: View? = null
    /**
     * Tags from the config; a tag view whose id matches one of these never gets its delete icon
     * shown or hidden.
     */
    val systemTags = ArrayList<Tag>()
    override fun getLayoutId(): Int {
        return R.layout.activity_select_tag
    }

    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        post{
            findViewById<ImageView>(R.id.navi_back)
                .setOnClickListener({
                    finish()
                })
        }
        findViewById<TextView>(R.id.title).text = R.string.Profile_AddTag.toText()
        // A Done label at the end of the title bar; it calls finish, which sets RESULT_OK before
        // closing.
        findViewById<RelativeLayout>(R.id.rl).addView(TextView(this).apply {
            text = R.string.Common_Done.toText()
            setTextColor(R.color.color_00bbff.toColor())
            setTextSize(TypedValue.COMPLEX_UNIT_PX, R.dimen.dp19.toDimen())
            layoutParams = RelativeLayout.LayoutParams(-2, -2).apply {
                addRule(RelativeLayout.ALIGN_PARENT_END)
                topMargin = R.dimen.dp12.toDimen().toInt()
                rightMargin = R.dimen.dp19.toDimen().toInt()
            }
            setOnClickListener {
                finish()
            }
        })
        // Ignores repeated taps within 500 ms and opens the new-tag dialog only while fewer than
        // five tags are selected.
        val addTagClickListener = object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                //防止添加过多的标签
                var num = 0
                tagList.forEach {
                    if (it.isSelect) {
                        num++
                        if (num >= 5) {
                            Toast.makeText(
                                this@SelectTagActivity,
                                R.string.Error_TagLimit,
                                Toast.LENGTH_SHORT
                            ).apply {
                                setGravity(Gravity.CENTER, 0, 0)
                            }.show()
                            return
                        }
                    }
                }
                //编辑标签
                dialog = this@SelectTagActivity.showEditDialog(
                    R.string.EditProfile_EditTag.toText(),
                    inputType = 1,
                    cancelable = false
                ) { text ->
                    tagList.forEach {
                        // Only the name is compared here, so a typed name that equals any listed
                        // tag, selected or not, is refused before any request is sent.
                        if (it.name == text) {
                            showToast(R.string.Setting_HavdedTag)
                            return@showEditDialog
                        }
                    }
                    main(this@SelectTagActivity) {
                        // A failure while creating the tag shows the network error, and the
                        // dialog stays open.
                        try {
                            createTag(text.orEmpty())
                        } catch (e: Exception) {
                            showToast(R.string.Error_NetworkError)
                        }
                    }
                }
            }
        }
        // The add button is the only child at this point; addTag later inserts each tag at
        // childCount - 1, which keeps this button at the end.
        findViewById<FlowLayout>(R.id.fl).addView(findViewById<FlowLayout>(R.id.fl).inflate(R.layout.layout_add).apply {
            setOnClickListener(addTagClickListener)
        })
        //初始化数据
        initData()
    }

    /**
     * Posts the new tag text; the dialog is dismissed only when the response carries a non-empty
     * word, so on any known error code it stays open for another try.
     */
    private suspend fun createTag(tagText: String) {
        val awaitResponse =
            iPost.createTag(tagText)
                .awaitResponse()
        val body = awaitResponse
            .body()
        // Each listed error code ends the method with its message, and FLOOD ends it silently; any
        // other description falls through to the word check below.
        body?.description?.also {
            when (it) {
                "WORD_TOO_LONG" -> {
                    showToast(R.string.Error_WordTooLong)
                    return
                }
                "FLOOD" -> {
                    return
                }
                "TAG_LIMIT" -> {
                    Toast.makeText(this, R.string.Error_TagNumLimit, Toast.LENGTH_SHORT).apply {
                        setGravity(Gravity.CENTER, 0, 0)
                    }.show()
                    return
                }
                "WORD_INVALID" -> {
                    showToast(R.string.Error_WordInvalid)
                    return
                }
            }
        }
        if (!isEmpty(body?.result?.word)) {
            // The server's word and id build the new tag, added as selected; a null id becomes the
            // string "0".
            addTag(body?.result?.word ?: "", (body?.result?.id ?: 0).toString(), true)
            dialog?.tryDismiss()
            dialog = null
            KeyBoardUtil.HideKeyboard(window.decorView)
            // When delete mode is on, it is turned off here, so every non-system tag, the new one
            // included, ends with its delete icon hidden.
            if (isShowX) {
                for (index in 0..findViewById<FlowLayout>(R.id.fl).childCount - 2) {
                    val tagView =
                        findViewById<FlowLayout>(R.id.fl).getChildAt(index) as TagView
                    var isSystem = false
                    systemTags.forEach {
                        // Ids are compared as strings, for example a system tag id 12 matches a
                        // TagView whose tag id is "12".
                        if (it.id.toString() == tagView.tag.id) {
                            isSystem = true
                        }
                    }
                    if (!isSystem) {
                        tagView.img.setShow(false)
                    }
                }
                isShowX = !isShowX
            }
        }
    }

    /**
     * Every exit path here passes through this override, so the caller always receives RESULT_OK.
     */
    override fun finish() {
        setResult(RESULT_OK)
        super.finish()
    }

    /**
     * User tags are added first and marked selected; a later unselected add with the same name and
     * id is skipped by addTag, so the selected state from userInfo is kept.
     */
    private fun initData() {
        UserManager.getInstance().userInfo?.tags?.forEach {
            addTag(it.word, it.id.toString(), true)
        }
        // The else branch runs when the cached config has no tag list, and then the system tags
        // are loaded from the network instead.
        Config.getConfig()?.result?.tags?.also {
            systemTags.addAllNotNull(it)
            systemTags.forEach { tag ->
                addTag(tag.word, tag.id.toString(), false)
            }
        } ?: run {
            main(this) {
                systemTags.addAllNotNull(getConfigFromNet()?.result?.tags)
                systemTags.forEach { tag ->
                    addTag(tag.word, tag.id.toString(), false)
                }
            }
        }
        // Tags from getMyTags are added unselected, and null entries are skipped.
        main(this) {
            val checkAndGet = iPost.getMyTags().checkAndGet()
            checkAndGet.forEach {
                it?.let {
                    addTag(it.word, it.id.toString(), false)
                }
            }
        }
    }

    /**
     * Equality covers name, id and the mutable isSelect, which is what tagList.remove matches on
     * in the delete callback.
     */
    data class TagBean(val name: String, val id: String, var isSelect: Boolean) {
    }

    /**
     * An id defaults to the empty string; a repeat of an existing name and id pair returns before
     * a view is made.
     */
    fun addTag(name: String, id: String = "", isSelect: Boolean = false) {
        //已经添加过相同的标签 则不进行
        val tagBean = TagBean(name, id, isSelect)
        tagList.forEach {
            if (it.id == id && it.name == name) {
                return
            }
        }
        tagList.add(tagBean)
        val tagView = TagView(this@SelectTagActivity)
        // The first callback toggles delete mode: with isShowX false, the icons of all non-system
        // tags are shown, then the flag becomes true.
        tagView.setData(tagBean, {
            for (index in 0..findViewById<FlowLayout>(R.id.fl).childCount - 2) {
                val tagView =
                    findViewById<FlowLayout>(R.id.fl).getChildAt(index) as TagView
                var isSystem = false
                systemTags.forEach {
                    if (it.id.toString() == tagView.tag.id) {
                        isSystem = true
                    }
                }
                if (!isSystem) {
                    tagView.img.setShow(!isShowX)
                }
            }
            isShowX = !isShowX
        }, { tag ->
            //触发选择事件
            fun changeViewState() {
                tag.isSelect = true
                tagView.tv?.isSelected = true
                cacheTagView = null
                cacheTagBean = null
            }
            fun enableView() {
                tag.isSelect = false
                tagView.tv?.isSelected = false
                cacheTagView = null
                cacheTagBean = null
            }
            // Cached before the request and cleared by changeViewState or enableView once the
            // request finishes.
            cacheTagBean = tag
            cacheTagView = tagView
            main(this) {
                // An unselected tag is enabled on the server; a selected one is disabled, and its
                // state is cleared right away.
                if (!tag.isSelect) {
                    var destroy = false
                    // TAG_LIMIT and FLOOD set destroy, so the handler leaves the tag unselected
                    // and returns false; any other code marks it selected and returns true.
                    iPost.enableTag(tag.id).checkAndGet { _: Int, code: String, _: Throwable ->
                        run {
                            when (code) {
                                "TAG_LIMIT" -> {
                                    destroy = true
                                }
                                "FLOOD" -> {
                                    destroy = true
                                }
                            }
                            if (!destroy) {
                                tag.isSelect = true
                                tagView.tv?.isSelected = true
                            }
                            !destroy
                        }
                    }
                } else {
                    iPost.disableTag(tag.id).checkAndGet()
                    // enableView sets isSelect false and clears the selected look, then the return
                    // skips changeViewState.
                    enableView()
                    return@main
                }
                // Reached after the enable request and sets the tag as selected.
                changeViewState()

            }
        }) { v, id ->
            //触发删除事件
            deleteView = v
            // The tapped view is kept as the target until deleteTag succeeds. Only then is the
            // tag removed from tagList and from the layout.
            main(this) {
                // Removal waits for a true result; after a false result, the view stays in the
                // layout and remains in deleteView.
                val checkAndGet = iPost.deleteTag(id).checkAndGet()
                if (checkAndGet) {
                    try {
                        // The view's own tag is removed from tagList, and that view is then taken
                        // out of the layout.
                        tagList.remove((v as TagView).tag)
                        findViewById<FlowLayout>(R.id.fl).removeView(v)
                        deleteView = null
                    } catch (e: Exception) {

                    }
                }
            }
        }
        // Inserted at childCount - 1, just before the add button; for example, with three tags and
        // the button present, childCount is 4 and the new view goes to index 3.
        findViewById<FlowLayout>(R.id.fl).addView(
            tagView,
            findViewById<FlowLayout>(R.id.fl).childCount - 1
        )
    }


    override fun monDestroy() {
        super.monDestroy()
        // Hides the keyboard when the screen is destroyed, since the edit dialog may have left it
        // open.
        KeyBoardUtil.HideKeyboard(window.decorView)
    }

    override fun monBackPressed() {
        // In delete mode, back hides the icons of non-system tags and leaves the mode without
        // closing; only a second press closes the screen.
        if (isShowX) {
            for (index in 0..findViewById<FlowLayout>(R.id.fl).childCount - 2) {
                val tagView =
                    findViewById<FlowLayout>(R.id.fl).getChildAt(index) as TagView
                var isSystem = false
                systemTags.forEach {
                    if (it.id.toString() == tagView.tag.id) {
                        isSystem = true
                    }
                }
                if (!isSystem) {
                    tagView.img.setShow(!isShowX)
                }
            }
            isShowX = !isShowX
        } else {
            // Sets RESULT_OK here as well, so leaving by back press reports the same result as
            // finish.
            setResult(RESULT_OK)
            super.monBackPressed()
        }
    }
}
