/*
 * Shows each string of `list` as a centred text row in a RecyclerView. A tap passes that row's
 * string to `et.insertString`, unless `EmojiSelectDialog.doNotSend` is true at that moment. The
 * companion object parses a built-in JSON array into `data` once, when it is first loaded, and
 * computes one row height that all rows share.
 */
package com.zalrorel.winkchat.emoji

import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.gson.Gson
import com.zalrorel.winkchat.utils.extend.insertString
import com.zalrorel.winkchat.utils.extend.toDimen
import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf

class NativeEmojiAdapter(
    val list: List<String>,
    val et: EditText,
    private val fragmentActivity: FragmentActivity
) : RecyclerView.Adapter<NativeEmojiAdapterVH>() {

    companion object {
        @OptIn(ExperimentalStdlibApi::class)
        val data: ArrayList<String> = run {
            val json = "[\"\ud83d\ude00\",\"\ud83d\ude01\",\"\ud83d\ude02\",\"\ud83d\ude03\",\"\ud83d\ude04\",\"\ud83d\ude05\",\"\ud83d\ude06\",\"\ud83d\ude07\",\"\ud83d\ude08\",\"\ud83d\ude09\",\"\ud83d\ude0a\",\"\ud83d\ude0b\",\"\ud83d\ude0c\",\"\ud83d\ude0d\",\"\ud83d\ude0e\",\"\ud83d\ude0f\",\"\ud83d\ude10\",\"\ud83d\ude11\",\"\ud83d\ude12\",\"\ud83d\ude13\",\"\ud83d\ude14\",\"\ud83d\ude15\",\"\ud83d\ude16\",\"\ud83d\ude17\",\"\ud83d\ude18\",\"\ud83d\ude19\",\"\ud83d\ude1a\",\"\ud83d\ude1b\",\"\ud83d\ude1c\",\"\ud83d\ude1d\",\"\ud83d\ude1e\",\"\ud83d\ude1f\",\"\ud83d\ude20\",\"\ud83d\ude21\",\"\ud83d\ude22\",\"\ud83d\ude23\",\"\ud83d\ude24\",\"\ud83d\ude25\",\"\ud83d\ude26\",\"\ud83d\ude27\",\"\ud83d\ude28\",\"\ud83d\ude29\",\"\ud83d\ude2a\",\"\ud83d\ude2b\",\"\ud83d\ude2c\",\"\ud83d\ude2d\",\"\ud83d\ude2e\",\"\ud83d\ude2f\",\"\ud83d\ude30\",\"\ud83d\ude31\",\"\ud83d\ude32\",\"\ud83d\ude33\",\"\ud83d\ude34\",\"\ud83d\ude35\",\"\ud83d\ude36\",\"\ud83d\ude37\",\"\ud83d\ude38\",\"\ud83d\ude39\",\"\ud83d\ude3a\",\"\ud83d\ude3b\",\"\ud83d\ude3c\",\"\ud83d\ude3d\",\"\ud83d\ude3e\",\"\ud83d\ude3f\",\"\ud83d\ude40\",\"\ud83d\ude45\",\"\ud83d\ude46\",\"\ud83d\ude47\",\"\ud83d\ude48\",\"\ud83d\ude49\",\"\ud83d\ude4a\",\"\ud83d\ude4b\",\"\ud83d\ude4c\",\"\ud83d\ude4d\",\"\ud83d\ude4e\",\"\ud83d\ude4f\"]"
            // The literal is never empty, so Gson always runs. The `!!` below throws only if
            // parsing yields null.
            val parsed: ArrayList<String>? = if (!TextUtils.isEmpty(json)) {
                // The `Type` built by `typeOf`/`javaType` carries the `String` element type to
                // Gson; the opt-in above covers these calls.
                Gson().fromJson(json, typeOf<ArrayList<String>>().javaType)
            } else {
                null
            }
            parsed!!
        }

        /**
         * This is truncated to `Int` once, so each row from `onCreateViewHolder` gets the same
         * fixed height.
         */
        val dp30 = toDimen(R.dimen.dp30).toInt()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NativeEmojiAdapterVH {
        // Rows are plain `TextView`s built in code, with no layout inflation.
        return NativeEmojiAdapterVH(TextView(parent.context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
            setTextColor(parent.context.resources.getColor(R.color.rank_white))
            // Rows span the parent's width and use the shared `dp30` height.
            layoutParams = RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                dp30
            )
            gravity = Gravity.CENTER
        })
    }

    override fun onBindViewHolder(h: NativeEmojiAdapterVH, position: Int) {
        h.v.text = list[position]
        h.data = list[position]
        // The listener is replaced on every bind, so a recycled row inserts only the item it
        // currently shows.
        h.itemView.setOnClickListener {
            // The flag is read at tap time, so changing it needs no rebind.
            if (!EmojiSelectDialog.doNotSend) {
                et.insertString(list[position])
            }
        }
    }

    override fun getItemCount(): Int {
        // An empty list shows no rows.
        return list.size
    }

}
